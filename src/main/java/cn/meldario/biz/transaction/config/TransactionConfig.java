/*
 * Supplies fixed configuration values: a timeout of 300 and a scale of 2.0.
 */
package cn.meldario.biz.transaction.config;

public class TransactionConfig {

    public static int getTimeout() {
        return 300;
    }

    public static float getScale() {
        return 2.0f;
    }
}
