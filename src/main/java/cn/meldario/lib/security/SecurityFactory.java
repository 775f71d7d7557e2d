/*
 * Maps a security platform to its implementation; every platform value, SANWEI included, gets a
 * new SanWeiSecurity.
 */
package cn.meldario.lib.security;

import cn.meldario.lib.security.core.ISecurity;
import cn.meldario.lib.security.model.EnumSecurityPlatform;
import cn.meldario.lib.security.sanwei.SanWeiSecurity;

/**
 * 安全平台工厂
 */
public class SecurityFactory {

    private SecurityFactory() {
    }

    /**
     * @return 平台对应的安全实现；配置从CertManager中按平台读取
     */
    public static ISecurity createSecurity(EnumSecurityPlatform platform) {
        // Under Java's enum-switch rules, a null platform throws NullPointerException here.
        switch (platform) {
            case SANWEI:
            default:
                return new SanWeiSecurity();
        }
    }
}
