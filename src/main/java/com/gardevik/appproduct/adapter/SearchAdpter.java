/*
 * Shows a list of strings as tappable text rows, the same way as the province adapter but with the
 * home-search item layout. A tap on a row's text calls the listener stored by
 * setOnItemClickListener, with the row's bind-time position and the whole list. The listener must
 * be set first, because it is called without a check.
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
public class SearchAdpter extends RecyclerView.Adapter<SearchAdpter.BidHolder> {
    private SearchItemClickListener mOnItemClickListener;
    private Activity context;
    private List<String> list;

    public SearchAdpter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_search, parent, false);
        return new BidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BidHolder holder, final int position) {
        // The text and its click handler are both set again on each bind, so a recycled holder
        // takes on the new row entirely.
        holder.item_home_search_tv.setText(list.get(position));

        holder.item_home_search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and the list are passed as they were at bind time, so the caller
                // indexes the list itself to get the tapped term.
                mOnItemClickListener.onItemClick(v, position, holder, list);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every entry is shown. An empty list shows nothing.
        return list.size();
    }

    public void setOnItemClickListener(SearchItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {
        public TextView item_home_search_tv;

        public BidHolder(View itemView) {
            super(itemView);
            item_home_search_tv = (TextView) itemView.findViewById(R.id.item_home_search_tv);
        }
    }

    public interface SearchItemClickListener {
        void onItemClick(View v, int position, SearchAdpter.BidHolder holder, List<String> list);
    }
}
