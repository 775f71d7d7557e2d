/*
 * Holds the CA SDK credentials, a remote config name and six server paths, all set through
 * setters. Each path becomes a full URL only when asked for. The URL getters pass the stored path
 * to DomainManager.getApiUrl on every call and cache nothing. isValid checks that the credentials
 * and paths are present before the configuration is used; concrete platform configurations extend
 * this class.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.utils.DomainManager;

/**
 * CA平台配置：SDK凭据及服务器接口路径（接口地址按当前API域名拼接）
 */
@Keep
public abstract class AbstractConfiguration implements SecurityConfiguration {
    /** SDK公司ID */
    private String companyID;
    /** SDK密钥 */
    private String secretKey;
    /** 远程CA配置名 */
    private String caConfigName;
    /**
     * The six path fields have setters but no getters; callers read them only as URLs through the
     * get…Url methods.
     */
    private String caTokenPath;
    private String notifyCreateCAPath;
    private String notifyUpdateCADatePath;
    private String notifyCreateOrderPath;
    private String setUserCAPinPath;
    private String getUserCAPinPath;

    /**
     * Builds the URL from caTokenPath on each call; a null path is passed to DomainManager as is.
     */
    public String getCaTokenUrl() {
        return DomainManager.getApiUrl(caTokenPath);
    }

    public String getNotifyCreateCAUrl() {
        return DomainManager.getApiUrl(notifyCreateCAPath);
    }

    public String getNotifyUpdateCADateUrl() {
        return DomainManager.getApiUrl(notifyUpdateCADatePath);
    }

    public String getNotifyCreateOrderUrl() {
        return DomainManager.getApiUrl(notifyCreateOrderPath);
    }

    public String getSetUserCAPinUrl() {
        return DomainManager.getApiUrl(setUserCAPinPath);
    }

    public String getGetUserCAPinUrl() {
        return DomainManager.getApiUrl(getUserCAPinPath);
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getCaConfigName() {
        return caConfigName;
    }

    public void setCaConfigName(String caConfigName) {
        this.caConfigName = caConfigName;
    }

    public void setCaTokenPath(String caTokenPath) {
        this.caTokenPath = caTokenPath;
    }

    public void setNotifyCreateCAPath(String notifyCreateCAPath) {
        this.notifyCreateCAPath = notifyCreateCAPath;
    }

    public void setNotifyUpdateCADatePath(String notifyUpdateCADatePath) {
        this.notifyUpdateCADatePath = notifyUpdateCADatePath;
    }

    public void setNotifyCreateOrderPath(String notifyCreateOrderPath) {
        this.notifyCreateOrderPath = notifyCreateOrderPath;
    }

    public void setSetUserCAPinPath(String setUserCAPinPath) {
        this.setUserCAPinPath = setUserCAPinPath;
    }

    public void setGetUserCAPinPath(String getUserCAPinPath) {
        this.getUserCAPinPath = getUserCAPinPath;
    }

    /**
     * SDK凭据及各接口路径均已配置
     */
    public boolean isValid() {
        // caConfigName is not part of this check, so a configuration without it still counts as
        // valid; each other field must be non-null, though an empty string passes.
        return companyID != null && secretKey != null && caTokenPath != null && notifyCreateCAPath != null
                && notifyUpdateCADatePath != null && notifyCreateOrderPath != null
                && setUserCAPinPath != null && getUserCAPinPath != null;
    }
}
