/*
 * Tests the patient list, new-patient requests, adding a patient by phone and the case file,
 * against one BackendServer shared by the whole class. Each test first logs in a new doctor, and
 * BackendRule.settle runs after it. Data is seeded through PatientDaoTest.addPatient, directly
 * into backend.me() lists, or through a real invitepatient API call. Screens load asynchronously,
 * so the tests poll with waitUntil and then check both the views and the server-side lists that
 * the screens' requests change.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.entities.ModifyGroupReqEntity;
import com.peldenia.dt.entities.base.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patient list, new patients, adding by phone and the case file, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientListScreensTest {
    /**
     * A static class rule, so one backend serves every test here; the per-test log-in and settle
     * keep the tests apart on it.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        // Runs after every test, before the shared server serves the next one.
        BackendRule.settle(backend.server);
    }

    @Test
    public void patientListLoadsThePatientsFromTheStandIn() throws Exception {
        PatientDaoTest.addPatient("13900000001");
        PatientsListActivity activity = Robolectric.buildActivity(PatientsListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.pull_list_view);
        // a date header and the rows of the patient and of the eight of his orders, besides the list's own header views
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
        // The count in the title is 9, one less than the rows counted above.
        assertEquals("标签(9)", ((TextView) activity.findViewById(R.id.textView_title)).getText().toString());
    }

    /** The old interface's request parameters, posted as a query, rename a patient group to a name with a space, & and = */
    @Test
    public void aGroupNameWithAnAmpersandReachesTheStandInWhole() throws Exception {
        JsonObject group = new JsonObject();
        group.addProperty("rid", "pg-1");
        group.addProperty("groupname", "复诊");
        // The assertion reads this same object, so it passes only if the server updates the stored
        // group in place.
        backend.me().list("patientgroups").add(group);
        // The request parameters are appended after METHOD, and the name's space, & and = must
        // survive that query encoding for the name to arrive whole.
        String query = "METHOD=patientgroupmodify" + new RequestParams<>(new ModifyGroupReqEntity("pg-1", "术后 1&2=周", "1")).toRequestParams();
        HttpURLConnection post = (HttpURLConnection) new URL(backend.server.address() + "/app/v1/urgroup").openConnection();
        // setDoOutput makes the connection a POST with the query as its body.
        post.setDoOutput(true);
        post.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
        // Reading the response makes the request complete before the group is checked.
        post.getInputStream().close();
        assertEquals("术后 1&2=周", group.get("groupname").getAsString());
    }

    @Test
    public void newPatientRequestIsAccepted() throws Exception {
        PatientNewActivity activity = newPatientRequest("13900000009");
        final ListView list = (ListView) activity.findViewById(R.id.patient_new_listView);
        // Exactly one request, the one newPatientRequest created.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds a fresh row whose accept button carries the adapter's listener, so
        // clicking it sends the request without touching the laid-out list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.patient_new_item_accept).performClick();

        final List<JsonObject> patients = backend.me().list("patients");
        // Nine entries: the accepted patient plus his eight orders, with the new patient at index
        // 8.
        waitUntil(() -> patients.size() == 9); // with the eight of his orders
        assertEquals("患者0009", patients.get(8).get("name").getAsString());
        waitUntil(() -> "添加患者成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A request is removed by a long press on its row, then the dialog's 确定 */
    @Test
    public void newPatientRequestIsRemovedByALongPress() throws Exception {
        PatientNewActivity activity = newPatientRequest("13900000011");
        final ListView list = (ListView) activity.findViewById(R.id.patient_new_listView);
        // Waits for a laid-out child, not the adapter count, because the touch below needs the
        // row's position on screen.
        waitUntil(() -> list.getChildCount() == 1);
        View name = list.getChildAt(0).findViewById(R.id.patient_new_item_name); // held on the name, off the buttons
        int[] at = new int[2];
        // Window coordinates let the event, dispatched from the root view, land on the centre of
        // the name view.
        name.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f, 0));
            // After each event the looper idles for twice the long-press timeout, so the long
            // press fires while the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        }
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> backend.me().list("newpatients").isEmpty());
    }

    @Test
    public void addingByPhoneOpensTheNewPatientsCaseFile() throws Exception {
        // The activity is started with input type 1, the only setup this test gives it.
        AddFriendForPhoneActivity activity = Robolectric.buildActivity(AddFriendForPhoneActivity.class,
                new Intent().putExtra(AddFriendForPhoneActivity.TAG_INPUT_TYPE, 1)).setup().get();
        ((TextView) activity.findViewById(R.id.patient_add_friend_num)).setText("13900000002");
        activity.findViewById(R.id.patient_add_friend_button).performClick();

        final List<JsonObject> patients = backend.me().list("patients");
        waitUntil(() -> patients.size() == 9); // with the eight of his orders
        // peek leaves the intent in place, so the getNextStartedActivity call below still finds
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PatientCaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void caseFileShowsThePatientsRecord() throws Exception {
        String relaid = PatientDaoTest.addPatient("13900000003");
        PatientCaseActivity activity = Robolectric.buildActivity(PatientCaseActivity.class,
                PatientCaseActivity.getStartIntentForCreate(RuntimeEnvironment.getApplication(), relaid)).setup().get();
        final RecyclerView record = (RecyclerView) activity.findViewById(R.id.patient_case_info_list);
        // At least two items in the record list are enough to show that the relaid from addPatient
        // loaded a record.
        waitUntil(() -> record.getAdapter() != null && record.getAdapter().getItemCount() >= 2);
    }

    /** The patient with this phone asks to become the doctor's patient; the new patients' screen opens */
    private PatientNewActivity newPatientRequest(String uid) throws Exception {
        java.util.Map<String, String> invite = new java.util.HashMap<>();
        invite.put("uid", uid);
        // await blocks until the invite is answered, so the request exists before the new
        // patients' screen loads.
        BackendRule.await(ApiProvides.getNorriviaApi().duserv2(com.norrivia.http.Request.getParams("invitepatient", invite))
                .map(new com.norrivia.http.MapParseResult<Object>(Object.class)));
        return Robolectric.buildActivity(PatientNewActivity.class).setup().get();
    }
}
