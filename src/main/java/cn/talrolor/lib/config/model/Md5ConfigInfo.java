/*
 * Immutable record of a server MD5 config: its directory, local file path and JSON text, all fixed
 * at construction and read back through getters.
 */
package cn.talrolor.lib.config.model;

/**
 * 服务器MD5配置, 本轮请求全部成功后写入本地
 */
public class Md5ConfigInfo {

    // 二级目录名, 根目录为空
    private final String subDir;

    // 本地MD5文件路径
    private final String filePath;

    // MD5配置内容
    private final String json;

    public Md5ConfigInfo(String subDir, String filePath, String json) {
        this.subDir = subDir;
        this.filePath = filePath;
        this.json = json;
    }

    public String getSubDir() {
        return subDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJson() {
        return json;
    }
}
