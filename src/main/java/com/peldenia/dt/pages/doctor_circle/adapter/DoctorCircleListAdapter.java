/*
 * Lists hot circles with one layout. Each row shows the circle's name, description, popularity
 * number and a 128×72 dp image, and tapping a row opens the circle's URL in a web view with
 * sharing enabled. Unlike HotCircleAdapter, clicks here go straight to ShareWebViewActivity
 * instead of through a callback.
 */
package com.peldenia.dt.pages.doctor_circle.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;

import java.util.List;

public class DoctorCircleListAdapter extends BaseQuickAdapter<HotCircleEntity, BaseViewHolder> {

    public DoctorCircleListAdapter(List<HotCircleEntity> data) {
        super(R.layout.item_doctor_circle_list, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HotCircleEntity hotCircleEntity) {
        // A null entry leaves the recycled row's views as they were.
        if (hotCircleEntity != null) {
            baseViewHolder.setText(R.id.tv_circle_all_name, hotCircleEntity.getTeamName());
            baseViewHolder.setText(R.id.tv_circle_all_des, hotCircleEntity.getTeamDesc());
            // String.valueOf turns the popularity value into text whatever its type.
            baseViewHolder.setText(R.id.tv_circle_all_watch_num,
                    String.valueOf(hotCircleEntity.getTeamAtmosphere()));

            SimpleDraweeView mIvCircleAllImg = baseViewHolder.getView(R.id.iv_circle_all_img);
            FrescoImageLoader.displayImagePublic(mIvCircleAllImg, hotCircleEntity.getPicName(),
                    ResizeOptionsUtils.createWithDP(mContext, 128, 72));

            baseViewHolder.getView(R.id.ll_circle_all).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    // Reports the click to the GrowingIO analytics agent before handling it.
                    VdsAgent.onClick(this, view);
                    // The URL is read when the click happens, from the entity captured when the
                    // row was bound.
                    WebViewConfig config = new WebViewConfig()
                            .setUrl(hotCircleEntity.getCircleUrl())
                            .setNeedShare(true);
                    ShareWebViewActivity.startWeb(view.getContext(), config);
                }
            });
        }
    }

    /**
     * Returns the item's first index by equals, or -1 for a null item or a null or empty list.
     */
    private int getItemPosition(HotCircleEntity item) {
        return item != null && mData != null && !mData.isEmpty() ? mData.indexOf(item) : -1;
    }
}
