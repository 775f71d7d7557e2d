package cn.meldario.lib.photo.picker;

/**
 * 拍摄完成监听器
 *
 */

public interface TakeCompleteListener {

    /**
     * 拍摄完成事件
     *
     * @param isSuccess 是否成功
     * @param errorMsg 错误消息
     * @param imageUrl 返回的图片网络存储路径
     */
    public void onTakeComplete(boolean isSuccess, String errorMsg, String imageUrl);
}
