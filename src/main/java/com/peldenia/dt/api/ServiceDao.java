/*
 * Fetches the list of service-package price entries from the doctor-user service under the
 * "serviceprodctlistv3" action. The request runs on the IO scheduler and results arrive on the
 * Android main thread.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapResponseParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceDao {

    /**
     * 获取服务包价格列表新版本
     *
     * @return
     */
    public static Observable<ResultResponse<List<DoctorPreServiceProductEntity>>> serviceprodctlistv3() {

        Type type = new TypeToken<List<DoctorPreServiceProductEntity>>() {
        }.getType();
        // MapResponseParseResult is used instead of MapParseResult, so subscribers get the
        // ResultResponse wrapper around the parsed list rather than the bare list.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("serviceprodctlistv3"))
                .map(new MapResponseParseResult<List<DoctorPreServiceProductEntity>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
