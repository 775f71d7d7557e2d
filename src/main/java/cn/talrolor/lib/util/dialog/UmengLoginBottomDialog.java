/*
 * Shows a bottom sheet of login choices and forwards each tap to LoginActionListener as a short
 * type string with a confirm flag. Either constructor stores the listener. onCreate, run on the
 * first show(), inflates the layout and wires four rows. show() then docks the window at the
 * bottom at full width and content height with the shared dialog animation. Outside touches cancel
 * the dialog, and row taps leave it open until the listener or caller dismisses it.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

@Keep
public class UmengLoginBottomDialog extends Dialog implements View.OnClickListener {
    private Button lib_share_cancle;
    private LinearLayout lib_share_wx, lib_share_wx_shape, lib_share_qq, lib_share_copy;
    private boolean isShowCancel = false;
    private boolean isCanBack = false;
    private Context mContext;
    private String title;
    private TextView tvTitle;
    private UmengLoginBottomDialog.LoginActionListener listener;

    public UmengLoginBottomDialog(Context mContext, UmengLoginBottomDialog.LoginActionListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
    }

    public UmengLoginBottomDialog(Context mContext, String title, boolean isShowCancel, boolean isCanBack, UmengLoginBottomDialog.LoginActionListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.title = title;
        this.isCanBack = isCanBack;
        this.isShowCancel = isShowCancel;
    }

    public interface LoginActionListener {
        /**
         * isConfirm is true for "wx" and "qq" and false for "ali" and "cancle".
         */
        void onAction(Dialog dialog, boolean isConfirm, String type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_umeng_login_utils_bottom_popupwindow);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // Only these four ids get this dialog as click handler, so no other view reaches onClick.
        findViewById(R.id.lib_share_wx).setOnClickListener(this);
        findViewById(R.id.lib_share_qq).setOnClickListener(this);
        findViewById(R.id.lib_share_copy).setOnClickListener(this);
        findViewById(R.id.lib_share_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.lib_share_wx) {
            // Each branch skips the callback when no listener was given, so taps are then silently
            // ignored.
            if (listener != null) {
                listener.onAction(this, true, "wx");
            }
        } else if (id == R.id.lib_share_qq) {
            if (listener != null) {
                listener.onAction(this, true, "qq");
            }
        } else if (id == R.id.lib_share_copy) {
            // The view with the copy id reports "ali", not "copy", so a listener shared with
            // ShareBottomDialog has to tell the two dialogs apart by their type strings.
            if (listener != null) {
                listener.onAction(this, false, "ali");
            }
        } else if (id == R.id.lib_share_cancle) {
            if (listener != null) {
                listener.onAction(this, false, "cancle");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
