/*
 * Lays out child views left to right and starts a new row when the next one would pass the content
 * width, with the children made by an Adapter. setAdapter registers this group with the adapter.
 * The adapter's notifyDataSetChanged then calls bindViews on every registered group, which removes
 * all children and asks getView for each position, offering the old child at the same index for
 * reuse. onMeasure and onLayout walk the visible children in the same order with the same spacing,
 * and GONE children take no space.
 */
package com.leleyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组：按适配器生成标签，一行放不下时换行
 */
public class TagGroup extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(TagGroup parent, View view, int position);
    }

    /**
     * 标签的数据；改动 getList() 后调用 notifyDataSetChanged()
     */
    public static abstract class Adapter<T> {
        /**
         * Holds every TagGroup whose setAdapter received this adapter, so one adapter can drive
         * several groups; a group leaves only when setAdapter is called on it again.
         */
        private final List<TagGroup> groups = new ArrayList<>();

        public abstract List<T> getList();

        public abstract int getCount();

        public abstract T getItem(int position);

        public abstract View getView(int position, View convertView, TagGroup parent);

        public void notifyDataSetChanged() {
            for (TagGroup group : groups) {
                group.bindViews();
            }
        }
    }

    private Adapter adapter;
    private OnItemClickListener itemClickListener;
    /**
     * Gap between tags and between rows: 8dp converted to pixels, e.g. 16 at density 2.
     */
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Unregisters from the previous adapter before switching, so that adapter's
     * notifyDataSetChanged no longer rebuilds this group; passing null leaves the group with no
     * children.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.groups.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.groups.add(this);
        }
        bindViews();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void bindViews() {
        // Children are captured before removeAllViews so getView can reuse the view at the same
        // index; old views past the new count are dropped.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // getView must return a non-null view, since the result gets a click listener and is
            // added as a child.
            final View view = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            // Replaces any click listener getView set; position is captured per tag and stays
            // correct only until the next rebuild.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(TagGroup.this, view, position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available width inside the padding; it has no meaning when the mode is UNSPECIFIED,
        // which the next line handles.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every tag stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the row already holds a tag, so a tag wider than maxWidth gets a row
            // of its own with no empty row before it. Example: maxWidth 100, spacing 8, widths 40,
            // 40, 40: after two tags x is 96, 96 + 40 > 100, so the third starts row two, and
            // width ends at 88.
            if (x > 0 && !unbounded && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x carries a trailing spacing after each tag; subtracting it gives the row's real
            // width.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize lets an EXACTLY or AT_MOST spec override or cap the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in this view's own coordinates, because children are positioned relative to
        // this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, with x counted from the left padding instead of zero.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
