/*
 * Shows a centred, non-cancelable notice dialog whose layout is picked by the activity's
 * orientation, with a title from the constructor and a short swing animation on its icon.
 * onCreate, and setPrams, which repeats it, inflate the layout and call initView to bind views.
 * show then sizes the window, again by orientation. A button tap is passed to LiveNoticeListener
 * together with the bidMenu string given at construction, and the dialog stays open until the
 * listener dismisses it.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 选择对话框
 */
@Keep
public class LiveNoticeCenterDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;
    private LiveNoticeListener listener;
    private Button ok_bt,cancel_bt;
    private TextView go_login_title;
    private String title;
    /**
     * Passed back unchanged with every click callback; it is set from the constructor's url
     * argument.
     */
    String bidMenu;

    private LinearLayout lib_live_heng_ll;

    /**
     * type becomes the title text and url becomes bidMenu; the context is an Activity because its
     * configuration decides between the portrait and landscape layouts.
     */
    public LiveNoticeCenterDialog(Activity context, String type,String url, LiveNoticeListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.title = type;
        this.bidMenu = url;
    }

    /**
     * Repeats the onCreate setup, so a caller can re-inflate the layout for the orientation in
     * force now; views found earlier are replaced by those of the new layout.
     */
    public void setPrams(){
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setContentView((R.layout.lib_live_heng_dialog));
        } else {// 竖屏及其他方向
            setContentView((R.layout.lib_live_dialog));
        }

        // Neither the back key nor an outside tap closes the dialog, so only the listener can end
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    /**
     * Dialog.show() runs this the first time, before show() below sizes the window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setContentView((R.layout.lib_live_heng_dialog));
        } else {// 竖屏及其他方向
            setContentView((R.layout.lib_live_dialog));
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    /**
     * Binds views from whichever layout was set, so it must run after setContentView or
     * findViewById finds nothing.
     */
    private void initView() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            lib_live_heng_ll = findViewById(R.id.lib_live_heng_ll);
            // The cast assumes the row's parent is a FrameLayout; the width is set on the existing
            // params object, so it takes effect on the next layout pass.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lib_live_heng_ll.getLayoutParams();
            if (layoutParams != null){
                layoutParams.width = DevicesUtils.dpToPx(AppContext.getContext(),290);
            }
        }

        /*定义旋转动画*/
        ImageView lib_live_icon = findViewById(R.id.lib_live_icon);

        // 构建一个旋转动画对象，从0度旋转到15度，旋转中心是控件中心点
        RotateAnimation rotateAnimation =  new RotateAnimation(0f,15f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // 设置插值器，CycleInterpolator(float count)摆动count次
        rotateAnimation.setInterpolator(new CycleInterpolator(1));
        // 设置动画执行时间，300毫秒
        rotateAnimation.setDuration(300);
        // 把动画设置给控件
        lib_live_icon.setAnimation(rotateAnimation);
        // 开启动画
        rotateAnimation.start();


        go_login_title = (TextView) findViewById(R.id.go_login_title);
        findViewById(R.id.ok_bt).setOnClickListener(this);

        go_login_title.setText(title);
    }

    /**
     * The dialog is not dismissed here; the listener receives this dialog to do so, with false for
     * cancel_bt and true for ok_bt.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_bt) {
            if (listener != null) {
                listener.onResult(this, false,bidMenu);
            }
        } else if (id == R.id.ok_bt) {
            if (listener != null) {
                listener.onResult(this, true,bidMenu);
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
        // Screen size comes from the application context, not from the dialog window.
        int width = DevicesUtils.getScreenWidth(AppContext.getContext());
        int Height = DevicesUtils.getScreenHeight(AppContext.getContext());

        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            // Integer division truncates before multiplying: a 2400 x 1080 screen gives 2400 / 5 *
            // 3 = 1440 wide and 1080 / 3 * 2 = 720 high.
            lp.width = width / 5 *3;
            lp.height = Height / 3 * 2;
        } else {// 竖屏及其他方向
            // Portrait fills the screen width and lets the height follow the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // The changed width and height only reach the window once setAttributes is called.
        window.setAttributes(lp);
    }

    /**
     * 点击结果回调
     */
    public interface LiveNoticeListener {
        /**
         * status is true for confirm and false for cancel; bidMenu is the constructor's url.
         */
        void onResult(Dialog dialog, boolean status, String bidMenu);
    }
}
