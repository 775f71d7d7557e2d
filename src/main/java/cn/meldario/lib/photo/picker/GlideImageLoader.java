/*
 * Adapts Glide to the picker's ImageLoader interface through one lazily created shared instance.
 * Each method starts a Glide request scoped to the given context and hands the result to an
 * ImageView, except loadBitmap, which returns the decoded Bitmap itself.
 */
package cn.meldario.lib.photo.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.meldario.lib.photo.easyphotos.engine.ImageLoader;

public class GlideImageLoader implements ImageLoader {

    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two loaders.
     */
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
        com.bumptech.glide.Glide.with(context).load(url).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public void loadBitmapImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(context).asBitmap().load(url).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(context).asGif().load(url).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public Bitmap loadBitmap(Context context, String url, int width, int height) throws Exception {
        // get() blocks the calling thread until Glide decodes the bitmap at width by height, and
        // throws if the load fails.
        return com.bumptech.glide.Glide.with(context).asBitmap().load(url).submit(width, height).get();
    }
}
