/*
 * A centered, full-width dialog that shows transfer progress with a circular bar, a size label and
 * a cancel button. The caller feeds positions to setProgress_tv, which updates the views on the
 * AppContext handler after a short delay and dismisses the dialog half a second after progress
 * reaches 100 percent. The cancel button only notifies CancelListener. show() resizes the window
 * after the superclass has shown it.
 */
package cn.talrolor.lib.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.widget.R;
import cn.talrolor.lib.widget.progress.CustomCircleProgressBar;

@Keep
public class ProgressCenterDialog extends Dialog implements View.OnClickListener {
    Dialog dialog;
    private LinearLayout lib_share_wx;
    private LinearLayout lib_share_wx_shape;
    private LinearLayout lib_share_qq;
    private LinearLayout lib_share_copy;
    private Button lib_share_cancle;
    CustomCircleProgressBar progress_pb;
    TextView progress_size_tv, cancle_bt;
    private String title;
    private boolean isShowCancel = false;
    private boolean isCanBack = false;

    private TextView tvTitle;
    private CancelListener listener;
    private Activity mContext;


    public ProgressCenterDialog(Activity context, CancelListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_utils_center_progress);
        // Touching outside cancels the dialog, unlike the cancel button, which only calls the
        // listener.
        setCanceledOnTouchOutside(true);
        dialog = this;
        initView();
    }


    private void initView() {
        // The views exist only after onCreate. Until then, the null check in setProgress_tv makes
        // its update do nothing.
        progress_pb = (CustomCircleProgressBar) findViewById(R.id.progress_pb);
        progress_size_tv = (TextView) findViewById(R.id.progress_size_tv);
        cancle_bt = (TextView) findViewById(R.id.cancle_bt);
        cancle_bt.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself here. The listener receives this dialog and true, and
        // it decides what happens next.
        if (R.id.cancle_bt == v.getId()) {
            if (listener != null) {
                listener.onCancelClick(ProgressCenterDialog.this, true);
            }
        }
    }

    public void setProgress_tv(final long mCurrentPos, final long mTotalPos) {
        // The update runs 100 ms later on the handler, and the view fields are read at that time.
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progress_size_tv != null && progress_pb != null) {
                        // Example: 512 of 1024 gives 50.0 and progressAll 50. With mTotalPos 0,
                        // the float division yields NaN or infinity, which the int cast turns into
                        // 0 or Integer.MAX_VALUE.
                        float progressF = ((float) mCurrentPos / (float) mTotalPos) * 100;
                        int progressAll = (int) progressF;
                        Log.d("上传进度", mCurrentPos + ":" + mTotalPos + ":" + progressAll);
                        progress_size_tv.setText(FileUtils.formatSize(mCurrentPos) + "/" + FileUtils.formatSize(mTotalPos));
                        progress_pb.setProgress(progressAll, FileUtils.formatSize(mCurrentPos), FileUtils.formatSize(mTotalPos));
                        // Only an exact 100 triggers dismissal. The 500 ms delay leaves the full
                        // bar visible, and dismiss is skipped once the activity is finishing.
                        if (progressAll == 100) {
                            AppContext.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null && !mContext.isFinishing()) {
                                        dismiss();
                                    }
                                }
                            }, 500);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    /**
     * 描述 : 设置窗口的显示位置和大小
     */
    @Override
    public void show() {
        super.show();
        // These window settings are applied after super.show(), so they replace the theme's layout
        // each time show is called.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialogStyle);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width fills the screen and the height wraps the content. The decor padding is
        // cleared above so the content reaches the window edges.
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }


    public interface CancelListener {
        void onCancelClick(Dialog dialog,boolean isCancel);
    }
}
