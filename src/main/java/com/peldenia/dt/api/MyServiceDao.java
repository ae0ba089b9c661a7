/*
 * Sends the service-settings requests. Each method packs its values into Request.getParams under
 * an action, sends it through the duser endpoint and parses the reply. Two methods parse into
 * EmptyEntity with MapParseResult; the other three use MapResponseParseResult and emit a
 * ResultResponse wrapper around the parsed data.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.MapResponseParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.entities.ServicProductPhonePlanEntity;
import com.peldenia.dt.entities.ServicProductScheduleEntity;
import com.peldenia.dt.entities.UserServiceProDuctOpen;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.UpdateServiceSwitchEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的服务：开关、价格和时间安排。serviceReservationCallOpen and saverlphone deliver on the main
 * thread; the others leave the threads to their callers.
 */
public class MyServiceDao {

    /**
     * 预约电话服务：开关、说明、价格和在线时间
     */
    public static Observable<EmptyEntity> serviceReservationCallOpen(String isopen, String servicedesc, String price, String onlinetime) {
        // All four values go in as strings exactly as given; price comes before onlinetime here
        // but after it in saverlphone.
        Map<String, String> params = new HashMap<>();
        params.put("isopen", isopen);
        params.put("servicedesc", servicedesc);
        params.put("price", price);
        params.put("onlinetime", onlinetime);
        return ApiProvides.getNorriviaApi().duser(Request.getParams("serviceReservationCallOpen", params))
                .map(new MapParseResult<EmptyEntity>(EmptyEntity.class))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 打开或关闭一项服务
     */
    public static Observable<ResultResponse<UserServiceProDuctOpen>> serviceproductopen(UpdateServiceSwitchEntity entity) {
        // A TypeToken of a plain class gives the same Type as UserServiceProDuctOpen.class.
        Type type = new TypeToken<UserServiceProDuctOpen>() {
        }.getType();
        // The request entity object is passed to getParams directly instead of a map; no
        // schedulers are set, so callers choose the threads.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("serviceproductopen", entity))
                .map(new MapResponseParseResult<UserServiceProDuctOpen>(type));
    }

    /**
     * 保存实时电话服务的设置
     */
    public static Observable<EmptyEntity> saverlphone(String isopen, String rid, String sid, String onlinetime, String price) {
        // rid and sid are sent alongside the switch, online time and price; argument order is
        // isopen, rid, sid, onlinetime, price.
        Map<String, String> params = new HashMap<>();
        params.put("isopen", isopen);
        params.put("rid", rid);
        params.put("sid", sid);
        params.put("onlinetime", onlinetime);
        params.put("price", price);
        return ApiProvides.getNorriviaApi().duser(Request.getParams("saverlphone", params))
                .map(new MapParseResult<EmptyEntity>(EmptyEntity.class))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 某类服务按日期的时间安排
     */
    public static Observable<ResultResponse<ServicProductScheduleEntity>> serviceproductschedulelist(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Emits a ResultResponse rather than the bare entity, and sets no schedulers.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("serviceproductschedulelist", params))
                .map(new MapResponseParseResult<ServicProductScheduleEntity>(ServicProductScheduleEntity.class));
    }

    /**
     * 一项服务按星期重复的时间安排
     */
    public static Observable<ResultResponse<ServicProductPhonePlanEntity.ServicProductPhonePlan[]>> serviceproductschedulelistRepeat(String sid) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        // The array class tells the parser to produce a ServicProductPhonePlan[] inside the
        // ResultResponse.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("serviceproductschedulelistRepeat", params))
                .map(new MapResponseParseResult<ServicProductPhonePlanEntity.ServicProductPhonePlan[]>(ServicProductPhonePlanEntity.ServicProductPhonePlan[].class));
    }
}
