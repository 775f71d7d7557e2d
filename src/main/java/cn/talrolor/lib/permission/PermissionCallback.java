package cn.talrolor.lib.permission;

/**
 * 权限申请结果回调, 按需覆盖
 */
public abstract class PermissionCallback {

    /**
     * 权限申请结果, 同{@link #onResult(boolean)}
     */
    public void onPermissionResult(boolean granted) {
        onResult(granted);
    }

    /**
     * @param granted 是否全部授予
     */
    public void onResult(boolean granted) {
    }

    /**
     * 被永久拒绝后选择了前往设置
     */
    public void onGoToSettings() {
    }

    /**
     * 被永久拒绝后取消前往设置
     */
    public void onCancel() {
    }
}
