/*
 * Fixed sort options for the doctor list, with ids "0" to "2", shown in the order listed.
 */
package com.norrivia.consulation.ui.doctor;

import android.app.Activity;
import android.widget.AdapterView;

import com.norrivia.consulation.entities.Sort;

import java.util.Arrays;

/**
 * 医生列表的排序方式
 */
public class IntegratedFilterPopWindow extends ListPopWindow<Sort> {

    public IntegratedFilterPopWindow(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity, listener);
        // The listener receives a position, which maps onto this list's order.
        setItems(Arrays.asList(new Sort("0", "综合排序"), new Sort("1", "职称最高"), new Sort("2", "最新加入")));
    }
}
