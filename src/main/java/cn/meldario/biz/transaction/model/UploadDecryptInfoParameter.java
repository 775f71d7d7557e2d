/*
 * Bean for one upload of decrypted items: a uuid, a list of DecryptInfo and a user id.
 */
package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * Decrypted items uploaded to /trade/uploadDecryptInfo.
 */
public class UploadDecryptInfoParameter {
    private String uuid;
    private List<DecryptInfo> decryptInfos;
    private String userId;

    public UploadDecryptInfoParameter() {
    }

    /**
     * Takes uuid first and userId last, unlike SignResultParameter; the list is kept by reference,
     * so later changes by the caller show in this object.
     */
    public UploadDecryptInfoParameter(String uuid, List<DecryptInfo> decryptInfos, String userId) {
        this.uuid = uuid;
        this.decryptInfos = decryptInfos;
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<DecryptInfo> getDecryptInfos() {
        return decryptInfos;
    }

    public void setDecryptInfos(List<DecryptInfo> decryptInfos) {
        this.decryptInfos = decryptInfos;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
