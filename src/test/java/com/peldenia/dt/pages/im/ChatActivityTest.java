/*
 * Tests the service chat between a doctor and patient p1 for service detail sd1. The ChatServers
 * rule runs the servers; setUp logs the doctor in, creates the service, connects a second IM
 * client as the patient and opens ChatActivity with the order's entity. Messages go out through
 * send and are read on the patient's Peer, while the patient's sends come back into the chat's
 * list and are found with waitForRow. The tests that start from the app's home destroy the
 * activity setUp opened, launch the app through Screens and reach the chat through openRow.
 * tearDown destroys the activity only if it is still alive, then closes the peer.
 */
package com.peldenia.dt.pages.im;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A service chat between the doctor (the app) and the patient (a second IM client); a return visit's call. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();
    private ChatServers.Peer patient;
    private Intent intent;
    /**
     * Controller of the chat opened in setUp; tests that reach the chat another way destroy it
     * first, which tearDown checks for.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        servers.logIn("13900000001", "王医生");
        servers.service("p1", "sd1");
        patient = new ChatServers.Peer(servers.im.getPort(), "p1");
        // The patient's connect response is read and dropped, so the reads in the tests start with
        // chat messages.
        patient.read(command.CMD_CONNECT_RESP_MSG);
        DoctorUpcomingEntiry entity = new DoctorUpcomingEntiry();
        entity.setAgentid("p1");
        entity.setPatientid("p1");
        entity.setPatientname("张三");
        entity.setServicedetailid("sd1");
        entity.setOrderid("osd1");
        entity.setStatus("1");
        entity.setCode("specialty");
        entity.setIschat("1");
        // buildArgs turns the order's entity into the extras the chat is started with.
        intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(ChatActivity.buildArgs(entity));
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        patient.close();
    }

    @Test
    public void textGoesToThePatientAndTheAnswerShowsInTheList() throws Exception {
        MessageEntity sent = send("请按时服药");
        // The patient's client must receive the text together with the service id sd1.
        JsonObject relayed = GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody());
        assertEquals("请按时服药", relayed.get("messageContent").getAsString());
        assertEquals("sd1", relayed.get("serviceId").getAsString());
        // Status 18 means sent; the message is then read back from the stored history of session
        // p1&sd1, where it must be the last one.
        waitForStatus(sent, 18);
        List<MessageEntity> stored = IMDBManager.getInstance().queryHistoryMessage(servers.doctor.userid, "p1&sd1", 0, 20, -1);
        assertEquals("请按时服药", stored.get(stored.size() - 1).getMsgContent());

        patient.send(command.CMD_COMMON_MSG, servers.text("p1", "sd1", "好的，谢谢医生").toString());
        assertTrue(waitForRow("好的，谢谢医生"));
        // a kind of message this app does not show leaves an empty row
        JsonObject unknown = servers.text("p1", "sd1", "新版本消息");
        // waitForRow checks the adapter's items, not the drawn rows, so the content is found even
        // though the row shows nothing.
        unknown.addProperty("msgDisplayType", 38);
        patient.send(command.CMD_COMMON_MSG, unknown.toString());
        assertTrue(waitForRow("新版本消息"));
    }

    @Test
    public void aWithdrawnMessageShowsAsWithdrawnOnBothSides() throws Exception {
        MessageEntity sent = send("剂量写错了");
        patient.read(command.CMD_COMMON_MSG);
        waitForStatus(sent, 18);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        int row = rowOf(list, sent);
        // getView builds the message's row outside the layout, and a long click on its content
        // opens the menu, whose item 2 is clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.message_content).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(2);

        // The patient receives a notice of type 40_99 whose payload names the withdrawn message's
        // id.
        JsonObject notice = GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody());
        assertEquals("40_99", notice.get("msgType").getAsString());
        assertTrue(notice.get("payLoad").getAsString().contains(sent.getMsgId()));
        waitForStatus(sent, -1);
        assertTrue(sent.getMsgType().endsWith("_99"));
        // No stored message may keep the withdrawn text unless its type ends with _99.
        for (MessageEntity stored : IMDBManager.getInstance().queryHistoryMessage(servers.doctor.userid, "p1&sd1", 0, 20, -1)) {
            assertTrue(stored.getMsgType().endsWith("_99") || !"剂量写错了".equals(stored.getMsgContent()));
        }
    }

    @Test
    public void aFailedSendCanBeResent() throws Exception {
        // With the IM service logged out the send fails, reaching status 19.
        IMChatManager.getInstance().logoutService();
        MessageEntity failed = send("下周复诊");
        waitForStatus(failed, 19);

        servers.imLogIn(servers.doctor);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // The failed mark asks whether to resend; the positive button confirms, and idling the
        // looper runs the resend.
        list.getAdapter().getView(rowOf(list, failed), null, list).findViewById(R.id.message_state_failed).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下周复诊", GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody()).get("messageContent").getAsString());
        waitForStatus(failed, 18);
    }

    /** From the home row: what came before the chat opened is listed, the newest page first, and pulling down adds the older ones. */
    @Test
    public void theHomeRowOpensTheChatWithItsStoredMessagesPageByPage() throws Exception {
        // With the chat closed, the patient's message stays unread, and the count reaching 1 shows
        // it was stored.
        controller.pause().stop().destroy();
        patient.send(command.CMD_COMMON_MSG, servers.text("p1", "sd1", "医生您好，我最近总是头痛").toString());
        ChatServers.waitFor(() -> unread() == 1);
        Screens screens = ChatServers.launchApp(); // its row, with the newest message, comes first
        RecyclerView home = (RecyclerView) screens.top().findViewById(R.id.recycler_view);
        chat = openRow(screens, home);
        assertTrue(waitForRow("医生您好，我最近总是头痛"));
        // Opening the chat must bring the unread count of the session back to 0.
        ChatServers.waitFor(() -> unread() == 0);

        // With these 27 there are 28 messages; reopened, the chat lists the newest 20 (消息8 to
        // 消息27), so 消息8 is the oldest shown, and pulling down adds the other 8.
        for (int i = 1; i <= 27; i++) {
            patient.send(command.CMD_COMMON_MSG, servers.text("p1", "sd1", "消息" + i).toString());
        }
        assertTrue(waitForRow("消息27"));
        screens.back();
        chat = openRow(screens, home);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        assertEquals(20, messageRows(list));
        assertTrue(waitForRow("消息8"));
        pullDown(list);
        assertEquals(28, messageRows(list));
        assertTrue(waitForRow("医生您好，我最近总是头痛"));
        screens.back();
    }

    /** The red packet offered in a chat from the home row opens at a touch of its button and shows its money; opened, it is offered no more. */
    @Test
    public void theChatsRedPacketOpensWhenItsButtonIsTouched() throws Exception {
        controller.pause().stop().destroy();
        Screens screens = ChatServers.launchApp(servers.backend);
        RecyclerView home = (RecyclerView) screens.top().findViewById(R.id.recycler_view);
        chat = openRow(screens, home);
        ChatServers.waitFor(() -> chat.findViewById(R.id.iv_click_red_package).isShown());
        // the packet spins until the open answer lands (for ever on a device; the host ends a spin after one turn and
        // draws frames at once): here frames come only as the screens let time pass, which they don't while it is on its way
        ShadowChoreographer.setPaused(true);
        screens.touch(chat.findViewById(R.id.iv_click_red_package));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its last turns and the opening
        ShadowChoreographer.setPaused(false);
        // Money text in the packet's view shows that it opened.
        ChatServers.waitFor(() -> ((android.widget.TextView) chat.findViewById(R.id.tv_red_pkg_money)).length() > 0);
        screens.back();
        chat = openRow(screens, home);
        // After the chat is reopened, the backend and the screens are settled before checking that
        // the packet's button is gone.
        com.peldenia.dt.BackendRule.settle(servers.backend);
        screens.settle();
        assertFalse(chat.findViewById(R.id.iv_click_red_package).isShown());
        screens.back();
    }

    /** The patient of an order a new doctor gets at first log-in (the top home row) is his: the chat's menu opens his case file. */
    @Test
    public void anOrdersChatOpensItsPatientsCaseFile() throws Exception {
        controller.pause().stop().destroy();
        Screens screens = ChatServers.launchApp();
        chat = openRow(screens, (RecyclerView) screens.top().findViewById(R.id.recycler_view));
        // The chat's right view opens a popup menu whose patient history item starts the case
        // file; its first row must name 张三.
        chat.clickMyRightView();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_patient_history).performClick();
        final RecyclerView record = (RecyclerView) screens.settle().findViewById(R.id.patient_case_info_list);
        ChatServers.waitFor(() -> record.getAdapter() != null && record.findViewHolderForAdapterPosition(0) != null
                && "张三".contentEquals(((TextView) record.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText()));
        screens.back();
        screens.back();
    }

    /** 结束服务 from an order's chat, then 管理患者: the group ticked on 选择分组 shows on the group row. */
    @Test
    public void aGroupTickedAfterEndingTheServiceShowsOnPatientManagement() throws Exception {
        controller.pause().stop().destroy();
        JsonObject group = new JsonObject();
        group.addProperty("rid", "g9");
        group.addProperty("groupname", "高血压");
        group.addProperty("type", "1");
        group.addProperty("issystem", 0);
        // A group g9 that is not a system group is added to the doctor's records before launch, so
        // it is among the choices.
        servers.doctor.list("patientgroups").add(group);
        Screens screens = ChatServers.launchApp(servers.backend);
        chat = openRow(screens, (RecyclerView) screens.top().findViewById(R.id.recycler_view));
        chat.clickMyRightView();
        // The finish order item asks for confirmation, which the positive button gives.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_finish_order).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        screens.touch(screens.top().findViewById(R.id.patient_manage_btn));
        Activity manage = screens.touch(screens.top().findViewById(R.id.consult_group_layout));
        ListView list = (ListView) manage.findViewById(R.id.patient_group_list);
        screens.touch(list.getChildAt(1)); // a finger ticks 高血压 (row 0 is 新建分组)
        // Accepting returns to patient management, which must show the picked group's name.
        manage = screens.touch(manage.findViewById(R.id.accept_btn));
        assertTrue(manage instanceof PatientManageActivity);
        assertEquals("高血压", ((TextView) manage.findViewById(R.id.patient_group_tv)).getText().toString());
        screens.back();
    }

    /** Back from the follow-up plan that an order's chat opens returns to that chat, with its patient. */
    @Test
    public void backFromThePlanOpenedInAnOrdersChatReturnsToThatChat() throws Exception {
        controller.pause().stop().destroy();
        JsonObject plan = new JsonObject();
        plan.addProperty("rid", "f1");
        plan.addProperty("url", servers.backend.address() + "/page/followupplan?rid=f1");
        servers.doctor.list("followups").add(plan);
        servers.doctor.list("patients").get(0).addProperty("flowupid", "f1"); // 张三, the top order's patient
        Screens screens = ChatServers.launchApp();
        chat = openRow(screens, (RecyclerView) screens.top().findViewById(R.id.recycler_view));
        // The button is clicked on every poll until a started activity has been recorded.
        ChatServers.waitFor(() -> {
            chat.findViewById(R.id.attending_nurse_service_btn).performClick();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        assertTrue(screens.settle() instanceof FollowUpWebActivity);
        // Back returns the chat, whose title shows the patient's name and the service kind.
        ChatActivity back = (ChatActivity) screens.back();
        assertEquals("张三[图文]", ((TextView) back.findViewById(R.id.textView_title)).getText().toString());
        screens.back();
    }

    /** A template added from an order's chat (模板), then changed (修改), shows its new text when the templates open again. */
    @Test
    public void aChangedTemplateKeepsItsNewTextWhenTheTemplatesOpenAgain() throws Exception {
        controller.pause().stop().destroy();
        Screens screens = ChatServers.launchApp();
        chat = openRow(screens, (RecyclerView) screens.top().findViewById(R.id.recycler_view));
        // Opens the templates, then the add screen, types the text and taps its add row, which
        // asks for a group.
        screens.click("show_template_btn");
        screens.click("image_right");
        screens.type("im_reply_temp_add_text", "请按时服药");
        screens.click("im_reply_temp_add_linear");
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(kinds).clickOnItem(1); // 模板, the first group of the list
        kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        // text_right opens the template list; touching the first group row expands it, so child
        // row 1 is the template just added.
        ExpandableListView templates = (ExpandableListView) screens.click("text_right").findViewById(R.id.reply_temp_group_listview);
        screens.touch(templates.getChildAt(0));
        templates.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 修改
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("请饭后服药");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        // Back from the template list must land on the same chat.
        assertEquals(chat, screens.back());

        templates = (ExpandableListView) screens.click("show_template_btn").findViewById(R.id.reply_temp_group_listview);
        screens.touch(templates.getChildAt(0));
        assertEquals("请饭后服药", ((TextView) templates.getChildAt(1).findViewById(R.id.reply_temp_text)).getText().toString());
        screens.back();
        screens.back();
    }

    private static ChatActivity openRow(Screens screens, RecyclerView home) {
        // The home list is laid out 4000 pixels high on every poll, so its rows exist. The poll
        // waits for six items and for the row at position 3 to be bound with its name view; that
        // row is the order's chat, and clicking it then settling returns the chat opened.
        ChatServers.waitFor(() -> layOut(home, 4000) && home.getAdapter().getItemCount() == 6 // with two of the doctor's orders
                && home.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_name) != null);
        home.findViewHolderForAdapterPosition(3).itemView.performClick();
        return (ChatActivity) screens.settle();
    }

    /**
     * Measures and lays the view out 1080 wide at the given height, and returns true only so that
     * it can sit inside a waitFor condition.
     */
    private static boolean layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return true;
    }

    /** Scrolls the list to its top and drags it down, as a finger pulling for older messages. */
    private static void pullDown(ListView list) {
        // The list is laid out both before and after setSelection(0), so the first row is at the
        // top when the drag starts.
        layOut(list, 1200);
        list.setSelection(0);
        layOut(list, 1200);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, a move to 600 and an up at 600, all at x 500 with one event time: a 500
        // pixel drag downward.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 500, step[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int messageRows(ListView list) {
        int rows = 0;
        // Only MessageEntity items are counted; the adapter's other items are left out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += list.getAdapter().getItem(i) instanceof MessageEntity ? 1 : 0;
        }
        return rows;
    }

    /** A picked photo is uploaded to the file storage and reaches the patient with its url. */
    @Test
    public void aPhotoReachesThePatientWithTheUrlOfItsUpload() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // Three known bytes are written so that the upload can be compared byte for byte.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        chat.findViewById(R.id.select_photo_btn).performClick();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // The picker's result is delivered by hand with the picked path under
        // extra_string_array_list.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_string_array_list", picked));
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        waitForStatus((MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1), 18);
        // The url in the relayed content is made fetchable by FrescoImageLoader.toUrl with the
        // PRIVATE bucket, and the download must return the same three bytes.
        JsonObject relayed = GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody());
        String url = GsonUtil.parse(relayed.get("messageContent").getAsString()).get("url").getAsString();
        try (InputStream in = new URL(FrescoImageLoader.toUrl(url, BucketType.PRIVATE)).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, new byte[]{(byte) in.read(), (byte) in.read(), (byte) in.read()});
        }
    }

    /** 发起回访 from the case file opens a return visit, whose chat offers the call. */
    @Test
    public void revisitFromTheCaseFileOpensAReturnVisitChatWithTheCallButton() throws Exception {
        PatientDaoTest.addPatient("13900000002");
        // The case file opens for the patient id that is last in the doctor's patients list.
        PatientCaseActivity caseFile = Robolectric.buildActivity(PatientCaseActivity.class, PatientCaseActivity.getStartIntentForCreateByPatientId(
                RuntimeEnvironment.getApplication(), servers.doctor.list("patients").get(servers.doctor.list("patients").size() - 1).get("patientid").getAsString())).setup().get();
        final RecyclerView record = (RecyclerView) caseFile.findViewById(R.id.patient_case_info_list);
        waitUntil(() -> record.getAdapter() != null && record.getAdapter().getItemCount() >= 1);
        caseFile.findViewById(R.id.btn_revisit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(caseFile).peekNextStartedActivity() != null);
        ChatActivity revisit = Robolectric.buildActivity(ChatActivity.class, shadowOf(caseFile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, revisit.findViewById(R.id.call_phone_lay).getVisibility());
        assertEquals("李秀英[回访]", ((TextView) revisit.findViewById(R.id.textView_title)).getText().toString());
        // 我要拨打 places the call: the button counts down
        com.peldenia.dt.BackendRule.settle(servers.backend); // the patient's details have come
        revisit.findViewById(R.id.call_phone_lay).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Placing the call shows call_phone_text on the button.
        waitUntil(() -> revisit.findViewById(R.id.call_phone_text).isShown());
    }

    /** A phone consultation, opened from the patients' consultations, calls through the phone assistant. */
    @Test
    public void aPhoneConsultationsChatCallsThroughThePhoneAssistant() throws Exception {
        com.peldenia.dt.pages.team.PatientCommunicateActivity talks = Robolectric.buildActivity(com.peldenia.dt.pages.team.PatientCommunicateActivity.class).setup().get();
        final ListView list = ((com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView) talks.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            // The consultation of the patient named 钱一 is clicked by its adapter position.
            if ("钱一".equals(((com.peldenia.dt.entities.visit.PatientMessageItemEntity) list.getAdapter().getItem(i)).getPatientname())) {
                list.performItemClick(null, i, 0);
            }
        }
        ChatActivity phone = Robolectric.buildActivity(ChatActivity.class, shadowOf(talks).getNextStartedActivity()).setup().get();
        assertEquals("钱一[电话]", ((TextView) phone.findViewById(R.id.textView_title)).getText().toString());
        // The call button asks for confirmation, and after the positive button the call text must
        // show.
        phone.findViewById(R.id.call_phone_lay).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> phone.findViewById(R.id.call_phone_text).isShown());
    }

    /**
     * The unread count IMMessageManager holds for session p1&sd1.
     */
    private static int unread() {
        return IMMessageManager.getInstance().obtainSessionMessage("p1&sd1").getUnreadMessageCount();
    }

    private MessageEntity send(String text) {
        ((EditText) chat.findViewById(R.id.message_text)).setText(text);
        chat.findViewById(R.id.send_message_btn).performClick();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // The message just sent is the adapter's last item, returned so that its status can be
        // watched.
        return (MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static int rowOf(ListView list, MessageEntity msg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity: the item must be the same object the caller holds.
            if (list.getAdapter().getItem(i) == msg) {
                return i;
            }
        }
        throw new AssertionError("not in the list: " + msg.getMsgContent());
    }

    /** Waits for the send state (18 sent, 19 failed), or with -1 for a withdraw. */
    private static void waitForStatus(MessageEntity msg, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms, running the main looper's queued work each round so that status
        // changes land; after 10 seconds the assertion fails the test.
        while (status == -1 ? !msg.getMsgType().endsWith("_99") : msg.getMsgSendStatus() != status) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean waitForRow(String text) throws InterruptedException {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        long end = System.currentTimeMillis() + 10000;
        // Same polling as waitForStatus, but it returns false on timeout so that the caller
        // asserts, matching items by their content.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MessageEntity && text.equals(((MessageEntity) item).getMsgContent())) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }
}
