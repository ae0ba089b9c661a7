/*
 * Builds team-management requests and returns each one as an RxJava Observable. Every method fills
 * a string map of parameters and wraps it with Request.getParams under an action name. It sends
 * the result through the shared API client's team or consultation endpoint and parses the reply
 * into a typed entity with MapParseResult or MapResponseParseResult. Only dteamapply and dteamtype
 * set the io scheduler and deliver on the Android main thread; the others set no schedulers, so
 * the subscriber decides the threading.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.MapResponseParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.CreateTeamEntity;
import com.peldenia.dt.entities.team.PriceRangeEntitiy;
import com.peldenia.dt.entities.team.TeamRelatedEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeamDao {
    //团队修改
    public static Observable<EmptyEntity> doctorteamupdate(String rid, String picurl, String teamname,String teamdesc,String price) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", rid);
        map.put("picurl", picurl);
        map.put("teamname", teamname);
        map.put("teamdesc", teamdesc);
        map.put("price", price);
        // EmptyEntity is not generic, so its Class object is enough for the parser here; the other
        // methods build a Type through a TypeToken instead.
        return ApiProvides.getNorriviaApi().team(Request.getParams("doctorteamupdate", map)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));
    }
    //团队续约
    public static Observable<TeamRelatedEntity> rldoctorteamlist() {
        Type type = new TypeToken<TeamRelatedEntity>() {
        }.getType();

        // No parameter map is passed, so only the action name goes into the request.
        return ApiProvides.getNorriviaApi().team(Request.getParams("rldoctorteamlist")).map(new MapParseResult<TeamRelatedEntity>(type));
    }

    //解散组团
    public static Observable<EmptyEntity> rldoctorteam(String teamid,String type) {
        Type mtype = new TypeToken<EmptyEntity>() {}.getType();
        Map<String, String> map = new HashMap<>();
        map.put("teamid", teamid);
        // Both strings are forwarded as given, and HashMap keeps a null value as null rather than
        // rejecting it.
        map.put("type", type);
        return ApiProvides.getNorriviaApi().team(Request.getParams("rldoctorteam", map)).map(new MapParseResult<EmptyEntity>(mtype));
    }
    //删除组团
    public static Observable<EmptyEntity> deletedoctorteam(String teamid) {
        Type mtype = new TypeToken<EmptyEntity>() {}.getType();
        Map<String, String> map = new HashMap<>();
        map.put("teamid", teamid);
        return ApiProvides.getNorriviaApi().team(Request.getParams("deletedoctorteam", map)).map(new MapParseResult<EmptyEntity>(mtype));
    }

    //获取组团 团队价格最小值 团队价格最大值
    public static Observable<PriceRangeEntitiy> dteampricerange() {
        Type mtype = new TypeToken<PriceRangeEntitiy>(){}.getType();
        return ApiProvides.getNorriviaApi().team(Request.getParams("dteampricerange"))
                .map(new MapParseResult<PriceRangeEntitiy>(mtype));
    }
    //申請組團
    public static Observable<ResultResponse<EmptyEntity>> dteamapply() {
        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        Map<String, String> map=new HashMap<>();
        // The action is always sent with type 4, and unlike the other methods it goes to the
        // consultation endpoint instead of the team endpoint.
        map.put("type","4");
        // MapResponseParseResult keeps the ResultResponse wrapper, so subscribers receive the
        // whole envelope rather than only the EmptyEntity payload.
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("dteamapply",map)).map(new MapResponseParseResult<EmptyEntity>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //获取组团角色
    public static Observable<List<CreateTeamEntity>> dteamtype() {
        // The TypeToken captures the full generic List<CreateTeamEntity>, which a plain Class
        // object cannot express, so the parser can produce typed list elements.
        Type mtype = new TypeToken<List<CreateTeamEntity>>() {}.getType();
        return ApiProvides.getNorriviaApi().team(Request.getParams("dteamtype"))
                .map(new MapParseResult<List<CreateTeamEntity>>(mtype))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
