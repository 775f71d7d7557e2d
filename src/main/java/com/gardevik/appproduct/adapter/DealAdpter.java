/*
 * Shows up to five tender notices. Each row shows a title, project code, company, the publish time
 * cut to its date, tender type, notice type and an optional tender-type tag. Tapping a row opens a
 * detail web page through PageManager, unless BaseFragment.isDoubleClick reports a repeated tap.
 * The page address is DomainManager.getH5Url(AppConstant.DETAIL) plus query parameters taken from
 * the row's bean. The divider under each row is hidden only under the last displayed row.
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

import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.DealBean;
import com.gardevik.hyzmvp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Keep
public class DealAdpter extends RecyclerView.Adapter<DealAdpter.DealHolder> {
    private Activity context;
    private List<DealBean.DataBeanX.DataBean> list;
    private DealItemClickListener mOnItemClickListener;

    public DealAdpter(Activity context, List<DealBean.DataBeanX.DataBean> list) {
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
    public DealHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_deal, parent, false);
        DealHolder viewHolder = new DealHolder(view);
        return viewHolder;
    }

    /**
     * 必须实现的方法
     * 绑定ViewHolder和数据关联
     *
     * @param holder  由onCreateViewHolder创建的ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull DealHolder holder, final int position) {

        // Uses the capped count, so with 8 entries the divider is hidden at position 4, the fifth
        // and last row shown.
        if(getItemCount() == position + 1) {
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.bottomView.setVisibility(View.VISIBLE);

        }
        holder.dataTitle.setText(list.get(position).getDataTitle());
        holder.projectId.setText(list.get(position).getProjectCode());
        holder.companyName.setText(list.get(position).getCompanyName());
        // Parses the full timestamp and shows only its date part, using yyyy-MM-dd. If parsing
        // fails, the date view shows the publish time as received.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Any time-of-day part is dropped; only year, month and day are written back.
            Date date = simpleDate.parse(list.get(position).getPublishTime());
            SimpleDateFormat simpleDate2 = new SimpleDateFormat("yyyy-MM-dd");
            String mDate = simpleDate2.format(date);
            holder.publishDate.setText(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.publishDate.setText(list.get(position).getPublishTime());
        }
        holder.tenderType.setText(list.get(position).getTenderType());
        holder.noticeType.setText(list.get(position).getNoticeType());

        // The tag shows only when dataItemType is non-null and the name is non-null and, turned
        // into text, non-empty. Both branches set visibility, so recycled rows stay correct.
        if (list.get(position).getDataItemType() != null && list.get(position).getTenderTypeName() != null && !StringUtils.isEmpty("" + list.get(position).getTenderTypeName())) {
            // Prefixing an empty string turns the value into text before it is set.
            holder.tenderTypeName.setText("" + list.get(position).getTenderTypeName());
            holder.tenderTypeName.setVisibility(View.VISIBLE);
        } else {
            holder.tenderTypeName.setVisibility(View.GONE);
        }
        // A new listener replaces the previous one on each bind. The position is captured at bind
        // time, so the row opens the bean it was bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps return here and do not open a second page.
                if (BaseFragment.isDoubleClick()) {
                    return;
                }
                // Title and dataCode are fixed for every row. The other values are appended as
                // they are, without URL encoding, and a null getter result becomes the text
                // "null".
                cn.talrolor.lib.webview.component.PageManager.getInstance().openPage(context, DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" + list.get(position).getDataId() + "&title=招标公告&dataCode=ZBGG&detailType=3" + "&dataType=" + list.get(position).getDataType() + "&dataItemType=" + list.get(position).getDataItemType() + "&projectId=" + list.get(position).getProjectId() + "&tenderTypeName=" + list.get(position).getTenderTypeName());
            }
        });
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        // Caps the row count at five. Seven entries give five rows; three entries give three.
        if (list.size() > 5) {
            return 5;
        } else {
            return list.size();
        }
    }

    public void setOnItemClickListener(DealItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class DealHolder extends RecyclerView.ViewHolder {

        public TextView dataTitle;//标题
        public TextView projectId;//项目编号
        public TextView companyName;//公司
        public TextView publishDate; //发布时间
        public TextView tenderTypeName; //专业
        public TextView noticeType; //通告类型
        public TextView tenderType; //tendertype
        public TextView bottomView;//是否显示底纹View
        public DealHolder(View view) {
            super(view);
            dataTitle = (TextView) view.findViewById(R.id.item_home_deal_project_title);
            projectId = (TextView) view.findViewById(R.id.item_home_deal_project_id);
            companyName = (TextView) view.findViewById(R.id.item_home_deal_project_unit);
            publishDate = (TextView) view.findViewById(R.id.item_home_deal_project_time);
            // The divider is looked up through the cn.talrolor.lib.qrcode R class and must be a
            // TextView in item_home_deal.
            bottomView = (TextView) view.findViewById(cn.talrolor.lib.qrcode.R.id.bottom_view);
            tenderTypeName = (TextView) view.findViewById(R.id.item_home_deal_tender);


            noticeType = (TextView) view.findViewById(R.id.item_home_deal_notice);
            tenderType = (TextView) view.findViewById(R.id.item_home_deal_tender_type);

        }
    }

    //定义接口，需要的参数可以自己设置
    public interface DealItemClickListener {

        /**
         * Receives the tapped view, its position, its holder and the full backing list, including
         * entries beyond the five shown.
         */
        void onItemClick(View view, int position, DealHolder holder, List<DealBean.DataBeanX.DataBean> list);
    }
}
