/*
 * Carries one file through the upload flow. The constructor fixes company, business type, owner,
 * resource type, compression flag, source path and temp flag. Later steps set the target path,
 * extension, MD5 and size, and a successful upload sets the URL. isUploadable gates the upload,
 * and the transient AccessTokenResponse holds the credentials that OssUploader reads. toJsonString
 * hands the object to JsonUtils; the getters marked serialize=false are left out by fastjson
 * serialization.
 */
package cn.meldario.lib.resource.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 待上传文件信息; 上传完成后带上访问地址、MD5、尺寸
 */
@Keep
public class FileInfo {
    private String companyId;
    private String businessType;
    /**
     * Both enum getters are marked serialize=false, and isUploadable requires both enums to be
     * non-null.
     */
    private OwnerType ownerType;
    private ResourceType resourceType;
    /**
     * 上传前是否压缩
     */
    private boolean needCompress;
    /**
     * 源文件路径
     */
    private String srcFilePath;
    /**
     * 实际上传的文件路径 (压缩后的临时文件或源文件)
     */
    private String targetFilePath;
    /**
     * 目标文件是否为临时文件 (上传后可删除)
     */
    private boolean tempFile;
    /**
     * 文件扩展名, 例如 ".jpg"
     */
    private String extension;
    /**
     * 上传后的访问地址
     */
    private String url;
    /**
     * 上传方式: "file" 为直接上传
     */
    private String uploadType;
    private String md5;
    private int width;
    private int height;

    /**
     * Marked transient, which keeps it out of Java serialization; its getter is also marked
     * serialize=false for fastjson.
     */
    private transient AccessTokenResponse accessTokenResponse;

    /**
     * Leaves every field at its default; ownerType and resourceType have no setters, so
     * isUploadable stays false for an instance made this way.
     */
    public FileInfo() {
    }

    /**
     * targetFilePath, extension, md5, url and size are not set here and stay null or zero until
     * later steps fill them in.
     */
    public FileInfo(String companyId, String businessType, OwnerType ownerType, ResourceType resourceType,
                    boolean needCompress, String srcFilePath, boolean tempFile) {
        this.companyId = companyId;
        this.businessType = businessType;
        this.ownerType = ownerType;
        this.resourceType = resourceType;
        this.needCompress = needCompress;
        this.srcFilePath = srcFilePath;
        this.tempFile = tempFile;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getBusinessType() {
        return businessType;
    }

    @JSONField(serialize = false)
    public OwnerType getOwnerType() {
        return ownerType;
    }

    @JSONField(serialize = false)
    public ResourceType getResourceType() {
        return resourceType;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public boolean isTempFile() {
        return tempFile;
    }

    /**
     * OssUploader appends this value as is when it builds a default object key, so it should carry
     * its leading dot, as in ".jpg".
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * 与 setExtension 为同一个值
     */
    public String getFileSuffix() {
        return extension;
    }

    /**
     * 与 setFileUrl 为同一个值
     */
    public String getUrl() {
        return url;
    }

    /**
     * The name differs from the field, but this writes url; OssUploader calls it after a
     * successful PUT.
     */
    public void setFileUrl(String url) {
        this.url = url;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @JSONField(serialize = false)
    public AccessTokenResponse getAccessTokenResponse() {
        return accessTokenResponse;
    }

    public void setAccessTokenResponse(AccessTokenResponse accessTokenResponse) {
        this.accessTokenResponse = accessTokenResponse;
    }

    /**
     * 可上传: 目标文件存在且有 MD5, 并且所有者与资源类型已知
     */
    @JSONField(serialize = false)
    public boolean isUploadable() {
        // Checks, in order: the target path is non-empty, the file exists on disk (a filesystem
        // check on every call), the MD5 is non-empty, and both enums are set; for example, a
        // deleted target file makes this false even when the MD5 is set.
        return StringUtils.isNotEmpty(targetFilePath) && new java.io.File(targetFilePath).exists()
                && StringUtils.isNotEmpty(md5) && ownerType != null && resourceType != null;
    }

    /**
     * 传给页面的 JSON: url、md5、尺寸、扩展名等
     */
    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
