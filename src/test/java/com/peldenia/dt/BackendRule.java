package com.peldenia.dt;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for a test (@Rule) or a test class (@ClassRule): on a free port with the app pointed at it; doctors log in through LoginDao. */
public class BackendRule extends ExternalResource {
    public final BackendServer server = new BackendServer();
    private static int doctors;

    @Override
    protected void before() throws Throwable {
        System.setProperty("url_api", "http://127.0.0.1:" + server.start(0) + "/");
        if (BaseApplication.getInstance() != null) { // as a class rule, before the app exists: logIn points the app at the server
            ApiProvides.reNorriviaApi();
        }
    }

    private boolean perTest;

    @Override
    public Statement apply(Statement base, Description description) {
        perTest = description.isTest();
        return super.apply(base, description);
    }

    @Override
    protected void after() {
        if (perTest) {
            settle(server);
        }
        server.stop();
        System.clearProperty("url_api");
    }

    /** A doctor with a complete profile, as registering through the app leaves it (password "secret"). */
    public BackendServer.Account doctor(String phone, String name) {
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

    public void logIn(BackendServer.Account account) {
        ApiProvides.reNorriviaApi();
        Observer<Integer> login = await(LoginDao.login(BaseApplication.getInstance(), account.phone, MD5Util.MD5("secret")));
        assertEquals(String.valueOf(login.error), Integer.valueOf(1), login.value);
    }

    /** A new doctor each call, so the local stores of the tests do not mix. */
    public BackendServer.Account logInNewDoctor() {
        BackendServer.Account account = doctor(String.format("1370000%04d", ++doctors), "王医生");
        logIn(account);
        return account;
    }

    /** The logged-in doctor's account on the stand-in. */
    public BackendServer.Account me() {
        return server.tokens.get(CacheManager.getInstance().getLoginUser().getToken());
    }

    /** Lets the replies still on their way land in the test that asked for them. */
    public static void settle(BackendServer server) {
        long end = System.currentTimeMillis() + 5000;
        boolean answering;
        do {
            answering = server.busy();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (answering && System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), then once more. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Observer<T> extends ResonseObserver<T> {
        public T value;
        public Throwable error;
        volatile boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }
    }

    /** Subscribes as the screens do (io, then the main thread) and runs the main looper until the result. */
    public static <T> Observer<T> await(Observable<T> observable) {
        final Observer<T> observer = new Observer<>();
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        waitUntil(() -> observer.done);
        return observer;
    }
}
