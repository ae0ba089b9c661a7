/*
 * Drives the consultation screens under Robolectric against the server kept by BackendRule,
 * checking both where views sit on screen and what the server records afterwards. Before each test
 * a new doctor is logged in and one patient is added for him. Most tests then order a consultation
 * for that patient through ConsultationDao and follow the screens a doctor would use. Tests that
 * launch the whole app back out of every screen in a finally block. clickBarMenu and
 * readsTheHistory are static so that EntrustScreensTest can reuse them.
 */
package com.norrivia.consultation.dt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norrivia.consultation.dt.entities.EntrustInviteDoctor;
import com.norrivia.consultation.dt.entities.InviteDoctor;
import com.norrivia.consultation.dt.ui.InviteDoctorActivity;
import com.norrivia.consultation.dt.ui.PatientInfoActivity;
import com.norrivia.consultation.dt.ui.patient.ConsultationActivity;
import com.norrivia.consultation.dt.ui.patient.PatientHistoryListActivity;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.sync.SyncService;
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

import java.util.Collections;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.BackendRule.await;
import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultation screens, started as the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationScreensTest {
    /**
     * One server is shared by every test in the class, so tests are kept apart by logging in a new
     * doctor before each one, not by starting a new server.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    /**
     * Id of the patient added in logIn; order() creates every consultation in this class for this
     * patient.
     */
    private String patientid;

    @Before
    public void logIn() {
        backend.logInNewDoctor();
        PatientDaoTest.addPatient("13900000001");
        // The patient just added is read from the last entry of the logged-in doctor's patients
        // list.
        patientid = backend.me().list("patients").get(backend.me().list("patients").size() - 1).get("patientid").getAsString();
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    /**
     * Finds a toolbar action by its label among the toolbar's direct TextView children and clicks
     * the first match; contentEquals compares the CharSequence without converting it to a String.
     * An item kept in the overflow menu has no such child, so it is not found and the test fails
     * with an AssertionError naming the label.
     */
    static void clickBarMenu(Activity activity, String text) {
        Toolbar toolbar = (Toolbar) activity.findViewById(com.peldenia.dt.R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + text);
    }

    /**
     * Orders a consultation for the patient from logIn, with a fixed complaint and two photo
     * paths, and waits for the call. It returns the service detail id, which the other calls and
     * screens take as servicedetailid. The patient name passed here is the one the later tests
     * look for on screen.
     */
    private String order() {
        return await(ConsultationDao.dorderconsultation(patientid, "王晓明", 1, 0, "胸闷", java.util.Arrays.asList("photo/c1.png", "photo/c2.png"))).value.getServicedetailid();
    }

    /** From the app's start: the consultation centre's menu starts one for a patient picked, whose form orders it and opens the doctor invitation. */
    @Test
    public void startingAConsultationOrdersItAndOpensTheDoctorInvitation() throws Exception {
        backend.me().profile.addProperty("status", "3"); // certified: the home shows the consultation centre
        backend.logIn(backend.me());
        SyncService.pollPatients(BaseApplication.getInstance()); // as logging in does
        // A second doctor with a speciality is created, so the invitation screen has at least one
        // doctor row to check.
        backend.doctor("13600000001", "钱医生").profile.addProperty("goodat", "冠心病");
        Screens screens = ChatServers.launchApp();
        try {
            screens.tap(160, 200); // the home tab's first-use guide
            Toolbar bar = (Toolbar) screens.click("box_famous_doctor").findViewById(com.peldenia.dt.R.id.toolbar);
            // getClass() == matches the exact class, so subclasses of ImageView among the
            // toolbar's children are skipped; every exact match is touched.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i).getClass() == android.widget.ImageView.class) {
                    screens.touch(bar.getChildAt(i)); // the overflow menu
                }
            }
            // The menu opened by the touch is read from the latest popup window Robolectric
            // recorded, and its third row is clicked.
            RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.getChildAt(2).performClick(); // 发起会诊
            // settle() returns the screen now on top, here the patient picker, whose list fills
            // asynchronously.
            RecyclerView patients = (RecyclerView) screens.settle().findViewById(R.id.recycler_view);
            waitUntil(() -> patients.getChildCount() > 0);
            screens.settle();
            View row = null;
            // Checks adapter positions one at a time until the bound row shows the ordered
            // patient's name; scrolling and idling the main looper are needed so that the view
            // holder for each position exists before it is read.
            for (int i = 0; row == null; i++) { // 王晓明's, among the patients of the doctor's orders
                patients.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View child = patients.findViewHolderForAdapterPosition(i).itemView;
                row = "王晓明".contentEquals(((android.widget.TextView) child.findViewById(R.id.user_name)).getText()) ? child : null;
            }
            View avatar = row.findViewById(R.id.user_icon);
            View name = row.findViewById(R.id.user_name);
            assertTrue(row.getHeight() < patients.getHeight() / 3); // a row of its content, several a screen
            assertTrue(avatar.getHeight() > 10 && avatar.getRight() <= name.getLeft() && name.getTop() < avatar.getBottom()); // the avatar beside the name
            // Touching the row returns the consultation form. Gender is set through its picker
            // dialog but no description is entered, so the first press of the menu action must be
            // refused with a toast. The second press, after typing a description, goes through.
            Activity form = screens.touch(row);
            screens.touch(form.findViewById(R.id.line_gender));
            android.app.Dialog gender = ShadowDialog.getLatestDialog();
            ((android.widget.NumberPicker) gender.findViewById(R.id.picker_gender)).setValue(2);
            gender.findViewById(R.id.btn_ok).performClick();
            clickBarMenu(screens.settle(), "邀请医生");
            assertEquals("请填写病情描述", ShadowToast.getTextOfLatestToast());

            screens.type("text_consultation_patient_desc", "胸闷气短两周");
            clickBarMenu(form, "邀请医生");
            waitUntil(() -> screens.settle() instanceof InviteDoctorActivity);
            // The new service detail id reaches the invitation screen as its servicedetailid
            // extra. Querying it shows the order was saved under the patient's name with button
            // type "2".
            InviteDoctor info = await(ConsultationDao.dqueryinfo(screens.top().getIntent().getStringExtra("servicedetailid"))).value;
            assertEquals("王晓明", info.getPatientname());
            assertEquals("2", info.getButtontype());
            RecyclerView doctors = (RecyclerView) screens.top().findViewById(R.id.recycler_view);
            // Each poll calls screens.settle() first, then checks that the doctor list has rows.
            waitUntil(() -> screens.settle() != null && doctors.getChildCount() > 0);
            // For the first doctor row, the chain of bounds checks that checkbox, avatar and name
            // run left to right. It also checks that the row is under half the list's height.
            View doctor = doctors.getChildAt(0), icon = doctor.findViewById(R.id.image_icon), his = doctor.findViewById(R.id.text_name);
            android.widget.CheckBox box = doctor.findViewById(R.id.checkbox);
            assertTrue(doctor.getHeight() < doctors.getHeight() / 2 && box.getRight() <= icon.getLeft() && icon.getRight() <= his.getLeft() && his.getTop() < icon.getBottom()); // a row: checkbox and small avatar beside the name
            screens.touch(box);
            assertTrue(box.isChecked());
            // Ticking the checkbox puts the doctor into the selection strip, whose first child is
            // checked here.
            View strip = ((RecyclerView) screens.top().findViewById(R.id.recycler_view_select)).getChildAt(0), head = strip.findViewById(R.id.head_image);
            assertTrue(head.getWidth() > 10 && head.getHeight() > 10 && head.getBottom() <= strip.findViewById(R.id.text_name).getTop()); // the ticked doctor's avatar above his name
        } finally { // the app's home leaves the event bus, which outlives the test
            // Pops every screen, home included, whether or not an assertion above failed.
            while (screens.top() != null) {
                screens.back();
            }
        }
    }

    /**
     * Logs in a new doctor only to create him, name him and certify him, then logs the host back
     * in and invites the new doctor to the consultation id; the call must return no error. When it
     * returns the host is logged in again, and the account returned is the invited one.
     */
    private BackendServer.Account invite(String id) {
        BackendServer.Account host = backend.me();
        BackendServer.Account invited = backend.logInNewDoctor();
        invited.profile.addProperty("name", "李医生");
        invited.profile.addProperty("status", "3"); // certified: the home shows the consultation centre
        backend.logIn(host);
        EntrustInviteDoctor invite = new EntrustInviteDoctor();
        invite.setServicedetailid(id);
        // Members are sent as integer user ids, so userid has to parse as an int.
        invite.setMembers(Collections.singletonList(Integer.parseInt(invited.userid)));
        assertNull(await(ConsultationDao.querydoctors(invite)).error);
        return invited;
    }

    /** The host invites a new doctor, who from the app's start opens the invitation his consultation centre lists, calls in and answers it. */
    private BackendServer.Account answerInvitation(String id, int button) throws Exception {
        // The host is kept so he can be logged back in once the app, run as the invited doctor,
        // has been closed.
        BackendServer.Account host = backend.me();
        BackendServer.Account invited = invite(id);
        backend.logIn(invited);
        Screens screens = ChatServers.launchApp();
        try {
            screens.tap(160, 200); // the home tab's first-use guide
            RecyclerView list = (RecyclerView) screens.click("box_famous_doctor").findViewById(R.id.recycler_view);
            // Exactly one row is expected, because the invitation just sent is the only entry in
            // the new doctor's list.
            waitUntil(() -> list.getChildCount() == 1);
            Activity confirm = screens.touch(list.getChildAt(0));
            TextView name = (TextView) confirm.findViewById(R.id.text_patient_name);
            waitUntil(() -> name.getText().toString().contains("王晓明"));
            android.view.ViewGroup photos = screens.settle().findViewById(R.id.grid_consultation_patient_desc_image);
            assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop()); // the complaint's two photos side by side
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // the 24 hours notice
            // With the notice dismissed through its neutral button, the call button opens a popup
            // whose action is pressed. A toast starting with the quoted prefix is awaited before
            // the invitation is answered.
            screens.touch(confirm.findViewById(R.id.button_call));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_call_action).performClick();
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("即将来电"));
            // button is the view id passed in, accept or refuse. Either one asks for confirmation
            // in a dialog, and the confirm screen finishing shows that the answer went through.
            screens.touch(confirm.findViewById(button));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(confirm::isFinishing);
        } finally { // the app's home leaves the event bus, which outlives the test
            while (screens.top() != null) {
                screens.back();
            }
        }
        // The host is logged back in, so callers query the consultation with his session.
        backend.logIn(host);
        return invited;
    }

    @Test
    public void anInvitedDoctorWhoAcceptsLetsTheHostConfirmTheList() throws Exception {
        String id = order();
        answerInvitation(id, R.id.button_accept);
        InviteDoctor info = await(ConsultationDao.dqueryinfo(id)).value;
        // After the invited doctor accepts, the host's view reports button type "1"; the first
        // test sees "2" before anyone has answered.
        assertEquals("1", info.getButtontype());
    }

    @Test
    public void aDeclinedInvitationLeavesTheDoctorOut() throws Exception {
        String id = order();
        answerInvitation(id, R.id.button_refuse);
        InviteDoctor info = await(ConsultationDao.dqueryinfo(id)).value;
        // Index 1 is the invited doctor, listed after the host, and status 2 is what his refusal
        // leaves.
        assertEquals(2, info.getDoctors().get(1).getStatus());
    }

    /** From the app's start: the host's notice opens the organize screen, which lists him and the invited doctor with his state above its button. */
    @Test
    public void theOrganizeScreenShowsTheHostTheInvitationAndThePatient() throws Exception {
        // invite() returns with the host logged in; he is then certified and logged in once more
        // before the app starts.
        invite(order());
        backend.me().profile.addProperty("status", "3"); // certified: the home shows its notices
        backend.logIn(backend.me());
        Screens screens = ChatServers.launchApp();
        try {
            screens.tap(160, 200); // the home tab's first-use guide
            // The notice screen nests the consultation messages list, whose single row is the
            // invitation just sent.
            RecyclerView messages = (RecyclerView) screens.click("iv_home_notice").findViewById(R.id.consultation_messages).findViewById(R.id.recycler_view);
            waitUntil(() -> messages.getChildCount() == 1);
            screens.settle();
            Activity organize = screens.touch(messages.getChildAt(0));
            TextView button = (TextView) organize.findViewById(R.id.btn_confirm);
            // The button's label is awaited as the sign that the organize screen has loaded its
            // data.
            waitUntil(() -> "邀请医生".contentEquals(button.getText()));
            RecyclerView doctors = (RecyclerView) screens.settle().findViewById(R.id.recyclerView);
            assertEquals(2, doctors.getChildCount()); // the host and the invited doctor, without scrolling
            TextView state = (TextView) doctors.getChildAt(1).findViewById(R.id.invite_status);
            assertTrue("待处理".contentEquals(state.getText()) && state.isShown() && doctors.getChildAt(1).getBottom() <= doctors.getHeight());
            // touch returns the activity it started, which must be the invitation screen.
            assertEquals(InviteDoctorActivity.class, screens.touch(button).getClass());
        } finally { // the app's home leaves the event bus, which outlives the test
            while (screens.top() != null) {
                screens.back();
            }
        }
    }

    @Test
    public void patientInfoShowsTheCaseFileAndSendsAReminder() throws Exception {
        String id = order();
        // Started directly with the consultation id and the started flag, without going through
        // the app's home; setup() runs the activity through to resumed.
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                new Intent().putExtra("servicedetailid", id).putExtra("started", true)).setup().get();
        TextView desc = (TextView) info.findViewById(R.id.text_consultation_patient_desc);
        // The description shown must be the complaint that order() sent, so it appears once the
        // case file has loaded.
        waitUntil(() -> "胸闷".contentEquals(desc.getText()));
        RecyclerView rows = (RecyclerView) info.findViewById(R.id.recycler_view);
        // The reminder view exists only once its row is bound, so the list is scrolled to its last
        // item and the view is polled for.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // down to the reminder below the photos and the record
        waitUntil(() -> info.findViewById(R.id.add_patient_data) != null);
        // The reminder dialog takes a text and sends it when its ok button is pressed; the success
        // toast is awaited before the history is read.
        info.findViewById(R.id.add_patient_data).performClick();
        View ask = ShadowDialog.getLatestDialog().findViewById(R.id.text_summary);
        ((android.widget.EditText) ask).setText("请补充检查报告");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        readsTheHistory(id);
    }

    @Test
    public void anInvitedDoctorReadsTheConsultedPatientsHistory() throws Exception {
        String id = order();
        // answerInvitation returns with the host logged in, so the invited doctor is logged in
        // here to read the history as himself.
        backend.logIn(answerInvitation(id, R.id.button_accept));
        readsTheHistory(id);
    }

    /** The consultation's patient screen opens the patient's history: the record the patient keeps and how complete the data is. */
    static void readsTheHistory(String id) {
        // This screen takes the consultation id as service_id, not as the servicedetailid extra
        // the other screens use.
        ConsultationActivity patient = Robolectric.buildActivity(ConsultationActivity.class, new Intent().putExtra("service_id", id)).setup().get();
        TextView name = (TextView) patient.findViewById(R.id.text_patient_name);
        waitUntil(() -> name.getText().toString().contains("王晓明"));
        // The click only records the start of the history screen; Robolectric does not open it, so
        // the test builds it from the recorded intent.
        patient.findViewById(R.id.line_patient_history).performClick();
        PatientHistoryListActivity history = Robolectric.buildActivity(PatientHistoryListActivity.class,
                shadowOf(patient).getNextStartedActivity()).setup().get();
        RecyclerView records = (RecyclerView) history.findViewById(R.id.recycler_view);
        // header + the record the patient keeps
        waitUntil(() -> records.getAdapter().getItemCount() == 2);
        // Giving the list a fixed 1000 by 1000 size makes Robolectric bind and lay out its rows,
        // since no window does it.
        records.measure(0, 0);
        records.layout(0, 0, 1000, 1000);
        TextView level = (TextView) history.findViewById(R.id.button_next);
        waitUntil(() -> level.getText().toString().startsWith("完成度100%"));
    }
}
