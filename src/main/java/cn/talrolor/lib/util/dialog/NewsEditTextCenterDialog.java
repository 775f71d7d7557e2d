/*
 * Collects text in a centred, non-cancelable dialog. onCreate inflates the layout, and initView
 * binds the edit box, the hint and both buttons. onClick checks the text before passing it on. An
 * empty entry on confirm shows the hint and swaps the edit box background instead of calling back,
 * so the dialog stays up until the user enters text or cancels and the listener closes it.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.text.CharSequenceUtils;

/**
 * 选择对话框
 */
@Keep
public class NewsEditTextCenterDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private NewsEditListener listener;
    private Button ok_bt,cancel_bt;
    private String title;
    private EditText lib_news_ed;
    private TextView lib_news_hint;

    /**
     * With a null listener the empty check still runs, but no text is ever passed on.
     */
    public NewsEditTextCenterDialog(Context context, String type,NewsEditListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.title = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_news_add_window);
        setCanceledOnTouchOutside(false);
        // With back and outside taps blocked, the listener is the only way out.
        setCancelable(false);

        initView();
    }

    private void initView() {
        lib_news_ed = findViewById(R.id.lib_news_ed);
        lib_news_hint = findViewById(R.id.lib_news_hint);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
        findViewById(R.id.ok_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before branching, so it is taken for both buttons even though cancel ignores it.
        String edtext = lib_news_ed.getText().toString();
        if (id == R.id.cancel_bt) {
            if (listener != null) {
                // Cancel always reports an empty string, whatever was typed.
                listener.onResult(this, false,"");
            }
        } else if (id == R.id.ok_bt) {
            Resources resources = mContext.getResources();
            // The empty case gives no callback: the hint becomes visible and the box gets the
            // empty-input background.
            if (CharSequenceUtils.isEmpty(edtext)){
                lib_news_hint.setVisibility(View.VISIBLE);
                Drawable dw_null = resources.getDrawable(R.drawable.lib_utils_news_ed_null_bg);
                lib_news_ed.setBackground(dw_null);
            }else{
                if (listener != null) {
                    // The text is passed exactly as typed, and the dialog is not dismissed here.
                    listener.onResult(this, true,edtext);
                }
            }
        }
    }

    @Override
    public void show() {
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
    public interface NewsEditListener {
        /**
         * A true status carries the entered text; a false status carries "".
         */
        void onResult(Dialog dialog, boolean status, String editText);
    }
}
