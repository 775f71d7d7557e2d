/*
 * Gives a native page the bar's root view plus its title and two button views.
 */
package cn.talrolor.lib.widget.navigationbar.view;

import android.view.View;

/**
 * 原生页面使用的导航栏
 */
public interface NavigationBar {

    View getView();

    NavbarTitleView getTitleView();

    NavbarBackButton getBackButton();

    NavbarBackButton getRightButton();
}
