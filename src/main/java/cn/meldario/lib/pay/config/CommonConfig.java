package cn.meldario.lib.pay.config;

/**
 * Description: 通用配置
 *
 */
public class CommonConfig {
    /**
     * 配置文件
     */
    public static final String COMMON_CONFIG = "common.config";
    /**
     * 默认倍率
     */
    public static final float DEFAULT_RATIO = 2;
}
