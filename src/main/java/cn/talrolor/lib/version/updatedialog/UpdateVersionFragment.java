/*
 * Update panel that shows version info and picks which buttons appear from the bean's force-update
 * flag and type. When the user accepts, it starts an in-app download whose callbacks drive the
 * progress bar and button text, then installs the APK. newInstance stores the bean in the
 * arguments and the callback in a field. onActivityCreated binds views, sets listeners and loads
 * the bean, in that order. The left button ignores the version and reports false, and the right
 * button starts the download with DownloadListener2.
 */
package cn.talrolor.lib.version.updatedialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.update.UpdateManager;
import cn.talrolor.lib.version.model.VersionBean;
import cn.talrolor.lib.widget.dialog.DialogCallback;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 版本更新Fragment, 根据版本信息展示和隐藏按钮
 */
public class UpdateVersionFragment extends Fragment implements View.OnClickListener {

    //上方图片和版本号
    protected ImageView iconView;
    /**
     * The views are protected and the nested DownloadListener2 reads them directly.
     */
    protected TextView titleView;
    //左按钮右按钮
    protected TextView leftButton;
    protected TextView rightButton;
    private TextView contentView;
    //进度条
    protected ProgressBar progressBar;
    /**
     * This view is shown only for updates that are not forced.
     */
    private TextView versionView;
    /**
     * This is set in onAttach and used as the listener context and for reading the installed
     * version name.
     */
    private FragmentActivity activity;
    //版本号实体类
    private VersionBean versionBean;
    //对话框回调
    private DialogCallback dialogCallback;

    public static UpdateVersionFragment newInstance(@NonNull VersionBean versionBean, DialogCallback dialogCallback) {
        UpdateVersionFragment updateFrag = new UpdateVersionFragment();
        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionBean);
        updateFrag.setArguments(args);
        // The callback is kept in a field, not in the arguments, so a fragment the system
        // recreates has a null callback. onClick checks for that.
        updateFrag.dialogCallback = dialogCallback;
        return updateFrag;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; otherwise the cast throws ClassCastException.
        this.activity = (FragmentActivity) activity;
    }
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_version_update, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before listeners are set and before loadVersionInfo writes to them.
        bindViews(getView());
        setListeners();
        loadVersionInfo();
    }
    private void bindViews(View root) {
            versionView = (TextView) root.findViewById(R.id.lib_version_view);
            iconView = (ImageView) root.findViewById(R.id.lib_version_icon_img);
            titleView = (TextView) root.findViewById(R.id.lib_version_title_iv);
            contentView = (TextView) root.findViewById(R.id.content_textview);
            leftButton = (TextView) root.findViewById(R.id.lib_version_banner_left_btn);
            rightButton = (TextView) root.findViewById(R.id.lib_version_banner_right_btn);
            progressBar = (ProgressBar) root.findViewById(R.id.lib_version_banner_action_pb);
    }

    private void setListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The version name is recorded as ignored before the callback is told false.
        if (id == R.id.lib_version_banner_left_btn) {//"暂不升级"或"取消"
            if (versionBean != null) {
                UpdateManager.getInstance()
                        .ignoreVersion(versionBean.getVersionName());
            }
            if (dialogCallback != null) {
                dialogCallback.onResult(false);
            }
        } else if (id == R.id.lib_version_banner_right_btn) {//"马上升级"或"更新"
            // Nothing happens when the bean or its URL is missing. Each click creates a new
            // DownloadListener2, whose constructor switches the UI to the downloading state at
            // once.
            if (versionBean != null && !TextUtils.isEmpty(versionBean.getVersionUrl())) {
                UpdateManager.getInstance()
                        .downloadVersionWithListener(versionBean, new DownloadListener2(activity, this));
            }
        }
    }

    private void loadVersionInfo() {
        Bundle args = getArguments();
        if (args != null) {
            Parcelable versionBeanP = args.getParcelable("versionInfo");
            // The instanceof test alone already rules out null. A bean of another type leaves the
            // views as inflated.
            if (versionBeanP != null && versionBeanP instanceof VersionBean) {
                this.versionBean = (VersionBean)versionBeanP;
                showVersionInfo();
                updateButtonTexts();
            }
        }
    }

    private void showVersionInfo() {
        // The bean's content is only logged; the text shown is the fixed HTML below.
        Log.d("文本内容",versionBean.getVersionContent());
        contentView.setText(Html.fromHtml("<p>\n" +
                "\t1,请输入<span style=\"color:#006600;\">要编</span><span style=\"color:#E56600;\">辑的内</span>容\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span style=\"background-color:#FF9900;\">2,请容</span>\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span><strong>3,请输入</strong></span>\n" +
                "</p>"));


        // A forced update shows the progress bar and only the right button, and hides the version
        // view. A normal update shows the version view and both buttons, and hides the bar.
        if (versionBean.isForceUpdate()) {//强制更新
            progressBar.setVisibility(View.VISIBLE);//进度条显示
            rightButton.setVisibility(View.VISIBLE);//显示右按钮
            leftButton.setVisibility(View.GONE);//隐藏左按钮
            versionView.setVisibility(View.GONE);
            setButtonMargins(0);
        } else {
            versionView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);//显示右按钮
            leftButton.setVisibility(View.VISIBLE);//显示左按钮
            progressBar.setVisibility(View.GONE);//进度条隐藏
            setButtonMargins(0);
        }
    }

    /**
     * The margins are written into the existing layout params of the right button and progress
     * bar. The cast assumes their parents use MarginLayoutParams.
     */
    private void setButtonMargins(int margins) {
        if (rightButton != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
            layoutParams.leftMargin = margins;
            layoutParams.rightMargin = margins;
        }
        if (progressBar != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = margins;
            layoutParams.rightMargin = margins;
        }
    }

    private void updateButtonTexts() {
        // Type 0 uses the defer and upgrade-now texts with the title as given. Any other type uses
        // cancel and update, and prefixes the title with "V" and the installed version name, for
        // example "1.2.0" and "新版本" give "V1.2.0新版本".
        if (versionBean.getType() == 0) {
            leftButton.setText("暂不升级");
            rightButton.setText("马上升级");
            titleView.setText(versionBean.getVersionTitle());
        } else {
            leftButton.setText("取消");
            rightButton.setText("更新");
            String versionName = DevicesUtils.getVersionName(activity);
            titleView.setText("V" + versionName + versionBean.getVersionTitle());
        }
    }


    /**
     * Holds only a weak reference to the fragment and the application context, so a finished or
     * detached fragment does not block installation. Each UI update is skipped once the fragment
     * is gone.
     */
    private static class DownloadListener2 extends FileDownloadListener {
        //使用弱引用, 避免泄露Fragment
        private WeakReference<UpdateVersionFragment> fragmentRef;
        private Context appContext;
        //上下文和弱引用
        public DownloadListener2(@NonNull Context context, @NonNull UpdateVersionFragment
                updateVersionBannerFrag) {
            this.appContext = context.getApplicationContext();
            // The constructor changes the fragment's views right away, so it needs bound views.
            // onClick meets this because listeners are set after bindViews.
            this.fragmentRef = new WeakReference<>(updateVersionBannerFrag);

            //开始显示下载视图
            updateVersionBannerFrag.progressBar.setVisibility(View.VISIBLE);//显示下载进度条
            updateVersionBannerFrag.leftButton.setVisibility(View.GONE);//隐藏左按钮"暂不升级"或"取消"
            updateVersionBannerFrag.rightButton.setText(R.string.lib_version_download_progress);//右按钮"正在下载"
        }
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //判空
            UpdateVersionFragment fragment = fragmentRef.get();
            // Progress is dropped when the fragment has been collected or its views are not bound.
            if (fragment == null || fragment.progressBar == null) { return; }

            // An unknown or zero total is skipped, which avoids dividing by zero. For example 3 MB
            // of 12 MB gives 25, and the int cast truncates 99.9 to 99.
            if (totalBytes <= 0) { return; }
            float percent = soFarBytes * 1.0f / totalBytes * 100;
            LOG.debug(LogModule.VERSION, "Download apk, total: [%s], current: [%s], percent: [%s]", totalBytes, soFarBytes,percent);

            //设置进度条
            //soFarBytes / totalBytes = percent / 100
            fragment.progressBar.setProgress((int)percent);
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            UpdateVersionFragment fragment = fragmentRef.get();
            //下载完成后主线程显示安装
            if (fragment != null && fragment.progressBar != null) {
                // The bar fill and install text are applied only while the fragment exists, but
                // installation below runs either way.
                fragment.progressBar.setProgress(100);//进度条满
                fragment.rightButton.setText((R.string.lib_version_download_install));//右按钮更新为安装
            }
            // Installation runs 500 ms later on AppContext's handler, using the application
            // context.
            AppContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    File apk = new File(task.getPath());
                    // A missing file is only logged and no install is attempted.
                    if (apk.exists()) {
                        LOG.info(LogModule.VERSION, "下载已完成，安装APK");
                        ApkInstaller.install(appContext, apk);
                    } else {
                        LOG.warning(LogModule.VERSION, "下载文件不存在");
                    }
                }
            }, 500);
        }
        @Override
        protected void started(BaseDownloadTask task) {//下载开始时回调
            super.started(task);
            LOG.info(LogModule.VERSION, "开始下载文件");
            UpdateVersionFragment fragment = fragmentRef.get();
            // This repeats the constructor's UI changes for the moment the task actually starts.
            if (fragment != null && fragment.progressBar != null) {
                fragment.leftButton.setVisibility(View.GONE);//左按钮不可用
                fragment.rightButton.setText(R.string.lib_version_download_progress);//右按钮显示为正在下载
            }
        }
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LOG.warning(LogModule.VERSION, "暂停下载文件");
            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.progressBar != null) {
                // Only the right button text changes; the left button stays hidden.
                fragment.rightButton.setText(R.string.lib_version_download_paused);
            }
        }
        @Override
        protected void warn(BaseDownloadTask task) {
            // A warning is only logged and the UI keeps its current state.
            LOG.warning(LogModule.VERSION, "下载文件警告");
        }
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LOG.warning(LogModule.VERSION, "下载文件出错");
            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.progressBar != null) {
                // After an error the right button shows the error text. Clicking it again goes
                // through onClick and starts a new download.
                fragment.rightButton.setText(R.string.lib_version_download_error);
            }
        }
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }
    }

}
