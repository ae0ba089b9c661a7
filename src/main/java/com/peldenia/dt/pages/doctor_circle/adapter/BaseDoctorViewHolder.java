/*
 * Wires up a nested list inside a doctor-circle row, chosen by the view type the holder is built
 * for. For the my-circle type it makes a vertical list that cannot scroll and is fed by
 * MyCirClelAdapter. For the hot-circle type it makes a horizontal strip with dividers that is fed
 * by HotCircleAdapter. For any other type both adapter fields stay null, which is why
 * DoctorCircleAdapter null-checks them before binding. The callback is handed on to whichever
 * nested adapter is created.
 */
package com.peldenia.dt.pages.doctor_circle.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;
import com.peldenia.dt.pages.doctor_circle.callback.IDoctorCircleCallBack;
import com.norrivia.base.view.divider.DividerItemDecoration;

public class BaseDoctorViewHolder extends BaseViewHolder {

    /**
     * Set only for TYPE_MY_CIRCLE holders. DoctorCircleAdapter.setCircleMine pushes the row's list
     * into it.
     */
    protected MyCirClelAdapter mMyCircleAdapter;

    /**
     * Set only for TYPE_HOT_CIRCLE holders. DoctorCircleAdapter.setCircleHot pushes the row's list
     * into it.
     */
    protected HotCircleAdapter mHotAdapter;

    public BaseDoctorViewHolder(int currentViewType, View view, IDoctorCircleCallBack callBack) {
        super(view);

        if (BaseDoctorCircleEntity.TYPE_MY_CIRCLE == currentViewType) {
            RecyclerView listDocMineCircle = getView(R.id.doctor_mine_circle);
            // With scrolling off in both directions, the nested list cannot scroll on its own, so
            // scrolling is left to the outer list.
            listDocMineCircle.setLayoutManager(new LinearLayoutManager(view.getContext()) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            mMyCircleAdapter = new MyCirClelAdapter(callBack);
            listDocMineCircle.setAdapter(mMyCircleAdapter);
        } else if (BaseDoctorCircleEntity.TYPE_HOT_CIRCLE == currentViewType) {

            RecyclerView listDocHotCircle = getView(R.id.doctor_hor_circle);

            Drawable horizontalDivider = ContextCompat.getDrawable(view.getContext(), R.drawable.horizontal_divider);
            listDocHotCircle.addItemDecoration(new DividerItemDecoration(horizontalDivider));

            // Scrolls only sideways, so vertical drags are left to the outer list.
            LinearLayoutManager llManager = new LinearLayoutManager(view.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Auto-measure lets the strip size its height to its content while it sits inside the
            // outer list.
            llManager.setAutoMeasureEnabled(true);
            listDocHotCircle.setLayoutManager(llManager);
            // Stops the strip from taking part in nested scrolling with the outer list.
            listDocHotCircle.setNestedScrollingEnabled(false);

            mHotAdapter = new HotCircleAdapter(callBack);
            listDocHotCircle.setAdapter(mHotAdapter);


        }
    }
}
