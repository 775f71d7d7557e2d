/*
 * Shows a confirm dialog about the mobile certificate over whichever activity is on top of
 * ActivityStack. The positive button opens the certificate-handling H5 page, built from
 * DomainManager's H5 address and AppConstant.PATH_CA_DEAL, and the negative button only closes the
 * dialog.
 */
package com.gardevik.appproduct.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gardevik.appproduct.constant.AppConstant;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;

/**
 * The dialog that offers the mobile certificate's handling; confirming opens its page.
 */
public class ShowCaDialog {
    /**
     * One shared instance; the class keeps no state, so every caller gets the same object.
     */
    private static final ShowCaDialog INSTANCE = new ShowCaDialog();

    public static ShowCaDialog getInstance() {
        return INSTANCE;
    }

    /** from: who asks, e.g. "web" for a page. */
    public void showCaCenterDialog(String from) {
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        // With no live top activity there is nothing to attach the dialog to, so the request is
        // dropped without a message to the caller.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LOG.info(LogModule.HOME, "Show CA dialog from [%s]", from);
        new AlertDialog.Builder(activity)
                .setTitle("移动证书")
                .setMessage("办理移动证书后，可在手机上完成签名、加密和解密。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去办理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // activity is captured when the dialog is built, so the page opens from
                        // that screen even if another one is on top by the time of the tap.
                        PageManager.getInstance().openPage(activity, DomainManager.getH5Url(AppConstant.PATH_CA_DEAL));
                    }
                })
                .show();
    }
}
