/*
 * Starts and stops IMService by explicit intent; a start that throws is only logged, so callers
 * never see the exception.
 */
package com.torbevio.im.service;

import android.content.Context;
import android.content.Intent;

import com.torbevio.im.utils.LogUtil;

/**
 * 启动、停止IM后台服务
 */
public class IMServiceHelper {

	private static final String TAG = "IMServiceHelper";

	public void startService(Context context) {
		try {
			context.startService(new Intent(context, IMService.class));
		} catch (Exception e) {
			// 应用在后台时系统不允许启动服务，连接照常维护
			LogUtil.e(TAG, "start IMService failed:" + e.getMessage());
		}
	}

	public void stopService(Context context) {
		// Stopping a service that isn't running does nothing.
		context.stopService(new Intent(context, IMService.class));
	}
}
