/*
 * Builds the form fields sent with API calls: the action name, the parameters serialized to JSON
 * and, when a user is logged in, that user's token and phone. The two shorter overloads cast their
 * argument to Object and funnel into the last overload, which does all the work.
 */
package com.norrivia.http;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import dt.peldenia.com.basemodule.entity.UserToken;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;

/**
 * 请求表单：METHOD 为接口动作，RECDATA 为参数的 JSON，TOKEN/PHONE 为当前登录用户
 */
public class Request {

    public static Map<String, String> getParams(String action) {
        return getParams(action, (Object) null);
    }

    public static Map<String, String> getParams(String action, Map<String, String> params) {
        return getParams(action, (Object) params);
    }

    public static Map<String, String> getParams(String action, Object params) {
        Map<String, String> map = new HashMap<>();
        map.put("METHOD", action);
        // Null parameters become the empty JSON object "{}" rather than the JSON literal null.
        map.put("RECDATA", params == null ? "{}" : new Gson().toJson(params));
        UserToken userToken = LLyTokenManager.getInstance().getUserToken();
        if (userToken != null) {
            map.put("TOKEN", String.valueOf(userToken.getToken()));
            map.put("PHONE", String.valueOf(userToken.getPhone()));
        }
        return map;
    }
}
