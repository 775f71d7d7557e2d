/*
 * Lists apps with circular icons and names, using an edit look that is fixed when the adapter is
 * constructed. In edit mode every row gets the framed background and the corner icon. Otherwise a
 * row gets the plain background, with the icon hidden but still taking space. Taps are handed,
 * with the bind-time position and the full list, to the listener stored by setOnItemClickListener,
 * which has to be set before a tap.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class NounMoreAdpter extends RecyclerView.Adapter<NounMoreAdpter.NounMoreHolder> {

    private List<AppDataBean> list;
    private Activity context;
    private NounMoreItemClickListener mOnItemClickListener;
    /**
     * Package-private, so code in the same package can change it; rows pick up a change only when
     * they are rebound.
     */
    boolean isEditing ;

    public NounMoreAdpter(Activity context, List<AppDataBean> list,boolean isEditing) {
        this.context = context;
        this.list = list;
        this.isEditing=isEditing;
    }

    @Keep
    public static class NounMoreHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;
        public ImageView item_noun_icon;
        public RelativeLayout noun_item_bg;

        public NounMoreHolder(View view) {
            super(view);
            item_noun_name = (TextView) view.findViewById(R.id.item_noun_name);
            item_noun_img = (ImageView) view.findViewById(R.id.item_noun_img);
            item_noun_icon = (ImageView) view.findViewById(R.id.item_noun_icon);
            noun_item_bg = (RelativeLayout) view.findViewById(R.id.noun_item_bg);
        }
    }



    @Override
    @NonNull
    public NounMoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from the more-apps item layout; its holder caches the name, image,
        // corner icon and background views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_more, parent, false);
        NounMoreHolder mineHolder = new NounMoreHolder(view);
        return mineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NounMoreHolder holder, final int position) {
        Resources resources = context.getResources();
        // Both branches set the background and the icon visibility, since a recycled holder may
        // have been bound in the other mode.
        if (isEditing) {
            holder.noun_item_bg.setBackground(resources.getDrawable(R.drawable.app_noun_item_bg));
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.noun_item_bg.setBackground(resources.getDrawable(R.drawable.app_noun_item_no_bg));
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }
        holder.item_noun_name.setText(list.get(position).getAppName());
        // The listener is attached before the image load starts, and Glide loads asynchronously,
        // so a tap works while the icon is still loading.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
        // CircleCrop is the only transformation applied, so each icon is cropped to a circle.
        Glide.with(context).load(list.get(position).getImgUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_noun_img);
    }


    @Override
    public int getItemCount() {
        // There is no cap on the count: every list entry gets a row.
        return list.size();
    }


    public interface NounMoreItemClickListener {
        public void onItemClick(View view, int position, NounMoreHolder holder, List<AppDataBean> list);
    }

    public void setOnItemClickListener(NounMoreItemClickListener NounItemClickListener) {
        this.mOnItemClickListener = NounItemClickListener;
    }
}
