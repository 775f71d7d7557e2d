/*
 * Holds the fields of a chain record's decrypted body: the user's signature string, value and
 * certificate, two timestamps, the project name, file hash, reason and user name. All nine are
 * kept as unparsed strings. Two nested holders have names that pair with userSignatureString, and
 * the cancel one adds a reason to the add one's hash, userName and timestamp. ProjectData repeats
 * all nine outer fields under the same names and types.
 */
package cn.meldario.biz.transaction.model;

/**
 * The decrypted body of a chain record.
 */
public class CiphertextBody {
    /**
     * userSignatureString, userSignatureValue and userSignatureCert are separate strings. Nothing
     * here checks that the value was made over the string with the given certificate.
     */
    private String userSignatureString;
    private String userSignatureValue;
    private String userSignatureCert;
    private String chainTimestamp;
    private String projectName;
    private String fileHash;
    private String reason;
    private String userSignatureTimestamp;
    /**
     * Like the other eight fields, this has a same-named String field in ProjectData, so copying
     * between the two types needs no renaming.
     */
    private String userName;

    public String getUserSignatureString() {
        return userSignatureString;
    }

    public void setUserSignatureString(String userSignatureString) {
        this.userSignatureString = userSignatureString;
    }

    public String getUserSignatureValue() {
        return userSignatureValue;
    }

    public void setUserSignatureValue(String userSignatureValue) {
        this.userSignatureValue = userSignatureValue;
    }

    public String getUserSignatureCert() {
        return userSignatureCert;
    }

    public void setUserSignatureCert(String userSignatureCert) {
        this.userSignatureCert = userSignatureCert;
    }

    public String getChainTimestamp() {
        return chainTimestamp;
    }

    public void setChainTimestamp(String chainTimestamp) {
        this.chainTimestamp = chainTimestamp;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUserSignatureTimestamp() {
        return userSignatureTimestamp;
    }

    public void setUserSignatureTimestamp(String userSignatureTimestamp) {
        this.userSignatureTimestamp = userSignatureTimestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The timestamp property here is userSignitureTimestamp, not userSignatureTimestamp as in the
     * outer class. Code that matches properties by name therefore does not pair the two.
     */
    public static class AddChainRecordUserSignatureString {
        private String hash;
        private String userName;
        private String userSignitureTimestamp;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserSignitureTimestamp() {
            return userSignitureTimestamp;
        }

        public void setUserSignitureTimestamp(String userSignitureTimestamp) {
            this.userSignitureTimestamp = userSignitureTimestamp;
        }
    }

    /**
     * Has the same three properties as AddChainRecordUserSignatureString, including the
     * userSignitureTimestamp spelling, plus reason. The two types share no base class, so a change
     * to one is not picked up by the other.
     */
    public static class CancelChainRecordUserSignatureString {
        private String hash;
        private String userName;
        private String userSignitureTimestamp;
        private String reason;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserSignitureTimestamp() {
            return userSignitureTimestamp;
        }

        public void setUserSignitureTimestamp(String userSignitureTimestamp) {
            this.userSignitureTimestamp = userSignitureTimestamp;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
