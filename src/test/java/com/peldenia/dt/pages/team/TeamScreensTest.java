/*
 * Robolectric tests of team screens, built on DoctorsTestBase, whose me and other accounts,
 * backend and helpers they use. Most tests build one activity, act on it, take the Intent it
 * started with awaitStarted and build the next activity from that, following a flow screen by
 * screen. Others launch the app through ChatServers.launchApp and move with a Screens object.
 * Results are checked on the JSON lists the backend keeps per account, such as teams,
 * teampatients:<team rid> and followups, which the tests also fill directly before acting. item,
 * shared and befriendInGroup build those records, and teamPatientsFromChat reaches a team chat's
 * patient list, where several tests start.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorsTestBase;
import com.peldenia.dt.pages.followup.CreateSuccessActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.patient.PatientTagActivity;
import com.peldenia.dt.pages.patient.ShowPatientInfoActivity;
import com.peldenia.dt.pages.visit.TeamPatientActivity;
import com.peldenia.dt.receiver.PushReceiver;
import com.peldenia.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import static com.peldenia.dt.BackendRule.await;
import static com.peldenia.dt.BackendRule.waitUntil;
import static com.peldenia.dt.pages.patient.PatientScreensTest.reading;
import static com.peldenia.dt.pages.patient.PatientScreensTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a team, its members, invitations, shared patients and team consultations, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest extends DoctorsTestBase {

    /**
     * Builds the TeamItem a screen expects from a stored team's rid and name; iscreator picks the
     * view, "0" showing 退出团队 and "1" showing 解散团队 in the quit test.
     */
    private static TeamItem item(JsonObject team, String iscreator) {
        TeamItem item = new TeamItem();
        item.rid = team.get("rid").getAsString();
        item.teamname = team.get("teamname").getAsString();
        // Every item gets type "2", whatever the stored team says.
        item.type = "2";
        item.iscreator = iscreator;
        return item;
    }

    @Test
    public void aTeamTypeLeadsToNamingTheTeamAndItIsCreatedOnlyWithAPriceInRange() {
        // Built with no extras, the start of the flow from the user's team page.
        MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        mine.findViewById(R.id.my_team_create).performClick();
        CreateTeamTypeActivity types = Robolectric.buildActivity(CreateTeamTypeActivity.class, awaitStarted(mine)).setup().get();
        final ListView list = (ListView) types.findViewById(R.id.team_list);
        // The team types come from the server; four rows are awaited before picking one.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Row 1 leads to the description screen whose create button passes team_type 2, checked
        // next.
        shadowOf(list).performItemClick(1);
        CreateTeamTypeDescActivity desc = Robolectric.buildActivity(CreateTeamTypeDescActivity.class, awaitStarted(types)).setup().get();
        desc.findViewById(R.id.btn_create_team_for_type).performClick();
        // Only the Intent's extra is checked; the naming screen is skipped by building the price
        // screen's Intent by hand.
        assertEquals(2, awaitStarted(desc).getIntExtra("team_type", 0));

        Intent price = new Intent().putExtra("team_type", 2).putExtra("reqTeamName", "心内团队").putExtra("reqTeamDes", "简介");
        CreateTeamSettingPriceActivity setting = Robolectric.buildActivity(CreateTeamSettingPriceActivity.class, price).setup().get();
        // The allowed range 10-500 may appear on either label, so both are accepted.
        waitUntil(() -> ((TextView) setting.findViewById(R.id.price_range_lable)).getText().toString().contains("10-500")
                || ((TextView) setting.findViewById(R.id.tv_price_unit)).getText().toString().contains("10-500"));
        // 600 is above 500, so saving must be refused and no team stored.
        type(setting, R.id.et_price, "600");
        setting.clickMyTextViewRight();
        assertTrue(me.list("teams").isEmpty());
        // 50 is inside 10-500, so saving stores the team and moves on to the finish screen.
        type(setting, R.id.et_price, "50");
        setting.clickMyTextViewRight();
        Intent finish = awaitStarted(setting);
        assertEquals(CreateTeamFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The stored price is kept as text.
        assertEquals("50", me.list("teams").get(0).get("price").getAsString());
    }

    @Test
    public void aMemberWhoQuitsIsGoneFromTheMembersAndTheCreatorDissolvesTheTeam() {
        JsonObject team = team(other, "心内团队", other, me);
        TeamDoctorActivity members = Robolectric.buildActivity(TeamDoctorActivity.class,
                new Intent().putExtra(TeamDoctorActivity.TEAM, item(team, "0"))).setup().get();
        final ListView rows = (ListView) members.findViewById(R.id.doctor_team_listView);
        // Both member names must be listed before acting, since the list loads from the server.
        waitUntil(() -> textOf(rows, "李四") && textOf(rows, "张三"));
        assertEquals("退出团队", ((TextView) members.findViewById(R.id.quit_team)).getText().toString());
        members.findViewById(R.id.quit_team).performClick();
        // The quit asks for confirmation; only the positive button sends it.
        clickPositive();
        waitUntil(members::isFinishing);
        // The stored team no longer lists me among its members.
        assertFalse(team.getAsJsonArray("members").contains(new JsonPrimitive(me.userid)));

        // Logged in as other, the team's creator, the same button now dissolves the team.
        backend.logIn(other);
        TeamDoctorActivity mine = Robolectric.buildActivity(TeamDoctorActivity.class,
                new Intent().putExtra(TeamDoctorActivity.TEAM, item(team, "1"))).setup().get();
        assertEquals("解散团队", ((TextView) mine.findViewById(R.id.quit_team)).getText().toString());
        mine.findViewById(R.id.quit_team).performClick();
        clickPositive();
        waitUntil(mine::isFinishing);
        // Dissolving removes the team from the creator's stored teams.
        assertTrue(other.list("teams").isEmpty());
    }

    @Test
    public void invitedFriendsJoinAndTheNewTeamIsPreviewedFromMyTeams() {
        // The invite screens list friends by doctor group, so other is made a friend inside a
        // group first.
        befriendInGroup("dg-invite", "本院同事");
        JsonObject team = team(me, "心内团队", me);
        CreateTeamFinishActivity created = Robolectric.buildActivity(CreateTeamFinishActivity.class,
                new Intent().putExtra(CreateTeamFinishActivity.REQ_TEAM_ITEM, item(team, "1"))).setup().get();
        created.findViewById(R.id.btn_visit_friend_add).performClick();
        InviteGroupsActivity groups = Robolectric.buildActivity(InviteGroupsActivity.class, awaitStarted(created)).setup().get();
        final ListView groupRows = (ListView) groups.findViewById(R.id.lv_groups);
        waitUntil(() -> groupRows.getAdapter() != null && textOf(groupRows, "本院同事"));
        // The group's row is found by its text since the list's order is the server's.
        shadowOf(groupRows).performItemClick(positionOf(groupRows, "本院同事"));
        InviteDoctorContactsActivity invite = Robolectric.buildActivity(InviteDoctorContactsActivity.class, awaitStarted(groups)).setup().get();
        // Tapping the row's content area selects the friend; the right-hand text then sends the
        // invitation.
        rowOf((ListView) invite.findViewById(R.id.group_contact_listView), "李四").findViewById(R.id.rl_content).performClick();
        invite.clickMyTextViewRight();
        Intent success = awaitStarted(invite);
        // other is added to the stored members as soon as the invite succeeds.
        assertTrue(team.getAsJsonArray("members").contains(new JsonPrimitive(other.userid)));

        DoctorInvitedSuccessActivity done = Robolectric.buildActivity(DoctorInvitedSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.success_back_to_team_chat).performClick();
        // The success screen's button returns to the team page by a new Intent, which builds
        // MyTeamActivity again.
        Intent back = awaitStarted(done);
        assertEquals(MyTeamActivity.class.getName(), back.getComponent().getClassName());
        MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class, back).setup().get();
        mine.findViewById(R.id.my_team_preview).performClick();
        TeamPreviewActivity preview = Robolectric.buildActivity(TeamPreviewActivity.class, awaitStarted(mine)).setup().get();
        // The preview counts two members: the creator and the invited friend.
        waitUntil(() -> ((TextView) preview.findViewById(R.id.textView_number)).getText().toString().startsWith("2名成员"));
    }

    @Test
    public void theFriendsOfAGroupAreInvitedFromTheOlderInviteScreen() {
        befriendInGroup("dg-colleagues", "同事");
        JsonObject team = team(me, "心内团队", me);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, new Intent()
                .putExtra(InviteActivity.ARG_TEAM_ID, team.get("rid").getAsString()).putExtra("team_item", item(team, "1"))).setup().get();
        final ListView groups = (ListView) invite.findViewById(R.id.lv_groups);
        waitUntil(() -> groups.getAdapter() != null && textOf(groups, "同事"));
        // The last row is the group created for this test.
        shadowOf(groups).performItemClick(groups.getAdapter().getCount() - 1);
        InviteOrShareActivity friends = Robolectric.buildActivity(InviteOrShareActivity.class, awaitStarted(invite)).setup().get();
        final ListView rows = (ListView) friends.findViewById(R.id.group_contact_listView);
        waitUntil(() -> rows.getAdapter() != null && textOf(rows, "李四"));
        rowOf(rows, "李四").findViewById(R.id.rl_content).performClick();
        friends.clickMyTextViewRight();
        // The success screen is started only after the invite request succeeds.
        assertEquals(DoctorInvitedSuccessActivity.class.getName(), awaitStarted(friends).getComponent().getClassName());
        assertTrue(team.getAsJsonArray("members").contains(new JsonPrimitive(other.userid)));
    }

    /** A group left empty while its invite list was away shows no rows on return (the reload crashed on the old rows). */
    @Test
    public void aGroupEmptiedWhileAwayShowsNoRowsOnReturn() {
        befriendInGroup("dg-colleagues", "同事");
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<InviteOrShareActivity> friends = Robolectric.buildActivity(InviteOrShareActivity.class,
                new Intent().putExtra(InviteOrShareActivity.ARG_GROUP_ID, "dg-colleagues")).setup();
        final ListView rows = (ListView) friends.get().findViewById(R.id.group_contact_listView);
        waitUntil(() -> textOf(rows, "李四"));
        // Dropping the friend's only group link makes the group empty on the backend while the
        // screen still shows the old row.
        me.list("doctorfriends").get(0).getAsJsonArray("groupids").remove(0);
        // Pausing and resuming makes the screen load its rows again.
        friends.pause().resume();
        // A count equal to the header count means no friend rows remain.
        waitUntil(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount());
    }

    /** The share picker does not stay covered by its loading view when the patient-list version check is refused. */
    @Test
    public void theSharePickerIsNotLeftLoadingWhenTheVersionCheckIsRefused() {
        // Every getdataversion call now fails with code 1001, so the picker never gets its version
        // reply.
        server.on("v1/urv", "getdataversion", call -> {
            throw new BackendServer.Fail("1001", "稍后再试");
        });
        InvitePatientContactsActivity picker = Robolectric.buildActivity(InvitePatientContactsActivity.class,
                new Intent().putExtra("arg_is_invite", false).putExtra("PATIENT_TYPE", "other")).setup().get();
        // The loading view must be taken off its parent even though the request failed.
        waitUntil(() -> picker.getLoadingView().getParent() == null);
    }

    /** A patient of the sharer's, shared with the team as dteampatientsshare leaves it. */
    private JsonObject shared(BackendServer.Account sharer, JsonObject team, String name) {
        // nextId gives fresh relation and patient ids, so several shared patients don't collide.
        JsonObject patient = new JsonObject();
        patient.addProperty("relaid", server.nextId("r"));
        patient.addProperty("patientid", server.nextId("p"));
        patient.addProperty("name", name);
        patient.addProperty("gender", "1");
        patient.addProperty("age", "46");
        patient.addProperty("remark", "");
        // The patient is put in the sharer's own list and in the team's list, keyed by
        // teampatients: plus the team rid.
        sharer.list("patients").add(patient);
        sharer.list("teampatients:" + team.get("rid").getAsString()).add(patient);
        return patient;
    }

    /** The team chat's patients, opened from the app's start as the team chat's notification and menu do. */
    private ListView teamPatientsFromChat(Screens screens, JsonObject team) {
        // A push payload with session type 50 sent by other to "g" plus the team rid opens that
        // team's chat as a tapped notification would.
        new PushReceiver().notifyClickAction(RuntimeEnvironment.getApplication(), "{\"sessionType\":\"50\",\"msgType\":\"50_01\",\"fromId\":\""
                + other.userid + "\",\"toId\":\"g" + team.get("rid").getAsString() + "\"}");
        screens.settle();
        screens.click("image_right");
        // The chat menu is a popup; its patient entry is clicked in the popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_chat_pop_patient).performClick();
        final ListView rows = (ListView) screens.settle().findViewById(R.id.listView);
        // Every caller shares a patient of that name, so its row marks the list as loaded.
        waitUntil(() -> textOf(rows, "王晓明"));
        return rows;
    }

    /** From the app's start: a shared patient's profile shows his name and the team plan another member arranged, whose steps can be read. */
    @Test
    public void theMembersSharedPatientsAreListedAndOneOpensWithItsTeamPlan() {
        JsonObject team = team(other, "心内团队", other, me);
        JsonObject patient = shared(other, team, "王晓明");
        shared(me, team, "李秀英");
        // The plan is stored under other, the member who arranged it, for the patient other
        // shared.
        JsonObject plan = new JsonObject();
        plan.addProperty("rid", "f1");
        plan.add("teamid", team.get("rid"));
        plan.add("patientid", patient.get("patientid"));
        plan.addProperty("status", "1");
        plan.addProperty("followupname", "高血压随访");
        JsonObject step = new JsonObject();
        step.addProperty("title", "第一次复查");
        // An unfilled step with hasstuff "1" and a patient tag, whose tag text is read at the end.
        step.addProperty("isfilled", "0");
        step.addProperty("stepid", "s1");
        step.addProperty("hasstuff", "1");
        step.addProperty("patienttag", "按时服药");
        step.add("stuffs", new JsonArray());
        JsonArray steps = new JsonArray();
        steps.add(step);
        plan.add("steps", steps);
        other.list("followups").add(plan);
        Screens screens = ChatServers.launchApp();
        final ListView rows = teamPatientsFromChat(screens, team);
        waitUntil(() -> textOf(rows, "李秀英"));

        // getChildAt counts only visible rows, so the adapter position is offset by the first
        // visible position.
        screens.touch(rows.getChildAt(positionOf(rows, "王晓明") - rows.getFirstVisiblePosition()));
        final TextView arranged = (TextView) screens.top().findViewById(R.id.visit_arrage);
        waitUntil(() -> "高血压随访".equals(arranged.getText().toString()));
        assertEquals("第一次复查", ((TextView) screens.top().findViewById(R.id.text_time)).getText().toString());
        // A positive height shows the name field is laid out.
        assertTrue(screens.top().findViewById(R.id.user_name).getHeight() > 0);
        screens.click("image_right");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_arrange_visit).performClick();
        // settle returns the screen the menu entry opened, whose title is the plan's one step.
        TextView title = (TextView) screens.settle().findViewById(R.id.tv_visit_plan_title);
        assertEquals("第一次复查", title.getText().toString());
        assertTrue(title.getWidth() > 0);
        // Touching the step's description box opens the screen that shows the step's patient tag.
        TextView said = (TextView) screens.touch(screens.top().findViewById(R.id.box_desc)).findViewById(R.id.patienttag_text);
        waitUntil(() -> "按时服药".contentEquals(said.getText()));
    }

    /** From the team chat's patients, a member arranges a follow-up plan for a patient another member shared. */
    @Test
    public void aMemberArrangesAPlanForAPatientAnotherMemberShared() {
        JsonObject team = team(other, "心内团队", other, me);
        JsonObject patient = shared(other, team, "王晓明");
        Map<String, String> template = new HashMap<>();
        template.put("tid", "t1");
        // Joining template t1 first gives the template list at least one entry to choose.
        await(ApiProvides.getNorriviaApi().template(Request.getParams("attendtemplate", template)).map(new MapParseResult<JsonObject>(JsonObject.class)));
        Screens screens = ChatServers.launchApp();
        rowOf(teamPatientsFromChat(screens, team), "王晓明").performClick();
        TextView arrange = (TextView) screens.settle().findViewById(R.id.do_visit_arrage);
        assertEquals("安排随访", arrange.getText().toString());
        // Touching the arrange text returns the template screen with its list.
        final ListView templates = (ListView) screens.touch(arrange).findViewById(R.id.list_view);
        // The list must hold more than its headers and footers, so at least one template row is
        // present.
        waitUntil(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > templates.getHeaderViewsCount() + templates.getFooterViewsCount());
        templates.performItemClick(null, 2, 0);
        screens.settle();
        ((TextView) screens.click("button").findViewById(R.id.time)).setText("2026-02-01");
        screens.click("button");
        // Success is shown by the top screen becoming CreateSuccessActivity.
        waitUntil(() -> screens.settle() instanceof CreateSuccessActivity);
        // The plan is stored under me, the arranging member, for the patient other shared.
        assertEquals(patient.get("patientid"), me.list("followups").get(0).get("patientid"));
    }

    /** From the app's start: a tag given to a shared patient shows on him, and the tag filter's 确定, touched, lists the team's patients with it and closes */
    @Test
    public void aTagGivenToASharedPatientShowsOnItAndFiltersTheTeamsPatients() {
        JsonObject team = team(other, "心内团队", other, me);
        shared(other, team, "王晓明");
        shared(me, team, "李秀英");
        Screens screens = ChatServers.launchApp();
        final ListView rows = teamPatientsFromChat(screens, team);
        waitUntil(() -> textOf(rows, "李秀英"));
        TeamPatientActivity list = (TeamPatientActivity) screens.top();
        // Touching the row returns the profile that opened, cast to its screen type.
        ShowPatientInfoActivity info = (ShowPatientInfoActivity) screens.touch(rows.getChildAt(positionOf(rows, "王晓明") - rows.getFirstVisiblePosition()));
        info.clickMyRightView();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_patient_tag).performClick();
        PatientTagActivity tags = (PatientTagActivity) screens.settle();
        ViewGroup input = (ViewGroup) tags.findViewById(R.id.tag_group);
        ((EditText) input.getChildAt(input.getChildCount() - 1)).setText("高血压");
        tags.clickMyTextViewRight();
        // After saving, the tag screen closes and the profile is on top again.
        waitUntil(() -> screens.settle() == info);
        ViewGroup shown = (ViewGroup) info.findViewById(R.id.tag_group_select);
        waitUntil(() -> shown.getChildCount() == 1 && "高血压".equals(((TextView) shown.getChildAt(0)).getText().toString()));

        // Going back returns to the same team patient list instance.
        assertEquals(list, screens.back());
        View confirm = list.findViewById(R.id.textView_confirm);
        // The filter list shares the confirm text's grandparent, so it is found from there.
        final ListView labels = (ListView) ((ViewGroup) confirm.getParent().getParent()).findViewById(R.id.listView);
        screens.touch(list.findViewById(R.id.image_filter));
        // One label, with its count in brackets, means only the newly tagged patient carries it.
        waitUntil(() -> labels.getAdapter().getCount() == 1 && textOf(labels, "(1)"));
        screens.settle();
        View tag = labels.getChildAt(0).findViewById(R.id.textView_tag), count = labels.getChildAt(0).findViewById(R.id.textView_number);
        assertTrue(tag.getWidth() > 0 && count.getWidth() > 0 && tag.getRight() <= count.getLeft()); // the name, then its count
        // Touching the label selects it; confirming applies the filter and hides the panel.
        screens.touch(labels.getChildAt(0));
        screens.touch(confirm);
        // The untagged patient disappears from the list while the tagged one remains.
        waitUntil(() -> !textOf(rows, "李秀英"));
        assertTrue(textOf(rows, "王晓明"));
        assertFalse(confirm.isShown());
    }

    @Test
    public void sharingAllMyPatientsPutsThemInTheTeam() {
        JsonObject team = team(me, "心内团队", me);
        JsonObject patient = new JsonObject();
        // The patient has only ids, the least sharing needs.
        patient.addProperty("relaid", "r1");
        patient.addProperty("patientid", "p1");
        me.list("patients").add(patient);
        PatientShareActivity share = Robolectric.buildActivity(PatientShareActivity.class,
                new Intent().putExtra(PatientShareActivity.ARG_TEAM_ID, team.get("rid").getAsString())).setup().get();
        // Shares all of my patients without picking any on screen.
        share.sharePatient();
        assertEquals(PatientSharedSuccessActivity.class.getName(), awaitStarted(share).getComponent().getClassName());
        // The team's list holds every patient of mine, not only the one added here.
        assertEquals(9, me.list("teampatients:" + team.get("rid").getAsString()).size()); // with the eight of my orders
    }

    @Test
    public void aTeamConsultationIsTakenAndItsChatOpens() {
        team(other, "心内团队", other, me);
        // The count before taking the consultation; taking it adds one service.
        int services = me.list("services").size();
        MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        mine.findViewById(R.id.my_team_advisory).performClick();
        TeamAdvisoryActivity inbox = Robolectric.buildActivity(TeamAdvisoryActivity.class, awaitStarted(mine)).setup().get();
        final PullListView list = (PullListView) inbox.findViewById(R.id.list_view);
        // The consultation list loads from the server; the requester's name marks it ready.
        waitUntil(() -> list.getAdapter() != null && textOf(list, "王小明"));
        // Position 1 is clicked in the pull list.
        list.performItemClick(null, 1, 0);
        TeamAnswerDetailActivity detail = Robolectric.buildActivity(TeamAnswerDetailActivity.class, awaitStarted(inbox)).setup().get();
        // A non-empty time text shows the detail loaded the asking time.
        assertTrue(((TextView) detail.findViewById(R.id.team_time_desc)).getText().length() > 0); // when it was asked
        detail.findViewById(R.id.message_button).performClick();
        // Taking the consultation asks for confirmation before the chat opens.
        clickPositive();
        assertEquals(ChatActivity.class.getName(), awaitStarted(detail).getComponent().getClassName());
        assertEquals(services + 1, me.list("services").size());
        // the requester is now the doctor's patient, whom the chat's lookups find
        assertEquals("王小明", me.list("patients").get(me.list("patients").size() - 1).get("name").getAsString());
    }

    @Test
    public void myPatientsServiceConversationsAreListed() {
        // The fields are those the conversation list reads; status "1" and the guidance code make
        // it a conversation the screen lists.
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", "sd9");
        service.addProperty("orderid", "o9");
        service.addProperty("catalogcode", "guidance");
        service.addProperty("code", "guidance");
        service.addProperty("agentid", "p9");
        service.addProperty("patientid", "p9");
        service.addProperty("patientname", "赵六");
        service.addProperty("patientage", "40");
        service.addProperty("patientsex", "1");
        service.addProperty("price", "20");
        service.addProperty("date", "2026-12-14 09:30");
        service.addProperty("status", "1");
        me.list("services").add(service);
        MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        mine.findViewById(R.id.my_team_communicate).performClick();
        PatientCommunicateActivity communicate = Robolectric.buildActivity(PatientCommunicateActivity.class, awaitStarted(mine)).setup().get();
        final ListView rows = ((com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView) communicate.findViewById(R.id.listview)).getRefreshableView();
        // The list is read through getRefreshableView, the ListView inside the pull-to-refresh
        // wrapper.
        waitUntil(() -> rows.getAdapter() != null && textOf(rows, "赵六"));
    }

    /** A consulted patient's age on the share picker, and his profile's consultation history with its date. */
    @Test
    public void aConsultedPatientShowsHisAgeAndTheDateOfHisConsultation() throws Exception {
        com.peldenia.dt.api.PatientDaoTest.addPatient("13900000001");
        String patientid = me.list("patients").get(me.list("patients").size() - 1).get("patientid").getAsString();
        // Starting a service for the patient makes him a consulted patient for the picker's
        // consulted group.
        await(com.peldenia.dt.api.UserDao.originateservice(patientid, patientid));
        InviteContactsSelectActivity kinds = Robolectric.buildActivity(InviteContactsSelectActivity.class,
                new Intent().putExtra("arg_is_invite", false)).setup().get(); // as PatientShareActivity opens it
        // The consulted-patients entry opens the picker for those patients.
        kinds.findViewById(R.id.lay_patient_have_advisory).performClick();
        InvitePatientContactsActivity picker = Robolectric.buildActivity(InvitePatientContactsActivity.class, awaitStarted(kinds)).setup().get();
        final ListView rows = (ListView) picker.findViewById(R.id.group_contact_listView);
        // Rows show age as "46岁", so the row is found by that text.
        waitUntil(() -> textOf(rows, "46岁"));
        // Tapping the photo opens the patient's profile.
        rowOf(rows, "46岁").findViewById(R.id.patient_item_photo).performClick();
        com.peldenia.dt.pages.patient.PatientInfoActivity_ profile = Robolectric.buildActivity(
                com.peldenia.dt.pages.patient.PatientInfoActivity_.class, awaitStarted(picker)).setup().get();
        waitUntil(() -> profile.findViewById(R.id.image_right).isShown());
        touch(profile.findViewById(R.id.image_right));
        touch(reading(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "查看历史消息"));
        android.app.Activity history = Robolectric.buildActivity(com.peldenia.dt.pages.patient.PatientConsultHistoryActivity.class, awaitStarted(profile)).setup().get();
        final ListView consultations = ((com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView) history.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // More rows than headers means at least one consultation is listed.
        waitUntil(() -> consultations.getAdapter() != null && consultations.getAdapter().getCount() > consultations.getHeaderViewsCount());
        TextView time = consultations.getAdapter().getView(consultations.getHeaderViewsCount(), null, consultations).findViewById(R.id.text_time);
        // The time must read as year-month-day then hour:minute, e.g. four, two and two digits, a
        // space, then two and two.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    /** From the app's start: the share picker shows a male patient in the boy style. */
    @Test
    public void theSharePickerShowsAMalePatientInTheBoyStyle() {
        JsonObject team = team(other, "心内团队", other, me);
        // The shared patient has gender "1" and age 46, which the picker row is found by.
        shared(other, team, "王晓明");
        com.peldenia.dt.api.PatientDaoTest.addPatient("13900000001");
        Screens screens = ChatServers.launchApp();
        teamPatientsFromChat(screens, team);
        // The add button, then the share choice, then the other-patients entry lead to the share
        // picker.
        screens.click("image_add");
        screens.click("button_choice_to_share");
        final ListView rows = (ListView) screens.click("lay_patient_other").findViewById(R.id.group_contact_listView);
        waitUntil(() -> textOf(rows, "46岁"));
        // A male patient's age and sex text uses the boy colour.
        assertEquals(screens.top().getResources().getColor(R.color.boy_box_color),
                ((TextView) rowOf(rows, "46岁").findViewById(R.id.patient_age_sex)).getCurrentTextColor());
    }

    /** Makes other my friend, in my doctor group of the given id and name. */
    private void befriendInGroup(String rid, String name) {
        // befriend must run first: the friend record at index 0 of doctorfriends is then given the
        // group.
        befriend(me, other);
        JsonObject group = new JsonObject();
        group.addProperty("rid", rid);
        group.addProperty("groupname", name);
        group.addProperty("type", "2");
        // The group is stored with type "2", among my doctor groups.
        me.list("doctorgroups").add(group);
        JsonObject in = new JsonObject();
        in.addProperty("groupid", rid);
        // The friend is linked by an object holding the group id, added to that friend's groupids.
        me.list("doctorfriends").get(0).getAsJsonArray("groupids").add(in);
    }
}
