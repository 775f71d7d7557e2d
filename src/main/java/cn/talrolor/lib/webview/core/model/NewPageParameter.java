/*
 * Mutable bean with url, type and id strings, all null by default. The no-argument constructor
 * leaves every field null, while the one-argument form sets only the url, so type and id stay null
 * until their setters run.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * page.newPageWithParameter 的参数，也回传给页面
 */
@Keep
public class NewPageParameter {
    private String url;
    private String type;
    private String id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NewPageParameter() {
    }

    public NewPageParameter(String url) {
        this.url = url;
    }
}
