/*
 * Shows a row of circular app icons in one of two modes, chosen by the constructor. With an
 * AppDataBean list, each icon is loaded from its URL, with a bundled drawable shown while loading
 * and on failure. With the String list and isNull true, every row shows that bundled drawable, and
 * the strings only set the row count. Binding sets only the image.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class NounMeIconAdpter extends RecyclerView.Adapter<NounMeIconAdpter.NounMeHolder> {

    private List<AppDataBean> list;
    private Activity context;
    private NounMeIconItemClickListener mOnItemClickListener;
    private boolean isEditing;

    /**
     * Used only in placeholder mode, and only for its size.
     */
    List<String> nullList;
    /**
     * Selects the mode for both onBindViewHolder and getItemCount; the first constructor leaves it
     * false.
     */
    boolean isNull = false;
    public NounMeIconAdpter(Activity context, List<AppDataBean> list) {
        this.context = context;
        this.list = list;
    }
    /**
     * Placeholder mode: list stays null, so isNull must be true for binding and counting to work.
     */
    public NounMeIconAdpter(Activity context, List<String> list, boolean isNull) {
        this.context = context;
        this.nullList = list;
        this.isNull = isNull;
    }

    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {
        public ImageView item_noun_img;

        public NounMeHolder(View view) {
            super(view);
            item_noun_img = (ImageView) view.findViewById(R.id.item_noun_img);
        }
    }

    @Override
    @NonNull
    public NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_icon_me, parent, false);
        NounMeHolder mineHolder = new NounMeHolder(view);
        return mineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NounMeHolder holder, final int position) {
        if(isNull){
            // Every row in placeholder mode gets the same circular bundled drawable, whatever the
            // string at that position holds.
            Glide.with(context).load((R.drawable.app_me_zw_icon)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_noun_img);
        }else {
            // placeholder shows while the image loads and error shows on failure, such as a null
            // or unreachable URL; both use the drawable from placeholder mode.
            Glide.with(context).load(list.get(position).getImgUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.app_me_zw_icon).error(R.drawable.app_me_zw_icon)).into(holder.item_noun_img);
        }
    }


    @Override
    public int getItemCount() {
        // Three strings in placeholder mode give three placeholder icons; otherwise the count is
        // the size of the AppDataBean list.
        if(isNull){
            return nullList.size();
        }else {
            return list.size();
        }
    }


    public interface NounMeIconItemClickListener {
        public void onItemClick(View view, int position, NounMeHolder holder, List<AppDataBean> list);
    }

    public void setOnItemClickListener(NounMeIconItemClickListener NounItemClickListener) {
        this.mOnItemClickListener = NounItemClickListener;
    }
}
