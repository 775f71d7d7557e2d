/*
 * Holds one app entry as the server sends it: display name, route URL, icon URL, group name, sort
 * position and two flags. Only plain getters and setters are defined, so each property is filled
 * by JSON binding or by a setter.
 */
package com.gardevik.appproduct.model.bean;

/**
 * An app tile of the home and the app manager, as the server lists it.
 */
public class AppDataBean {
    private String appName;
    private String uiRouteUrl;
    private boolean loginSeeApp;
    /**
     * Used as the app manager's grouping text, next to the titled groups of ApplicationBean.
     */
    private String groupName;
    /**
     * A primitive int, so it reads 0 when the server omits it.
     */
    private int sort;
    private String imgUrl;
    /**
     * Like loginSeeApp, it is false whenever the field is absent, because it is a primitive
     * boolean.
     */
    private boolean msgShow;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUiRouteUrl() {
        return uiRouteUrl;
    }

    public void setUiRouteUrl(String uiRouteUrl) {
        this.uiRouteUrl = uiRouteUrl;
    }

    public boolean isLoginSeeApp() {
        return loginSeeApp;
    }

    public void setLoginSeeApp(boolean loginSeeApp) {
        this.loginSeeApp = loginSeeApp;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isMsgShow() {
        return msgShow;
    }

    public void setMsgShow(boolean msgShow) {
        this.msgShow = msgShow;
    }
}
