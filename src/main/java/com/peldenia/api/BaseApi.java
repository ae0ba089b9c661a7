package com.peldenia.api;

/**
 * 基础模块的接口（应用中尚无调用）
 */
public interface BaseApi {
}
