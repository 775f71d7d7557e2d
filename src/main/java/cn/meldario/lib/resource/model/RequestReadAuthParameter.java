/*
 * Request holding a single file name, sent when asking for a private resource's access address;
 * the name is set at construction and can be replaced later.
 */
package cn.meldario.lib.resource.model;

import android.support.annotation.Keep;

/**
 * 私有资源访问地址请求参数
 */
@Keep
public class RequestReadAuthParameter {
    private String fileName;

    public RequestReadAuthParameter(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
