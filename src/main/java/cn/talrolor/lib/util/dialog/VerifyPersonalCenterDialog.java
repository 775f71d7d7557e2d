/*
 * Shows a full-screen result message that the user cannot cancel, with a title, an optional error
 * image and a body. When the ok button is pressed, it hands the error code back through
 * VerifyResultListener. The constructor stores the texts and code, onCreate (run on the first
 * show()) fills the views, and show() stretches the transparent window over the screen. The button
 * does not close the dialog, so the listener must dismiss it.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

@Keep
public class VerifyPersonalCenterDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String content;
    private Context mContext;
    private VerifyResultListener listener;
    /**
     * Must be non-null because initView calls equals on it. Exactly "1" hides the error image and
     * the body; any other value shows the image and leaves the body's visibility as the layout
     * sets it.
     */
    private String errorNum;

    public VerifyPersonalCenterDialog(Context mContext, String title, String content, String errorNum, VerifyResultListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.title = title;
        this.content = content;
        this.errorNum = errorNum;
    }

    public interface VerifyResultListener {
        void onResult(Dialog dialog, String type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_verify_result_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        TextView title_tv = (TextView) findViewById(R.id.lib_verify_dialog_title);
        TextView content_tv = (TextView) findViewById(R.id.lib_verify_dialog_content);
        ImageView img_err_iv = (ImageView) findViewById(R.id.err_iv);
        Button okButton = (Button)findViewById(R.id.lib_verify_dialog_ok);
        okButton.setOnClickListener(this);
        title_tv.setText(title);
        // The image is made visible first so that only the "1" case below hides it; for "2", say,
        // it stays visible.
        img_err_iv.setVisibility(View.VISIBLE);
        if (errorNum.equals("1")){
            img_err_iv.setVisibility(View.GONE);
            content_tv.setVisibility(View.GONE);
        }
        content_tv.setText(content);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        if (v.getId() == R.id.lib_verify_dialog_ok) {
            if (listener != null) {
                // The listener receives errorNum as its type, so it can tell which result was
                // shown.
                listener.onResult(this, errorNum);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setAttributes(lp);
    }


}
