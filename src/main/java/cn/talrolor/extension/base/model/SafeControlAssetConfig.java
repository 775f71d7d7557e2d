/*
 * Holds one signature value; @Keep stops code shrinking from removing or renaming the class.
 */
package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class SafeControlAssetConfig {
    // 签名值
    private String signatureValue;

    /**
     * Valid only when signatureValue is non-empty by StringUtils.isEmpty, so null and empty both
     * fail.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(signatureValue);
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SafeControlAssetConfig{");
        sb.append("signatureValue='").append(signatureValue).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
