package cn.talrolor.lib.widget.navigationbar.api;

/**
 * 导航栏组件的标记接口，页面通过 findView(Class) 按类型查找
 */
public interface NavbarItem {
}
