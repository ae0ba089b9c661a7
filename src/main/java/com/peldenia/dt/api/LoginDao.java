/*
 * Covers login and registration look-ups. login chains two requests: dlogin returns a token, which
 * is stored before dmaininfo is requested. The doctor's main info is then cached together with
 * that same token.
 */
package com.peldenia.dt.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.Department;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.UserTokenEntity;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录与注册资料
 */
public class LoginDao {

    /**
     * 登录：校验手机号与 MD5 密码，保存 token，再取医生信息存入缓存。成功时发出 1。
     */
    public static Observable<Integer> login(final Context context, final String uid, String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("pwd", pwd);
        map.put("ctype", "doctor");
        // No schedulers are set here, so callers choose the threads; an error from either request
        // ends the stream with no value.
        return ApiProvides.getNorriviaApi().duser(Request.getParams("dlogin", map))
                .map(new MapParseResult<UserTokenEntity>(UserTokenEntity.class))
                .flatMap(new Func1<UserTokenEntity, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(final UserTokenEntity userToken) {
                        // The token is saved before dmaininfo runs, so it stays saved even if that
                        // second request fails.
                        LLyTokenManager.getInstance().setUserToken(context, userToken.getToken(), uid);
                        return ApiProvides.getNorriviaApi().duser(Request.getParams("dmaininfo"))
                                .map(new MapParseResult<DocMainInfoEntity>(DocMainInfoEntity.class))
                                .map(new Func1<DocMainInfoEntity, Integer>() {
                                    @Override
                                    public Integer call(DocMainInfoEntity info) {
                                        CacheManager.getInstance().setDocMainInfo(info, userToken.getToken());
                                        // The emitted 1 only signals that both steps finished; its
                                        // value carries no other meaning.
                                        return 1;
                                    }
                                });
                    }
                });
    }

    /**
     * 医院的科室（一级科室及其下属科室）
     */
    public static Observable<List<Department>> dhospitaldepartmentlist(String hospid) {
        // TypeToken keeps the generic List<Department> type for the parser.
        Type type = new TypeToken<List<Department>>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        map.put("hospid", hospid);
        // Unlike login, this call sets io and main-thread schedulers itself.
        return ApiProvides.getNorriviaApi().tool(Request.getParams("dhospitaldepartmentlist", map))
                .map(new MapParseResult<List<Department>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
