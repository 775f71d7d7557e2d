/*
 * Top-level shape of the version config file, whose data list holds the VersionBean entries.
 */
package cn.talrolor.lib.version.model;

import java.util.List;

/**
 * 版本配置文件: {"data":[版本信息]}
 */
public class VersionInfo {

    private List<VersionBean> data;

    public List<VersionBean> getData() {
        return data;
    }

    public void setData(List<VersionBean> data) {
        this.data = data;
    }
}
