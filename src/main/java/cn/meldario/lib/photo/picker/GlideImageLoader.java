package cn.meldario.lib.photo.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.meldario.lib.photo.easyphotos.engine.ImageLoader;

/**
 * Lazily created singleton. The second null check inside the lock stops two threads that both
 * passed the first check from each creating an instance.
 */
public class GlideImageLoader implements ImageLoader {

    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        if(instance == null) {
            synchronized (GlideImageLoader.class) {
                if(instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.c_2.c(context).a(url).a(com.bumptech.glide.load.d.c.c_2.a()).a(imageView);
    }

    @Override
    public void loadGifImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.c_2.c(context).j().a(url).a(imageView);
    }

    @Override
    public void loadBitmapImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.c_2.c(context).k().a(url).a(com.bumptech.glide.load.d.c.c_2.a()).a(imageView);
    }

    @Override
    public Bitmap loadBitmap(Context context, String url, int width, int height) throws Exception {
        return com.bumptech.glide.c_2.c(context).j().a(url).b(width, height).get();
    }
}
