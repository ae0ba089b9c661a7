/*
 * Shows up to the first two association videos as rows, each opening the video player for the
 * item's video id when tapped. The constructor takes the list and a numeric app id, which it keeps
 * as text for the click handler. onCreateViewHolder inflates a row whose holder caches its
 * subviews, and onBindViewHolder fills in the cover, title and watch count while hiding the price
 * and VIP status views.
 */
package com.peldenia.dt.pages.union.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.live.app.LiveDelegate;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.association.AssociationVideoListEntity;

import java.util.ArrayList;
import java.util.List;

public class UnionListItemAdapter extends RecyclerView.Adapter<UnionListItemAdapter.UnionItemHolder> {

    /**
     * The initializer is replaced by the constructor's list, which is kept by reference, so later
     * changes to the caller's list show up on the next bind without any notify call.
     */
    private List<AssociationVideoListEntity.VideoEntity> videos = new ArrayList<>();
    private String appid;

    public UnionListItemAdapter(List<AssociationVideoListEntity.VideoEntity> videos, int appid) {
        this.videos = videos;
        // Converted once so each click can pass it straight to the player launch call, for example
        // 1024 becomes "1024".
        this.appid = String.valueOf(appid);
    }

    @Override public UnionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_union_list_item, parent, false));
    }

    @Override public void onBindViewHolder(UnionItemHolder holder, int position) {
        // Final so the listener below captures the entry bound now, and a recycled row gets a new
        // listener that opens its current video rather than an earlier one.
        final AssociationVideoListEntity.VideoEntity videoEntity = videos.get(position);
        FrescoImageLoader.displayImagePublic(holder.imUnionVideoItem,videoEntity.getCoverimgurl());
        holder.tvUnionVideoTitle.setText(videoEntity.getVideoname());
        holder.tvUnionVideoMoney.setText(videoEntity.getPrice());
        holder.tvUnionVideoMoney.setVisibility(View.GONE);
        holder.tvUnionVideoWatchNum.setText(videoEntity.getWatchnum());
        holder.tvUnionVipStatus.setVisibility(View.GONE);
        holder.llUnionVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override @Instrumented public void onClick(View view) {
                VdsAgent.onClick(this, view);
                LiveDelegate.getDelegate().startVideoPlayActivityWithAppIdAndId(view.getContext(),appid,videoEntity.getVideoid());
            }
        });
    }

    // Shows at most two videos
    @Override public int getItemCount() {
        // For example, 5 videos give 2 rows, 1 video gives 1 row and an empty list gives 0, so
        // onBindViewHolder never asks for an index past 1.
        return videos.size()<=2?videos.size():2;
    }

    /**
     * Looks up each subview once when the row is created, so binding only sets values.
     */
    class UnionItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout llUnionVideoLayout;
        public NorriviaSimpleDraweeView imUnionVideoItem;
        public TextView tvUnionVipStatus;
        public TextView tvUnionVideoTitle;
        public TextView tvUnionVideoMoney;
        public TextView tvUnionVideoWatchNum;

        public UnionItemHolder(View itemView) {
            super(itemView);
            llUnionVideoLayout = (LinearLayout) itemView.findViewById(R.id.ll_union_video_layout);
            imUnionVideoItem = (NorriviaSimpleDraweeView) itemView.findViewById(R.id.im_union_video_item);
            tvUnionVipStatus = (TextView) itemView.findViewById(R.id.tv_union_vip_status);
            tvUnionVideoTitle = (TextView) itemView.findViewById(R.id.tv_union_video_title);
            tvUnionVideoMoney = (TextView) itemView.findViewById(R.id.tv_union_video_money);
            tvUnionVideoWatchNum = (TextView) itemView.findViewById(R.id.tv_union_video_watch_num);
        }
    }
}
