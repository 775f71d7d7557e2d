/*
 * Presents a bottom sheet of share targets and forwards each tap to ShareActionListener as a
 * target string plus a confirm flag. One constructor also stores an Integer type that decides
 * whether the copy row appears. onCreate, run on the first show(), inflates the layout and wires
 * the rows. show() then pins the window to the bottom at full width and content height. Tapping
 * outside cancels the dialog, while row taps leave it open unless the listener dismisses it.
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
public class ShareBottomDialog extends Dialog implements View.OnClickListener {
    private Button lib_share_cancle;
    private LinearLayout lib_share_wx, lib_share_wx_shape,lib_share_qq, lib_share_copy;
    private boolean isShowCancel = false;
    private boolean isCanBack = false;
    private Context mContext;
    private String title;
    private TextView tvTitle;
    private ShareActionListener listener;
    /**
     * Null unless the three-argument constructor is used. Only the value 1 hides the copy row;
     * null or any other value shows it.
     */
    Integer type;

    public ShareBottomDialog(Integer type, Context mContext, ShareActionListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.type = type;
    }

    public ShareBottomDialog(Context mContext, ShareActionListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
    }

    public ShareBottomDialog(Context mContext, String title, boolean isShowCancel, boolean isCanBack, ShareActionListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.title = title;
        this.isCanBack = isCanBack;
        this.isShowCancel = isShowCancel;
    }

    public interface ShareActionListener {
        /**
         * isConfirm is true for "wx", "wx_shape" and "qq", and false for "copy" and "cancle".
         */
        void onAction(Dialog dialog, boolean isConfirm, String type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_utils_bottom_popupwindow);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        LinearLayout lib_share_copy = (LinearLayout) findViewById(R.id.lib_share_copy);
        // The null check comes first because comparing a null Integer with 1 would unbox it and
        // throw. For example, type 1 gives GONE, while type 2 or null gives VISIBLE.
        if (type != null && type == 1){
            lib_share_copy.setVisibility(View.GONE);
        }else{
            lib_share_copy.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.lib_share_wx).setOnClickListener(this);
        findViewById(R.id.lib_share_wx_shape).setOnClickListener(this);
        findViewById(R.id.lib_share_qq).setOnClickListener(this);
        // The copy row keeps its click listener even when hidden, since a GONE view receives no
        // taps.
        findViewById(R.id.lib_share_copy).setOnClickListener(this);
        findViewById(R.id.lib_share_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.lib_share_wx) {
            // Every branch checks the listener, so a dialog built with a null listener still
            // handles taps without failing; it just reports nothing.
            if (listener != null) {
                listener.onAction(this, true, "wx");
            }
        } else if (id == R.id.lib_share_wx_shape) {
            if (listener != null) {
                listener.onAction(this, true, "wx_shape");
            }
        } else if (id == R.id.lib_share_qq) {
            if (listener != null) {
                listener.onAction(this, true, "qq");
            }
        } else if (id == R.id.lib_share_copy) {
            if (listener != null) {
                listener.onAction(this, false, "copy");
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
        // The animation style and bottom gravity are applied after super.show(), once the dialog
        // has been created and its window set up.
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
