/*
 * Exposes app-level actions to the web page: fingerprint support and opt-in checks, closing the
 * app, saving a base64 image, and opening the home or feedback screen. It also reads the version,
 * triggers an update check, shows the CA selection dialog and manages the new-version marker. Each
 * bridge method that needs an activity takes the one on top of ActivityStack. Yes/no answers go
 * back to the page as strings: "true"/"false", and "0"/"1" for the marker.
 */
package com.gardevik.appproduct.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.image.ImageUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.version.update.UpdateManager;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.lib.pay.R;

import com.codersun.fingerprintcompat.FingerManager;
import com.gardevik.appproduct.activity.FeedbackActivity;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.util.ShowCaDialog;

/**
 * バージョンアップ関連操作 共通 js jsインターフェース
 */
@Keep
public class VersionJSInterface extends SimpleJSInterface {


    /**
     * Config name passed to UpdateManager.checkUpdate when the page asks for an update.
     */
    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";

    /**
     * フロント側が指紋をサポートしているかどうかをチェックするもの（指認の検証方式）
     */
    @JavascriptInterface
    public String getSupportFingerprint() {
        LOG.info(LogModule.SECURITY, "是否支持授权指纹");
        // Below API 23 the answer is always false. From API 23 up, only a DEVICE_UNSUPPORTED
        // result gives false, and any other result gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // システムが低い場合は指紋認証に対応していません
            return "false";
        } else {
            FingerManager.SupportResult deviceSupport = FingerManager.checkSupport(ActivityStack.getInstance().currentActivity());
            if (deviceSupport != null && deviceSupport == FingerManager.SupportResult.DEVICE_UNSUPPORTED) {
                return "false";
            }
            LOG.info(LogModule.SECURITY, "是否支持授权指纹" + "true");
            return "true";
        }
    }

    /**
     * フロントエンド側で現在ユーザが指紋認証をオンにしているかを返す
     */
    @JavascriptInterface
    public String getIsAuthFingerprint() {
        LOG.info(LogModule.SECURITY, "是否授权指纹");
        // The flag is stored per user under Finger_ plus the user id, for example Finger_42 for
        // user 42, and reads as false when it was never set.
        boolean isAuth = PrefsUtil.getBoolean(ActivityStack.getInstance().currentActivity(), "Finger_" + UserSession.getUserId(), false);
        LOG.info(LogModule.SECURITY, "是否授权指纹" + isAuth);
        return isAuth + "";
    }

    /**
     * アプリケーションを閉じます。
     */
    @JavascriptInterface
    public void closeApplication() {
        LOG.info(LogModule.WEBVIEW, "closeApplication");
        ActivityStack.getInstance().exitApp();
    }

    /**
     * base64画像を保存する
     */
    @JavascriptInterface
    public boolean saveImg(String base64Img) {
        LOG.info(LogModule.WEBVIEW, "保存图片");
        boolean isSave = SaveJpg(base64Img);
        LOG.info(LogModule.WEBVIEW, "保存图片" + isSave);
        return isSave;
    }

    /**
     * ホーム画面へ
     */
    @JavascriptInterface
    public void goMainPage() {
        LOG.info(LogModule.WEBVIEW, "goMainPage");
        Activity currActivity = ActivityStack.getInstance().currentActivity();
        currActivity.startActivity(new Intent(currActivity, HomeActivity.class));
        currActivity.finish();
        // Called right after startActivity and finish, so the closing activity leaves with the
        // pageup_exit animation and the new one enters with no animation.
        currActivity.overridePendingTransition(0, R.anim.pageup_exit);
    }

    /**
     * フィードバックページ
     */
    @JavascriptInterface
    public void goFeedBackPage() {
        LOG.info(LogModule.WEBVIEW, "goFeedBackPage");
        Activity currActivity = ActivityStack.getInstance().currentActivity();
        currActivity.startActivity(new Intent(currActivity, FeedbackActivity.class));
    }

    /**
     * バージョンを取得する
     */
    @JavascriptInterface
    public String getVersion() {
        LOG.info(LogModule.WEBVIEW, "getversion");
        return DevicesUtils.getVersionName(ActivityStack.getInstance().currentActivity());
    }

    /**
     * バージョンアップを求められた
     */
    @JavascriptInterface
    public void updateVersion(String versionCode) {
        LOG.info(LogModule.WEBVIEW, "getversion" + versionCode);
        Activity currActivity = ActivityStack.getInstance().currentActivity();
        UpdateManager.getInstance().checkUpdate(currActivity, VERSION_CONFIG_NAME, 1);
    }

    /**
     * ca選択ダイアログを開く
     */
    @JavascriptInterface
    public void selectCaDialog() {
        LOG.info(LogModule.WEBVIEW, "展示选择办理ca弹框");
        ShowCaDialog.getInstance().showCaCenterDialog("web");
    }


    /**
     * 新バージョンの赤い点を表示するかを返す（表示するなら"0"）
     */
    @JavascriptInterface
    public String canShowUnreadVersion() {
        try {
            Boolean canshow = UpdateManager.getInstance().hasNewVersion();
            LOG.info(LogModule.WEBVIEW, "是否显示小红点" + canshow);
            // The answer is inverted: 0 means show the marker and 1 means hide it. If
            // hasNewVersion returns null, unboxing it throws and the catch falls through to 1.
            if (canshow) {
                return "0";
            } else {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }


    /**
     * 既読バージョンを追加する
     */
    @JavascriptInterface
    public void updateUnreadVersion(String id) {
        try {
            LOG.info(LogModule.WEBVIEW, "添加已读版本" + id);
            // Failures while marking the id read are only printed, so the page gets no sign of
            // them.
            UpdateManager.getInstance().markRead(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Base64型を画像に変換して保存します。
     */
    public static boolean SaveJpg(String str) {
        // Returns true only when the decoded bitmap was saved and a non-empty path came back; null
        // input, an empty path or any exception give false.
        try {
            if (str == null) {
                return false;
            }
            // base64 部分がbitmapに変換されました。
            Bitmap bitmap = ImageUtils.base64String2Bitmap(str);
            // ローカル保存ファイルの保存
            String avatorPath = ImageUtils.saveBitmapToSDCard(bitmap);
            if (StringUtils.isNotEmpty(avatorPath)) {
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }
}
