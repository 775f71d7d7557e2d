/*
 * Binds a list of bid announcement records to RecyclerView rows, filling each inflated row with
 * the title, release time, business name, announcement type and city. A tap opens a detail web
 * page whose query string is built from the tapped record. The tap is ignored while the
 * double-click guard fires or while the SwipeRecyclerView passed in is still scrolling. The list
 * is held by reference, so the row count and bound values follow whatever the caller puts in it,
 * and the caller must notify the adapter after changing it.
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

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.ScreenUtils;
import cn.talrolor.lib.webview.component.PageManager;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.MvpHomeListBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

@Keep
public class HomeNewsBidAdpter extends RecyclerView.Adapter<HomeNewsBidAdpter.HomeNewsBidHolder> {

    /**
     * Backing data, indexed by adapter position; the row count and every bound value come from it.
     */
    private List<MvpHomeListBean.DataBeanX.DataBean> list;
    private Activity context;
    /**
     * Stored by setOnItemClickListener; the row click handler below opens the detail page itself
     * rather than calling this.
     */
    private HomeNewsBidItemClickListener mOnItemClickListener;

    /**
     * The list this adapter feeds; its scroll state is read on every tap so that a touch which
     * stops a fling does not open a page.
     */
    SwipeRecyclerView app_news_rv;

    public HomeNewsBidAdpter(Activity context, List<MvpHomeListBean.DataBeanX.DataBean> list, SwipeRecyclerView app_news_rv) {
        this.context = context;
        this.list = list;
        this.app_news_rv = app_news_rv;
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets text, padding
     * and visibility.
     */
    public static class HomeNewsBidHolder extends RecyclerView.ViewHolder {
        public TextView dealDate;
        public TextView projectTitle;//标题
        public TextView projectId;//项目编号
        public TextView projectUnit;//项目单位
        public TextView projectTime;//公告时间
        public TextView bottomView;//分割线
        public TextView gps;//地址
        public TextView notice;//公告类型
        public TextView tenderType;//项目类型
        public LinearLayout mvpLayout;

        public HomeNewsBidHolder(View view) {
            super(view);
            dealDate = (TextView) view.findViewById(R.id.item_home_deal_date);
            projectTitle = (TextView) view.findViewById(R.id.item_home_deal_project_title);
            projectId = (TextView) view.findViewById(R.id.item_home_deal_project_id);
            projectUnit = (TextView) view.findViewById(R.id.item_home_deal_project_unit);
            projectTime = (TextView) view.findViewById(R.id.item_home_deal_project_time);
            // The divider id comes from a library's R class, not the app's own.
            bottomView = (TextView) view.findViewById(cn.talrolor.lib.qrcode.R.id.bottom_view);
            gps = (TextView) view.findViewById(R.id.item_home_deal_gps);
            notice = (TextView) view.findViewById(R.id.item_home_deal_notice);
            tenderType = (TextView) view.findViewById(R.id.item_home_deal_tender_type);
            mvpLayout = (LinearLayout) view.findViewById(R.id.item_mvp_ll);

        }
    }


    @Override
    @NonNull
    public HomeNewsBidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: RecyclerView attaches the row itself, and the parent
        // is passed only so the root's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_mvp_bid, parent, false);
        HomeNewsBidHolder homeNewsAdpter = new HomeNewsBidHolder(view);
        return homeNewsAdpter;
    }


    @Override
    public void onBindViewHolder(@NonNull final HomeNewsBidHolder holder, final int position) {
        // Hides the divider under the last row only; with 5 items, position 4 gives 4 + 1 == 5 and
        // the divider is GONE, while positions 0 to 3 show it. Both branches set visibility
        // because holders are reused.
        if (HomeNewsBidAdpter.this.getItemCount() == position + 1) {
            holder.bottomView.setVisibility(View.GONE);
        } else
            holder.bottomView.setVisibility(View.VISIBLE);

        // The first row gets 6dp of top padding and every other row 16dp, converted to pixels for
        // the device density; padding is set on each bind because a recycled holder may carry the
        // other value.
        if (position == 0) {
            holder.mvpLayout.setPadding(0, ScreenUtils.dpToPx(context, 6.0F), 0, 0);
        } else
            holder.mvpLayout.setPadding(0, ScreenUtils.dpToPx(context, 16.0F), 0, 0);
        // Text is read fresh from the list at bind time; projectId, projectUnit and projectTime
        // are found in the holder but are not set here.
        holder.projectTitle.setText(list.get(position).getTitle());
        holder.dealDate.setText(list.get(position).getReleaseTime());
        holder.tenderType.setText(list.get(position).getBusinessName());
        holder.notice.setText(list.get(position).getAnnouncementTypeName());
        holder.gps.setText(list.get(position).getCityName());

        // The listener captures the position from bind time, so on a tap it reads whatever element
        // is at that index then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Returns early first on a repeated tap, as judged by
                    // BaseFragment.isDoubleClick, and then on any scroll state other than idle.
                    if (BaseFragment.isDoubleClick()) return;
                    if (app_news_rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;

                    // The values are percent-encoded before they are appended. The business name and the announcement
                    // type name are each sent twice under two keys. For example, id 42 gives
                    // ...?dataId=42&title=<type>&tenderType=<business>&code=1&cityName=<city>&detailType=4&businessName=<business>&announcementTypeName=<type>.
                    PageManager.getInstance().openUrl(context, DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" + list.get(position).getId() + "&title=" + Uri.encode(list.get(position).getAnnouncementTypeName()) + "&tenderType=" + Uri.encode(list.get(position).getBusinessName()) + "&code=1&cityName=" + Uri.encode(list.get(position).getCityName()) + "&detailType=4&businessName=" + Uri.encode(list.get(position).getBusinessName()) + "&announcementTypeName=" + Uri.encode(list.get(position).getAnnouncementTypeName()));
                } catch (Exception e) {
                    // Any exception thrown while building or opening the URL is printed and
                    // swallowed, so the tap then does nothing.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // The size of the shared list; the last-row divider check in onBindViewHolder compares
        // against this.
        return list.size();
    }


    /**
     * Callback shape for row taps, handing over the view, position, holder and the whole list.
     */
    public interface HomeNewsBidItemClickListener {
        public void onItemClick(View view, int position, HomeNewsBidHolder holder, List<MvpHomeListBean.DataBeanX.DataBean> list);
    }

    public void setOnItemClickListener(HomeNewsBidItemClickListener HomeNewsBidItemClickListener) {
        this.mOnItemClickListener = HomeNewsBidItemClickListener;
    }


}
