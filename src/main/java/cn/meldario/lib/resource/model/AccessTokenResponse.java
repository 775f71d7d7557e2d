/*
 * Server reply to an upload-credential request, read by OssUploader. OssUploader takes the
 * endpoint, bucket, object key and temporary keys from it to sign and send a PUT. When fileUrl is
 * present, it becomes the file's final address. Every field is a plain mutable property with no
 * validation.
 */
package cn.meldario.lib.resource.model;

import android.support.annotation.Keep;

/**
 * 上传凭证返回: OSS 类型、回调服务器用的 serverToken，以及直传 OSS 所需的临时凭证
 */
@Keep
public class AccessTokenResponse {
    /**
     * OSS 类型, 决定用哪个 OssUploader
     */
    private int ossType;
    /**
     * 上传完成后通知服务器用
     */
    private String serverToken;
    /**
     * OSS Endpoint; 为空时使用 ResourceUploader.configure 配置的地址
     */
    private String endpoint;
    /**
     * Optional: when it is empty, OssUploader builds a path-style URL with no bucket segment and
     * signs the resource as "/objectKey".
     */
    private String bucketName;
    /**
     * OSS 中的对象名(路径)
     */
    private String objectKey;
    /**
     * OssUploader adds an Authorization header only when both this and accessKeySecret are
     * non-empty; otherwise the PUT is sent unsigned.
     */
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * When non-empty, it is sent as the x-oss-security-token header and also included as a line in
     * the string that OssUploader signs.
     */
    private String securityToken;
    /**
     * 上传成功后文件的访问地址; 为空时由 endpoint/bucket/objectKey 拼出
     */
    private String fileUrl;

    public int getOssType() {
        return ossType;
    }

    public void setOssType(int ossType) {
        this.ossType = ossType;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * When this is empty, OssUploader falls back to the file's MD5 plus its suffix; for example,
     * "abc" and ".jpg" give "abc.jpg".
     */
    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
