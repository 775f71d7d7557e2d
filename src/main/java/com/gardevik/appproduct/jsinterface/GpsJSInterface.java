/*
 * Bridges the web page to location features: starting a GPS city lookup, returning its result,
 * reporting whether location is on, opening the system location settings, and storing or returning
 * a city the page picked. updateLocation hands this object to GpsManager, which later calls
 * getCity. getCity passes the result to the page's GpsJSMethod only when one is found and the
 * WebView is still attached. A picked city is kept as raw JSON under cityJson and its name under
 * city, apart from the gps_city key that the lookup writes.
 */
package com.gardevik.appproduct.jsinterface;

import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.location.LocationUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.gardevik.appproduct.gps.GpsBackInterface;
import com.gardevik.appproduct.gps.GpsManager;
import com.gardevik.appproduct.jsmethod.GpsJSMethod;
import com.gardevik.appproduct.model.bean.GpsBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 位置決め関連のjsインターフェース
 */
@Keep
public class GpsJSInterface extends SimpleJSInterface implements GpsBackInterface {


    /**
     * フロント側から現在の城市の位置決めを開始する
     */
    @JavascriptInterface
    public void updateLocation() {
        LOG.info(LogModule.HOME, "定位获取当前城市");
        // Passing this makes it the receiver of the next lookup result, replacing any earlier
        // receiver held by the singleton.
        GpsManager.getInstance().initGps(this);
    }

    @Override
    public void getCity(boolean suc, String msg, String data) {
        Log.d("定位地址查询结果返回前端", data + "");
        GpsJSMethod securityJSMethod = findSecurityJSMethod();
        // The result is dropped when no GpsJSMethod is available or the WebView has detached.
        if (securityJSMethod != null) {
            // 結果をフロント側に返す
            securityJSMethod.onGetAddressComplete(suc, msg, data);
        }
    }

    /**
     * 位置決めが有効かどうかを返す
     */
    @JavascriptInterface
    public boolean getLocationPermission() {
        LOG.info(LogModule.HOME, "定位是否开启定位权限");
        boolean permiss = LocationUtils.isLocationEnabled(ActivityStack.getInstance().currentActivity());
        LOG.info(LogModule.HOME, "定位是否开启定位权限" + permiss);
        return permiss;
    }


    /**
     * 位置決めの設定画面を開く
     */
    @JavascriptInterface
    public void setLocationPermission() {
        LOG.info(LogModule.HOME, "定位去权限设置页面");
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityStack.getInstance().currentActivity().startActivity(intent);
    }

    /**
     * 選択した城市の情報を保存する
     */
    @JavascriptInterface
    public void selectedCities(final String bean) {
        try {
            LOG.info(LogModule.HOME, "定位选中的城市" + bean);
            // The raw JSON is stored before parsing, so currentCity returns it even when it cannot
            // be parsed into a GpsBean.
            PrefsUtil.putString(getActivity(), "cityJson", bean);
            GpsBean gpsBean = JsonUtils.parseObject(bean, GpsBean.class);
            if (gpsBean != null) {
                String city = gpsBean.getCityName();
                // 城市名を保存
                PrefsUtil.putString(getActivity(), "city", city);
            }
            // 選択した城市を通知
            EventBus.getDefault().post(gpsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 選択された都市の情報を取得する
     */
    @JavascriptInterface
    public String currentCity() {
        // Returns an empty string when no city has been selected yet.
        String bean = PrefsUtil.getString(getActivity(), "cityJson", "");
        LOG.info(LogModule.HOME, "定位返回选中的城市" + bean);
        return bean;
    }


    /**
     * GpsJSMethodを探す。WebViewが外れていればnull
     */
    private GpsJSMethod findSecurityJSMethod() {
        GpsJSMethod jsMethod = findJSMethod(GpsJSMethod.class);
        if (jsMethod == null) {
            LOG.warning(LogModule.HOME, "Can not find [GpsJSMethod]");
        }
        // The detached check overrides a found method: the caller gets null whenever the WebView
        // is gone, and also when no method was found.
        if (isWebViewDetached()) {
            LOG.warning(LogModule.HOME, "WebView detached");
            return null;
        }
        return jsMethod;
    }

}
