/*
 * Signs by opening a WeChat mini program with the item's data in the page path; no signature comes
 * back through this class. After a successful launch, each resume call asks the session to fetch
 * sign info again for the same uuid, and the server's answer decides what follows. A failed launch
 * ends the session at once.
 */
package cn.meldario.biz.transaction.sign;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.meldario.biz.transaction.model.PuhuaSignParameter;
import cn.meldario.biz.transaction.model.SignInfoResponse;
import cn.meldario.lib.wechat.WeChatManager;
import cn.meldario.lib.wechat.model.WeChatResult;

public class WeChatSigner implements SignStrategy {
    private static final String miniProgramAppId = "YOUR_MINI_PROGRAM_ID";
    private static final String miniProgramPath = "pages/main-company/company/company";
    /**
     * Set only after a successful launch and never cleared, so every later resume polls again.
     */
    private boolean sent = false;
    /**
     * Channel uuid from the last sign call, reused by resume.
     */
    private String uuid;
    private final SignSession callback;

    public WeChatSigner(SignSession callback) {
        this.callback = callback;
    }

    @Override
    public void sign(String pin, String channelUuid, SignInfoResponse signInfoResponse, String signMode) {
        uuid = channelUuid;

        LOG.info(LogModule.TRANSACTION, "Start calling third-party sdk signature, uuid: [%s]", channelUuid);

        PuhuaSignParameter param = new PuhuaSignParameter();
        param.setR(signInfoResponse.getPuhuaInfo().getUniqueIdentifier());
        param.setU("");
        param.setC(signInfoResponse.getFileDigest());
        param.setT(signInfoResponse.getPuhuaInfo().getSignInfo());
        param.setN(signInfoResponse.getPuhuaInfo().getSysCode());
        // The version falls back to "1" when the server sends none.
        param.setV(StringUtils.isNotEmpty(signInfoResponse.getPuhuaInfo().getVersion()) ? signInfoResponse.getPuhuaInfo().getVersion() : "1");

        // The JSON parameter is appended to the page path as the parm query value.
        String path = StringUtils.join(miniProgramPath, "?parm=", JsonUtils.toJson(param));
        LOG.info(LogModule.TRANSACTION, "gotoMiniProgram, path: [%s]", path);
        WeChatResult result = WeChatManager.gotoMiniProgram(AppContext.get(), miniProgramAppId, path);
        // Any result other than SEND_SUCCESS is reported with the result's description, as 签名失败
        // [description].
        if (result != WeChatResult.SEND_SUCCESS) {
            String errorMsg = String.format("签名失败 [%s]", result.getDesc());
            LOG.warning(LogModule.TRANSACTION, "Calling third-party sdk signature failed, uuid: [%s], errorMsg: [%s]", channelUuid, result.getDesc());
            callback.onSignFinished(false, errorMsg);
        } else {
            sent = true;
        }
    }

    @Override
    public void resume() {
        if (sent) {
            // An empty uuid cannot be polled, so the session fails instead.
            if (StringUtils.isNotEmpty(uuid)) {
                callback.requestSignInfo(uuid);
            } else {
                callback.onSignFinished(false, "签名失败 [uuid为空]");
            }
        }
    }
}
