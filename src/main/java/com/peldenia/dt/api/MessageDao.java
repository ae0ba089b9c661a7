package com.peldenia.dt.api;

import android.content.Context;
import android.database.Cursor;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.db.IMDBManager;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本地消息：系统通知（20_xx 类消息）的未读数
 */
public class MessageDao {

    public static Observable<Integer> getSystemUnReadMsgCount(final Context context) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                String owner = IMChatManager.getInstance().getUserId();
                if (owner == null) {
                    return 0;
                }
                Cursor cursor = IMDBManager.getInstance().getDatabase().rawQuery(
                        "SELECT COUNT(*) FROM im_message WHERE owner = ? AND read_status = 0 AND msg_type LIKE ?",
                        new String[]{owner, "20_%"});
                try {
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
