/*
 * Reports a location lookup back to the web page by running its JavaScript callback with the
 * success flag, message and city.
 */
package com.gardevik.appproduct.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * Answers the page's lbs.updateLocation() with the located city.
 */
@Keep
public class GpsJSMethod extends BaseJSMethod {

    public void onGetAddressComplete(boolean isSuccess, String msg, String city) {
        // A null message or city is sent as an empty string, so the page never receives the
        // literal text null.
        executeScript("lib.lbs.onGetAddressComplete(%s,'%s','%s');", isSuccess,
                msg == null ? "" : msg, city == null ? "" : city);
    }
}
