/*
 * Lists live-video categories as text rows and marks one of them as selected. setData replaces the
 * list and the selected index together. Each row's click reports its position and category to the
 * OnItemClickListener. The adapter never changes the selection on its own, so the caller must call
 * setData again to move the highlight.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.live.LiveVideoCategory;

import java.util.ArrayList;
import java.util.List;

public class TabPopAdapter extends RecyclerView.Adapter<TabPopAdapter.Holder> {
    private List<LiveVideoCategory> list;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 highlights no row because no position equals it; an index past the end behaves the same
     * way.
     */
    private int selectedPos = -1;

    public TabPopAdapter(Context context, OnItemClickListener l) {
        this.context = context;
        this.onItemClickListener = l;
        this.list = new ArrayList<>();

    }

    public void setData(int position, List<LiveVideoCategory> data) {
        selectedPos = position;
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_tab_pop, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveVideoCategory entity = list.get(position);
        // Set on every bind so a recycled row loses a highlight it had at its previous position.
        holder.textView.setSelected(position == selectedPos);
        holder.textView.setText(entity.getName());
        holder.textView.setOnClickListener(new ItemClickLisener(entity, onItemClickListener, position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LiveVideoCategory entity);
    }


    /**
     * The position is captured at bind time. It stays in step because every data change goes
     * through setData and notifyDataSetChanged, which rebinds the rows.
     */
    private static class ItemClickLisener implements View.OnClickListener {
        private LiveVideoCategory entity;
        private OnItemClickListener listener;
        private int position;

        public ItemClickLisener(LiveVideoCategory entity, OnItemClickListener listener, int position) {
            this.entity = entity;
            this.listener = listener;
            this.position = position;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onItemClick(position, entity);
            }
        }
    }


    static class Holder extends RecyclerView.ViewHolder {
        TextView textView;

        public Holder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_msg);
        }
    }
}
