/*
 * Maps a sign type to its strategy: CA gets a CaSigner with the dialog flag and PUHUA gets a
 * WeChatSigner. Any other type yields null, which SignFlow.getSigner reports as unsupported.
 */
package cn.meldario.biz.transaction.sign;

import cn.meldario.biz.transaction.model.EnumSignType;

public class SignStrategyFactory {

    public static SignStrategy create(EnumSignType signType, boolean showDialog, SignSession sessionCallback) {
        SignStrategy strategy = null;
        switch (signType) {
            case CA:
                strategy = new CaSigner(sessionCallback, showDialog);
                break;
            case PUHUA:
                strategy = new WeChatSigner(sessionCallback);
                break;
        }
        return strategy;
    }
}
