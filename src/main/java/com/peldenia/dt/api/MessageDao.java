/*
 * Mixes local IM-database queries with consultation requests. The database methods read the
 * im_message table scoped to the current IM user id, and return zero or do nothing when there is
 * no user id. The network methods wrap a type or id in Request.getParams and parse replies with
 * MapParseResult. Threading differs: some methods schedule io and main themselves, dconclusionone
 * leaves it to callers, and the two patient-update methods run synchronously on the calling
 * thread.
 */
package com.peldenia.dt.api;

import android.content.Context;
import android.database.Cursor;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.db.IMDBManager;

import com.google.gson.reflect.TypeToken;
import com.norrivia.consulation.IMConsulationMessageType;
import com.norrivia.consulation.entities.HomeMessage;
import com.norrivia.consultation.dt.entities.ConsultationItem;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本地消息：系统通知（20_xx 类消息）的未读数
 */
public class MessageDao {

    public static Observable<Integer> getSystemUnReadMsgCount(final Context context) {
        // fromCallable defers the query until subscription, so it runs on the io thread and the
        // count arrives on the main thread.
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                String owner = IMChatManager.getInstance().getUserId();
                // With no IM user id, the count is reported as zero without a query.
                if (owner == null) {
                    return 0;
                }
                Cursor cursor = IMDBManager.getInstance().getDatabase().rawQuery(
                        "SELECT COUNT(*) FROM im_message WHERE owner = ? AND read_status = 0 AND msg_type LIKE ?",
                        new String[]{owner, "20_%"});
                try {
                    // COUNT(*) yields one row; the moveToFirst guard still maps an empty cursor to
                    // 0, and finally closes the cursor on every path.
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 会诊消息列表：type "1" 进行中的会诊请求与邀请，"2" 已结束
     */
    public static Observable<List<ConsultationMessageItem>> getHomeMessageByType(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // Same action and parameters as getHomeMessages; only the parsed element type differs.
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("gethomemessagebytype", map))
                .map(new MapParseResult<List<ConsultationMessageItem>>(new TypeToken<List<ConsultationMessageItem>>() {
                }.getType()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 列表里有未读消息的会诊 */
    public static boolean checkHaveUnReadMessage(List<ConsultationMessageItem> list) {
        // A null or empty list gives false; the loop stops at the first item whose count is above
        // zero.
        if (list != null) {
            for (ConsultationMessageItem item : list) {
                if (item.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 消息列表的行与其会诊：type 同 getHomeMessageByType */
    public static Observable<List<HomeMessage>> getHomeMessages(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("gethomemessagebytype", map))
                .map(new MapParseResult<List<HomeMessage>>(new TypeToken<List<HomeMessage>>() {
                }.getType()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 一次会诊：服务类型、状态、讨论组、主诊医生、会诊时间、患者评价 */
    public static Observable<ConsultationItem> dconclusionone(String servicedetailid) {
        Map<String, String> map = new HashMap<>();
        map.put("servicedetailid", servicedetailid);
        // No schedulers are applied, so the request runs on whatever thread subscribes.
        return ApiProvides.getNorriviaApi().consultation(Request.getParams("dconclusionone", map))
                .map(new MapParseResult<ConsultationItem>(ConsultationItem.class));
    }

    /** 会诊（以服务编号为会话）中未读的"患者资料已更新"通知数 */
    public static int checkConsulationHaveNewPatientUpdateInfo(Context context, String sessionId) {
        // Runs a database query directly on the caller's thread; sessionId is matched against
        // service_id.
        String owner = IMChatManager.getInstance().getUserId();
        if (owner == null) {
            return 0;
        }
        Cursor cursor = IMDBManager.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM im_message WHERE owner = ? AND service_id = ? AND read_status = 0 AND msg_type = ?",
                new String[]{owner, sessionId, IMConsulationMessageType.MSG_TYPE_20_73});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** 看过患者资料后，这些通知标为已读 */
    public static void markConsulationPatientUpdateInfoRead(String sessionId) {
        String owner = IMChatManager.getInstance().getUserId();
        if (owner != null) {
            // After this, checkConsulationHaveNewPatientUpdateInfo returns 0 for the same session
            // and user until new unread notices arrive; with no IM user nothing is updated.
            IMDBManager.getInstance().getDatabase().execSQL(
                    "UPDATE im_message SET read_status = 1 WHERE owner = ? AND service_id = ? AND msg_type = ?",
                    new Object[]{owner, sessionId, IMConsulationMessageType.MSG_TYPE_20_73});
        }
    }
}
