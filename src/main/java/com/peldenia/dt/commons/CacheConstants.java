package com.peldenia.dt.commons;

/**
 * 常量信息仓库
 */
public final class CacheConstants {
	
	/** 用户基本信息缓存key **/
	public static final String USER_INFO_CACHE_KEY = "user_info_cache_key";
}
