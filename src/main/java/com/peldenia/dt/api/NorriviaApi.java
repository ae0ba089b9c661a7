/*
 * Declares the Retrofit service behind ApiProvides.getNorriviaApi(). Each method is a form-encoded
 * POST to a path under app/ that sends the map from Request.getParams as form fields and returns
 * the raw Response as an RxJava Observable. Paths are coarse: the operation name inside the map
 * picks the action, so one method such as duser serves several operations in the DAOs. videoLabel,
 * video and saveSubscription post to the same app/v1/video path and differ only in the fields
 * sent, and the v1, v2 and v3 variants of a path are separate methods.
 */
package com.peldenia.dt.api;

import com.norrivia.http.Response;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface NorriviaApi {
	/**
	 * Interface fields are implicitly public static final, so this constant is shared by every
	 * user of the interface.
	 */
	public static final int RESUT_OK = 1;

	/**
	 * 视频中获取视频标签
	 */
	@POST("app/v1/video")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> videoLabel(@FieldMap Map<String, String> map);

	/**
	 * 服务地址获取
	 */
	@POST("app/v1/service")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> service(@FieldMap Map<String, String> map);

	/**
	 * 科普模块的特殊请求接口
	 */
	@POST("app/v1/cqLive")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> cqLive(@FieldMap Map<String, String> map);

	/**
	 * 健康圈接口
	 */
	@POST("app/v1/circle")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> circle(@FieldMap Map<String, String> map);

	/**
	 * 团队健康圈接口
	 */
	@POST("app/v1/team")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> team(@FieldMap Map<String, String> map);

	/**
	 * 排名，收益等
	 */
	@POST("app/v1/rank")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> rank(@FieldMap Map<String, String> map);

	/**
	 * 资讯接口
	 */
	@POST("app/v1/dadv")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> dadv(@FieldMap Map<String, String> map);

	/**
	 * 直播类接口
	 */
	@POST("app/v1/dlive")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> dlive(@FieldMap Map<String, String> map);

	/**
	 * 直播类接口 v2 版本
	 */
	@POST("app/v2/dlive")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> dlivev2(@FieldMap Map<String, String> map);

	/**
	 * 用户相关接口
	 */
	@POST("app/v1/duser")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> duser(@FieldMap Map<String, String> map);
	
	/**
	 * 用户相关接口v2
	 */
	@POST("app/v2/duser")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> duserv2(@FieldMap Map<String, String> map);
	
	/**
	 * 用户相关接口v3
	 */
	@POST("app/v3/duser")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> duserv3(@FieldMap Map<String, String> map);

	/**
	 * 分组相关接口
	 */
	@POST("app/v1/urgroup")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> urgroup(@FieldMap Map<String, String> map);

	/**
	 * 诊室相关接口
	 */
	@POST("app/v1/clinic")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> clinic(@FieldMap Map<String, String> map);

	/**
	 * 会诊
	 */
	@POST("app/v1/consultation")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> consultation(@FieldMap Map<String, String> map);

	/**
	 * 订单接口
	 */
	@POST("app/v1/order")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> order(@FieldMap Map<String, String> map);

	/**
	 * 模板接口
	 */
	@POST("app/v1/template")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> template(@FieldMap Map<String, String> map);

	/**
	 * 随访相关接口
	 */
	@POST("app/v2/followup")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> followup(@FieldMap Map<String, String> map);

	/**
	 * Association requests follow the same pattern: the field map is posted form-encoded to
	 * app/v1/association, and the raw Response is returned for the caller to parse.
	 */
	@POST("app/v1/association")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> association(@FieldMap Map<String, String> map);

	/**
	 * 分享相关接口
	 */
	@POST("app/v1/word")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> word(@FieldMap Map<String, String> map);

	/**
	 * 积分有关接口
	 */
	@POST("app/v1/uscore")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> uscore(@FieldMap Map<String, String> map);

	/**
	 * 申请表接口
	 */
	@POST("app/v1/video")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> video(@FieldMap Map<String, String> map);

	/**
	 * 收藏或者订阅
	 */
	@POST("app/v1/video")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> saveSubscription(@FieldMap Map<String, String> map);

	/**
	 * 红包接口
	 */
	@POST("app/v1/redpacket")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> redpacket(@FieldMap Map<String, String> map);

	/**
	 * 工具
	 */
	@POST("app/v1/tool")
	@FormUrlEncoded
	Observable<com.norrivia.http.Response> tool(@FieldMap Map<String, String> map);
}
