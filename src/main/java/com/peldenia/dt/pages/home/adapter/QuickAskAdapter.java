/*
 * Shows quick-ask entries in a RecyclerView. Each row has a masked patient name, a sex and age
 * summary, a time, the question text and a price label. setData replaces the backing list,
 * refreshes the rows and toggles the optional empty view; setEmptyView also syncs that view at
 * once. Binding a row attaches a click listener that passes that row's entity to the
 * OnItemClickListener given at construction. It also starts a one-time shake on the price label,
 * recorded on the entity so rebinding the same entity does not shake again.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickAskAdapter extends RecyclerView.Adapter<QuickAskAdapter.Holder> {
    private Context context;
    /**
     * Filled by copying the elements passed to setData, so later changes to the caller's list do
     * not reach it. It is never null, which getItemCount relies on.
     */
    private List<QuickAskEntity> list;
    private OnItemClickListener onItemClickListener;
    private View emptyView;

    /**
     * Shake timing: 800 ms spread over 8 repeats gives 100 ms per swing; with the initial run that
     * is 9 swings, about 900 ms in total.
     */
    private static final int  duration = 800;
    private static final int  degree = 10;
    private static final int repeatCount = 8;

    public QuickAskAdapter(Context context, OnItemClickListener l) {
        this.context = context;
        this.list = new ArrayList<>();
        this.onItemClickListener = l;
    }

    public void setEmptyView(View v) {
        this.emptyView = v;
        // Syncs right away so a view attached after data has arrived still shows or hides
        // correctly.
        updateEmptyView();
    }

    public void setData(List<QuickAskEntity> data) {
        this.list.clear();
        // Null data leaves the list empty, which then shows the empty view.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
        // Runs after the list is replaced so visibility follows the new size.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if(emptyView != null){
            // Visible only when there are zero rows; otherwise GONE so it takes no space.
            emptyView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_quick_ask, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuickAskEntity entity = list.get(position);
        String desc = formatDesc(entity.getPatientSex(), entity.getPatientAge());
        // A new listener on every bind captures this position's entity, so a recycled holder never
        // reports the entity it showed before.
        holder.itemView.setOnClickListener(new ActionClickListener(entity, onItemClickListener));
        holder.tvMsg.setText(entity.getQuestionDesc());
        // Shows only the first character followed by "**".
        holder.tvName.setText(encryptName(entity.getPatientName()));
        holder.tvDesc.setText(desc);
        holder.tvTime.setText(DateUtils.formatTime(entity.getTime()));

        setLabel(holder.tvActivityIcon, holder.tvLabel, entity);

        //团队标签展示
        if(TextUtils.isEmpty(entity.getLabel())){
            holder.tvTeamLabel.setVisibility(View.GONE);
        }else{
            holder.tvTeamLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the bracketed summary. Sex "M" with age "30" gives "(M 30岁)", age only gives "(30岁)",
     * sex only gives "(M )" with a trailing space, and both empty give "" with no brackets.
     */
    private String formatDesc(String sex, String age) {
        String result = "";
        if (TextUtils.isEmpty(sex) && TextUtils.isEmpty(age)) {
            return result;
        } else {
            result += "(";
            result += TextUtils.isEmpty(sex) ? "" : sex + " ";
            result += TextUtils.isEmpty(age) ? "" : age + "岁";
            result += ")";
            return result;
        }
    }

    /**
     * With no price string the label is hidden and its text cleared. Otherwise the background is
     * picked from the price and then replaced by the activity background whenever an activity icon
     * URL is present, so that check must stay after the free/unfree choice.
     */
    private void setLabel(SimpleDraweeView tvActivityIcon, TextView tvLabel, QuickAskEntity entity) {
        String text = entity.getPriceStr();
        if (tvLabel != null) {
            if (TextUtils.isEmpty(text)) {
                tvLabel.setText("");
                tvLabel.setVisibility(View.GONE);
            } else {
                tvLabel.setVisibility(View.VISIBLE);

                boolean isFree = isFree(entity.getPrice());
                if (isFree) {
                    tvLabel.setBackgroundResource(R.drawable.bg_grab_order_free);
                } else {
                    tvLabel.setBackgroundResource(R.drawable.bg_grab_order_unfree);
                }

                if (!TextUtils.isEmpty(entity.getActivityIcon())) {
                    tvLabel.setBackgroundResource(R.drawable.bg_grab_order_activity);
                    tvActivityIcon.setVisibility(View.VISIBLE);
                    // Requests the icon resized to 17 by 19 dp.
                    FrescoImageLoader.displayImagePublic(tvActivityIcon, entity.getActivityIcon(), ResizeOptionsUtils.createWithDP(tvActivityIcon.getContext(), 17, 19));
                } else {
                    tvActivityIcon.setVisibility(View.GONE);
                }
                tvLabel.setText(text);

                // The flag lives on the entity, so it survives scrolling and rebinding, while a
                // fresh entity from a later setData shakes again.
                if (!entity.isShaked()) {
                    startShakeAnimation(tvLabel);
                    entity.setShaked(true);
                }
            }
        }
    }

    /**
     * True only for a parsable price equal to zero: "0" and "0.00" count as free, while empty or
     * non-numeric text such as "abc" falls through to false.
     */
    private boolean isFree(String price) {
        if (!TextUtils.isEmpty(price)) {
            try {
                return Double.valueOf(price) == 0D;
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    private void startShakeAnimation(View vView) {
        if (vView != null) {
            // Rotates around the view's centre, from +10 to -10 degrees.
            RotateAnimation rotateAnimation = new RotateAnimation(degree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(duration / repeatCount);
            // REVERSE makes each repeat swing back the other way, which produces the
            // back-and-forth shake.
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setRepeatCount(repeatCount);
            vView.startAnimation(rotateAnimation);
        }
    }


    /**
     * Returns "**" for a null or empty name, else the first character plus "**", so "Abc" becomes
     * "A**".
     */
    private String encryptName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "**";
        } else {
            return name.charAt(0) + "**";
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's child views once per inflation; tvDesc is bound to R.id.tv_watch_num.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvTime;
        private TextView tvMsg;
        private TextView tvLabel;
        private TextView tvTeamLabel;
        private SimpleDraweeView tvActivityIcon;


        public Holder(View itemView) {
            super(itemView);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_watch_num);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvActivityIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_activity_icon);
            tvTeamLabel = (TextView) itemView.findViewById(R.id.tv_team_type);
        }
    }

    /**
     * Static, so it holds no reference to the adapter; a null listener makes the click a no-op.
     */
    private static class ActionClickListener implements View.OnClickListener {
        private QuickAskEntity entity;
        private OnItemClickListener listener;

        public ActionClickListener(QuickAskEntity entity, OnItemClickListener listener) {
            this.entity = entity;
            this.listener = listener;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onItemClick(entity);
            }
        }
    }

    /**
     * Receives the entity of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(QuickAskEntity entity);
    }
}
