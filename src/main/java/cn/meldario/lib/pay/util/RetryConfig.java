/*
 * Process-wide static delay in seconds shared by all callers; setDelaySeconds stores any float as
 * given, without range checks.
 */
package cn.meldario.lib.pay.util;

/**
 * 支付结果查询重试间隔
 */
public class RetryConfig {

    /**
     * 默认间隔 2 秒
     */
    private static float delaySeconds = 2;

    public static float getDelaySeconds() {
        return delaySeconds;
    }

    public static void setDelaySeconds(float seconds) {
        delaySeconds = seconds;
    }
}
