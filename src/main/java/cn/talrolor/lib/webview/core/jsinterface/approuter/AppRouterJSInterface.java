/*
 * Routes navigation requests from page script into the app's Router. startUri parses the string
 * and, for the native scheme, rebuilds the link from scheme, host and path alone, while putExtra
 * copies that link's query parameters into the request as extras; the Router call is then handed
 * to execute. Any other scheme goes to the Router as the full original string, query included.
 */
package cn.talrolor.lib.webview.core.jsinterface.approuter;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultUriRequest;

import java.util.Set;

@Keep
public class AppRouterJSInterface extends SimpleJSInterface {

    private static final String SCHEMA_NATIVE = "native";

    @JavascriptInterface
    public void startUri(final String url) {
        LOG.info(LogModule.WEBVIEW, "url: [%s]", url);
        // Null or empty input is logged and dropped, so nothing is routed.
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                final String href;
                if (SCHEMA_NATIVE.equals(uri.getScheme())) {
                    href = String.format("%s://%s%s",
                            uri.getScheme(),
                            uri.getHost(),
                            uri.getPath());
                } else {
                    href = url;
                }
                final DefaultUriRequest request = new DefaultUriRequest(AppContext.getContext(), href);

                putExtra(uri, request);

                execute(new Runnable() {
                    @Override
                    public void run() {
                        Router.startUri(request);
                    }
                });
            }
        }
    }

    private void putExtra(Uri uri, DefaultUriRequest request) {
        if (SCHEMA_NATIVE.equals(uri.getScheme())) {
            // 设置 extra
            Set<String> names = uri.getQueryParameterNames();
            // A repeated name appears once in the set, and getQueryParameter returns its first
            // decoded value, so id=1&id=2 yields the extra id=1.
            if (names != null) {
                for (String name : names) {
                    String value = uri.getQueryParameter(name);
                    request.putExtra(name, value);
                }
            }
        }
    }
}
