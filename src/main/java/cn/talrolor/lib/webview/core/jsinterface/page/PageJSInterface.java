/*
 * Exposes page-level controls to JavaScript: screen orientation, full screen, a modal layer shown
 * as a dialog, opening new pages and closing pages by id, type or position. Each JavaScript
 * method, once its input is usable, hands its work to execute from SimpleJSInterface instead of
 * running it on the WebView bridge thread. Page closing goes through the PageController from
 * getController and does nothing when that is null, while opening pages and the layer must first
 * pass canPerformClickAction. JavaScript is told about new pages, page start and layer closing
 * through PageJSMethod; the dialogFragment field links showLayer to closeLayer, and
 * LayerDialogFragment reaches back to this interface through a weak reference.
 */
package cn.talrolor.lib.webview.core.jsinterface.page;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.PageJSMethod;
import cn.talrolor.lib.webview.core.model.NewPageParameter;
import cn.talrolor.lib.webview.core.model.ShowLayerJSParameter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 页面JavaScript接口
 */
@Keep
public class PageJSInterface extends SimpleJSInterface {

    /**
     * Holds only the layer most recently created by showLayerView, so closeLayer can dismiss just
     * that one; an earlier layer still on screen is no longer reachable through it. Stays null
     * until the first showLayer and is not cleared after dismissal.
     */
    private LayerDialogFragment dialogFragment;

    /**
     * 切换屏幕方向
     */
    @JavascriptInterface
    public void setPageOrientation(final boolean isLandscape) {
        LOG.info(LogModule.WEBVIEW, "setPageOrientation[%s]", isLandscape);
        execute(new Runnable() {


                    @Override
                    public void run() {
                        // false selects portrait and true landscape; no other orientation can be
                        // requested through this method.
                        if (!isLandscape) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
        );
    }

    /**
     * 浮层
     */
    @JavascriptInterface
    public void showLayer(final String json) {
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);
        // Parsing and validation run inside the Runnable after the click check, so a rejected
        // click never parses the JSON.
        execute(new Runnable() {

            @Override
            public void run() {
                if (!canPerformClickAction("PageJSInterface.showLayer")) {
                    return;
                }
                ShowLayerJSParameter parameter = JsonUtils.parseObject(json,
                    ShowLayerJSParameter.class);
                // A null result from malformed JSON and a parameter whose isValid is false both
                // end in the same toast, shown with the application context, and no layer.
                if (parameter == null || !parameter.isValid()) {
                    ToastUtils.showTextToast(AppContext.getContext(), "参数不合法");
                } else {
                    showLayerView(parameter);
                }
            }
        });
    }

    /**
     * 关闭浮层
     */
    @JavascriptInterface
    public void closeLayer() {
        LOG.info(LogModule.WEBVIEW, "closeLayer");
        execute(new Runnable() {

            @Override
            public void run() {
                // Nothing happens if no layer has been created yet; any exception from dismiss is
                // caught and printed, so the JavaScript call cannot fail because of it.
                if (dialogFragment != null) {
                    try {
                        dialogFragment.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A new fragment is built on every call and replaces dialogFragment before the activity check,
     * so when the activity is null or finishing the field points at a fragment that was never
     * shown, which closeLayer may later try to dismiss.
     */
    private void showLayerView(ShowLayerJSParameter parameter) {
        dialogFragment = new LayerDialogFragment(this);
        Bundle bundle = new Bundle();
        // Only the cancelable flag of the parameter reaches the fragment; it travels in the
        // arguments Bundle, which survives fragment recreation, and isDialogCancelable reads it
        // back with true as the fallback.
        bundle.putBoolean("cancelable", parameter.isCancelable());
        dialogFragment.setArguments(bundle);

        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            dialogFragment.show(manager, "LayerView");
        }
    }

    /**
     * 新建页面
     */
    @JavascriptInterface
    public void newPage(final String url) {
        LOG.info(LogModule.WEBVIEW, "url: [%s]", url);
        execute(new Runnable() {

            @Override
            public void run() {
                if (!canPerformClickAction("PageJSInterface.newPage")) {
                    return;
                }
                // Order matters here and in newPageWithParameter: click check, then the JavaScript
                // notification through PageJSMethod, then context choice, and only then the page
                // is opened, so JavaScript hears of the new page before it opens.
                PageJSMethod pageMethod = findJSMethod(PageJSMethod.class);
                if (pageMethod != null) {
                    pageMethod.notifyNewPage(new NewPageParameter(url));
                }
                // The current context from ActivityStack is preferred; when there is none the
                // application context is used, so opening still proceeds with an empty stack.
                ContextWrapper context = ActivityStack.getInstance().getCurrentContext();
                if (context == null) {
                    context = AppContext.getContext();
                }

                // 启动一个新的页面
                PageManager.getInstance().openPage(context, url);
            }
        });
    }

    /**
     * 带参新建页面
     */
    @JavascriptInterface
    public void newPageWithParameter(final String json) {
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);
        // Unlike newPage and showLayer, the JSON is parsed on the bridge thread before anything is
        // scheduled; a parse failure only logs a warning, and neither the click check nor the
        // opening runs.
        final NewPageParameter parameter = JsonUtils.parseObject(json, NewPageParameter.class);
        if (parameter != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    if (!canPerformClickAction("PageJSInterface.newPageWithParameter")) {
                        return;
                    }
                    PageJSMethod pageMethod = findJSMethod(PageJSMethod.class);
                    if (pageMethod != null) {
                        pageMethod.notifyNewPage(parameter);
                    }
                    ContextWrapper context = ActivityStack.getInstance().getCurrentContext();
                    if (context == null) {
                        context = AppContext.getContext();
                    }
                    // Url, type and id all come from the parsed JSON and are passed to
                    // openPageWithType.
                    PageManager.getInstance().openPageWithType(context, parameter.getUrl(), parameter.getType(), parameter.getId());
                }
            });
        } else {
            LOG.warning(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /**
     * 关闭指定id的页面
     */
    @JavascriptInterface
    public void popById(final String json) {
        LOG.info(LogModule.WEBVIEW, "json: [%s]", json);

        // Expects a JSON array of strings, e.g. ["a","b"] becomes a two-element list handed whole
        // to controller.popById; input that does not parse as a list gives null and only a warning
        // is logged.
        final List<String> ids = JsonUtils.parseList(json, String.class);
        if (ids != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    PageController controller = getController();
                    if (controller != null) {
                        controller.popById(ids);
                    }
                }
            });
        } else {
            LOG.warning(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /**
     * 关闭指定类型的页面
     */
    @JavascriptInterface
    public void popByType(final String json) {
        LOG.info(LogModule.WEBVIEW, "关闭指定页面json: [%s]", json);
        // Same JSON array format as popById, with the resulting list passed to
        // controller.popByType.
        final List<String> type = JsonUtils.parseList(json, String.class);

        if (type != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    PageController controller = getController();
                    if (controller != null) {
                        controller.popByType(type);
                    }
                }
            });
        } else {
            LOG.warning(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /**
     * 关闭当前页面
     *
     * @param animated   是否有动画
     */
    @JavascriptInterface
    public boolean pop(final boolean animated) {
        LOG.info(LogModule.WEBVIEW, "pop: [%s]", animated);
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.pop(animated);
                }
            }
        });
        // True is returned right after the Runnable is handed to execute, before any page closes,
        // so it does not report whether a controller existed or the pop happened.
        return true;
    }

    /**
     * 关闭除当前页面id之外的页面
     */
    @JavascriptInterface
    public void popExcludeId(final String id) {
        // Unlike popById and popByType, the argument is a single plain string, not JSON, and
        // reaches the controller unparsed.
        LOG.info(LogModule.WEBVIEW, "id: [%s]", id);
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popExcludeId(id);
                }
            }
        });
    }

    /**
     * 关闭除当前页面类型之外的页面
     */
    @JavascriptInterface
    public void popExcludeType(final String type) {
        // Single plain string, forwarded unparsed to controller.popExcludeType.
        LOG.info(LogModule.WEBVIEW, "type: [%s]", type);
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popExcludeType(type);
                }
            }
        });
    }

    @JavascriptInterface
    public void popByTypeOther(final String type) {
        // Same single-string form as popExcludeType, forwarded unparsed to
        // controller.popByTypeOther.
        LOG.info(LogModule.WEBVIEW, "type: [%s]", type);
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popByTypeOther(type);
                }
            }
        });
    }

    /**
     * 关闭所有页面
     *
     */
    @JavascriptInterface
    public void popAll() {
        LOG.info(LogModule.WEBVIEW, "");
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popAll();
                }
            }
        });
    }

    /**
     * 返回首页
     *
     */
    @JavascriptInterface
    public void popToMainPage() {
        LOG.info(LogModule.WEBVIEW, "");
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popToMainPage();
                }
            }
        });
    }

    /**
     * 返回我的
     *
     */
    @JavascriptInterface
    public void popToMePage() {
        LOG.info(LogModule.WEBVIEW, "");
        execute(new Runnable() {

            @Override
            public void run() {
                PageController controller = getController();
                if (controller != null) {
                    controller.popToMePage();
                }
            }
        });
    }

    /**
     * 设置全屏
     */
    @JavascriptInterface
    public void setFullScreen(final boolean fullScreen) {
        LOG.info(LogModule.WEBVIEW, "fullScreen: [%s]", fullScreen);

        // The activity is fetched on the bridge thread; if it is null nothing is scheduled,
        // otherwise the Runnable uses that captured activity.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    DevicesUtils.setFullScreen(activity, fullScreen);
                }
            });
        }
    }


    @Override
    public void onControllerStart(PageController controller) {
        // The superclass handling runs first, then JavaScript is told the page will appear; when
        // no PageJSMethod is found the notification is skipped.
        super.onControllerStart(controller);
        PageJSMethod pageMethod = findJSMethod(PageJSMethod.class);
        if (pageMethod != null) {
            pageMethod.notifyPageWillAppear();
        }
    }

    /**
     * Dialog shown by showLayerView. The no-argument constructor is the one Android uses when it
     * recreates a fragment, and in that case jsInterfaceRef stays empty, so onDismiss then
     * notifies no one.
     */
    public static class LayerDialogFragment extends SimpleDialogFragment {

        /**
         * Weak, so the fragment does not keep the interface alive; it starts empty so that get()
         * returns null when the no-argument constructor was used.
         */
        private WeakReference<PageJSInterface> jsInterfaceRef = new WeakReference<PageJSInterface>(null);

        public LayerDialogFragment() {
        }

        /**
         * Lint's ValidFragment check is suppressed for this constructor, which is used only when
         * showLayerView creates a fragment; recreation goes through the no-argument one.
         */
        @SuppressLint("ValidFragment")
        public LayerDialogFragment(PageJSInterface jsInterface) {
            jsInterfaceRef = new WeakReference<PageJSInterface>(jsInterface);
        }

        @Override
        protected boolean isDialogCancelable() {
            return getArguments().getBoolean("cancelable", true);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismissal, whether it comes from closeLayer or another route, and
            // tells JavaScript the layer closed only after the superclass has finished its own
            // dismissal handling.
            super.onDismiss(dialog);
            PageJSMethod pageMethod = getJsMethod();
            if (pageMethod != null) {
                pageMethod.notifyLayerClose();
            }
        }

        /**
         * Returns null when the interface has been collected or was never set, and also when the
         * interface finds no PageJSMethod.
         */
        private PageJSMethod getJsMethod() {
            PageJSInterface jsInterface = jsInterfaceRef.get();
            if (jsInterface != null) {
                PageJSMethod pageMethod = jsInterface.findJSMethod(PageJSMethod.class);
                return pageMethod;
            } else {
                return null;
            }
        }
    }
}
