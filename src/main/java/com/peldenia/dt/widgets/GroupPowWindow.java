/*
 * Shows the caller's groups as a dropdown popup list and reports the user's choice back through
 * OnGroupClickListener. setDataList copies the groups into the adapter's backing list, counts
 * system groups against user groups, and finds the row to highlight by matching rid. The adapter
 * then paints that row with the selected colour. A row tap records its position, hands the
 * matching entity to onGroupClicked and dismisses the popup. The button below the list calls
 * onNewGroupClicked and also dismisses, and both paths close the popup even when no listener is
 * set.
 */
package com.peldenia.dt.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.GroupItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组分组的popwindow
 */
public class GroupPowWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int ITEM_TYPE_NAME = 0;

    private static final int ITEM_TYPE_ITEM = 1;

    /**
     * 分组类型：医生分组
     */
    public static final int TYPE_GOURP_DOCTOR = 10;

    /**
     * 分组类型：患者分组
     */
    public static final int TYPE_GOURP_PATIENT = 20;

    private final ListView listView;

    private final GroupAdapter adapter;

    private final View editBtn;

    /**
     * Backing list shared with GroupAdapter; setDataList refills it in place, so the adapter keeps
     * reading the same reference.
     */
    private List<GroupItemEntity> groupList = new ArrayList<GroupItemEntity>();

    private final Context context;

    private GroupItemEntity selectedGroup;

    private OnGroupClickListener onGroupClickListener;

    /**
     * Index of the row painted with the selected colour. It starts at 0, so the first row is
     * highlighted until setDataList or a tap changes it.
     */
    private int selectedPosition;

    private final int width;

    private final int height;

    /**
     * Number of groups whose getIssystem() is 1, recounted on each setDataList; typeUserCount
     * holds the rest, so the two add up to the list size.
     */
    private int typeSysCount;

    private int typeUserCount;

    public GroupPowWindow(Activity context, int type) {
        super(context);

        this.context = context;
        // Inflated without a parent view, then installed as the popup's content below.
        View view = LayoutInflater.from(context).inflate(R.layout.group_pop_window, null);

        listView = (ListView) view.findViewById(R.id.group_pop_listView);
        listView.setOnItemClickListener(this);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        editBtn = view.findViewById(R.id.group_pop_btn);
        editBtn.setOnClickListener(this);

        setContentView(view);
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Width is 200dp plus the shadow dimension on both sides; for example, at density 2 with
        // an 8 px shadow this gives 400 + 16 = 416 px.
        width = (int) (200 * outMetrics.density) + context.getResources().getDimensionPixelSize(R.dimen.pop_shadow_width) * 2;
        height = (int) (300 * outMetrics.density);
        setWidth(width);
        setHeight(height);
        // This later call replaces the computed height, so the popup sizes to its content while
        // the height field keeps the 300dp value.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    /**
     * Returns the width computed in the constructor, so callers get the intended size before the
     * popup is shown.
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * groups must be non-null and is copied, so later changes to the caller's list are not seen. A
     * null selectedGroup, or one whose rid matches nothing, leaves selectedPosition at its earlier
     * value.
     */
    public void setDataList(List<GroupItemEntity> groups, GroupItemEntity selectedGroup) {
        groupList.clear();
        groupList.addAll(groups);
        this.selectedGroup = selectedGroup;
        typeSysCount = 0;
        typeUserCount = 0;
        // Example: three groups with issystem 1, 0, 1 give typeSysCount 2 and typeUserCount 1.
        for (int i = 0, size = groups.size(); i < size; i++) {
            GroupItemEntity groupItemEntity = groups.get(i);
            if (groupItemEntity.getIssystem() == 1) {
                typeSysCount++;
            } else {
                typeUserCount++;
            }
        }
        setSelectedPosition(selectedGroup);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        // Any other view id is ignored, and the popup stays open.
        switch (v.getId()) {
            case R.id.group_pop_btn:
                //新建分组
                if (onGroupClickListener != null) {
                    onGroupClickListener.onNewGroupClicked();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this,parent,view,position,id);
        // Stored before dismissing, so the next time the adapter draws rows, this tapped row gets
        // the highlight.
        this.selectedPosition = position;
        //其他的表示点击了对应的分组
        if (onGroupClickListener != null) {
            // position indexes groupList directly because the adapter has exactly one row per
            // entity, with no header rows.
            GroupItemEntity groupItemEntity = groupList.get(position);
            onGroupClickListener.onGroupClicked(groupItemEntity);
        }
        dismiss();
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupList != null ? groupList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return groupList != null ? groupList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            final ViewHolder holder;
            // Row views are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeating findViewById on reuse.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_pop_item, null);
                holder.countTxt = (TextView) convertView.findViewById(R.id.group_item_count_txt);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.group_item_name_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupItemEntity groupItemEntity = groupList.get(position);
            holder.nameTxt.setText(groupItemEntity.getGroupname());
            holder.countTxt.setText(groupItemEntity.getCount());
            // Both branches set a colour because a recycled row may still carry the highlight from
            // the position it showed before.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.doc_contact_pop_item_selected));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            return convertView;
        }

        class ViewHolder {
            private TextView nameTxt;
            private TextView countTxt;
        }
    }

    private void setSelectedPosition(GroupItemEntity selectedGroup) {
        if (selectedGroup != null) {
            // The loop has no break, so with duplicate rids the last match wins; for example, rids
            // [a, b, a] with a selected gives position 2.
            for (int i = 0, size = groupList.size(); i < size; i++) {
                GroupItemEntity groupItemEntity = groupList.get(i);
                if (selectedGroup.getRid().equals(groupItemEntity.getRid())) {
                    selectedPosition = i;
                }
            }
        }

    }

    public interface OnGroupClickListener {
        public void onNewGroupClicked();

        public void onGroupClicked(GroupItemEntity itemEntity);
    }
}
