/*
 * A singleton that owns the one socket connection to the IM server. login stores the credentials
 * in account, starts an IMSocketClient and the service, and arms a 15-second timeout. On every
 * connect the client queues a login packet from account, and the server's connect reply either
 * completes the login (loggedIn, heartbeat, onSuccess) or fails it. Incoming packets are routed by
 * command to login handling, kick-off, IMMessageManager or custom replies; packets from a replaced
 * client are dropped. Online-status requests wait in statusCallBacks keyed by type and are
 * answered on the main thread. init must run before login, because context and mainHandler come
 * from it.
 */
package com.torbevio.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.commons.ProtocolConstant;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.OnlineStatus;
import com.torbevio.im.entity.StatusResponse;
import com.torbevio.im.network.IMCallBack;
import com.torbevio.im.protocol.Packet;
import com.torbevio.im.protocol.TcpPacket;
import com.torbevio.im.service.IMServiceHelper;
import com.torbevio.im.socket.SocketClientBase;
import com.torbevio.im.utils.GsonUtil;
import com.torbevio.im.utils.LogUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM连接：登录、注销、被踢下线、在线状态
 * 服务器地址取设置 im_host / im_port：同名系统属性优先，其次应用 assets/config.properties，默认 127.0.0.1 和 9966
 */
public class IMChatManager {

	private final static String TAG = IMChatManager.class.getSimpleName();
	/**
	 * 账号在别处登录时打开的提示页
	 */
	private static final String KICK_OFF_ACTIVITY = "com.peldenia.dt.pages.im.KickOffDialogActivity";
	private static final String CONFIG_FILE = "config.properties";
	/**
	 * 等待登录应答的时间，毫秒
	 */
	private static final long LOGIN_TIMEOUT = 15000;
	/**
	 * 连接超时，秒
	 */
	private static final int CONNECT_TIMEOUT = 10;

	private static IMChatManager instance;

	private Context context;
	private Handler mainHandler;
	/**
	 * Replaced by login and cleared by logoutService from other threads; readers copy it to a
	 * local before use.
	 */
	private volatile IMSocketClient client;
	private IMCallBack imCallBack;
	/**
	 * Read again by onConnected on every connect, so a reconnect logs in with the same
	 * credentials.
	 */
	private JsonObject account;//登录信息
	private String userId;
	private String userName;
	/**
	 * Gates send; true only between a successful login reply and the next logout or network error.
	 */
	private volatile boolean loggedIn = false;
	private volatile boolean showNotifyOnPage = true;
	private final IMServiceHelper serviceHelper = new IMServiceHelper();
	/**
	 * At most one pending callback per request type; the values are instances of the three status
	 * callback interfaces.
	 */
	private final Map<String, Object> statusCallBacks = new ConcurrentHashMap<String, Object>();//在线状态请求的回调

	public interface GetOnlineListCallBack {
		void onSuccess(List<OnlineStatus> onlineStatusList);

		void onFailed();
	}

	public interface GetOnlineStatusCallBack {
		void onSuccess(StatusResponse statusResponse);

		void onFailed();
	}

	public interface SetOnlineStatusCallBack {
		void onSuccess();

		void onFailed();
	}

	public static synchronized IMChatManager getInstance() {
		if (instance == null) {
			instance = new IMChatManager();
		}
		return instance;
	}

	/**
	 * 应用启动时由SessionProvider调用
	 *
	 * @param context
	 */
	public void init(Context context) {
		// Keeps the application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		this.mainHandler = new Handler(this.context.getMainLooper());
		IMDBManager.getInstance().open(this.context);
	}

	public Context getContext() {
		return context;
	}

	Handler getMainHandler() {
		return mainHandler;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	boolean isShowNotifyOnPage() {
		return showNotifyOnPage;
	}

	/**
	 * 聊天页在前台时不弹通知
	 */
	public void setShowNotifyOnPage(boolean showNotifyOnPage) {
		this.showNotifyOnPage = showNotifyOnPage;
	}

	/**
	 * 连接IM服务器并登录，结果在主线程回调
	 */
	public void login(String userid, String name, String uid, String token, IMCallBack callBack) {
		// Tears down any earlier connection first, which also cancels its pending timeout.
		logoutService();
		imCallBack = callBack;
		userId = userid;
		userName = name;
		account = new JsonObject();
		account.addProperty("userid", userid);
		account.addProperty("name", name);
		account.addProperty("uid", uid);
		account.addProperty("token", token);
		try {
			// Setting lookup order: system property, then assets/config.properties, then the
			// default. A non-numeric port throws here and ends in failure code -1.
			int port = Integer.parseInt(getSetting("im_port", String.valueOf(ProtocolConstant.MC_SOCKET_PORT)));
			client = new IMSocketClient(getSetting("im_host", "127.0.0.1"), port);
			client.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "login failed:" + e.getMessage());
			logoutService();
			// Failure codes: -1 connect error, -2 timeout, and otherwise the server's code.
			loginFailed(-1, "IM连接失败");
			return;
		}
		serviceHelper.startService(context);
		// The timeout is armed only after the client started.
		mainHandler.postDelayed(loginTimeout, LOGIN_TIMEOUT);
	}

	/**
	 * Runs on the main thread; if the login reply already arrived, it was removed, and loggedIn
	 * guards the remaining race.
	 */
	private final Runnable loginTimeout = new Runnable() {
		@Override
		public void run() {
			if (!loggedIn) {
				logoutService();
				loginFailed(-2, "IM登录超时");
			}
		}
	};

	private void loginFailed(final int code, final String desc) {
		// Copied before posting, so a callback cleared by unIMCallBack after this point is still
		// called.
		final IMCallBack callBack = imCallBack;
		if (callBack != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailed(code, desc);
				}
			});
		}
	}

	public void unIMCallBack() {
		imCallBack = null;
	}

	/**
	 * 断开IM连接
	 */
	public void logoutService() {
		// Cleared first, so send refuses packets at once.
		loggedIn = false;
		if (mainHandler != null) {
			mainHandler.removeCallbacks(loginTimeout);
		}
		IMHeartBeatManager.getInstance().stop();
		if (client != null) {
			// The service is stopped only when a client existed.
			client.stop();
			client = null;
			serviceHelper.stopService(context);
		}
	}

	/**
	 * 注销：断开连接并清除登录信息
	 */
	public void logout() {
		logoutService();
		// Besides the user data, clearing account means a connecting client sends no login packet.
		account = null;
		userId = null;
		userName = null;
	}

	boolean send(Packet packet) {
		// Local copy, because logoutService may null client between the check and the use.
		IMSocketClient current = client;
		if (!loggedIn || current == null) {
			return false;
		}
		try {
			current.addToSendQueue(packet);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private String getSetting(String key, String defValue) {
		// A system property wins over the assets file. An empty value falls back to defValue.
		String value = System.getProperty(key);
		if (value == null && context != null) {
			Properties properties = new Properties();
			// The file is opened on every call; a missing file or key leaves value null, so the
			// default is used.
			try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
				properties.load(in);
				value = properties.getProperty(key);
			} catch (Exception e) {
				// 没有配置文件时用默认值
			}
		}
		return TextUtils.isEmpty(value) ? defValue : value.trim();
	}

	/**
	 * 处理服务器发来的包，在派发线程执行
	 */
	private void onPacket(IMSocketClient from, Packet packet) {
		// Packets from a client that login or logoutService has already replaced are ignored.
		if (from != client) {
			return;//已断开的连接
		}
		// The body is parsed for every command, including replies that are then ignored.
		JsonObject body = GsonUtil.parse(packet.getBody());
		switch (packet.getCommand()) {
			case ProtocolConstant.command.CMD_CONNECT_RESP_MSG:
				onLoginResponse(body);
				break;
			case ProtocolConstant.command.CMD_KICKOFF_MSG:
				onKickOff();
				break;
			case ProtocolConstant.command.CMD_COMMON_MSG:
			case ProtocolConstant.command.CMD_CLASS_MSG:
				IMMessageManager.getInstance().onMessage(body);
				break;
			case ProtocolConstant.command.CMD_CUSTOM_MSG:
				onCustom(body);
				break;
			default:
				break;//心跳应答
		}
	}

	private void onLoginResponse(JsonObject body) {
		// Cancelled whatever the outcome, so a failed reply isn't followed by a timeout failure.
		mainHandler.removeCallbacks(loginTimeout);
		// A reply with no code counts as failure -1.
		int code = body.has("code") ? body.get("code").getAsInt() : -1;
		if (code != 0) {
			logoutService();
			loginFailed(code, body.has("desc") ? body.get("desc").getAsString() : "IM登录失败");
			return;
		}
		//登录后服务器先下发离线消息，再以poll通知下发完毕
		IMMessageManager.getInstance().setPolling(true);
		loggedIn = true;
		// The heartbeat is tied to the client that just logged in.
		IMHeartBeatManager.getInstance().start(client);
		final IMCallBack callBack = imCallBack;
		if (callBack != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess();
				}
			});
		}
	}

	/**
	 * 账号在别处登录：断开（不再重连）并打开提示页
	 */
	private void onKickOff() {
		LogUtil.i(TAG, "kick off by server");
		// Stopping and clearing the client ends reconnects, and account stays set.
		logoutService();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent().setClassName(context, KICK_OFF_ACTIVITY);
				// Needed because startActivity is called on the application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	public void getOnlineStatusList(GetOnlineListCallBack callBack) {
		request("status_list", new JsonObject(), callBack);
	}

	public void getCurrentOnlineSataus(GetOnlineStatusCallBack callBack) {
		request("status_get", new JsonObject(), callBack);
	}

	public void setOnlineSataus(OnlineStatus onlineStatus, SetOnlineStatusCallBack callBack) {
		JsonObject body = new JsonObject();
		body.addProperty("respTitle", onlineStatus.getRespTitle());
		request("status_set", body, callBack);
	}

	/**
	 * Example: two quick status_get calls; put returns the first callback, which gets onFailed at
	 * once, and the second waits for the reply. If send fails (for example before login
	 * completes), the callback just stored is removed and failed.
	 */
	private void request(String type, JsonObject body, Object callBack) {
		body.addProperty("type", type);
		// callBack must not be null, because ConcurrentHashMap rejects null values.
		answer(statusCallBacks.put(type, callBack), null);
		if (!send(new Packet(ProtocolConstant.command.CMD_CUSTOM_MSG, body.toString()))) {
			answer(statusCallBacks.remove(type), null);
		}
	}

	private void onCustom(JsonObject body) {
		// A reply type that matches no pending request removes nothing, and answer ignores the
		// null.
		String type = body.has("type") ? body.get("type").getAsString() : "";
		if ("poll".equals(type)) {
			IMMessageManager.getInstance().onPollFinished(body.get("count").getAsInt());
		} else {
			answer(statusCallBacks.remove(type), body);
		}
	}

	/**
	 * 在主线程回调在线状态请求的结果，body为null表示失败
	 */
	private void answer(final Object callBack, final JsonObject body) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Success only when code is the string 000; a null body, from a failed send or a
				// replaced request, is a failure.
				boolean ok = body != null && body.has("code") && "000".equals(body.get("code").getAsString());
				// Dispatch goes by interface type, and anything that is neither list nor get is
				// cast to SetOnlineStatusCallBack.
				if (callBack instanceof GetOnlineListCallBack) {
					GetOnlineListCallBack listCallBack = (GetOnlineListCallBack) callBack;
					if (ok) {
						List<OnlineStatus> list = GsonUtil.fromJson(body.get("list"), new TypeToken<List<OnlineStatus>>() {
						}.getType());
						listCallBack.onSuccess(list);
					} else {
						listCallBack.onFailed();
					}
				} else if (callBack instanceof GetOnlineStatusCallBack) {
					if (ok) {
						((GetOnlineStatusCallBack) callBack).onSuccess(GsonUtil.fromJson(body, StatusResponse.class));
					} else {
						((GetOnlineStatusCallBack) callBack).onFailed();
					}
				} else if (ok) {
					((SetOnlineStatusCallBack) callBack).onSuccess();
				} else {
					((SetOnlineStatusCallBack) callBack).onFailed();
				}
			}
		});
	}

	/**
	 * 与IM服务器的长连接，断开后自动重连并重新登录
	 */
	private class IMSocketClient extends SocketClientBase {

		IMSocketClient(String serverAddr, int serverPort) throws Exception {
			super(serverAddr, serverPort, CONNECT_TIMEOUT);
		}

		@Override
		public void onConnected() {
			// With no account after logout, the connection sends no login.
			JsonObject login = account;
			if (login != null) {
				try {
					addToSendQueue(new Packet(ProtocolConstant.command.CMD_CONNECT_MSG, login.toString()));
				} catch (Exception e) {
					LogUtil.e(TAG, "send login failed:" + e.getMessage());
				}
			}
		}

		@Override
		public void onPushMessage(TcpPacket message) {
			try {
				// Decode or handling errors are logged, and the exception doesn't leave this
				// method.
				onPacket(this, Packet.decode(message.getData()));
			} catch (Exception e) {
				LogUtil.e(TAG, "handle packet failed:" + e);
			}
		}

		@Override
		public void onNetworkError() {
			// Only the current client clears loggedIn, so send refuses until the next successful
			// login reply.
			if (this == client) {
				loggedIn = false;
			}
		}

		@Override
		public boolean hasNetworkConnection() {
			// With no ConnectivityManager or no active network, it reports no connection.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		@Override
		public void trySystemSleep() {
		}

		@Override
		public void onDisconnected() {
		}
	}
}
