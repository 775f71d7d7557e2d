/*
 * Supported security platforms; SANWEI is the only constant.
 */
package cn.meldario.lib.security.model;

/**
 * 安全平台
 */
public enum EnumSecurityPlatform {
    SANWEI
}
