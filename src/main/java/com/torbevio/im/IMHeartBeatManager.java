/*
 * Keeps a logged-in connection alive by sending a heartbeat packet once the last heartbeat is at
 * least 30 seconds old. start replaces any running timer with a daemon timer that checks once a
 * second after a one-second delay. updateTimeToNow, also callable from outside, pushes the next
 * heartbeat a full interval later. stop cancels the timer.
 */
package com.torbevio.im;

import com.peldenia.dt.commons.ProtocolConstant;
import com.torbevio.im.protocol.Packet;
import com.torbevio.im.socket.SocketClientBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳：登录后每隔 HEART_BEAT_INTERVAL 向服务器发一次心跳包
 */
public class IMHeartBeatManager {

	/**
	 * 心跳间隔，毫秒
	 */
	private static final long HEART_BEAT_INTERVAL = 30 * 1000;
	private static IMHeartBeatManager instance;

	private volatile long lastTime;//上一次心跳的时间
	private Timer timer;

	public static synchronized IMHeartBeatManager getInstance() {
		if (instance == null) {
			instance = new IMHeartBeatManager();
		}
		return instance;
	}

	/**
	 * 把上一次心跳的时间记为现在，下一次心跳在一个间隔之后
	 */
	public void updateTimeToNow() {
		lastTime = System.currentTimeMillis();
	}

	synchronized void start(final SocketClientBase client) {
		// Cancelling first means repeated start calls never leave two timers sending.
		stop();
		updateTimeToNow();
		timer = new Timer("IM-HEART-BEAT", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// With a one-second tick and a 30-second interval, a heartbeat goes out 30 to 31
				// seconds after the last reset. The time is reset before the enqueue, so a
				// throwing enqueue is retried only after another full interval, not on the next
				// tick.
				if (System.currentTimeMillis() - lastTime >= HEART_BEAT_INTERVAL) {
					updateTimeToNow();
					try {
						client.addToSendQueue(new Packet(ProtocolConstant.command.CMD_HEART_BEAT, null));
					} catch (Exception e) {
					}
				}
			}
		}, 1000, 1000);
	}

	synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
