/*
 * Content provider over the doctor-to-doctor session table in the IM database. The system creates
 * providers before the application's onCreate runs, so onCreate here also starts the IM library.
 * saveSession turns each qualifying message into one row and writes it through insert. Every write
 * notifies the URI, and query registers its cursor on that URI so lists refresh. The URI only
 * chooses what is notified; every operation goes to TABLE.
 */
package com.torbevio.im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

/**
 * 医生之间的最近会话；应用启动时由系统创建，同时初始化IM库
 * 列：_id（对方编号+自己编号）、msg_pi 发送者、msg_pn 发送者名字、msg_ri 接收者、msg_d 时间（毫秒）、msg_c 消息概要
 */
public class SessionProvider extends ContentProvider {

	public static final String AUTHORITY = "com.torbevio.im.provider.session";
	public static final String TABLE = "session_doctor_to_doctor";
	public static final Uri SESSION_DOCTOR_TO_DOCTOR_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	@Override
	public boolean onCreate() {
		IMChatManager.getInstance().init(getContext());
		return true;
	}

	/**
	 * 医生之间的消息（会话类型40且没有服务编号）收发时记入最近会话
	 */
	public static void saveSession(MessageEntity msg) {
		String userId = IMChatManager.getInstance().getUserId();
		// Without a current user id the row key can't be built, so nothing is recorded; other
		// session types and messages carrying a service id are skipped too.
		if (userId == null || !"40".equals(msg.getSessionType()) || !TextUtils.isEmpty(msg.getServiceId())) {
			return;
		}
		String partnerId = userId.equals(msg.getFromId()) ? msg.getToId() : msg.getFromId();
		ContentValues values = new ContentValues();
		// The key is the same whichever side sent: partner d2 and user d1 give d2d1 both ways, so
		// each partner keeps one row with the latest message.
		values.put("_id", partnerId + userId);
		values.put("msg_pi", msg.getFromId());
		values.put("msg_pn", msg.getFromName());
		values.put("msg_ri", msg.getToId());
		values.put("msg_d", String.valueOf(msg.getTime()));
		values.put("msg_c", IMMessageUtil.getMsgOverview(msg));
		new SessionProvider().insert(SESSION_DOCTOR_TO_DOCTOR_URI, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A null sortOrder falls back to newest first by msg_d.
		Cursor cursor = IMDBManager.getInstance().getDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder == null ? "msg_d DESC" : sortOrder);
		Context context = IMChatManager.getInstance().getContext();
		if (context != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// replace inserts the row or, on a unique-key conflict, overwrites the existing one.
		IMDBManager.getInstance().getDatabase().replace(TABLE, null, values);
		notifyChange(uri);
		return Uri.withAppendedPath(uri, values.getAsString("_id"));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = IMDBManager.getInstance().getDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = IMDBManager.getInstance().getDatabase().delete(TABLE, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 注销时由应用直接创建本类删除数据，getContext() 为空，用IM库的context通知
	 */
	private void notifyChange(Uri uri) {
		Context context = IMChatManager.getInstance().getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}
}
