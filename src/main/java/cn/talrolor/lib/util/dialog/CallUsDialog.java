/*
 * onCreate inflates the layout and wires both buttons to this one click handler, and show()
 * applies centred, full-width window styling after the base show.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * “联系我们”对话框：标题、说明文字（为空时不显示）、取消和确定按钮；
 * 点击任一按钮先通知监听者，再关闭对话框
 */
@Keep
public class CallUsDialog extends Dialog implements View.OnClickListener {

    private String content;
    private OnButtonClickListener listener;

    public CallUsDialog(Context context, String content, OnButtonClickListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_call_us_dialog);
        TextView contentView = (TextView) findViewById(R.id.content_tv);
        // Null or empty content hides the text view instead of leaving a blank gap.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        findViewById(R.id.ok_bt).setOnClickListener(this);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_bt || id == R.id.cancel_bt) {
            if (listener != null) {
                // confirm is true for the ok button and false for cancel; closing the dialog any
                // other way, such as with the back key, never reaches the listener.
                listener.onButtonClick(this, id == R.id.ok_bt);
            }
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Clearing the background and the decor padding lets the layout itself span the full width
        // set below, and this styling is reapplied on every show.
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogStyle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * 点击结果回调
     */
    public interface OnButtonClickListener {
        void onButtonClick(Dialog dialog, boolean confirm);
    }
}
