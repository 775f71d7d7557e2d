/*
 * Two AES modes, each with a fixed int code read through getValue.
 */
package cn.meldario.lib.security.model;

/**
 * AES加密模式，value为SDK AESSymEnDecrypt的模式参数
 */
public enum EnumAESModel {
    ECB(0x30), CBC(0x31);

    private final int value;

    EnumAESModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
