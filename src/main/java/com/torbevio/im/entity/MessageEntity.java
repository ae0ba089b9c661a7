/*
 * Holds one chat message, the unit that is stored, sent and received as JSON. For display types 33
 * to 37, messageContent is itself JSON, parsed lazily into a cached Body. Each body setter updates
 * the cache and writes it back to messageContent at once, so the two stay in step. thumbnail and
 * body are transient, so Gson leaves both out, and equality and hash use msgId alone.
 */
package com.torbevio.im.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbevio.im.utils.GsonUtil;

import java.io.Serializable;
import java.util.UUID;

/**
 * IM消息，收发时以JSON传输
 * sessionType：20 系统通知，40 单聊（有serviceId为医患咨询，没有为医生之间），50 群聊
 * msgDisplayType：32 文本，33 病情结论，34 图片，35 语音，36 视频，37 名片，64 撤回，80 红包，96 电子处方
 * msgSendStatus：17 发送中，18 成功，19 失败；msgReadStatus：0 未读，1 已读，2 语音/视频已播放
 * messageContent：文本类消息为文字；33~37 为内容的JSON（路径、地址、时长、名片、病情）
 */
public class MessageEntity implements Serializable {

	private String msgId;
	private String sessionType;
	private String msgType;
	private int msgDisplayType;
	private String fromId;
	private String fromName;
	private String toId;
	private String serviceId;
	private String messageContent;
	private String payLoad;
	private long time;
	private long pushTime;
	private int msgReadStatus;
	private int msgSendStatus;
	private double index;
	private transient Bitmap thumbnail;
	private transient Body body;

	public MessageEntity(String sessionType, String msgType, int msgDisplayType, String fromId, String fromName,
			String toId, String serviceId) {
		// A new message gets a random UUID as its client id, the original id the send path keys on
		// until an ack replaces it.
		this.msgId = UUID.randomUUID().toString();
		this.sessionType = sessionType;
		this.msgType = msgType;
		this.msgDisplayType = msgDisplayType;
		this.fromId = fromId;
		this.fromName = fromName;
		this.toId = toId;
		this.serviceId = serviceId;
		// time is the local creation time; pushTime comes later from the server ack.
		this.time = System.currentTimeMillis();
	}

	/**
	 * 消息内容的JSON结构
	 */
	private static class Body {
		String path;
		String url;
		String thumbnailPath;
		String thumbnailUrl;
		int playTime;
		IMCardEntity card;
		String disease;
		String conclusion;
	}

	/**
	 * 推送消息的附加数据：跳转地址和打开方式
	 */
	public static class PayLoad {
		private String url;
		private String view;

		public String getUrl() {
			return url;
		}

		public String getView() {
			return view;
		}
	}

	private boolean hasBody() {
		// Covers 33 to 37 inclusive, so 32 and 64 and above keep plain content.
		return msgDisplayType >= 33 && msgDisplayType <= 37;
	}

	private Body body() {
		if (body == null) {
			try {
				// Non-body types, null content and unparsable JSON all end in an empty Body, so
				// the getters return null or 0 instead of throwing.
				body = hasBody() ? GsonUtil.fromJson(messageContent, Body.class) : null;
			} catch (Exception e) {
				body = null;
			}
			if (body == null) {
				body = new Body();
			}
		}
		return body;
	}

	private void saveBody() {
		// Writes every field of the body, not just the one that changed.
		messageContent = GsonUtil.toJson(body);
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSessionType() {
		return sessionType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getMsgDisplayType() {
		return msgDisplayType;
	}

	public void setMsgDisplayType(int msgDisplayType) {
		this.msgDisplayType = msgDisplayType;
	}

	public String getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getToId() {
		return toId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
		// Clears the cache so the next body read parses the new content.
		this.body = null;
	}

	/**
	 * 文本类消息的文字，33~37 没有
	 */
	public String getMsgContent() {
		return hasBody() ? null : messageContent;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}

	public PayLoad getPayLoadObj() {
		PayLoad obj = null;
		try {
			// An empty or unparsable payLoad gives an empty PayLoad, never null.
			obj = TextUtils.isEmpty(payLoad) ? null : GsonUtil.fromJson(payLoad, PayLoad.class);
		} catch (Exception e) {
			obj = null;
		}
		return obj == null ? new PayLoad() : obj;
	}

	public long getTime() {
		return time;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public int getMsgReadStatus() {
		return msgReadStatus;
	}

	public void setMsgReadStatus(int msgReadStatus) {
		this.msgReadStatus = msgReadStatus;
	}

	public int getMsgSendStatus() {
		return msgSendStatus;
	}

	public void setMsgSendStatus(int msgSendStatus) {
		this.msgSendStatus = msgSendStatus;
	}

	/**
	 * 本地存储的顺序号，分页查询历史时作为锚点
	 */
	public double getIndex() {
		return index;
	}

	/**
	 * IMDBManager sets this from the row id on insert and on read, and queryHistoryMessage casts
	 * it back to long.
	 */
	public void setIndex(double index) {
		this.index = index;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPath() {
		return body().path;
	}

	public void setPath(String path) {
		body().path = path;
		saveBody();
	}

	public String getUrl() {
		return body().url;
	}

	public void setUrl(String url) {
		body().url = url;
		saveBody();
	}

	public String getThumbnailPath() {
		return body().thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		body().thumbnailPath = thumbnailPath;
		saveBody();
	}

	public String getThumbnailUrl() {
		return body().thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		body().thumbnailUrl = thumbnailUrl;
		saveBody();
	}

	public int getPlayTime() {
		return body().playTime;
	}

	public void setPlayTime(int playTime) {
		body().playTime = playTime;
		saveBody();
	}

	public IMCardEntity getImCard() {
		return body().card;
	}

	public void setImCard(IMCardEntity card) {
		body().card = card;
		saveBody();
	}

	public String getDisease() {
		return body().disease;
	}

	public String getConclusion() {
		return body().conclusion;
	}

	public void setConclusion(String conclusion, String disease) {
		// Both fields change before a single save.
		body().conclusion = conclusion;
		body().disease = disease;
		saveBody();
	}

	@Override
	public boolean equals(Object o) {
		// Two messages are equal only when both have the same non-null msgId. setMsgId after an
		// ack changes the hash as well.
		return o instanceof MessageEntity && msgId != null && msgId.equals(((MessageEntity) o).msgId);
	}

	@Override
	public int hashCode() {
		return msgId == null ? 0 : msgId.hashCode();
	}
}
