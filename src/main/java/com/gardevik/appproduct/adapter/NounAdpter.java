/*
 * Shows at most six app entries as rounded icons with names, plus an unread marker. An entry named
 * "更多" gets a bundled drawable instead of its remote image. Each entry's isMsgShow flag decides
 * whether its marker is visible. Taps go to the listener stored by setOnItemClickListener,
 * together with the bind-time position and the full list.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

@Keep
public class NounAdpter extends RecyclerView.Adapter<NounAdpter.NounHolder> {

    private List<AppDataBean> list;
    private Activity context;
    private NounItemClickListener mOnItemClickListener;

    SwipeRecyclerView noun_rv;

    public NounAdpter(Activity context, List<AppDataBean> list, SwipeRecyclerView noun_rv) {
        this.context = context;
        this.list = list;
        this.noun_rv = noun_rv;
    }

    @Keep
    public static class NounHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;
        public TextView item_noun_unread_tv;

        public NounHolder(View view) {
            super(view);
            item_noun_name = (TextView) view.findViewById(R.id.item_noun_name);
            item_noun_img = (ImageView) view.findViewById(R.id.item_noun_img);
            item_noun_unread_tv = (TextView) view.findViewById(R.id.item_noun_unread_tv);
        }
    }

    @Override
    @NonNull
    public NounHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each tile is inflated from the home noun item layout; its holder caches the name, image
        // and unread marker views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_noun, parent, false);
        NounHolder mineHolder = new NounHolder(view);
        return mineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NounHolder holder, final int position) {
        holder.item_noun_name.setText(list.get(position).getAppName());
        // The radius is 10 pixels, not dp, and the same value is applied to both the bundled and
        // the remote image.
        RoundedCorners fitFitCenter = new RoundedCorners(10);
        // equals is called on the app name, so the name must be non-null for every bound entry.
        if(list.get(position).getAppName().equals("更多")){
            Glide.with(context).load((R.drawable.app_home_six)).apply(RequestOptions.bitmapTransform(fitFitCenter)).into(holder.item_noun_img);
        }else {

            Glide.with(context).load(list.get(position).getImgUrl()).apply(RequestOptions.bitmapTransform(fitFitCenter)).into(holder.item_noun_img);
        }
        // Both branches set visibility so that a reused holder never keeps the marker of an
        // earlier entry.
        if(list.get(position).isMsgShow()){
            holder.item_noun_unread_tv.setVisibility(View.VISIBLE);
        }else {
            holder.item_noun_unread_tv.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap, since it is called directly with the
                // bind-time position and the full list.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Caps the count at six: with 9 entries only positions 0 to 5 are bound, while with 4
        // entries all 4 are.
        if(list.size() > 6){
            return 6;
        }
        return list.size();
    }


    public interface NounItemClickListener {
        public void onItemClick(View view, int position, NounHolder holder, List<AppDataBean> list);
    }

    public void setOnItemClickListener(NounItemClickListener NounItemClickListener) {
        this.mOnItemClickListener = NounItemClickListener;
    }
}
