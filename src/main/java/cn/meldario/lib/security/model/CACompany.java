/*
 * Parameters for one CA company, found by caId through CAConfig.findCATicket. The int fields stay
 * 0 until set, and toString prints all five fields.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * CA公司配置
 */
@Keep
public class CACompany {
    /**
     * Matched with String.equals in CAConfig.findCATicket, so the match is exact and
     * case-sensitive.
     */
    private String caId;
    /** 数字信封密钥服务/模式 */
    private int androidEncModel;
    /** 数字信封对称密钥类型 */
    private int androidSymKeyType;
    /** 证书有效期（年） */
    private int indate;
    /** 续期（月） */
    private int renewDate;

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

    public int getAndroidEncModel() {
        return androidEncModel;
    }

    public void setAndroidEncModel(int androidEncModel) {
        this.androidEncModel = androidEncModel;
    }

    public int getAndroidSymKeyType() {
        return androidSymKeyType;
    }

    public void setAndroidSymKeyType(int androidSymKeyType) {
        this.androidSymKeyType = androidSymKeyType;
    }

    /**
     * The validity here is in years, while getRenewDate is in months, so comparing them needs a
     * conversion: 1 year equals 12 months.
     */
    public int getIndate() {
        return indate;
    }

    public void setIndate(int indate) {
        this.indate = indate;
    }

    public int getRenewDate() {
        return renewDate;
    }

    public void setRenewDate(int renewDate) {
        this.renewDate = renewDate;
    }

    @Override
    public String toString() {
        return "CACompany{" +
                "caId=" + caId +
                ", androidEncModel=" + androidEncModel +
                ", androidSymKeyType=" + androidSymKeyType +
                ", indate=" + indate +
                ", renewDate=" + renewDate +
                "}";
    }
}
