/*
 * Fixed retry-interval factor: getScale always returns 2.
 */
package cn.meldario.lib.security.cert;

/**
 * 重试间隔系数（秒）
 */
public class CertScale {
    private static final float DEFAULT_SCALE = 2;

    private CertScale() {
    }

    public static float getScale() {
        return DEFAULT_SCALE;
    }
}
