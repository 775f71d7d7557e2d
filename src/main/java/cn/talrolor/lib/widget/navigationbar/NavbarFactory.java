/*
 * Singleton that creates native-page navigation bars and their default options, reading
 * NavigationBarConfig on every call so a factory registered later takes effect at once. With no
 * factory registered it falls back to DefaultNavigationBar and a freshly built
 * NavigationBarOptions.
 */
package cn.talrolor.lib.widget.navigationbar;

import android.app.Activity;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.style.NavigationBarOptions;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * 原生页面创建导航栏的入口，使用 NavigationBarConfig 中注册的工厂；未注册时使用默认导航栏和默认样式
 */
public class NavbarFactory {

    private static final NavbarFactory INSTANCE = new NavbarFactory();

    public static NavbarFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The factory is read once into a local so the null check and the call use the same instance
     * even if another thread swaps it meanwhile.
     */
    public NavigationBar create(Activity activity) {
        NavigationBarFactory factory = NavigationBarConfig.getFactory();
        if (factory != null) {
            return factory.createNavigationBar(activity);
        }
        return new DefaultNavigationBar(activity);
    }

    /**
     * Without a factory a new NavigationBarOptions is built on each call, so changes to one result
     * never reach another page's options.
     */
    public NavigationBarOptions getStyle() {
        NavigationBarFactory factory = NavigationBarConfig.getFactory();
        if (factory != null) {
            return factory.createOptions();
        }
        return new NavigationBarOptions();
    }
}
