/*
 * Backs an endlessly looping image banner by adding two mirror pages to the real list. Position 0
 * repeats the last item and the final position repeats the first item, so real data sits at
 * positions 1 to count-2. The navigation helpers read the current page from the RecyclerView's
 * LinearLayoutManager and return adapter positions, or -1 when there is no data. BannerHolder uses
 * these positions to scroll and to jump back from a mirror page to its matching real page.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.NewsListEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * These are pixel sizes that each Holder applies to its image, truncated to int.
     */
    private float width;
    private float height;
    private List<NewsListEntity> list;
    private OnBannerItemClickListener onItemClickListener;

    public BannerAdapter(Context context, RecyclerView recyclerView,float width,float height,OnBannerItemClickListener onItemClickListener) {
        this.context = context;
        this.recyclerView = recyclerView;
        list = new ArrayList<>();
        this.width = width;
        this.height = height;
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<NewsListEntity> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_banner, parent, false),width,height);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final NewsListEntity entity = getItem(position);
        // The click listener is rebuilt on each bind so a recycled view reports the entity it
        // currently shows.
        holder.itemView.setOnClickListener(new ActionClickListener(entity,onItemClickListener));
        FrescoImageLoader.displayImagePublic(holder.image, entity.getTitlepic());
    }

    private NewsListEntity getItem(int position){
        int pos = getRealItemPosition(position);
        return list.get(pos);
    }


    /**
     * Example with 3 items (5 positions): 0→2 (mirror of the last), 1→0, 2→1, 3→2, 4→0 (mirror of
     * the first).
     */
    private int getRealItemPosition(int position) {
        return position == 0 ? list.size() - 1 : position == getItemCount() - 1 ? 0 : position - 1;
    }

    @Override
    public int getItemCount() {
        // Two extra slots for the mirror pages, e.g. 3 items give 5 positions; an empty list gives
        // 0 rather than 2.
        return list.size() == 0 ? 0 : list.size() + 2;
    }


    public int getFirstPagePosition() {
        return getItemCount() == 0 ? -1 : 1;
    }

    public int getLastPagePosition() {
        // The last real page, e.g. position 3 when there are 3 items.
        return getItemCount() == 0 ? -1 : getItemCount() - 2;
    }

    /**
     * Wraps from the last real page back to position 1, and also returns 1 when nothing is
     * visible. With 3 items: 1→2, 2→3, 3→1.
     */
    public int getNextPagePosition() {
        if (getItemCount() == 0) {
            return -1;
        } else {
            int curr = getCurrentPagePosition();
            if (curr == -1) return 1;
            return curr == getItemCount() - 2 ? 1 : curr + 1;
        }
    }

    /**
     * The backward counterpart of getNextPagePosition: from position 1 it wraps to the last real
     * page (3 when there are 3 items); otherwise it steps back by one.
     */
    public int getForwardPagePosition() {
        if (getItemCount() == 0) {
            return -1;
        } else {
            int curr = getCurrentPagePosition();
            if (curr == -1) return 1;
            return curr == 1 ? getItemCount() - 2 : curr - 1;
        }
    }

    /**
     * Returns 0 if the layout manager is not a LinearLayoutManager, and -1 if there is no layout
     * manager or no item is visible. Otherwise it prefers the first fully visible position over a
     * partly visible one.
     */
    public int getCurrentPagePosition() {
        LinearLayoutManager manager;
        try {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        } catch (ClassCastException e) {
            e.printStackTrace();
            return 0;
        }

        if (manager == null) return -1;
        //获取第一个完全显示的ItemPosition
        int firstVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition();
        //若无完全显示,获取第一个可见的即可
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                return -1;
            } else {
                return firstVisibleItemPosition;
            }
        } else {
            return firstVisibleItemPosition;
        }
    }

    /**
     * Converts the visible adapter position into an index in the data list, so a mirror page
     * reports the real item it repeats.
     */
    public int getCurrentRealPagePosition(){
        int position = getCurrentPagePosition();
        return position != -1 ? getRealItemPosition(position) : -1;
    }

    public int getRealItemCount(){
        return list.size();
    }

    /**
     * Sizes the image view once at creation to the width and height passed down from BannerHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        public Holder(View itemView, float width, float height) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);

            ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.width = (int)width;
            lp.height = (int)height;
            image.setLayoutParams(lp);
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        private NewsListEntity entity;
        private OnBannerItemClickListener listener;

        public ActionClickListener(NewsListEntity entity, OnBannerItemClickListener listener) {
            this.entity = entity;
            this.listener = listener;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // With no listener, clicks are ignored instead of failing.
            if (listener != null) {
                listener.onItemClickListener(entity);
            }
        }
    }

    public interface OnBannerItemClickListener{
        void onItemClickListener(NewsListEntity entity);
    }
}
