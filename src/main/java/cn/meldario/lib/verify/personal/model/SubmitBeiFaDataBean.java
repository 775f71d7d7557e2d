/*
 * Immutable holder of the identity data sent after a face check: the constructor sets all seven
 * fields and only getters follow, so a changed value needs a new instance.
 */
package cn.meldario.lib.verify.personal.model;

import android.support.annotation.Keep;

/**
 * 刷脸通过后提交的实名信息 (/user/addUserCertification)
 */
@Keep
public class SubmitBeiFaDataBean {
    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 姓名
     */
    private String name;
    private String userId;
    /**
     * 身份证人像面
     */
    private String positiveFile;
    /**
     * 身份证国徽面
     */
    private String negativeFile;
    /**
     * 发证机关
     */
    private String organs;
    /**
     * 有效期
     */
    private String validTime;

    /**
     * Argument order matters: all seven are Strings, so swapping positiveFile and negativeFile,
     * say, compiles but stores them in the wrong fields.
     */
    public SubmitBeiFaDataBean(String idCard, String name, String userId, String positiveFile, String negativeFile,
                               String organs, String validTime) {
        this.idCard = idCard;
        this.name = name;
        this.userId = userId;
        this.positiveFile = positiveFile;
        this.negativeFile = negativeFile;
        this.organs = organs;
        this.validTime = validTime;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPositiveFile() {
        return positiveFile;
    }

    public String getNegativeFile() {
        return negativeFile;
    }

    public String getOrgans() {
        return organs;
    }

    public String getValidTime() {
        return validTime;
    }
}
