/*
 * Shows a list of strings as tappable text rows. A tap on a row's text calls the listener set
 * through setOnItemClickListener, with the position that row had when it was bound and the full
 * backing list. The listener must be set before any row is tapped.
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
public class ProvinceAdpter extends RecyclerView.Adapter<ProvinceAdpter.BidHolder> {
    private ProvinceItemClickListener mOnItemClickListener;
    private Activity context;
    private List<String> list;

    public ProvinceAdpter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_province, parent, false);
        return new BidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BidHolder holder, final int position) {
        // The label and its click handler are set again on every bind, so a recycled holder never
        // keeps the previous row's handler.
        holder.province_tv.setText(list.get(position));
        holder.province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the bind call. If the list changes without a rebind, it
                // can point at a different string than the one shown.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The full list is shown without a cap. An empty list shows no rows.
        return list.size();
    }

    public void setOnItemClickListener(ProvinceItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {
        public TextView province_tv;

        public BidHolder(View itemView) {
            super(itemView);
            province_tv = (TextView) itemView.findViewById(R.id.province_tv);
        }
    }

    public interface ProvinceItemClickListener {
        void onItemClick(View v, int position, ProvinceAdpter.BidHolder holder, List<String> list);
    }
}
