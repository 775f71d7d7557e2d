/*
 * Maps the certificate list returned by the server into DataBean entries, one per certificate,
 * each holding the certificate's user id, public key, status, end time and the current date.
 * Nothing is parsed or validated here, and data stays null when it is never set.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 服务器返回的我的证书列表（/ca/getMyCaList）
 */
@Keep
public class CertListStatusJSParameter {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }


    /**
     * 单个证书
     */
    @Keep
    public static class DataBean {
        /**
         * All five fields are kept as strings, so any date or status comparison needs the caller
         * to parse them first.
         */
        private String caUserId;
        private String pubKey;
        private String status;
        private String toTime;
        private String nowDate;

        public String getCaUserId() {
            return caUserId;
        }

        public void setCaUserId(String caUserId) {
            this.caUserId = caUserId;
        }

        public String getPubKey() {
            return pubKey;
        }

        public void setPubKey(String pubKey) {
            this.pubKey = pubKey;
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
