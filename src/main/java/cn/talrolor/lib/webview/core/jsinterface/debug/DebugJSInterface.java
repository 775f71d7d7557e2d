/*
 * Lets page script switch the debug flag in EnvConfig and the service domains held by
 * DomainManager. Writes go through execute, while isDebug reads the flag directly. A setDomain
 * whose json parses also wipes the session token, user id and extra data.
 */
package cn.talrolor.lib.webview.core.jsinterface.debug;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfig;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.DomainParameter;

@Keep
public class DebugJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setDebug(final boolean debug) {
        LOG.info(LogModule.WEBVIEW, "debug: [%s]", debug);
        execute(new Runnable() {
            @Override
            public void run() {
                EnvConfig.setDebugStatus(debug);
            }
        });
    }

    @JavascriptInterface
    public boolean isDebug() {
        boolean debug = EnvConfig.isDebugStatus();
        LOG.info(LogModule.WEBVIEW, "isDebug: [%s]", debug);
        return debug;
    }

    @JavascriptInterface
    public void setDomain(final String json) {
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // If parsing yields null, no domain changes and the session is kept.
                DomainParameter parameter = JsonUtils.parseObject(json, DomainParameter.class);
                if (parameter != null) {
                    // Each domain is replaced only when non-empty, so json carrying just apiDomain
                    // leaves the other four as they were.
                    if (StringUtils.isNotEmpty(parameter.getApiDomain())) {
                        DomainManager.setApiDomain(parameter.getApiDomain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getH5Domain())) {
                        DomainManager.setH5Domain(parameter.getH5Domain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getImageDomain())) {
                        DomainManager.setImageDomain(parameter.getImageDomain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getConfigDomain())) {
                        DomainManager.setConfigDomain(parameter.getConfigDomain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getCookieDomain())) {
                        DomainManager.setCookieDomain(parameter.getCookieDomain());
                    }
                    // Cleared whenever parsing succeeds, even if every domain in it was empty, so
                    // later requests run without the old token, user id and extra data.
                    UserSession.setAuthToken("");
                    UserSession.setUserId("");
                    UserSession.setExtraData("");
                }
            }
        });
    }
}
