/*
 * Keeps the local doctor-friend table and doctor groups in step with the server, and builds the
 * doctor-to-doctor conversation list from them. Remote calls go through
 * ApiProvides.getNorriviaApi() with an operation name from Request.getParams, and MapParseResult
 * turns each Response into entities. getDoctorFriendsList rewrites the table through OrmDBHelper,
 * and pollDoctorFriends subscribes to it and then broadcasts ACTION_DOCTOR_LIST_REFRESH.
 * getSessionList joins that table with session rows from SessionProvider and unread counts from
 * IMMessageManager, and starts a friend sync when a session partner is missing from the table.
 */
package com.peldenia.dt.api;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.provider.SessionProvider;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupIdsEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.NewDoctorsCountEntity;
import com.peldenia.dt.entities.PatientAcceptEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.utils.PinyinUtil;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DoctorContactDao {
	/**
	 * Local broadcast action that pollDoctorFriends sends once the friend table has been
	 * rewritten, so listeners can reload it.
	 */
	public static final String ACTION_DOCTOR_LIST_REFRESH = "ACTION_DOCTOR_LIST_REFRESH";

	/**
	 * Fetches the friend list from the duser endpoint. No subscribeOn or observeOn is applied
	 * here, so the database writes chained in getDoctorFriendsList run on whatever scheduler the
	 * subscriber or the API object supplies.
	 */
	private static Observable<List<FriendItemEntity>> doctorfriendslistv1() {
		// The anonymous TypeToken subclass keeps the generic List<FriendItemEntity> type, which
		// erasure would otherwise lose, so the parser can build typed items.
		Type type = new TypeToken<List<FriendItemEntity>>() {
		}.getType();
		return ApiProvides.getNorriviaApi().duser(Request.getParams("doctorfriendslistv1"))
			.map(new MapParseResult<List<FriendItemEntity>>(type));
	}

	/**
	 * Emits 1 after replacing the local friend table with the server list. It emits null when the
	 * parsed list is null, and in that case the table is left untouched.
	 */
	public static Observable<Integer> getDoctorFriendsList(final Context mContext) {
		return doctorfriendslistv1().map(new Func1<List<FriendItemEntity>, Integer>() {
			@Override
			public Integer call(List<FriendItemEntity> doctorItems) {
				if (doctorItems == null) {
					return null;
				}
				DatabaseConnection conn = null;
				Savepoint sp = null;
				OrmDBHelper ormDBHelper = OrmDBHelper.getHelper(mContext);
				// Existing friend rows are cleared before any insert, so after a successful run
				// the table holds only this response.
				ormDBHelper.clearDoctorFriends();
				Dao<FriendItemEntity, Integer> dao = null;
				String pointName = "pointName";
				try {
					dao = ormDBHelper.getDao(FriendItemEntity.class);
					// All the inserts below share this thread connection and savepoint, so they
					// are committed together at the end rather than one by one.
					conn = dao.startThreadConnection();
					sp = conn.setSavePoint(pointName);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				for (FriendItemEntity item : doctorItems) {
					// The name is upper-cased before conversion, and the resulting pinyin drives
					// both the first-letter index and the sort key set below.
					String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
					// A name that yields no pinyin gets the index '#' and the key '~~'. '~' has a
					// higher character code than any letter, so such rows sort after all lettered
					// ones when ordered by this key.
					if (pingYin.length() == 0) {
						item.setFirstChar("#");
						item.setPinYin("~~");
					} else {
						item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
						// A one-letter key is doubled so that every key has at least two
						// characters; for example, pinyin "a" becomes firstChar "A" and key "AA".
						if (pingYin.length() == 1) {
							item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
						} else {
							item.setPinYin(pingYin.toUpperCase());
						}
					}

					// The id is zeroed before any create, so the value the server put in this
					// field does not reach the inserts.
					item.id = 0;
					// A friend with no group is stored once, with group rid "-1".
					if (item.getGroupids().size() == 0) {
						item.setGroupRid("-1");
						try {
							dao.create(item);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// Otherwise create is called once per group-id entry on the same object,
						// with its group rid stamped first. A blank group id is stored as "-1",
						// like an ungrouped friend.
						for (GroupIdsEntity groupIdsEntity : item.getGroupids()) {
							if (TextUtils.isEmpty(groupIdsEntity.getGroupid())) {
								item.setGroupRid("-1");
								try {
									dao.create(item);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								continue;
							} else {
								item.setGroupRid(groupIdsEntity.getGroupid());
								try {
									dao.create(item);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				try {
					// Commits everything after the savepoint. If the commit throws, the connection
					// is rolled back, and in either case the thread connection is released in
					// finally.
					conn.commit(sp);
				} catch (SQLException e) {
					e.printStackTrace();
					try {
						dao.rollBack(conn);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				} finally {
					try {
						dao.endThreadConnection(conn);
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
				LogDebug.d("加载医生列表信息成功~~");
				// 1 is the only success value, and pollDoctorFriends only logs it.
				return 1;
			}
		});
	}

	/**
	 * Maps each local group rid to its friend count as a decimal string; for example, group "7"
	 * holding three friend rows gives "7" -> "3". Any exception stops the loop and returns the
	 * entries gathered so far.
	 */
	public static Map<String, String> getDoctorCountByGroup(Context context) {
		Map<String, String> map = new HashMap<>();
		try {
			com.peldenia.dt.db.PatientDao mDao = new com.peldenia.dt.db.PatientDao(context, "2");
			List<GroupItemEntity> groupItems = mDao.groupQueryAll();
			for (GroupItemEntity groupItemEntity : groupItems) {
				String count = "" + OrmDBHelper.getHelper(context).getDoctorFriendListByGroupRid(groupItemEntity.getRid()).size();
				map.put(groupItemEntity.getRid(), count);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns friend rows whose "rid" column equals the given value; the argument is matched
	 * against rid, not against a doctor user id column.
	 */
	public static List<FriendItemEntity> getPatientGroupsByRid(Context context, String doctoruserid) throws SQLException {
		Dao<FriendItemEntity, Integer> doctorFriendsDao = OrmDBHelper.getHelper(context).getDoctorFriendsDao();
		return doctorFriendsDao.queryBuilder().where().eq("rid", doctoruserid).query();
	}

	/**
	 * Deletes every friend row whose "rid" equals the argument and returns the number removed,
	 * which is 0 when none match.
	 */
	public static int delDoctorByRid(Context context, String doctoruserid) throws SQLException {
		Dao<FriendItemEntity, Integer> doctorFriendsDao = OrmDBHelper.getHelper(context).getDoctorFriendsDao();
		DeleteBuilder<FriendItemEntity, Integer> deleteBuilder = doctorFriendsDao.deleteBuilder();
		deleteBuilder.where().eq("rid", doctoruserid);
		return deleteBuilder.delete();
	}

	/**
	 * Inserts one row and returns the count the DAO reports; SQL errors propagate to the caller.
	 */
	public static int saveDoctorItem(Context context, FriendItemEntity doctorItem) throws SQLException {
		Dao<FriendItemEntity, Integer> doctorFriendsDao = OrmDBHelper.getHelper(context).getDoctorFriendsDao();
		return doctorFriendsDao.create(doctorItem);
	}

	/**
	 * 查询会话列表
	 *
	 * @param user_id
	 */
	public static List<FriendShowItemEntity> getSessionList(Context context, String user_id) {
		// An empty or null user id returns null rather than an empty list, so callers must handle
		// both.
		if (TextUtils.isEmpty(user_id)) {
			return null;
		}
		List<FriendShowItemEntity> listSessions = new ArrayList<>();
		Map<String, FriendItemEntity> mapFriends = new HashMap<>();
		List<FriendItemEntity> friendItemsList = OrmDBHelper.getHelper(context).getDoctorFriendList();
		// Indexes friends by doctor user id. A doctor stored once per group has several rows, and
		// the last one read wins.
		for (FriendItemEntity itemEntity : friendItemsList) {
			mapFriends.put(itemEntity.getDoctoruserid(), itemEntity);
		}
		// Each row of this provider query is one doctor-to-doctor session. The cursor is closed in
		// finally even if building an entry throws.
		Cursor cursor = context.getContentResolver().query(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI, null, null, null, null);
		try {
		if (null != cursor && cursor.moveToFirst()) {
			do {
				FriendItemEntity item;
				String partener_id = cursor.getString(cursor.getColumnIndex("msg_pi"));
				cursor.getString(cursor.getColumnIndex("msg_pn"));
				String receiver_id = cursor.getString(cursor.getColumnIndex("msg_ri"));
				String message_date = cursor.getString(cursor.getColumnIndex("msg_d"));
				cursor.getString(cursor.getColumnIndex("msg_c"));
				String sessionId;
				// The partner is whichever side is not the current user: the sender id msg_pi when
				// the user received the last message, otherwise the receiver id msg_ri.
				if (user_id.equals(receiver_id)) {
					item = mapFriends.get(partener_id);
					sessionId = getSessionId(partener_id);
				} else {
					item = mapFriends.get(receiver_id);
					sessionId = getSessionId(receiver_id);
				}
				// A partner missing from the friend table causes the session to be skipped. The
				// first time this happens, a friend sync starts and a preference flag is set;
				// while that flag stays true, later misses only skip.
				if (item == null) {
					boolean isLoad = PrefUtils.getBoolean(context, "HAVE_LOAD_DOC_FRIENDS", false);
					if (!isLoad) {
						PrefUtils.putBoolean(context, "HAVE_LOAD_DOC_FRIENDS", true);
						SyncService.pollDoctorFriendsList(context);
					}
					continue;
				}
				// The unread count and last-message preview come from the IM session keyed by
				// getSessionId, not from the cursor.
				SessionEntity sessionEntity = IMMessageManager.getInstance().obtainSessionMessage(sessionId);
				int messageCount = sessionEntity.getUnreadMessageCount();
				FriendShowItemEntity entity = new FriendShowItemEntity();
				entity.setDoctorMessageCount("" + messageCount);
				entity.setName(item.getName());
				entity.setHospname(item.getHospname());
				entity.setRid(item.getRid());
				entity.setRelaid(item.getRelaid());
				entity.setPhoto(item.getPhoto());
				entity.setDoctoruserid(item.getDoctoruserid());

				// msg_d is parsed as a long before it is converted to a Date.
				Date date = IMDateUtil.getDate(Long.valueOf(message_date));
				entity.setMessageTime(date);
				entity.setDoctorMessageDesc("" + sessionEntity.getLastMessageOverview());
				listSessions.add(entity);
			} while (cursor.moveToNext());
		}
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return listSessions;
	}

	/**
	 * Session ids are the doctor user id plus "&"; for example, "1024" gives "1024&", the form
	 * getSessionList uses to look up IM sessions.
	 */
	private static String getSessionId(String doctorUserId) {
		return doctorUserId + "&";
	}

	/**
	 * Subscribes to getDoctorFriendsList and broadcasts ACTION_DOCTOR_LIST_REFRESH on completion.
	 * On error no broadcast is sent; only ResonseObserver's handling runs and a line is logged.
	 */
	public static void pollDoctorFriends(final Context context) {
		DoctorContactDao.getDoctorFriendsList(context).subscribe(new ResonseObserver<Integer>() {
			@Override
			public void onCompleted() {
				Intent intent = new Intent(ACTION_DOCTOR_LIST_REFRESH);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}

			@Override
			public void onNext(Integer integer) {
				LogDebug.d("医生好友信息拉去成功~~");
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				LogDebug.e("医生好友信息拉去失败~~~");
			}
		});
	}

	/**
	 * Fetches the server's groups and upserts them into the local group store by rid: known rids
	 * are updated and new ones are saved. Local groups missing from the response stay in place,
	 * and nothing is written when either list is null.
	 */
	public static void pollDoctorGroup(final Context context){
		doctorgrouplistv1().subscribe(new ResonseObserver<List<GroupItemEntity>>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onNext(List<GroupItemEntity> responseGroupItems) {
				//比较拉去的分组信息
				com.peldenia.dt.db.PatientDao mDao = new com.peldenia.dt.db.PatientDao(context, "2");
				List<GroupItemEntity> localGroupItems = mDao.groupQueryAll();
				if (responseGroupItems != null && localGroupItems != null) {
					Map<String, GroupItemEntity> groupItemEntityMap = new HashMap<>();
					for (GroupItemEntity entity : localGroupItems) {
						groupItemEntityMap.put(entity.getRid(), entity);
					}
					for (GroupItemEntity entity : responseGroupItems) {
						if (groupItemEntityMap.containsKey(entity.getRid())) {
							mDao.groupUpdate(entity);
						} else {
							mDao.saveGroup(entity);
						}
					}
				}

			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				LogDebug.e("拉去分组信息失败~~~");
			}
		});
	}

	/**
	 * Like doctorfriendslistv1 and doctorgrouplistv1, this returns the parsed stream with no
	 * schedulers set. The two request methods below differ: they subscribe on io and deliver on
	 * the main thread.
	 */
	public static Observable<NewDoctorsCountEntity> getNewDoctorCount() {
		Type type = new TypeToken<NewDoctorsCountEntity>() {
		}.getType();
		return ApiProvides.getNorriviaApi().duser(Request.getParams("newdoctorfriendscount")).map(new MapParseResult<NewDoctorsCountEntity>(type));
	}

	/**
	 * 我的分组列表
	 */
	public static Observable<List<GroupItemEntity>> doctorgrouplistv1() {
		Type type = new TypeToken<List<GroupItemEntity>>() {
		}.getType();
		// The group list comes from the urgroup endpoint rather than duser.
		return ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctorgrouplistv1")).map(new MapParseResult<List<GroupItemEntity>>(type));
	}

	/**
	 * 删除医生好友
	 *
	 * @param rid
	 */
	public static Observable<EmptyEntity> doctortofrienddelete(String rid) {
		// The rid is the only parameter sent besides the operation name.
		Map<String, Object> params = new HashMap<>();
		params.put("rid", rid);
		Type type = new TypeToken<EmptyEntity>() {
		}.getType();
		return ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctortofrienddelete", params))
			.map(new MapParseResult<EmptyEntity>(type))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Sends the patient id to the duser endpoint under the accept operation, and delivers the
	 * parsed result on the main thread.
	 */
	public static Observable<PatientAcceptEntity> dacceptnewpatientfriends(String patientid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("patientid", patientid);
		Type type = new TypeToken<PatientAcceptEntity>() {
		}.getType();

		return ApiProvides.getNorriviaApi().duser(Request.getParams("dacceptnewpatientfriends", params))
			.map(new MapParseResult<PatientAcceptEntity>(type))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}
}
