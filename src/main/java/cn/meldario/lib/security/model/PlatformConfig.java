package cn.meldario.lib.security.model;

/**
 * CA平台配置（CertManager按平台保存）
 */
public interface PlatformConfig {
}
