/*
 * Receives the outcome of an IM login: progress updates, then success or failure.
 */
package com.torbevio.im.network;

/**
 * IM登录的回调，在主线程执行
 */
public interface IMCallBack {

	void onSuccess();

	void onProgress(int progress);

	void onFailed(int errorCode, String desc);
}
