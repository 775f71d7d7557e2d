/*
 * Exposes photo actions to JavaScript in a web page. selectPicture parses a JSON request and opens
 * the album, the camera or a choice sheet. takePhoto opens the choice sheet with fixed values, and
 * goWitnessPage starts WitnessPhotoActivity. Each selection creates a new PhotoSelector in
 * photoManager, which gets the activity results forwarded from the host and reports back through
 * onSelectPictureComplete. That callback passes the success flag, the message and the file's JSON
 * to the page through PhotoWebCallback, unless the WebView is detached.
 */
package cn.meldario.lib.photo.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.lib.photo.activity.WitnessPhotoActivity;
import cn.meldario.lib.photo.model.SelectPictureJSParameter;
import cn.meldario.lib.photo.picker.PhotoSelector;
import cn.meldario.lib.photo.picker.SelectPictureListener;
import cn.meldario.lib.photo.webview.PhotoWebCallback;
import cn.meldario.lib.resource.model.FileInfo;
import cn.meldario.lib.resource.model.OwnerType;
import cn.meldario.lib.resource.model.ResourceType;

/**
 * 描述: 相册/相机 操作对象
 */
@Keep
public class PhotoJSInterface extends SimpleJSInterface implements SelectPictureListener {
    /**
     * 图片选择对象
     */
    private PhotoSelector photoManager;

    @JavascriptInterface
    public void selectPicture(final String json) {
        LOG.info(LogModule.PHOTO, "json: [%s]", json);

        execute(new Runnable() {
            @Override
            public void run() {
                // When the click check fails, this returns without calling
                // onSelectPictureComplete, so the page gets no result for that call.
                if (!canPerformClickAction("PhotoJSInterface.selectPicture")) {
                    return;
                }

                SelectPictureJSParameter parameter = JsonUtils.parseObject(json, SelectPictureJSParameter.class);

                // A null parse result, or a missing owner type, user id, business type or resource
                // type, reports failure with a null file. The page then receives an empty string
                // for the file.
                if (parameter == null || !parameter.isValid()) {
                    onSelectPictureComplete(false, "参数不合法", null);
                } else {
                    // Replaces any earlier selector, so only the latest request gets the activity
                    // results forwarded below.
                    photoManager = new PhotoSelector(parameter.getResourceType(), parameter.getOwnerType(), parameter.getUserId(),
                            parameter.getCompanyId(), parameter.getBusinessType(), PhotoJSInterface.this);

                    switch (parameter.getActionType()) {
                        case SelectPictureJSParameter.TYPE_SELECT_PHOTO:
                            photoManager.openAlbum(getActivity());
                            break;
                        case SelectPictureJSParameter.TYPE_TAKE_PHOTO:
                            photoManager.openCamera(getActivity());
                            break;
                        case SelectPictureJSParameter.TYPE_DEFAULT:
                            photoManager.showActionSheet(getActivity());
                            break;
                        // An unknown action type opens nothing and sends no callback, although
                        // isValid has already passed.
                        default:
                            break;
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void takePhoto() {
        // Uses fixed private-resource and user-owner values with empty ids. Unlike selectPicture,
        // this skips the click check.
        execute(new Runnable() {
            @Override
            public void run() {
                photoManager = new PhotoSelector(ResourceType.PRIVATE_RESOURCE, OwnerType.USER, "", "", "", PhotoJSInterface.this);
                photoManager.showActionSheet(getActivity());
            }
        });
    }
    @JavascriptInterface
    public void goWitnessPage(final String json) {
        LOG.info(LogModule.PHOTO, "项目见证页面json: [%s]", json);
        // Falls back to the application context when no activity is on the stack.
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        Intent intent = new Intent(context, WitnessPhotoActivity.class);
        // A context that is not an activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("json", json);
        // Hands this object to the witness screen as its callback before the screen is started.
        WitnessPhotoActivity.setCallback(this);
        context.startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoManager stays null until selectPicture or takePhoto has run, so any result that
        // arrives earlier is ignored.
        if (photoManager != null) {
            photoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelectPictureComplete(boolean isSuccess, String message, FileInfo fileInfo) {
        // Drops the result when the WebView is gone, because there is no page left to call.
        if (isWebViewDetached()) {
            LOG.warning(LogModule.PHOTO, "WebView detached");
            return;
        }
        PhotoWebCallback jsMethod = findJSMethod(PhotoWebCallback.class);
        if (jsMethod != null) {
            jsMethod.invokeSelectPictureCallback(isSuccess, message, fileInfo != null ? fileInfo.toJsonString() : "");
        } else {
            LOG.warning(LogModule.PHOTO, "Can not find [PhotoJSMethod]");
        }
    }
}
