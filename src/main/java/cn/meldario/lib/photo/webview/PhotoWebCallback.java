/*
 * Sends the photo picker result to page JavaScript by calling lib.appPhoto.onSelectPictureCallback
 * with the success flag and two escaped strings.
 */
package cn.meldario.lib.photo.webview;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 图片拍摄和相册回调类
 *
 */

public class PhotoWebCallback extends BaseJSMethod {

    public void invokeSelectPictureCallback(boolean isSuccess, String errorMsg, String imageHttpUrl) {
        executeScript("lib.appPhoto.onSelectPictureCallback(%s, '%s', '%s');",
                isSuccess, escapeJs(errorMsg), escapeJs(imageHttpUrl));
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
