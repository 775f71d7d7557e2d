/*
 * Shows the user's chosen apps with circular icons and names, switching every row between an edit
 * look and a normal look based on one shared flag. changetShowImage sets that flag but only
 * affects rows bound after the call, so the caller has to refresh the adapter to redraw rows
 * already on screen. Taps are forwarded, with the bind-time position and the full list, to the
 * listener stored by setOnItemClickListener.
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
public class NounMeAdpter extends RecyclerView.Adapter<NounMeAdpter.NounMeHolder> {

    private List<AppDataBean> list;
    private Activity context;
    private NounMeItemClickListener mOnItemClickListener;
    /**
     * Editing flag shared by all rows; it is false until changetShowImage is called.
     */
    private boolean isEditing;

    public NounMeAdpter(Activity context, List<AppDataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;
        public ImageView item_noun_icon;
        public RelativeLayout noun_item_bg;

        public NounMeHolder(View view) {
            super(view);
            item_noun_name = (TextView) view.findViewById(R.id.item_noun_name);
            item_noun_img = (ImageView) view.findViewById(R.id.item_noun_img);
            item_noun_icon = (ImageView) view.findViewById(R.id.item_noun_icon);
            noun_item_bg = (RelativeLayout) view.findViewById(R.id.noun_item_bg);
        }
    }

    public void changetShowImage(boolean isEditing) {
        // No notify call here: after changetShowImage(true), visible rows keep their old
        // background until the caller refreshes the adapter.
        this.isEditing = isEditing;
    }

    @Override
    @NonNull
    public NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_me, parent, false);
        NounMeHolder mineHolder = new NounMeHolder(view);
        return mineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NounMeHolder holder, final int position) {
        // Resources are fetched on every bind to look up whichever background drawable the current
        // mode needs.
        Resources resources = context.getResources();
        // Edit mode uses the framed background and shows the corner icon. Normal mode uses the
        // plain background and hides the icon with INVISIBLE, which keeps its space so the layout
        // does not shift. Both branches set both values because holders are reused.
        if (isEditing) {
            holder.noun_item_bg.setBackground(resources.getDrawable(R.drawable.app_noun_item_bg));
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.noun_item_bg.setBackground(resources.getDrawable(R.drawable.app_noun_item_no_bg));
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }
        holder.item_noun_name.setText(list.get(position).getAppName());
        // CircleCrop crops each icon to a circle and replaces Glide's default transformation.
        CircleCrop transformation = new CircleCrop();

        Glide.with(context).load(list.get(position).getImgUrl()).apply(RequestOptions.bitmapTransform(transformation)).into(holder.item_noun_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without calling the listener if the list field is null at tap time.
                if (list == null) {
                    return;
                }
                // The listener must be set before a tap, because it is called directly here.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface NounMeItemClickListener {
        public void onItemClick(View view, int position, NounMeHolder holder, List<AppDataBean> list);
    }

    public void setOnItemClickListener(NounMeItemClickListener NounItemClickListener) {
        this.mOnItemClickListener = NounItemClickListener;
    }
}
