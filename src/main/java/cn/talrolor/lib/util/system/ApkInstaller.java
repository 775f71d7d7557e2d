/*
 * Builds and starts system intents to install an APK, open a URL, take a photo or pick an image,
 * and turns a picked image into a local file path. Files shared with other apps go through
 * getUriForFile, which on Android 7.0 and above uses a FileProvider with authority
 * "<package>.fileProvider"; that provider must be declared and cover the file's directory, or
 * FileProvider throws IllegalArgumentException. Plain launches catch only
 * ActivityNotFoundException, while launches for a result also catch SecurityException. Photo and
 * pick results come back to the activity's onActivityResult under the given requestCode, and
 * getResultUri and getPathFromUri then read them.
 */
package cn.talrolor.lib.util.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 调起系统页面：安装APK、浏览器打开链接、拍照、相册选图，以及选图结果的解析
 */
public final class ApkInstaller {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private ApkInstaller() {
    }

    /**
     * 安装已下载的APK
     */
    public static void install(Context context, File apk) {
        // Does nothing when the APK file is absent; there is no error result.
        if (context == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the package installer read the content URI that getUriForFile returns on newer
        // systems.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUriForFile(context, apk), APK_MIME_TYPE);
        // Whether an installer was found is not reported to the caller.
        startSafely(context, intent);
    }

    /**
     * 网页中的下载链接交给系统（浏览器/下载器）处理
     */
    public static void install(Context context, String url, boolean newTask) {
        // Only passes the URL to openUrl, with its boolean result dropped.
        openUrl(context, url, newTask);
    }

    /**
     * 用系统浏览器打开链接
     */
    public static boolean openUrl(Context context, String url, boolean newTask) {
        // Returns false without starting anything for a null context or a null or empty URL.
        if (context == null || url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // True only when an activity was started for the URL.
        return startSafely(context, intent);
    }

    /**
     * 打开相机拍照，照片写入 outputFile
     *
     * @return 是否成功打开相机
     */
    public static boolean takePhoto(FragmentActivity activity, File outputFile, int requestCode) {
        if (activity == null || outputFile == null) {
            return false;
        }
        File parent = outputFile.getParentFile();
        // The mkdirs result is not checked, so the camera may be handed a path whose directory is
        // missing.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, outputFile));
        // Both grants let the camera app write the photo to the shared URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return startForResult(activity, intent, requestCode);
    }

    /**
     * 打开相册选择图片
     *
     * @return 是否成功打开相册
     */
    public static boolean pickImage(FragmentActivity activity, int requestCode) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return startForResult(activity, intent, requestCode);
    }

    /**
     * 选图返回的Uri
     */
    public static Uri getResultUri(Context context, Intent data) {
        // The context is not used; a null result intent gives null.
        return data == null ? null : data.getData();
    }

    /**
     * Uri 对应的本地文件路径；无法直接取得路径的内容会复制到缓存目录
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // file URIs return their path directly, without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column; if it is missing, empty or the query throws,
            // the method falls through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A path reported by the provider is used only if that file actually exists.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The copy is always named "pick_<millis>.jpg", whatever the source's real format.
        File target = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which ends the copy with null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Returns the cache copy's absolute path only after every byte has been written.
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 7.0 及以上通过 FileProvider（authority: 包名.fileProvider）共享文件
     */
    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    private static boolean startForResult(FragmentActivity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            // False tells callers such as takePhoto and pickImage that nothing was opened.
            return false;
        } catch (SecurityException e) {
            // A launch refused by the system with SecurityException also reports false instead of
            // throwing.
            return false;
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; other exceptions reach the caller.
     */
    private static boolean startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
