/*
 * Tests the request screens for entrusted and team consultations, building each activity directly
 * with Robolectric from the start intent it publishes. Data lives on a server shared through
 * BackendRule. Each test logs in a new doctor and creates a request with entrust() or team() plus
 * request(), then opens the screen for it. Where the flow goes on, the test follows the started
 * intent and opens the next screen itself. Results are checked on screen and through
 * ConsultationDao and MessageDao. A static counter gives every extra doctor a distinct phone
 * number.
 */
package com.norrivia.consultation.dt;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consultation.dt.entities.EntrustInviteDoctor;
import com.norrivia.consultation.dt.entities.MemberItem;
import com.norrivia.consultation.dt.ui.DoctorListAdapter;
import com.norrivia.consultation.dt.ui.InviteDoctorActivity;
import com.norrivia.consultation.dt.ui.ProxyConsultationActivity;
import com.norrivia.consultation.dt.ui.entrust.EntrustRequestActivity;
import com.norrivia.consultation.dt.ui.entrust.RejectEntrustRequestActivity;
import com.norrivia.consultation.dt.ui.entrust.WaitConfirmActivity;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;
import com.norrivia.consultation.dt.ui.team.ConsultationRequestActivity;
import com.norrivia.consultation.dt.ui.team.MemberActivity;
import com.norrivia.consultation.dt.ui.team.OrganizeConsultationActivity;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.api.MessageDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.pages.patient2.PickPatientActivity;
import com.peldenia.dt.pages.search.SearchDoctorActivity;
import com.peldenia.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static com.norrivia.consultation.dt.ConsultationScreensTest.clickBarMenu;
import static com.peldenia.dt.BackendRule.await;
import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patients' consultation requests (entrusted to a doctor, or asked of his consultation team), on the
 * screens the consultation message list opens, started with the extras it gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntrustScreensTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    /**
     * Counts the doctors made by doctor(). It is static so that numbers stay distinct across all
     * the tests that share the server.
     */
    private static int doctors;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    private static BackendServer.Account me() {
        return backend.me();
    }

    private static BackendServer.Account doctor(String name) {
        // The number is the fixed prefix plus the counter zero-padded to four digits. For example,
        // the first call gives 13600000001 and the twelfth 13600000012.
        return backend.doctor(String.format("1360000%04d", ++doctors), name);
    }

    /** The id of the open request in the doctor's consultation list. */
    private static int request() {
        // Takes the first home message of type "1" and reads servicedetailid from its link's query
        // string. It throws when there is no such message or the parameter is not a number.
        String url = await(MessageDao.getHomeMessageByType("1")).value.get(0).getUrl();
        return Integer.parseInt(Uri.parse(url).getQueryParameter("servicedetailid"));
    }

    /** A patient entrusts the doctor once he offers entrusted consultations. */
    private static int entrust() {
        // Turns on the doctor's entrusted consultation service with the given flags and price
        // string. The call must return no error before the request is looked up.
        assertNull(await(ConsultationDao.dsaveconsultationservice(false, null, null, true, "200")).error);
        return request();
    }

    /** A patient asks the doctor's consultation team. */
    private static BackendServer.Account team() {
        // Builds a team of type "4", created by the logged-in doctor, with him and one new doctor
        // as members, and adds it straight to his teams list on the server. The new doctor is
        // returned so tests can check he gets chosen.
        BackendServer.Account other = doctor("李医生");
        JsonObject team = new JsonObject();
        team.addProperty("rid", "team" + other.userid);
        team.addProperty("teamname", "心内会诊团队");
        team.addProperty("type", "4");
        team.addProperty("creator", me().userid);
        JsonArray members = new JsonArray();
        members.add(me().userid);
        members.add(other.userid);
        team.add("members", members);
        me().list("teams").add(team);
        return other;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Presses the positive button of the most recent dialog, which is the confirmation the accept,
     * refuse and confirm buttons open.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls for the activity's next started intent. The one-element array keeps an intent once
     * found, because getNextStartedActivity removes what it returns and a later poll could come
     * back null; short-circuiting stops any overwrite.
     */
    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Invites one doctor, by integer user id, to the consultation id.
     */
    private static EntrustInviteDoctor invitation(String id, BackendServer.Account doctor) {
        EntrustInviteDoctor invite = new EntrustInviteDoctor();
        invite.setServicedetailid(id);
        invite.setMembers(Collections.singletonList(Integer.parseInt(doctor.userid)));
        return invite;
    }

    /**
     * The name view is looked up again on every poll, and a null view counts as not yet shown.
     */
    private static void showsPatient(Activity activity) {
        waitUntil(() -> {
            TextView name = (TextView) activity.findViewById(R.id.text_patient_name);
            return name != null && name.getText().toString().contains("王晓明");
        });
    }

    @Test
    public void acceptingAnEntrustLetsTheDoctorInviteDoctors() {
        String id = String.valueOf(entrust());
        BackendServer.Account other = doctor("赵医生");
        // startIntent takes the request id as an int, so the string form is parsed back.
        EntrustRequestActivity request = open(EntrustRequestActivity.class, EntrustRequestActivity.startIntent(app, Integer.parseInt(id)));
        showsPatient(request);

        request.findViewById(R.id.button_accept).performClick();
        confirm();
        // Accepting starts the invitation screen with the consultation's id. Inviting another
        // doctor with that id must succeed.
        Intent invite = started(request);
        assertEquals(InviteDoctorActivity.class.getName(), invite.getComponent().getClassName());
        assertNull(await(ConsultationDao.querydoctors(invitation(invite.getStringExtra("servicedetailid"), other))).error);
    }

    @Test
    public void refusingAnEntrustNeedsAReason() {
        int id = entrust();
        EntrustRequestActivity request = open(EntrustRequestActivity.class, EntrustRequestActivity.startIntent(app, id));
        showsPatient(request);
        request.findViewById(R.id.button_refuse).performClick();
        confirm();
        // The intent for the reject screen is kept so its result can be handed back to the request
        // screen.
        Intent intent = started(request);
        RejectEntrustRequestActivity reject = open(RejectEntrustRequestActivity.class, intent);
        // Submitting without a reason is refused with a toast; once a reason is typed, submitting
        // finishes the screen.
        clickBarMenu(reject, "提交");
        assertEquals("请填写您拒绝的理由", ShadowToast.getTextOfLatestToast());

        ((EditText) reject.findViewById(R.id.entrust_reject_request_text)).setText("时间冲突");
        clickBarMenu(reject, "提交");
        waitUntil(reject::isFinishing);
        // Robolectric does not deliver activity results by itself, so the reject screen's result
        // code is passed to the request screen, which must then finish too.
        shadowOf(request).receiveResult(intent, shadowOf(reject).getResultCode(), null);
        assertTrue(request.isFinishing());
        // The server's entrust status must carry the typed reason in its description, and no type
        // "1" message is left.
        assertEquals("拒绝理由：时间冲突，已为患者退单", await(ConsultationDao.dentruststatus(String.valueOf(id))).value.getDesc());
        assertTrue(await(MessageDao.getHomeMessageByType("1")).value.isEmpty());
    }

    @Test
    public void theStatusScreenShowsAnAcceptedEntrustBeingOrganized() {
        String id = String.valueOf(entrust());
        // The accept call with these arguments puts the entrust into the state the status screen
        // must label.
        assertNull(await(ConsultationDao.dacceptentrust(id, "1", "")).error);
        WaitConfirmActivity status = open(WaitConfirmActivity.class, WaitConfirmActivity.startIntent(app, id));
        showsPatient(status);
        assertEquals("组织中", ((TextView) status.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void theEntrustingPatientsHistoryIsReadOnceTheEntrustIsAccepted() {
        String id = String.valueOf(entrust());
        assertNull(await(ConsultationDao.dacceptentrust(id, "1", "")).error);
        ConsultationScreensTest.readsTheHistory(id);
    }

    @Test
    public void aTeamRequestIsOrganizedWithTeamMembers() {
        team();
        // The photos are added to the first patient's first record only while request() reads the
        // open request. They are then removed, index 1 before index 0 so the second index is still
        // valid when it is removed.
        JsonArray photos = backend.server.reference.getAsJsonArray("patientusers").get(0).getAsJsonObject().getAsJsonArray("medicalrecords").get(0).getAsJsonObject().getAsJsonArray("photos");
        photos.add("photo/q1.png"); // the record the patient's request quotes has two photos
        photos.add("photo/q2.png");
        int id = request();
        photos.remove(1);
        photos.remove(0);
        ConsultationRequestActivity request = open(ConsultationRequestActivity.class, ConsultationRequestActivity.startIntent(app, id));
        showsPatient(request);
        android.view.ViewGroup grid = request.findViewById(R.id.grid_consultation_patient_desc_image);
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop()); // they stand side by side
        request.findViewById(R.id.btn_confirm).performClick();
        confirm();
        // Confirming starts the organize screen, which is opened from the intent it captured.
        OrganizeConsultationActivity organize = open(OrganizeConsultationActivity.class, started(request));
        RecyclerView list = (RecyclerView) organize.findViewById(R.id.recycler_view);
        // the team name header and the member besides the leader
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The fixed layout binds the rows, so the view holder at position 1 exists; its checkbox
        // ticks the member listed below the team name header.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        // Inviting leads to the message list. The server must then count two doctors on the
        // consultation: the host and the ticked member.
        organize.findViewById(R.id.doctor_invite).performClick();
        assertEquals(ConsultationMessageActivity.class.getName(), started(organize).getComponent().getClassName());
        assertEquals(2, await(ConsultationDao.dqueryinfo(String.valueOf(id))).value.getDoctors().size());
    }

    @Test
    public void membersAreChosenBesideTheHost() {
        BackendServer.Account other = team();
        MemberActivity members = open(MemberActivity.class, MemberActivity.startIntent(app, String.valueOf(request()), null));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerView);
        // Only the other member is listed, not the host. Both counts are awaited so that the row
        // is also laid out before its head image is measured.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.head_image).getHeight() > 1); // the member's head shows
        // Finishing with no member ticked is refused with a toast.
        clickBarMenu(members, "完成");
        assertEquals("至少选择一名除自己外的医生", ShadowToast.getTextOfLatestToast());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Tapping the row ticks the member. The result, under SELECT_MEMBERS, must then list the
        // host first and the ticked doctor second.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickBarMenu(members, "完成");
        ArrayList<MemberItem> chosen = shadowOf(members).getResultIntent().getParcelableArrayListExtra(MemberActivity.SELECT_MEMBERS);
        assertEquals(me().userid, chosen.get(0).getId());
        assertEquals(other.userid, chosen.get(1).getId());
    }

    /** PickPatientActivity hands the birthday on as yyyy/MM/dd; the form sends it as a time. */
    @Test
    public void theFormSendsTheBirthdayThePickedPatientHas() {
        PatientDaoTest.addPatient("13900000001");
        PickPatientActivity pick = open(PickPatientActivity.class, new Intent());
        // Clicking the search area starts a screen for a result. The picked patient, carrying only
        // its rid, is handed back as the DATA extra with RESULT_OK, and the picker then starts the
        // form.
        pick.findViewById(R.id.search_layout).performClick();
        PatientEntity patient = new PatientEntity();
        patient.setRid(me().list("patients").get(me().list("patients").size() - 1).get("patientid").getAsString());
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("DATA", patient));
        ProxyConsultationActivity form = open(ProxyConsultationActivity.class, started(pick));
        ((TextView) form.findViewById(R.id.text_consultation_patient_desc)).setText("胸闷");
        clickBarMenu(form, "邀请医生");
        Intent invite = started(form);
        // The form may start another screen first, so if the first intent is not for the
        // invitation screen the next one is taken.
        invite = InviteDoctorActivity.class.getName().equals(invite.getComponent().getClassName()) ? invite : started(form);
        // After the form sends the picked patient on, the server's record of that patient must
        // hold the birthday in dashed form.
        assertEquals("1980-05-12", await(ConsultationDao.dgetpatientinfo(invite.getStringExtra("servicedetailid"))).value.getPatient().getBirthday());
    }

    @Test
    public void theInvitationsDoctorSearchIsTheDoctorSearchScreen() {
        doctor("钱医生");
        doctor("孙医生");
        InviteDoctorActivity invite = open(InviteDoctorActivity.class, new Intent());
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.recycler_view);
        // The unchecked cast lets the test read the adapter's list of Doctor.
        DoctorListAdapter<Doctor> doctors = (DoctorListAdapter<Doctor>) list.getAdapter();
        // the first page, before a search replaces it
        waitUntil(() -> doctors.getData().size() > 1);
        Toolbar toolbar = (Toolbar) invite.findViewById(R.id.toolbar);
        // Clicking each toolbar child whose class is exactly ImageView starts the doctor search.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getClass() == ImageView.class) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(invite).getNextStartedActivity();
        // The intent is resolved through the package manager, so it may be implicit, and the
        // activity it resolves to must be the doctor search screen.
        assertEquals(SearchDoctorActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The search screen gets a copy of the intent. Searching sets its result, which is handed
        // to the invitation screen; that screen must then list only the matching doctor.
        SearchDoctorActivity search = open(SearchDoctorActivity.class, new Intent(intent));
        ((EditText) search.findViewById(R.id.discover_search_content)).setText("钱");
        search.findViewById(R.id.search_text).performClick();
        shadowOf(invite).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> doctors.getData().size() == 1 && "钱医生".equals(doctors.getData().get(0).getName()));
    }
}
