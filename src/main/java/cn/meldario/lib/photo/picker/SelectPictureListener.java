package cn.meldario.lib.photo.picker;

import cn.meldario.lib.resource.model.FileInfo;

/**
 * 选择图片监听器
 *
 */

public interface SelectPictureListener {

    /**
     * 选择图片完成
     *
     * @param isSuccess 是否成功
     * @param errorMsg 错误消息
     * @param imageUrl 上传后的图片文件信息
     */
    public void onSelectPictureComplete(boolean isSuccess, String errorMsg, FileInfo imageUrl);
}
