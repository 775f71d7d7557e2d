/*
 * Exposes status bar controls to page JavaScript: showing or hiding the bar, switching light-bar
 * mode, setting its color and reading its height. Each setter logs its argument and hands its work
 * to execute as a Runnable. That Runnable looks up the current PageController and its host
 * activity, and does nothing if either is null. The height is measured in onControllerCreate and
 * kept in a static field that every instance shares. getHeight returns that field directly,
 * without going through execute.
 */
package cn.talrolor.lib.webview.core.jsinterface.statusbar;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * <pre>
 *     desc   : 自定义h5中状态栏的native实现
 * </pre>
 */

@Keep
public class StatusbarJSInterface extends SimpleJSInterface {

    /**
     * Static, so one measurement serves every instance; 0 means "not measured yet".
     */
    private static int statusBarHeight;

    @Override
    public void onControllerCreate(PageController controller, Uri uri,long id) {
        super.onControllerCreate(controller, uri,id);
        // Only a controller created while the value is still 0 measures it, so later pages reuse
        // the first result. If the device reports 0, the next controller measures again.
        if (statusBarHeight==0){
            statusBarHeight=DevicesUtils.getStatusBarHeight(getActivity());
        }
    }

    /**
     * 设置状态栏是否显示
     */
    @JavascriptInterface
    public void setVisiable(final boolean b) {
        LOG.info(LogModule.WEBVIEW, "setVisiable: [%s]", b);
        // The status bar change is done inside the Runnable given to execute, not directly in this
        // JS-called method.
        execute(new Runnable() {
            @Override
            public void run() {
                // The controller and activity are read when the Runnable runs, not when JS calls.
                // Either may be gone by then, so both are null-checked and the call is silently
                // dropped.
                PageController pageController= getController();
                if(pageController!=null){
                    FragmentActivity activity=pageController.getHostActivity();
                    if(activity!=null){
                        if(b){
                            DevicesUtils.showStatusBar(activity);
                        }else{
                            DevicesUtils.hideStatusBar(activity);
                        }
                    }
                }

            }
        });
    }
    /**
     * 设置白色状态栏
     */
    @JavascriptInterface
    public void setStatusbarWhite(final boolean white) {
        LOG.info(LogModule.WEBVIEW, "setVisiable: [%s]", white);
        execute(new Runnable() {
            @Override
            public void run() {
                PageController pageController= getController();
                if(pageController!=null){
                    FragmentActivity activity=pageController.getHostActivity();
                    if(activity!=null){
                        // true turns on light-bar mode through setLightStatusBar; false clears it
                        // with clearLightStatusBar.
                        if(white){
                            DevicesUtils.setLightStatusBar(activity);
                        }else{
                            DevicesUtils.clearLightStatusBar(activity);
                        }
                    }
                }

            }
        });
    }

    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        execute(new Runnable() {
            @Override
            public void run() {
                PageController pageController= getController();
                if(pageController!=null){
                    FragmentActivity activity=pageController.getHostActivity();
                    if(activity!=null){
                        // parseColor accepts "#RRGGBB" or "#AARRGGBB", so "#80000000" gives
                        // half-transparent black. A string parseColor refuses, or null, is logged
                        // and ignored.
                        int color;
                        try {
                            color = Color.parseColor(argb);
                        } catch (RuntimeException e) {
                            LOG.info(LogModule.WEBVIEW, "unsupported color: [%s]", argb);
                            return;
                        }
                        DevicesUtils.setStatusBarColor(activity,color);
                    }
                }
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public int getHeight(){
        // Returns the cached value on the calling thread. It is 0 if no controller of this class
        // has been created yet.
        LOG.info(LogModule.WEBVIEW, "getHeight, statusBarHeight: [%s]", statusBarHeight);
        return statusBarHeight;
    }

}
