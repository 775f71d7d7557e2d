/*
 * Supplies the app's default navigation bar look and view. createOptions builds a new options
 * object on each call: a visible bar of height 45, a centered bold black title at size 18, and
 * left and right buttons at bottom gravity with plain black size-16 text. createNavigationBar
 * returns a DefaultNavigationBar for the given context.
 */
package cn.talrolor.extension.base.navbar;

import android.content.Context;
import android.view.Gravity;

import cn.talrolor.extension.base.R;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.style.NavigationBarOptions;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;

public class NavigationBarProvider implements NavigationBarFactory {

    // 默认导航栏高度
    private static final int DEFAULT_HEIGHT = 45;

    @Override
    public NavigationBarOptions createOptions() {
        NavigationBarOptions options = new NavigationBarOptions();
        options.setVisible(true);
        options.setHeight(DEFAULT_HEIGHT);

        options.getTitle().setVisible(true);
        options.getTitle().setTextSize(18);
        options.getTitle().setTextColor("#000000");
        options.getTitle().setBold(true);
        // Title and button text alignment use NavbarGravity values, while the buttons' own
        // setGravity takes android.view.Gravity constants.
        options.getTitle().setGravity(NavbarGravity.CENTER.getValue());

        options.getLeftButton().setVisible(true);
        options.getLeftButton().setGravity(Gravity.BOTTOM);
        options.getLeftButton().setTextSize(16);
        options.getLeftButton().setBold(false);
        options.getLeftButton().setTextColor("#000000");
        options.getLeftButton().setTextGravity(NavbarGravity.LEFT.getValue());
        options.getLeftButton().setMarginLeft(14);
        options.getLeftButton().setPaddingLeft(12);
        options.getLeftButton().setPaddingRight(12);
        // Only the left button gets an icon, the back drawable; the right button is given none
        // here.
        options.getLeftButton().setIconRes(R.drawable.extension_base_navbar_btn_back);

        options.getRightButton().setVisible(true);
        options.getRightButton().setGravity(Gravity.BOTTOM);
        options.getRightButton().setMarginRight(12);
        options.getRightButton().setTextSize(16);
        options.getRightButton().setBold(false);
        options.getRightButton().setTextColor("#000000");
        options.getRightButton().setTextGravity(NavbarGravity.RIGHT.getValue());
        options.getRightButton().setMarginRight(14);
        options.getRightButton().setPaddingLeft(12);
        options.getRightButton().setPaddingRight(12);
        return options;
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        return new DefaultNavigationBar(context);
    }
}
