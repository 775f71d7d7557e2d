package cn.meldario.lib.resource;

/**
 * accessUrl may be null or empty when the read-auth request fails.
 */
public interface AccessUrlCallback {
    /**
     * 异步返回结果
     *
     * @param fileName  文件名
     * @param accessUrl 可访问的url
     */
    void onResult(String fileName, String accessUrl);
}
