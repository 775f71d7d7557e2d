/*
 * Registered through NavigationBarConfig; NavbarFactory calls createNavigationBar for each native
 * page bar and createOptions for its style, and uses built-in defaults when none is registered.
 */
package cn.talrolor.lib.widget.navigationbar.api;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.style.NavigationBarOptions;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * 原生页面导航栏的工厂：默认样式和导航栏控件
 */
public interface NavigationBarFactory {

    NavigationBarOptions createOptions();

    NavigationBar createNavigationBar(Context context);
}
