/*
 * Creates a DefaultFileChooser for Fragment controllers and installs it on the WebViewApi at each
 * page start. Activity results reach it through handleActivityResult, which
 * WebViewFragment.onActivityResult calls.
 */
package cn.talrolor.lib.webview.core.component;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.filechooser.DefaultFileChooser;

/**
 * 网页 input file：拍照或从相册选择，结果由页面转发的 onActivityResult 交回
 */
public class FileChooserComponent extends BaseComponent {
    private DefaultFileChooser fileChooser;

    @Override
    public void onControllerCreate(PageController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        // Any other controller type gets no chooser, and then every later call here does nothing.
        if (controller instanceof Fragment) {
            fileChooser = new DefaultFileChooser((Fragment) controller);
        }
    }

    @Override
    public void onPageStarted(WebViewApi api, Uri uri) {
        if (fileChooser != null) {
            api.setFileChooser(fileChooser);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (fileChooser != null) {
            fileChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
