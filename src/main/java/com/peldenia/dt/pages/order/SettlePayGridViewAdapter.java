/*
 * Fills the settlement expense grid with one text cell per expense entry, using the same
 * replace-and-notify data handling as the income grid.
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
 * 结算页支出格：名目和金额
 */
public class SettlePayGridViewAdapter extends AdapterBase<Settlement.DeamtListBean> {

    public SettlePayGridViewAdapter(Context context, List<Settlement.DeamtListBean> list) {
        super(list, context);
    }

    public void setData(List<Settlement.DeamtListBean> list) {
        // Clears and refills the adapter's existing list, so a null argument simply empties the
        // grid.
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
        // A recycled cell is reused; a new TextView is made only when none is passed in.
        TextView text = convertView == null ? new TextView(getContext()) : (TextView) convertView;
        Settlement.DeamtListBean item = getItem(position);
        // Shows the name, a line break, then ¥ and the amount, so 平台费 and 5 give "平台费\n¥5".
        text.setText(item.getDename() + "\n¥" + item.getDeamt());
        return text;
    }
}
