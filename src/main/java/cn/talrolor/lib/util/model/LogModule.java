/*
 * Names log categories, each bound to a fixed int that getValue returns for use as the Logan log
 * type. The numbers run from 0 to 32 in declaration order, so each one currently equals the
 * constant's ordinal.
 */
package cn.talrolor.lib.util.model;

import android.support.annotation.Keep;

/**
 * 日志模块分类，getValue 为写入 Logan 的日志类型
 */
@Keep
public enum LogModule {
    /**
     * ALL takes 0 and the rest follow consecutively with no gaps or repeats.
     */
    ALL(0),
    APP(1),
    APPLICATION(2),
    AUTH(3),
    BUGLY(4),
    CONFIG(5),
    CONTACTS(6),
    CRASH(7),
    DEX(8),
    ENV(9),
    HOME(10),
    LOG(11),
    NETWORK(12),
    PAY(13),
    PERMISSION(14),
    PHOTO(15),
    PIN(16),
    QRCODE_SCAN(17),
    RECYCLERVIEW(18),
    RESOURCE(19),
    ROUTER(20),
    SAFELY_CONTROL(21),
    SECURITY(22),
    TRANSACTION(23),
    UPLOAD(24),
    VERIFY(25),
    VERIFY_COMPANY(26),
    VERIFY_PERSONAL(27),
    VERSION(28),
    WEBVIEW(29),
    WEBVIEW_TBS(30),
    WECHAT(31),
    WECHAT_PAY(32);

    /**
     * Set from the constructor argument, so it does not change if constants are reordered, whereas
     * ordinal() would.
     */
    private final int value;

    LogModule(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
