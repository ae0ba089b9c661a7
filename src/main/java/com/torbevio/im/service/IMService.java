/*
 * Started service with no binding: onBind returns null, and START_STICKY asks the system to
 * recreate it after it is killed.
 */
package com.torbevio.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * IM后台服务：登录后运行，应用退到后台时让进程保持IM连接（连接由IMChatManager维护）
 */
public class IMService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
