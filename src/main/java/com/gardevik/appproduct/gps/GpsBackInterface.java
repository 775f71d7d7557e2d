/*
 * Callback through which a city lookup reports success, a message and the city data.
 */
package com.gardevik.appproduct.gps;

import android.support.annotation.Keep;

@Keep
public interface GpsBackInterface {
    /**
     * 現在の城市の位置決め結果を返すコールバック
     */
    public void getCity(boolean isSuc, String msg, String data);

}
