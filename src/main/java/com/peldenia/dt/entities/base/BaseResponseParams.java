/*
 * A generic Gson-based reply wrapper. parseResponseData stores code and msg on the object and
 * returns the obj part converted to the requested type, while getObj returns only what setObj
 * stored.
 */
package com.peldenia.dt.entities.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * 服务器应答：code（"000" 为成功）、msg 和数据 obj
 */
public class BaseResponseParams<T> {
	private String code;
	private String msg;
	private String method;
	private T obj;

	/**
	 * 解析应答文本，记下 code 和 msg，返回 obj 按 type 解析的结果；应答不是 JSON 对象时返回 null
	 */
	public T parseResponseData(String response, Type type) {
		try {
			JsonObject json = new JsonParser().parse(response).getAsJsonObject();
			// A code that is JSON null, an object or an array makes getAsString throw. The catch
			// below turns that into a null code and a null result.
			code = json.has("code") ? json.get("code").getAsString() : null;
			// A msg that is present but JSON null is treated as absent, so {"msg":null} leaves msg
			// null.
			msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
			JsonElement data = json.get("obj");
			// For example, {"code":"000","obj":null} sets the code and returns null. An obj
			// holding a JSON object is converted by Gson into the given type, and that result goes
			// back to the caller without being stored in obj.
			return data == null || data.isJsonNull() ? null : new Gson().<T>fromJson(data, type);
		} catch (RuntimeException e) {
			// On a parse failure, code is cleared but msg is not reset. If the failure happens
			// before msg is read, msg keeps the value from the previous call.
			code = null;
			return null;
		}
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}
}
