/*
 * Lets the user take a photo or pick one from the gallery, uploads the chosen image and reports
 * the outcome through SelectPictureListener. showActionSheet stores the activity that later item
 * clicks use, and openCamera and openAlbum launch the external screens. The host activity must
 * forward its results to onActivityResult, which checks the image file and calls uploadImage. The
 * upload ends in onUploadComplete, which passes the uploaded FileInfo to the listener. Failures
 * and cancels along the way reach the listener with isSuccess false.
 */
package cn.meldario.lib.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.CacheDirs;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.widget.actionsheet.ActionItem;
import cn.talrolor.lib.widget.actionsheet.ActionSheet;
import cn.meldario.lib.resource.ResourceUploader;
import cn.meldario.lib.resource.upload.UploadListener;
import cn.meldario.lib.resource.model.FileInfo;
import cn.meldario.lib.resource.model.OwnerType;
import cn.meldario.lib.resource.model.ResourceType;

import java.io.File;

public class PhotoSelector implements ActionSheet.ActionSheetListener, UploadListener {

    /**
     * 请求打开相册
     */
    private static final int REQUEST_SELECT_PICTURE = 1000;

    /**
     * 请求打开拍照
     */
    private static final int REQUEST_TAKE_PHOTO = 1001;

    /**
     * fileName, fileType, sourceConfig and targetConfig go into each FileInfo that uploadImage
     * builds, and uploadTag goes to each ResourceUploader.
     */
    private final String fileName;

    private final String fileType;

    private final ResourceType sourceConfig;

    private final OwnerType targetConfig;

    private final String uploadTag;

    private final SelectPictureListener listener;

    /**
     * Replaced on every upload; holding it in a field keeps the current uploader referenced while
     * its callbacks are pending.
     */
    private ResourceUploader uploader;

    /**
     * Set when a camera capture starts and read in onActivityResult; a second capture overwrites
     * it, so only the latest file is checked.
     */
    private File cameraImageFile;

    /**
     * Only set by showActionSheet; onActionSheetItemClick passes it on, so an item click without
     * an earlier showActionSheet hands null to openCamera or openAlbum.
     */
    private FragmentActivity activity;

    public PhotoSelector(ResourceType sourceConfig, OwnerType targetConfig, String uploadTag, String fileName,
                         String fileType, SelectPictureListener listener) {
        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.uploadTag = uploadTag;
        this.fileName = fileName;
        this.fileType = fileType;
        this.listener = listener;
    }

    public void showActionSheet(final FragmentActivity activity) {
        this.activity = activity;

        ActionItem[] actionItems = new ActionItem[]{
                new ActionItem(0, "拍照"),
                new ActionItem(1, "从手机相册选择")
        };

        // This selector is the sheet's listener, so item clicks and dismissals come back to the
        // two callbacks below.
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle((String) null)
                .setMessage(null)
                .setCancelText("取消")
                .setItems(actionItems)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onActionSheetDismissed(ActionSheet actionSheet, boolean isCancel) {
        // Only a dismissal flagged as a cancel is reported, with the user-cancel message; other
        // dismissals report nothing here.
        if (isCancel) {
            listener.onSelectPictureComplete(false, "用户取消", null);
        }
    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, int position) {
        // Positions follow the order of actionItems: 0 takes a photo, 1 opens the album, and any
        // other position does nothing.
        switch (position) {
            case 0:
                openCamera(activity);
                break;
            case 1:
                openAlbum(activity);
                break;
        }
    }

    /**
     * 打开拍照
     *
     * @param fragmentActivity 当前activity
     */
    public void openCamera(final FragmentActivity fragmentActivity) {
        //检查摄像头权限
        PermissionHelper.requestCameraPermission(fragmentActivity, new PermissionCallback() {
            @Override
            public void onResult(boolean permissionUsable) {
                super.onResult(permissionUsable);

                LOG.info(LogModule.PHOTO, "success: [%s]", permissionUsable);

                // The photo path is fixed before the camera opens, for example 12345.jpg named by
                // the current millisecond in the file_upload cache dir, so onActivityResult can
                // later check whether the camera wrote it.
                if (permissionUsable) {
                    //打开摄像头权限通过，打开拍照
                    // 拍照
                    cameraImageFile = new File(CacheDirs.getDir(AppContext.get(), "file_upload"),
                            String.format("%s.jpg", System.currentTimeMillis()));

                    // A false return means the camera could not be started, so the listener is
                    // told at once with an empty message.
                    if (ApkInstaller.takePhoto(fragmentActivity, cameraImageFile, PhotoSelector.REQUEST_TAKE_PHOTO)) {
                        LOG.info(LogModule.PHOTO, "Open camera success, cameraImageFile: [%s]", cameraImageFile);
                    } else {
                        LOG.warning(LogModule.PHOTO, "Open camera failed, cameraImageFile: [%s]", cameraImageFile);
                        listener.onSelectPictureComplete(false, "", null);
                    }
                } else {
                    //摄像头权限未通过
                    listener.onSelectPictureComplete(false, "", null);
                }
            }
        });
    }

    /**
     * 打开相册
     *
     * @param activity 当前activity
     */
    public void openAlbum(FragmentActivity activity) {
        //相册
        if (ApkInstaller.pickImage(activity, REQUEST_SELECT_PICTURE)) {
            LOG.info(LogModule.PHOTO, "Open photo success");
        } else {
            LOG.warning(LogModule.PHOTO, "Open photo failed");
            listener.onSelectPictureComplete(false, "打开相册失败", null);
        }
    }

    /**
     * 拍照或者从手机相册中选择照片的回调方法
     *
     * @param requestCode 请求编码
     * @param resultCode  返回结果
     * @param data        请求传递参数
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success is judged by whether the camera wrote cameraImageFile, not by resultCode;
        // resultCode only chooses between the cancel and failure messages.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // 拍照返回
            if (cameraImageFile != null && cameraImageFile.exists()) {
                LOG.info(LogModule.PHOTO, "Take photo success, cameraImageFile: [%s]", cameraImageFile);
                uploadImage(cameraImageFile.getAbsolutePath());
            } else {
                String errorMsg = null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    errorMsg = "用户取消";
                } else {
                    errorMsg = "拍照失败";
                }

                LOG.warning(LogModule.PHOTO, "Take photo failed, errorMsg: [%s]", errorMsg);
                listener.onSelectPictureComplete(false, errorMsg, null);
            }
        } else if (requestCode == REQUEST_SELECT_PICTURE) {
            // 相册返回
            Uri originalUri = null;
            // The URI is read only on RESULT_OK; otherwise imagePath stays null and the else
            // branch reports a cancel or failure.
            if (resultCode == Activity.RESULT_OK) {
                originalUri = ApkInstaller.getResultUri(AppContext.get(), data);
            }

            String imagePath = null;
            if (originalUri != null) {
                imagePath = ApkInstaller.getPathFromUri(AppContext.get(), originalUri);
            }

            if (StringUtils.isNotEmpty(imagePath) && new File(imagePath).exists()) {
                // 选择成功
                LOG.info(LogModule.PHOTO, "Select photo success, imagePath: [%s]", imagePath);
                uploadImage(imagePath);
            } else {
                String errorMsg = null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    errorMsg = "用户取消";
                } else {
                    errorMsg = "选择图片失败";
                }

                LOG.warning(LogModule.PHOTO, "Select photo failed, errorMsg: [%s]", errorMsg);
                listener.onSelectPictureComplete(false, errorMsg, null);
            }
        }
    }

    /**
     * 上传图片
     *
     * @param imagePath 图片路径
     */
    private void uploadImage(String imagePath) {
        //自定义扩展名
        FileInfo imageInfo = new FileInfo(fileName, fileType, targetConfig, sourceConfig, true, imagePath, false);
        // The extension is set to .jpg for both camera and gallery images, whatever the source
        // file's own extension.
        imageInfo.setExtension(".jpg");

        //上传文件
        uploader = new ResourceUploader(AppContext.get(), uploadTag, this);
        // Completion arrives through onUploadComplete on this object, which was passed as the
        // upload listener.
        uploader.upload(imageInfo);
    }

    @Override
    public void onUploadProgress(@NonNull FileInfo fileInfo, float progress) {

    }

    @Override
    public void onUploadComplete(boolean success, @NonNull FileInfo fileInfo) {
        // Success is decided by whether the uploaded FileInfo has a non-empty URL; the success
        // flag is not read.
        if (StringUtils.isNotEmpty(fileInfo.getUrl())) {
            LOG.info(LogModule.PHOTO, "File Upload success, imageUrl: [%s]", fileInfo.getUrl());
            listener.onSelectPictureComplete(true, "", fileInfo);
        } else {
            LOG.warning(LogModule.PHOTO, "File Upload failed, uploadFile: [%s]", fileInfo);
            listener.onSelectPictureComplete(false, "上传失败", null);
        }
    }

    /**
     * 获取到图片路径
     *
     * @param imagePath 图片路径
     */
    private void onImagePath(String imagePath) {

    }
}
