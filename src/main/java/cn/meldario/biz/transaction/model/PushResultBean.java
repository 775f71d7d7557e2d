/*
 * Groups three optional sub-requests into one push body: one for a sign result, one for an encrypt
 * result and one for a decrypt result. The sign and encrypt beans share one shape: an output
 * digest, the source fileDigest, three identifiers, an errorMsg, a certificate and a public key.
 * The decrypt bean keeps only the identifiers at its own level and moves certificate, key, digests
 * and error into a list, so each item reports its own outcome. No logic links the three parts;
 * which ones are filled is up to the caller.
 */
package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The result pushed to /v2/scan/pushResultInfo.
 */
public class PushResultBean {
    /**
     * The three fields are independent and null until set; nothing here stops more than one, or
     * none, from being filled, so a reader must check each for null.
     */
    private PushSignRequestBean pushSignRequest;
    private PushEncryptInfoRequestBean pushEncryptInfoRequest;
    private PushDecryptInfoRequestBean pushDecryptInfoRequest;

    /**
     * Getters return the nested beans themselves, so editing a returned bean changes this one.
     */
    public PushSignRequestBean getPushSignRequest() {
        return pushSignRequest;
    }

    public void setPushSignRequest(PushSignRequestBean pushSignRequest) {
        this.pushSignRequest = pushSignRequest;
    }

    public PushEncryptInfoRequestBean getPushEncryptInfoRequest() {
        return pushEncryptInfoRequest;
    }

    public void setPushEncryptInfoRequest(PushEncryptInfoRequestBean pushEncryptInfoRequest) {
        this.pushEncryptInfoRequest = pushEncryptInfoRequest;
    }

    public PushDecryptInfoRequestBean getPushDecryptInfoRequest() {
        return pushDecryptInfoRequest;
    }

    public void setPushDecryptInfoRequest(PushDecryptInfoRequestBean pushDecryptInfoRequest) {
        this.pushDecryptInfoRequest = pushDecryptInfoRequest;
    }

    /**
     * Result of a signing step, all plain strings with no defaults; nothing requires errorMsg or
     * the digests, so the bean can hold an error, a result or both, and success cannot be read
     * from one field alone.
     */
    public static class PushSignRequestBean {
        private String signFileDigest;
        private String fileDigest;
        private String appId;
        private String channelId;
        private String errorMsg;
        private String subjectId;
        /**
         * signCert and signPubKey are separate fields, so the certificate and the key travel side
         * by side and neither is derived from the other here.
         */
        private String signCert;
        private String signPubKey;

        public String getSignFileDigest() {
            return signFileDigest;
        }

        public void setSignFileDigest(String signFileDigest) {
            this.signFileDigest = signFileDigest;
        }

        public String getFileDigest() {
            return fileDigest;
        }

        public void setFileDigest(String fileDigest) {
            this.fileDigest = fileDigest;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getSignCert() {
            return signCert;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public String getSignPubKey() {
            return signPubKey;
        }

        public void setSignPubKey(String signPubKey) {
            this.signPubKey = signPubKey;
        }
    }

    /**
     * Same shape as the sign bean, with encryptFileDigest, encryptCert and encryptPubKey in place
     * of the sign fields, and the same identifiers, fileDigest and errorMsg.
     */
    public static class PushEncryptInfoRequestBean {
        private String encryptFileDigest;
        private String fileDigest;
        private String appId;
        private String channelId;
        private String errorMsg;
        private String subjectId;
        private String encryptCert;
        private String encryptPubKey;

        public String getEncryptFileDigest() {
            return encryptFileDigest;
        }

        public void setEncryptFileDigest(String encryptFileDigest) {
            this.encryptFileDigest = encryptFileDigest;
        }

        public String getFileDigest() {
            return fileDigest;
        }

        public void setFileDigest(String fileDigest) {
            this.fileDigest = fileDigest;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getEncryptCert() {
            return encryptCert;
        }

        public void setEncryptCert(String encryptCert) {
            this.encryptCert = encryptCert;
        }

        public String getEncryptPubKey() {
            return encryptPubKey;
        }

        public void setEncryptPubKey(String encryptPubKey) {
            this.encryptPubKey = encryptPubKey;
        }
    }

    /**
     * Decrypt result for several items at once; unlike the other two beans it has no fileDigest or
     * errorMsg of its own, so any error is reported per item in decryptList.
     */
    public static class PushDecryptInfoRequestBean {
        private String appId;
        private String channelId;
        private String subjectId;
        /**
         * Held by reference and null until set; an empty list and a null list are both possible
         * and are not told apart here.
         */
        private List<DecryptListBeans> decryptList;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public List<DecryptListBeans> getDecryptList() {
            return decryptList;
        }

        public void setDecryptList(List<DecryptListBeans> decryptList) {
            this.decryptList = decryptList;
        }

        /**
         * One item of the decrypt result, with its own certificate and public key strings, both
         * digests and an errorMsg, so items in one list can differ in outcome.
         */
        public static class DecryptListBeans {
            private String encryptCert;
            private String encryptPubKey;
            private String encryptFileDigest;
            private String decryptFileDigest;
            /**
             * The only error field on the decrypt side; it is per item, with no request-level
             * counterpart.
             */
            private String errorMsg;

            public String getEncryptCert() {
                return encryptCert;
            }

            public void setEncryptCert(String encryptCert) {
                this.encryptCert = encryptCert;
            }

            public String getEncryptPubKey() {
                return encryptPubKey;
            }

            public void setEncryptPubKey(String encryptPubKey) {
                this.encryptPubKey = encryptPubKey;
            }

            public String getEncryptFileDigest() {
                return encryptFileDigest;
            }

            public void setEncryptFileDigest(String encryptFileDigest) {
                this.encryptFileDigest = encryptFileDigest;
            }

            public String getDecryptFileDigest() {
                return decryptFileDigest;
            }

            public void setDecryptFileDigest(String decryptFileDigest) {
                this.decryptFileDigest = decryptFileDigest;
            }

            public String getErrorMsg() {
                return errorMsg;
            }

            public void setErrorMsg(String errorMsg) {
                this.errorMsg = errorMsg;
            }
        }
    }
}
