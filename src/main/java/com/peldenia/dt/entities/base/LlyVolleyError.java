/*
 * Pairs a Volley request failure with the method name of the endpoint that failed. Both are fixed
 * at construction, and only the error has a getter.
 */
package com.peldenia.dt.entities.base;

import com.android.volley.VolleyError;

/**
 * 请求失败：网络错误及出错的接口
 */
public class LlyVolleyError {
	private final VolleyError error;
	private final String method;

	public LlyVolleyError(VolleyError error, String method) {
		this.error = error;
		this.method = method;
	}

	public VolleyError getError() {
		return error;
	}
}
