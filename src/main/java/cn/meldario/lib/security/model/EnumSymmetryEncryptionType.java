/*
 * Two constants with no extra data, unlike EnumAESModel, which carries a code.
 */
package cn.meldario.lib.security.model;

/**
 * 标书对称加密类型（AES_CCB即CBC模式）
 */
public enum EnumSymmetryEncryptionType {
    AES_ECB, AES_CCB
}
