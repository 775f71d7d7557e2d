/*
 * Carries a list of certificates whose status is to be queried, each entry holding its type, user
 * id, public key, status, end time and current date as given.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.meldario.lib.security.model.EnumCertType;
import java.util.List;

/**
 * 查询证书状态参数
 */
@Keep
public class QueryCertStatusJSParameter {
    private List<Data> datas;

    public List<Data> getDatas() {
        return datas;
    }

    public void setDatas(List<Data> datas) {
        this.datas = datas;
    }

    /**
     * Only the list itself is checked: a null or empty list fails, but entries with every field
     * null still pass. For example, a list holding one Data with nothing set makes this return
     * true.
     */
    public boolean isValid() {
        return datas != null && !datas.isEmpty();
    }


    /**
     * 单个证书
     */
    @Keep
    public static class Data {
        /**
         * This is the only typed field in Data, and the other five are plain strings with no
         * format check.
         */
        private EnumCertType certType;
        private String caUserId;
        private String publicKey;
        private String status;
        private String toTime;
        private String nowDate;

        public EnumCertType getCertType() {
            return certType;
        }

        public void setCertType(EnumCertType certType) {
            this.certType = certType;
        }

        public String getCaUserId() {
            return caUserId;
        }

        public void setCaUserId(String caUserId) {
            this.caUserId = caUserId;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getToTime() {
            return toTime;
        }

        public void setToTime(String toTime) {
            this.toTime = toTime;
        }

        public String getNowDate() {
            return nowDate;
        }

        public void setNowDate(String nowDate) {
            this.nowDate = nowDate;
        }

    }
}
