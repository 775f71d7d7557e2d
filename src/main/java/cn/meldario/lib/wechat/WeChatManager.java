/*
 * Wraps the WeChat Open SDK calls the app uses: opening a mini program, opening customer-service
 * chat, starting OAuth login, and sharing an image or a file. initConfig must run first, because
 * each call builds its IWXAPI from the stored static appId. The share and mini-program methods
 * return NOT_INSTALLED when WeChat is absent and otherwise map the boolean from sendReq to
 * SEND_SUCCESS or SEND_FAIL. OAuth reports through an OAuthListener instead.
 */
package cn.meldario.lib.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.random.RandomUtils;
import cn.meldario.android.wxapi.WXEntryActivity;
import cn.meldario.lib.wechat.callback.OAuthListener;
import cn.meldario.lib.wechat.model.WeChatResult;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

@Keep
public class WeChatManager {
    /**
     * Set by initConfig and null until then.
     */
    private static String appId;

    /**
     * When true, the trial build of a mini program is opened; otherwise the release build is
     * opened.
     */
    private static boolean debug;

    public static void initConfig(String appId, boolean debug) {
        WeChatManager.appId = appId;
        WeChatManager.debug = debug;
    }

    public static WeChatResult gotoMiniProgram(Context context, String userName, String extraData) {
        IWXAPI iwxapi = getWXAPI(context);

        if (!iwxapi.isWXAppInstalled()) {
            return WeChatResult.NOT_INSTALLED;
        }

        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = userName; // 填小程序原始id

        // The extra data is used as the page path opened inside the mini program.
        request.path = extraData;

        // 2: 体验版, 0: 正式版
        if (debug) {
            request.miniprogramType = 2;
        } else {
            request.miniprogramType = 0;
        }

        boolean sendResult = iwxapi.sendReq(request);
        if (sendResult) {
            return WeChatResult.SEND_SUCCESS;
        }

        return WeChatResult.SEND_FAIL;
    }

    public static void goWXKF() {
        // Uses the activity on top of ActivityStack instead of a passed context, and skips the
        // registerApp call that getWXAPI makes.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ActivityStack.getInstance().getTopActivity(), appId);
        // 微信版本需支持客服会话
        if (iwxapi.getWXAppSupportAPI() >= 671090490) {
            // If the installed WeChat reports a lower supported API level, nothing is sent and the
            // caller gets no signal.
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";     // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";    // 客服URL
            iwxapi.sendReq(req);
        }
    }

    /**
     * Failures before the request leaves the app reach the listener synchronously with a null
     * code. On a successful send, the listener is handed to WXEntryActivity for the later
     * response.
     */
    public static void oAuth(Context context, OAuthListener oAuthListener) {
        IWXAPI iwxapi = getWXAPI(context);
        if (!iwxapi.isWXAppInstalled()) {
            oAuthListener.onResult(false, "授权失败 [微信未安装]", null);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";

        boolean sendResult = iwxapi.sendReq(req);
        // The listener is registered only after sendReq succeeds, so a failed send never registers
        // it.
        if (sendResult) {
            // 设置授权相应监听
            WXEntryActivity.setWeChatOAuthCallback(oAuthListener);
        } else {
            oAuthListener.onResult(false, "授权失败 [调起微信失败]", null);
        }
    }

    /**
     * Creates a new API object on every call, with the signature-check argument false, and
     * registers the stored app id.
     */
    public static IWXAPI getWXAPI(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId, false);
        iwxapi.registerApp(appId);
        return iwxapi;
    }

    public static WeChatResult shareImage(Context context, Bitmap bitmap, boolean isShareFriendCircle) {
        IWXAPI iwxapi = getWXAPI(context);
        if (!iwxapi.isWXAppInstalled()) {
            return WeChatResult.NOT_INSTALLED;
        }

        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id joins five random characters and the current millisecond time, for
        // example "k2Jd9_" followed by the timestamp digits.
        req.transaction = RandomUtils.randomString(5) + "_" + System.currentTimeMillis();
        req.message = msg;
        // True posts to the friend-circle timeline; false sends the image to a chat.
        if (isShareFriendCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        boolean sendResult = iwxapi.sendReq(req);
        if (sendResult) {
            return WeChatResult.SEND_SUCCESS;
        }

        return WeChatResult.SEND_FAIL;
    }

    public static WeChatResult shareFileToFriend(Context context, String fileName, String filePath, String postFix) {
        IWXAPI iwxapi = getWXAPI(context);
        if (!iwxapi.isWXAppInstalled()) {
            return WeChatResult.NOT_INSTALLED;
        }

        WXFileObject fileObj = new WXFileObject();
        // Reads the whole file into memory before handing it to the SDK.
        fileObj.setFileData(FileUtils.readBytes(new File(filePath)));
        // 10 * 1024 * 1024 gives a limit of 10,485,760 bytes.
        fileObj.setContentLengthLimit(10 * 1024 * 1024);

        WXMediaMessage msg = new WXMediaMessage(fileObj);
        // For example, fileName "report" and postFix "pdf" give the title "report.pdf"; the
        // extension alone goes into messageExt.
        msg.title = String.format("%s.%s", fileName, postFix);
        msg.messageExt = postFix;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = RandomUtils.randomString(5) + "_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        boolean sendResult = iwxapi.sendReq(req);
        if (sendResult) {
            return WeChatResult.SEND_SUCCESS;
        }

        return WeChatResult.SEND_FAIL;
    }
}
