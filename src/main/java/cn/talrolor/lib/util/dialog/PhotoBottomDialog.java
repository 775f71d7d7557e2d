/*
 * Shows a bottom sheet offering the camera, the photo picker or cancel, and reports the choice to
 * PhotoListener as a string. onCreate inflates the layout and wires the three buttons in initView,
 * where the cancel text colour depends on the type given to the second constructor. show pins the
 * window to the bottom at full width over a dimmed backdrop.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * 选择对话框
 */
@Keep
public class PhotoBottomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private PhotoListener listener;
    private TextView btn_cancel;
    private TextView tvTitle;
    private TextView btn_photo,btn_camera;
    private String title;
    private boolean isShowCancel = false;
    private boolean isCanBack = false;
    /**
     * Chooses the cancel colour: 1 gives one colour, and null or any other value gives the other.
     */
    Integer type;

    /**
     * Here type is a title string and the Integer type stays null, so the cancel button takes the
     * second colour.
     */
    public PhotoBottomDialog(Context context, String type, boolean isShowCancel, boolean isCanBack, PhotoListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.title = type;
        this.isCanBack = isCanBack;
        this.isShowCancel = isShowCancel;
    }

    /**
     * Leaves title null and both flags false.
     */
    public PhotoBottomDialog(Integer type,Context context, PhotoListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.type = type;
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popupwindow);
        // An outside tap closes the sheet with no callback, and so does the back key.
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        TextView btn_cancel = findViewById(R.id.btn_cancel);
        // The null check must stay before the comparison, because type == 1 unboxes the Integer.
        if (type!=null && type == 1){
            btn_cancel.setTextColor(Color.parseColor("#323436"));
        }else{
            btn_cancel.setTextColor(Color.parseColor("#4A8DFF"));
        }
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * status is true for all three buttons, so callers must tell them apart by the content string:
     * "camera", "photo" or "cancle", spelled as here. None of them dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_camera) {
            if (listener != null) {
                listener.onResult(this, true,"camera");
            }
        } else if (id == R.id.btn_photo) {
            if (listener != null) {
                listener.onResult(this, true,"photo");
            }
        } else if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onResult(this, true,"cancle");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 0.32 is the dimming behind the sheet, on a scale from 0 for none to 1 for opaque black.
        window.setDimAmount(0.32f);
        window.setAttributes(lp);
    }

    /**
     * 点击结果回调
     */
    public interface PhotoListener {
        void onResult(Dialog dialog, boolean status,String content);
    }
}
