/*
 * Three certificate types; RSA has a signing type but no encryption type.
 */
package cn.meldario.lib.security.model;

/**
 * 证书类型：决定校验本地证书时比较签名公钥还是加密公钥
 */
public enum EnumCertType {
    RSA_SIGNATURE, SM2_SIGNATURE, SM2_ENCRYPTION
}
