/*
 * Summarises one session for lists, as built by IMDBManager.querySession: the latest stored
 * message with its time, sender name and overview, plus the count of unread rows. A session with
 * no messages keeps a null message, time 0 and the empty starting strings.
 */
package com.torbevio.im.entity;

import java.io.Serializable;

/**
 * 会话概况：最后一条消息和未读数
 */
public class SessionEntity implements Serializable {

	private MessageEntity message;
	private int unreadMessageCount;
	private long time;
	private String lastSendUserName = "";
	private String lastMessageOverview = "";

	public MessageEntity getMessage() {
		return message;
	}

	public void setMessage(MessageEntity message) {
		this.message = message;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLastSendUserName() {
		return lastSendUserName;
	}

	public void setLastSendUserName(String lastSendUserName) {
		this.lastSendUserName = lastSendUserName;
	}

	public String getLastMessageOverview() {
		return lastMessageOverview;
	}

	public void setLastMessageOverview(String lastMessageOverview) {
		this.lastMessageOverview = lastMessageOverview;
	}
}
