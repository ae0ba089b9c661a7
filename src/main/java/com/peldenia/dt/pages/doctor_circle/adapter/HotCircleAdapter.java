/*
 * Backs the horizontal hot-circle strip inside a DoctorCircleAdapter row.
 * DoctorCircleAdapter.setCircleHot replaces the whole list through setData, which redraws every
 * item. Each card shows a name, a description and a 144×81 dp image, and a tap is routed through
 * the callback's onClickHotCircle. Margins are recomputed on every bind so the strip gets 12 dp of
 * space before its first card and after its last.
 */
package com.peldenia.dt.pages.doctor_circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.utils.DensityUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.pages.doctor_circle.callback.IDoctorCircleCallBack;

import java.util.ArrayList;
import java.util.List;

public class HotCircleAdapter extends RecyclerView.Adapter<HotCircleAdapter.HorizontalHolder> {

    private final IDoctorCircleCallBack callback;

    /**
     * Starts empty, so getItemCount is 0 until setData runs. After that it holds the caller's list
     * by reference.
     */
    private List<HotCircleEntity> hotCircleEntities = new ArrayList<>();

    class HorizontalHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIvCircleHotImg;
        private TextView mTvCircleHotName;
        private TextView mIvCircleHotDes;

        public HorizontalHolder(View itemView) {
            super(itemView);

            mIvCircleHotImg = itemView.findViewById(R.id.iv_circle_hot_img);
            mTvCircleHotName = itemView.findViewById(R.id.tv_circle_hot_name);
            mIvCircleHotDes = itemView.findViewById(R.id.iv_circle_hot_des);
        }
    }

    public HotCircleAdapter(IDoctorCircleCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HorizontalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_doctor_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(HorizontalHolder holder, int position) {
        // The cast holds because RecyclerView item layout params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Margins are set on every bind, not just at creation, because recycled views keep the
        // previous position's margins. With 3 items, position 0 gets a 12 dp left margin, position
        // 2 a 12 dp right margin and position 1 none. With a single item, only the first branch
        // runs, so it gets just the left margin.
        if (position == 0) {
            marginLayoutParams.setMargins(DensityUtil.dip2px(holder.itemView.getContext(), 12.0F), 0, 0, 0);
            holder.itemView.setLayoutParams(marginLayoutParams);
        } else if (position == hotCircleEntities.size() - 1) {
            marginLayoutParams.setMargins(0, 0, DensityUtil.dip2px(holder.itemView.getContext(), 12.0F), 0);
            holder.itemView.setLayoutParams(marginLayoutParams);
        } else {
            marginLayoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(marginLayoutParams);
        }
        final HotCircleEntity hotCircleEntity = hotCircleEntities.get(position);
        // Nothing is bound when the entity or the callback is null.
        if (hotCircleEntity != null && callback != null) {
            holder.mTvCircleHotName.setText(hotCircleEntity.getTeamName());
            holder.mIvCircleHotDes.setText(hotCircleEntity.getTeamDesc());

            FrescoImageLoader.displayImagePublic(holder.mIvCircleHotImg, hotCircleEntity.getPicName(),
                    ResizeOptionsUtils.createWithDP(holder.mIvCircleHotImg.getContext(), 144, 81));
            holder.itemView.setOnClickListener(callback.onClickHotCircle(hotCircleEntity));
        }
    }

    @Override
    public int getItemCount() {
        return hotCircleEntities.size();
    }

    /**
     * Replaces the list reference rather than merging, and redraws all items.
     */
    public void setData(List<HotCircleEntity> hotCircleEntities) {
        this.hotCircleEntities = hotCircleEntities;

        notifyDataSetChanged();
    }
}
