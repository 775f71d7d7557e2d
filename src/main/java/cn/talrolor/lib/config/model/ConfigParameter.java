/*
 * Immutable pair of a second-level directory and a file name that names one config file to
 * download; both are set once in the constructor.
 */
package cn.talrolor.lib.config.model;

/**
 * 待下载的配置文件
 */
public class ConfigParameter {

    // 二级目录名, 根目录为空
    private final String subDir;

    // 文件名(包括相对路径和后缀)
    private final String fileName;

    public ConfigParameter(String subDir, String fileName) {
        this.subDir = subDir;
        this.fileName = fileName;
    }

    public String getSubDir() {
        return subDir;
    }

    public String getFileName() {
        return fileName;
    }
}
