/*
 * Builds RxJava Observables for order, service, guidance, news and red-packet requests through
 * static methods that share no state. Each method takes the same path. It creates a Gson TypeToken
 * for the expected payload and fills a fresh string map with request parameters. It wraps the map
 * with Request.getParams under an operation name and sends it through one endpoint group of
 * ApiProvides.getNorriviaApi(). It then maps the raw reply with MapParseResult, which yields the
 * payload, or MapResponseParseResult, which yields it inside a ResultResponse. The first eight
 * methods leave threading to the caller; every later one subscribes on the io scheduler and
 * delivers on the Android main thread.
 */
package com.peldenia.dt.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.MapResponseParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.entities.OrderDetailEntity;
import com.peldenia.dt.entities.OrderEntity;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.ServiceDetail;
import com.peldenia.dt.entities.home.GuidanceListEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.order.OrdersNumEntity;
import com.peldenia.dt.entities.order.RealTimePhoneDetailEntity;
import com.peldenia.dt.entities.order.Settlement;
import com.peldenia.dt.entities.phone.PhoneOrderDetail;
import com.peldenia.dt.entities.phone.ReservePhoneOrderDetail;
import com.peldenia.dt.entities.redpackage.RedPackageSwitch;
import com.peldenia.dt.entities.req.BankCardEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDao {

    /**
     * 获取账号交易流水信息
     */
    public static Observable<Settlement> dunsettledamtv2(String month) {
        // The anonymous TypeToken subclass keeps the full target type at runtime so the parser can
        // deserialize into Settlement.
        Type type = new TypeToken<Settlement>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The month string is forwarded as given; no format check happens here.
        params.put("month", month);
        return ApiProvides.getNorriviaApi().order(Request.getParams("dunsettledamtv2", params))
                .map(new MapParseResult<Settlement>(type));
    }

    /**
     * 获取绑定的银行卡列表
     */
    public static Observable<List<BankCardEntity>> accountlist() {
        // A plain List.class would lose the element type through erasure, so the TypeToken is what
        // lets the parser build BankCardEntity items.
        Type type = new TypeToken<List<BankCardEntity>>() {
        }.getType();
        // This is the only call here that passes just an operation name to Request.getParams, with
        // no parameter map.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("accountlist"))
                .map(new MapParseResult<List<BankCardEntity>>(type));
    }

    /**
     * 订单服务信息
     */
    public static Observable<ServiceDetail> dservicedetail(String servicedetailid) {
        Type type = new TypeToken<ServiceDetail>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("servicedetailid", servicedetailid);
        return ApiProvides.getNorriviaApi().service(Request.getParams("dservicedetail", params)).map(new MapParseResult<ServiceDetail>(type));
    }

    /**
     * 患者待处理消息
     */
    public static Observable<PatientMessageEntity> dtodoservicelist() {
        Type type = new TypeToken<PatientMessageEntity>() {
        }.getType();
        // The map stays empty, so the request carries only the operation name passed to
        // Request.getParams and an empty parameter map.
        Map<String, String> params = new HashMap<>();
        return ApiProvides.getNorriviaApi().service(Request.getParams("dtodoservicelist", params)).map(new MapParseResult<PatientMessageEntity>(type));
    }

    /**
     * 订单详情
     */
    public static Observable<ResultResponse<OrderDetailEntity>> dorderdetaillist(String rid) {
        // The TypeToken names only the inner entity; MapResponseParseResult wraps it in
        // ResultResponse, so the caller gets the response envelope rather than the bare entity.
        Type type = new TypeToken<OrderDetailEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("rid", rid);
        return ApiProvides.getNorriviaApi().order(Request.getParams("dorderdetaillist", params)).map(new MapResponseParseResult<OrderDetailEntity>(type));
    }

    /**
     * 订单列表
     */
    public static Observable<OrderEntity> dorderlistv1(int startpageno, int num) {
        Type type = new TypeToken<OrderEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The parameter map holds only strings, so paging ints are converted; for example,
        // startpageno 2 and num 20 become "2" and "20".
        params.put("startpageno", Integer.toString(startpageno));
        params.put("num", Integer.toString(num));
        return ApiProvides.getNorriviaApi().order(Request.getParams("dorderlistv1", params)).map(new MapParseResult<OrderEntity>(type));
    }

    //查看已完成的列表
    public static Observable<OrderEntity> dcompletedorderlistv1(int startpageno, int num) {
        // Same request shape and result type as dorderlistv1; only the operation name differs.
        Type type = new TypeToken<OrderEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("startpageno", Integer.toString(startpageno));
        params.put("num", Integer.toString(num));
        return ApiProvides.getNorriviaApi().order(Request.getParams("dcompletedorderlistv1", params)).map(new MapParseResult<OrderEntity>(type));
    }

    //查看争议中列表
    public static Observable<OrderEntity> drebateorderlistv1(int startpageno, int num) {
        // Same request shape and result type as dorderlistv1; only the operation name differs.
        Type type = new TypeToken<OrderEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("startpageno", Integer.toString(startpageno));
        params.put("num", Integer.toString(num));
        return ApiProvides.getNorriviaApi().order(Request.getParams("drebateorderlistv1", params)).map(new MapParseResult<OrderEntity>(type));
    }


    // 获取实时电话问诊订单详情

    public static Observable<RealTimePhoneDetailEntity> rlphoneservicedetail(String orderid) {
        Type type = new TypeToken<RealTimePhoneDetailEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        // From here on, each method fixes threading itself, so a subscriber can touch views
        // directly without adding its own schedulers.
        return ApiProvides.getNorriviaApi().order(Request.getParams("rlphoneservicedetail", params)).map(new MapParseResult<RealTimePhoneDetailEntity>(type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取预约电话问诊订单详情
     */
    public static Observable<ReservePhoneOrderDetail> getreservationcalldetail(String orderid) {
        Type type = new TypeToken<ReservePhoneOrderDetail>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        // Same orderid request as rlphoneservicedetail, but a different operation name and a
        // ReservePhoneOrderDetail result.
        return ApiProvides.getNorriviaApi().order(Request.getParams("getreservationcalldetail", params)).map(new MapParseResult<ReservePhoneOrderDetail>(type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取实时电话问诊订单详情
     */
    public static Observable<PhoneOrderDetail> getrlphonedetail(String orderid) {
        // Shares its doc comment with rlphoneservicedetail, yet it sends a different operation
        // name and parses into PhoneOrderDetail, so the two are not interchangeable.
        Type type = new TypeToken<PhoneOrderDetail>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        return ApiProvides.getNorriviaApi().order(Request.getParams("getrlphonedetail", params)).map(new MapParseResult<PhoneOrderDetail>(type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 健康指导已结束订单列表
     */
    public static Observable<List<GuidanceListEntity>> guidancelistdone() {
        Type type = new TypeToken<List<GuidanceListEntity>>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // A fixed count of "50" is sent with no page number, so callers cannot ask for further
        // pages through this method.
        params.put("num", "50");
        return ApiProvides.getNorriviaApi().duser(Request.getParams("guidancelistdone", params)).map(new MapParseResult<List<GuidanceListEntity>>(type)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 健康指导订单列表分页请求(根据sort进行筛选)
     */
    public static Observable<List<QuickAskEntity>> guidanceListV3(int sort, int pageNo, int pageSize) {
        Type type = new TypeToken<List<QuickAskEntity>>() {
        }.getType();

        Map<String, String> params = new HashMap<>();
        // String.valueOf gives the same decimal text as Integer.toString; the call goes to the
        // duserv3 group rather than duser.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("sort", String.valueOf(sort));
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("guidanceListV3", params)).map(new MapParseResult<List<QuickAskEntity>>(type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the ResultResponse envelope around an EmptyEntity, so callers judge the outcome from
     * the envelope since the payload carries no data.
     */
    public static Observable<ResultResponse<EmptyEntity>> checkSogouOrderStatus(String serviceDetailId) {

        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The wire key is lowercase "servicedetailid" even though the Java parameter is camelCase.
        params.put("servicedetailid", serviceDetailId);
        return ApiProvides.getNorriviaApi().duser(Request.getParams("checkSogouOrderStatus", params)).map(new MapResponseParseResult<EmptyEntity>(type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据sort获取对应数量
     */
    public static Observable<OrdersNumEntity> guidanceListCountV3(String status) {
        Type type = new TypeToken<OrdersNumEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The caller's status string is sent under the key "sort", the same key guidanceListV3
        // fills from its int sort.
        params.put("sort", status);
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("guidanceListCountV3", params)).map(new MapParseResult<OrdersNumEntity>(type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取新闻列表信息
     */
    public static Observable<List<NewsListEntity>> newslist() {
        Type type = new TypeToken<List<NewsListEntity>>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // Both values are fixed, so every call asks for the same count and type; callers cannot
        // page or filter.
        params.put("num", "15");
        params.put("type", "2");

        // Goes through the tool endpoint group, unlike the order and duser calls above.
        return ApiProvides.getNorriviaApi().tool(Request.getParams("newslist", params)).map(new MapParseResult<List<NewsListEntity>>(type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 开始服务（接受健康指导）
     */
    public static Observable<EmptyEntity> guidanceorders(String rid, String serviceDetailId) {
        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // Both ids are put as given; no null or empty check happens here, unlike promptpanel.
        params.put("rid", rid);
        params.put("servicedetailid", serviceDetailId);

        return ApiProvides.getNorriviaApi().duser(Request.getParams("guidanceorders", params)).map(new MapParseResult<EmptyEntity>(type)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 搜狗订单接受
     */
    public static Observable<EmptyEntity> sogouOrder(String rid, String serviceDetailId) {
        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("rid", rid);
        params.put("servicedetailid", serviceDetailId);

        // Identical to guidanceorders apart from the operation name "sogouOrder".
        return ApiProvides.getNorriviaApi().duser(Request.getParams("sogouOrder", params)).map(new MapParseResult<EmptyEntity>(type)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 团队问诊接受接口
     */
    public static Observable<EmptyEntity> dteamAdvisoryAccept(String orderID, String servicedetailid) {
        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The id is sent under lowercase "orderid", and the operation name "dteamadvisoryaccept"
        // is all lowercase, unlike the method name.
        params.put("orderid", orderID);
        params.put("servicedetailid", servicedetailid);

        return ApiProvides.getNorriviaApi().duser(Request.getParams("dteamadvisoryaccept", params)).map(new MapParseResult<EmptyEntity>(type)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 红包开关接口
     */
    public static Observable<RedPackageSwitch> promptpanel(String orderDetailId) {
        Type type = new TypeToken<RedPackageSwitch>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for null and for "", so in both cases the key is left out
        // entirely instead of being sent with an empty value.
        if (!TextUtils.isEmpty(orderDetailId)) {
            params.put("orderDetailId", orderDetailId);
        }

        // Sent through the redpacket endpoint group; when orderDetailId was empty, the parameter
        // map is empty.
        return ApiProvides.getNorriviaApi().redpacket(Request.getParams("promptpanel", params)).map(new MapParseResult<RedPackageSwitch>(type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
