package cn.talrolor.lib.webview.core.component;

/**
 * 截屏组件：注册在页面组件中，树中没有任何截屏相关的调用，因此不做处理
 */
public class ScreenshotComponent extends BaseComponent {
}
