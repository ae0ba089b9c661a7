/*
 * Drives the doctor-circle page as one multi-type list. Each entity's item type picks a layout,
 * and convert dispatches to a per-type binder. Holder creation happens in two steps.
 * onCreateDefViewHolder records the view type in a field, then the library inflates the row and
 * calls createBaseViewHolder, which reads that field to build a BaseDoctorViewHolder with the
 * matching nested adapter. The binders fill section headers, attach click listeners supplied by
 * the callback, and pass list data on to the holder's nested adapters. Rows with nothing to show
 * are hidden by setting the row view to GONE.
 */
package com.peldenia.dt.pages.doctor_circle.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;
import com.peldenia.dt.pages.doctor_circle.callback.IDoctorCircleCallBack;

import java.util.List;

public class DoctorCircleAdapter extends BaseMultiItemQuickAdapter<BaseDoctorCircleEntity, BaseDoctorViewHolder> {

    // view type of the holder being created, passed on in createBaseViewHolder
    private int currentViewType;

    /**
     * Indexed by rank number, so 0 gives the first-place icon, 1 the second and 2 the third.
     * setList reads this array only when the rank is below 3.
     */
    private int[] rankingRes = new int[]{
            R.drawable.icon_circle_first,
            R.drawable.icon_circle_second,
            R.drawable.icon_circle_third};

    /**
     * Supplies every click listener and badge setter used here. It is also passed into each holder
     * so the nested adapters share it.
     */
    private IDoctorCircleCallBack callBack;

    public DoctorCircleAdapter(List<BaseDoctorCircleEntity> data, @NonNull IDoctorCircleCallBack callBack) {
        super(data);

        this.callBack = callBack;

        addItemType(BaseDoctorCircleEntity.TYPE_HEAD, R.layout.item_doctor_head);
        addItemType(BaseDoctorCircleEntity.TYPE_FRIENDS, R.layout.item_doctor_friends);
        addItemType(BaseDoctorCircleEntity.TYPE_MY_CIRCLE, R.layout.item_doctor_my_circle);
        addItemType(BaseDoctorCircleEntity.TYPE_HOT_CIRCLE, R.layout.item_doctor_hot_circle);
        addItemType(BaseDoctorCircleEntity.TYPE_LIST, R.layout.item_doctor_list);
        addItemType(BaseDoctorCircleEntity.TYPE_NODATA, R.layout.item_doctor_no_data);
        // TYPE_NONE reuses the list layout, but convert sends it to the default branch, which
        // hides it.
        addItemType(BaseDoctorCircleEntity.TYPE_NONE, R.layout.item_doctor_list);
    }

    @Override
    protected void convert(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        switch (baseViewHolder.getItemViewType()) {
            case BaseDoctorCircleEntity.TYPE_HEAD:
                setCircleHead(baseViewHolder, doctorCircleEntity);
                break;
            case BaseDoctorCircleEntity.TYPE_FRIENDS:
                setFriends(baseViewHolder, doctorCircleEntity);
                break;
            case BaseDoctorCircleEntity.TYPE_MY_CIRCLE:
                setCircleMine(baseViewHolder, doctorCircleEntity);
                break;
            case BaseDoctorCircleEntity.TYPE_HOT_CIRCLE:
                setCircleHot(baseViewHolder, doctorCircleEntity);
                break;
            case BaseDoctorCircleEntity.TYPE_LIST:
                setList(baseViewHolder, doctorCircleEntity);
                break;
            case BaseDoctorCircleEntity.TYPE_NODATA:
                setNoData(baseViewHolder, doctorCircleEntity);
                break;

            // Reached for TYPE_NONE and for any type without a binder, so such rows are collapsed.
            default:
                baseViewHolder.convertView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected BaseDoctorViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Must be stored before the super call, because the holder is built inside that call and
        // createBaseViewHolder has no other way to learn the type.
        currentViewType = viewType;
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected BaseDoctorViewHolder createBaseViewHolder(View view) {
        return new BaseDoctorViewHolder(currentViewType, view, callBack);
    }


    /**
     * Binds nothing, so the head row shows its layout as inflated.
     */
    private void setCircleHead(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
    }

    /**
     * Titles the friends section, gives each of its four entries a click listener from the
     * callback, and lets the callback set badge state on the recent and new-doctor icons.
     */
    private void setFriends(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        View doctorFriendTag = baseViewHolder.getView(R.id.tag_doctor_friend);
        TextView tvDoctorFriendName = (TextView) doctorFriendTag.findViewById(R.id.tv_doctor_common_tag);
        tvDoctorFriendName.setText("医生好友");

        LinearLayout mCircleRecent = baseViewHolder.getView(R.id.ll_doctor_circle_recent);
        LinearLayout mCircleNewDoctor = baseViewHolder.getView(R.id.ll_doctor_circle_new_doctor);
        LinearLayout mCircleFriend = baseViewHolder.getView(R.id.ll_doctor_circle_friend);
        LinearLayout mCircleFind = baseViewHolder.getView(R.id.ll_doctor_circle_find);

        mCircleRecent.setOnClickListener(callBack.onClickCircleRecent());
        mCircleNewDoctor.setOnClickListener(callBack.onClickCircleNewDoctor());
        mCircleFriend.setOnClickListener(callBack.onClickCircleFriend());
        mCircleFind.setOnClickListener(callBack.onClickCircleFind());

        ImageView mIvCircleRecent = baseViewHolder.getView(R.id.iv_doctor_circle_recent);
        ImageView mIvCircleNewDoctor = baseViewHolder.getView(R.id.iv_doctor_circle_new_doctor);
        ImageView mIvCircleFriend = baseViewHolder.getView(R.id.iv_doctor_circle_friend);
        ImageView mIvCircleFind = baseViewHolder.getView(R.id.iv_doctor_circle_find);

        callBack.setNewDoctorBadge(mIvCircleNewDoctor);
        callBack.setRecentBadge(mIvCircleRecent);
    }

    /**
     * The add-circle button is the inverse of the list. When the row has my-circle items the
     * button is hidden, and when there are none it is shown and opens the add-circle flow.
     */
    private void setCircleMine(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        View doctorMineTag = baseViewHolder.getView(R.id.tag_doctor_circle_mine);
        TextView tvDoctorMineName = (TextView) doctorMineTag.findViewById(R.id.tv_doctor_common_tag);
        tvDoctorMineName.setText("我的圈子");

        if (baseViewHolder.mMyCircleAdapter != null) {
            // Only the first element is type-checked. This check is what guards the generic
            // assignment to List<MyCircleEntity> below.
            if (doctorCircleEntity.getList() != null &&
                    doctorCircleEntity.getList().size() > 0 &&
                    doctorCircleEntity.getList().get(0) instanceof MyCircleEntity) {
                List<MyCircleEntity> list = doctorCircleEntity.getList();

                baseViewHolder.mMyCircleAdapter.setData(list);
                // setGone with false hides the view, so a non-empty list removes the add button.
                baseViewHolder.setGone(R.id.btn_doctor_circle_add, false);
            } else {
                baseViewHolder.setGone(R.id.btn_doctor_circle_add, true);
                baseViewHolder.getView(R.id.btn_doctor_circle_add).setOnClickListener(callBack.onClickAddCircle());
            }
        } else {
            // A holder with no my-circle adapter was not built for this type, so the row is
            // collapsed.
            baseViewHolder.convertView.setVisibility(View.GONE);
        }

    }

    /**
     * This row carries two section headers: hot circles, whose "more" link opens all circles, and
     * popular doctors, whose link opens past rankings. The hot-circle strip below them appears
     * only when there is data.
     */
    private void setCircleHot(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        View circleHotTag = baseViewHolder.getView(R.id.tag_doctor_circle_hot);

        LinearLayout mLlDoctorCommonTag = circleHotTag.findViewById(R.id.ll_doctor_tag);
        TextView mTvDoctorCommonTag = circleHotTag.findViewById(R.id.tv_doctor_common_tag);
        TextView mTvDoctorCommonMore = circleHotTag.findViewById(R.id.tv_doctor_common_more);
        mTvDoctorCommonTag.setText("热门圈子");
        mTvDoctorCommonMore.setText("更多");
        mTvDoctorCommonMore.setVisibility(View.VISIBLE);
        mLlDoctorCommonTag.setOnClickListener(callBack.onClickAllCircle());

        View doctorListTag = baseViewHolder.getView(R.id.tag_doctor_list);
        LinearLayout mLlDoctorTag = doctorListTag.findViewById(R.id.ll_doctor_tag);
        TextView mTvDoctorTag = doctorListTag.findViewById(R.id.tv_doctor_common_tag);
        TextView mTvDoctorMore = doctorListTag.findViewById(R.id.tv_doctor_common_more);
        mTvDoctorTag.setText("人气医生");
        mTvDoctorMore.setText("往期");
        mTvDoctorMore.setVisibility(View.VISIBLE);
        mLlDoctorTag.setOnClickListener(callBack.onClickOldRankList());


        // The strip container stays visible only when the holder has a hot adapter and the first
        // element is a HotCircleEntity. Otherwise it is hidden while both headers remain.
        if (baseViewHolder.mHotAdapter != null &&
                doctorCircleEntity.getList() != null &&
                doctorCircleEntity.getList().size() > 0 &&
                doctorCircleEntity.getList().get(0) instanceof HotCircleEntity) {
            List<HotCircleEntity> list = doctorCircleEntity.getList();

            baseViewHolder.mHotAdapter.setData(list);

            baseViewHolder.setGone(R.id.ll_doctor_circle_hot, true);
        } else {
            baseViewHolder.setGone(R.id.ll_doctor_circle_hot, false);
        }
    }

    /**
     * Binds one ranked doctor. Entities of TYPE_LIST are expected to be RankEntity, since the cast
     * on the next line would throw for any other class.
     */
    private void setList(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        if (doctorCircleEntity != null) {
            RankEntity rankEntity = (RankEntity) doctorCircleEntity;

            // The divider is hidden only for the last row. For example, with 5 rows the item at
            // index 4 equals getItemCount() - 1, so its divider is GONE.
            baseViewHolder.setGone(R.id.divider, getItemPosition(doctorCircleEntity) == getItemCount() - 1 ? false : true);

            // A rank of 0, 1 or 2 picks the matching medal icon. A rank of 3 or more gets a
            // placeholder image, but the next line hides the logo in that case anyway. For
            // example, rank 2 shows the third-place icon and rank 5 shows nothing.
            baseViewHolder.setImageResource(R.id.iv_circle_ranking_logo,
                    rankEntity.getRankNum() < 3 ? rankingRes[rankEntity.getRankNum()] : R.drawable.transaction);
            baseViewHolder.setGone(R.id.iv_circle_ranking_logo, rankEntity.getRankNum() < 3);

            // The count view is hidden when ordercount is empty. Its text is still formatted, so
            // "12" becomes "12次".
            baseViewHolder.setGone(R.id.tv_circle_ranking_atmosphere,
                    TextUtils.isEmpty(rankEntity.getOrdercount()) ? false : true);
            baseViewHolder.setText(R.id.tv_circle_ranking_atmosphere,
                    String.format("%s次", rankEntity.getOrdercount()));
            baseViewHolder.setText(R.id.tv_circle_ranking_doctor_name, rankEntity.getName());
            // The hospital and department are joined by a single space.
            baseViewHolder.setText(R.id.tv_circle_ranking_doctor_hospital
                    , rankEntity.getHospital() + " " + rankEntity.getDept());
            SimpleDraweeView mIvCircleRankingAvatar = baseViewHolder.getView(R.id.iv_circle_ranking_avatar);
            // The avatar is requested at a 48×48 dp decode size.
            FrescoImageLoader.displayImagePublic(mIvCircleRankingAvatar, rankEntity.getPhoto(),
                    ResizeOptionsUtils.createWithDP(mContext, 48, 48));

            baseViewHolder.getView(R.id.ll_circle_ranking_list_item)
                    .setOnClickListener(callBack.onClickTurnToDoctorDetail(rankEntity));
        }
    }

    /**
     * The placeholder row is visible only when the entity reports that it has no data.
     */
    private void setNoData(BaseDoctorViewHolder baseViewHolder, BaseDoctorCircleEntity doctorCircleEntity) {
        baseViewHolder.convertView.setVisibility(doctorCircleEntity.isHasData() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the first index found by indexOf, which compares with equals. It returns -1 when the
     * item is null, the data list is null or empty, or the item is absent.
     */
    private int getItemPosition(BaseDoctorCircleEntity item) {
        return item != null && mData != null && !mData.isEmpty() ? mData.indexOf(item) : -1;
    }
}
