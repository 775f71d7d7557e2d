/*
 * Holds one process-wide OkHttpClient. init applies the SSL socket factory and trust manager from
 * ClientConfigs to the caller's builder and stores the built client, and getClient hands that
 * client out. Both methods are synchronized on the class, so getClient returns null until init has
 * run. isNetworkAvailable separately asks the system ConnectivityManager whether mobile or Wi-Fi
 * is connected or connecting.
 */
package cn.talrolor.lib.network.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.talrolor.lib.network.core.config.ClientConfigs;

import okhttp3.OkHttpClient;

/**
 * @Description: 网络管理, 初始化网络请求配置
 */
public class NetworkManager {

    /**
     * Shared by all callers of getClient and replaced on each init call.
     */
    protected static OkHttpClient client;

    public static synchronized void init(OkHttpClient.Builder builder) {
        ClientConfigs.ClientConfigPair pair = ClientConfigs.create(null, null, null);
        builder.sslSocketFactory(pair.first, pair.second);
        client = builder.build();
    }

    public static synchronized OkHttpClient getClient() {
        return client;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if ((gprs != null && gprs.isConnectedOrConnecting())
                    || (wifi != null && wifi.isConnectedOrConnecting())) {
                result = true;
            }
        }
        return result;
    }
}
