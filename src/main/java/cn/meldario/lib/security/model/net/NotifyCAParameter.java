/*
 * Request payload that pairs an order id with a list of CA certificate entries; each BSCertInfo
 * holds one certificate's id, signing certificate, encryption certificate, encryption private key
 * and algorithm type and length. Both classes carry @Keep, so the shrinker keeps their names and
 * members for reflective access such as JSON mapping.
 */
package cn.meldario.lib.security.model.net;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.annotation.Encrypted;

import java.util.List;

@Keep
public class NotifyCAParameter
{
    private String orderId;
    private List<BSCertInfo> certInfos;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<BSCertInfo> getCertInfos() {
        return certInfos;
    }

    public void setCertInfos(List<BSCertInfo> certInfos) {
        this.certInfos = certInfos;
    }

    /**
     * certInfos is rendered through each BSCertInfo's own toString, so the whole list appears
     * inline.
     */
    @Override
    public String toString() {
        return "CreateCAParameter{" +
                       "orderId='" + orderId + '\'' +
                       ", certInfos=" + certInfos +
                       '}';
    }

    @Keep
    public static class BSCertInfo
    {
        private String certId;
        private String signCert;
        @Encrypted
        private String encCert;
        @Encrypted
        private String encPrivate;
        private EnumCertAlgorithm algorithmType;
        /**
         * algorithmLength is a boxed Integer, so it stays null until set instead of defaulting to
         * 0.
         */
        private Integer algorithmLength;

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getSignCert() {
            return signCert;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public String getEncCert() {
            return encCert;
        }

        public void setEncCert(String encCert) {
            this.encCert = encCert;
        }

        public String getEncPrivate() {
            return encPrivate;
        }

        public void setEncPrivate(String encPrivate) {
            this.encPrivate = encPrivate;
        }

        /**
         * Returns the enum's int value rather than the enum, so anything reading through getters
         * sees a number. It dereferences algorithmType, so setAlgorithmType must be called first
         * or this throws NullPointerException.
         */
        public int getAlgorithmType() {
            return algorithmType.getValue();
        }

        public void setAlgorithmType(EnumCertAlgorithm algorithmType) {
            this.algorithmType = algorithmType;
        }

        public Integer getAlgorithmLength() {
            return algorithmLength;
        }

        public void setAlgorithmLength(Integer algorithmLength) {
            this.algorithmLength = algorithmLength;
        }

        /**
         * Prints the enum itself rather than getAlgorithmType's number, and leaves out certId.
         */
        @Override
        public String toString() {
            return "BSCertInfo{" +
                           "signCert='" + signCert + '\'' +
                           ", encCert='" + encCert + '\'' +
                           ", encPrivate='" + encPrivate + '\'' +
                           ", algorithmType=" + algorithmType +
                           ", algorithmLength=" + algorithmLength +
                           '}';
        }
    }
}
