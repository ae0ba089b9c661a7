/*
 * Common fields sent with each request to the older endpoints: request time, sign, version, token,
 * phone, method name and client type. Construction takes a snapshot of the current user's token
 * and phone, and only the method can be changed afterwards.
 */
package com.peldenia.dt.entities.base;

import dt.peldenia.com.basemodule.entity.UserToken;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;

/**
 * 旧接口请求的公共参数
 */
public class BaseRequestParams {
	/**
	 * Captured once, when the object is built, as epoch milliseconds in decimal text. A reused
	 * instance therefore keeps its first timestamp.
	 */
	private String reqtime = String.valueOf(System.currentTimeMillis());
	private String sign = "";
	private String version = "1.0";
	private String token = "";
	private String phone = "";
	private String method;
	private String ctype = "android";

	/** TOKEN 与 PHONE 为当前登录用户的凭证 */
	public BaseRequestParams() {
		UserToken userToken = LLyTokenManager.getInstance().getUserToken();
		// With no logged-in user, token and phone stay empty strings. A user token whose getters
		// return null replaces those empty strings with null.
		if (userToken != null) {
			token = userToken.getToken();
			phone = userToken.getPhone();
		}
	}

	public String getReqtime() {
		return reqtime;
	}

	public String getSign() {
		return sign;
	}

	public String getVersion() {
		return version;
	}

	public String getToken() {
		return token;
	}

	public String getPhone() {
		return phone;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCtype() {
		return ctype;
	}
}
