/*
 * Maps each certificate algorithm to its fixed integer code, read through getValue: 1, 2 or 3.
 */
package cn.meldario.lib.security.model.net;

/**
 * 服务器使用的证书算法
 */
public enum EnumCertAlgorithm {
    RSA_1024(1), RSA_2048(2), SM2_256(3);

    private final int value;

    EnumCertAlgorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
