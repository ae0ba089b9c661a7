/*
 * Deprecated request wrapper that carries a generic payload in recdata alongside the fields
 * inherited from BaseRequestParams. Both output methods serialize the whole object with Gson and
 * read the recdata key back out of the result. They then emit it with the inherited fields, either
 * as a query-string fragment or as a map.
 */
package com.peldenia.dt.entities.base;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RequestParams<T> extends BaseRequestParams {

	protected T recdata;

	public RequestParams(T rcdata) {
		this.recdata = rcdata;
	}

	public T getAttachmentData() {
		return recdata;
	}

	public void SetAttachmentData(T recddata) {
		this.recdata = recddata;
	}

	/**
	 * Converts Gson's JSON string into an org.json object so the payload can be picked out by key.
	 * On a JSONException it prints the stack trace and returns null.
	 */
	public JSONObject toJSONObject() {
		//根据GSON格式化为JSONObject
		JSONObject jobj = null;
		try {
			Gson gson = new Gson();
			jobj = new JSONObject(gson.toJson(this));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	//转换为Http参数需要的格式
	public String toRequestParams() {

		// Every pair, including the first, is prefixed with &, and only RECDATA is URL-encoded.
		// The other values are appended raw, and a null value appears as the text null.
		StringBuilder params = new StringBuilder();
		params.append("&REQTIME=" + getReqtime());
		params.append("&SIGN=" + getSign());
		params.append("&VERSION=" + getVersion());
		params.append("&TOKEN=" + getToken());
		params.append("&PHONE=" + getPhone());

		JSONObject recdata = toJSONObject();

		try {
			// By default Gson leaves a null payload out of its output. In that case the recdata
			// key is missing, getString throws, the stack trace is printed, and RECDATA does not
			// appear in the string.
			params.append("&RECDATA=" + URLEncoder.encode(recdata.getString("recdata"), "UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	//以Map形式返回请求参数
	public Map<String, String> getRequestParams(String method) {
		// Sets the method first because METHOD is read back below through getMethod. Unlike
		// toRequestParams, this map also carries METHOD and CTYPE, and RECDATA is not URL-encoded.
		setMethod(method);
		Map<String, String> params = new HashMap<String, String>();
		params.put("REQTIME", getReqtime());
		params.put("SIGN", getSign());
		params.put("VERSION", getVersion());
		params.put("TOKEN", getToken());
		params.put("PHONE", getPhone());
		params.put("METHOD", getMethod());
		params.put("CTYPE", getCtype());
		JSONObject recdata = toJSONObject();
		try {
            // If recdata cannot be read, the stack trace is printed and the map is returned
            // without a RECDATA entry.
            params.put("RECDATA", recdata.getString("recdata"));
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
