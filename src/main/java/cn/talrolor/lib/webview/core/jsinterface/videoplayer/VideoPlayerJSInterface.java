/*
 * Opens a fullscreen video player from page JavaScript. playVideo logs the raw JSON and queues a
 * Runnable through execute. That Runnable first passes the canPerformClickAction check, then
 * parses the JSON into a VideoPlayerParameter and checks isValid. Only then does it start
 * VideoLauncher with the title and video URL on the current activity.
 */
package cn.talrolor.lib.webview.core.jsinterface.videoplayer;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.VideoPlayerParameter;
import cn.talrolor.lib.widget.videoplayer.VideoLauncher;

/**
 * <pre>
 *     desc   : 视频播放器
 * </pre>
 */

@Keep
public class VideoPlayerJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void playVideo(final String json) {
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // If the check keyed by this method's name refuses, the call ends before any JSON
                // is parsed.
                if (!canPerformClickAction("VideoPlayerJSInterface.playVideo")) {
                    return;
                }
                VideoPlayerParameter p = JsonUtils.parseObject(json, VideoPlayerParameter.class);

                // A null parse result and a parameter that fails isValid are treated alike: logged
                // as a warning and dropped.
                if (p == null || !p.isValid()) {
                    LOG.warning(LogModule.WEBVIEW, "Parameter is illegal, parameter: [%s]", p);
                    return;
                }

                // The activity is read at run time. If none exists, the player is not started.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    VideoLauncher.startFullscreen(activity, p.getTitle(), p.getVideoUrl());
                } else {
                    LOG.warning(LogModule.WEBVIEW, "Activity is null");
                }

            }
        });
    }
}
