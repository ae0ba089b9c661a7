package com.peldenia.dt.api;

import android.os.Looper;

import com.norrivia.http.ApiException;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.entities.PatiendAddFriendEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.entities.patient3.PatientTagItemEntity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dt.peldenia.com.basemodule.base.BaseApplication;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local patient store as the patient list fills and reads it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientDaoTest {
    private static BackendServer server;
    private static int doctors;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("url_api", "http://127.0.0.1:" + server.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("url_api");
    }

    /** Each test logs in a new doctor, so the stores of the tests do not mix. */
    @Before
    public void logIn() {
        ApiProvides.reNorriviaApi();
        logInNewDoctor(server);
    }

    public static void logInNewDoctor(BackendServer server) {
        String phone = String.format("1370000%04d", ++doctors);
        BackendServer.Account account = server.newAccount(phone, MD5Util.MD5("secret"));
        account.profile.addProperty("uid", phone);
        account.profile.addProperty("userid", account.userid);
        account.profile.addProperty("status", "1");
        account.profile.addProperty("doctornum", "D" + account.userid);
        assertEquals(Integer.valueOf(1), await(LoginDao.login(BaseApplication.getInstance(), phone, MD5Util.MD5("secret"))).value);
    }

    @Test
    public void builtInTagsComeFirstWithCountsFromTheStore() {
        String relaid = addPatient("13900000001");
        addPatient("13900000002");
        PatientMedical tagged = new PatientMedical();
        tagged.setRelaId(relaid);
        PatientTagItemEntity tag = new PatientTagItemEntity();
        tag.tagname = "高血压";
        tag.tagid = "";
        tagged.setTags(Collections.singletonList(tag));
        assertEquals(null, await(PatientDao.editmedicalrecord(tagged)).error);
        PatientDao.pollPatients(BaseApplication.getInstance());

        List<PatientTagItem> fromNet = await(PatientDao.getTags(BaseApplication.getInstance()).last()).value;
        assertEquals(Arrays.asList("全部", "未贴标签", "高血压"), Arrays.asList(fromNet.get(0).tagname, fromNet.get(1).tagname, fromNet.get(2).tagname));
        assertEquals(2, fromNet.get(0).num);
        assertEquals(1, fromNet.get(1).num);
        List<PatientTagItem> fromDb = await(PatientDao.getTagsFromDB(BaseApplication.getInstance())).value;
        assertEquals(3, fromDb.size());
        assertEquals("高血压", fromDb.get(2).tagname);

        List<PatientItem> byTag = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("高血压"))).value;
        assertEquals(1, byTag.size());
        assertEquals(relaid, byTag.get(0).getRelaid());
        List<PatientItem> untagged = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("未贴标签"))).value;
        assertEquals("李秀英", untagged.get(0).getName());
    }

    @Test
    public void listsAreSortedNewestFirstByAddTimeAndByLastContact() throws Exception {
        String first = addPatient("13900000001");
        Thread.sleep(5);
        String second = addPatient("13900000003");
        PatientMedical contacted = new PatientMedical();
        contacted.setRelaId(first);
        contacted.setHospno("A100");
        await(PatientDao.editmedicalrecord(contacted));
        PatientDao.pollPatients(BaseApplication.getInstance());

        List<PatientItem> byAdd = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        assertEquals(Arrays.asList(second, first), Arrays.asList(byAdd.get(0).getRelaid(), byAdd.get(1).getRelaid()));
        List<PatientItem> byContact = await(PatientDao.getPatientsByUpdateTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        assertEquals(Arrays.asList(first, second), Arrays.asList(byContact.get(0).getRelaid(), byContact.get(1).getRelaid()));
    }

    @Test
    public void anEmptyTagNameIsRefused() {
        Throwable error = await(PatientDao.addTag(" ")).error;
        assertTrue(error instanceof ApiException);
        assertEquals("标签名称不能为空", error.getMessage());
    }

    @Test
    public void aPatientDeletedOnTheServerDisappearsLocally() {
        String kept = addPatient("13900000001");
        String deleted = addPatient("13900000002");
        PatientDao.pollPatients(BaseApplication.getInstance());
        assertEquals(2, await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value.size());

        Map<String, String> params = new HashMap<>();
        params.put("rid", deleted);
        assertEquals(null, await(ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctortofrienddelete", params))
                .map(new MapParseResult<EmptyEntity>(EmptyEntity.class))).error);
        PatientDao.pollPatients(BaseApplication.getInstance());

        List<PatientItem> left = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getRelaid());
    }

    /** Adds a registered patient user by phone, as the add-patient screen does; returns the relaid. */
    public static String addPatient(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", phone);
        Observer<PatiendAddFriendEntity> added = await(ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctortofriend", params))
                .map(new MapParseResult<PatiendAddFriendEntity>(PatiendAddFriendEntity.class)));
        assertEquals(null, added.error);
        return added.value.getRelaid();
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
        Observer<T> observer = new Observer<>();
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        long end = System.currentTimeMillis() + 10000;
        while (!observer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", observer.done);
        return observer;
    }
}
