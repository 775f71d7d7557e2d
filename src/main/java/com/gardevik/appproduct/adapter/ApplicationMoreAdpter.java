/*
 * Shows a list of titled groups, each with a nested five-column grid of app entries. On each bind,
 * the group's entry list is sorted by its sort value and handed to a new NounMoreAdpter together
 * with the current editing flag. Clicks inside that inner grid are passed on to the listener given
 * to setOnItemClickListener. changetShowImage stores a new editing flag and rebinds every row, so
 * each inner adapter is rebuilt with the flag.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.ApplicationBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class ApplicationMoreAdpter extends RecyclerView.Adapter<ApplicationMoreAdpter.NounMoreHolder> {
    private Activity context;
    private List<ApplicationBean.DataBean> list;
    private NounMoreAdpter.NounMoreItemClickListener mOnItemClickListener;
    /**
     * Read only when an inner adapter is created in onBindViewHolder, so a change reaches the
     * grids only after they are rebound.
     */
    private boolean isEditing;
    /**
     * Holds the inner adapter from the most recent bind of a non-empty group, and stays null until
     * such a bind happens.
     */
    private NounMoreAdpter nounMoreAdapter;

    public ApplicationMoreAdpter(Activity context, List<ApplicationBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Before any non-empty group has been bound, the flag is only stored; the first bind then uses
     * it.
     */
    public void changetShowImage(boolean flag) {
        this.isEditing = flag;
        if (nounMoreAdapter != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * 必须实现的方法
     * 创建自己的ViewHolder  ViewHolder可以创建多个
     *
     * @param viewType item表现形式一致可以通过类型viewType来区分创建
     */
    @NonNull
    @Override
    public NounMoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_more, parent, false);

        NounMoreHolder viewHolder = new NounMoreHolder(view);
        return viewHolder;
    }

    /**
     * 必须实现的方法
     * 绑定ViewHolder和数据关联
     *
     * @param holder  由onCreateViewHolder创建的ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull NounMoreHolder holder, final int position) {

        holder.item_application_tv.setText(list.get(position).getTitle());
        final List<AppDataBean> mList = list.get(position).getList();
        if (mList!=null&&mList.size()>0)
        {
            // Sorts the group's own list in place, so the bean keeps the new order. For example,
            // sort values 3, 1, 2 become 1, 2, 3, because a negative difference puts lhs first.
            Collections.sort(mList,new Comparator() {

                @Override
                public boolean equals(Object arg0) {
                    return false;
                }
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBySort((AppDataBean) lhs, (AppDataBean) rhs);
                }

                public int compareBySort(AppDataBean lhs, AppDataBean rhs) {
                    // 按照sort排序
                    return lhs.getSort() - rhs.getSort();
                }
            });
            // A new inner adapter is made on every bind, including rebinds of a recycled holder,
            // using the editing flag as it is at that moment.
            nounMoreAdapter = new NounMoreAdpter(context, mList,isEditing);
            // Five columns per grid row, so seven entries fill one row of five and a second row of
            // two.
            holder.item_application_rv.setLayoutManager(new GridLayoutManager(context,5));
            holder.item_application_rv.setAdapter(nounMoreAdapter);
            // Both branches set both views, so a holder recycled from an empty group is made
            // visible again.
            holder.item_app_ll.setVisibility(View.VISIBLE);
            holder.item_application_rv.setVisibility(View.VISIBLE);
            nounMoreAdapter.setOnItemClickListener(new NounMoreAdpter.NounMoreItemClickListener() {
                @Override
                public void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> list) {
                    // Calls the outer listener with no null check, so setOnItemClickListener must
                    // be called before any inner item can be tapped.
                    mOnItemClickListener.onItemClick(view,position,holder,list);
                }
            });
        }else {
            // A group whose list is null or empty keeps its title but hides the container and the
            // grid.
            holder.item_app_ll.setVisibility(View.GONE);
            holder.item_application_rv.setVisibility(View.GONE);
        }
    }

    /**
     * 必须实现的方法
     * 列表数据长度
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(NounMoreAdpter.NounMoreItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class NounMoreHolder extends RecyclerView.ViewHolder {

        public TextView item_application_tv;
        public SwipeRecyclerView item_application_rv;
        public LinearLayout item_app_ll;

        public NounMoreHolder(View view) {
            super(view);
            item_application_tv = (TextView) view.findViewById(R.id.item_application_tv);
            item_application_rv = (SwipeRecyclerView) view.findViewById(R.id.item_application_rv);
            item_app_ll = (LinearLayout) view.findViewById(R.id.item_app_ll);
        }
    }

    public interface AppMoreItemClickListener {

        /**
         * Same parameters as NounMoreItemClickListener, but setOnItemClickListener takes the
         * NounMoreAdpter listener type.
         */
        void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> list);
    }
}
