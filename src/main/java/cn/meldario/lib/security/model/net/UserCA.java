/*
 * Records one certificate the user already holds, with its user id and end time.
 */
package cn.meldario.lib.security.model.net;

import android.support.annotation.Keep;

/**
 * 用户已有的CA证书
 */
@Keep
public class UserCA {
    private String caUserId;
    /** 证书截止时间（毫秒） */
    private long toTime;

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public long getToTime() {
        return toTime;
    }

    /**
     * An unset toTime stays 0, and toString prints it as 0.
     */
    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    @Override
    public String toString() {
        return "UserCA{" +
                "caUserId=" + caUserId +
                ", toTime=" + toTime +
                "}";
    }
}
