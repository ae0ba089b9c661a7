/*
 * Tests PatientDao against a backend held by a JUnit class rule, with each test logging in a new
 * doctor so the local stores stay apart. Patients are added with the same API call the app uses
 * (addPatient) or written straight into the server's list. pollPatients then copies them into the
 * local store, and the store is read only after that. await returns an Observer whose value and
 * error fields the asserts read. The tests cover tag lists and their counts, order by add time and
 * by update time, removal of a patient deleted on the server, and relation and tag ids that join
 * into the same text.
 */
package com.peldenia.dt.api;

import com.google.gson.JsonObject;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.BackendRule.Observer;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.entities.PatiendAddFriendEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.entities.patient3.PatientTagItemEntity;
import com.torbevio.im.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.BackendRule.await;
import static org.junit.Assert.assertEquals;

/** The local patient store as the patient list fills and reads it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientDaoTest {
    /**
     * A class rule, so one backend serves every test of the class; the login in logIn is what
     * keeps their data apart.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Each test logs in a new doctor, so the stores of the tests do not mix. */
    @Before
    public void logIn() {
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        // Runs BackendRule.settle on the server that the class rule shares, after every test and
        // before the next test's login.
        BackendRule.settle(backend.server);
    }

    @Test
    public void builtInTagsComeFirstWithCountsFromTheStore() {
        // Two patients are added through the API and only the first gets a tag, so the two
        // built-in counts below differ by one.
        String relaid = addPatient("13900000001");
        addPatient("13900000002");
        PatientMedical tagged = new PatientMedical();
        tagged.setRelaId(relaid);
        PatientTagItemEntity tag = new PatientTagItemEntity();
        tag.tagname = "高血压";
        tag.tagid = "";
        tagged.setTags(Collections.singletonList(tag));
        // The tag goes to the server with the medical record; a null error means the edit was
        // accepted.
        assertEquals(null, await(PatientDao.editmedicalrecord(tagged)).error);
        // The poll copies the server's patients and tags into the local store; the reads below see
        // the tag only because this runs first.
        PatientDao.pollPatients(BaseApplication.getInstance());

        // Awaits the last value getTags yields, kept as fromNet and compared with the stored list
        // read below.
        List<PatientTagItem> fromNet = await(PatientDao.getTags(BaseApplication.getInstance()).last()).value;
        assertEquals(Arrays.asList("全部", "未贴标签", "高血压"), Arrays.asList(fromNet.get(0).tagname, fromNet.get(1).tagname, fromNet.get(2).tagname));
        // 10 is the two patients added here plus eight more; the 9 for 未贴标签 is that total less the
        // one tagged patient.
        assertEquals(10, fromNet.get(0).num); // with the eight patients of his orders
        assertEquals(9, fromNet.get(1).num);
        // The stored tags must match: the two built-in entries followed by the one real tag, three
        // in all.
        List<PatientTagItem> fromDb = await(PatientDao.getTagsFromDB(BaseApplication.getInstance())).value;
        assertEquals(3, fromDb.size());
        assertEquals("高血压", fromDb.get(2).tagname);

        // A one-tag filter returns only the patient given that tag.
        List<PatientItem> byTag = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("高血压"))).value;
        assertEquals(1, byTag.size());
        assertEquals(relaid, byTag.get(0).getRelaid());
        // The 未贴标签 entry also works as a filter; its first row, in newest-first order, is checked
        // by name.
        List<PatientItem> untagged = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("未贴标签"))).value;
        assertEquals("李秀英", untagged.get(0).getName());
    }

    @Test
    public void listsAreSortedNewestFirstByAddTimeAndByLastContact() throws Exception {
        String first = addPatient("13900000001");
        // A short sleep gives the two patients different add times, so the newest-first order is
        // fixed.
        Thread.sleep(5);
        String second = addPatient("13900000003");
        PatientMedical contacted = new PatientMedical();
        contacted.setRelaId(first);
        contacted.setHospno("A100");
        // Editing the first patient's record makes it the latest updated, so the two orders below
        // come out opposite.
        await(PatientDao.editmedicalrecord(contacted));
        PatientDao.pollPatients(BaseApplication.getInstance());

        // An empty tag list applies no tag filter, so every stored patient is listed.
        List<PatientItem> byAdd = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        assertEquals(Arrays.asList(second, first), Arrays.asList(byAdd.get(0).getRelaid(), byAdd.get(1).getRelaid()));
        List<PatientItem> byContact = await(PatientDao.getPatientsByUpdateTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        assertEquals(Arrays.asList(first, second), Arrays.asList(byContact.get(0).getRelaid(), byContact.get(1).getRelaid()));
    }

    @Test
    public void aPatientDeletedOnTheServerDisappearsLocally() {
        String kept = addPatient("13900000001");
        String deleted = addPatient("13900000002");
        PatientDao.pollPatients(BaseApplication.getInstance());
        // Both added patients are in the store before the delete: 2 plus eight gives 10.
        assertEquals(10, await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value.size()); // with his orders' eight

        Map<String, String> params = new HashMap<>();
        params.put("rid", deleted);
        // Removes the relation on the server with the doctortofrienddelete action, keyed by its
        // rid.
        assertEquals(null, await(ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctortofrienddelete", params))
                .map(new MapParseResult<EmptyEntity>(EmptyEntity.class))).error);
        // The second poll must notice the missing patient and announce it by broadcast.
        PatientDao.pollPatients(BaseApplication.getInstance());
        // Robolectric records every broadcast the application sends; the last one comes from this
        // poll.
        List<android.content.Intent> sent = org.robolectric.Shadows.shadowOf(BaseApplication.getInstance()).getBroadcastIntents();
        assertEquals(true, sent.get(sent.size() - 1).getBooleanExtra("NEED_REFRESH", false)); // the patient tab reloads its list

        List<PatientItem> left = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.<String>emptyList())).value;
        // 9 is the earlier 10 less the deleted patient.
        assertEquals(9, left.size());
        assertEquals(kept, left.get(0).getRelaid());
    }

    /** Two patients whose relation and tag ids run together to the same text (1 and 23, 12 and 3) are both stored with their tags */
    @Test
    public void patientsWhoseIdsRunTogetherAreBothStored() {
        // The doctor's patient list on the server, edited in place so the next poll returns these
        // two raw records.
        List<JsonObject> patients = backend.me().list("patients");
        // createtime 2 and 1 give the two patients distinct add times.
        patients.add(GsonUtil.parse("{relaid: '1', patientid: 'p-1', name: '张三', createtime: 2, version: 1, tags: [{tagid: '23', tagname: '高血压'}]}"));
        patients.add(GsonUtil.parse("{relaid: '12', patientid: 'p-12', name: '李四', createtime: 1, version: 1, tags: [{tagid: '3', tagname: '糖尿病'}]}"));
        PatientDao.pollPatients(BaseApplication.getInstance());

        // Each tag filter must return exactly its own patient's relation id, with the other one
        // absent.
        List<PatientItem> hypertension = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("高血压"))).value;
        assertEquals(Collections.singletonList("1"), Arrays.asList(hypertension.stream().map(PatientItem::getRelaid).toArray()));
        List<PatientItem> diabetes = await(PatientDao.getPatientsByTime(BaseApplication.getInstance(), Collections.singletonList("糖尿病"))).value;
        assertEquals(Collections.singletonList("12"), Arrays.asList(diabetes.stream().map(PatientItem::getRelaid).toArray()));
    }

    /** Adds a registered patient user by phone, as the add-patient screen does; returns the relaid. */
    public static String addPatient(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", phone);
        // Sends the doctortofriend action with the phone as uid and parses the reply into
        // PatiendAddFriendEntity.
        Observer<PatiendAddFriendEntity> added = await(ApiProvides.getNorriviaApi().urgroup(Request.getParams("doctortofriend", params))
                .map(new MapParseResult<PatiendAddFriendEntity>(PatiendAddFriendEntity.class)));
        // Any error fails the calling test here, so callers can use the returned relaid directly.
        assertEquals(null, added.error);
        return added.value.getRelaid();
    }
}
