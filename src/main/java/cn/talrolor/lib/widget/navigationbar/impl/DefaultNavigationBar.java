/*
 * FrameLayout that is both a NavbarView and a NavigationBar: its constructor stacks a full-size
 * NavbarTitleView under two wrap-content NavbarBackButton instances pinned left and right and
 * vertically centred. The interface methods either adjust the bar itself or return those three
 * children. Heights and paddings are given in dp and converted through dp2px.
 */
package cn.talrolor.lib.widget.navigationbar.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarTitleView;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * 默认导航栏：左侧返回按钮、居中标题、右侧按钮，尺寸单位为dp
 */
public class DefaultNavigationBar extends FrameLayout implements NavbarView, NavigationBar {

    /**
     * Created once in the constructor and never replaced, so each getter always returns the same
     * child.
     */
    private final NavbarBackButton backButton;
    private final NavbarTitleView titleView;
    private final NavbarBackButton rightButton;

    public DefaultNavigationBar(Context context) {
        this(context, null);
    }

    public DefaultNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new NavbarTitleView(context);
        // The title is added first; in a FrameLayout later children are drawn on top and get
        // touches first, so the buttons sit above the full-width title.
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backButton = new NavbarBackButton(context);
        // The same LEFT plus CENTER_VERTICAL position that NavbarUtils.applyButton falls back to
        // when no vertical gravity is set.
        addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        rightButton = new NavbarBackButton(context);
        addView(rightButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    public void setVisiable(boolean visiable) {
        // GONE rather than INVISIBLE, so a hidden bar takes no space in its parent.
        setVisibility(visiable ? VISIBLE : GONE);
    }

    /**
     * Reuses existing layout params so the parent's other fields survive; without params it
     * creates MATCH_PARENT by the converted height.
     */
    @Override
    public void setHeight(int height) {
        int px = DevicesUtils.dp2px(getContext(), height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        } else {
            lp.height = px;
        }
        setLayoutParams(lp);
    }

    @Override
    public void setLeftPadding(int value) {
        // Each padding setter changes one side and re-reads the other three, so calls compose:
        // setLeftPadding then setTopPadding keeps the left value.
        setPadding(dp(value), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setRightPadding(int value) {
        setPadding(getPaddingLeft(), getPaddingTop(), dp(value), getPaddingBottom());
    }

    @Override
    public void setTopPadding(int value) {
        setPadding(getPaddingLeft(), dp(value), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setBottomPadding(int value) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), dp(value));
    }

    @Override
    public void setBackgroundColor(String argb) {
        // Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException for a
        // string it cannot parse.
        setBackgroundColor(Color.parseColor(argb));
    }

    @Override
    public View getView() {
        // The bar is its own view, so NavbarUtils.apply sizes and hides this object.
        return this;
    }

    @Override
    public NavbarBackButton getBackButton() {
        return backButton;
    }

    @Override
    public NavbarBackButton getRightButton() {
        return rightButton;
    }

    @Override
    public NavbarTitleView getTitleView() {
        return titleView;
    }

    private int dp(int value) {
        return DevicesUtils.dp2px(getContext(), value);
    }
}
