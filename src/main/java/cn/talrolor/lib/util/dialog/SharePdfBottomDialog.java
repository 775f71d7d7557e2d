/*
 * Shows a bottom sheet for sharing a file, with its title and a size line, and reports "wx" or
 * "qq" taps to PdfShareListener with isConfirm true. Values come in through the constructor and
 * are written into the views in onCreate, which runs on the first show(). show() then docks the
 * window at the bottom at full width and content height. The cancel control closes the dialog
 * directly instead of notifying the listener.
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
public class SharePdfBottomDialog extends Dialog implements View.OnClickListener {
    private Button lib_share_cancle;
    private LinearLayout lib_share_wx, lib_share_wx_shape, lib_share_qq, lib_share_copy;
    private boolean isShowCancel = false;
    private boolean isCanBack = false;
    private Context mContext;
    /**
     * Both are shown as given: title becomes the header text and file_size is appended to a fixed
     * label, so "2.3MB" appears right after that label. A null file_size is rendered as the text
     * null by string concatenation.
     */
    private String title,file_size;
    private PdfShareListener listener;

    public SharePdfBottomDialog(Context mContext, String title,String file_size, boolean isShowCancel, boolean isCanBack, PdfShareListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.mContext = mContext;
        this.listener = listener;
        this.file_size = file_size;
        this.title = title;
        this.isCanBack = isCanBack;
        this.isShowCancel = isShowCancel;
    }

    public interface PdfShareListener {
        void onAction(Dialog dialog, boolean isConfirm, String type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_utils_bottom_share);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        TextView file_size_tv = (TextView) findViewById(R.id.lib_share_size);
        TextView title_tv = (TextView) findViewById(R.id.lib_share_title);
        file_size_tv.setText("文件大小："+file_size);
        title_tv.setText(title);
        findViewById(R.id.lib_share_wx).setOnClickListener(this);
        findViewById(R.id.lib_share_qq).setOnClickListener(this);
        findViewById(R.id.lib_share_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.lib_share_wx) {
            if (listener != null) {
                listener.onAction(this, true, "wx");
            }
        } else if (id == R.id.lib_share_qq) {
            if (listener != null) {
                listener.onAction(this, true, "qq");
            }
        } else if (id == R.id.lib_share_cancle) {
            // Unlike the share branches, cancel dismisses the dialog here and the listener never
            // hears about it, so callers get no event for a cancelled share.
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
