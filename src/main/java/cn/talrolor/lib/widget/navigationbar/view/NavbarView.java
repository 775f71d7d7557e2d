/*
 * Lists what a web page can style on its navigation bar: visibility, plus height and padding in
 * dp. Also covers a background color string and access to the back button, right button and title
 * views.
 */
package cn.talrolor.lib.widget.navigationbar.view;

import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;

/**
 * 网页使用的导航栏，尺寸单位为dp
 */
public interface NavbarView extends NavbarItem {

    void setVisiable(boolean visiable);

    void setHeight(int height);

    void setLeftPadding(int value);

    void setRightPadding(int value);

    void setTopPadding(int value);

    void setBottomPadding(int value);

    /**
     * @param argb 颜色字符串，如 #FFFFFF
     */
    void setBackgroundColor(String argb);

    NavbarBackButton getBackButton();

    NavbarBackButton getRightButton();

    NavbarTitleView getTitleView();
}
