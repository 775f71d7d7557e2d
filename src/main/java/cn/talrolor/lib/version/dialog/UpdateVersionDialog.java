/*
 * Shows a dialog offering an app update described by a version bean, and drives the APK download
 * from it. onCreate inflates the layout and fills in the title, the HTML content and the button
 * labels, which depend on whether the update is forced and on the bean's type. show() then sizes
 * and centers the window. The right button hands the bean to the shared update manager together
 * with an inner download listener, which posts each download event through the dialog's handler to
 * change labels, move the progress bar and, once the file exists, launch the installer. The left
 * button either exits the whole app or records the version as ignored and closes the dialog.
 */
package cn.talrolor.lib.version.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.update.UpdateManager;
import cn.talrolor.lib.version.model.VersionBean;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Kept by code shrinking, so the class and its members survive minification under their own names.
 */
@Keep
public class UpdateVersionDialog extends Dialog implements View.OnClickListener {
    /**
     * Owning activity, used for strings and dp conversion, and passed as both the context and the
     * activity of the download listener.
     */
    private Activity mContext;
    /**
     * Update shown by the dialog; it is read while building the views, on clicks and after a
     * download completes.
     */
    private VersionBean versionInfo;
    private TextView lib_version_view;
    private TextView libVersionTitleIv;
    private TextView content_textview; // 内容
    private TextView libVersionBannerLeftBtn;
    private TextView libVersionBannerRightBtn;
    /**
     * Download progress bar, set from 0 to 100 by the listener. It is visible up front only for
     * forced updates and otherwise appears once a download starts.
     */
    private ProgressBar libVersionBannerActionPb;

    private ImageView libVersionIconImg;

    private TextView tv;
    private OnDialogActionListener listener;

    /**
     * Stores only the activity and the bean. Views are looked up in onCreate, which the platform
     * runs on the first show(), so the bean must be set before then.
     */
    public UpdateVersionDialog(Activity _context, VersionBean _versionInfo) {
        super(_context, R.style.Theme_Light_Dialog);

        mContext = _context;
        versionInfo = _versionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_version_update);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);

        // Must follow setContentView, because findViewById only finds views of the inflated
        // layout.
        initView();
    }

    private void initView() {
        lib_version_view = findViewById(R.id.lib_version_view);
        libVersionTitleIv = findViewById(R.id.lib_version_title_iv);
        content_textview = findViewById(R.id.content_textview);
        libVersionBannerLeftBtn = findViewById(R.id.lib_version_banner_left_btn);
        libVersionBannerRightBtn = findViewById(R.id.lib_version_banner_right_btn);
        libVersionBannerActionPb = findViewById(R.id.lib_version_banner_action_pb);
        libVersionBannerLeftBtn.setOnClickListener(this);
        libVersionBannerRightBtn.setOnClickListener(this);


        // 设置版本更新信息
        String update = versionInfo.getVersionContent().replace("\n","").replace("\t","");
        // Parses the bean's content as HTML after line breaks and tabs are removed, e.g.
        // "<p>Fix</p>\n\t<p>New</p>" becomes "<p>Fix</p><p>New</p>", so spacing comes only from
        // the tags.
        content_textview.setText(Html.fromHtml(update));


        // A forced update shows the progress bar and hides lib_version_view up front. A normal
        // update shows lib_version_view and hides the bar until a download starts. Both branches
        // show the two buttons and reset their margins to zero.
        if (versionInfo.isForceUpdate()) {
            libVersionBannerActionPb.setVisibility(View.VISIBLE);
            libVersionBannerRightBtn.setVisibility(View.VISIBLE);
            libVersionBannerLeftBtn.setVisibility(View.VISIBLE);
            lib_version_view.setVisibility(View.GONE);
            setBottomBtnHorMargin(0);
        } else {
            lib_version_view.setVisibility(View.VISIBLE);
            libVersionBannerRightBtn.setVisibility(View.VISIBLE);
            libVersionBannerLeftBtn.setVisibility(View.VISIBLE);
            libVersionBannerActionPb.setVisibility(View.GONE);
            setBottomBtnHorMargin(0);
        }

        // Button and title text are filled in last, after every view field has been looked up.
        setBasicData();
    }


    /**
     * 设置底部按钮的边距
     */
    private void setBottomBtnHorMargin(int _marginPx) {
        // Writes the same left and right margin, in pixels, into the layout params of the right
        // button and of the progress bar; a null view is skipped.
        if (libVersionBannerRightBtn != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) libVersionBannerRightBtn.getLayoutParams();
            layoutParams.leftMargin = _marginPx;
            layoutParams.rightMargin = _marginPx;
        }

        if (libVersionBannerActionPb != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) libVersionBannerActionPb.getLayoutParams();
            layoutParams.leftMargin = _marginPx;
            layoutParams.rightMargin = _marginPx;
        }
    }

    /**
     * Type 0 gets labels that depend on the forced flag, and only for that type does the manager's
     * check honour ignore marks. Any other type gets fixed cancel and update labels. The title
     * puts "v" before the version name, e.g. name 1.2.0 gives "发现v1.2.0新版本".
     */
    private void setBasicData() {
        String versionName = versionInfo.getVersionName();
        if (versionInfo.getType() == 0) {
            if (versionInfo.isForceUpdate()) {
                // 强制升级
                libVersionBannerRightBtn.setText("立即更新");
                // The left label set here is the text onClick compares against when deciding
                // whether to exit the app.
                libVersionBannerLeftBtn.setText("退出应用");
            } else {
                libVersionBannerRightBtn.setText("马上升级");
                libVersionBannerLeftBtn.setText("暂不升级");
            }

            String string = mContext.getString(R.string.app_name);
            libVersionTitleIv.setText("发现v"+versionName+"新版本");
        } else {
            libVersionBannerLeftBtn.setText("取消");
            libVersionBannerRightBtn.setText("更新");
            libVersionTitleIv.setText("v" + versionName + "新版本发布");
        }
    }

    /**
     * Dispatches on view id. The left button's action is chosen by its current label, not by the
     * forced flag, so the exit text set in setBasicData must match the compared string exactly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lib_version_banner_left_btn) {
            if (libVersionBannerLeftBtn.getText().toString().equals("退出应用")) {
                // Finishes every activity tracked by the stack, then ends the process with status
                // 0.
                ActivityStack.getInstance().finishAll();
                System.exit(0);

            } else {
                // Any other left label, including the cancel label of non-zero types, stores the
                // version as ignored before dismissing.
                if (versionInfo != null) {
                    UpdateManager.getInstance().ignoreVersion(versionInfo.getVersionName());
                }

                dismiss();
            }
        } else if (id == R.id.lib_version_banner_right_btn) {
            // With an empty URL the click does nothing and the dialog stays open; otherwise a
            // download starts.
            if (versionInfo != null) {
                // 下载
                if (CharSequenceUtils.isEmpty(versionInfo.getVersionUrl())) {

                } else {
                    // The activity is passed twice: the listener keeps its application context for
                    // installing and a weak reference to it for view updates.
                    UpdateManager.getInstance()
                            .downloadVersionWithListener(versionInfo, new DownloadTaskListener(mContext, mContext));
                }
            }
        }
    }

    /**
     * Window settings are applied after super.show(), once the window is set up and its content
     * has been created.
     */
    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogStyle);
        // A transparent color drawable replaces the default window background, so only the
        // layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));

        // Adds 46 dp of padding on each side of the decor view. With width MATCH_PARENT, the
        // dialog spans the screen minus 92 dp.
        int padding = DevicesUtils.dpToPx(mContext, 46.0F);

        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        window.setAttributes(layoutParams);
    }

    public interface OnDialogActionListener {
        void onResult(Dialog dialog, boolean confirm);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the dialog. The download callbacks post their view work through it so that it runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * APK下载监听
     */
    private class DownloadTaskListener extends FileDownloadListener {
        /**
         * Only the application context is kept, so installing does not hold the activity. View
         * updates in started, progress, paused and error are skipped once the weak reference has
         * been cleared.
         */
        private Context appContext;
        private WeakReference<Activity> activityRef;

        public DownloadTaskListener(@NonNull Context _context, @NonNull Activity _activity) {
            appContext = _context.getApplicationContext();
            activityRef = new WeakReference<Activity>(_activity);
            // After 10 ms, switches the dialog into its downloading state: the bar is shown, the
            // left button is hidden so exit and ignore are no longer offered, and the right button
            // shows the progress label.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    libVersionBannerActionPb.setVisibility(View.VISIBLE);
                    libVersionBannerLeftBtn.setVisibility(View.GONE);
                    libVersionBannerRightBtn.setText(R.string.lib_version_download_progress);
                }
            }, 10);
        }

        /**
         * First marks the version as ignored, so a type 0 check no longer returns this version
         * name. If the activity is still reachable, the bar is set to 100 and hidden while keeping
         * its space, and the install label is shown.
         */
        @Override
        protected void completed(final BaseDownloadTask _task) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = activityRef.get();
                        // 忽略该版本
                        UpdateManager.getInstance().ignoreVersion(versionInfo.getVersionName());

                        if (activity != null) {
                            if (libVersionBannerActionPb != null) {
                                libVersionBannerActionPb.setProgress(100);
                                libVersionBannerActionPb.setVisibility(View.INVISIBLE);
                                libVersionBannerRightBtn.setText(R.string.lib_version_download_install);
                            }
                        }

                        // After another 100 ms, installs only if a file exists at the task's
                        // target path. The dialog is dismissed first only when
                        // getIsForceUpdating() returns 0; otherwise it stays up during the
                        // install.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(_task.getTargetFilePath());
                                if (file.exists()) {
                                    if(versionInfo.getIsForceUpdating() == 0){
                                        dismiss();
                                    }
                                    LOG.info(LogModule.VERSION, "下载已完成，安装APK");
                                    // Uses the application context, which stays valid even if the
                                    // activity is gone.
                                    ApkInstaller.install(appContext, file);
                                } else {
                                    LOG.warning(LogModule.VERSION, "下载文件不存在");
                                }
                            }
                        }, 100);
                    } catch (Exception exception) {
                        // An exception thrown before the inner post is printed, and the install is
                        // then never scheduled.
                        exception.printStackTrace();
                    }
                }
            }, 0);
        }

        /**
         * Logs the start and, while the activity is reachable, repeats the downloading-state
         * changes the constructor made.
         */
        @Override
        protected void started(final BaseDownloadTask _task) {
            super.started(_task);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOG.info(LogModule.VERSION, "开始下载文件");
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            if (libVersionBannerActionPb != null) {
                                libVersionBannerLeftBtn.setVisibility(View.GONE);
                                libVersionBannerRightBtn.setText(R.string.lib_version_download_progress);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 0);
        }

        /**
         * Each progress event is posted separately, and the bar is updated only while the activity
         * is reachable.
         */
        @Override
        protected void progress(final BaseDownloadTask _task, final int _soFarBytes, final int _totalBytes) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            if (libVersionBannerActionPb != null) {

                                // An unknown or zero total size skips the update, which avoids a
                                // NaN or infinite percent.
                                if (_totalBytes <= 0) { return; }
                                // Multiplying by 1.f forces float division; integer math would
                                // give 0 for any partial download. E.g. 2,500,000 of 10,000,000
                                // bytes gives 25.0, which is set as progress 25.
                                float percent = _soFarBytes * 1.f / _totalBytes * 100;

                                LOG.debug(LogModule.VERSION, "Download apk, total: [%s], current: [%s], percent: [%s]", _totalBytes, _soFarBytes, percent);

                                libVersionBannerActionPb.setProgress((int) percent);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 0);
        }

        /**
         * Shows the paused label; the bar keeps its last value.
         */
        @Override
        protected void paused(final BaseDownloadTask _task, final int _soFarBytes, final int _totalBytes) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOG.warning(LogModule.VERSION, "暂停下载文件");
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            if (libVersionBannerActionPb != null) {
                                libVersionBannerRightBtn.setText(R.string.lib_version_download_paused);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 0);
        }

        /**
         * Pending events leave the labels and the bar unchanged.
         */
        @Override
        protected void pending(BaseDownloadTask _task, int _soFarBytes, int _totalBytes) {

        }

        /**
         * Shows the error label on the right button. The left button stays hidden, so the dialog
         * keeps offering only the right button.
         */
        @Override
        protected void error(final BaseDownloadTask _task, Throwable _e) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOG.warning(LogModule.VERSION, "下载文件出错");
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            if (libVersionBannerActionPb != null) {
                                libVersionBannerRightBtn.setText(R.string.lib_version_download_error);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 0);
        }

        /**
         * Only logs, on the calling thread, with no post and no view change.
         */
        @Override
        protected void warn(BaseDownloadTask _task) {
            LOG.warning(LogModule.VERSION, "下载文件警告");
        }

    }
}
