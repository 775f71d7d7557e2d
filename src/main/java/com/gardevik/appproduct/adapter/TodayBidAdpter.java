/*
 * Shows one row per bid-opening entry: the section name, a status badge and a short opening time.
 * Binding changes the backing beans in place. It cuts long room names and replaces the opening
 * time with its converted form, so later binds see the changed values. A tap on a row, unless
 * caught by the double-click guard, logs an analytics event and opens the bid-hall web page for
 * that row's section code. Any exception during binding is printed and the row is left partly
 * bound.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.OpenBidBean;
import com.gardevik.hyzmvp.R;

import java.util.HashMap;
import java.util.List;

@Keep
public class TodayBidAdpter extends RecyclerView.Adapter<TodayBidAdpter.BidHolder> {
    private TodayBidItemClickListener mOnItemClickListener;
    private Activity context;
    private List<OpenBidBean.DataBean.ListBean> list;

    public TodayBidAdpter(Activity context, List<OpenBidBean.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_today_bid, parent, false);
        return new BidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BidHolder holder, final int position) {
        try {
            OpenBidBean.DataBean.ListBean bean = list.get(position);
            // The state string picks the badge. "0" and "1" each get their own colour, drawable
            // and label, and any other value falls through to the finished style. A null state
            // throws, and the catch below handles it.
            if (bean.getOpenbidState().equals("0")) {
                holder.item_home_bid_type.setTextColor(Color.parseColor("#FF7300"));
                Resources res = context.getResources();
                holder.item_home_bid_type.setText("待开标");
                holder.item_home_bid_type.setBackground(res.getDrawable(R.drawable.app_home_item_bid_icon));
            } else if (bean.getOpenbidState().equals("1")) {
                holder.item_home_bid_type.setTextColor(Color.parseColor("#47BB27"));
                Resources res = context.getResources();
                holder.item_home_bid_type.setBackground(res.getDrawable(R.drawable.app_home_item_bid_icon4));
                holder.item_home_bid_type.setText("开标中");
            } else {
                Resources res = context.getResources();
                holder.item_home_bid_type.setBackground(res.getDrawable(R.drawable.app_home_item_bid_icon2));
                holder.item_home_bid_type.setTextColor(Color.parseColor("#627188"));
                holder.item_home_bid_type.setText("开标结束");
            }

            // The bottom divider is hidden on every third row. Positions 2, 5, 8 (rows 3, 6, 9)
            // hide it and all others show it.
            if ((position + 1) % 3 == 0) {
                holder.bottom_view.setVisibility(View.GONE);
            } else {
                holder.bottom_view.setVisibility(View.VISIBLE);
            }

            // Room names longer than seven characters are cut to their first six plus "...", and
            // the result is written back into the bean. A nine-character result passes this check
            // again on rebinding but gives the same string.
            if (bean.getOpenbidRoom().length() > 7) {
                bean.setOpenbidRoom(bean.getOpenbidRoom().substring(0, 6) + "...");
            }
            holder.item_home_bid_title.setText(bean.getBidSectionName());
            // The converted time is only logged here. It replaces the bean's time only when it is
            // non-empty, so a failed conversion keeps the raw value.
            String time2 = DeviceInfo.convertTime(bean.getOpenbidTime());
            Log.d("转换后时间", "" + time2);
            // 开标开始时间
            if (!CharSequenceUtils.isEmpty(time2)) {
                bean.setOpenbidTime(time2);
            }
            // A value longer than six characters is treated as date, space, time, and the first
            // five characters after the space are shown. For example "day 09:30:00" shows "09:30".
            // A long value with no space throws inside the try.
            if (bean.getOpenbidTime().length() > 6) {
                holder.item_home_bid_time.setText(bean.getOpenbidTime().split(" ")[1].substring(0, 5));
            } else {
                holder.item_home_bid_time.setText(bean.getOpenbidTime());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps inside the shared double-click window are dropped before any
                    // tracking or navigation happens.
                    if (BaseFragment.isDoubleClick()) {
                        return;
                    }
                    // Each accepted tap records one click event under this event key, with a fixed
                    // SourcePage value.
                    HashMap<String, String> param1 = new HashMap<String, String>();
                    param1.put("SourcePage", "首页banner");
                    UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_hall", param1);
                    // The item is read again through the captured position when the tap happens,
                    // not at bind time, and its section code is added as a query parameter to the
                    // bid-hall path.
                    PageManager.getInstance().openUrl(context, DomainManager.getH5Url(AppConstant.PATH_BID_HALL +
                            "?bidSectionCode=" + list.get(position).getBidSectionCode()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(TodayBidItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {
        public TextView item_home_bid_title;
        public TextView item_home_bid_time;
        public TextView item_home_bid_type;
        public TextView bottom_view;

        public BidHolder(View itemView) {
            super(itemView);
            item_home_bid_title = (TextView) itemView.findViewById(R.id.item_home_bid_title);
            item_home_bid_time = (TextView) itemView.findViewById(R.id.item_home_bid_time);
            item_home_bid_type = (TextView) itemView.findViewById(R.id.item_home_bid_type);
            // This id comes from the library's R class, not the app's, so the item layout must
            // contain a view with that id.
            bottom_view = (TextView) itemView.findViewById(cn.talrolor.lib.qrcode.R.id.bottom_view);
        }
    }

    public interface TodayBidItemClickListener {
        void onItemClick(View v, int position, TodayBidAdpter.BidHolder holder, List<OpenBidBean.DataBean> list);
    }
}
