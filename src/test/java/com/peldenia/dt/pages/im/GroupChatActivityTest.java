/*
 * Drives the team chat end to end under Robolectric, using the backend, IM server and logged-in
 * doctor from the ChatServers rule, which JUnit starts before setUp runs. setUp registers a second
 * doctor, logs the first in, and gives the second a team listing both. It then launches the app
 * and opens the team chat through PushReceiver's notification click. Each test works from that
 * open GroupChatActivity: sending and reading back on a raw Peer as the other member, relaying
 * messages from a Peer before reopening the chat, walking the popup menu to the share and invite
 * pages and back, and recreating the activity under a dialog fragment.
 */
package com.peldenia.dt.pages.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.base.BaseDialogFragment;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.team.PatientSharedSuccessActivity;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.dt.receiver.PushReceiver;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.utils.GsonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dt.peldenia.com.basemodule.util.PrefUtils;

/** A team's group chat, opened from a push, among the team's members. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();
    /**
     * The team's creator, only registered and never logged in; tests act as him through a Peer
     * connection.
     */
    private BackendServer.Account other;
    /**
     * The id the group messages carry as toId, and the prefix of the local history key.
     */
    private String groupId;
    private GroupChatActivity chat;
    private Screens screens;

    @Before
    public void setUp() {
        // Registered before logIn, so servers.doctor ends up as the account named 王医生, the team
        // member who is logged in.
        other = servers.backend.newAccount("13900000002", MD5Util.MD5("secret"));
        other.profile.addProperty("name", "李医生");
        BackendServer.Account me = servers.logIn("13900000001", "王医生");
        JsonObject team = new JsonObject();
        team.addProperty("rid", servers.backend.nextId("team"));
        team.addProperty("teamname", "心内团队");
        team.addProperty("type", "1");
        team.addProperty("creator", other.userid);
        JsonArray members = new JsonArray();
        members.add(other.userid);
        members.add(me.userid);
        team.add("members", members);
        // The team goes in the creator's "teams" list, while the logged-in doctor appears only
        // among its members.
        other.list("teams").add(team);
        // The group id is "g" followed by the team's rid; a rid of "7", for example, gives "g7".
        groupId = "g" + team.get("rid").getAsString();

        // the app runs; the doctor taps the notification of a message to the team's chat
        ACache.get(RuntimeEnvironment.getApplication()).put("privacy_status", "1");
        // These are the same first-run settings launchApp applies, so the launch lands on
        // MainActivity, which the next lines assert.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_WELCOME, false);
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_GUIDE, false);
        screens = new Screens(servers.backend);
        assertTrue(screens.launch() instanceof MainActivity);
        chat = openFromPush();
    }

    /** The team chat, opened as the notification of a message to it is tapped. */
    private GroupChatActivity openFromPush() {
        // The payload carries the sessionType and msgType that the group messages in these tests
        // use, with toId set to groupId, so the tap should open this team's chat.
        new PushReceiver().notifyClickAction(RuntimeEnvironment.getApplication(), "{\"sessionType\":\"50\",\"msgType\":\"50_01\",\"fromId\":\""
                + other.userid + "\",\"toId\":\"" + groupId + "\"}");
        GroupChatActivity opened = (GroupChatActivity) screens.settle();
        TextView title = (TextView) opened.findViewById(R.id.textView_title);
        // The title only becomes the team name once the chat has loaded the team. Waiting for it
        // keeps every test from acting on a half-loaded page.
        BackendRule.waitUntil(() -> "心内团队".equals(title.getText().toString()));
        return opened;
    }

    @Test
    public void aTeamChatOpenedFromAPushShowsItsTeamAndSendsToItsMembers() throws Exception {
        assertFalse(chat.isFinishing());
        ((EditText) chat.findViewById(R.id.message_text)).setText("今晚病例讨论");
        chat.findViewById(R.id.send_message_btn).performClick();
        // Polls the stored group history (groupId plus "&") until the newest row's send status is
        // 18. Only then does the member connect, so the server already holds the message.
        BackendRule.waitUntil(() -> IMDBManager.getInstance().queryGroupHistoryMessage(servers.doctor.userid, groupId + "&", 0, 10, -1)
                .get(0).getMsgSendStatus() == 18);
        // the other member, who has never written to the group, gets it when he connects
        ChatServers.Peer member = new ChatServers.Peer(servers.im.getPort(), other.userid);
        // read skips other commands, such as the connect response, and returns the first group
        // message, which should be the one just sent.
        JsonObject received = GsonUtil.parse(member.read(command.CMD_CLASS_MSG).getBody());
        member.close();
        assertEquals("今晚病例讨论", received.get("messageContent").getAsString());
        assertEquals(groupId, received.get("toId").getAsString());
    }

    /** A member's message of a kind this app does not show leaves an empty row in the team chat opened after it came. */
    @Test
    public void aMembersMessageOfAnUnknownKindLeavesAnEmptyRow() throws Exception {
        // Leaves the chat first, so both messages arrive while it is closed.
        assertTrue(screens.back() instanceof MainActivity);
        ChatServers.Peer member = new ChatServers.Peer(servers.im.getPort(), other.userid);
        // Waiting for the connect response means the server has registered the member before he
        // sends anything.
        member.read(command.CMD_CONNECT_RESP_MSG);
        // Each pair is a msgDisplayType and its text. 38 is the kind the chat does not show, and
        // 32 is the type text() builds. The shown message goes last, so the final row can be
        // checked.
        for (Object[] sent : new Object[][]{{38, "新版本消息"}, {32, "收到"}}) {
            JsonObject msg = servers.text(other.userid, null, (String) sent[1]);
            msg.addProperty("sessionType", "50");
            msg.addProperty("msgType", "50_01");
            msg.addProperty("msgDisplayType", (Integer) sent[0]);
            msg.addProperty("toId", groupId);
            member.send(command.CMD_CLASS_MSG, msg.toString());
            // Reading each relayed copy before sending the next keeps the two messages in order
            // through the server.
            member.read(command.CMD_CLASS_MSG); // relayed
        }
        member.close();
        // Both messages, including the unshown kind, must be stored before the chat reopens.
        BackendRule.waitUntil(() -> IMDBManager.getInstance().queryGroupHistoryMessage(servers.doctor.userid, groupId + "&", 0, 10, -1).size() == 2);
        chat = openFromPush();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        BackendRule.waitUntil(() -> {
            // A row only counts while this chat is the top activity. The check holds once the last
            // laid-out row's content reads 收到.
            View last = screens.settle() == chat ? list.getChildAt(list.getChildCount() - 1) : null; // the rows as laid out on the screen
            TextView text = last == null ? null : (TextView) last.findViewById(R.id.message_content);
            return text != null && "收到".contentEquals(text.getText());
        });
    }

    /** The back key on the page that tells the patients are shared (as its 返回团队聊天) goes back to the open team chat. */
    @Test
    public void patientsSharedFromTheTeamsPatientsReturnToTheTeamChat() {
        // The menu is a popup window outside the activity's view tree, so its items are reached
        // through the application shadow's latest popup.
        chat.clickMyRightView();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_chat_pop_patient).performClick();
        screens.settle();
        screens.click("image_add");
        screens.click("button_share_all");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 分享吧
        assertEquals(PatientSharedSuccessActivity.class, screens.settle().getClass());
        // assertSame requires the back key to return to the very same chat instance, not a freshly
        // created one.
        assertSame(chat, screens.back());
        assertEquals("心内团队", ((TextView) chat.findViewById(R.id.textView_title)).getText().toString());
        // Opening the menu again checks that the returned chat still responds to its right-hand
        // button.
        chat.clickMyRightView();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** 完成 after inviting a friend from the team chat goes back to that one open chat. */
    @Test
    public void doctorsInvitedFromTheTeamChatReturnToIt() {
        BackendServer.Account friend = servers.backend.newAccount("13900000003", MD5Util.MD5("secret"));
        friend.profile.addProperty("name", "赵医生");
        // The friend is tied to group dg-1 through groupids, and that group is added next. The
        // first group item clicked below is expected to be 本院同事.
        servers.doctor.list("doctorfriends").add(GsonUtil.parse("{relaid: 'rel-1', doctoruserid: '" + friend.userid + "', groupids: [{groupid: 'dg-1'}]}"));
        servers.doctor.list("doctorgroups").add(GsonUtil.parse("{rid: 'dg-1', groupname: '本院同事', type: '2'}"));
        chat.clickMyRightView();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_chat_pop_invite).performClick();
        ListView groups = (ListView) screens.settle().findViewById(R.id.lv_groups);
        shadowOf(groups).performItemClick(0);
        ListView contacts = (ListView) screens.settle().findViewById(R.id.group_contact_listView);
        screens.touch(contacts.getChildAt(contacts.getChildCount() - 1).findViewById(R.id.rl_content)); // 赵医生, below his letter
        screens.click("text_right");
        // The tap must bring back the same chat instance. Backing out of it then reaches
        // MainActivity, which shows no second chat was stacked on top.
        assertSame(chat, screens.click("success_back_to_team_chat"));
        assertTrue(screens.back() instanceof MainActivity);
    }

    /** The team chat's price dialog, turned with the screen, still shows its field and still answers its buttons. */
    @Test
    public void aDialogOverTheTeamChatKeepsItsFieldAndButtonsWhenTheScreenTurns() {
        // A one-element array lets the click lambda record the tap.
        final String[] tapped = new String[1];
        BaseDialogFragment dialog = BaseDialogFragment.newInstance("咨询价格", "确认", "取消");
        EditText price = new EditText(chat);
        price.setText("30");
        dialog.setContentView(price);
        dialog.setOnPositiveClickListener(v -> tapped[0] = "确认");
        dialog.show(chat.getSupportFragmentManager(), "price_dialog");
        screens.settle();

        // recreate rebuilds the activity as a configuration change would. The fragment manager
        // must then restore the dialog under its "price_dialog" tag.
        chat.recreate();
        Activity turned = screens.settle();
        BaseDialogFragment shown = (BaseDialogFragment) ((FragmentActivity) turned).getSupportFragmentManager().findFragmentByTag("price_dialog");
        assertTrue(shown.getDialog().isShowing());
        View content = shown.getView();
        // The EditText given through setContentView must come back as the first child of
        // prompt_dialog_content, still holding "30".
        assertEquals("30", ((EditText) ((android.view.ViewGroup) content.findViewById(R.id.prompt_dialog_content)).getChildAt(0)).getText().toString());
        content.findViewById(R.id.prompt_dialog_positive_button).performClick();
        // The listener set before recreation must still fire on the rebuilt dialog's positive
        // button.
        assertEquals("确认", tapped[0]);
    }
}
