/*
 * Shows a menu of icon-and-title entries, loading each icon by URL with Glide and hiding the
 * divider under the last entry. An entry titled "设置" also shows an unread dot whenever the update
 * manager reports a newer app version. Taps go to the listener stored by setOnItemClickListener,
 * which has to be set before any row is tapped.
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
import android.widget.TextView;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.version.update.UpdateManager;

import com.bumptech.glide.Glide;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.hyzmvp.R;

import java.util.List;

@Keep
public class MineAdpter extends RecyclerView.Adapter<MineAdpter.MineHolder> {

    private List<MineBean> list;
    private Activity context;
    private MineItemClickListener mOnItemClickListener;


    public MineAdpter(Activity context, List<MineBean> list) {
        this.context = context;
        this.list = list;
    }

    @Keep
    public static class MineHolder extends RecyclerView.ViewHolder {
        public ImageView item_mine_icon;
        public TextView item_mine_name;
        public TextView app_mine_view_line;
        public TextView app_fragment_main_mine_unread_tv;


        public MineHolder(View view) {
            super(view);
            item_mine_icon = (ImageView) view.findViewById(R.id.item_mine_icon);
            item_mine_name = (TextView) view.findViewById(R.id.item_mine_name);
            app_mine_view_line = (TextView) view.findViewById(R.id.app_mine_view_line);
            app_fragment_main_mine_unread_tv = (TextView) view.findViewById(R.id.app_fragment_main_mine_unread_tv);
        }
    }

    @Override
    @NonNull
    public MineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_mine_adapter, parent, false);
        MineHolder mineHolder = new MineHolder(view);
        return mineHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final MineHolder holder, final int position) {
        // Glide is bound to the activity, so the load follows that activity's lifecycle.
        Glide.with(context).load(list.get(position).getImg_url()).into(holder.item_mine_icon);
        holder.item_mine_name.setText(list.get(position).getTitle());

        // Last-row check: with 4 entries, only position 3 hides the line.
        if ((position + 1) == list.size()) {
            holder.app_mine_view_line.setVisibility(View.GONE);
        } else {
            holder.app_mine_view_line.setVisibility(View.VISIBLE);
        }

        // Reset to INVISIBLE first so that a recycled holder which showed the dot does not keep
        // it; INVISIBLE still reserves the dot's space.
        holder.app_fragment_main_mine_unread_tv.setVisibility(View.INVISIBLE);
        // The update manager is asked on every bind and the answer is logged; the Boolean is
        // unboxed in the check below.
        Boolean hasnew = UpdateManager.getInstance().hasNewVersion();
        LOG.info(LogModule.HOME, "是否显示小红点[%s]", hasnew);
        // The dot depends on the title text matching exactly, and equals is called on the title,
        // so a null title throws here.
        if (hasnew && list.get(position).getTitle().equals("设置")) {
            holder.app_fragment_main_mine_unread_tv.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bind-time position and the whole list, and the listener picks the
                // entry itself.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface MineItemClickListener {
        public void onItemClick(View view, int position, MineHolder holder, List<MineBean> list);
    }

    public void setOnItemClickListener(MineItemClickListener MineItemClickListener) {
        this.mOnItemClickListener = MineItemClickListener;
    }
}
