/*
 * Shows one web page as a navigation bar above a WebView and acts as that page's PageController.
 * onCreateView builds the navbar from NavbarProvider's default config, takes a WebViewApi from
 * WebViewHolder, configures it and loads the url. Each fragment lifecycle callback is then
 * forwarded to that api until onDestroyView sets it to null. The hosting AbstractWebViewActivity
 * forwards key presses and activity results here, and the pop methods close pages by walking that
 * activity's static page list.
 */
package cn.talrolor.lib.webview.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;
import cn.talrolor.lib.webview.component.video.VideoContainerFactory;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.WebViewHolder;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.component.FileChooserComponent;
import cn.talrolor.lib.webview.core.jsmethod.PageJSMethod;
import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;
import cn.talrolor.lib.widget.navigationbar.api.NavbarProvider;
import cn.talrolor.lib.widget.navigationbar.config.NavbarConfig;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarTitleView;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一个 web 页面：导航栏 + WebView，页面的 PageController
 * <p>
 * 参数：url 页面地址；hasBottomView 页面嵌在带底部栏的原生页面中（不能被关闭）
 */
public class WebViewFragment extends Fragment implements PageController, VideoContainerFactory {
    /**
     * AbstractWebViewActivity sets only ARG_URL, so in that activity hasBottomView is always
     * false.
     */
    public static final String ARG_URL = "url";
    public static final String ARG_HAS_BOTTOM_VIEW = "hasBottomView";

    /**
     * Shared by all instances and incremented for each created view, so the first page gets event
     * id 1, the next 2, and so on.
     */
    private static long nextEventId = 1;

    /**
     * Set in onCreateView and set to null in onDestroyView; every callback checks for null, so
     * calls after that do nothing.
     */
    private WebViewApi webViewApi;
    private NavbarView navbarView;
    /**
     * Holds only the navbar, so BaseJSMethod.findView matches only when asked for the navbar's
     * class or a supertype of it. The list is cleared in onDestroyView.
     */
    private final List<NavbarItem> components = new ArrayList<>();
    private ViewGroup videoContainer;
    private View loadingView;
    private String url;
    /**
     * When true, closePage, and therefore pop, log and return. popAll and the other pop methods do
     * not check it.
     */
    private boolean hasBottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_webview_core_fragment_webview, container, false);
        Bundle args = getArguments();
        // The arguments bundle must be set. The url read here is also the fallback for
        // getCurrentUrl.
        url = args.getString(ARG_URL);
        hasBottomView = args.getBoolean(ARG_HAS_BOTTOM_VIEW, false);
        videoContainer = (ViewGroup) root.findViewById(R.id.lib_webview_core_video_container);
        loadingView = root.findViewById(R.id.lib_webview_core_loading);

        // 导航栏
        NavbarProvider provider = PageManager.getNavbarProvider();
        navbarView = provider.createView(getActivity());
        applyNavbarConfig(navbarView, provider.createConfig());
        ((ViewGroup) root.findViewById(R.id.lib_webview_core_navbar_container)).addView((View) navbarView);
        components.add(navbarView);

        // WebView
        webViewApi = WebViewHolder.getWebView();
        // The WebView is created with the host activity and added to fill its container.
        View webView = webViewApi.newWebView(getActivity());
        ((ViewGroup) root.findViewById(R.id.lib_webview_core_webview_container)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Order of setup: the video container and the config are set first, then the controller is
        // announced with a fresh event id, and only after that does loadUrl start the first load.
        webViewApi.setVideoContainerFactory(this);
        webViewApi.config(PageManager.getConfig());
        webViewApi.onControllerCreate(this, Uri.parse(url), nextEventId++);
        webViewApi.loadUrl(url);
        return root;
    }

    /**
     * 按 NavbarProvider 的默认配置设置导航栏（按钮的 alignment 为 NavbarGravity 值）
     */
    private static void applyNavbarConfig(NavbarView navbar, NavbarConfig config) {
        navbar.setVisiable(config.isVisible());
        navbar.setHeight(config.getHeight());

        NavbarConfig.ItemConfig title = config.getTitleConfig();
        NavbarTitleView titleView = navbar.getTitleView();
        titleView.setVisiable(title.isVisible());
        // A size of 0 or less, a null color, and in applyButtonConfig a 0 icon resource all leave
        // the view's own value in place.
        if (title.getTextSize() > 0) {
            titleView.setFontSize(title.getTextSize());
        }
        if (title.getTextColor() != null) {
            titleView.setFontColor(title.getTextColor());
        }
        titleView.setBold(title.isBold());
        // The title takes its gravity from getGravity and the buttons from getAlignment;
        // NavbarGravity.fromValue converts both.
        titleView.setGravity(NavbarGravity.fromValue(title.getGravity()));
        titleView.setLeftPadding(title.getPaddingLeft());
        titleView.setRightPadding(title.getPaddingRight());
        titleView.setTopPadding(title.getPaddingTop());
        titleView.setBottomPadding(title.getPaddingBottom());
        // The left and right buttons go through the same applyButtonConfig, both typed as
        // NavbarBackButton.
        applyButtonConfig(navbar.getBackButton(), config.getLeftButtonConfig());
        applyButtonConfig(navbar.getRightButton(), config.getRightButtonConfig());
    }

    private static void applyButtonConfig(NavbarBackButton button, NavbarConfig.ItemConfig item) {
        button.setVisiable(item.isVisible());
        if (item.getTextSize() > 0) {
            button.setFontSize(item.getTextSize());
        }
        if (item.getTextColor() != null) {
            button.setFontColor(item.getTextColor());
        }
        button.setBold(item.isBold());
        button.setGravity(NavbarGravity.fromValue(item.getAlignment()));
        button.setLeftPadding(item.getPaddingLeft());
        button.setRightPadding(item.getPaddingRight());
        button.setTopPadding(item.getPaddingTop());
        button.setBottomPadding(item.getPaddingBottom());
        if (item.getIconResource() != 0) {
            button.setImageResource(item.getIconResource());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The api is null after onDestroyView, so lifecycle calls after that reach no components.
        if (webViewApi != null) {
            webViewApi.onControllerStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewApi != null) {
            webViewApi.onControllerResume(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webViewApi != null) {
            webViewApi.onControllerStop(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Components hear onControllerDestroy before the api is dropped, while the fragment's view
        // still exists.
        if (webViewApi != null) {
            webViewApi.onControllerDestroy();
            webViewApi = null;
        }
        components.clear();
        navbarView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webViewApi == null) {
            return;
        }
        // The WebViewApi sees the result first, then every FileChooserComponent among its
        // interceptors, so a chooser result reaches both.
        webViewApi.onActivityResult(requestCode, resultCode, data);
        for (UriInterceptor interceptor : webViewApi.getUriInterceptors()) {
            if (interceptor instanceof FileChooserComponent) {
                ((FileChooserComponent) interceptor).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 宿主 Activity 转发的按键，JSMethod 处理了则返回 true
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webViewApi != null) {
            for (JSMethod method : webViewApi.getJSMethods()) {
                // The first method that returns true stops the loop, so methods later in
                // getJSMethods order never see that key.
                if (method.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通知页面即将显示（页面可刷新）
     */
    public void notifyPageWillAppear() {
        if (webViewApi == null) {
            return;
        }
        // Only PageJSMethod instances are told; other methods are skipped.
        for (JSMethod method : webViewApi.getJSMethods()) {
            if (method instanceof PageJSMethod) {
                ((PageJSMethod) method).notifyPageWillAppear();
            }
        }
    }

    public String getCurrentUrl() {
        // Prefers the WebView's current address, which can differ after in-page navigation, and
        // falls back to the url argument when the api is gone or reports null.
        String current = webViewApi == null ? null : webViewApi.getWebUrl();
        return current != null ? current : url;
    }

    /**
     * 页面内的视图（进度条、错误页等）
     */
    public View findPageView(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so callers
        // get null then.
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public ViewGroup getContainer() {
        return videoContainer;
    }

    /* ---------- PageController ---------- */

    @Override
    public Iterable<NavbarItem> getComponents() {
        // Returns the live list, not a copy.
        return components;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void pop(boolean animated) {
        closePage(animated);
    }

    @Override
    public void closePage(boolean animated) {
        Activity activity = getActivity();
        if (hasBottomView) {
            LOG.info(LogModule.WEBVIEW, "Page is embedded in a native page, not closed");
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
            // Calling overridePendingTransition(0, 0) right after finish removes the exit
            // animation when animated is false.
            if (!animated) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void popAll() {
        // Finishes every tracked web page, including this fragment's own activity when it is one.
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            page.finish();
        }
    }

    @Override
    public void popById(List<String> ids) {
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            // Pages without an id are never closed here; popByType below treats pages without a
            // type the same way.
            if (page.getPageId() != null && ids.contains(page.getPageId())) {
                page.finish();
            }
        }
    }

    @Override
    public void popByType(List<String> types) {
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            if (page.getPageType() != null && types.contains(page.getPageType())) {
                page.finish();
            }
        }
    }

    @Override
    public void popByTypeOther(String type) {
        Activity current = getActivity();
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            // Skips this fragment's own activity, and a null type closes nothing.
            if (page != current && type != null && type.equals(page.getPageType())) {
                page.finish();
            }
        }
    }

    @Override
    public void popExcludeId(String id) {
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            // A null id closes every page. Otherwise pages with another id or no id close: id "a"
            // over page ids a, null, b closes the last two.
            if (id == null || !id.equals(page.getPageId())) {
                page.finish();
            }
        }
    }

    @Override
    public void popExcludeType(String type) {
        for (AbstractWebViewActivity page : AbstractWebViewActivity.getPages()) {
            // Same rule by type: a null type closes every page, and otherwise every page whose
            // type differs or is missing closes.
            if (type == null || !type.equals(page.getPageType())) {
                page.finish();
            }
        }
    }

    @Override
    public void popToMainPage() {
        backToMainPage(null);
    }

    @Override
    public void popToMePage() {
        backToMainPage("mine");
    }

    /**
     * 关闭所有 web 页面，并把首页（第一个注册的原生页面）带到前台
     *
     * @param type 首页的 type 参数（“mine” 切到我的）
     */
    private void backToMainPage(String type) {
        // Starts the first class name from PageManager.getPages with CLEAR_TOP and SINGLE_TOP. An
        // existing instance in the task is then brought forward and the activities above it are
        // cleared, instead of a new instance being stacked.
        Activity activity = getActivity();
        List<String> pages = PageManager.getPages();
        if (activity != null && !pages.isEmpty()) {
            Intent intent = new Intent();
            intent.setClassName(activity, pages.get(0));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Only popToMePage passes a type ("mine"); popToMainPage sends no type extra.
            if (type != null) {
                intent.putExtra("type", type);
            }
            activity.startActivity(intent);
        }
        // Runs even when no main page was started, for a null activity or an empty page list, so
        // all web pages still close.
        popAll();
    }
}
