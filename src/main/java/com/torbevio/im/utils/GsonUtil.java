/*
 * Wraps one shared Gson instance, which Gson allows across threads, for all JSON conversion.
 */
package com.torbevio.im.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON工具
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * @return 空串或不是JSON对象时为null
	 */
	public static Map jsonToMap(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Valid JSON that isn't an object, such as an array, throws here and yields null.
			return GSON.fromJson(json, Map.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static <T> T fromJson(JsonElement json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static JsonObject parse(String json) {
		// Empty input gives an empty object; malformed JSON, or JSON that isn't an object, throws
		// instead.
		return TextUtils.isEmpty(json) ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
	}
}
