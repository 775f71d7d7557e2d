package com.gardevik.appproduct.model.bean;

/**
 * An app name and the UMeng click event counted for it.
 */
public class UmengBean {
    private String app_name;
    private String umeng_type;

    public UmengBean(String app_name, String umeng_type) {
        this.app_name = app_name;
        this.umeng_type = umeng_type;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getUmeng_type() {
        return umeng_type;
    }
}
