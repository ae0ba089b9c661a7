/*
 * Backs the vertical my-circle list nested in a DoctorCircleAdapter row. The row's layout manager
 * cannot scroll, so the outer list carries the scrolling. Each row shows a circle image, a title
 * and an optional popularity count, with a divider between rows. A tap is routed through the
 * callback's onClickMyCircle. DoctorCircleAdapter.setCircleMine replaces the data through setData,
 * which redraws the whole list.
 */
package com.peldenia.dt.pages.doctor_circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;
import com.peldenia.dt.pages.doctor_circle.callback.IDoctorCircleCallBack;

import java.util.ArrayList;
import java.util.List;

public class MyCirClelAdapter extends RecyclerView.Adapter<MyCirClelAdapter.VerticalHolder> {


    /**
     * Empty until setData runs, so the list first renders no rows. After that it holds the
     * caller's list by reference.
     */
    private List<MyCircleEntity> myCircleEntities = new ArrayList<>();
    private IDoctorCircleCallBack callBack;

    public MyCirClelAdapter(IDoctorCircleCallBack callBack) {
        this.callBack = callBack;
    }

    class VerticalHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLlMyCircle;
        private SimpleDraweeView mIvMyCircleImg;
        private TextView mTvMyCircleTitle;
        private TextView mTvMyCircleHotNum;

        private View mDivider;

        public VerticalHolder(View itemView) {
            super(itemView);

            mLlMyCircle = itemView.findViewById(R.id.ll_my_circle);
            mIvMyCircleImg = itemView.findViewById(R.id.iv_my_circle_img);
            mTvMyCircleTitle = itemView.findViewById(R.id.tv_my_circle_title);
            mTvMyCircleHotNum = itemView.findViewById(R.id.tv_my_circle_hot_num);
            mDivider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public VerticalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VerticalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_mine, parent, false));
    }

    @Override
    public void onBindViewHolder(VerticalHolder holder, int position) {
        MyCircleEntity myCircleEntity = myCircleEntities.get(position);

        if (myCircleEntity != null && callBack != null) {
            // The last row gets no divider. With 3 items, position 2 hides its divider and
            // positions 0 and 1 show one.
            holder.mDivider.setVisibility(position == myCircleEntities.size() - 1 ? View.GONE : View.VISIBLE);

            // TextUtils.isEmpty treats null and "" alike, so a missing count hides the view. The
            // text is set either way.
            holder.mTvMyCircleHotNum.setVisibility(TextUtils.isEmpty(myCircleEntity.getTeamAtmosphere()) ? View.GONE : View.VISIBLE);
            holder.mTvMyCircleHotNum.setText(myCircleEntity.getTeamAtmosphere());

            holder.mTvMyCircleTitle.setText(myCircleEntity.getTeamName());
            // The image is requested at a 112×63 dp decode size.
            FrescoImageLoader.displayImagePublic(holder.mIvMyCircleImg, myCircleEntity.getPicName(),
                    ResizeOptionsUtils.createWithDP(holder.mIvMyCircleImg.getContext(), 112, 63));
            // The listener goes on the inner row layout, not the whole item view.
            holder.mLlMyCircle.setOnClickListener(callBack.onClickMyCircle(myCircleEntity));
        }
    }

    @Override
    public int getItemCount() {
        return myCircleEntities.size();
    }

    /**
     * Swaps in the new list without copying it and redraws every row.
     */
    public void setData(List<MyCircleEntity> myCircleEntities) {
        this.myCircleEntities = myCircleEntities;

        notifyDataSetChanged();
    }
}
