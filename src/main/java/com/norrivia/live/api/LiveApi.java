package com.norrivia.live.api;

/**
 * 直播模块的接口（应用中尚无调用）
 */
public interface LiveApi {
}
