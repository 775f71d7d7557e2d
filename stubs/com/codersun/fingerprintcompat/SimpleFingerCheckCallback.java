// Stand-in for com.codersun.fingerprintcompat.SimpleFingerCheckCallback (FingerprintCompat, not served
// by any registry): result of a fingerprint check; override what is needed.
package com.codersun.fingerprintcompat;

public abstract class SimpleFingerCheckCallback {

    /** 指纹验证成功 */
    public void onSucceed(Object result) {
    }

    /** 指纹验证出错（如尝试次数过多） */
    public void onError(String error) {
    }

    /** 用户取消 */
    public void onCancel() {
    }
}
