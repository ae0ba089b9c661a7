/*
 * Holds received messages per session until a chat page takes them with pop. The message manager
 * pushes each new message other than system notices and removes withdrawn ones. Every instance
 * method synchronizes on the instance, so the plain HashMap is touched by one thread at a time.
 */
package com.torbevio.im;

import com.torbevio.im.entity.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到但还没有被聊天页取走的消息，按会话排队
 */
public class IMUnreadMessageManager {

	private static IMUnreadMessageManager instance;
	private final Map<String, List<MessageEntity>> messages = new HashMap<String, List<MessageEntity>>();

	public static synchronized IMUnreadMessageManager getInstance() {
		if (instance == null) {
			instance = new IMUnreadMessageManager();
		}
		return instance;
	}

	synchronized void push(String sessionId, MessageEntity msg) {
		List<MessageEntity> list = messages.get(sessionId);
		if (list == null) {
			list = new ArrayList<MessageEntity>();
			messages.put(sessionId, list);
		}
		list.add(msg);
	}

	/**
	 * 去掉排队中的一条消息（已被撤回）
	 */
	synchronized void remove(String sessionId, String msgId) {
		List<MessageEntity> list = messages.get(sessionId);
		if (list != null) {
			// Walking backwards lets remove(i) run without skipping the next element, and every
			// entry with that id is removed.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getMsgId().equals(msgId)) {
					list.remove(i);
				}
			}
		}
	}

	/**
	 * 取走会话的全部排队消息
	 */
	public synchronized List<MessageEntity> pop(String sessionId) {
		// Removing the entry hands the list itself to the caller, so later pushes start a fresh
		// list. An unknown session gives an empty list, never null.
		List<MessageEntity> list = messages.remove(sessionId);
		return list == null ? new ArrayList<MessageEntity>() : list;
	}

	public synchronized int getUnreadMessageCount(String sessionId) {
		List<MessageEntity> list = messages.get(sessionId);
		return list == null ? 0 : list.size();
	}

	public synchronized void clearMessage() {
		messages.clear();
	}
}
