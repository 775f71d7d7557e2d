/*
 * Lets the web page open the live room screen from a JSON parameter object. goLiveRoom logs the
 * JSON, then, inside the Runnable given to execute, parses it. It either starts LiveActivity with
 * the parsed fields as extras or shows a toast.
 */
package com.gardevik.appproduct.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.gardevik.appproduct.activity.LiveActivity;
import com.gardevik.appproduct.model.bean.goLivePageJSParameter;

/**
 * ライブ関連のjsインターフェース
 */
@Keep
public class LiveJSInterface extends SimpleJSInterface {

    /**
     * 生放送室を開く
     *
     * @param json goLivePageJSParameter のjson
     */
    @JavascriptInterface
    public void goLiveRoom(final String json) {
        LOG.info(LogModule.HOME, "打开直播参数json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                goLivePageJSParameter vrItem = JsonUtils.parseObject(json, goLivePageJSParameter.class);
                Activity activity = ActivityStack.getInstance().currentActivity();
                // A null parse result and a bean whose isValid fails both lead to the
                // invalid-parameter toast instead of the live screen.
                if (vrItem != null && vrItem.isValid()) {
                    Intent intent = new Intent(activity, LiveActivity.class);
                    intent.putExtra("path", vrItem.getPath());
                    intent.putExtra("title", vrItem.getTitle());
                    // The bid code travels under the extra key bidSectionCode, so LiveActivity has
                    // to read it by that name.
                    intent.putExtra("bidSectionCode", vrItem.getBidCode());
                    intent.putExtra("telephone", vrItem.getTelephone());
                    activity.startActivity(intent);
                } else {
                    ToastUtils.showToastText(activity, "参数不合法", false);
                }
            }
        });
    }

}
