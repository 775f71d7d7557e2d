/*
 * Shows feedback type chips. Each TypeBean's check flag picks between blue text with the selected
 * background and dark grey text with the plain background. A tap passes the view, position, holder
 * and full list to the listener. The adapter never changes a check flag itself, so the chips only
 * change look when the listener updates the beans and asks for a rebind.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.appproduct.model.bean.TypeBean;
import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class FeedBackAdpter extends RecyclerView.Adapter<FeedBackAdpter.NounMeHolder> {
    private Activity context;
    private List<TypeBean> list;
    private FeedBackItemClickListener mOnItemClickListener;
    private boolean isEditing;

    public FeedBackAdpter(Activity context, List<TypeBean> list) {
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
    public NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false);
        NounMeHolder viewHolder = new NounMeHolder(view);
        return viewHolder;
    }

    /**
     * 必须实现的方法
     * 绑定ViewHolder和数据关联
     *
     * @param holder  由onCreateViewHolder创建的ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull NounMeHolder holder, final int position) {
        // Resources are fetched on every bind to load the two background drawables.
        Resources res = context.getResources();
        holder.item_name.setText(list.get(position).getName());
        // Both branches set the text colour and the background, so a recycled chip never keeps the
        // selected look of an earlier row.
        if (list.get(position).isIs_check()){
            holder.item_name.setTextColor(Color.parseColor("#2B8FFF"));
            holder.item_rl.setBackground(res.getDrawable(R.drawable.app_feed_type_bg));
        }else {
            holder.item_name.setTextColor(Color.parseColor("#323436"));
            holder.item_rl.setBackground(res.getDrawable(R.drawable.app_feed_type_no_bg));
        }
        // A new listener is set on each bind. It calls the stored listener with no null check, so
        // setOnItemClickListener must be called before any chip can be tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position,holder,list);
            }
        });
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        // One chip per TypeBean, and an empty list shows none.
        return list.size();
    }

    public void setOnItemClickListener(FeedBackItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item_rl;
        public TextView item_name;
        public NounMeHolder(View view) {
            super(view);
            // item_rl is looked up through the cn.talrolor.lib.qrcode R class and must be a
            // RelativeLayout in item_feed.
            item_rl = (RelativeLayout) view.findViewById(cn.talrolor.lib.qrcode.R.id.item_rl);
            // item_feed must contain a TextView with this id.
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }

    //定义接口，需要的参数可以自己设置
    public interface FeedBackItemClickListener {

        void onItemClick(View view, int position, NounMeHolder holder, List<TypeBean> list);
    }
}
