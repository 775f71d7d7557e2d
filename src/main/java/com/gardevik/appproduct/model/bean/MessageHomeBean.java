/*
 * One message summary entry: its text and a creation value.
 */
package com.gardevik.appproduct.model.bean;

/**
 * The latest item of a message list.
 */
public class MessageHomeBean {
    private String meaagseInfo;
    /**
     * A primitive long, so it reads 0 when absent. No unit is stated or converted here.
     */
    private long createDate;

    public String getMeaagseInfo() {
        return meaagseInfo;
    }

    public void setMeaagseInfo(String meaagseInfo) {
        this.meaagseInfo = meaagseInfo;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
