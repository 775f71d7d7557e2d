/*
 * Contract for supplying the web page navigation bar: one method returns its default NavbarConfig,
 * the other builds the NavbarView for a given context.
 */
package cn.talrolor.lib.widget.navigationbar.api;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.config.NavbarConfig;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

/**
 * 网页导航栏的提供者：默认配置和导航栏控件
 */
public interface NavbarProvider {

    NavbarConfig createConfig();

    NavbarView createView(Context context);
}
