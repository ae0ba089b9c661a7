/*
 * Holds the grid row of the home list. It inflates the row layout, keeps the two badge TextViews
 * for HomeAdapter to update, and turns taps on six tiles and on the virus image into numbered
 * callbacks. HomeAdapter creates it for position 1 and calls onBindView with its stored flag on
 * every bind.
 */
package com.peldenia.dt.pages.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

/**
 * 首页9宫格
 */

public class HomeNineHolder extends RecyclerView.ViewHolder {

    /**
     * Receives a tile number: 1 to 6 for the boxes, in the order they are wired in initView, and
     * 99 for the virus image.
     */
    public interface OnSelectOneClickListener {
        void OnSelectOne(int position);
    }

    /**
     * Public so that HomeAdapter can set visibility and text directly; HomeAdapter checks both
     * views for null before using them.
     */
    public TextView tvOrderNum;//订单数量
    public TextView tvConsultNum;//提问数量

    public ImageView img_new_virus;

    public HomeNineHolder(ViewGroup parent, final OnSelectOneClickListener clickListener) {
        // Inflated against parent so the row gets its layout params, but not attached, because
        // RecyclerView attaches holder views itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_nine_holder, parent, false));
        initView(clickListener);
    }

    /**
     * Shows the virus test tile once it is permitted; the badge texts are set by
     * HomeAdapter.setOrdersNumAndConsultNum.
     */
    public void onBindView(boolean newVirus) {
        // Only ever makes the tile visible; a false flag changes nothing.
        if (newVirus) {
            showNewVirus();
        }
    }

    /**
     * 初始化点击事件
     */
    private void initView(final OnSelectOneClickListener clickListener) {
        // Both badge views are looked up once here and then reused by HomeAdapter on every count
        // update.
        tvOrderNum = (TextView) itemView.findViewById(R.id.tv_order_num);
        tvConsultNum = (TextView) itemView.findViewById(R.id.tv_consult_num);

        // Each handler first reports the click to the GrowingIO VdsAgent and then forwards a fixed
        // number. A null listener is allowed; in that case no callback is made.
        itemView.findViewById(R.id.box_grab_order).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(1);
                }
            }
        });

        itemView.findViewById(R.id.box_health_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(2);
                }
            }
        });

        itemView.findViewById(R.id.box_famous_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(3);
                }
            }
        });

        itemView.findViewById(R.id.box_doctor_consultation).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(4);
                }
            }
        });

        itemView.findViewById(R.id.box_speci_team).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(5);
                }
            }
        });

        itemView.findViewById(R.id.box_meeting_live).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.OnSelectOne(6);
                }
            }
        });

        itemView.findViewById(R.id.img_new_virus).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) clickListener.OnSelectOne(99);
            }
        });
    }

    public void showNewVirus() {
        // Looks the view up on each call instead of reading a cached reference.
        itemView.findViewById(R.id.img_new_virus).setVisibility(View.VISIBLE);
    }
}
