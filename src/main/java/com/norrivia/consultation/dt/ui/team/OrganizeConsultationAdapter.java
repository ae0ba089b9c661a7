/*
 * Shows chosen members as avatar-and-name cells followed by one trailing add cell. Callers fill
 * the backing list through getData. The adapter appends the add cell by reporting one extra item
 * and giving the last position the type TYPE_ADD. Taps on the add cell go to the listener passed
 * in at construction.
 */
package com.norrivia.consultation.dt.ui.team;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.MemberItem;

import java.util.ArrayList;

/**
 * Description: 组织会诊
 */
public class OrganizeConsultationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Live backing list; changes made through getData only show after the caller sends a notify
     * call.
     */
    private ArrayList<MemberItem> list = new ArrayList<MemberItem>();

    private final static int TYPE_ITEM = 1;
    private final static int TYPE_ADD = 2;

    private Context context;
    private AddMemberOnClickListener addMemberOnClickListener;

    public OrganizeConsultationAdapter(Context context, AddMemberOnClickListener addMemberOnClickListener) {
        this.context = context;
        this.addMemberOnClickListener = addMemberOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                // Inflated with a null root, so the layout_ attributes on the layout's root are
                // not applied and the RecyclerView's layout manager supplies default params.
                holder = new OrganizeConsultationItem(View.inflate(parent.getContext(), R.layout.item_organize_consultation, null));
                break;
            case TYPE_ADD:
                holder = new OrganizeConsultationAddItem(View.inflate(parent.getContext(), R.layout.item_organize_consultation_add, null), addMemberOnClickListener);
                break;
            // Any unknown view type falls back to the add cell.
            default:
                holder = new OrganizeConsultationAddItem(View.inflate(parent.getContext(), R.layout.item_organize_consultation_add, null), addMemberOnClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                // The index is valid because only positions before the last one get the type
                // TYPE_ITEM, and all of those are below list.size().
                MemberItem memberItem = getData().get(position);
                OrganizeConsultationItem organizeConsultationItem =  (OrganizeConsultationItem) holder;
                organizeConsultationItem.name.setText(memberItem.getDoctorname());
                FrescoImageLoader.displayImagePublic(organizeConsultationItem.head_image, memberItem.getHeadUrl(), ResizeOptionsUtils.createWithDP(context, 48, 48), new ResizeOptions(300, 300));
                break;
            case TYPE_ADD:
                // The add cell has no data; its click listener is set once, when the holder is
                // created.
                break;
        }
    }

    public ArrayList<MemberItem> getData() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the add cell; for example, with two members the count is 3,
        // positions 0 and 1 are items and 2 is the add cell, and an empty list shows only the add
        // cell.
        if (position + 1 == getItemCount()) {
            return TYPE_ADD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data, for the trailing add cell.
        return list.size() + 1;
    }

    public static class OrganizeConsultationItem extends RecyclerView.ViewHolder {

        public SimpleDraweeView head_image;
        public TextView name;

        public OrganizeConsultationItem(View itemView) {
            super(itemView);
            head_image = (SimpleDraweeView) itemView.findViewById(R.id.head_image);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public static class OrganizeConsultationAddItem extends RecyclerView.ViewHolder {

        public OrganizeConsultationAddItem(View itemView, final AddMemberOnClickListener addMemberOnClickListener) {
            super(itemView);
            itemView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // With a null listener, a tap on the add cell does nothing.
                    if (addMemberOnClickListener != null) {
                        addMemberOnClickListener.add(v);
                    }
                }
            });
        }
    }

    public interface AddMemberOnClickListener {
        void add(View v);
    }
}
