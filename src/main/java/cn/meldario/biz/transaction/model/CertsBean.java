/*
 * Wraps a /ca/getCerts reply as success, message and a list of CertBean. Each CertBean gives a
 * certificate's number, subject name and number, the certificate and its public key. Nothing here
 * ties message or data to the success flag.
 */
package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The encryption certificates of a bid opening (/ca/getCerts).
 */
public class CertsBean {
    /**
     * Primitive, so it stays false until set, and isSuccess then reports a reply that omits it as
     * failed.
     */
    private boolean success;
    private String message;
    private List<CertBean> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CertBean> getData() {
        return data;
    }

    public void setData(List<CertBean> data) {
        this.data = data;
    }

    /**
     * Has the same five-field shape as BidDecryptInfoBean.EncryptCertListBean, with cert and
     * pubKey where that type has encryptedCert and encryptedCertPublickey.
     */
    public static class CertBean {
        private String certNo;
        private String subjectName;
        private String subjectNumber;
        private String cert;
        private String pubKey;

        public String getCertNo() {
            return certNo;
        }

        public void setCertNo(String certNo) {
            this.certNo = certNo;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getSubjectNumber() {
            return subjectNumber;
        }

        public void setSubjectNumber(String subjectNumber) {
            this.subjectNumber = subjectNumber;
        }

        public String getCert() {
            return cert;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }

        public String getPubKey() {
            return pubKey;
        }

        public void setPubKey(String pubKey) {
            this.pubKey = pubKey;
        }
    }
}
