/*
 * Process-wide static holder for the native navigation bar factory, which NavbarFactory reads on
 * every call; null means none is registered and the built-in defaults apply.
 */
package cn.talrolor.lib.widget.navigationbar;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;

/**
 * 全局的导航栏工厂，由 NavigationBarNode 在主进程注册
 */
public class NavigationBarConfig {

    /**
     * volatile, so a factory set on one thread is seen by later reads on others; setting again
     * replaces it, and null clears it.
     */
    private static volatile NavigationBarFactory factory;

    public static void setFactory(NavigationBarFactory navigationBarFactory) {
        factory = navigationBarFactory;
    }

    public static NavigationBarFactory getFactory() {
        return factory;
    }
}
