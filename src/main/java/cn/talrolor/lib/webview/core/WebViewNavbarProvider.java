/*
 * Supplies the navigation bar used by web pages. createConfig builds a bar that is hidden by
 * default, with a bold black centered title, a left button that uses the back icon, and a right
 * button, both buttons bottom-aligned. createView returns a DefaultNavigationBar to render it.
 * WebViewNode installs this provider through PageManager.setNavbarProvider.
 */
package cn.talrolor.lib.webview.core;

import android.content.Context;
import android.view.Gravity;

import cn.talrolor.lib.widget.navigationbar.api.NavbarProvider;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;
import cn.talrolor.lib.widget.navigationbar.config.NavbarConfig;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;

public class WebViewNavbarProvider implements NavbarProvider {

    /**
     * 顶部导航栏的高度
     */
    private static final int NAVBAR_HEIGHT = 45;


    @Override
    public NavbarConfig createConfig() {

        NavbarConfig config = new NavbarConfig();
        //默认不显示
        config.setVisible(false);
        config.setHeight(NAVBAR_HEIGHT);
        //标题
        config.getTitleConfig().setVisible(true);
        config.getTitleConfig().setTextSize(16);
        config.getTitleConfig().setTextColor("#000000");
        config.getTitleConfig().setBold(true);
        config.getTitleConfig().setGravity(NavbarGravity.CENTER.getValue());
        //左按钮
        config.getLeftButtonConfig().setVisible(true);
        //下对齐
        config.getLeftButtonConfig().setGravity(Gravity.BOTTOM);
        config.getLeftButtonConfig().setTextSize(14);
        config.getLeftButtonConfig().setBold(true);
        config.getLeftButtonConfig().setTextColor("#000000");
        config.getLeftButtonConfig().setAlignment(NavbarGravity.LEFT.getValue());
        //按钮距离导航栏左边有12个像素的间距
        config.getLeftButtonConfig().setPaddingLeft(12);
        config.getLeftButtonConfig().setPaddingRight(12);
        config.getLeftButtonConfig().setPaddingTop(12);

       //此处为自定义图标
       config.getLeftButtonConfig().setIconResource(R.drawable.lib_webview_core_btn_back);

        //右按钮
        config.getRightButtonConfig().setVisible(true);
        config.getRightButtonConfig().setGravity(Gravity.BOTTOM);
        config.getRightButtonConfig().setPaddingBottom(12);

        // Both buttons use the same text style, 14, bold and black, and differ in alignment, LEFT
        // versus RIGHT.
        config.getRightButtonConfig().setTextSize(14);
        config.getRightButtonConfig().setBold(true);
        config.getRightButtonConfig().setTextColor("#000000");
        config.getRightButtonConfig().setAlignment(NavbarGravity.RIGHT.getValue());
        return config;
    }

    @Override
    public NavbarView createView(Context context) {
        return new DefaultNavigationBar(context);
    }
}
