/*
 * Renders image tiles with a caption, loading each image with Glide and rounding it with a fixed
 * corner radius. Taps go to the listener set through setOnItemClickListener, which has to be set
 * before any tap. getScreenWidth is a standalone helper that reports the full display width of an
 * activity.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

@Keep
public class NewsAdpter extends RecyclerView.Adapter<NewsAdpter.NounHolder> {

    private List<MineBean> list;
    private Activity context;
    private NewsItemClickListener mOnItemClickListener;

    SwipeRecyclerView noun_rv;

    public NewsAdpter(Activity context, List<MineBean> list, SwipeRecyclerView noun_rv) {
        this.context = context;
        this.list = list;
        this.noun_rv = noun_rv;
    }

    @Keep
    public static class NounHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;

        public NounHolder(View view) {
            super(view);
            item_noun_name = (TextView) view.findViewById(R.id.item_noun_name);
            item_noun_img = (ImageView) view.findViewById(R.id.item_noun_img);
        }
    }

    @Override
    @NonNull
    public NounHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from the home news item layout and wrapped in a holder that caches
        // its caption and image views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_news, parent, false);
        NounHolder mineHolder = new NounHolder(view);
        return mineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NounHolder holder, final int position) {
        // The caption and image URL are read from the list entry at the bound position each time a
        // holder is bound.
        holder.item_noun_name.setText(list.get(position).getTitle());
        // RoundedCorners takes its radius in pixels, not dp, so 6 gives smaller-looking corners on
        // denser screens.
        RoundedCorners fitFitCenter = new RoundedCorners(6);
        // bitmapTransform makes the rounding the only transformation applied to the loaded image.
        Glide.with(context).load(list.get(position).getImg_url()).apply(RequestOptions.bitmapTransform(fitFitCenter)).into(holder.item_noun_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the bind-time position and the full list, so the listener resolves
                // the tapped entry itself.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface NewsItemClickListener {
        public void onItemClick(View view, int position, NounHolder holder, List<MineBean> list);
    }

    public void setOnItemClickListener(NewsItemClickListener NewsItemClickListener) {
        this.mOnItemClickListener = NewsItemClickListener;
    }

    /**
     * Uses getRealMetrics, which measures the whole display including system decoration areas,
     * unlike getMetrics, which reports only the app's usable area.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

}
