/*
 * Rx mapping step that turns a server response into a typed object. Any code other than "000" ends
 * the stream with ApiException; otherwise Gson reads obj into the given type.
 */
package com.norrivia.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import rx.functions.Func1;

/**
 * 成功时把 obj 解析为 T，否则以 ApiException 结束
 */
public class MapParseResult<T> implements Func1<Response, T> {
    private final Type type;

    public MapParseResult(Class<T> clazz) {
        this.type = clazz;
    }

    public MapParseResult(Type type) {
        this.type = type;
    }

    @Override
    public T call(Response response) {
        if (!"000".equals(response.code)) {
            throw new ApiException(response.code, response.msg);
        }
        return new Gson().fromJson(response.obj, type);
    }
}
