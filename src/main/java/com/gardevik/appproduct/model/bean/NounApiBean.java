/*
 * Wraps the server's flat list of app entries, with no grouping.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * The app manager's "my apps".
 */
public class NounApiBean {
    private List<AppDataBean> data;

    public List<AppDataBean> getData() {
        return data;
    }

    public void setData(List<AppDataBean> data) {
        this.data = data;
    }
}
