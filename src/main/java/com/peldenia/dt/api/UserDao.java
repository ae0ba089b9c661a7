/*
 * Returns user-related requests as RxJava Observables. Each method builds a string parameter map
 * when it has arguments and sends it to the shared API client's duser, duserv3 or cqLive endpoint
 * under an action name. It parses the reply into a typed entity with MapParseResult, subscribes on
 * the io scheduler and delivers on the Android main thread. Subscribers therefore run on the main
 * thread.
 */
package com.peldenia.dt.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.entities.CityItemEntity;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.PatientNewCount;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.home.OnlineStatusEntity;
import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.entities.live.LiveVideoDetail;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDao {

    //搜索他们是否在urser秒库
    public static Observable<List<CityItemEntity>> searchhospital(String hospitalname) {
        // The list TypeToken lets the parser build typed CityItemEntity elements. searchhospital
        // and addhospital both use the duserv3 endpoint.
        Type resultType = new TypeToken<List<CityItemEntity>>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        map.put("hospitalname", hospitalname);
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("searchhospital", map))
                .map(new MapParseResult<List<CityItemEntity>>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //添加入獨立數據庫,返回參數爲本地數據庫插入返回的id
    public static Observable<CityItemEntity> addhospital(String hospitalname, String areaname) {
        // Parsed as a single CityItemEntity rather than a list, unlike searchhospital.
        Type resultType = new TypeToken<CityItemEntity>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        map.put("hospitalname", hospitalname);
        // String.valueOf turns a null areaname into the text "null" instead of keeping it null,
        // while hospitalname is put in as it is.
        map.put("areaname", String.valueOf(areaname));
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("addhospital", map))
                .map(new MapParseResult<CityItemEntity>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    //获取新朋友数量
    public static Observable<PatientNewCount> newpatientfriendscount() {
        Type resultType = new TypeToken<PatientNewCount>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        // An empty map is passed, so no extra parameters accompany the action name.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("newpatientfriendscount", map))
                .map(new MapParseResult<PatientNewCount>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //密库铭医数据审批列表
    public static Observable<DocMainInfoEntity> ddatauditinglistsucceed() {
        Type resultType = new TypeToken<DocMainInfoEntity>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        return ApiProvides.getNorriviaApi().duser(Request.getParams("ddatauditinglistsucceed", map))
                .map(new MapParseResult<DocMainInfoEntity>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //医生是否在线
    public static Observable<OnlineStatusEntity> getonlinestate() {
        Type resultType = new TypeToken<OnlineStatusEntity>() {
        }.getType();
        // Reads the status from duserv3, the same endpoint that setonlinestate writes to.
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("getonlinestate"))
                .map(new MapParseResult<OnlineStatusEntity>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //设置是否在线
    public static Observable<EmptyEntity> setonlinestate(boolean isChecked){
        Type resultType = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        // The parameter is a string, so the boolean is encoded here; getonlinestate later reads
        // the state back as an OnlineStatusEntity.
        map.put("status",isChecked?"1":"0");
        return ApiProvides.getNorriviaApi().duserv3(Request.getParams("setonlinestate",map))
                .map(new MapParseResult<EmptyEntity>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //中心转诊会诊
    public static Observable<DoctorUpcomingEntiry> originateservice(String patientid,String agentid) {
        Type resultType = new TypeToken<DoctorUpcomingEntiry>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        map.put("agentid",agentid);
        map.put("patientid",patientid);
        return ApiProvides.getNorriviaApi().duser(Request.getParams("originateservice", map))
                .map(new MapParseResult<DoctorUpcomingEntiry>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //查询估计数据库
    public static Observable<UserEntityInfo> ddatauditinglist(){
        Type resultType = new TypeToken<UserEntityInfo>() {
        }.getType();
        return ApiProvides.getNorriviaApi().duser(Request.getParams("ddatauditinglist"))
                .map(new MapParseResult<UserEntityInfo>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //操作做数据库
    public static Observable<UserEntityInfo> ddatauditing(UserEntityInfo userEntityInfo){
        Type resultType = new TypeToken<UserEntityInfo>() {
        }.getType();
        // Logs the API client's toString at error level on every call, before the request is
        // built.
        Log.e("---------------",ApiProvides.getNorriviaApi().toString());
        // Here getParams receives the entity object itself rather than a string map, so getParams
        // decides how its fields become parameters. The reply is parsed back into a
        // UserEntityInfo.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("ddatauditing",userEntityInfo))
                .map(new MapParseResult<UserEntityInfo>(resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //获取视频分类
    public static Observable<List<LiveVideoCategory>> queryAllCategory() {
        Type type = new TypeToken<List<LiveVideoCategory>>() {
        }.getType();

        // Categories come from the cqLive endpoint, which is separate from the duser endpoints
        // above.
        return ApiProvides.getNorriviaApi().cqLive(Request.getParams("queryAllCategory")).map(new MapParseResult<List<LiveVideoCategory>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //根据视频分类请求视频列表数据
    public static Observable<List<LiveVideoDetail>> queryLiveAndVideoByCategoryId(String categoryId, int pageno,int pageSize) {
        Type type = new TypeToken<List<LiveVideoDetail>>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        // The action actually sent is queryLiveAndVideo, and this endpoint uses the camel-case
        // keys categoryId, pageSize and pageNo. For example, page 2 with size 20 sends pageNo "2"
        // and pageSize "20".
        map.put("categoryId", categoryId);
        map.put("pageSize", Integer.toString(pageSize));
        map.put("pageNo", Integer.toString(pageno));
        return ApiProvides.getNorriviaApi().cqLive(Request.getParams("queryLiveAndVideo", map))
                .map(new MapParseResult<List<LiveVideoDetail>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
