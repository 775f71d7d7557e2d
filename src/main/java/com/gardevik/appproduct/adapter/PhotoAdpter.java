/*
 * Shows a list of Photo entries as RecyclerView thumbnails, never more than three cells. An entry
 * named "添加" shows the fixed add-photo drawable with its delete overlay hidden. Any other entry
 * loads its path through Glide with 6dp rounded corners and shows the overlay. Taps on the overlay
 * and on the whole cell go to one shared listener, told apart by a type string, so
 * setOnItemClickListener must be called before any cell is tapped.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.meldario.lib.photo.easyphotos.models.album.entity.Photo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

@Keep
public class PhotoAdpter extends RecyclerView.Adapter<PhotoAdpter.NounHolder> {
    /**
     * Called from both click handlers in onBindViewHolder with no check, so it must be set before
     * the user taps a cell.
     */
    private PhotoItemClickListener mOnItemClickListener;
    private Activity context;
    private List<Photo> list;

    public PhotoAdpter(Activity context, List<Photo> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NounHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new NounHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NounHolder holder, final int position) {
        // Any exception while binding, such as an entry whose name is null, is printed and leaves
        // the recycled cell showing whatever it was bound to before.
        try {
            // 圆角
            RoundedCorners transformation = new RoundedCorners(DevicesUtils.dp2px(context, 6.0F));
            // Only this exact name selects the add-photo tile. It gets no rounded-corner transform
            // and its delete overlay is hidden, so only real photos can be removed.
            if (list.get(position).name.equals("添加")) {
                Glide.with(context).load(Integer.valueOf(com.gardevik.hyzmvp.R.drawable.lib_add_photo_header)).into(holder.item_img);
                holder.item_del.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(list.get(position).path).apply(RequestOptions.bitmapTransform(transformation)).into(holder.item_img);
                holder.item_del.setVisibility(View.VISIBLE);
            }
            // Type "0" marks a tap on the delete overlay and "1" a tap on the cell. The position
            // is the one captured at bind time, and the whole list is passed so the listener can
            // change it.
            holder.item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick("0", v, position, holder, list);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick("1", v, position, holder, list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is capped at three. A list of five shows only indices 0 to 2, and lists of
        // zero to two entries show all of them.
        if (list.size() > 2) {
            return 3;
        }
        return list.size();
    }

    public void setOnItemClickListener(PhotoItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Keep
    public static class NounHolder extends RecyclerView.ViewHolder {
        public ImageView item_img;
        public RelativeLayout item_del;

        public NounHolder(View itemView) {
            super(itemView);
            item_img = (ImageView) itemView.findViewById(R.id.item_img);
            item_del = (RelativeLayout) itemView.findViewById(R.id.item_del);
        }
    }

    public interface PhotoItemClickListener {
        void onItemClick(String type, View v, int position, PhotoAdpter.NounHolder holder, List<Photo> list);
    }
}
