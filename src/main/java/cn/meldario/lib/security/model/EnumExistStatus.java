package cn.meldario.lib.security.model;

/**
 * 证书/密钥存在状态
 */
public enum EnumExistStatus {
    /** 存在 */
    EXIST,
    /** 不存在 */
    NOT_EXIST,
    /** 查询失败 */
    UNKNOWN,
    /** 证书异常（公钥不一致） */
    EXCEPTION,
    /** 存在但已过期 */
    MORE
}
