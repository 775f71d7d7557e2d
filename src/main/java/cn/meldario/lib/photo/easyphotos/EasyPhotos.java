/*
 * Static entry point for picking images. a stores the image loader and returns an AlbumBuilder;
 * its setters record the maximum count, minimum file size and FileProvider authority, and i
 * launches EasyPhotosActivity for a result with those values as extras. The selection returns to
 * the calling activity's onActivityResult under the RESULT_* keys below.
 */
package cn.meldario.lib.photo.easyphotos;

import android.app.Activity;
import android.content.Intent;

import cn.meldario.lib.photo.easyphotos.engine.ImageLoader;
import cn.meldario.lib.photo.easyphotos.ui.EasyPhotosActivity;

/**
 * 相册入口: a(activity, isShowCamera, imageLoader) 返回相册设置, 最后 i(requestCode) 打开相册.
 * 结果 Intent 中: keyOfEasyPhotosResult (ArrayList&lt;Photo&gt;), keyOfEasyPhotosResultPaths,
 * keyOfEasyPhotosResultSelectedOriginal.
 */
public class EasyPhotos {

    /**
     * Keys written by EasyPhotosActivity into the result Intent; callers must read with exactly
     * these strings.
     */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    /**
     * 图片加载引擎, 预览时使用
     */
    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 创建相册 (createAlbum)
     */
    public static AlbumBuilder a(Activity activity, boolean isShowCamera, ImageLoader loader) {
        // isShowCamera is not used; only the loader is kept, and the builder gets the calling
        // activity.
        imageLoader = loader;
        return new AlbumBuilder(activity);
    }

    /**
     * 相册设置
     */
    public static class AlbumBuilder {
        private final Activity activity;
        /**
         * Stays null unless a(String) is called, and the null is still put into the launch Intent.
         */
        private String fileProviderAuthority;
        /**
         * Defaults to 0, which lets files of any size through the length check in
         * EasyPhotosActivity.
         */
        private int minFileSize;
        /**
         * Defaults to single selection; only a value above 1 makes the gallery allow multiple
         * picks.
         */
        private int count = 1;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * FileProvider 的 authority
         */
        public AlbumBuilder a(String authority) {
            this.fileProviderAuthority = authority;
            return this;
        }

        /**
         * 是否显示拼图按钮 (本相册没有拼图按钮, 忽略)
         */
        public AlbumBuilder d(boolean show) {
            // Accepts the flag and returns this unchanged, only so call chains keep working.
            return this;
        }

        /**
         * 最小文件大小 (字节), 小于它的图片不显示
         */
        public AlbumBuilder c(int minSize) {
            this.minFileSize = minSize;
            return this;
        }

        /**
         * 是否显示原图按钮 (本相册没有原图按钮, 忽略)
         */
        public AlbumBuilder a(boolean show) {
            // Same as the other ignored flag: nothing is stored, the builder is returned for
            // chaining.
            return this;
        }

        /**
         * 最多可选张数
         */
        public AlbumBuilder b(int count) {
            // Stored without bounds checks; EasyPhotosActivity stops adding photos once this many
            // pass its filters.
            this.count = count;
            return this;
        }

        /**
         * 打开相册
         */
        public void i(int requestCode) {
            Intent intent = new Intent(activity, EasyPhotosActivity.class);
            intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
            intent.putExtra(EasyPhotosActivity.EXTRA_MIN_FILE_SIZE, minFileSize);
            intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, fileProviderAuthority);
            // The requestCode comes back unchanged in the caller's onActivityResult, which is how
            // the caller tells this result apart.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
