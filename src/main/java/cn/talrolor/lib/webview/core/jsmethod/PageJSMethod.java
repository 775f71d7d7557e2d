package cn.talrolor.lib.webview.core.jsmethod;

import android.util.Log;

import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.talrolor.lib.webview.core.model.NewPageParameter;

/**
 * <pre>
 *     desc   : 页面
 * </pre>
 */

public class PageJSMethod extends BaseJSMethod {

    public void notifyNewPage(NewPageParameter parameter) {
        // The JSON is placed inside single quotes without escaping, so parameter values must not
        // contain a single quote.
        executeScript("lib.page.onNewPageCallback('%s');", JsonUtils.toJson(parameter));
    }

    public void notifyLayerClose() {
        executeScript("lib.page.onLayerCloseCallback();");
    }
    /**
     * Tells the page it is visible again, so it can refresh its content.
     */
    public void notifyPageWillAppear() {
        Log.d("返回刷新","onPageWillAppear");
        executeScript("lib.page.onPageWillAppear();");
    }

}
