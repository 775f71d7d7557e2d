package com.gardevik.appproduct.model.bean;

/**
 * A menu row: its title, icon drawable and the page (or path) it opens.
 */
public class MineBean {
    private String title;
    private int img_url;
    private String type;

    public MineBean(String title, int img_url, String type) {
        this.title = title;
        this.img_url = img_url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getImg_url() {
        return img_url;
    }

    public String getType() {
        return type;
    }
}
