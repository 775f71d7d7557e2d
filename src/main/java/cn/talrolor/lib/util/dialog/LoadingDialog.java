/*
 * Shows a centred confirm dialog with a title line and two buttons, and reports which one was
 * tapped to a LoadingListener. onCreate inflates the layout and binds the buttons in initView.
 * show then centres the window, makes its background transparent and stretches it across the
 * screen width.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * 选择对话框
 */
@Keep
public class LoadingDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private LoadingListener listener;
    private Button ok_bt,cancel_bt;
    private TextView go_login_title;
    private String title;

    /**
     * type is shown as the title text; the listener may be null, in which case clicks do nothing.
     */
    public LoadingDialog(Context context, String type, LoadingListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.title = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_go_login_dialog);
        // Outside taps are ignored, but setCancelable keeps its default, so the back key still
        // cancels with no callback.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        go_login_title = (TextView) findViewById(R.id.go_login_title);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
        findViewById(R.id.ok_bt).setOnClickListener(this);

        go_login_title.setText(title);
    }

    /**
     * The dialog is not dismissed here; the listener gets this dialog and must close it itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_bt) {
            if (listener != null) {
                listener.onResult(this, false);
            }
        } else if (id == R.id.ok_bt) {
            if (listener != null) {
                listener.onResult(this, true);
            }
        }
    }

    @Override
    public void show() {
        // super.show() creates the dialog the first time, so the window setup has to follow it.
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogStyle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setAttributes(lp);
    }

    /**
     * 点击结果回调
     */
    public interface LoadingListener {
        /**
         * status is true for ok_bt and false for cancel_bt.
         */
        void onResult(Dialog dialog, boolean status);
    }
}
