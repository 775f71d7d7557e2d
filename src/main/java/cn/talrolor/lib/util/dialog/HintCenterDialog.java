/*
 * Shows one text and one button. Each constructor stores one of two listener types, and onClick
 * reports to whichever is set, with confirm always true. Outside touches don't close the dialog
 * and the button doesn't either, so it stays open until the listener or other code dismisses it.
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
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * 居中提示对话框：一段提示文字和一个“我知道了”按钮，按钮结果交给监听者，由监听者关闭对话框
 */
@Keep
public class HintCenterDialog extends Dialog implements View.OnClickListener {

    private String content;
    private HintListener hintListener;
    private OnButtonClickListener buttonClickListener;

    /**
     * A bare null listener matches both constructors and won't compile without a cast to one
     * listener type.
     */
    public HintCenterDialog(Context context, String content, HintListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.content = content;
        this.hintListener = listener;
    }

    public HintCenterDialog(Context context, String content, OnButtonClickListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.content = content;
        this.buttonClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_hint_dialog);
        // Only outside touches are blocked; cancelability itself stays at the Dialog default.
        setCanceledOnTouchOutside(false);
        TextView contentView = (TextView) findViewById(R.id.content_tv);
        contentView.setText(content);
        findViewById(R.id.ok_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing here calls dismiss(), so with a null listener a press on the button has no
        // visible effect.
        if (v.getId() == R.id.ok_bt) {
            if (hintListener != null) {
                // Both fields are checked, though each constructor sets only one of them.
                hintListener.onResult(this, true);
            }
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(this, true);
            }
        }
    }

    @Override
    public void show() {
        // Styling is applied after super.show() on every call, so repeated shows keep the centred,
        // full-width layout.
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
    }

    /**
     * 点击结果回调
     */
    public interface HintListener {
        void onResult(Dialog dialog, boolean confirm);
    }

    /**
     * 点击结果回调
     */
    public interface OnButtonClickListener {
        void onButtonClick(Dialog dialog, boolean confirm);
    }
}
