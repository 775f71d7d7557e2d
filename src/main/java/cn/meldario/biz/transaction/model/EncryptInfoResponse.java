package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The encrypted items of a decryption channel; status 0 means more to come, 1 done.
 */
public class EncryptInfoResponse {
    private List<EncryptInfo> decryptInfos;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status == null ? 0 : status;
    }

    public List<EncryptInfo> getDecryptInfos() {
        return decryptInfos;
    }

    public void setDecryptInfos(List<EncryptInfo> decryptInfos) {
        this.decryptInfos = decryptInfos;
    }
}
