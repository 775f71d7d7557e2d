/*
 * Shows bid rows on the home screen: project name, bid opening address and opening time. Only the
 * first three entries of the list are ever displayed. A divider view under each row is shown for
 * every displayed row except the last one.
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

import com.gardevik.appproduct.model.bean.BidBean;
import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class BidAdpter extends RecyclerView.Adapter<BidAdpter.BidHolder> {
    private Activity context;
    private List<BidBean.DataBean> list;
    private BidItemClickListener mOnItemClickListener;

    public BidAdpter(Activity context, List<BidBean.DataBean> list) {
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
        // Inflated with the parent so its layout params apply, but not attached; RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_bid, parent, false);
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

        // Compares against the displayed item count, so the divider is hidden only below the last
        // visible row.
        if(position == getItemCount() - 1) {
            holder.bottom_view.setVisibility(View.GONE);
        } else {
            holder.bottom_view.setVisibility(View.VISIBLE);
        }

        // Every text is set on every bind, so recycled holders never keep the text of an earlier
        // row.
        holder.item_home_bid_title.setText(list.get(position).getProjectName());
        holder.item_home_bid_address.setText(list.get(position).getBidOpeningAddress());
        holder.item_home_bid_time.setText(list.get(position).getBidOpeningTime());
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        // Caps the row count at three. With 7 entries, positions 0–2 show and only position 2
        // hides its divider. With 2 entries, position 1 hides it. An empty list gives no rows.
        if (list.size() > 3) {
            return 3;
        } else {
            return list.size();
        }
    }

    public void setOnItemClickListener(BidItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {

        public TextView item_home_bid_title;//标题
        public TextView item_home_bid_address;//地址
        public TextView item_home_bid_time;//时间

        public TextView bottom_view;//是否显示底纹View
        public BidHolder(View view) {
            super(view);
            item_home_bid_title = (TextView) view.findViewById(R.id.item_home_bid_title);
            item_home_bid_address = (TextView) view.findViewById(R.id.item_home_bid_address);
            item_home_bid_time = (TextView) view.findViewById(R.id.item_home_bid_time);
            // This id comes from the cn.talrolor.lib.qrcode R class. The matching view in item_home_bid
            // must be a TextView for the cast to succeed.
            bottom_view = (TextView) view.findViewById(cn.talrolor.lib.qrcode.R.id.bottom_view);
        }
    }

    //定义接口，需要的参数可以自己设置
    public interface BidItemClickListener {

        /**
         * Callbacks receive the tapped view, its position, its holder and the whole backing list,
         * including entries beyond the three shown.
         */
        void onItemClick(View view, int position, BidHolder holder, List<BidBean.DataBean> list);
    }
}
