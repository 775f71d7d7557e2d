/*
 * Answers a web page's file-upload request with one image, taken from the gallery or the camera.
 * An open call stores the pending callback and asks for camera and storage permission on the top
 * activity. If permission is denied, every pending callback gets null. If it is granted, a bottom
 * dialog offers gallery or camera and starts the matching activity. The host must pass activity
 * results to handleActivityResult, which maps them to URIs. Every callback field is set to null
 * once it has been answered, so each request is answered only once.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.dialog.PhotoBottomDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.CacheDirs;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import java.io.File;

/**
 * The file chooser which picks an image from the gallery or the camera for the web view.
 */
public class DefaultFileChooser implements FileChooser {

    /**
     * These request codes let handleActivityResult tell gallery results from camera results. The
     * host must forward results with the codes unchanged.
     */
    private final static int REQUEST_PICK_IMAGE = 10000;
    private final static int REQUEST_CAPTURE_IMAGE = 10001;
    /**
     * Callback for a single URI, set by the openFileChooser variants. When both callbacks are
     * pending, results go to filesCallback instead.
     */
    private FileChooserCallback<Uri> fileCallback;
    private FileChooserCallback<Uri[]> filesCallback;
    private PhotoBottomDialog photoDialog;
    /**
     * Set to true once the user picks gallery or camera. The cancel listener reads it, so a cancel
     * that follows a choice does not answer the callback with null.
     */
    boolean dialogAccepted = false;
    /**
     * Where the camera is told to write the photo. It is reported to the array callback when the
     * capture succeeded and its result carries no data URI.
     */
    Uri cameraUri;
    private Fragment fragment;
    /**
     * Camera output file, named after the current time in milliseconds with a .jpg extension,
     * inside the file_upload cache directory.
     */
    private File cameraFile;

    public DefaultFileChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Keep
    public void openFileChooser(FileChooserCallback<Uri> uploadMsg) {
        this.fileCallback = uploadMsg;
        requestPermissionAndChoose();
    }

    @Override
    @Keep
    public void openFileChooser(FileChooserCallback uploadMsg, String acceptType) {
        this.fileCallback = uploadMsg;
        requestPermissionAndChoose();
    }

    @Override
    @Keep
    public void openFileChooser(FileChooserCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.fileCallback = uploadMsg;
        requestPermissionAndChoose();
    }

    @Override
    @Keep
    public boolean onShowFileChooser(FileChooserCallback<Uri[]> filePathCallback) {
        this.filesCallback = filePathCallback;
        requestPermissionAndChoose();
        // Always reports the request as handled. The answer arrives later through filesCallback.
        return true;
    }

    private void requestPermissionAndChoose() {
        // The top activity must be a FragmentActivity, because it is cast here, and the dialog
        // opens on that same activity.
        PermissionHelper.requestCameraAndStoragePermission((FragmentActivity) ActivityStack.getInstance().getTopActivity(), new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                super.onResult(success);
                LOG.info(LogModule.WEBVIEW, "success: [%s]", success);
                if (success) {
                    showPhotoDialog(ActivityStack.getInstance().getTopActivity());
                } else {
                    // On denial, both pending callbacks are answered with null and cleared, so the
                    // page is not left waiting.
                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                        filesCallback = null;
                    }
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            }
        });
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if ((this.fileCallback == null) && (this.filesCallback == null)) {
                return;
            }

            // Null when the user cancelled or no intent came back.
            Uri result = ((intent == null) || (resultCode != Activity.RESULT_OK)) ? null : intent.getData();

            // The array callback takes priority, and handleMultipleResult also reads clip data for
            // it.
            if (this.filesCallback != null) {
                handleMultipleResult(requestCode, resultCode, intent);
            } else if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(result);
                this.fileCallback = null;
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if ((this.fileCallback == null) && (this.filesCallback == null)) {
                return;
            }

            // The camera writes to EXTRA_OUTPUT and may return no data URI. The array callback
            // then receives cameraUri when the capture succeeded, while the single callback
            // receives the possibly null result.
            Uri result = ((intent != null) && (resultCode == Activity.RESULT_OK)) ? intent.getData() : null;

            // Example: RESULT_OK with an intent that carries no data sends {cameraUri} to
            // filesCallback, but null to fileCallback. Any other result code sends null to both.
            if (this.filesCallback != null) {
                if (result != null) {
                    this.filesCallback.onReceiveValue(new Uri[]{result});
                    this.filesCallback = null;
                } else {
                    this.filesCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{cameraUri} : null);
                    this.filesCallback = null;
                }
            } else if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(result);
                this.fileCallback = null;
            }
        }
    }

    @TargetApi(21)
    private void handleMultipleResult(int requestCode, int resultCode, Intent intent) {
        // Guards against being called for another request code or with no array callback pending.
        if ((requestCode != REQUEST_PICK_IMAGE) || (filesCallback == null)) {
            return;
        }

        Uri[] results = null;

        if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            // Clip data holds several selected items, and each item contributes its URI at the
            // same index.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);

                    results[i] = item.getUri();
                }
            }

            // A data string replaces any clip results. For example, three clip items plus a data
            // string yield a one-element array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Results stay null when the user cancelled or the intent carried neither clip data nor a
        // data string.
        filesCallback.onReceiveValue(results);
        filesCallback = null;
    }

    private void dismissPhotoDialog() {
        if (photoDialog != null) {
            photoDialog.cancel();
            photoDialog = null;
        }

        //如果没有点击任何选项，回调空结果
        if (!dialogAccepted) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
    }

    public void showPhotoDialog(final Activity activity) {
        // Reset for each dialog, so a choice made in an earlier dialog cannot stop a later cancel
        // from sending null.
        dialogAccepted = false;

        photoDialog = new PhotoBottomDialog(1, activity, new PhotoBottomDialog.PhotoListener() {
            @Override
            public void onResult(Dialog dialog, boolean success, String result) {
                // Only "photo" and "camera" count as a choice; any other result is treated as
                // cancel and answers the pending callback with null.
                if (result.equals("photo")) {
                    dialogAccepted = true;
                    // The activity is launched before the dialog is dismissed. Dismissing does not
                    // fire the cancel listener.
                    openGallery();
                    dialog.dismiss();
                } else if (result.equals("camera")) {
                    dialogAccepted = true;
                    openCamera();
                    dialog.dismiss();
                } else {
                    dialogAccepted = false;
                    dialog.dismiss();

                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                        filesCallback = null;
                    }
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            }
        });

        photoDialog.show();
        // Back press or an outside touch cancels the dialog. Without a prior choice, the pending
        // callback gets null.
        photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!dialogAccepted) {
                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                        filesCallback = null;
                    }
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            }
        });
    }

    private void openGallery() {
        Log.d("devlog", "*****************打开图库********************");
        // Picks from the external image store through a system chooser. The result returns to the
        // fragment, which must forward it to handleActivityResult.
        Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(Intent.createChooser(selectImageIntent, "请选择图片"), REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        Log.d("devlog", "*****************打开相机********************");
        // Cleared first, then set again in both branches below to the URI that is passed as
        // EXTRA_OUTPUT.
        cameraUri = null;
        cameraFile = new File(CacheDirs.getDir(AppContext.getContext(), "file_upload"), String.format("%s.jpg", System.currentTimeMillis()));
        Activity activity = ActivityStack.getInstance().getTopActivity();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            captureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority must match a FileProvider declared with the package name plus
            // ".fileProvider". The write grant set above lets the camera app write to this content
            // URI.
            cameraUri = FileProvider.getUriForFile(activity, AppContext.getContext().getApplicationInfo().packageName + ".fileProvider", cameraFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        // Started from the top activity, not the fragment, so that activity receives the
        // REQUEST_CAPTURE_IMAGE result and must forward it.
        activity.startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
    }
}
