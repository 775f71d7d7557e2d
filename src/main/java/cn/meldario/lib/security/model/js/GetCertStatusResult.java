/*
 * Packages a certificate status for return, turning an EnumExistStatus into the numeric code
 * stored in status.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;

import cn.meldario.lib.security.model.EnumExistStatus;

/**
 * 证书状态查询结果（返回页面）。status：1 有效，2 已过期，3 本机无证书（可恢复），4 查询失败，5 证书异常
 */
@Keep
public class GetCertStatusResult {
    private String caUserId;
    private int status;
    private String errorMsg;

    /**
     * The fields are assigned before setStatus runs, so the conversion is the last step. There are
     * no setters for caUserId or errorMsg, so those stay as constructed.
     */
    public GetCertStatusResult(String caUserId, EnumExistStatus status, String errorMsg) {
        this.caUserId = caUserId;
        this.errorMsg = errorMsg;
        setStatus(status);
    }

    public String getCaUserId() {
        return caUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(EnumExistStatus existStatus) {
        // The mapping is EXIST to 1, MORE to 2, NOT_EXIST to 3 and UNKNOWN to 4, and any other
        // constant falls to 5. A null argument throws NullPointerException at the switch.
        switch (existStatus) {
            case EXIST:
                status = 1;
                break;
            case MORE:
                status = 2;
                break;
            case NOT_EXIST:
                status = 3;
                break;
            case UNKNOWN:
                status = 4;
                break;
            default:
                status = 5;
                break;
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "GetCertStatusResult{caUserId=" + caUserId + ", status=" + status + ", errorMsg=" + errorMsg + "}";
    }
}
