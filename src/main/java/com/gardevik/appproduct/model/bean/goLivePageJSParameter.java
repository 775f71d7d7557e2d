/*
 * Holds the parameters a page passes when it asks to open a live room: path, title, bid code and
 * telephone.
 */
package com.gardevik.appproduct.model.bean;

import android.text.TextUtils;

/**
 * The page's parameters of live.goLiveRoom(json).
 */
public class goLivePageJSParameter {
    private String path;
    private String title;
    private String bidCode;
    private String telephone;

    /** A live room needs its path. */
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the parameters
        // invalid.
        return !TextUtils.isEmpty(path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBidCode() {
        return bidCode;
    }

    public void setBidCode(String bidCode) {
        this.bidCode = bidCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
