/*
 * Robolectric tests that drive a doctor's consultation through the backend and IM servers of the
 * ChatServers rule. setUp creates an invited doctor, logs in the host and adds a patient. order
 * and confirm take a consultation through ordering, invitation, acceptance and confirmation,
 * switching the logged-in account between calls. Each test then opens real activities and waits on
 * background work with waitFor or await. It checks which screen each message, click or
 * notification opens, and what the flow, discussion and patient pages show.
 */
package com.norrivia.consultation.dt;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivia.consulation.IMConsulationMessageType;
import com.norrivia.consulation.message.ConsultationMemberActivity;
import com.norrivia.consulation.widget.InfoView;
import com.norrivia.consultation.dt.entities.EntrustInviteDoctor;
import com.norrivia.consultation.dt.ui.PatientInfoActivity;
import com.norrivia.consultation.dt.ui.consultation.FlowPathActivity;
import com.norrivia.consultation.dt.ui.entrust.EntrustRequestActivity;
import com.norrivia.consultation.dt.ui.entrust.InviteConfirmActivity;
import com.norrivia.consultation.dt.ui.entrust.OrganizeDoctorActivity;
import com.norrivia.consultation.dt.ui.entrust.WaitConfirmActivity;
import com.norrivia.consultation.dt.ui.im.ChatActivity;
import com.norrivia.consulation.ui.patient.PatientBasicInfoActivity;
import com.norrivia.consultation.dt.ui.patient.PatientHistoryModifyActivity;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.app.NotifyIntent;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.home.HomeMyMessageActivity;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consultation messages routed to their screens, a consultation's flow and its discussion among its doctors. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationFlowTest {
    /**
     * Runs the backend and IM servers for each test; the account fields below belong to its
     * backend.
     */
    @Rule
    public final ChatServers servers = new ChatServers();
    private BackendServer.Account host;
    private BackendServer.Account invited;
    private String patientid;

    @Before
    public void setUp() throws Exception {
        // Created with the same password hash that logIn sends, but not logged in; its profile
        // fields are then set one by one from the pairs.
        invited = servers.backend.newAccount("13811110002", MD5Util.MD5("secret"));
        for (String[] field : new String[][]{{"uid", invited.phone}, {"userid", invited.userid}, {"doctornum", "D2"}, {"status", "1"}, {"name", "李医生"}}) {
            invited.profile.addProperty(field[0], field[1]);
        }
        // The host logs in last, so the remaining setUp calls run as the host.
        host = servers.logIn("13811110001", "王医生");
        PatientDaoTest.addPatient("13900000001");
        // The newest entry of the host's patient list is the one just added.
        patientid = host.list("patients").get(host.list("patients").size() - 1).get("patientid").getAsString();
    }

    private static void logIn(BackendServer.Account account) {
        // Asserts the login result is 1, so a failed account switch stops the test at once instead
        // of running later calls as the wrong doctor.
        assertEquals(Integer.valueOf(1), await(LoginDao.login(BaseApplication.getInstance(), account.phone, MD5Util.MD5("secret"))).value);
    }

    /** The host orders a consultation, with two photos of the complaint, and invites the other doctor. */
    private String order() {
        // Runs as the current account, which must be the host; the returned servicedetailid
        // identifies the consultation in every later call.
        String id = await(ConsultationDao.dorderconsultation(patientid, "王晓明", 1, 0, "胸闷", new ArrayList<>(Arrays.asList("photo/c1.png", "photo/c2.png")))).value.getServicedetailid();
        EntrustInviteDoctor invite = new EntrustInviteDoctor();
        invite.setServicedetailid(id);
        // Members are given as integer user ids.
        invite.setMembers(Collections.singletonList(Integer.parseInt(invited.userid)));
        // No error means the invitation reached the backend.
        assertNull(await(ConsultationDao.querydoctors(invite)).error);
        return id;
    }

    /** The invited doctor accepts and the host confirms the list. */
    private void confirm(String id) {
        // Switches to the invited doctor to accept, then back to the host to confirm, so callers
        // continue as the host.
        logIn(invited);
        assertNull(await(ConsultationDao.dacceptconsultation(id, "1")).error);
        logIn(host);
        assertNull(await(ConsultationDao.dconfirmconsultation(id)).error);
    }

    /** Taps each row of the consultation messages in 我的消息 and names the screens they open. */
    private List<String> openEachMessage(int rows) {
        // setup runs the activity through resume, so the screen starts loading its messages.
        HomeMyMessageActivity messages = Robolectric.buildActivity(HomeMyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.consultation_messages).findViewById(R.id.recycler_view);
        // Waits until the loaded messages fill the list with the expected number of rows.
        ChatServers.waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Explicit measure and layout at 1000 by 2000 give the rows positions, so a touch can land
        // on each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            View row = list.getChildAt(i);
            // A down and an up at the row's vertical middle, 10 ms apart, form a tap that reaches
            // the list's touch handling.
            long now = SystemClock.uptimeMillis();
            float y = (row.getTop() + row.getBottom()) / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
            // Each tap must start an activity, and its class name records which screen the row
            // opened.
            opened.add(shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void eachConsultationMessageOpensTheScreenOfItsStatus() {
        // Two consultations; only the second is accepted, so they sit at different stages.
        String organizing = order();
        String confirmed = order();
        logIn(invited);
        assertNull(await(ConsultationDao.dacceptconsultation(confirmed, "1")).error);
        // As the invited doctor, the two rows in list order open the invitation screen and then
        // the waiting screen.
        assertEquals(Arrays.asList(InviteConfirmActivity.class.getName(), WaitConfirmActivity.class.getName()), openEachMessage(2));

        logIn(host);
        // Confirming the second consultation moves it on to its next stage.
        assertNull(await(ConsultationDao.dconfirmconsultation(confirmed)).error);
        // a patient entrusts the host once he offers it (EntrustActions)
        JsonObject service = new JsonObject();
        service.addProperty("code", "consultation");
        service.addProperty("openentrust", "1");
        host.list("serviceproducts").add(service);
        // For the host, the three rows open, in list order, the entrust request, the doctor
        // organising screen and the flow.
        assertEquals(Arrays.asList(EntrustRequestActivity.class.getName(), OrganizeDoctorActivity.class.getName(),
                FlowPathActivity.class.getName()), openEachMessage(3));
    }

    /** The invited doctor's call that the phone platform refuses ends its progress dialog, so the invitation stays usable. */
    @Test
    public void aRefusedCallFromTheInvitationClosesItsProgress() {
        String id = order();
        logIn(invited);
        // Every callat request on v1/consultation now fails with code 2301 and a busy message.
        servers.backend.on("v1/consultation", "callat", call -> {
            throw new BackendServer.Fail("2301", "线路繁忙");
        });
        InviteConfirmActivity confirm = Robolectric.buildActivity(InviteConfirmActivity.class, new Intent().putExtra("servicedetailid", id)).setup().get();
        TextView name = (TextView) confirm.findViewById(R.id.text_patient_name);
        // Waits for the invitation's details to load before touching anything.
        ChatServers.waitFor(() -> name.getText().toString().contains("王晓明"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick(); // the 24 hours notice
        // Opens the call popup, whose action button sends the call that will be refused.
        Screens.touch(confirm, confirm.findViewById(R.id.button_call));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_call_action).performClick();
        // The backend's message reaches the user as a toast.
        ChatServers.waitFor(() -> "线路繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, which is the progress one, must be closed after the failure.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // "拨打中..."
    }

    @Test
    public void theFlowShowsItsStateAndOpensTheDiscussionWhichSendsThroughTheIm() {
        String id = order();
        confirm(id);
        // Saved before the flow opens, so the patient row starts with its tip showing.
        MessageEntity update = new MessageEntity("20", IMConsulationMessageType.MSG_TYPE_20_73, 0, "system", "系统", host.userid, id);
        IMDBManager.getInstance().saveMessage(update.getMsgId(), update);

        // Opened as the host, who confirmed the consultation.
        ActivityController<FlowPathActivity> controller = Robolectric.buildActivity(FlowPathActivity.class,
                FlowPathActivity.startIntent(RuntimeEnvironment.getApplication(), Integer.parseInt(id))).setup();
        FlowPathActivity flow = controller.get();
        TextView status = (TextView) flow.findViewById(R.id.flow_status);
        // Waits for the flow's status text to load.
        ChatServers.waitFor(() -> "会诊进行中".contentEquals(status.getText()));
        assertEquals("您是本次会诊的主诊医生", ((TextView) flow.findViewById(R.id.flow_role)).getText().toString());
        assertEquals("您还未收到患者评价！", ((TextView) flow.findViewById(R.id.comment_tips)).getText().toString());
        InfoView patient = (InfoView) flow.findViewById(R.id.flow_patient);
        assertEquals(View.VISIBLE, patient.getTips().getVisibility());
        // The patient row must open patient info; the chat button then yields the intent that both
        // doctors' chats reuse.
        patient.performClick();
        assertEquals(PatientInfoActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        flow.findViewById(R.id.flow_chat).performClick();
        Intent chatIntent = shadowOf(flow).getNextStartedActivity();
        // Pausing and resuming reloads the flow, after which the patient tip must be hidden.
        controller.pause().resume();
        ChatServers.waitFor(() -> patient.getTips().getVisibility() == View.INVISIBLE);

        // Opens the chat from the flow's own intent.
        ActivityController<ChatActivity> hostChat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        ChatActivity chat = hostChat.get();
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("建议先做冠脉CT");
        chat.findViewById(R.id.chat_send).performClick();
        ChatServers.waitFor(() -> {
            // The group id is the consultation prefix, the id, an ampersand and the id again; the
            // wait ends once exactly one message with send status 18 is stored.
            List<MessageEntity> sent = IMDBManager.getInstance().queryGroupHistoryMessage(host.userid, "consultation" + id + "&" + id, 0, 10, -1);
            return sent.size() == 1 && sent.get(0).getMsgSendStatus() == 18;
        });
        // The sent message also shows in the open chat.
        assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());

        // the others' notification of it opens the discussion by its service id alone (NotifyIntent)
        MessageEntity sent = IMDBManager.getInstance().queryGroupHistoryMessage(host.userid, "consultation" + id + "&" + id, 0, 10, -1).get(0);
        // The notification intent is built from the stored message and must resolve to the chat
        // screen.
        Intent open = NotifyIntent.getInstance().getIntent(RuntimeEnvironment.getApplication(), sent);
        assertEquals(ChatActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ActivityController<ChatActivity> reopenedChat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ListView reopened = (ListView) reopenedChat.get().findViewById(R.id.chat_list);
        // Reopened from the notification, the chat loads the same single message.
        ChatServers.waitFor(() -> reopened.getAdapter().getCount() == 1);

        chat.findViewById(R.id.chat_team).performClick();
        ConsultationMemberActivity members = Robolectric.buildActivity(ConsultationMemberActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView list = (ListView) members.findViewById(R.id.consultation_member_list);
        // Waits for three member rows; the third must be the invited doctor.
        ChatServers.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("会诊医生：李医生", list.getAdapter().getItem(2).toString().trim());
        // Both chats are destroyed so that neither is open when the account changes.
        hostChat.pause().stop().destroy();
        reopenedChat.pause().stop().destroy();

        // the invited doctor, a member of the discussion from the start, gets it when he logs in to the IM, in the discussion he has open
        logIn(invited);
        // Opened before the IM login, so the message has to arrive through the IM into the open
        // chat.
        ListView his = (ListView) Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get().findViewById(R.id.chat_list);
        // After the IM login the discussion's message reaches him.
        servers.imLogIn(invited);
        ChatServers.waitFor(() -> his.getAdapter().getCount() == 1);
    }

    /** From the app's start: the host's notices open the flow, whose patient row shows the case file with the complaint's photos and asks the patient for more, and whose discussion opens the patient, his complaint's photos, his history, a record's photo and date and his basic data. */
    @Test
    public void theHostReadsTheConsultedPatientByTouchFromTheAppsStart() {
        // Adds a photo to the first medical record of the newest patient before the consultation
        // is ordered.
        host.list("patients").get(host.list("patients").size() - 1).getAsJsonArray("medicalrecords").get(0).getAsJsonObject().getAsJsonArray("photos").add("photo/r1.png"); // his record has a photo
        String id = order();
        confirm(id);
        host.profile.addProperty("status", "3"); // certified: the home shows its notices
        // Logs in again so the app starts with the updated profile.
        logIn(host);
        // Launches the app from its entry point; screens follows whichever activity is on top.
        Screens screens = ChatServers.launchApp();
        try {
            screens.tap(160, 200); // the home tab's first-use guide
            // Opens the notices from the home screen and reads their list of consultation
            // messages.
            RecyclerView list = (RecyclerView) screens.click("iv_home_notice").findViewById(R.id.consultation_messages).findViewById(R.id.recycler_view);
            // Expects one row, for the confirmed consultation.
            ChatServers.waitFor(() -> list.getChildCount() == 1);
            screens.settle();
            // Touching the row opens the flow, which touch returns.
            Activity flow = screens.touch(list.getChildAt(0));
            ChatServers.waitFor(() -> ((TextView) flow.findViewById(R.id.flow_status)).getText().length() > 0);
            Activity info = screens.click("flow_patient");
            // Waits for the complaint text given in order.
            ChatServers.waitFor(() -> "胸闷".contentEquals(((TextView) info.findViewById(R.id.text_consultation_patient_desc)).getText()));
            screens.settle();
            ViewGroup photos = info.findViewById(R.id.grid_consultation_patient_desc_image);
            assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop()); // the complaint's two photos side by side
            RecyclerView rows = (RecyclerView) info.findViewById(R.id.recycler_view);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // down to the reminder below the photos and the record
            screens.settle();
            // Opens the dialog that asks the patient for more data.
            screens.touch(info.findViewById(R.id.add_patient_data));
            android.app.Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.text_summary)).setText("请补充检查报告");
            // Confirming sends the request, and success shows a toast.
            ask.findViewById(R.id.btn_ok).performClick();
            ChatServers.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
            // Back to the flow, then into its discussion and from there to the patient.
            screens.back();
            screens.click("flow_chat");
            Activity patient = screens.click("chat_patient");
            ChatServers.waitFor(() -> ((TextView) patient.findViewById(R.id.text_patient_name)).getText().toString().contains("王晓明"));
            screens.settle();
            assertTrue(((ViewGroup) screens.touch(patient.findViewById(R.id.line_patient_content)).findViewById(R.id.grid_view)).getChildAt(1).getHeight() > 1); // the complaint's photos show
            screens.back();
            // Opens the patient's history, whose list holds a header row and the records.
            Activity history = screens.touch(patient.findViewById(R.id.line_patient_history));
            RecyclerView records = (RecyclerView) history.findViewById(R.id.recycler_view);
            ChatServers.waitFor(() -> records.getChildCount() == 2); // header + the record the patient keeps
            screens.settle();
            // Touching the record row opens that record's editor.
            Activity record = screens.touch(records.getChildAt(1));
            assertEquals(PatientHistoryModifyActivity.class, record.getClass());
            ViewGroup grid = record.findViewById(R.id.grid_view);
            assertTrue(grid.getChildAt(0).getHeight() > 1 && grid.getChildAt(0).getBottom() <= grid.getHeight()); // the record's photo shows whole
            ((View) grid.getParent().getParent()).scrollBy(0, grid.getHeight()); // scrolled down to the date below the photo
            screens.settle();
            // Touching the date line must add a fragment tagged date_picker.
            screens.touch(record.findViewById(R.id.line_time));
            assertNotNull(((FragmentActivity) record).getSupportFragmentManager().findFragmentByTag("date_picker"));
            screens.back();
            // Back on the history screen, the health item opens the patient's basic data.
            assertEquals(PatientBasicInfoActivity.class, screens.touch(history.findViewById(R.id.patient_health_item)).getClass());
        } finally { // the app's home leaves the event bus, which outlives the test
            // Backs out of every screen, even after a failed assertion, so the home activity
            // finishes.
            while (screens.top() != null) {
                screens.back();
            }
        }
    }
}
