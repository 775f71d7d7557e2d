/*
 * Gives a no-op body to each of the 17 abstract methods of CertResultCallback, so a subclass
 * overrides only the steps it handles. The four forwarding defaults are inherited unchanged, so
 * onApplyResult, onDelayResult, onDecryptResult and onEnvelopeResult still reach any overridden
 * target. Results for steps that are not overridden are dropped.
 */
package cn.meldario.lib.security.core;

import cn.meldario.lib.security.model.CACompany;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.InnerCertInfo;
import cn.meldario.lib.security.model.net.CAToken;
import cn.meldario.lib.security.model.net.UserCA;

import java.util.List;

/**
 * CertResultCallback的空实现，按需重写
 */
public class CertResultCallbackAdapter implements CertResultCallback {

    @Override
    public void onCaConfigComplete(String caId, CACompany caCompany, String errorMsg) {
    }

    @Override
    public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
    }

    @Override
    public void onNotifyCreateCAComplete(boolean success, String errorMsg) {
    }

    @Override
    public void onNotifyUpdateCADateComplete(boolean success, String errorMsg) {
    }

    @Override
    public void onNotifyCreateOrderComplete(boolean success, String errorMsg) {
    }

    @Override
    public void onRegisterUserComplete(boolean success, String message) {
    }

    @Override
    public void onGenerateKeyComplete(boolean success, String message) {
    }

    /**
     * Target of the inherited onApplyResult default; override this to receive apply results.
     */
    @Override
    public void onApplyCertResult(boolean success, boolean needRepeat, String message, Cert cert) {
    }

    /**
     * No forwarding default leads here; the certificate service's modify result arrives directly.
     */
    @Override
    public void onModifyResult(boolean success, boolean needRepeat, String message, Cert cert) {
    }

    @Override
    public void onUpdateCertDateResult(EnumAlgorithm algorithm, boolean success, String message, Cert cert) {
    }

    /**
     * Target of the inherited onDelayResult default.
     */
    @Override
    public void onDelayCertResult(EnumAlgorithm algorithm, String alias, boolean success, String message, Cert cert) {
    }

    /**
     * Shared target of both onDecryptResult and onEnvelopeResult.
     */
    @Override
    public void onParsePrivateKeyComplete(boolean success, String message, String privateKey) {
    }

    @Override
    public void onQueryKeyExistComplete(EnumExistStatus status, String publicKey) {
    }

    @Override
    public void onQueryCertInfoComplete(EnumExistStatus status, String message, InnerCertInfo certInfo) {
    }

    @Override
    public void onHashDataComplete(boolean success, String message, byte[] hashDataBytes) {
    }

    @Override
    public void onSm3HashComplete(boolean success, String message, byte[] hashDataBytes) {
    }

    @Override
    public void onGetPublicKeyComplete(boolean success, String message, String publicKey) {
    }
}
