/*
 * Displays a list of video cards. Callers replace or append LiveVideoDetail items through setData
 * and addData, and both end in a full refresh. Each bind fills one ItemHolder's texts, picks the
 * status label and the placeholder from the item's type and status strings, loads the cover
 * through Fresco, and installs an ItemClickListener. That listener reports the item and its
 * position to the OnItemClickListener given at construction.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.live.LiveVideoDetail;
import com.peldenia.dt.widgets.VolumeAnimalView;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    /**
     * Owned by the adapter: incoming items are copied in, so later changes to the caller's list
     * object do not alter it.
     */
    private List<LiveVideoDetail> list;
    private float whRate = 1;
    private OnItemClickListener onItemClickListener;

    public HomeVideoListAdapter(Context context, OnItemClickListener l) {
        this.context = context;
        this.onItemClickListener = l;
        list = new ArrayList<>();
    }

    /**
     * Clears before delegating, so the list holds only the new items; a null argument leaves the
     * list empty.
     */
    public void setData(List<LiveVideoDetail> list) {
        this.list.clear();
        addData(list);
    }

    public void addData(List<LiveVideoDetail> list) {
        if (list != null) {
            this.list.addAll(list);
        }

        // A full refresh is used even when appending, so every card is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout
                .item_home_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder((ItemHolder) holder, position);
    }

    private void onBindItemViewHolder(ItemHolder holder, int position) {
        // Every view on the card is set on each bind, because a recycled holder may still show a
        // previous item.
        LiveVideoDetail entity = list.get(position);
        // A null watch count becomes an empty string, so setText always gets text.
        String watchNum = replaceNull(entity.getWatchNum());
        // The item's status is passed in the parameter that setLabel calls watchNum, and
        // ivLabelTip fills the triangle slot.
        setLabel(holder.tvLabel, holder.ivLabelTip, holder.ivLabel, holder.ivAnim, holder.boxLabel, entity.getType(), entity.getStatus());

        // A new listener is created on each bind and captures this bind's entity and position.
        holder.itemView.setOnClickListener(new ItemClickListener(entity, position, onItemClickListener));

        holder.tvTitle.setText(entity.getName());
        holder.tvName.setText(entity.getDoctorName());
        holder.tvWatchNum.setText(watchNum);
        holder.tvDept.setText(entity.getCategoryName());

        // The placeholder is chosen before the image load starts, so it is what shows while the
        // cover loads.
        setBackground(holder.ivPlay, holder.image, entity.getType(), entity.getStatus());
        FrescoImageLoader.displayImagePublic(holder.image, entity.getCoverImgUrl());
    }

    private void setBackground(View ivPlay, SimpleDraweeView image, String type, String watchNum) {
        // Type 2 or status 12 shows the play icon over a plain gray placeholder; every other
        // combination hides the icon and uses the live video background.
        boolean shouldDisplay = TextUtils.equals("2", type) || TextUtils.equals("12", watchNum);//精彩回看、直播回放
        if (shouldDisplay) {
            ivPlay.setVisibility(View.VISIBLE);
            image.getHierarchy().setPlaceholderImage(R.drawable.bg_dfdfdf);
        } else {
            ivPlay.setVisibility(View.GONE);
            image.getHierarchy().setPlaceholderImage(R.drawable.ic_live_video_bg);
        }
    }

    /**
     * Only type 1 gets a label. Status 10 or 11 gives the blue trailer label, 3 gives the red live
     * label with animation and no leading icon, 12 gives the gray review label, and 4 gives the
     * gray finished label. Any other case leaves the label empty and every id at -1, so all label
     * parts are hidden below.
     */
    private void setLabel(TextView tvLabel, ImageView ivTriangle, ImageView ivLabel, VolumeAnimalView ivAnim, View boxLabel, String type, String watchNum) {
        String label = "";
        boolean hasLabel = false;
        boolean hasAnim = false;
        int labelId = -1;
        int triangleId = -1;
        int labelBg = -1;
        if (TextUtils.equals(type, "1")) {//直播
            if (TextUtils.equals(watchNum, "11") || TextUtils.equals(watchNum, "10")) {//预告
                label = "预告";
                labelId = R.drawable.ic_live_trailer;
                labelBg = R.drawable.bg_live_label_blue;
                triangleId = R.drawable.ic_triangle_blue;
                hasLabel = true;
            } else if (TextUtils.equals(watchNum, "3")) {//直播中
                label = "直播中";
                labelBg = R.drawable.bg_live_label_red;
                triangleId = R.drawable.ic_triangle_red;
                hasLabel = true;
                hasAnim = true;
            } else if (TextUtils.equals(watchNum, "12")) {//直播回放
                label = "回顾";
                labelId = R.drawable.ic_live_review;
                labelBg = R.drawable.bg_live_label_gray;
                triangleId = R.drawable.ic_triangle_gray;
                hasLabel = true;
            } else if (TextUtils.equals(watchNum, "4")) {//已结束
                label = "已结束";
                labelId = R.drawable.ic_live_finish;
                labelBg = R.drawable.bg_live_label_gray;
                triangleId = R.drawable.ic_triangle_gray;
                hasLabel = true;
            }
        }
        //显示或隐藏动画
        if (hasAnim) {
            ivAnim.setVisibility(View.VISIBLE);
            ivAnim.setPlayable(true);
        } else {
            ivAnim.setVisibility(View.GONE);
            ivAnim.setPlayable(false);
        }
        //显示隐藏背景
        if (labelBg != -1) {
            boxLabel.setBackgroundResource(labelBg);
        } else {
            // Resource id 0 removes the background, so a recycled card does not keep a colour from
            // an earlier item.
            boxLabel.setBackgroundResource(0);//0:null
        }
        //label容器是否需要显示
        boxLabel.setVisibility(hasLabel ? View.VISIBLE : View.GONE);
        //前面表示直播状态的小图标显示和隐藏
        if (labelId != -1) {
            ivLabel.setVisibility(View.VISIBLE);
            ivLabel.setImageResource(labelId);
        } else {
            ivLabel.setVisibility(View.GONE);
            // The drawable is cleared as well as hidden, so a recycled card does not keep the
            // previous icon.
            ivLabel.setImageDrawable(null);
        }
        //后面表示箭头的小图标显示和隐藏
        if (triangleId != -1) {
            ivTriangle.setVisibility(View.VISIBLE);
            ivTriangle.setImageResource(triangleId);
        } else {
            ivTriangle.setVisibility(View.GONE);
            ivTriangle.setImageDrawable(null);
        }
        //label状态文字
        tvLabel.setText(label);

    }

    private String replaceNull(String label) {
        return label == null ? "" : label;
    }

    /**
     * Looks up all card views once, when the holder is created, so each bind only sets values.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        TextView tvTitle;
        TextView tvName;
        TextView tvWatchNum;
        TextView tvDept;
        TextView tvLabel;
        ImageView ivLabel;
        ImageView ivLabelTip;
        ImageView ivPlay;
        VolumeAnimalView ivAnim;
        View boxLabel;

        public ItemHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_bg);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvWatchNum = (TextView) itemView.findViewById(R.id.tv_watch_num);
            tvDept = (TextView) itemView.findViewById(R.id.tv_dept);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            ivLabel = (ImageView) itemView.findViewById(R.id.iv_label);
            ivAnim = (VolumeAnimalView) itemView.findViewById(R.id.iv_anim);
            boxLabel = itemView.findViewById(R.id.box_label);
            ivLabelTip = (ImageView) itemView.findViewById(R.id.iv_label_tip);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }

    /**
     * Static, so it holds no reference to the adapter. It carries the entity and position captured
     * at bind time and forwards them after reporting the click to the GrowingIO agent.
     */
    private static class ItemClickListener implements View.OnClickListener {

        private LiveVideoDetail entity;
        private int position;
        private OnItemClickListener listener;

        public ItemClickListener(LiveVideoDetail entity, int position, OnItemClickListener listener) {
            this.entity = entity;
            this.position = position;
            this.listener = listener;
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

    /**
     * Passed to the adapter's constructor. It may be null, in which case taps produce no callback.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, LiveVideoDetail liveDetailEntity);
    }

}
