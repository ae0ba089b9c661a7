/*
 * Fetches doctor and department lists from the consultation endpoint, naming each request by an
 * action string, and parses the response into typed lists. Both calls run on the IO scheduler and
 * deliver results on the Android main thread, so subscribers can update views directly.
 */
package com.norrivia.consulation.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.consulation.entities.Department;
import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consulation.entities.DoctorListParams;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.api.ApiProvides;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会诊可邀请的医生：按搜索词、科室、排序分页查询；科室筛选项
 */
public class DoctorDao {

    /**
     * params supplies the search code, department, sort and paging; pageSize defaults to 20.
     */
    public static Observable<List<Doctor>> doctorlist(DoctorListParams params) {
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("doctorlist", params))
                .map(new MapParseResult<List<Doctor>>(new TypeToken<List<Doctor>>() {
                }.getType()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<Department>> departmentlist() {
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("departmentlist"))
                .map(new MapParseResult<List<Department>>(new TypeToken<List<Department>>() {
                }.getType()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
