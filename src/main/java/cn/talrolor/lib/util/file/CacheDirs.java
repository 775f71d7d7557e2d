/*
 * Resolves a named subdirectory of the app's cache directory and creates it on demand; the other
 * two public methods just call getDir.
 */
package cn.talrolor.lib.util.file;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录下的子目录（不存在时创建），例如 file_upload、file_download
 */
public final class CacheDirs {

    private CacheDirs() {
    }

    public static File getDir(Context context, String subdir) {
        File dir = new File(context.getCacheDir(), subdir);
        if (!dir.exists()) {
            // mkdirs also creates nested levels for a subdir like "a/b"; its result is ignored, so
            // the returned path may not exist if creation failed.
            dir.mkdirs();
        }
        return dir;
    }

    public static File get(Context context, String subdir) {
        return getDir(context, subdir);
    }

    public static File getCacheDirectory(Context context, String subdir) {
        return getDir(context, subdir);
    }
}
