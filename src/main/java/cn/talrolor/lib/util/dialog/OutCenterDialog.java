/*
 * Shows a full-screen, non-cancelable confirm dialog with one message line and two buttons, and
 * reports the choice to OutListener. onCreate inflates the layout and fills in the message in
 * initView. show stretches the window over the whole screen on a transparent background.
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
import cn.talrolor.lib.widget.textview.BlodTextview;

/**
 * 选择对话框
 */
@Keep
public class OutCenterDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OutListener listener;
    private TextView content_small_tv;
    private TextView content_big_tv;
    private Button ok_bt,cancel_bt;
    private String title,content;
    private BlodTextview title_tv;

    /**
     * type is used as the message body, not as a title.
     */
    public OutCenterDialog(Context context, String type,OutListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.content = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_out_dialog);
        setCanceledOnTouchOutside(false);
        // Back and outside taps are blocked, so only the listener can close it.
        setCancelable(false);
        initView();
    }

    private void initView() {
        content_big_tv = (TextView) findViewById(R.id.content_big_tv);
        content_big_tv.setText(content);

        findViewById(R.id.ok_bt).setOnClickListener(this);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
    }

    /**
     * The listener must be non-null, because it is called here without a check; the dialog is not
     * dismissed here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_bt) {
            listener.onResult(this,true);
        } else if (id == R.id.cancel_bt) {
            listener.onResult(this,false);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is MATCH_PARENT as well, unlike the wrap-content dialogs, and no window animation
        // style is set.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * 点击结果回调
     */
    public interface OutListener {
        /**
         * status is true for ok_bt and false for cancel_bt.
         */
        void onResult(Dialog dialog, boolean status);
    }
}
