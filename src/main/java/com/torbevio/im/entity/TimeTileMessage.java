/*
 * Mutable holder of the time that one chat-list time title displays.
 */
package com.torbevio.im.entity;

import java.util.Date;

/**
 * 聊天列表中的时间标题
 */
public class TimeTileMessage {

	private Date time;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
