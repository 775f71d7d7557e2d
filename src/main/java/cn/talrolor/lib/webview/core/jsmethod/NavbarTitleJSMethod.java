package cn.talrolor.lib.webview.core.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * <pre>
 *     desc   : 导航栏标题JS方法（标题本身由 navbar_title JSInterface 设置，此处没有原生到页面的回调）
 * </pre>
 */
@Keep
public class NavbarTitleJSMethod extends BaseJSMethod {
}
