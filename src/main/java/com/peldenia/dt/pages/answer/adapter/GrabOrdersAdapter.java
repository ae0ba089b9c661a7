/*
 * Binds each QuickAskEntity to one row of item_grab_order_item in the grab-order list. For every
 * row it reads a read flag kept per logged-in user and per order. When the flag is set, the
 * question text is greyed and the price badge uses its disabled background. Otherwise the badge
 * background follows the activity icon and then the catalog code. The row also loads the avatar
 * and activity icon through Fresco, shows at most four photos in a grid, and sets the team-service
 * markers.
 */
package com.peldenia.dt.pages.answer.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.phone_advisory.adapter.ReCallPicAdapter;
import com.peldenia.dt.widgets.GridLayout;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class GrabOrdersAdapter extends BaseQuickAdapter<QuickAskEntity, BaseViewHolder> {

    /**
     *
     * @param data A new data source.
     */
    public GrabOrdersAdapter(@Nullable List<QuickAskEntity> data) {
        super(R.layout.item_grab_order_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuickAskEntity quickAskEntity) {
        // The key joins the login user id, the literal "guide_read" and the order detail id, so
        // user "12" and order "345" give "12guide_read345". Read state is kept apart for each user
        // and each order, and an order never marked reads as false, so it shows as unread. This
        // needs a logged-in user.
        Boolean isRead = PrefUtils.getBoolean(mContext, CacheManager.getInstance().getLoginUser().getUserid() + "guide_read" + quickAskEntity.getOrderDetailId(), false);

        //图片
        GridLayout mGridGrab = holder.getView(R.id.grid_grab);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Screen width minus 70dp in pixels, later split into four cells. On a 1080px screen at
        // density 3, 70dp is 210px, so size is 870. The (int) cast applies before the integer
        // division, so each cell is 870 / 4 = 217px.
        float size = dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
        //初始化适配器
        final ReCallPicAdapter picAdapter = new ReCallPicAdapter(new ArrayList<String>(), (int) size / 4);
        mGridGrab.setAdapter(picAdapter);

        //价格
        TextView mTvPriceType = holder.getView(R.id.tv_price_type);
        SimpleDraweeView mTvActivityIcon = holder.getView(R.id.iv_activity_icon);
        SimpleDraweeView mPatientHead = holder.getView(R.id.iv_patient_head);

        FrescoImageLoader.displayImagePublic(mPatientHead, quickAskEntity.getUserHead(), ResizeOptionsUtils.createWithDP(mContext, 26, 26));
        // The icon is shown only when its URL is non-empty. GONE rather than INVISIBLE lets the
        // rest of the row close the gap.
        if (!TextUtils.isEmpty(quickAskEntity.getActivityIcon())) {
            mTvActivityIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.displayImagePublic(mTvActivityIcon, quickAskEntity.getActivityIcon(), ResizeOptionsUtils.createWithDP(mTvActivityIcon.getContext(), 17, 19));
        } else {
            mTvActivityIcon.setVisibility(View.GONE);
        }

        // Badge priority: a read order always gets the disabled background. Otherwise an activity
        // icon wins, then the catalog code that selects the free background, and every other case
        // gets the unfree one.
        if (isRead) {
            mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_unable);
        } else {
            if (!TextUtils.isEmpty(quickAskEntity.getActivityIcon())) {
                mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_activity);
            } else if ("sogou".equals(quickAskEntity.getServiceCatalogCode())) {
                mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_free);
            } else {
                mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_unfree);
            }
        }
        // The price text is set in every case, whatever background was chosen.
        mTvPriceType.setText(quickAskEntity.getPriceStr());

        // The question text is gray_9 for read orders and black otherwise. The colour is set on
        // every bind because rows are reused.
        holder.setText(R.id.tv_content, quickAskEntity.getQuestionDesc()).
                setText(R.id.tv_name, quickAskEntity.getPatientName()).
                setTextColor(R.id.tv_content, isRead ? mContext.getResources().getColor(R.color.gray_9) : mContext.getResources().getColor(R.color.black)).
                setText(R.id.tv_info, formatDesc(quickAskEntity.getPatientSex(), quickAskEntity.getPatientAge())).
                setText(R.id.tv_publish_time, DateUtils.formatTime(quickAskEntity.getTime()));

        // A null or empty photo list hides the grid. More than four photos are cut to the first
        // four through subList, which is a view over the entity's own list.
        if (quickAskEntity.getPhotoes() != null && quickAskEntity.getPhotoes().size() > 0) {
            mGridGrab.setVisibility(View.VISIBLE);
            if (quickAskEntity.getPhotoes().size() > 4) {
                picAdapter.setDataAndNotify(quickAskEntity.getPhotoes().subList(0, 4));
            } else {
                picAdapter.setDataAndNotify(quickAskEntity.getPhotoes());
            }
        } else {
            mGridGrab.setVisibility(View.GONE);
        }
        // Both markers are set in every branch so a reused row does not keep them. For team
        // service the type label shows, and the status icon shows unless status is "1". For other
        // codes both are hidden.
        if ("teamservice".equals(quickAskEntity.getServiceCatalogCode())) {
            holder.getView(R.id.tv_team_type).setVisibility(View.VISIBLE);
            if ("1".equals(quickAskEntity.getStatus())) {
                holder.getView(R.id.iv_team_status).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.iv_team_status).setVisibility(View.VISIBLE);
            }
        } else {
            holder.getView(R.id.tv_team_type).setVisibility(View.GONE);
            holder.getView(R.id.iv_team_status).setVisibility(View.GONE);
        }
    }

    /**
     * Empty when sex and age are both empty. Otherwise the text is parenthesised, with sex
     * followed by a space and age followed by "岁". Sex "F" and age "30" give "(F 30岁)", age alone
     * gives "(30岁)", and sex alone gives "(F )".
     */
    private String formatDesc(String sex, String age) {
        return TextUtils.isEmpty(sex)&&TextUtils.isEmpty(age)?"":"("+(TextUtils.isEmpty(sex)?"":(sex+" "))+(TextUtils.isEmpty(age)?"":(age+"岁"))+")";
    }
}
