/*
 * Binds one category-video row. The constructor caches the row's subviews and computes a 124×62 dp
 * resize target for the cover image. onBind sets the click handler to open the player with the
 * holder's app id and the item's video id, loads the resized cover, and writes title, price, watch
 * count and creation time. It then hides the status, price and time views, so only the cover,
 * title and watch count are visible.
 */
package com.peldenia.dt.pages.union.fragment;

import android.view.View;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.live.app.LiveDelegate;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.association.UnionVideolistEntity;

import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

public class UnionVideoItemHolder extends BaseViewHolder<UnionVideolistEntity> {
    private NorriviaSimpleDraweeView ivUnionListPhoto;
    private TextView tvUnionListTitle;
    private TextView tvUnionListPrice;
    private TextView tvUnionListStatus;
    private TextView tvUnionListTime;
    private TextView tvListWatchNum;
    private ResizeOptions resizeOptions;
    private String appid = "";

    public UnionVideoItemHolder(View itemView,String appid) {
        super(itemView);
        // Computed once per holder because every row uses the same cover size; the same options
        // are passed for both resize arguments of the image load.
        resizeOptions = ResizeOptionsUtils.createWithDP(itemView.getContext(), 124, 62);
        this.appid = appid;
        ivUnionListPhoto = (NorriviaSimpleDraweeView) itemView.findViewById(R.id.iv_union_list_photo);
        tvUnionListTitle = (TextView) itemView.findViewById(R.id.tv_union_list_title);
        tvUnionListPrice = (TextView) itemView.findViewById(R.id.tv_union_list_price);
        tvUnionListStatus = (TextView) itemView.findViewById(R.id.tv_union_list_status);
        tvListWatchNum = (TextView) itemView.findViewById(R.id.tv_list_watch_num);
        tvUnionListTime = (TextView) itemView.findViewById(R.id.tv_union_list_time);
    }

    @Override public void onBind(final UnionVideolistEntity unionVideolistEntity, int position) {
        // Replaced on each bind so a recycled holder opens the video of the entry it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override @Instrumented public void onClick(View view) {
                VdsAgent.onClick(this, view);
                LiveDelegate.getDelegate().startVideoPlayActivityWithAppIdAndId(view.getContext(),appid,unionVideolistEntity.getVideoid());
            }
        });
        FrescoImageLoader.displayImagePublic(ivUnionListPhoto, unionVideolistEntity.getCoverimgurl(),resizeOptions,resizeOptions);
        tvUnionListTitle.setText(unionVideolistEntity.getVideoname());
        tvUnionListPrice.setText(unionVideolistEntity.getPrice());
        tvListWatchNum.setText(unionVideolistEntity.getWatchnum());
        tvUnionListTime.setText(unionVideolistEntity.getCreatetime());
        // Hidden after the text is set, so rows never show status, price or time, whatever those
        // fields contain.
        tvUnionListStatus.setVisibility(View.GONE);
        tvUnionListPrice.setVisibility(View.GONE);
        tvUnionListTime.setVisibility(View.GONE);
    }
}
