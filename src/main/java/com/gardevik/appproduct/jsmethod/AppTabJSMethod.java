package com.gardevik.appproduct.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * The home tabs' JS method, registered for every page by AppNode.
 */
@Keep
public class AppTabJSMethod extends BaseJSMethod {
}
