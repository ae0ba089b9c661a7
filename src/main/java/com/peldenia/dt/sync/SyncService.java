/*
 * Starts the data pulls that follow login: the order service words, the doctor's contacts and the
 * patients. Each pull is queued on one shared background thread. They therefore run one at a time,
 * in the order queued, and never on the caller's thread.
 */
package com.peldenia.dt.sync;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.api.TipsDao;
import com.peldenia.dt.entities.OrderServiceWord;

import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observer;

/**
 * 登录后与服务器同步：服务提示语、医生好友、患者。同步依次在后台线程中进行。
 */
public class SyncService {
    /**
     * A single thread shared by every call, so a second init queues behind the first instead of
     * running alongside it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        // The order of these three calls is the order in which the pulls run.
        pollWord(context);
        pollDoctorFriendsList(context);
        pollPatients(context);
    }

    public static void pollDoctorFriendsList(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DoctorContactDao.pollDoctorFriends(context.getApplicationContext());
            }
        });
    }

    public static void pollPatients(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PatientDao.pollPatients(context.getApplicationContext());
            }
        });
    }

    public static void pollWord(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // With no subscribeOn, the subscription is made on the executor thread;
                // MapParseResult turns the reply into a list of OrderServiceWord.
                ApiProvides.getNorriviaApi().word(Request.getParams("orderserviceword"))
                        .map(new MapParseResult<List<OrderServiceWord>>(new TypeToken<List<OrderServiceWord>>() {
                        }.getType()))
                        .subscribe(new Observer<List<OrderServiceWord>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure is only logged, and nothing is saved.
                                LogDebug.e("orderserviceword: " + e);
                            }

                            @Override
                            public void onNext(List<OrderServiceWord> words) {
                                // The parsed words are handed to TipsDao for storage.
                                TipsDao.saves(context.getApplicationContext(), words);
                            }
                        });
            }
        });
    }
}
