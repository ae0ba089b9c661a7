package com.peldenia.dt.pages.doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import dt.peldenia.com.basemodule.base.BaseApplication;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two doctors on the backend stand-in, the first logged in, and the helpers the doctors' screen tests share. */
public abstract class DoctorsTestBase {
    protected BackendServer server;
    protected BackendServer.Account me;
    protected BackendServer.Account other;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty("url_api", "http://127.0.0.1:" + server.start(0) + "/");
        ApiProvides.reNorriviaApi();
        me = doctor("13700000001", "张三");
        other = doctor("13700000002", "李四");
        logIn(me);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("url_api");
    }

    /** A doctor with a complete profile, as registering through the app leaves it. */
    protected BackendServer.Account doctor(String phone, String name) {
        BackendServer.Account account = server.newAccount(phone, MD5Util.MD5("secret"));
        JsonObject profile = account.profile;
        profile.addProperty("uid", phone);
        profile.addProperty("userid", account.userid);
        profile.addProperty("doctornumber", "D0000000" + account.userid);
        profile.addProperty("doctornum", "D0000000" + account.userid);
        profile.addProperty("status", "1");
        profile.addProperty("isregister", "1");
        profile.addProperty("name", name);
        profile.addProperty("hospid", "101");
        profile.addProperty("hospname", "北京市第一人民医院");
        profile.addProperty("departid", "11");
        profile.addProperty("departname", "心血管内科");
        profile.addProperty("titleid", "2");
        profile.addProperty("titlename", "主治医师");
        return account;
    }

    protected void logIn(BackendServer.Account account) {
        final boolean[] done = new boolean[1];
        LoginDao.login(BaseApplication.getInstance(), account.phone, MD5Util.MD5("secret"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        done[0] = true;
                    }
                });
        await(() -> done[0]);
    }

    /** Makes the two doctors friends as accepting a request does. */
    protected void befriend(BackendServer.Account a, BackendServer.Account b) {
        for (BackendServer.Account[] pair : new BackendServer.Account[][]{{a, b}, {b, a}}) {
            JsonObject friend = new JsonObject();
            friend.addProperty("relaid", "rel-" + a.userid + "-" + b.userid);
            friend.addProperty("doctoruserid", pair[1].userid);
            friend.add("groupids", new JsonArray());
            pair[0].list("doctorfriends").add(friend);
        }
    }

    protected static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                return row;
            }
        }
        return null;
    }

    protected static boolean textOf(ListView list, String text) {
        return rowOf(list, text) != null;
    }

    protected static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void clickPositive() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
