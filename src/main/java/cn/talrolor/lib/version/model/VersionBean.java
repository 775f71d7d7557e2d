/*
 * Parcelable holder for one entry of the version config: name, numeric code, download URL, title,
 * HTML notes, force flag, prompt flag and check type. Fields are filled through setters and
 * carried between components by Parcel. isNeedUpdate compares the code with the installed app's
 * version code from DevicesUtils.
 */
package cn.talrolor.lib.version.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 版本信息, 由版本配置文件 {"data":[{...}]} 的第一项解析
 */
public class VersionBean implements Parcelable {

    // 版本名
    private String versionName;
    // 版本号
    private int versionCode;
    // APK下载地址
    private String versionUrl;
    // 标题
    private String versionTitle;
    // 更新内容(HTML)
    private String versionContent;
    // 是否强制更新: 0否, 其他为是
    private int isForceUpdating;
    // 是否不弹出更新提示
    private boolean showUpdate;
    // 检查类型: 0启动时检查, 1页面主动检查
    private int type;

    /**
     * Fields start at null, 0 and false until setters fill them.
     */
    public VersionBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both, or every later value is read from the wrong position.
     */
    protected VersionBean(Parcel in) {
        versionName = in.readString();
        versionCode = in.readInt();
        versionUrl = in.readString();
        versionTitle = in.readString();
        versionContent = in.readString();
        isForceUpdating = in.readInt();
        // The boolean travels as a byte, 1 for true, so any non-zero byte reads as true.
        showUpdate = in.readByte() != 0;
        type = in.readInt();
    }

    /**
     * Static creator that Android's Parcelable contract requires to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<VersionBean> CREATOR = new Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel in) {
            return new VersionBean(in);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(versionUrl);
        dest.writeString(versionTitle);
        dest.writeString(versionContent);
        dest.writeInt(isForceUpdating);
        // Uses the same one-byte encoding the reading constructor expects.
        dest.writeByte((byte) (showUpdate ? 1 : 0));
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getVersionTitle() {
        return versionTitle;
    }

    public void setVersionTitle(String versionTitle) {
        this.versionTitle = versionTitle;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public int getIsForceUpdating() {
        return isForceUpdating;
    }

    public void setIsForceUpdating(int isForceUpdating) {
        this.isForceUpdating = isForceUpdating;
    }

    /**
     * 是否强制更新
     */
    public boolean isForceUpdate() {
        // Any non-zero value counts, so 1 and 2 both mean forced, while 0 means optional.
        return isForceUpdating != 0;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 版本号大于已安装的版本号时需要更新
     */
    public boolean isNeedUpdate() {
        // The check is strictly greater: a config code of 105 against an installed 105 reports no
        // update. A bean whose code was never set stays 0.
        return versionCode > DevicesUtils.getVersionCode(AppContext.getContext());
    }
}
