/*
 * Three certificate algorithms, each with a key length, an SDK key type and a display name.
 */
package cn.meldario.lib.security.model;

/**
 * 证书算法
 */
public enum EnumAlgorithm {
    SM2(256, "SM2", "SM2"),
    /**
     * Both RSA constants have keyType and desc "RSA", so only getLength tells 1024 from 2048.
     */
    RSA_1024(1024, "RSA", "RSA"),
    RSA_2048(2048, "RSA", "RSA");

    /** 密钥长度 */
    private final int length;
    /** SDK密钥类型 */
    private final String keyType;
    /** 算法名称 */
    private final String desc;

    EnumAlgorithm(int length, String keyType, String desc) {
        this.length = length;
        this.keyType = keyType;
        this.desc = desc;
    }

    public int getLength() {
        return length;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getDesc() {
        return desc;
    }
}
