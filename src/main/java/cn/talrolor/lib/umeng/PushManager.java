/*
 * Process-wide singleton that connects the UMeng push agent to one replaceable receiver. register
 * installs a custom-message handler and a notification-click handler, both forwarding to whichever
 * receiver is set when a message arrives. It then registers the device and stores the token
 * through UserSession. setReceiver works before or after register, and messages that arrive while
 * no receiver is set are dropped.
 */
package cn.talrolor.lib.umeng;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.UserSession;

/**
 * Hands UMeng push messages and notification clicks to the app's receiver.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public interface PushReceiver {
        void onMessage(Context context, UMessage message);

        void onNotificationClick(Context context, UMessage message);
    }

    private PushReceiver receiver;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setReceiver(PushReceiver receiver) {
        this.receiver = receiver;
    }

    /** Registers the device with UMeng push; the device token becomes the session's reg id. */
    public void register(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        agent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                // The receiver is read for each message, not captured at registration, so a later
                // setReceiver applies to the messages after it.
                if (receiver != null) {
                    receiver.onMessage(context, message);
                }
            }
        });
        agent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage message) {
                if (receiver != null) {
                    receiver.onNotificationClick(context, message);
                }
            }
        });
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                UserSession.setRegId(deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                // A failed registration is only logged, and setRegId is not called.
                LOG.warning(LogModule.APP, "Push register failed: [%s] [%s]", code, message);
            }
        });
    }
}
