/*
 * Retrofit interface for the live module with two form-encoded POST endpoints, one for live
 * broadcasts and one for videos. Each takes the field map built by Request and emits the raw
 * Response.
 */
package com.norrivia.live.api;

import com.norrivia.http.Response;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 直播模块的接口
 */
public interface LiveApi {

    @POST("app/v1/dlive")
    @FormUrlEncoded
    Observable<Response> dlive(@FieldMap Map<String, String> map);

    @POST("app/v1/video")
    @FormUrlEncoded
    Observable<Response> video(@FieldMap Map<String, String> map);
}
