/*
 * Builds the doctor-to-doctor recent-contacts list by joining IM session rows from SessionProvider
 * with the doctor friends stored through OrmDBHelper. Each session row is matched to the other
 * participant. Only rows whose peer is a known friend become display items. Those items take their
 * unread count and last-message text from IMMessageManager. A session row can also be deleted by
 * its _id.
 */
package com.peldenia.dt.api;

import android.content.Context;
import android.database.Cursor;

import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.provider.SessionProvider;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.cache.UserCacheImpl;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.sync.SyncService;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * 查询最近联系人的dao
 */
public class RecentlyContactDao {

    /**
     * Wraps getSessionList so the query runs when subscribed, on the subscribing thread. It emits
     * a single list, possibly empty, then completes.
     */
    public static Observable<List<FriendShowItemEntity>> getRecentlyContactFriends(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<FriendShowItemEntity>>() {
            @Override
            public void call(Subscriber<? super List<FriendShowItemEntity>> subscriber) {
                // onStart is called explicitly here before the list is built.
                subscriber.onStart();
                List<FriendShowItemEntity> listItems = getSessionList(context);
                subscriber.onNext(listItems);
                subscriber.onCompleted();
            }
        });
    }

    private static List<FriendShowItemEntity> getSessionList(Context context) {
        List<FriendShowItemEntity> listSessions = new ArrayList<FriendShowItemEntity>();
        DocMainInfoEntity doctorEntiy = UserCacheImpl.getInstance().getDocMainInfo();
        // Without cached doctor info, no query runs and an empty list is returned.
        if (doctorEntiy != null) {
            String uid = doctorEntiy.getUserid();
            // Friends are indexed by doctoruserid for the per-row lookup. When two friends share
            // an id, the later one wins.
            Map<String, FriendItemEntity> mapFriends = new HashMap<String, FriendItemEntity>();
            List<FriendItemEntity> listDoctorFriends = OrmDBHelper.getHelper(context).getDoctorFriendList();
            for (FriendItemEntity friendItemEntity : listDoctorFriends) {
                mapFriends.put(friendItemEntity.getDoctoruserid(), friendItemEntity);
            }
            // No selection or sort order is passed, so the items follow the provider's row order.
            Cursor cursor = context.getContentResolver().query(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String pi = cursor.getString(cursor.getColumnIndex("msg_pi"));
                    cursor.getString(cursor.getColumnIndex("msg_pn"));
                    String receiver = cursor.getString(cursor.getColumnIndex("msg_ri"));
                    String dime = cursor.getString(cursor.getColumnIndex("msg_d"));
                    cursor.getString(cursor.getColumnIndex("msg_c"));
                    FriendItemEntity friendItemEntity = null;
                    String sessionid = "";
                    // The peer is the sender when the current user received the message, otherwise
                    // the receiver. The same id gives both the friend lookup and the session id.
                    if (uid.equals(receiver)) {
                        friendItemEntity = mapFriends.get(pi);
                        sessionid = getSessionId(pi);
                    } else {
                        friendItemEntity = mapFriends.get(receiver);
                        sessionid = getSessionId(receiver);
                    }
                    // A row whose peer is not a known friend is skipped. The preference flag
                    // limits the friends refresh to the first such miss, because this method never
                    // clears the flag.
                    if (friendItemEntity == null) {
                        boolean isLoad = PrefUtils.getBoolean(context, "HAVE_LOAD_DOC_FRIENDS", false);
                        if (!isLoad) {
                            PrefUtils.putBoolean(context, "HAVE_LOAD_DOC_FRIENDS", true);
                            SyncService.pollDoctorFriendsList(context);
                        }
                    } else {
                        // The session id is the peer id plus "&", for example "1001" becomes
                        // "1001&".
                        SessionEntity tmpItem = IMMessageManager.getInstance().obtainSessionMessage(sessionid);
                        int count = tmpItem.getUnreadMessageCount();
                        FriendShowItemEntity friendShowItemEntity = new FriendShowItemEntity();
                        friendShowItemEntity.setMessageCount(count);
                        friendShowItemEntity.setDoctorMessageCount(count + "");
                        friendShowItemEntity.setName(friendItemEntity.getName());
                        friendShowItemEntity.setHospname(friendItemEntity.getHospname());
                        friendShowItemEntity.setRid(friendItemEntity.getRid());
                        friendShowItemEntity.setRelaid(friendItemEntity.getRelaid());
                        friendShowItemEntity.setPhoto(friendItemEntity.getPhoto());
                        friendShowItemEntity.setDoctoruserid(friendItemEntity.getDoctoruserid());
                        // msg_d is parsed as a long and converted to a Date by IMDateUtil.
                        Date date = IMDateUtil.getDate(Long.valueOf(dime));
                        friendShowItemEntity.setMessageTime(date);
                        // Appending "" gives the text "null" when there is no last-message
                        // overview.
                        friendShowItemEntity.setDoctorMessageDesc(tmpItem.getLastMessageOverview() + "");
                        listSessions.add(friendShowItemEntity);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed once all rows are read, including when it came back empty.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listSessions;
    }

    private static String getSessionId(String doctoruserid) {
        return doctoruserid + "&";
    }

    /**
     * 根据主键删除最近联系人中的一条数据
     *
     * @param context the context
     * @param rid   the rid
     */
    public static void delRecentlyContactFriendByDoctorId(Context context, String rid) {
        // Deletes the single session row whose _id matches the given value.
        context.getContentResolver().delete(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI, "_id = ?", new String[]{rid});
    }
}
