/*
 * Lays out one child view per adapter item inside a LinearLayout, with no scrolling and no
 * recycling beyond reusing existing children by index. setAdapter registers a DataSetObserver and
 * fires it at once. On each change the observer rebinds existing children, appends views for new
 * positions, removes surplus children, and attaches a click handler that passes the item to
 * OnItemClick. The abstract Adapter holds the ProfessionalTitle list; subclasses supply getView
 * and call notifyDataSetChanged after editing getList().
 */
package com.peldenia.dt.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.entities.ProfessionalTitle;

import java.util.ArrayList;
import java.util.List;

public class ListLinearLayout extends LinearLayout {

    public ListLinearLayout(Context context) {
        super(context);
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // mAdapter is non-null here because the observer is only registered on a non-null
            // adapter and is unregistered before that adapter is replaced.
            int count = mAdapter.getCount();
            for (int position = 0; position < count; position++) {
                View convertView = getChildAt(position);
                if (convertView != null) {
                    // The returned view is ignored, so getView must update the passed-in
                    // convertView in place rather than return a new one.
                    mAdapter.getView(position, convertView, ListLinearLayout.this);
                } else {
                    convertView = mAdapter.getView(position, null, ListLinearLayout.this);
                    addView(convertView);
                }

                // A final copy of the loop index lets each listener report its own row; listeners
                // are replaced on every change, so they follow the current positions.
                final int position1 = position;
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this,v);
                        if (itemClick != null) {
                            itemClick.onItemClick(mAdapter.getItem(position1));
                        }
                    }
                });
            }

            int childCount = getChildCount();
            // Example: 5 children and an adapter now holding 3 items removes the views at indexes
            // 3 and 4.
            if (childCount > count) {
                removeViews(count, childCount - count);
            }

            requestLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    private Adapter mAdapter;

    /**
     * The old adapter is detached first so its later changes no longer rebuild this layout;
     * passing null clears all children.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(observer);
            // Fires onChanged right away, so children for the current list appear without waiting
            // for the next data change.
            mAdapter.notifyDataSetChanged();
        } else {
            removeAllViews();
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    private OnItemClick itemClick;

    public void setItemClick(OnItemClick onItemClick) {
        itemClick = onItemClick;
    }

    public interface OnItemClick {
        public void onItemClick(ProfessionalTitle title);
    }

    public abstract static class Adapter extends BaseAdapter {

        private final ArrayList<ProfessionalTitle> list = new ArrayList<ProfessionalTitle>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ProfessionalTitle getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the live backing list rather than a copy; callers that change it must call
         * notifyDataSetChanged for the layout to follow.
         */
        public List<ProfessionalTitle> getList() {
            return list;
        }
    }
}
