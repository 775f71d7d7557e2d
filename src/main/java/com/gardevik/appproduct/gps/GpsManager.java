/*
 * Runs a city lookup with the AMap location SDK for a GpsJSInterface and reports the outcome
 * through its getCity callback. initGps stores the caller and asks for location permission on the
 * current activity. Once permission is granted, it rebuilds the location client and starts it. The
 * shared listener takes the first result, saves the stripped city name in preferences, reports it
 * and destroys the client; a refusal is reported as a failure. The singleton keeps one caller
 * field and one client, so a newer initGps call replaces both and results go to the latest caller.
 */
package com.gardevik.appproduct.gps;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.gardevik.appproduct.jsinterface.GpsJSInterface;

/**
 * 現在の城市を位置決めするシングルトン
 */
@Keep
public class GpsManager {
    private static GpsManager gpsManager;

    private GpsManager() {

    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so a caller that
     * waited on the lock reuses the instance built before it.
     */
    public static GpsManager getInstance() {
        if (gpsManager == null) {
            synchronized (GpsManager.class) {
                if (gpsManager == null) {
                    gpsManager = new GpsManager();
                }
            }
        }
        return gpsManager;
    }

    // 位置決め
    public AMapLocationClient mLocationClient = null;
    // 位置決めパラメータ
    public AMapLocationClientOption mLocationOption = null;
    // 位置決めの設定
    AMapLocationClientOption option = new AMapLocationClientOption();
    // 位置決め監聴クラス
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // The code treats error code 0 as success and any other code as a failure reported
                // with getErrorInfo.
                if (amapLocation.getErrorCode() == 0) {
                    // 城市情報の取得が成功
                    Log.d("AmapMsgJs", amapLocation.getProvince() + "::" + amapLocation.getCity());
                    String city = amapLocation.getCity();
                    // Removes every 市 and 省 character, so a name such as X市 becomes X before it is
                    // saved under gps_city and reported.
                    city = city.replace("市", "");
                    city = city.replace("省", "");
                    // 城市名を保存
                    PrefsUtil.putString(AppContext.get(), "gps_city", city);
                    gpsJSInterface.getCity(true, "成功", city + "");
                    // 取得後はクライアントを止める
                    if (mLocationClient != null) {
                        // Destroying the client after the first result, on success or failure,
                        // ends the lookup even though the options ask for repeated fixes.
                        mLocationClient.onDestroy();
                    }
                } else {
                    // 城市情報の取得失敗
                    Log.e("AmapErrorJs", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    gpsJSInterface.getCity(false, amapLocation.getErrorInfo() + "", "");
                    // 失敗後もクライアントを止める
                    if (mLocationClient != null) {
                        mLocationClient.onDestroy();
                    }
                }
            }
        }
    };
    GpsJSInterface gpsJSInterface;

    /**
     * Exceptions are only printed, including a ClassCastException when the current activity is not
     * a FragmentActivity, and in that case the caller gets no getCity callback.
     */
    public void initGps(final GpsJSInterface gpsJSInterface) {
        try {
            GpsManager.this.gpsJSInterface = gpsJSInterface;
            PermissionHelper.requestLocationPermission(true, (FragmentActivity) ActivityStack.getInstance().currentActivity(), new PermissionCallback() {
                @Override
                public void onResult(boolean validate) {
                    super.onResult(validate);
                    try {
                        // When permission is refused, the caller is told false with a fixed
                        // message and empty data.
                        if (validate) {
                            // Any client left from an earlier call is destroyed before a new one
                            // is built, so one client at a time feeds the shared listener.
                            if (mLocationClient != null) {
                                mLocationClient.onDestroy();
                            }
                            mLocationClient = new AMapLocationClient(
                                    AppContext.get());
                            // 位置決め監聴を設置します。
                            mLocationClient.setLocationListener(mLocationListener);

                            // 位置決めパラメータを生成
                            mLocationOption = new AMapLocationClientOption();
                            // Continuous mode with a 5000 ms interval and mock locations disabled;
                            // the listener stops it after the first result.
                            mLocationOption.setOnceLocation(false);
                            mLocationOption.setOnceLocationLatest(false);
                            mLocationOption.setInterval(5000L);
                            mLocationOption.setMockEnable(false);
                            if (mLocationClient != null) {
                                mLocationClient.setLocationOption(option);
                                mLocationClient.stopLocation();
                                mLocationClient.startLocation();
                            }
                            // 高精度の位置決めモードを使う
                            mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
                            // パラメータを設定
                            mLocationClient.setLocationOption(mLocationOption);
                            // Restarting after setLocationOption makes the client run with
                            // mLocationOption, including the high-accuracy mode set just above.
                            mLocationClient.startLocation();
                        } else {
                            // 位置決めが許可されていない
                            gpsJSInterface.getCity(false, "没有开启定位", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
