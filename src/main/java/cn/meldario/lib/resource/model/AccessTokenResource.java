/*
 * Describes one file inside an upload-credential request; plain properties with no checks, where
 * the int fields carry enum codes as numbers.
 */
package cn.meldario.lib.resource.model;

import android.support.annotation.Keep;

/**
 * 申请上传凭证时，描述单个待上传文件
 */
@Keep
public class AccessTokenResource {
    private String companyId;
    private String businessType;
    private String ownerId;
    /**
     * Numeric owner code; OwnerType defines USER as 1 and COMPANY as 2, and OwnerType.fromValue
     * maps the number back or returns null for any other value.
     */
    private int ownerType;
    /**
     * Numeric file code; FileType defines IMAGE as 1 and FILE as 2.
     */
    private int fileType;
    /**
     * Stored exactly as the caller sets it; this class neither computes nor checks the hash.
     */
    private String fileHash;
    private String fileName;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
