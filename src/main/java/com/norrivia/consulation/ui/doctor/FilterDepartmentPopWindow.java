/*
 * Department filter for the doctor list. The options come from DoctorDao.departmentlist and fill
 * the popup through setItems when the response arrives; until then the popup is empty.
 */
package com.norrivia.consulation.ui.doctor;

import android.app.Activity;
import android.widget.AdapterView;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.consulation.api.DoctorDao;
import com.norrivia.consulation.entities.Department;

import java.util.List;

/**
 * 医生列表的科室筛选：科室取自服务器
 */
public class FilterDepartmentPopWindow extends ListPopWindow<Department> {

    public FilterDepartmentPopWindow(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity, listener);
        // Each new popup sends its own request; rows show each Department's toString.
        DoctorDao.departmentlist().subscribe(new ResonseObserver<List<Department>>() {
            @Override
            public void onNext(List<Department> departments) {
                setItems(departments);
            }
        });
    }
}
