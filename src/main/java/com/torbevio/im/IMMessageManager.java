/*
 * Sends and receives chat messages. Outgoing messages are saved as sending (17), uploaded first
 * when they carry a file, handed to the chat connection and kept in sending until finish settles
 * them. finish keeps only the first outcome among a server ack, a send failure, an upload error
 * and a 20-second timeout. Incoming bodies are either acks or messages. Messages are stored,
 * queued as unread per session and announced to listeners on the main thread, except while the
 * offline backlog is being polled. sendAndWait swaps the callback for a latch, so a caller can
 * block on the result.
 */
package com.torbevio.im;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.peldenia.dt.commons.ProtocolConstant;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.protocol.Packet;
import com.torbevio.im.provider.SessionProvider;
import com.torbevio.im.utils.GsonUtil;
import com.torbevio.im.utils.IMMessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 消息的收发：发出的消息等服务器确认，收到的消息存库、按会话排队并通知监听者
 */
public class IMMessageManager {

	/**
	 * 发出后等待服务器确认的时间，毫秒
	 */
	private static final long SEND_TIMEOUT = 20000;
	private static IMMessageManager instance;

	/**
	 * 收到的消息所属的会话：医患咨询、医生之间、群聊
	 */
	public enum MessageType {
		PATIENT, DOCTOR, GROUP
	}

	public interface OnIMMessageListener {
		/**
		 * 系统通知
		 *
		 * @param msgId
		 * @param id   通知所属的服务编号，没有时为发送者
		 * @param type 消息类型，见IMMessageType
		 */
		void onNotify(String msgId, String id, String type);

		void onReceiveMessage(String sessionId, MessageType type);

		/**
		 * 登录后离线消息下发完毕
		 */
		void onPollMessage(boolean hasOfflineMessage);
	}

	public interface OnMessageHandlerCallback {
		void onSendSuccess(String originalId, MessageEntity msg);

		void onSendFailed(MessageEntity msg, Throwable throwable);

		void onSendTimeout(MessageEntity msg);
	}

	/**
	 * Copy-on-write, so the main-thread loops over listeners can run while others register or
	 * unregister.
	 */
	private final List<OnIMMessageListener> listeners = new CopyOnWriteArrayList<OnIMMessageListener>();
	private volatile OnMessageHandlerCallback handlerCallback;
	private final Map<String, MessageEntity> sending = new ConcurrentHashMap<String, MessageEntity>();//等待确认的消息，以原始编号为键
	/**
	 * Latches of sendAndWait callers, keyed by original id; when one is present, finish counts it
	 * down instead of calling handlerCallback.
	 */
	private final Map<String, CountDownLatch> waiting = new ConcurrentHashMap<String, CountDownLatch>();
	/**
	 * A resend replaces the previous timer under the same key, so the older timer's run no longer
	 * finds itself mapped and does nothing.
	 */
	private final ConcurrentHashMap<String, Runnable> timeouts = new ConcurrentHashMap<String, Runnable>();//每条消息最近一次发送的超时任务
	/**
	 * True while the offline backlog after login is delivered: incoming messages are then stored
	 * and queued silently, and onPollFinished reports once at the end.
	 */
	private volatile boolean polling = false;

	public static synchronized IMMessageManager getInstance() {
		if (instance == null) {
			instance = new IMMessageManager();
		}
		return instance;
	}

	/**
	 * The contains check keeps one listener from being notified twice per event.
	 */
	public void registerNotify(OnIMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterNotify(OnIMMessageListener listener) {
		listeners.remove(listener);
	}

	public void setOnMessageHandlerCallback(OnMessageHandlerCallback callback) {
		handlerCallback = callback;
	}

	public void sendText(MessageEntity msg) {
		send(msg);
	}

	public void sendCard(MessageEntity msg) {
		send(msg);
	}

	/**
	 * 图片、语音、视频消息带本地路径和文件地址转发；还没上传的文件先传到文件存储
	 *
	 * @param uploaded 文件是否已上传
	 */
	public void sendImage(MessageEntity msg, boolean uploaded) {
		sendFile(msg, uploaded);
	}

	public void sendAudio(MessageEntity msg, boolean uploaded) {
		sendFile(msg, uploaded);
	}

	public void sendVideo(MessageEntity msg, boolean uploaded) {
		sendFile(msg, uploaded);
	}

	/**
	 * Passes uploaded as false. A file message with a local path and no url is uploaded again,
	 * while text and card messages have no path and go straight to send.
	 */
	public void reSendMessage(MessageEntity msg) {
		sendFile(msg, false);
	}

	/**
	 * 文件（视频连同封面）没有地址时先上传到文件存储（url_oss），以存储中的名称为地址再发出；上传失败即发送失败
	 */
	private void sendFile(final MessageEntity msg, boolean uploaded) {
		// The upload is skipped when the caller says it is done, when a url already exists, or
		// when there is no local path. For example, a resent image whose first upload succeeded
		// keeps its url and is sent as is.
		if (uploaded || !TextUtils.isEmpty(msg.getUrl()) || TextUtils.isEmpty(msg.getPath())) {
			send(msg);
			return;
		}
		final String originalId = msg.getMsgId();
		// Saved and registered before the upload starts, so an upload error reaches finish and
		// gets reported; finish ignores ids missing from sending.
		msg.setMsgSendStatus(17);
		IMDBManager.getInstance().saveMessage(originalId, msg);
		sending.put(originalId, msg);
		List<File> files = new ArrayList<File>();
		// The main file goes first and the cover second, the same order in which the response
		// names are read back.
		files.add(new File(msg.getPath()));
		if (!TextUtils.isEmpty(msg.getThumbnailPath())) {
			files.add(new File(msg.getThumbnailPath()));
		}
		HttpRequest.uploadIMFiles(files, new FileUploadTask.ProgressImageListener() {
			@Override
			public void onSuccess(UploadResponse response) {
				// Name 0 becomes the file url, and name 1, when the response has more than one,
				// becomes the cover url.
				msg.setUrl(response.pname.get(0));
				if (response.pname.size() > 1) {
					msg.setThumbnailUrl(response.pname.get(1));
				}
				// send saves again and re-registers the same original id, so the upload and the
				// send share one pending entry.
				send(msg);
			}

			@Override
			public void onError(String errorMsg) {
				// Status 19 with an error reaches onSendFailed, or releases a waiting latch.
				finish(originalId, msg, 19, new IllegalStateException(errorMsg));
			}
		});
	}

	public SessionEntity obtainSessionMessage(String sessionId) {
		// Looks up the session for the current login user; querySession returns an empty session
		// when there is no user.
		return IMDBManager.getInstance().querySession(IMChatManager.getInstance().getUserId(), sessionId);
	}

	/**
	 * 群会话的编号同样是 "群编号&"，与单聊同样查询
	 */
	public SessionEntity obtainSessionMessage(String sessionId, boolean isGroup) {
		return obtainSessionMessage(sessionId);
	}

	/**
	 * 某次服务的聊天记录，新的在前，page从1开始
	 */
	public List<MessageEntity> queryChatHistory(String serviceId, String userId, String page, String limit) {
		// page and limit are parsed here, and a non-numeric string throws NumberFormatException.
		// Page 2 with limit 20 skips the newest 20 rows.
		return IMDBManager.getInstance().queryChatHistory(serviceId, userId, Integer.parseInt(page), Integer.parseInt(limit));
	}

	private void send(final MessageEntity msg) {
		final String originalId = msg.getMsgId();
		// The message is saved and registered before the packet goes out, so an ack that arrives
		// before this method returns already finds it in sending.
		msg.setMsgSendStatus(17);
		IMDBManager.getInstance().saveMessage(originalId, msg);
		SessionProvider.saveSession(msg);
		sending.put(originalId, msg);
		// Session type 50 (group) uses the class-message command; every other type uses the common
		// one.
		int command = "50".equals(msg.getSessionType()) ? ProtocolConstant.command.CMD_CLASS_MSG : ProtocolConstant.command.CMD_COMMON_MSG;
		// A false return means the packet was not accepted, so the message fails at once and no
		// timer is set.
		if (!IMChatManager.getInstance().send(new Packet(command, GsonUtil.toJson(msg)))) {
			finish(originalId, msg, 19, new IllegalStateException("IM not connected"));
			return;
		}
		// Runs on the main handler 20 seconds later. remove(key, this) succeeds only while this is
		// still the message's latest timer, and after an ack finish has already emptied sending,
		// so a late timer changes nothing.
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				if (timeouts.remove(originalId, this)) {
					finish(originalId, msg, 19, null);
				}
			}
		};
		timeouts.put(originalId, timer);
		IMChatManager.getInstance().getMainHandler().postDelayed(timer, SEND_TIMEOUT);
	}

	/**
	 * 发送并等待服务器确认，不经OnMessageHandlerCallback通知
	 *
	 * @return 服务器是否已确认
	 */
	boolean sendAndWait(MessageEntity msg) {
		// The latch is registered before send, so a failure inside send, such as no connection,
		// counts it down and await returns at once.
		CountDownLatch latch = new CountDownLatch(1);
		waiting.put(msg.getMsgId(), latch);
		send(msg);
		try {
			latch.await(SEND_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		// Returns true only when finish recorded 18; a message still sending (17) or failed (19)
		// gives false.
		return msg.getMsgSendStatus() == 18;
	}

	/**
	 * 记下发送结果；每条消息只有第一个结果有效
	 */
	private void finish(String originalId, MessageEntity msg, int status, Throwable error) {
		// Removal from sending is the claim on the outcome. A late ack after a timeout, or a
		// timeout after an ack, finds nothing and returns here.
		if (sending.remove(originalId) == null) {
			return;
		}
		msg.setMsgSendStatus(status);
		IMDBManager.getInstance().saveMessage(originalId, msg);
		// A waiting latch takes the outcome in place of the callback, so messages sent through
		// sendAndWait never reach handlerCallback.
		CountDownLatch latch = waiting.remove(originalId);
		if (latch != null) {
			latch.countDown();
			return;
		}
		// The volatile field is read once into a local, so the null check and the call see the
		// same callback.
		OnMessageHandlerCallback callback = handlerCallback;
		if (callback == null) {
			return;
		}
		// 18 is success. 19 with an error is a failure. 19 without an error can only come from the
		// timeout.
		if (status == 18) {
			callback.onSendSuccess(originalId, msg);
		} else if (error != null) {
			callback.onSendFailed(msg, error);
		} else {
			callback.onSendTimeout(msg);
		}
	}

	/**
	 * 服务器确认：ack为原始编号，msgId为服务器的编号
	 */
	private void onAck(JsonObject body) {
		// ack holds the client id the message was sent with, which is its key in sending.
		String originalId = body.get("ack").getAsString();
		MessageEntity msg = sending.get(originalId);
		if (msg == null) {
			return;
		}
		// code 0 accepts the message: it takes the server id and push time, and the save in finish
		// rewrites the row still stored under the original id.
		if (body.get("code").getAsInt() == 0) {
			msg.setMsgId(body.get("msgId").getAsString());
			msg.setPushTime(body.get("pushTime").getAsLong());
			finish(originalId, msg, 18, null);
		} else {
			finish(originalId, msg, 19, new IllegalStateException(body.get("desc").getAsString()));
		}
	}

	void onMessage(JsonObject body) {
		if (body.has("ack")) {
			onAck(body);
			return;
		}
		// Every incoming message is saved as sent (18) and unread (0).
		final MessageEntity msg = GsonUtil.fromJson(body, MessageEntity.class);
		msg.setMsgSendStatus(18);
		msg.setMsgReadStatus(0);
		final String sessionId = IMMessageUtil.getSessionId(msg);
		// A msgType ending in _99 is a withdraw. The withdrawn message is deleted from the
		// database and from the unread queue before the withdraw itself is stored.
		if (msg.getMsgType() != null && msg.getMsgType().endsWith("_99")) {
			//撤回：删掉原消息，还在排队的也取消
			String withdrawId = IMMessageUtil.getPayLoadValueByKey(msg, "withdrawId");
			IMDBManager.getInstance().deleteMessage(withdrawId);
			IMUnreadMessageManager.getInstance().remove(sessionId, withdrawId);
		}
		IMDBManager.getInstance().saveMessage(msg.getMsgId(), msg);
		// Session type 20 goes only to onNotify and skips the session record, the unread queue,
		// the polling check and the notification bar. The id is the service id, or the sender when
		// there is none.
		if ("20".equals(msg.getSessionType())) {
			final String id = TextUtils.isEmpty(msg.getServiceId()) ? msg.getFromId() : msg.getServiceId();
			onMainThread(new Runnable() {
				@Override
				public void run() {
					for (OnIMMessageListener listener : listeners) {
						listener.onNotify(msg.getMsgId(), id, msg.getMsgType());
					}
				}
			});
			return;
		}
		SessionProvider.saveSession(msg);
		IMUnreadMessageManager.getInstance().push(sessionId, msg);
		// While polling, messages are stored and queued, but listeners and the notification bar
		// wait for onPollFinished.
		if (polling) {
			return;
		}
		// Session type 50 gives GROUP; otherwise a service id gives PATIENT and none gives DOCTOR.
		// For example, session type 40 with an empty serviceId gives DOCTOR.
		final MessageType type = "50".equals(msg.getSessionType()) ? MessageType.GROUP
				: TextUtils.isEmpty(msg.getServiceId()) ? MessageType.DOCTOR : MessageType.PATIENT;
		onMainThread(new Runnable() {
			@Override
			public void run() {
				for (OnIMMessageListener listener : listeners) {
					listener.onReceiveMessage(sessionId, type);
				}
			}
		});
		// The notification bar is used only when the chat manager says so.
		if (IMChatManager.getInstance().isShowNotifyOnPage()) {
			IMNotificationManager.getInstances(IMChatManager.getInstance().getContext()).notify(msg);
		}
	}

	void setPolling(boolean polling) {
		this.polling = polling;
	}

	/**
	 * polling is cleared before the listeners hear about it; hasOfflineMessage is true when count
	 * is above zero.
	 */
	void onPollFinished(final int count) {
		polling = false;
		onMainThread(new Runnable() {
			@Override
			public void run() {
				for (OnIMMessageListener listener : listeners) {
					listener.onPollMessage(count > 0);
				}
			}
		});
	}

	/**
	 * 监听者在主线程收到通知：有的界面在回调里直接刷新
	 */
	private void onMainThread(Runnable runnable) {
		IMChatManager.getInstance().getMainHandler().post(runnable);
	}
}
