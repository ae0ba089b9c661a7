/*
 * Binds each OrderEntity.OrderValue to a list row. The row shows the service type, patient name,
 * order date, a price formatted through a string resource, and a status label taken from a numeric
 * code. Rows are reused through convertView, and child views are fetched with
 * obtainViewFromViewHolder from AdapterBase.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.OrderEntity;

import dt.peldenia.com.basemodule.view.MessageTypeTextView;

import java.util.List;

public class OrderFormAdapter extends AdapterBase<OrderEntity.OrderValue> {

    public OrderFormAdapter(List<OrderEntity.OrderValue> mDataList, Context context) {
        super(mDataList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to recycle. attachToRoot is false because
        // the list adds the returned row itself.
        if (convertView == null)
            convertView = getLayoutInflater().inflate(R.layout.userspace_orderform_list_item, parent, false);
        MessageTypeTextView type = obtainViewFromViewHolder(convertView,R.id.order_list_service_type);
        TextView name = obtainViewFromViewHolder(convertView, R.id.order_list_patient_name);
        TextView price = obtainViewFromViewHolder(convertView, R.id.order_list_price);
        TextView date = obtainViewFromViewHolder(convertView, R.id.order_list_date);
        TextView status = obtainViewFromViewHolder(convertView, R.id.order_list_order_status);
        OrderEntity.OrderValue item = getItem(position);
        if (item!=null){
            // The catalog code and service name go to MessageTypeTextView, which chooses how the
            // type is displayed.
            type.setType(item.getCatalogcode(),item.getServicename());
            name.setText(item.getPatientname());
            date.setText(item.getOrderdate());
            // The moneys resource is used as the format pattern with the price as its one
            // argument. String.format applies the default locale.
            String my = String.format(getContext().getResources().getString(R.string.moneys), item.getPrice());
            price.setText(my);
            // Cleared before the switch so that a recycled row cannot keep the previous order's
            // label.
            status.setText("");
            if (item.getOrderstatus()!=null){
                // The status must be a decimal number string, or parseInt throws
                // NumberFormatException. Codes outside 0 to 4, and a null status, leave the
                // label empty.
                switch (Integer.parseInt(item.getOrderstatus())){
                    // For example, a status of "3" parses to 3 and shows 已退单, while "7" matches no
                    // case and the label stays empty.
                    case 0:
                        status.setText("未开始");
                        break;
                    case 1:
                        status.setText("进行中");
                        break;
                    case 2:
                        status.setText("已完成");
                        break;
                    case 3:
                        status.setText("已退单");
                        break;
                    case 4:
                        status.setText("已结算");
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }
}
