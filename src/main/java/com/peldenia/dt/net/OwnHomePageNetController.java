/*
 * Sends POST requests for doctor home-page data (brief info, service products, patient evaluations
 * and the doctor evaluation list) and hands the parsed results back through the handler. Each
 * public method tags its request parameters with the method name derived from one BizInterface URL
 * constant. It then builds a Volley StringRequest that posts those parameters and queues it with
 * addRequest. On success the response string is parsed into a typed entity and passed to onSuccess
 * under that same method name. On error the Volley error is wrapped with that name and passed to
 * onFailed, so receivers can match either outcome to the call that started it.
 */
package com.peldenia.dt.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.DTApplication;
import com.peldenia.dt.commons.BizInterface;
import com.peldenia.dt.entities.DoctorBriefInfoEntity;
import com.peldenia.dt.entities.DoctorEvalutionReqEntity;
import com.peldenia.dt.entities.DoctorServiceProductEntity;
import com.peldenia.dt.entities.DoctorValuationListEntity;
import com.peldenia.dt.entities.GetInfoEntity;
import com.peldenia.dt.entities.PatientEvalutionReqEntity;
import com.peldenia.dt.entities.PatientValuationEntity;
import com.peldenia.dt.entities.base.BaseResponseParams;
import com.peldenia.dt.entities.base.LlyVolleyError;
import com.peldenia.dt.entities.base.RequestParams;
import com.peldenia.dt.net.base.BaseNetController;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 医生主页网络请求处理器
 *
 */
@Deprecated
public class OwnHomePageNetController extends BaseNetController {
	/**
	 * Used only by the log calls in the response listeners; the constructor's own TAG parameter
	 * shadows it and goes to the superclass instead.
	 */
	private static final String TAG = OwnHomePageNetController.class.getSimpleName();

	public OwnHomePageNetController(Handler handler, Context context, String TAG) {
		// Every request from this controller is queued on the request queue taken from the
		// DTApplication singleton, alongside the caller's handler, context and tag.
		super(handler, context, TAG, DTApplication.getInstance().getRequestQueue());
	}

	/**
	 * 医生简介
	 */
	public void getDoctorBrief(String rid) {
		// The request entity carries only the rid; no other field of GetInfoEntity is set here.
		GetInfoEntity getInfoEntity = new GetInfoEntity();
		getInfoEntity.setRid(rid);
		RequestParams<GetInfoEntity> requestParams = new RequestParams<GetInfoEntity>(getInfoEntity);
		requestParams.setMethod(this.getMethodName(BizInterface.GET_DOCTOR_BRIEF_SERVICE_URL));
		String url = getUrl(BizInterface.GET_DOCTOR_BRIEF_SERVICE_URL);
		// The anonymous StringRequest subclass below captures this final reference to build its
		// POST parameters.
		final RequestParams<GetInfoEntity> finalRequestParams = requestParams;
		StringRequest objRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
							Log.i(TAG,response.toString()+"xxxf:");
						BaseResponseParams<DoctorBriefInfoEntity> baseResponseParams = new BaseResponseParams<DoctorBriefInfoEntity>();
						// DoctorBriefInfoEntity is not generic, so a plain Class token is enough
						// for parsing here.
						DoctorBriefInfoEntity obj = baseResponseParams.parseResponseData(response, DoctorBriefInfoEntity.class);
						baseResponseParams.setObj(obj);
						baseResponseParams.setMethod(getMethodName(BizInterface.GET_DOCTOR_BRIEF_SERVICE_URL));
						// The parsed object and its method name travel together, so a single
						// handler can serve all four calls and tell them apart.
						onSuccess(handler, baseResponseParams, baseResponseParams.getMethod());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error: ", error.getCause());
						// Failures carry the same method name as successes, letting the receiver
						// tie an error to the request that produced it.
						onFailed(handler, new LlyVolleyError(error, getMethodName(BizInterface.GET_DOCTOR_BRIEF_SERVICE_URL)));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				// Volley calls getParams when it encodes the POST body, so the form fields are
				// built at send time rather than when the request is created.
				return finalRequestParams.getRequestParams(getMethodName(BizInterface.GET_DOCTOR_BRIEF_SERVICE_URL));
			};

		};
		// Queues the request and returns at once; the result arrives later only through the
		// listeners above.
		addRequest(objRequest);
	}


	/**
	 * 获取服务产品
	 *
	 * @param rid
	 */
	public void getDoctorServiceProduct(String rid) {
		GetInfoEntity getInfoEntity = new GetInfoEntity();
		getInfoEntity.setRid(rid);
		RequestParams<GetInfoEntity> requestParams = new RequestParams<GetInfoEntity>(getInfoEntity);
		requestParams.setMethod(getMethodName(BizInterface.GET_DOCTOR_PRODUCT_SERVICE_URL));
		String url = getUrl(BizInterface.GET_DOCTOR_PRODUCT_SERVICE_URL);
		final RequestParams<GetInfoEntity> finalRequestParams = requestParams;
		StringRequest objRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString()+"："+
								"服务产品");
						BaseResponseParams<List<DoctorServiceProductEntity>> baseResponseParams = new BaseResponseParams<List<DoctorServiceProductEntity>>();
						// The anonymous TypeToken subclass keeps the List element type at runtime.
						// A bare List.class would lose DoctorServiceProductEntity to erasure, and
						// the elements would not come back as that entity.
						Type type = new TypeToken<List<DoctorServiceProductEntity>>(){}.getType();
						List<DoctorServiceProductEntity> obj = baseResponseParams.parseResponseData(response, type);
						baseResponseParams.setObj(obj);
						baseResponseParams.setMethod(getMethodName(BizInterface.GET_DOCTOR_PRODUCT_SERVICE_URL));
						onSuccess(handler, baseResponseParams, baseResponseParams.getMethod());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error: ", error.getCause());
						onFailed(handler, new LlyVolleyError(error, getMethodName(BizInterface.GET_DOCTOR_PRODUCT_SERVICE_URL)));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				return finalRequestParams.getRequestParams(getMethodName(BizInterface.GET_DOCTOR_PRODUCT_SERVICE_URL));
			};

		};
		// Same asynchronous hand-off as the brief request; the caller gets nothing back directly.
		addRequest(objRequest);
	}

	/**
	 * 获取患者评价
	 *
	 * @param requestParams
	 */
	public void getPatientEvalution(RequestParams<PatientEvalutionReqEntity> requestParams) {
		// The caller's own RequestParams object is changed: its method is overwritten with this
		// endpoint's name before sending.
		requestParams.setMethod(getMethodName(BizInterface.GET_PATIENT_EVA_SERVICE_URL));
		String url = getUrl(BizInterface.GET_PATIENT_EVA_SERVICE_URL);
		// Because the caller's object is captured by reference and read at send time, fields it
		// changes before Volley encodes the body end up in the request.
		final RequestParams<PatientEvalutionReqEntity> finalRequestParams = requestParams;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "pingjia:" + response.toString());
						BaseResponseParams<PatientValuationEntity> baseResponseParams = new BaseResponseParams<PatientValuationEntity>();
						// A TypeToken is used even though PatientValuationEntity is not generic;
						// for a plain class it yields the same Type as the class itself.
						Type type = new TypeToken<PatientValuationEntity>(){}.getType();
						PatientValuationEntity obj = baseResponseParams.parseResponseData(response, type);
						baseResponseParams.setObj(obj);
						baseResponseParams.setMethod(getMethodName(BizInterface.GET_PATIENT_EVA_SERVICE_URL));
						onSuccess(handler, baseResponseParams, baseResponseParams.getMethod());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error: ", error.getCause());
						onFailed(handler, new LlyVolleyError(error, getMethodName(BizInterface.GET_PATIENT_EVA_SERVICE_URL)));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				return finalRequestParams.getRequestParams(getMethodName(BizInterface.GET_PATIENT_EVA_SERVICE_URL));
			};

		};
		addRequest(request);
	}

	/**
	 * 获取医生评价列表
	 *
	 * @param requestParams
	 */
	public void getDoctorEvalution(RequestParams<DoctorEvalutionReqEntity> requestParams) {
		// As with patient evaluations, any method already set on the passed-in parameters is
		// replaced with the doctor-evaluation name.
		requestParams.setMethod(getMethodName(BizInterface.GET_DOCTOR_EVA_SERVICE_URL));
		String url = getUrl(BizInterface.GET_DOCTOR_EVA_SERVICE_URL);
		final RequestParams<DoctorEvalutionReqEntity> finalRequestParams = requestParams;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "pingjia:" + response.toString());
						BaseResponseParams<List<DoctorValuationListEntity>> baseResponseParams = new BaseResponseParams<List<DoctorValuationListEntity>>();
						// The response is parsed as a list of DoctorValuationListEntity, unlike
						// the patient call above, which expects a single object.
						Type type = new TypeToken<List<DoctorValuationListEntity>>(){}.getType();
						List<DoctorValuationListEntity> obj = baseResponseParams.parseResponseData(response, type);
						baseResponseParams.setObj(obj);
						baseResponseParams.setMethod(getMethodName(BizInterface.GET_DOCTOR_EVA_SERVICE_URL));
						onSuccess(handler, baseResponseParams, baseResponseParams.getMethod());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error: ", error.getCause());
						onFailed(handler, new LlyVolleyError(error, getMethodName(BizInterface.GET_DOCTOR_EVA_SERVICE_URL)));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				return finalRequestParams.getRequestParams(getMethodName(BizInterface.GET_DOCTOR_EVA_SERVICE_URL));
			};

		};
		// Queued like the other calls; success and failure both report under the doctor-evaluation
		// method name.
		addRequest(request);
	}

}
