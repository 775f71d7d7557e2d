/*
 * Full-screen dialog built in code that shows one photo from the caller's list, with a "删除" button
 * in the top-right corner. Tapping the image closes the dialog; tapping delete reports the
 * position to the listener and then closes. The dialog never changes the list itself, so the
 * caller must remove the item and refresh its own views. The image is loaded only for a position
 * inside the list, through EasyPhotos' loader or the Glide loader as fallback.
 */
package cn.meldario.lib.photo.easyphotos.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldario.lib.photo.easyphotos.EasyPhotos;
import cn.meldario.lib.photo.easyphotos.models.album.entity.Photo;
import cn.meldario.lib.photo.picker.GlideImageLoader;

import java.util.ArrayList;

/**
 * 全屏预览一张已选图片, 右上角"删除"把它从列表中去掉 (通过 a_2.a(position) 通知调用方)
 */
public class PhotoPreviewDialog extends Dialog {

    /**
     * 删除回调
     */
    public interface a_2 {
        /**
         * Receives the index passed to the constructor, not a Photo, so the caller's list order
         * must match the index it passed in.
         */
        void a(int position);
    }

    private final int position;
    private final Activity activity;
    /**
     * The caller's list is kept by reference and only read here, to get the path at the given
     * position.
     */
    private final ArrayList<Photo> photos;
    private final a_2 listener;

    public PhotoPreviewDialog(int position, Activity activity, ArrayList<Photo> photos, a_2 listener) {
        // Fullscreen black theme without a title bar, so the black FrameLayout fills the whole
        // screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.position = position;
        this.activity = activity;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the image dismisses the preview without reporting anything.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        TextView deleteView = new TextView(getContext());
        deleteView.setText("删除");
        deleteView.setTextColor(Color.WHITE);
        deleteView.setTextSize(16);
        // Padding is in pixels and enlarges the tap area around the short label.
        deleteView.setPadding(40, 40, 40, 40);
        root.addView(deleteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before cancel(), so it receives the position while the
                    // dialog is still showing.
                    listener.a(position);
                }
                cancel();
            }
        });
        // setContentView runs before the image load, so the ImageView is already attached when the
        // loader receives it.
        setContentView(root);

        // An out-of-range position, e.g. 3 in a list of 3, leaves the image blank, though delete
        // would still report 3.
        if (position >= 0 && position < photos.size()) {
            String path = photos.get(position).path;
            // Prefers the loader stored by EasyPhotos.a; when none was set, the GlideImageLoader
            // singleton loads the path.
            if (EasyPhotos.getImageLoader() != null) {
                EasyPhotos.getImageLoader().loadImage(activity, path, imageView);
            } else {
                GlideImageLoader.getInstance().loadImage(activity, path, imageView);
            }
        }
    }
}
