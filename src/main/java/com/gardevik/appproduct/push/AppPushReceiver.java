/*
 * Reacts to the two push events: a received message is logged and only makes MessageManager
 * request the unread counts again; a tap on the notification opens HomeActivity with the extra
 * type "news".
 */
package com.gardevik.appproduct.push;

import android.content.Context;
import android.content.Intent;

import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.msg.MessageManager;
import com.umeng.message.entity.UMessage;

import cn.talrolor.lib.umeng.PushManager;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

/**
 * A push message refreshes the unread counts; a tap on its notification opens the messages tab.
 */
public class AppPushReceiver implements PushManager.PushReceiver {

    @Override
    public void onMessage(Context context, UMessage message) {
        LOG.info(LogModule.APP, "Push message: [%s]", message.custom);
        MessageManager.getInstance().requestUnReadMsgCount();
    }

    @Override
    public void onNotificationClick(Context context, UMessage message) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("type", "news");
        // NEW_TASK lets a non-activity context start the screen; SINGLE_TOP reuses a HomeActivity
        // already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
