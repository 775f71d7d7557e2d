/*
 * Reports whether the GPS or the network location provider is turned on, returning false when
 * there is no context or no LocationManager.
 */
package cn.talrolor.lib.util.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务检查
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * 系统定位服务（GPS或网络定位）是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // One enabled provider is enough; no other provider is checked.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
