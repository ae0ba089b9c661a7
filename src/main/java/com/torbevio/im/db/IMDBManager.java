/*
 * Stores messages in one SQLite table. Each row holds the message as Gson JSON plus the columns
 * that queries filter on: owner, msg_id, session_id, service_id, from_id, msg_type, read status
 * and send status. open must run before any other call, since getDatabase uses the helper it
 * creates. Each query filters on owner, the logged-in user. Rows read back take their index and
 * both statuses from the columns rather than from the JSON.
 */
package com.torbevio.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.provider.SessionProvider;
import com.torbevio.im.utils.GsonUtil;
import com.torbevio.im.utils.IMMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 本地消息库：每条消息存为JSON，另存用于查询的字段；owner 为登录的用户
 */
public class IMDBManager {

	private static final String DB_NAME = "im.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "im_message";
	/**
	 * Only these four columns are read back, and query relies on their order: 0 _id, 1
	 * read_status, 2 send_status, 3 data.
	 */
	private static final String[] COLUMNS = {"_id", "read_status", "send_status", "data"};
	private static IMDBManager instance;

	private SQLiteOpenHelper helper;

	public static synchronized IMDBManager getInstance() {
		if (instance == null) {
			instance = new IMDBManager();
		}
		return instance;
	}

	/**
	 * A second open closes the previous helper first, so two helpers are never left open.
	 */
	public synchronized void open(Context context) {
		if (helper != null) {
			helper.close();
		}
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, msg_id TEXT,"
						+ " session_id TEXT, service_id TEXT, from_id TEXT, msg_type TEXT, read_status INTEGER,"
						+ " send_status INTEGER, data TEXT)");
				// The (owner, msg_id) index serves the lookup in saveMessage and the per-id
				// updates and deletes.
				db.execSQL("CREATE INDEX im_message_owner_msg_id ON " + TABLE + " (owner, msg_id)");
				// The session table is used by SessionProvider but is created in the same database
				// file.
				db.execSQL("CREATE TABLE " + SessionProvider.TABLE + " (_id TEXT PRIMARY KEY, msg_pi TEXT, msg_pn TEXT,"
						+ " msg_ri TEXT, msg_d TEXT, msg_c TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	private static String owner() {
		String userId = IMChatManager.getInstance().getUserId();
		return userId == null ? "" : userId;
	}

	/**
	 * 保存消息；库中已有编号为keyId的消息时更新它（发送成功后编号会变为服务器的编号）
	 */
	public synchronized void saveMessage(String keyId, MessageEntity msg) {
		// Tries to update the row keyed by keyId and inserts only when none matched, so saving
		// twice under one key never duplicates. After an ack, msgId is the server id while keyId
		// is still the original, so the old row is found and rewritten with the new id.
		ContentValues values = new ContentValues();
		values.put("owner", owner());
		values.put("msg_id", msg.getMsgId());
		values.put("session_id", IMMessageUtil.getSessionId(msg));
		values.put("service_id", msg.getServiceId());
		values.put("from_id", msg.getFromId());
		values.put("msg_type", msg.getMsgType());
		values.put("read_status", msg.getMsgReadStatus());
		values.put("send_status", msg.getMsgSendStatus());
		// data is built from the message as it is now, so the JSON carries the current statuses
		// too.
		values.put("data", GsonUtil.toJson(msg));
		SQLiteDatabase db = getDatabase();
		if (db.update(TABLE, values, "owner = ? AND msg_id = ?", new String[]{owner(), keyId}) == 0) {
			// The new row id becomes the message's index, the anchor for paging in
			// queryHistoryMessage.
			msg.setIndex(db.insert(TABLE, null, values));
		}
	}

	public void deleteMessage(String msgId) {
		getDatabase().delete(TABLE, "owner = ? AND msg_id = ?", new String[]{owner(), msgId});
	}

	/**
	 * 更新消息内容，如下载后的本地路径
	 */
	public synchronized void updateMessageContent(String msgId, String content) {
		// Reads the stored message, replaces its content and saves it under the same id; when no
		// row exists nothing changes.
		List<MessageEntity> list = query("owner = ? AND msg_id = ?", new String[]{owner(), msgId}, null, null);
		if (!list.isEmpty()) {
			MessageEntity msg = list.get(0);
			msg.setMessageContent(content);
			saveMessage(msgId, msg);
		}
	}

	public void updateMessageReadStatus(String msgId, int readStatus) {
		ContentValues values = new ContentValues();
		values.put("read_status", readStatus);
		getDatabase().update(TABLE, values, "owner = ? AND msg_id = ?", new String[]{owner(), msgId});
	}

	/**
	 * 会话中还在发送中的消息改为发送失败
	 */
	public void updateMessageProgressToFailed(String userId, String sessionId) {
		ContentValues values = new ContentValues();
		values.put("send_status", 19);
		// Only rows still at 17 (sending) in one session move to 19 (failed). The owner comes from
		// the argument, not from the login user.
		getDatabase().update(TABLE, values, "owner = ? AND session_id = ? AND send_status = 17", new String[]{userId, sessionId});
	}

	/**
	 * @param sorts 一类消息的类型，以逗号分隔，如 "20_04,20_19"
	 */
	public List<MessageEntity> queryMyMessage(String ownId, String sorts) {
		List<String> args = new ArrayList<String>();
		args.add(ownId);
		String types = typeSelection(sorts, args);
		return query("owner = ? AND msg_type IN (" + types + ")", args.toArray(new String[0]), "_id DESC", null);
	}

	/**
	 * 一类消息全部标为已读
	 *
	 * @param sorts 消息类型，以逗号分隔
	 */
	public void updateMessageReadStatusBySort(String sorts) {
		List<String> args = new ArrayList<String>();
		args.add(owner());
		String types = typeSelection(sorts, args);
		ContentValues values = new ContentValues();
		// Only rows at 0 become 1, so rows at 2 (played) keep their status.
		values.put("read_status", 1);
		getDatabase().update(TABLE, values, "owner = ? AND read_status = 0 AND msg_type IN (" + types + ")",
				args.toArray(new String[0]));
	}

	/**
	 * Builds one placeholder per comma-separated type and adds each trimmed type to args, so types
	 * never enter the SQL text. For example, "20_04, 20_19" gives "?,?", and args becomes owner,
	 * 20_04, 20_19.
	 */
	private static String typeSelection(String sorts, List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String type : (sorts == null ? "" : sorts).split(",")) {
			sb.append(sb.length() == 0 ? "?" : ",?");
			args.add(type.trim());
		}
		return sb.toString();
	}

	/**
	 * 会话中index之前（index为-1时从最新起）的一页消息，按时间先后排列
	 */
	public List<MessageEntity> queryHistoryMessage(String userId, String sessionId, int offset, int limit, double index) {
		List<String> args = new ArrayList<String>(Arrays.asList(userId, sessionId));
		String selection = "owner = ? AND session_id = ?";
		// A negative index means no anchor and the page starts at the newest row; otherwise only
		// rows with a lower _id count. The index is cast to long before binding.
		if (index >= 0) {
			selection += " AND _id < ?";
			args.add(String.valueOf((long) index));
		}
		// Rows are fetched newest first, then reversed to oldest first. For example, with index
		// 120, offset 0 and limit 20, a session with contiguous ids returns _id 100 to 119 in
		// ascending order.
		List<MessageEntity> list = query(selection, args.toArray(new String[0]), "_id DESC", offset + "," + limit);
		Collections.reverse(list);
		return list;
	}

	public List<MessageEntity> queryGroupHistoryMessage(String userId, String sessionId, int offset, int limit, double index) {
		return queryHistoryMessage(userId, sessionId, offset, limit, index);
	}

	/**
	 * 某次服务的消息，新的在前，page从1开始
	 */
	public List<MessageEntity> queryChatHistory(String serviceId, String userId, int page, int limit) {
		// Page 1 with limit 20 gives LIMIT "0,20", and page 3 gives "40,20"; the order is by _id,
		// so newest means most recently inserted.
		return query("owner = ? AND service_id = ?", new String[]{userId, serviceId}, "_id DESC",
				(page - 1) * limit + "," + limit);
	}

	public SessionEntity querySession(String userId, String sessionId) {
		SessionEntity session = new SessionEntity();
		// With no user, an empty session comes back without a query.
		if (userId == null) {
			return session;
		}
		String[] args = {userId, sessionId};
		// The last message is the highest _id, meaning the row inserted last, not the one with the
		// latest time.
		List<MessageEntity> last = query("owner = ? AND session_id = ?", args, "_id DESC", "1");
		if (!last.isEmpty()) {
			MessageEntity msg = last.get(0);
			session.setMessage(msg);
			session.setTime(msg.getTime());
			session.setLastSendUserName(msg.getFromName());
			session.setLastMessageOverview(IMMessageUtil.getMsgOverview(msg));
		}
		// Counts rows at read_status 0 in the database, separately from the unread queue in
		// IMUnreadMessageManager.
		session.setUnreadMessageCount((int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE,
				"owner = ? AND session_id = ? AND read_status = 0", args));
		return session;
	}

	private List<MessageEntity> query(String selection, String[] args, String orderBy, String limit) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		// limit goes through as the SQL LIMIT text, either a count or "offset,count".
		Cursor cursor = getDatabase().query(TABLE, COLUMNS, selection, args, null, null, orderBy, limit);
		// The cursor is closed in finally, even if parsing a row throws.
		try {
			while (cursor.moveToNext()) {
				MessageEntity msg = GsonUtil.fromJson(cursor.getString(3), MessageEntity.class);
				msg.setIndex(cursor.getLong(0));
				msg.setMsgReadStatus(cursor.getInt(1));
				msg.setMsgSendStatus(cursor.getInt(2));
				list.add(msg);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
