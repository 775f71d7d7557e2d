package cn.meldario.lib.security.model;

/**
 * 安全平台配置
 */
public interface SecurityConfiguration {
}
