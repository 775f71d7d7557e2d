package cn.meldario.lib.verify.personal.callback;

/**
 * 个人实名 (刷脸) 认证结果回调
 */
public interface PersonalVerifyCallback {

    /**
     * @param isCancel  是否取消 (目前总是 false)
     * @param isSuccess 是否认证成功
     * @param message   提示信息
     */
    void onPersonalVerifyComplete(boolean isCancel, boolean isSuccess, String message);
}
