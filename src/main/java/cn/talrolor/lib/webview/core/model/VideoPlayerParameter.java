/*
 * Bean for a title and a video URL, both nullable; only the URL takes part in validation, so a
 * missing title never blocks playback checks.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * appVideoPlayer.playVideo 的参数
 */
@Keep
public class VideoPlayerParameter {
    private String title;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * 视频地址不能为空
     */
    public boolean isValid() {
        // Trimming first rejects whitespace-only input: null, "" and "   " all give false, while "
        // a " gives true; the title is never examined.
        return videoUrl != null && videoUrl.trim().length() > 0;
    }

    @Override
    public String toString() {
        return "VideoPlayerParameter{title='" + title + "', videoUrl='" + videoUrl + "'}";
    }
}
