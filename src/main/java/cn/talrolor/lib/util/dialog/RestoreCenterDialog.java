/*
 * Shows a centered confirmation dialog that the user cannot cancel, and reports which of its two
 * buttons was pressed through RestoreResultListener. The title and button labels depend on a type
 * string, and the body is text supplied by the caller. The constructor only stores values.
 * onCreate, which Dialog runs during the first show(), inflates and labels the views, and show()
 * then stretches the window over the whole screen. Neither button closes the dialog, so it stays
 * up until the listener or caller dismisses it.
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

@Keep
public class RestoreCenterDialog extends Dialog implements View.OnClickListener {
    private Button ok_bt;
    private Button cancel_bt;
    private String title;
    private Context mContext;
    private RestoreResultListener listener;
    private TextView title_tv;
    private TextView content_small_tv;
    private TextView content_big_tv;
    private String content;
    /**
     * Selects the label set: exactly "0" picks the first set and any other value picks the second.
     * It must be non-null because initView calls equals on it.
     */
    String type;

    public RestoreCenterDialog(Context mContext, String type,String content, RestoreResultListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.content = content;
        this.type = type;
    }

    /**
     * Receives the dialog, with true for the ok button or false for the cancel button. It is
     * called without a null check, so a listener must be supplied.
     */
    public interface RestoreResultListener {
        void onResult(Dialog dialog, boolean isConfirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_restore_dialog);
        setCanceledOnTouchOutside(false);
        // Together with the line above, neither an outside touch nor the back key closes the
        // dialog, so the two buttons are the only way out.
        setCancelable(false);
        initView();
    }

    private void initView() {
        content_big_tv = (TextView) findViewById(R.id.content_big_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        content_big_tv.setText(content);
        ok_bt =  findViewById(R.id.ok_bt);
        cancel_bt =  findViewById(R.id.cancel_bt);
        if (type.equals("0")){
            ok_bt.setText("前往恢复");
            cancel_bt.setText("取消");
            title_tv.setText("提示");
        }else {
            ok_bt.setText("继续");
            cancel_bt.setText("取消");
            title_tv.setText("设置指纹");
        }
        findViewById(R.id.ok_bt).setOnClickListener(this);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.ok_bt) {
            listener.onResult(this, true);
        } else if (id == R.id.cancel_bt) {
            listener.onResult(this, false);
        }
    }

    @Override
    public void show() {
        super.show();
        // Sizing happens after super.show(), once the dialog has been created. With a transparent
        // background and no decor padding, the layout fills the screen edge to edge.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
