/*
 * Runtime permission requests for a FragmentActivity, where each public method picks a fixed set
 * of permissions and a settings hint. requestStartupPermissions goes through Dexter, and the other
 * methods go through AndPermission. Both paths report the outcome through
 * callback.onPermissionResult. On a denial with isAlert set, they show a dialog offering to open
 * the app settings, and the user's answer arrives as onGoToSettings or onCancel. A denied request
 * can therefore reach the callback twice: first with false, then with the dialog choice.
 */
package cn.talrolor.lib.permission;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.settings.SettingsPage;
import cn.talrolor.lib.widget.dialog.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    /**
     * 申请通讯录权限
     */
    public static void requestContactsPermission(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        requestPermissionsLegacy(fragmentActivity,new String[]{Manifest.permission.READ_CONTACTS},"在设置中开启通讯录权限",true,callback);
    }

    /**
     * 申请存储卡权限
     */
    public static void requestStoragePermission(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        requestPermissionsLegacy(fragmentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},"在设置中开启存储权限",true,callback);
    }

    /**
     * 申请相机、存储相关权限
     */
    public static void requestStartupPermissions(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // This is the only request routed through Dexter, so the settings dialog follows any
        // denial, not only a permanent one.
        requestPermissions(fragmentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},"在设置中开启相机/存储权限",true,callback);
    }

    /**
     * 申请分享权限
     */
    public static void requestSharePermission(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        requestPermissionsLegacy(fragmentActivity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE},"在设置中分享权限",true,callback);
    }

    /**
     * 申请相机权限
     */
    public static void requestCameraPermission(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        requestPermissionsLegacy(fragmentActivity,new String[]{Manifest.permission.CAMERA},"在设置中开启相机权限",true,callback);
    }

    /**
     * 申请相机、存储权限
     */
    public static void requestCameraAndStoragePermission(FragmentActivity fragmentActivity, final PermissionCallback callback) {
        requestPermissionsLegacy(fragmentActivity,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},"在设置中开启相机/存储权限",true,callback);
    }

    /**
     * 定位权限
     */
    public static void requestLocationPermission(boolean isAlert,FragmentActivity activity, final PermissionCallback callback) {
        // Unlike the other requests, the caller decides through isAlert whether a denial can lead
        // to the settings dialog.
        requestPermissionsLegacy(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},"在设置中开启定位权限",isAlert,callback);
    }

    /**
     * All listed permissions are requested together and the result is all-or-nothing: one denied
     * permission out of four yields false.
     */
    private static void requestPermissions(FragmentActivity activity,String[] permissions,String deniedMessage,boolean isAlert,final PermissionCallback callback) {
         Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            LOG.info(LogModule.PERMISSION, "onGranted permissions: [%s]", Arrays.asList(permissions));
                            callback.onPermissionResult(true);

                        }else{
                            LOG.info(LogModule.PERMISSION, "onDenied permissions: [%s]", Arrays.asList(permissions));
                            callback.onPermissionResult(false);
                            // show alert dialog navigating to Settings
                            //拒绝或不再询问，前往设置
                            if(isAlert){
                                // Shown after any denial when isAlert is set, whether or not the
                                // user chose never to be asked again.
                                showGoToSettingsDialog(activity,deniedMessage,callback);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any rationale of
                        // its own. The Log.d line only records that this path was reached.
                        token.continuePermissionRequest();
                        Log.d("获取权限进入","权限");
                    }
                }).check();
    }

    /**
     * AndPermission calls onGranted when every requested permission is granted and onDenied
     * otherwise. onDenied receives the denied permissions, and that list is what gets logged and
     * checked.
     */
    private static void requestPermissionsLegacy(final FragmentActivity activity, String[] permissions, final String deniedMessage, final boolean isAlert, final PermissionCallback callback) {
        AndPermission.with(activity).runtime()
                .permission(Manifest.permission.CAMERA).permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                            LOG.info(LogModule.PERMISSION, "onGranted permissions: [%s]", permissions);
                            callback.onPermissionResult(true);

                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                LOG.info(LogModule.PERMISSION, "onDenied permissions: [%s]", permissions);
                callback.onPermissionResult(false);
                // show alert dialog navigating to Settings
                //拒绝或不再询问，前往设置
                if (AndPermission.hasAlwaysDeniedPermission(activity,permissions)&&isAlert){
                    // The dialog appears only when isAlert is set and at least one denied
                    // permission is permanently denied. In that state the system no longer
                    // prompts, so settings is the remaining route.
                    showGoToSettingsDialog(activity,deniedMessage,callback);
                }
            }
        }).start();
    }

    private static void showGoToSettingsDialog(final FragmentActivity activity,String deniedMessage, final PermissionCallback callback) {
        // The dialog has an empty title, the denied message as its text, and go-to-settings and
        // cancel buttons. A result of 1 opens settings; any other result counts as cancel.
        AlertDialog dialog = AlertDialog.newInstance("",deniedMessage, "去设置", "取消", new AlertDialog.ResultListener(){
            @Override
            public void onResult(String tag, int result, Object object) {
                if (result == 1) {
                    //前往设置
                    SettingsPage.open(activity);
                    // Fires right after the settings page is opened and does not report whether
                    // the permission was granted there.
                    callback.onGoToSettings();
                }else{
                    //拒绝或不去设置
                    callback.onCancel();
                }
            }
        });
        // Skipped when the activity is already finishing, and any exception from showing the
        // dialog is only printed. In those cases neither onGoToSettings nor onCancel is called.
        if (!activity.isFinishing()) {
            try {
                dialog.showDialog(activity,"alertDialog_permission");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
