/*
 * Binds MemberItem objects to item_member rows that show a name, a title, a hospital, a round
 * avatar and a selection marker. The adapter creates the holders and gives each one the shared
 * click listener and the current selectable flag. Each holder binds its data and, when selectable,
 * toggles the item's select flag on tap and reports the item and position to the listener.
 * Selection state lives on the MemberItem itself, so it survives view recycling.
 */
package com.norrivia.consultation.dt.ui.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;
import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.MemberItem;

public class MemberAdapter extends BaseAdapter<MemberItem> {

    private MemberItemOnClickListener onClickListener;

    /**
     * Copied into each view holder when the holder is created; the holder never reads this field
     * again.
     */
    private  boolean isSelect = true;//是否能选择

    public MemberAdapter(MemberItemOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public MemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberItemViewHolder(
                LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member, parent, false),onClickListener,isSelect);
    }

    /**
     * Only holders created after this call get the new value, so call it before the list is first
     * laid out; holders already built keep the flag they were given.
     */
    public void setSelectable(boolean selectable) {
        isSelect = selectable;
    }

    public static class MemberItemViewHolder extends BaseViewHolder<MemberItem> {

        private Context context;
        private View itemView;

        private TextView name;
        private TextView title;
        private TextView desc;
        private ImageView memberSelectStatus;
        private SimpleDraweeView head_image;

        private boolean isSelectable;

        private MemberItemOnClickListener onClickListener;

        public MemberItemViewHolder(View itemView, MemberItemOnClickListener onClickListener, boolean isSelect) {
            super(itemView);
            this.context = itemView.getContext();
            this.itemView = itemView;
            this.onClickListener = onClickListener;
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            memberSelectStatus = (ImageView) itemView.findViewById(R.id.member_select_status);
            head_image = (SimpleDraweeView) itemView.findViewById(R.id.head_image);

            this.isSelectable = isSelect;
        }

        @Override
        public void onBind(final MemberItem o, final int position) {
            super.onBind(o, position);

            name.setText(o.getDoctorname());
            title.setText(o.getTitlename());
            // The third line shows the hospital, not a description.
            desc.setText(o.getHospital());
            // The marker follows the model's flag on every bind, so a recycled row reflects its
            // current item.
            setSelectStatus(memberSelectStatus, o.isSelect());

            // Loads the head photo with a 48x48 dp target and a 300x300 decode resize.
            FrescoImageLoader.displayImagePublic(head_image, o.getHeadUrl(), ResizeOptionsUtils.createWithDP(context, 48, 48), new ResizeOptions(300, 300));

            // If the holder was built as not selectable, no click listener is attached here, so a
            // tap on the row does nothing in this code.
            if(isSelectable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Flips the item's flag, updates the marker at once and writes the new
                        // value back to the model before calling out, so the listener sees the
                        // item already toggled; for example, an unselected item becomes selected
                        // and its marker turns visible.
                        boolean isSelect = !o.isSelect();
                        setSelectStatus(memberSelectStatus, isSelect);
                        o.setSelect(isSelect);
                        if (onClickListener != null) {
                            onClickListener.onClick(view, o, position);
                        }
                    }
                });
            }
        }

        private void setSelectStatus(ImageView memberSelectStatus, boolean isSelect) {
            if (isSelect) {
                memberSelectStatus.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden marker takes no layout space.
                memberSelectStatus.setVisibility(View.GONE);
            }
        }
    }

    public interface MemberItemOnClickListener {
        void onClick(View view, MemberItem memberItem, int position);
    }
}
