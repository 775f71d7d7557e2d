/*
 * Holds one polling answer and judges whether its sign data is usable. hasSignData only asks
 * whether anything to sign arrived, while isSignDataValid checks the exact fields the sign type
 * needs. An answer with partial data can therefore pass the first check and fail the second.
 */
package cn.meldario.biz.transaction.model;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * The server's answer while a signing channel is polled: status 0 means poll on, 1 means the
 * last file; the content to sign and who signs it.
 */
public class SignInfoResponse {
    private int status;
    private int signType;
    private String fileDigest;
    private BSSignInfo bsSignInfo;
    private PuhuaInfo puhuaInfo;

    public int getStatus() {
        return status;
    }

    /**
     * Takes a boxed Integer so a missing status maps to 0 rather than failing to unbox; the getter
     * then always returns a plain int.
     */
    public void setStatus(Integer status) {
        this.status = status == null ? 0 : status;
    }

    /**
     * Stored as a raw int and turned into EnumSignType on every read, so setting an unlisted
     * number is accepted here and left to fromValue.
     */
    public EnumSignType getSignType() {
        return EnumSignType.fromValue(signType);
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getFileDigest() {
        return fileDigest;
    }

    public void setFileDigest(String fileDigest) {
        this.fileDigest = fileDigest;
    }

    public BSSignInfo getBsSignInfo() {
        return bsSignInfo;
    }

    public void setBsSignInfo(BSSignInfo bsSignInfo) {
        this.bsSignInfo = bsSignInfo;
    }

    public PuhuaInfo getPuhuaInfo() {
        return puhuaInfo;
    }

    public void setPuhuaInfo(PuhuaInfo puhuaInfo) {
        this.puhuaInfo = puhuaInfo;
    }

    /** Something to sign came with the answer. */
    public boolean hasSignData() {
        // Does not look at the sign type: a CA answer with fileDigest but no bsSignInfo returns
        // true here yet fails isSignDataValid.
        return StringUtils.isNotEmpty(fileDigest) || puhuaInfo != null;
    }

    /** What the sign type needs is all there. */
    public boolean isSignDataValid() {
        switch (getSignType()) {
            case CA:
                return StringUtils.isNotEmpty(fileDigest) && bsSignInfo != null;
            case PUHUA:
                // An empty PuhuaInfo object still makes hasSignData true, but here signInfo inside
                // it must be non-empty.
                return puhuaInfo != null && StringUtils.isNotEmpty(puhuaInfo.getSignInfo());
            // Any type other than CA and PUHUA has no rule here, so it is never valid.
            default:
                return false;
        }
    }

    public static class PuhuaInfo {
        private String uniqueIdentifier;
        private String signInfo;
        private String sysCode;
        private String version;

        public String getUniqueIdentifier() {
            return uniqueIdentifier;
        }

        public void setUniqueIdentifier(String uniqueIdentifier) {
            this.uniqueIdentifier = uniqueIdentifier;
        }

        public String getSignInfo() {
            return signInfo;
        }

        public void setSignInfo(String signInfo) {
            this.signInfo = signInfo;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
