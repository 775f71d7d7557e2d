/*
 * Lists home tender notices with no limit on the count. Each row shows the title, release time,
 * business name, announcement type and a city label. The first row gets less top padding than the
 * others. The city label comes from the item or, failing that, from the stored preferences. A tap
 * opens a detail web page with URL-encoded fields. The tap is ignored on a double click or while
 * the outer SwipeRecyclerView passed to the constructor is scrolling.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.ScreenUtils;
import cn.talrolor.lib.util.utils.DomainManager;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.MvpHomeListBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

@Keep
public class HomeBidAdpter extends RecyclerView.Adapter<HomeBidAdpter.HomeBidHolder> {
    private Activity context;
    private List<MvpHomeListBean.DataBeanX.DataBean> list;
    private HomeBidItemClickListener mOnItemClickListener;
    /**
     * The outer list whose scroll state is checked on each tap, so a tap that lands during a drag
     * or fling is ignored.
     */
    SwipeRecyclerView app_news_rv;

    public HomeBidAdpter(Activity context, List<MvpHomeListBean.DataBeanX.DataBean> list,
                         SwipeRecyclerView app_news_rv) {
        this.context = context;
        this.list = list;
        this.app_news_rv = app_news_rv;
    }

    /**
     * 必须实现的方法
     * 创建自己的ViewHolder  ViewHolder可以创建多个
     *
     * @param viewType item表现形式一致可以通过类型viewType来区分创建
     */
    @NonNull
    @Override
    public HomeBidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_mvp_bid, parent, false);
        HomeBidHolder viewHolder = new HomeBidHolder(view);
        return viewHolder;
    }

    /**
     * 必须实现的方法
     * 绑定ViewHolder和数据关联
     *
     * @param holder  由onCreateViewHolder创建的ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull HomeBidHolder holder, final int position) {

        // With no cap, the divider is hidden only under the list's final entry, for example at
        // position 9 of 10.
        if(getItemCount() == position + 1) {
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.bottomView.setVisibility(View.VISIBLE);
        }

        // 6 dp above the first row and 16 dp above the others. Both branches set the padding, so
        // recycled rows get the right spacing.
        if (position == 0) {
            holder.mvpLayout.setPadding(0, ScreenUtils.dpToPx(context, 6.0F),0,0);
        } else {
            holder.mvpLayout.setPadding(0, ScreenUtils.dpToPx(context, 16.0F),0,0);
        }

        holder.title.setText(list.get(position).getTitle());


        holder.releaseTime.setText(list.get(position).getReleaseTime());
        holder.businessName.setText(list.get(position).getBusinessName());
        holder.announcementTypeName.setText(list.get(position).getAnnouncementTypeName());

        // 条目无城市时使用所选城市，再退回定位城市
        String local = PrefsUtil.getString(AppContext.getContext(), "city", "");
        // Example: the item city is empty, the "city" value is empty and the "gps_city" value is
        // "北京市", so the label reads "北京". If all three are empty, the label is empty.
        if (StringUtils.isEmpty(list.get(position).getCityName())) {
            if (StringUtils.isEmpty(local)) {
                local = PrefsUtil.getString(AppContext.getContext(), "gps_city", "");
            }
        } else {
            local = list.get(position).getCityName();
        }
        // replace removes every 市 and 省 anywhere in the text, not only at the end.
        holder.cityName.setText(local.replace("市", "").replace("省", ""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while handling the tap is printed and the tap is dropped.
                try {
                    if (BaseFragment.isDoubleClick()) {
                        return;
                    }
                    // A scroll state other than IDLE means the list is being dragged or settling,
                    // so the tap is not treated as a click.
                    int scrollState = app_news_rv.getScrollState();
                    if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    // dataId is appended as it is, while the text values go through Uri.encode.
                    // The business name is sent as both tenderType and businessName, and the
                    // announcement type as both title and announcementTypeName.
                    cn.talrolor.lib.webview.component.PageManager.getInstance().openPage(context,
                            DomainManager.getH5Url(AppConstant.DETAIL)
                                    + "?dataId=" + list.get(position).getId() + "&title="
                                    + Uri.encode(list.get(position).getAnnouncementTypeName()) + "&tenderType=" + Uri.encode(list.get(position).getBusinessName()) + "&code=1"
                                    + "&cityName=" + Uri.encode(list.get(position).getCityName()) + "&detailType=4" + "&businessName=" + Uri.encode(list.get(position).getBusinessName())
                                    + "&announcementTypeName=" + Uri.encode(list.get(position).getAnnouncementTypeName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        // Every entry gets a row, unlike the capped home adapters.
        return list.size();
    }

    public void setOnItemClickListener(HomeBidItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public static class HomeBidHolder extends RecyclerView.ViewHolder {
        public LinearLayout mvpLayout;
        public TextView releaseTime; //发布时间
        public TextView title;//标题

        public TextView projectId;//项目编号
        public TextView projectUnit;//单位
        public TextView projectTime; //时间
        public TextView bottomView;//是否显示底纹View
        public TextView cityName; //城市
        public TextView announcementTypeName; //公告类型
        public TextView businessName; //类型
        public HomeBidHolder(View view) {
            super(view);
            // item_mvp_ll must be a LinearLayout in item_home_mvp_bid, since its top padding is
            // set on each bind.
            mvpLayout = (LinearLayout) view.findViewById(R.id.item_mvp_ll);
            releaseTime = (TextView) view.findViewById(R.id.item_home_deal_date);
            title = (TextView) view.findViewById(R.id.item_home_deal_project_title);
            projectId = (TextView) view.findViewById(R.id.item_home_deal_project_id);
            projectUnit = (TextView) view.findViewById(R.id.item_home_deal_project_unit);
            projectTime = (TextView) view.findViewById(R.id.item_home_deal_project_time);
            bottomView = (TextView) view.findViewById(cn.talrolor.lib.qrcode.R.id.bottom_view);
            cityName = (TextView) view.findViewById(R.id.item_home_deal_gps);

            announcementTypeName = (TextView) view.findViewById(R.id.item_home_deal_notice);
            businessName = (TextView) view.findViewById(R.id.item_home_deal_tender_type);
        }
    }

    //定义接口，需要的参数可以自己设置
    public interface HomeBidItemClickListener {

        /**
         * Receives the tapped view, its position, its holder and the full backing list of notice
         * beans.
         */
        void onItemClick(View view, int position, HomeBidHolder holder,
                         List<MvpHomeListBean.DataBeanX.DataBean> list);
    }
}
