/*
 * Shows one text row for each city name string in the list, with no limit on the count. The holder
 * keeps only the city text view. A listener can be stored through setOnItemClickListener.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class CityAdpter extends RecyclerView.Adapter<CityAdpter.BidHolder> {
    private Activity context;
    private List<String> list;
    private CityItemClickListener mOnItemClickListener;

    public CityAdpter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 必须实现的方法
     * 创建自己的ViewHolder  ViewHolder可以创建多个
     *
     * @param viewType item表现形式一致可以通过类型viewType来区分创建
     */
    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params without attaching; RecyclerView adds the
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
        BidHolder viewHolder = new BidHolder(view);
        return viewHolder;
    }

    /**
     * 必须实现的方法
     * 绑定ViewHolder和数据关联
     *
     * @param holder  由onCreateViewHolder创建的ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull BidHolder holder, final int position) {
        // Each position maps to exactly one string, and the text is set on every bind, so recycled
        // rows show the right city.
        holder.city_tv.setText(list.get(position));
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        // Every string gets its own row; an empty list shows nothing.
        return list.size();
    }

    public void setOnItemClickListener(CityItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {

        public TextView city_tv;//城市

        public BidHolder(View view) {
            super(view);
            // item_city must contain a TextView with this id, or the cast fails when the holder is
            // created.
            city_tv = (TextView) view.findViewById(R.id.city_tv);
        }
    }

    //定义接口，需要的参数可以自己设置
    public interface CityItemClickListener {

        /**
         * Receives the tapped view, its position, its holder and the full list of city strings.
         */
        void onItemClick(View view, int position, BidHolder holder, List<String> list);
    }
}
