/*
 * Holds a process-wide debug flag in a volatile static, so a write on one thread is seen by reads
 * on others. It also holds a single EnvConfig instance that loadEnvConfig returns on every call.
 */
package cn.talrolor.lib.util.utils;

/**
 * 运行环境配置：调试状态与环境信息
 */
public final class EnvConfig {

    private static volatile boolean debugStatus;

    private static final EnvConfig ENV = new EnvConfig();

    /** 是否北法环境：此环境下资源直接上传，不走 OSS AccessToken 服务；本应用的环境不是 */
    private final boolean beifa = false;

    private EnvConfig() {
    }

    public static void setDebugStatus(boolean debug) {
        debugStatus = debug;
    }

    public static boolean isDebugStatus() {
        return debugStatus;
    }

    /**
     * 当前环境信息
     */
    public static EnvConfig loadEnvConfig() {
        return ENV;
    }

    public boolean isBeifa() {
        return beifa;
    }
}
