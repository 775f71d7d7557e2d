/*
 * Mutable holder for five domain strings, each a private field with a plain getter and setter and
 * no checks, so any domain the caller never sets stays null. @Keep stops code shrinking from
 * removing or renaming the class and its members.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * appDebug.setDomain 的参数
 */
@Keep
public class DomainParameter {
    /**
     * Every field starts as null; each getter returns the last value set, unchanged.
     */
    private String apiDomain;
    private String h5Domain;
    private String imageDomain;
    private String configDomain;
    private String cookieDomain;

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getH5Domain() {
        return h5Domain;
    }

    public void setH5Domain(String h5Domain) {
        this.h5Domain = h5Domain;
    }

    public String getImageDomain() {
        return imageDomain;
    }

    public void setImageDomain(String imageDomain) {
        this.imageDomain = imageDomain;
    }

    public String getConfigDomain() {
        return configDomain;
    }

    public void setConfigDomain(String configDomain) {
        this.configDomain = configDomain;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

}
