/*
 * Coordinates app updates through a lazily created singleton. init stores an application context,
 * icon, channel and options and sets up the downloader, and the later calls rely on that stored
 * context. Update checks read a named config text, parse the first entry of its data array into a
 * version bean, and filter it by need, ignore marks and the show flag before a dialog is opened.
 * Ignore and read marks are boolean preferences keyed by version name. The download methods skip
 * empty URLs and hand the work to the APK download helper, with or without a listener.
 */
package cn.talrolor.lib.version.update;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.preference.PreferenceUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.version.dialog.UpdateVersionDialog;
import cn.talrolor.lib.version.download.ApkDownloadHelper;
import cn.talrolor.lib.version.model.VersionBean;
import cn.talrolor.lib.version.model.VersionInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * APK更新管理类
 */
public class UpdateManager {
    /**
     * Created on the first getInstance call and then shared by every caller, including the dialog.
     */
    private static UpdateManager instance = null;

    /**
     * Drawable resource handed to the download helper by downloadUrl.
     */
    private @DrawableRes
    int iconRes;
    /**
     * Channel string handed to the download helper by downloadUrl.
     */
    private String channel;
    private Context context = null;
    private UpdateOptions config = null;

    /**
     * Last dialog opened for types other than 1. It is used to avoid stacking a second dialog over
     * one that is still showing on the same activity.
     */
    private UpdateVersionDialog dialog;

    private UpdateManager() {

    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化APK更新管理
     */
    public void init(Context _context, int _iconRes, String _channel, UpdateOptions _config) {
        // Only the application context is kept, so the singleton holds no activity. Preferences
        // and downloads use this context.
        this.context = _context.getApplicationContext();
        this.iconRes = _iconRes;
        this.channel = _channel;
        this.config = _config;
        // Sets up the file downloader, which has to happen before the listener-based downloads
        // start.
        FileDownloader.setup(_context);
    }

    /**
     * 下载版本
     */
    public void downloadVersion(@NonNull VersionBean _version) {
        // A null bean or an empty URL does nothing; false means the download progress is not
        // hidden.
        if (_version != null && !TextUtils.isEmpty(_version.getVersionUrl())) {
            String url = _version.getVersionUrl();
            downloadUrl(url, false);
        }
    }

    /**
     * 下载Url地址
     */
    public void downloadUrl(@NonNull String _url, boolean _isHideProgress) {
        if (!TextUtils.isEmpty(_url)) {
            ApkDownloadHelper.startDownload(context, iconRes, channel, _url, _isHideProgress);
        }
    }

    /**
     * 下载版本文件
     */
    public void downloadVersionWithListener(@NonNull VersionBean _version, @Nullable FileDownloadListener _listener) {
        // The bean must not be null, because it is dereferenced at once. Its version name is
        // passed to the helper along with the URL.
        if (!TextUtils.isEmpty(_version.getVersionUrl())) {
            String url = _version.getVersionUrl();
            ApkDownloadHelper.startDownloadWithListener(context, url, _version.getVersionName(), false, _listener);
        }
    }

    /**
     * 下载文件，并回调监听
     */
    public void downloadUrlWithListener(@NonNull String _url, boolean _isHideProgress, @Nullable FileDownloadListener _listener) {
        if (!TextUtils.isEmpty(_url)) {
            // Passes an empty string where downloadVersionWithListener passes the version name.
            ApkDownloadHelper.startDownloadWithListener(context, _url, "", _isHideProgress, _listener);
        }
    }

    /**
     * 判断指定版本是否已被忽略
     */
    public boolean isVersionIgnored(@Nullable String _versionName) {
        if (TextUtils.isEmpty(_versionName)) {
            return false;
        }

        // The bare version name is the preference key, e.g. "1.1.0" reads true once
        // ignoreVersion("1.1.0") has run. Names never marked read as false.
        return PreferenceUtils.getInstance(context).getBoolean(_versionName, false);
    }

    /**
     * 标记忽略指定的版本
     */
    public void ignoreVersion(@Nullable String _versionName) {
        if (!TextUtils.isEmpty(_versionName)) {
            PreferenceUtils.getInstance(context).put(_versionName, true);
        }
    }

    /**
     * 是否有版本可以更新
     */
    public boolean isUpdateAvailable(Activity _activity, String _configName, int _type) {
        // True only when the config text is non-empty and checkVersion keeps the bean for the
        // given type; any exception yields false.
        boolean bConfigResult = false;
        try {
            String sConfigContent = ConfigManager.getInstance().readConfigText(_configName);
            if (StringUtils.isNotEmpty(sConfigContent)) {
                VersionBean version = getInstance().checkVersion(sConfigContent, _type);
                if (version != null) {
                    bConfigResult = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bConfigResult;
    }

    /**
     * 校验版本
     */
    public void checkUpdate(final Activity _activity, String _configName, final int _type) {
        // Nothing is shown when the config is empty, when the bean is filtered out, or when the
        // activity is not a FragmentActivity or is finishing.
        LOG.info(LogModule.VERSION, "Start checkUpdate");
        String configContent = ConfigManager.getInstance().readConfigText(_configName);
        if (StringUtils.isNotEmpty(configContent)) {
            final VersionBean version = getInstance().checkVersion(configContent, _type);
            if (version == null) {
                // 忽略此版本
            } else {
                // The type is stored on the bean before the dialog is built, because the dialog
                // picks its labels from it in onCreate.
                version.setType(_type);

                if (_activity instanceof FragmentActivity && !_activity.isFinishing()) {
                    FragmentActivity activity = (FragmentActivity) _activity;
                    try {
                        // Type 1 always opens a new, untracked dialog. Other types create one only
                        // if none is tracked, the tracked one is not showing, or it belongs to
                        // another activity, so a repeat check on the same screen shows nothing
                        // new.
                        if (_type == 1) {
                            UpdateVersionDialog dialog = new UpdateVersionDialog(activity, version);
                            dialog.show();
                            // Applied after show(), so from then on a back press no longer closes
                            // the dialog and only its buttons do.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        } else if (this.dialog == null || !this.dialog.isShowing() || this.dialog.getOwnerActivity() != activity) {
                            this.dialog = new UpdateVersionDialog(activity, version);
                            this.dialog.setOwnerActivity(activity);
                            this.dialog.show();
                            this.dialog.setCancelable(false);
                            this.dialog.setCanceledOnTouchOutside(false);
                        }
                    } catch (Exception exception) {
                        LOG.error(LogModule.VERSION, exception, "Show UpdateVersionFragment error");
                    }
                } else {
                    LOG.warning(LogModule.VERSION, "Cannot show UpdateVersionFragment, activity is not available");
                }
            }
        } else {
            LOG.warning(LogModule.VERSION, "Cannot get config file, configName: [%s]", _configName);
        }
    }

    /**
     * 标记单个版本的消息已读
     */
    public void markRead(@Nullable String _versionName) {
        if (!TextUtils.isEmpty(_versionName)) {
            // Read marks use a "read" prefix, so they never share a key with ignore marks: version
            // 1.2.0 is stored under read1.2.0.
            PreferenceUtils.getInstance(context).put("read" + _versionName, true);
        }
    }

    /**
     * 单个版本的消息是否已读
     */
    public boolean isRead(@Nullable String _versionName) {
        if (TextUtils.isEmpty(_versionName)) {
            return false;
        }
        return PreferenceUtils.getInstance(context).getBoolean("read" + _versionName, false);
    }

    /**
     * 是否有新版
     */
    public Boolean hasNewVersion() {
        // Reads a fixed config path and returns true only when its version code exceeds the
        // installed one and that version is not marked read. E.g. installed 10 with an unread
        // config of 11 gives true, while a config of 11 already read, or of 10, gives false.
        // Failures return false.
        try {
            ConfigManager configManager = ConfigManager.getInstance();

            String readConfigText = configManager.readConfigText("huijiaoyi/version.config");
            VersionBean version = parseVersionBean(readConfigText);

            if (version != null) {
                int nVersionCode = DevicesUtils.getVersionCode(AppContext.getContext());
                LOG.warning(LogModule.VERSION, "版本对比: [%s],[%s],[%s]",nVersionCode,version.getVersionCode(),version.getVersionName());

                if (version.getVersionCode() > nVersionCode) {
                    if (!isRead(version.getVersionName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * 校验版本号
     */
    public VersionBean checkVersion(final String _configContent, final int _type) {
        // Returns null when no update is needed, when the type is 0 and the version is not forced
        // and is ignored, or when isShowUpdate is true; otherwise it returns the bean. A null
        // parse result makes the first call throw inside the try, the exception is swallowed, and
        // null is returned.
        final VersionBean version = parseVersionBean(_configContent);

        try {
            if (!version.isNeedUpdate()) {
                return null;
            } else if (_type == 0 && !version.isForceUpdate() && isVersionIgnored(version.getVersionName())) {
                return null;
            } else if (version.isShowUpdate()) {
                return null;
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 解析获取版本信息
     */
    private @Nullable
    VersionInfo parseVersionInfo(String _configContent) {
        try {
            if (StringUtils.isNotEmpty(_configContent)) {
                return JSON.parseObject(_configContent, VersionInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析获取版本信息
     */
    private @Nullable
    VersionBean parseVersionBean(String _configContent) {
        // Expects an object with a "data" array and maps only its first element, turned back into
        // text, to a bean; e.g. {"data":[{…},{…}]} keeps only the first entry. A missing array
        // gives null, and an empty array throws on get(0) and also ends in null.
        try {
            if (StringUtils.isNotEmpty(_configContent)) {
                JSONObject parseObject = JSON.parseObject(_configContent);
                if (parseObject != null) {
                    JSONArray jsonArray = parseObject.getJSONArray("data");
                    if (jsonArray != null) {
                        return JSON.parseObject(jsonArray.get(0).toString(),VersionBean.class);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
