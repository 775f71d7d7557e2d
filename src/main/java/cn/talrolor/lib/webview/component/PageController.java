package cn.talrolor.lib.webview.component;

import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;

import java.util.List;

/**
 * 一个 web 页面的控制器，交给 JSInterface / JSMethod / 页面组件使用
 */
public interface PageController {

    /**
     * 页面上的原生部件（导航栏等）
     */
    Iterable<NavbarItem> getComponents();

    FragmentActivity getActivity();

    /**
     * 同 {@link #getActivity()}
     */
    FragmentActivity getHostActivity();

    void showLoading();

    void dismissLoading();

    /**
     * 关闭当前页面
     */
    void pop(boolean animated);

    /**
     * 关闭所有 web 页面
     */
    void popAll();

    /**
     * 关闭 id 在列表中的页面
     */
    void popById(List<String> ids);

    /**
     * 关闭 type 在列表中的页面
     */
    void popByType(List<String> types);

    /**
     * 关闭该类型的其他页面（当前页面除外）
     */
    void popByTypeOther(String type);

    /**
     * 关闭 id 不等于该 id 的页面
     */
    void popExcludeId(String id);

    /**
     * 关闭 type 不等于该类型的页面
     */
    void popExcludeType(String type);

    /**
     * 关闭所有 web 页面并回到首页
     */
    void popToMainPage();

    /**
     * 关闭所有 web 页面并回到首页的“我的”
     */
    void popToMePage();

    void closePage(boolean animated);
}
