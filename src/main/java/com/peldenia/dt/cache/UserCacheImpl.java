/*
 * Holds the logged-in user and the doctor's main info in static fields, backed by JSON copies in
 * preferences under two keys. Each setter updates its field and writes the JSON. Each getter reads
 * preferences only while its field is null. clear resets the fields and, when asked, blanks the
 * stored JSON so the next load finds nothing.
 */
package com.peldenia.dt.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.UserEntity;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCacheImpl {
	private static final String PRE_USER = "pre_user";
	private static final String PRE_DOC_MAIN_INFO = "PRE_DOC_MAIN_INFO";

	private static UserCacheImpl instance;
	private static Map<String, UserEntity> cache = new ConcurrentHashMap<String, UserEntity>();
	// 当前登录的用户
	private static UserEntity loginUser;
	// 当前登录的医生信息
	private static DocMainInfoEntity docMainInfo;

	public static UserCacheImpl getInstance() {
		if (instance == null) {
			instance = new UserCacheImpl();
		}
		return instance;
	}

	private UserCacheImpl() {

	}

	/**
	 * With isClearUser false only memory is reset, so the next getLoginUser reloads the same user
	 * from preferences. With true the stored strings become "", and Gson then yields null. The
	 * singleton is dropped too, so getInstance builds a new one.
	 */
	public static void clear(boolean isClearUser) {
		loginUser = null;
		instance = null;
		docMainInfo = null;
		cache.clear();
		if (isClearUser) {
			PrefUtils.putString(BaseApplication.getInstance(), PRE_USER, "");
			PrefUtils.putString(BaseApplication.getInstance(), PRE_DOC_MAIN_INFO, "");
		}
	}

	/**
	 * 获取当前登录的用户
	 */
	public UserEntity getLoginUser() {
		// Gson returns null for an empty or missing string, so this can return null, and the next
		// call then reads preferences again.
		if (loginUser == null) {
			String userString = PrefUtils.getString(BaseApplication.getInstance(), PRE_USER);
			Type type = new TypeToken<UserEntity>() {}.getType();
			loginUser = new Gson().fromJson(userString, type);
		}
		return loginUser;
	}

	/**
	 * 更新当前登录的用户
	 */
	public void setLoginUser(UserEntity user) {
		// A null user is refused; removing the user goes through clear instead.
		if (user == null) {
			throw new IllegalArgumentException("User cannot be empty.");
		}
		loginUser = user;
		Type type = new TypeToken<UserEntity>() {}.getType();
		String userString = new Gson().toJson(user, type);
		PrefUtils.putString(BaseApplication.getInstance(), PRE_USER, userString);
	}
	/**
	 * 设置登录医生个人信息
	 */
	public void setDocMainInfo(DocMainInfoEntity obj) {
		if (obj == null) {
			throw new IllegalArgumentException("DocMainInfoEntity cannot be empty.");
		}
		docMainInfo = obj;
		Type type = new TypeToken<DocMainInfoEntity>() {}.getType();
		String userString = new Gson().toJson(docMainInfo, type);
		PrefUtils.putString(BaseApplication.getInstance(), PRE_DOC_MAIN_INFO, userString);
	}
	/**
	 * 获取当前登录的医生信息
	 */
	public DocMainInfoEntity getDocMainInfo() {
		if (docMainInfo == null) {
			String userString = PrefUtils.getString(BaseApplication.getInstance(), PRE_DOC_MAIN_INFO);
			Type type = new TypeToken<DocMainInfoEntity>() {}.getType();
			docMainInfo = new Gson().fromJson(userString, type);
		}
		// Falls back to an empty entity that is not written to preferences. Because the field is
		// then non-null, later calls return it without reading preferences until clear runs.
		if(docMainInfo == null){
			docMainInfo = new DocMainInfoEntity();
		}
		return docMainInfo;
	}
}
