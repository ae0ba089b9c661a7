/*
 * Rx mapping step that does not check the response code. It copies code and msg into a
 * ResultResponse and parses obj with Gson whatever the code is, leaving the caller to judge
 * success.
 */
package com.norrivia.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import rx.functions.Func1;

/**
 * 把应答连同 code、msg 交给调用者；obj 解析为 t
 */
public class MapResponseParseResult<T> implements Func1<Response, ResultResponse<T>> {
    private final Type type;

    public MapResponseParseResult(Type type) {
        this.type = type;
    }

    @Override
    public ResultResponse<T> call(Response response) {
        ResultResponse<T> result = new ResultResponse<>();
        result.code = response.code;
        result.msg = response.msg;
        result.t = new Gson().fromJson(response.obj, type);
        return result;
    }
}
