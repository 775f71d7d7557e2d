/*
 * Forwards a JSON event from page script onto the default EventBus as a JSEvent, with both parsing
 * and posting done inside execute.
 */
package cn.talrolor.lib.webview.core.jsinterface.event;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.component.model.JSEvent;

import org.greenrobot.eventbus.EventBus;

@Keep
public class EventJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void post(final String json) {
        // The raw json is logged before parsing, so malformed input still shows in the log.
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                JSEvent jsEvent = JsonUtils.parseObject(json, JSEvent.class);
                // Json that parses to null is dropped without posting anything.
                if (jsEvent != null) {
                    EventBus.getDefault().post(jsEvent);
                }
            }
        });
    }
}
