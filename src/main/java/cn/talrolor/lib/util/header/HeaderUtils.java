/*
 * Builds a new mutable map of request headers: the fixed platform "android", the app version name
 * and code read from the package manager, and the OS release and device model from Build.
 */
package cn.talrolor.lib.util.header;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共请求头（也作为 WebView 的 Cookie）：平台、应用版本、系统版本、机型
 */
public final class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * 每次返回新的可修改 Map，调用方可再 put 自己的头
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "android");
        String versionName = "";
        int versionCode = 0;
        // With a null context, or if the package lookup throws, appVersion stays "" and
        // appVersionCode becomes "0".
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName == null ? "" : info.versionName;
                versionCode = info.versionCode;
            } catch (Exception e) {
                versionName = "";
            }
        }
        headers.put("appVersion", versionName);
        headers.put("appVersionCode", String.valueOf(versionCode));
        // String.valueOf turns a null Build field into the text "null", so no header value is ever
        // null.
        headers.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        headers.put("deviceModel", String.valueOf(Build.MODEL));
        return headers;
    }
}
