/*
 * Build constants for the pay library. All are static final primitives or strings, so the compiler
 * inlines their values into the code that uses them.
 */
package cn.meldario.lib.pay;

/**
 * 支付配置信息
 */
public final class PayConfig {

    public static final String PACKAGE_NAME = "cn.meldario.lib.pay";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "1.1.0";

    public static final boolean DEBUG = false;

    /**
     * flavour
     */
    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 10;
}
