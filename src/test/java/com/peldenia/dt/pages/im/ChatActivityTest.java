package com.peldenia.dt.pages.im;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** I1: a service chat between the doctor (the app) and the patient (a second IM client); I3: a return visit's call. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();
    private ChatServers.Peer patient;
    private Intent intent;
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        servers.logIn("13900000001", "王医生");
        servers.service("p1", "sd1");
        patient = new ChatServers.Peer(servers.im.getPort(), "p1");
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
        intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(ChatActivity.buildArgs(entity));
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        patient.close();
    }

    @Test
    public void textGoesToThePatientAndTheAnswerShowsInTheList() throws Exception {
        MessageEntity sent = send("请按时服药");
        JsonObject relayed = GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody());
        assertEquals("请按时服药", relayed.get("messageContent").getAsString());
        assertEquals("sd1", relayed.get("serviceId").getAsString());
        waitForStatus(sent, 18);
        List<MessageEntity> stored = IMDBManager.getInstance().queryHistoryMessage(servers.doctor.userid, "p1&sd1", 0, 20, -1);
        assertEquals("请按时服药", stored.get(stored.size() - 1).getMsgContent());

        patient.send(command.CMD_COMMON_MSG, fromPatient("好的，谢谢医生").toString());
        assertTrue(waitForRow("好的，谢谢医生"));
    }

    @Test
    public void aWithdrawnMessageShowsAsWithdrawnOnBothSides() throws Exception {
        MessageEntity sent = send("剂量写错了");
        patient.read(command.CMD_COMMON_MSG);
        waitForStatus(sent, 18);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        int row = rowOf(list, sent);
        list.getAdapter().getView(row, null, list).findViewById(R.id.message_content).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(2);

        JsonObject notice = GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody());
        assertEquals("40_99", notice.get("msgType").getAsString());
        assertTrue(notice.get("payLoad").getAsString().contains(sent.getMsgId()));
        waitForStatus(sent, -1);
        assertTrue(sent.getMsgType().endsWith("_99"));
        for (MessageEntity stored : IMDBManager.getInstance().queryHistoryMessage(servers.doctor.userid, "p1&sd1", 0, 20, -1)) {
            assertTrue(stored.getMsgType().endsWith("_99") || !"剂量写错了".equals(stored.getMsgContent()));
        }
    }

    @Test
    public void aFailedSendCanBeResent() throws Exception {
        IMChatManager.getInstance().logoutService();
        MessageEntity failed = send("下周复诊");
        waitForStatus(failed, 19);

        servers.imLogIn(servers.doctor);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        list.getAdapter().getView(rowOf(list, failed), null, list).findViewById(R.id.message_state_failed).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下周复诊", GsonUtil.parse(patient.read(command.CMD_COMMON_MSG).getBody()).get("messageContent").getAsString());
        waitForStatus(failed, 18);
    }

    @Test
    public void theUnreadCountDropsWhenTheChatIsRead() throws Exception {
        controller.pause().stop().destroy();
        patient.send(command.CMD_COMMON_MSG, fromPatient("我发烧了").toString());
        ChatServers.waitFor(() -> unread() == 1);

        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        assertTrue(waitForRow("我发烧了"));
        ChatServers.waitFor(() -> unread() == 0);
    }

    /** I3: 发起回访 from the case file opens a return visit, whose chat offers the call. */
    @Test
    public void revisitFromTheCaseFileOpensAReturnVisitChatWithTheCallButton() throws Exception {
        PatientDaoTest.addPatient("13900000002");
        PatientCaseActivity caseFile = Robolectric.buildActivity(PatientCaseActivity.class, PatientCaseActivity.getStartIntentForCreateByPatientId(
                RuntimeEnvironment.getApplication(), servers.doctor.list("patients").get(0).get("patientid").getAsString())).setup().get();
        final RecyclerView record = (RecyclerView) caseFile.findViewById(R.id.patient_case_info_list);
        waitUntil(() -> record.getAdapter() != null && record.getAdapter().getItemCount() >= 1);
        caseFile.findViewById(R.id.btn_revisit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(caseFile).peekNextStartedActivity() != null);
        ChatActivity revisit = Robolectric.buildActivity(ChatActivity.class, shadowOf(caseFile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, revisit.findViewById(R.id.call_phone_lay).getVisibility());
        assertEquals("李秀英[回访]", ((TextView) revisit.findViewById(R.id.textView_title)).getText().toString());
    }

    private static int unread() {
        return IMMessageManager.getInstance().obtainSessionMessage("p1&sd1").getUnreadMessageCount();
    }

    private MessageEntity send(String text) {
        ((EditText) chat.findViewById(R.id.message_text)).setText(text);
        chat.findViewById(R.id.send_message_btn).performClick();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        return (MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private JsonObject fromPatient(String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", "p1-" + System.nanoTime());
        msg.addProperty("sessionType", "40");
        msg.addProperty("msgType", "40_01");
        msg.addProperty("msgDisplayType", 32);
        msg.addProperty("fromId", "p1");
        msg.addProperty("fromName", "张三");
        msg.addProperty("toId", servers.doctor.userid);
        msg.addProperty("serviceId", "sd1");
        msg.addProperty("messageContent", text);
        msg.addProperty("time", System.currentTimeMillis());
        return msg;
    }

    private static int rowOf(ListView list, MessageEntity msg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == msg) {
                return i;
            }
        }
        throw new AssertionError("not in the list: " + msg.getMsgContent());
    }

    /** Waits for the send state (18 sent, 19 failed), or with -1 for a withdraw. */
    private static void waitForStatus(MessageEntity msg, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (status == -1 ? !msg.getMsgType().endsWith("_99") : msg.getMsgSendStatus() != status) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean waitForRow(String text) throws InterruptedException {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        long end = System.currentTimeMillis() + 10000;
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
