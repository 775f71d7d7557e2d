/*
 * Shows a centered notice with one of two fixed messages and button-label pairs, chosen by a type
 * string. It reports the choice to StampResultListener as true for the ok control and false for
 * the cancel control. The constructor stores the arguments, onCreate (run on the first show())
 * inflates the layout and fills the text, and show() centers the window at full width and content
 * height with a transparent background. Clicks do not dismiss the dialog, so closing it is left to
 * the listener or caller.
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
public class StampCenterDialog extends Dialog implements View.OnClickListener {
    private Button ok_bt;
    private Button cancel_bt;
    private String title;
    private Context mContext;
    private StampResultListener listener;
    private TextView go_login_title;
    /**
     * Exactly "0" selects the first message and label pair, and anything else selects the second.
     * It must be non-null because initView calls equals on it.
     */
    private String type;

    public StampCenterDialog(Context mContext, String title,String type, StampResultListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.title = title;
        this.type = type;
    }

    public interface StampResultListener {
        void onResult(Dialog dialog, boolean isConfirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_go_stamp_dialog);
        // Only outside touches are blocked. setCancelable is not called, so the back key can still
        // cancel the dialog without any listener callback.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        go_login_title = (TextView) findViewById(R.id.go_login_title);
        // The ok and cancel ids are read as TextView, so those views must be TextViews or
        // subclasses such as Button.
        TextView close_tip = (TextView) findViewById(R.id.cancel_bt);
        TextView go_login_stamp_tip = (TextView) findViewById(R.id.ok_bt);
        go_login_stamp_tip.setOnClickListener(this);
        close_tip.setOnClickListener(this);
        if (type.equals("0")){
            go_login_title.setText("电子印章制作服务，暂不支持自然人用户制章。"
                     +"若您是单位办事人员，请在【个人信息管理】页面完成个人实名认证并加入单位，单位管理员将为您分配电子印章使用权限。您可在【我的印章】中查看被授权的印章。");
            close_tip.setText("关闭");
            go_login_stamp_tip.setText("去操作");
        }else {
            go_login_title.setText("电子印章制作服务，暂不支持自然人用户制章。"
                    + "若您是单位办事人员，请联系单位管理员为您分配电子印章使用权限，您可在【我的印章】中查看被授权的印章。");
            close_tip.setText("关闭");
            go_login_stamp_tip.setText("去查看");
        }
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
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
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogStyle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
