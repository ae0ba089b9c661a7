/*
 * Builds outgoing messages and derives display data from messages. Every builder goes through
 * obtain, which stamps the current user as sender and sets the starting read and send statuses.
 * The display type each builder picks is the value getMsgOverview later switches on for the
 * summary text. Session type 40 marks single chat and 50 group chat. getSessionId keys a message
 * to its conversation, so a sent and a received message with the same partner and service share a
 * key.
 */
package com.torbevio.im.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.entity.IMCardEntity;
import com.torbevio.im.entity.MessageEntity;

import java.util.Map;

/**
 * 消息的创建、解析和概要
 */
public class IMMessageUtil {

	private static final String SESSION_SINGLE = "40";
	private static final String SESSION_GROUP = "50";

	public static boolean checkHaveType(String type, String[] types) {
		// A null type or array gives false; null items never match.
		if (type == null || types == null) {
			return false;
		}
		for (String item : types) {
			if (type.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解析推送来的消息JSON，不能解析时为null
	 */
	public static MessageEntity decodeMessageInfo(String data) {
		try {
			// Malformed JSON ends in the catch and yields null.
			return GsonUtil.fromJson(data, MessageEntity.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 会话编号：对方（群聊为群）编号 + "&" + 服务编号，如 "123&" 或 "a1&s9"
	 */
	public static String getSessionId(MessageEntity msg) {
		// Group messages key on toId, the group; a single message keys on whichever party isn't
		// the user. Example: a group message to g7 with no service id gives g7&.
		String partnerId = SESSION_GROUP.equals(msg.getSessionType()) || isMine(msg) ? msg.getToId() : msg.getFromId();
		return partnerId + "&" + (msg.getServiceId() == null ? "" : msg.getServiceId());
	}

	private static boolean isMine(MessageEntity msg) {
		// False when either the sender or the current user id is null.
		return msg.getFromId() != null && msg.getFromId().equals(IMChatManager.getInstance().getUserId());
	}

	public static String getMsgOverview(MessageEntity msg) {
		switch (msg.getMsgDisplayType()) {
			case 33:
				return "[病情结论]";
			case 34:
				return "[图片]";
			case 35:
				return "[语音]";
			case 36:
				return "[视频]";
			case 37:
				return "[名片]";
			case 64:
				return isMine(msg) ? "你撤回了一条消息" : "对方撤回了一条消息";
			case 96:
				return "[电子处方]";
			default:
				// Plain text (display type 32) and any unlisted type fall here; null content gives
				// an empty summary.
				return msg.getMsgContent() == null ? "" : msg.getMsgContent();
		}
	}

	public static String getPayLoadValueByKey(MessageEntity msg, String key) {
		// Gson parses a JSON number into a Double for a raw Map, so payload {"n":5} returns "5.0"
		// for n; a missing key or unparseable payload returns null.
		Map map = GsonUtil.jsonToMap(msg.getPayLoad());
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}

	private static MessageEntity obtain(String sessionType, String kind, int displayType, String toId, String serviceId) {
		IMChatManager manager = IMChatManager.getInstance();
		// The type string joins session type and kind, e.g. 40 and 01 give 40_01 for single text.
		MessageEntity msg = new MessageEntity(sessionType, sessionType + "_" + kind, displayType,
				manager.getUserId(), manager.getUserName(), toId, serviceId);
		msg.setMsgReadStatus(1);
		msg.setMsgSendStatus(17);
		return msg;
	}

	private static MessageEntity text(String sessionType, String toId, String serviceId, String content) {
		// Kind and display type pairs used by the builders: text 01/32, image 02/34, audio 03/35,
		// video 05/36, card 06/37, conclusion 07/33, withdraw 99/64.
		MessageEntity msg = obtain(sessionType, "01", 32, toId, serviceId);
		msg.setMessageContent(content);
		return msg;
	}

	private static MessageEntity image(String sessionType, String toId, String serviceId, String path, String url) {
		MessageEntity msg = obtain(sessionType, "02", 34, toId, serviceId);
		msg.setPath(path);
		msg.setUrl(url);
		return msg;
	}

	private static MessageEntity audio(String sessionType, String toId, String serviceId, String path, String url, int time) {
		MessageEntity msg = obtain(sessionType, "03", 35, toId, serviceId);
		msg.setPath(path);
		msg.setUrl(url);
		msg.setPlayTime(time);
		return msg;
	}

	private static MessageEntity video(String sessionType, String toId, String serviceId, String path, String url, int time,
			Bitmap cover, String thumbnailPath) {
		MessageEntity msg = obtain(sessionType, "05", 36, toId, serviceId);
		msg.setPath(path);
		msg.setUrl(url);
		msg.setPlayTime(time);
		msg.setThumbnailPath(thumbnailPath);
		msg.setThumbnail(cover);
		return msg;
	}

	public static MessageEntity obtainTextMessage(Context context, String toId, String serviceId, String content) {
		// Single-chat builders fix the session type to 40 and their group counterparts to 50; the
		// target id goes to toId either way.
		return text(SESSION_SINGLE, toId, serviceId, content);
	}

	public static MessageEntity obtainConclusionTextMessage(Context context, String toId, String serviceId, String content, String disease) {
		MessageEntity msg = obtain(SESSION_SINGLE, "07", 33, toId, serviceId);
		msg.setConclusion(content, disease);
		return msg;
	}

	public static MessageEntity obtainCardMessage(Context context, String toId, String serviceId, IMCardEntity card) {
		MessageEntity msg = obtain(SESSION_SINGLE, "06", 37, toId, serviceId);
		msg.setImCard(card);
		return msg;
	}

	public static MessageEntity obtainImageMessage(Context context, String toId, String serviceId, String path, String url) {
		return image(SESSION_SINGLE, toId, serviceId, path, url);
	}

	public static MessageEntity obtainAudioMessage(Context context, String toId, String serviceId, String path, String url, int time) {
		return audio(SESSION_SINGLE, toId, serviceId, path, url, time);
	}

	public static MessageEntity obtainVideoMessage(Context context, String toId, String serviceId, String path, String url, int time,
			Bitmap cover, String thumbnailPath) {
		return video(SESSION_SINGLE, toId, serviceId, path, url, time, cover, thumbnailPath);
	}

	public static MessageEntity obtainGroupTextMessage(Context context, String groupId, String serviceId, String content) {
		return text(SESSION_GROUP, groupId, serviceId, content);
	}

	public static MessageEntity obtainGroupImageMessage(Context context, String groupId, String serviceId, String path, String url) {
		return image(SESSION_GROUP, groupId, serviceId, path, url);
	}

	public static MessageEntity obtainGroupAudioMessage(Context context, String groupId, String serviceId, String path, String url, int time) {
		return audio(SESSION_GROUP, groupId, serviceId, path, url, time);
	}

	public static MessageEntity obtainGroupVideoMessage(Context context, String groupId, String serviceId, String path, String url,
			int time, Bitmap cover, String thumbnailPath) {
		return video(SESSION_GROUP, groupId, serviceId, path, url, time, cover, thumbnailPath);
	}

	/**
	 * 撤回通知，payLoad 的 withdrawId 为被撤回的消息
	 */
	public static MessageEntity obtainWithdrawMessage(Context context, MessageEntity original) {
		// Reusing the original's session type, recipient and service id means that, for a message
		// the user sent, getSessionId gives the withdraw notice the original's key.
		MessageEntity msg = obtain(original.getSessionType(), "99", 64, original.getToId(), original.getServiceId());
		JsonObject payLoad = new JsonObject();
		payLoad.addProperty("withdrawId", original.getMsgId());
		msg.setPayLoad(payLoad.toString());
		return msg;
	}
}
