/*
 * Fills the settlement income grid with one text cell per income group.
 */
package com.peldenia.dt.pages.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.order.Settlement;

import java.util.List;

/**
 * 结算页收入格：服务名、金额和占比
 */
public class SettleIncomeGridViewAdapter extends AdapterBase<Settlement.GroupListBean> {

    public SettleIncomeGridViewAdapter(Context context, List<Settlement.GroupListBean> list) {
        super(list, context);
    }

    public void setData(List<Settlement.GroupListBean> list) {
        // Replaces the contents of the base's list rather than the list itself; null leaves the
        // list empty, which is how clear() works.
        getDataList().clear();
        if (list != null) {
            getDataList().addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a new plain TextView is made only when none is
        // passed in.
        TextView text = convertView == null ? new TextView(getContext()) : (TextView) convertView;
        Settlement.GroupListBean item = getItem(position);
        // For example, the values 门诊, 120 and 30% give "门诊", a line break, then "¥120  30%".
        text.setText(item.getGroupname() + "\n¥" + item.getGroupprice() + "  " + item.getRatio());
        return text;
    }
}
