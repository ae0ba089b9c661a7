/*
 * Checks which screen a push payload opens. The first test passes payload strings to
 * PushReceiver.action and reads the intent Robolectric recorded for each, checking the activity
 * class and the extra that names the session. The second test logs in through the ChatServers rule
 * and adds a second doctor account with a raw Peer connection. It broadcasts a clicked push to
 * XiaoMiPushReceiver, then follows the opened chat through a sent message, a received reply and
 * the info screen.
 */
package com.peldenia.dt.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.pages.login.SplashActivity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each push payload opens its screen through PushReceiver and NotifyIntent. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * A JUnit rule, so ChatServers is applied around each test method; the second test reaches the
     * backend and IM servers only through it.
     */
    @Rule
    public final ChatServers servers = new ChatServers();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPayloadKindOpensItsScreen() {
        // Payloads here and at 45 have the same session and message type. This one carries a
        // serviceId and must open ChatActivity; the one without it must open DoctorChatActivity.
        Intent service = open("{\"sessionType\":\"40\",\"msgType\":\"40_01\",\"fromId\":\"p1\",\"serviceId\":\"sd1\"}");
        assertEquals(ChatActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("sd1", service.getStringExtra("SERVICE_ID"));

        Intent doctor = open("{\"sessionType\":\"40\",\"msgType\":\"40_01\",\"fromId\":\"1002\",\"fromName\":\"Dr B\"}");
        assertEquals(DoctorChatActivity.class.getName(), doctor.getComponent().getClassName());
        // The doctor session id is fromId followed by "&", so "1002" becomes "1002&", the same
        // form IMChatManagerTest uses for "2002&".
        assertEquals("1002&", doctor.getStringExtra("arg_session_id"));

        // Session type 50 is a group chat, and the group id is taken from toId ("t9"), not from
        // fromId.
        Intent group = open("{\"sessionType\":\"50\",\"msgType\":\"50_01\",\"fromId\":\"1002\",\"toId\":\"t9\"}");
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("t9", group.getStringExtra("GROUP_ID"));

        // A payload that is not JSON still starts an activity: SplashActivity is the fallback.
        assertEquals(SplashActivity.class.getName(), open("not a message").getComponent().getClassName());
    }

    /** A Xiaomi push from another doctor opens the chat with him under his name; what is typed reaches him, his reply shows and 医生信息 opens his info. */
    @Test
    public void aDoctorsPushOpensTheChatWithHim() throws Exception {
        servers.logIn("13900000001", "王医生");
        // The password is stored as the MD5 of "secret"; only other.userid is used afterwards, as
        // the peer's id and the sender of both texts.
        BackendServer.Account other = servers.backend.newAccount("13900000005", MD5Util.MD5("secret"));
        other.profile.addProperty("name", "赵医生");
        ChatServers.Peer peer = new ChatServers.Peer(servers.im.getPort(), other.userid);
        // Blocks until the server answers the peer's connect, so the peer is connected before the
        // app sends it anything.
        peer.read(command.CMD_CONNECT_RESP_MSG);
        Screens screens = ChatServers.launchApp();
        // The push content is the same JSON that servers.text builds for the IM connection, sent
        // from the other doctor.
        String push = servers.text(other.userid, null, "会诊的事想和您商量").toString();
        // Type "clicked" stands for the user tapping the notification; the receiver must turn it
        // into a started activity.
        app.sendBroadcast(new Intent(app, XiaoMiPushReceiver.class).putExtra("type", "clicked").putExtra("content", push));
        // The cast fails the test if the screen that settled on top is anything other than the
        // doctor chat.
        DoctorChatActivity chat = (DoctorChatActivity) screens.settle();
        TextView title = (TextView) chat.findViewById(R.id.textView_title);
        // The title is filled in after the screen opens, so the test polls for the name set on the
        // profile at 61.
        ChatServers.waitFor(() -> "赵医生".contentEquals(title.getText()));

        ((EditText) chat.findViewById(R.id.message_text)).setText("请讲");
        chat.findViewById(R.id.send_message_btn).performClick();
        // read skips packets with other commands until the relayed chat message arrives; its JSON
        // body must carry the typed text.
        assertEquals("请讲", GsonUtil.parse(peer.read(command.CMD_COMMON_MSG).getBody()).get("messageContent").getAsString());
        peer.send(command.CMD_COMMON_MSG, servers.text(other.userid, null, "会诊时间改到下午三点").toString());
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // The reply arrives asynchronously, so the test waits until the last item in the message
        // list holds it.
        ChatServers.waitFor(() -> "会诊时间改到下午三点".equals(((MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getMsgContent()));
        // Tapping text_right opens the info screen; its name view is filled asynchronously like
        // the title.
        TextView name = (TextView) screens.click("text_right").findViewById(R.id.name);
        ChatServers.waitFor(() -> "赵医生".contentEquals(name.getText()));
        // Two backs close the info screen and then the chat before the peer's socket is closed.
        screens.back();
        screens.back();
        peer.close();
    }

    /**
     * Runs the receiver synchronously, then takes the next recorded started activity. Each call
     * consumes one intent, so the four calls in the first test each see their own.
     */
    private Intent open(String payload) {
        new PushReceiver().action(app, payload);
        return shadowOf(app).getNextStartedActivity();
    }
}
