/*
 * Image display contract: PhotoPreviewDialog calls loadImage with a file path and an ImageView;
 * loadBitmap returns a Bitmap for a target width and height and may throw any exception.
 */
package cn.meldario.lib.photo.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载引擎, 相册和预览通过它显示图片
 */
public interface ImageLoader {

    void loadImage(Context context, String url, ImageView imageView);

    void loadGifImage(Context context, String url, ImageView imageView);

    void loadBitmapImage(Context context, String url, ImageView imageView);

    Bitmap loadBitmap(Context context, String url, int width, int height) throws Exception;
}
