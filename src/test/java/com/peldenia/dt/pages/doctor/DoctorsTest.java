/*
 * Robolectric tests that drive the app's doctor screens (circle tab, discovery, search, friend
 * requests, contacts, groups, rankings, introductions and referrals) against a backend server
 * whose per-account JSON lists are seeded before a screen is built and read back afterwards. Each
 * test builds an activity or launches the app through Screens, acts by clicks, editor actions or
 * dispatched touch events, and then polls with waitUntil, because the screens load their data
 * asynchronously. Accounts, the server and helpers such as befriend, clickPositive and
 * awaitStarted are not declared here and come from DoctorsTestBase. The private helpers at the end
 * send real MotionEvents, so a view must be laid out and lie inside its window before it can be
 * touched.
 */
package com.peldenia.dt.pages.doctor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.DoctorListEntity;
import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.common.SelectPatientGroupActivity;
import com.peldenia.dt.pages.doctor_circle.adapter.DoctorCircleAdapter;
import com.peldenia.dt.pages.friend.RecentlyContactActivity;
import com.peldenia.dt.pages.friend.RecentlyContactAdapter;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.provider.SessionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctors' tasks through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest extends DoctorsTestBase {
    /**
     * Seeds a team holding both accounts and gives other more orders than me, so other heads the
     * monthly ranking. The circle tab must then show the team and ranking rows, open the
     * new-doctor screen, and rebuild the same page from its cache once the server is down.
     */
    @Test
    public void circleTabShowsMyCirclesTheRankingAndOpensNewDoctors() {
        // The team is added only to other's "teams" list, yet it lists both user ids as members,
        // so the circle tab is expected to find it through membership.
        JsonObject team = new JsonObject();
        team.addProperty("rid", "t1");
        team.addProperty("teamname", "心内科团队");
        JsonArray members = new JsonArray();
        members.add(me.userid);
        members.add(other.userid);
        team.add("members", members);
        other.list("teams").add(team);
        // The bound is inclusive, so other gets one more order than me has. With 3 orders on me, i
        // runs from 0 to 3 and adds 4 orders, which the check below reads back as size + 1.
        for (int i = 0; i <= me.list("orders").size(); i++) { // more than mine, this month
            other.list("orders").add(new JsonObject());
        }

        // setup() runs the activity through create, start and resume, so the fragment for the tab
        // exists once the click below switches to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_doctor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by its tag after idling the main looper, because the tab
        // click's fragment transaction only runs on the looper.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(Constants.TAG_DOCTOR_MAIN_FRAGMENT).getView().findViewById(R.id.recycler_view);
        DoctorCircleAdapter adapter = (DoctorCircleAdapter) list.getAdapter();
        // Waits for more than two rows because the asserts below read positions 2 and 4, and those
        // rows only arrive when the asynchronous load fills the adapter.
        waitUntil(() -> adapter.getData().size() > 2);
        List<BaseDoctorCircleEntity> rows = adapter.getData();
        // Row 2 holds a nested list whose first item is the team seeded above.
        assertEquals("心内科团队", ((MyCircleEntity) rows.get(2).getList().get(0)).getTeamName());
        // Row 4 is taken as the first ranking entry; a change in the order of the adapter's rows
        // moves it.
        RankEntity first = (RankEntity) rows.get(4);
        assertEquals("李四", first.getName());
        // The order count is compared as a string, matching the one extra order added by the loop.
        assertEquals(String.valueOf(me.list("orders").size() + 1), first.getOrdercount());

        // A RecyclerView creates its child views only during layout, so measuring and laying it
        // out in a 1080 by 5000 box attaches the rows and lets the activity's findViewById reach
        // the new-doctor entry inside them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        main.findViewById(R.id.ll_doctor_circle_new_doctor).performClick();
        // getNextStartedActivity pops the intent that the click recorded; it shows which screen
        // was started without building that screen.
        assertEquals(NewDoctorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the next start shows the cached page first
        server.stop();
        // The server is stopped before this second MainActivity, so any ranking row it shows can
        // only come from what the first run cached.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_doctor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cached = (RecyclerView) again.getSupportFragmentManager().findFragmentByTag(Constants.TAG_DOCTOR_MAIN_FRAGMENT).getView().findViewById(R.id.recycler_view);
        cached.measure(0, 0);
        cached.layout(0, 0, 1080, 5000);
        // Same layout step as above, then row 4 must still name the top-ranked doctor with no
        // server to ask.
        assertEquals("李四", ((RankEntity) ((DoctorCircleAdapter) cached.getAdapter()).getData().get(4)).getName());
    }

    /** From the app's start: no empty count shows beside 新的医生. */
    @Test
    public void discoverListsTheOtherDoctorsAndOpensTheFilter() {
        // Screens drives the app from its launch screen, and each click returns the activity it
        // leads to.
        Screens screens = ChatServers.launchApp();
        screens.click("tab_doctor");
        Activity discover = screens.click("ll_doctor_circle_find");
        // The unread count beside the new-doctor entry must be hidden when there are no pending
        // requests.
        assertTrue(!discover.findViewById(R.id.message_count).isShown());
        ListView list = (ListView) discover.findViewById(R.id.list_view);
        ListAdapter doctors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The list carries a header, so its adapter is a HeaderViewListAdapter; the count is read
        // from the wrapped adapter and must reach exactly one doctor, the other seeded account.
        waitUntil(() -> doctors.getCount() == 1);
        DoctorListEntity shown = (DoctorListEntity) doctors.getItem(0);
        assertEquals("李四", shown.getName());
        ((DiscoverDoctorActivity) discover).clickMyTextViewRight();
        // The right-hand title action must start the filter screen; only the started intent's
        // class is checked.
        assertEquals(FilterDoctorActivity.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a friend request to other twice and then accepts it as other. The second attempt must
     * be refused, with the server still holding one request, and accepting must add one friend
     * entry on each side.
     */
    @Test
    public void friendRequestIsSentOnceAndAcceptedByTheOtherDoctor() {
        // The same intent is reused for both visits, so the second screen opens the same profile.
        Intent open = new Intent().putExtra(DoctorInfoActivity_.ARG_USER_ID, other.userid);
        DoctorInfoActivity_ info = Robolectric.buildActivity(DoctorInfoActivity_.class, open).setup().get();
        Button button = (Button) info.findViewById(R.id.button);
        // The button is hidden until the profile has loaded, so its text is only checked once it
        // becomes visible.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("加为好友", button.getText().toString());
        button.performClick();
        // clickPositive confirms the dialog that the button opens; the request is sent only after
        // it.
        clickPositive();
        waitUntil(() -> "添加医生好友成功,请等待确认!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful request closes the profile screen.
        assertTrue(info.isFinishing());

        // A fresh profile screen for the same doctor; the server already holds the first request,
        // so this attempt must get the already-added toast.
        info = Robolectric.buildActivity(DoctorInfoActivity_.class, open).setup().get();
        Button again = (Button) info.findViewById(R.id.button);
        waitUntil(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        clickPositive();
        waitUntil(() -> "已添加过该医生好友，请等待确认！".equals(ShadowToast.getTextOfLatestToast()));
        // Only one pending request exists on other's side, so the duplicate was not stored.
        assertEquals(1, other.list("newdoctors").size());

        // From here the app acts as other, so the new-doctor screen lists requests sent to that
        // account.
        backend.logIn(other);
        NewDoctorActivity requests = Robolectric.buildActivity(NewDoctorActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.lv_doctors);
        // The adapter is set only after the request list loads, so it is checked for null before
        // reading its count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds the row directly from the adapter, so the row and its add button can be
        // used without the list laying itself out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三 心血管内科", ((TextView) row.findViewById(R.id.doctor_item_name)).getText().toString());
        row.findViewById(R.id.add).performClick();
        // Accepting goes on to group selection; awaitStarted is used because the screen starts
        // only after the asynchronous accept returns.
        assertEquals(SelectPatientGroupActivity.class.getName(), awaitStarted(requests).getComponent().getClassName());
        // Both sides' friend lists on the server hold the new pair after the accept.
        assertEquals(1, me.list("doctorfriends").size());
        assertEquals(1, other.list("doctorfriends").size());
    }

    /**
     * Opening one's own profile must hide the add-friend button once the name and hospital have
     * loaded.
     */
    @Test
    public void ownProfileOffersNoFriendButton() {
        Intent open = new Intent().putExtra(DoctorInfoActivity_.ARG_USER_ID, me.userid);
        DoctorInfoActivity_ info = Robolectric.buildActivity(DoctorInfoActivity_.class, open).setup().get();
        waitUntil(() -> "张三".equals(((TextView) info.findViewById(R.id.name)).getText().toString())
                && "北京市第一人民医院".equals(((TextView) info.findViewById(R.id.hospital)).getText().toString()));
        assertEquals(View.GONE, info.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void searchFindsDoctorsByPhoneOrPlatformNumber() {
        // FROM_BAR selects how the result screen was opened; the search itself is fired by the
        // editor action below.
        Intent open = new Intent().putExtra(SearchDoctorResultActivity.IS_FROM, SearchDoctorResultActivity.FROM_BAR);
        SearchDoctorResultActivity search = Robolectric.buildActivity(SearchDoctorResultActivity.class, open).setup().get();
        // The adapter is fetched once before any search, so the later waits rely on the screen
        // refilling this same wrapped adapter.
        ListAdapter found = ((HeaderViewListAdapter) ((ListView) search.findViewById(R.id.result_list_view)).getAdapter()).getWrappedAdapter();
        EditText code = (EditText) search.findViewById(R.id.discover_search_content);
        code.setText(other.phone);
        // onEditorAction with IME_ACTION_SEARCH fires the same handler the keyboard's search key
        // would.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> found.getCount() == 1);
        assertEquals("李四", ((DoctorListEntity) found.getItem(0)).getName());

        // A name that matches no account must empty the list, which shows that the adapter is
        // cleared between searches.
        code.setText("王五");
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> found.getCount() == 0);
        // The platform number from other's profile must find the same single doctor as the phone
        // did.
        code.setText(other.profile.get("doctornumber").getAsString());
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> found.getCount() == 1);
    }

    /**
     * Covers four inputs: one's own number is refused at once, an unknown phone after a server
     * round trip, a scanned code of an unsupported shape at once, and a card link carrying a
     * platform number opens that doctor's profile.
     */
    @Test
    public void addFriendScreenRefusesOwnNumberAndUnsupportedCodes() {
        DoctorAddFriendActivity add = Robolectric.buildActivity(DoctorAddFriendActivity.class).setup().get();
        // The own-number toast is checked right after the click with no wait, so this refusal
        // happens before any request is made.
        type(add, R.id.doctor_add_friend_editText, me.profile.get("doctornumber").getAsString());
        add.findViewById(R.id.doctor_add_friend_search).performClick();
        assertEquals("该号码是您本人,请重新输入!", ShadowToast.getTextOfLatestToast());

        type(add, R.id.doctor_add_friend_editText, "13799999999");
        add.findViewById(R.id.doctor_add_friend_search).performClick();
        // An unknown phone needs the server's answer, hence the wait for the toast.
        waitUntil(() -> "未找到该医生".equals(ShadowToast.getTextOfLatestToast()));

        add.findViewById(R.id.doctor_add_xing).performClick();
        // The scan button starts a scanner screen; its intent is kept so results can be delivered
        // back as if that scanner returned them.
        Intent scan = shadowOf(add).getNextStartedActivity();
        // The result extra carries the scanned text; a code whose shape the screen does not accept
        // gives the toast without any request.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result_value", "http://app.vendor.example?@@@"));
        assertEquals("不支持的二维码", ShadowToast.getTextOfLatestToast());

        // The same scan intent is reused to deliver a second result, this time a card link whose
        // platformNo parameter is other's doctor number.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("scan_result_value", "https://m.sample.example/card?platformNo=" + other.profile.get("doctornumber").getAsString()));
        Intent opened = awaitStarted(add);
        assertEquals(DoctorInfoActivity_.class.getName(), opened.getComponent().getClassName());
        // The started profile receives other's user id, so the platform number was resolved to an
        // account.
        assertEquals(other.userid, opened.getStringExtra(DoctorInfoActivity_.ARG_USER_ID));
    }

    @Test
    public void friendsAreListedInTheContacts() {
        // befriend links the two accounts on the server; the app's local store only gets the
        // friend once the sync below runs.
        befriend(me, other);
        // the screen lists the friends the app's sync stored (the store outlives a test, as the app's process does)
        SyncService.pollDoctorFriendsList(BaseApplication.getInstance());
        // The sync stores its result asynchronously, so the test polls the ORM store until exactly
        // one friend with the expected name is there.
        waitUntil(() -> {
            List<FriendItemEntity> stored = OrmDBHelper.getHelper(BaseApplication.getInstance()).getDoctorFriendList();
            return stored.size() == 1 && "李四".equals(stored.get(0).getName());
        });
        // The contacts screen is built only after the store is filled, since the list is read from
        // that store.
        DoctorContactsActivity contacts = Robolectric.buildActivity(DoctorContactsActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.doctor_contact_listView);
        waitUntil(() -> list.getAdapter().getCount() > 0 && textOf(list, "李四"));
    }

    /** The contacts opened while the network is down select no group; a group added and deleted there leaves them showing the first group. */
    @Test
    public void aGroupChangeAfterTheContactsFailedToLoadShowsTheFirstGroup() throws Exception {
        // A fresh doctor is logged in so the server's group list starts empty and the final check
        // of doctorgroups sees only this test's group.
        BackendServer.Account doctor = backend.logInNewDoctor();
        // A first contacts screen, built while the server is up, shows the all-groups title once
        // its groups load; this check runs before the server goes down.
        TextView first = Robolectric.buildActivity(DoctorContactsActivity.class).setup().get().findViewById(R.id.textView_title);
        waitUntil(() -> "全部分组".equals(first.getText().toString()));
        // The port is kept so the server can come back at the same address the app already uses.
        int port = java.net.URI.create(server.address()).getPort();
        server.stop();
        DoctorContactsActivity contacts = Robolectric.buildActivity(DoctorContactsActivity.class).setup().get();
        // The loading view is detached when the fetch ends, here with a failure since the server
        // is down.
        waitUntil(() -> contacts.getLoadingView().getParent() == null); // the groups' fetch failed
        // The server returns before the group changes, so adding and deleting reach it while this
        // screen keeps its failed load.
        server.start(port);
        TextView title = contacts.findViewById(R.id.textView_title);
        title.performClick();
        // The title opens a popup; its button starts the group management screen, whose intent is
        // taken next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_pop_btn).performClick(); // 新建分组
        Intent manage = shadowOf(contacts).getNextStartedActivity();
        // The management screen is built from the intent the contacts screen started, so it
        // carries whatever extras that screen passed.
        DoctorGroupActivity groups = Robolectric.buildActivity(DoctorGroupActivity.class, manage).setup().get();
        Screens.touch(groups, groups.findViewById(R.id.add_group_textView));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_name_edit)).setText("会诊组");
        // Confirming the dialog creates the group on the server, and the list must then show it.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ListView rows = (ListView) groups.findViewById(R.id.group_listview);
        waitUntil(() -> textOf(rows, "会诊组"));
        rowOf(rows, "会诊组").findViewById(R.id.patient_group_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server's group list to be empty again, so the delete has gone through
        // before the looper is advanced.
        waitUntil(() -> doctor.list("doctorgroups").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the row goes at uptime 1000 ms
        // Hands the management screen's result code and intent back to the contacts screen, as
        // returning from it would, which triggers the title update checked next.
        shadowOf(contacts).receiveResult(manage, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        waitUntil(() -> "全部分组".equals(title.getText().toString()));
    }

    /**
     * Seeds last month's orders so other outranks me in that month, then opens that month from the
     * history list and checks its ranking.
     */
    @Test
    public void pastRankingsOpenThatMonthsRanking() {
        // Going back one calendar month handles the year change in January, and the yyyy-MM text
        // is what the history screen passes on as the month's id.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        String last = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime());
        // Same inclusive count as the circle test: one more order than me has, each dated on the
        // 15th of last month so it falls inside that month.
        for (int i = 0; i <= me.list("orders").size(); i++) { // more than mine in that month
            JsonObject order = new JsonObject();
            order.addProperty("createtime", last + "-15 10:00:00");
            other.list("orders").add(order);
        }

        HistoryRankListActivity history = Robolectric.buildActivity(HistoryRankListActivity.class).setup().get();
        ListView months = (ListView) history.findViewById(R.id.history_rank_listview);
        // Item 0 is taken to be last month, which is what the extra check below requires.
        shadowOf(months).performItemClick(0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        // The chosen month is passed to the ranking screen as the "rid" extra, in yyyy-MM form.
        assertEquals(last, opened.getStringExtra("rid"));

        DoctorListRankingListActivity ranking = Robolectric.buildActivity(DoctorListRankingListActivity.class, opened).setup().get();
        ListView list = (ListView) ranking.findViewById(R.id.ranking_listview);
        // The ranking loads asynchronously; its first item must be other, who has more orders that
        // month.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("李四", ((RankEntity) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void introducingADoctorOffersMyGroupsAndFriends() {
        // A non-system group named by the test is seeded in me's groups, and the introduce screen
        // for doctors must list it.
        befriend(me, other);
        JsonObject group = new JsonObject();
        group.addProperty("rid", "g1");
        group.addProperty("groupname", "同事");
        group.addProperty("type", "2");
        group.addProperty("issystem", 0);
        me.list("doctorgroups").add(group);
        // TYPE_DOCTOR selects what is introduced; the list's adapter is only set after the load,
        // hence the null check in the wait.
        Intent open = new Intent().putExtra(IntroduceActivity.ARG_TYPE, IntroduceActivity.TYPE_DOCTOR);
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, open).setup().get();
        ListView list = (ListView) introduce.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && textOf(list, "同事"));
    }

    /**
     * Picks a title on the title picker and checks that the filter screen puts that title's id and
     * name on the search intent.
     */
    @Test
    public void filterPassesTheChosenTitleToTheSearch() {
        FilterDoctorActivity filter = Robolectric.buildActivity(FilterDoctorActivity.class).setup().get();
        filter.findViewById(R.id.filter_title).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivity();
        SelectTitleActivity titles = Robolectric.buildActivity(SelectTitleActivity.class, pick).setup().get();
        ListView list = (ListView) titles.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The click is on the row's content view, which is what the picker reacts to; the picker
        // then sets its result intent.
        rowOf(list, "主治医师").findViewById(R.id.item_content).performClick();
        Intent chosen = shadowOf(titles).getResultIntent();
        // The picker's result is delivered to the filter screen under the intent that started it,
        // as returning from the picker would.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, chosen);
        filter.findViewById(R.id.filter_search).performClick();
        Intent search = shadowOf(filter).getNextStartedActivity();
        // Title id "2" comes from the backend's title list for the row picked above.
        assertEquals("2", search.getStringExtra("arg_search_titleid"));
        assertEquals("主治医师", search.getStringExtra("arg_search_titlename"));
    }

    /**
     * Stores a chat session from other to me in the session provider and checks that the
     * recent-contacts screen lists that friend.
     */
    @Test
    public void recentContactsListTheFriendsTalkedWith() {
        befriend(me, other);
        // The provider is registered under its authority, so the resolver insert below reaches it
        // inside Robolectric.
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
        // A one-element array is used because the observer must set a flag that the lambda passed
        // to waitUntil reads.
        final boolean[] synced = new boolean[1];
        // The friends list is synced first so the recent-contacts screen can match the session to
        // a stored friend.
        DoctorContactDao.getDoctorFriendsList(BaseApplication.getInstance()).subscribe(new ResonseObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                synced[0] = true;
            }
        });
        waitUntil(() -> synced[0]);
        ContentValues session = new ContentValues();
        // The session id is the two user ids joined, sender first.
        session.put("_id", other.userid + me.userid);
        session.put("msg_pi", other.userid);
        session.put("msg_pn", "李四");
        session.put("msg_ri", me.userid);
        // The time is stored as a millisecond string, as the column receives it here.
        session.put("msg_d", String.valueOf(System.currentTimeMillis()));
        session.put("msg_c", "你好");
        BaseApplication.getInstance().getContentResolver().insert(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI, session);

        RecentlyContactActivity recent = Robolectric.buildActivity(RecentlyContactActivity.class).setup().get();
        RecentlyContactAdapter adapter = (RecentlyContactAdapter) recent.getRecyclerView().getAdapter();
        // The adapter is filled asynchronously and must hold exactly the one session inserted
        // above.
        waitUntil(() -> adapter.getData().size() == 1);
        assertEquals("李四", adapter.getItem(0).getName());
    }

    @Test
    public void doctorPickedFromThePhoneBookOpensHisDetailToBefriend() {
        // The phone-book button starts a picker; its result bundle carries the chosen doctor's
        // ids, and the screen must then open that doctor's detail to send a request.
        DoctorAddFriendActivity add = Robolectric.buildActivity(DoctorAddFriendActivity.class).setup().get();
        add.findViewById(R.id.doctor_add_phone).performClick();
        Intent contacts = shadowOf(add).getNextStartedActivity();
        Bundle picked = new Bundle();
        picked.putString("rid", other.userid);
        picked.putString("doctorUserId", other.userid);
        // The bundle goes under REQ_BUNDLE with both "rid" and "doctorUserId" set to other's id.
        shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra(DoctorAddFriendActivity.REQ_BUNDLE, picked));
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(AddDoctorInfoActivity.class.getName(), detail.getComponent().getClassName());

        AddDoctorInfoActivity info = Robolectric.buildActivity(AddDoctorInfoActivity.class, detail).setup().get();
        Button button = (Button) info.findViewById(R.id.doctor_add_friend);
        // The button text switches to add-friend once the detail loads for a doctor who is not yet
        // a friend.
        waitUntil(() -> "添加好友".equals(button.getText().toString()));
        assertEquals("李四", ((TextView) info.findViewById(R.id.doctor_info_doctor_name)).getText().toString());
        button.performClick();
        clickPositive();
        // The request is counted on the server before the success toast is checked.
        waitUntil(() -> other.list("newdoctors").size() == 1);
        waitUntil(() -> "请求已发送!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFriendsDetailPutsHimInAGroup() {
        // For an existing friend the detail offers messaging and group settings; the test moves
        // the friend into a new group and checks the server's record.
        befriend(me, other);
        Bundle picked = new Bundle();
        picked.putString("rid", other.userid);
        picked.putString("doctorUserId", other.userid);
        AddDoctorInfoActivity info = Robolectric.buildActivity(AddDoctorInfoActivity.class, new Intent().putExtras(picked)).setup().get();
        waitUntil(() -> "发送信息".equals(((Button) info.findViewById(R.id.doctor_add_friend)).getText().toString()));
        // in the app's 320x470 window a finger swipes up to 发送信息 and touches it, then 设置好友分组
        View window = info.getWindow().getDecorView();
        // The 400 to 100 drag scrolls the detail up so the buttons below lie inside the window,
        // which touch requires.
        swipe(window, 400, 100);
        touch(window, info.findViewById(R.id.doctor_add_friend));
        assertEquals(DoctorChatActivity.class.getName(), awaitStarted(info).getComponent().getClassName());
        // Group settings start the patient-group picker, which is built from that started intent.
        touch(window, info.findViewById(R.id.doctor_info_fzsz));
        SelectPatientGroupActivity groups = Robolectric.buildActivity(SelectPatientGroupActivity.class, awaitStarted(info)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.patient_group_list);
        waitUntil(() -> groups.getLoadingView().getParent() == null); // the groups have loaded
        // Child 0 is the new-group row when the first visible position is 0, as it is just after
        // loading.
        touch(groups.getWindow().getDecorView(), list.getChildAt(0)); // + 新建分组
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_name_edit)).setText("会诊组");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the new group appears, its row is found by position, and the first visible position
        // is subtracted to get the child index among the laid-out rows.
        waitUntil(() -> textOf(list, "会诊组"));
        touch(groups.getWindow().getDecorView(), list.getChildAt(positionOf(list, "会诊组") - list.getFirstVisiblePosition())); // a finger on the row ticks it
        touch(groups.getWindow().getDecorView(), groups.findViewById(R.id.accept_btn));
        // The picker closes after accepting, which here means the grouping was sent.
        waitUntil(groups::isFinishing);
        String group = me.list("doctorgroups").get(0).get("rid").getAsString();
        // The friend's first group id on the server must be the id of the group created above.
        assertEquals(group, me.list("doctorfriends").get(0).getAsJsonArray("groupids").get(0).getAsJsonObject().get("groupid").getAsString());
    }

    /** From the app's start: a friend's profile introduces a patient touched on 选择患者. */
    @Test
    public void aPatientTouchedOnThePatientPickerIsIntroducedToAFriend() throws Exception {
        // Runs from app start: introduces a synced patient to a friend through the patient picker,
        // then, acting as that friend, checks the channel statistics count.
        befriend(me, other);
        PatientDaoTest.addPatient("13900000001");
        // init syncs friends and patients; the test waits until the patient is in the local store
        // before launching the app.
        SyncService.init(BaseApplication.getInstance()); // as logging in does: his friends, then his patients
        waitUntil(() -> PatientDao.getPatients(BaseApplication.getInstance()).stream().anyMatch(p -> "王晓明".equals(p.getName())));
        Screens screens = ChatServers.launchApp();
        screens.click("tab_doctor");
        ListView friends = (ListView) screens.click("ll_doctor_circle_friend").findViewById(R.id.doctor_contact_listView);
        // scrollTo brings the friend's row into view and touch taps it, opening the friend's
        // profile.
        screens.touch(scrollTo(screens, friends, "李四"));
        waitUntil(() -> screens.settle().findViewById(R.id.image_right).isShown());
        screens.click("image_right");
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.deptlist)).performItemClick(null, 2, 2); // 介绍患者
        screens.settle();
        ListView patients = (ListView) screens.click("textView_library").findViewById(R.id.doctor_team_listView);
        // Opening the search and closing it by its cancel word must return to the same patient
        // list object.
        TextView cancel = screens.touch(screens.top().findViewById(R.id.ll_search)).findViewById(R.id.patient_search_finish);
        assertEquals("取消", cancel.getText().toString()); // the search closes by its word
        assertEquals(patients, screens.touch(cancel).findViewById(R.id.doctor_team_listView));
        screens.touch(scrollTo(screens, patients, "王晓明"));
        clickPositive();
        waitUntil(() -> "转介成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The referral recorded on other's side has type "patient".
        assertEquals("patient", other.list("referrals").get(0).get("type").getAsString());

        // 李四's 渠道统计 counts him under 张三 once his patients are loaded (the share picker loads them)
        backend.logIn(other);
        // Opening this picker for other loads other's patients, which the statistics screen needs
        // before it can count them.
        ListView his = (ListView) Robolectric.buildActivity(com.peldenia.dt.pages.team.InvitePatientContactsActivity.class,
                new Intent().putExtra("PATIENT_TYPE", "other")).setup().get().findViewById(R.id.group_contact_listView);
        waitUntil(() -> textOf(his, "王晓明"));
        Activity statistics = Robolectric.buildActivity(com.peldenia.dt.pages.patient2.PatientChannelStatisticsActivity.class).setup().get();
        ListView channels = (ListView) statistics.findViewById(R.id.list_view);
        // Rows exist only after the list lays out, so the wait is on the child count, not the
        // adapter.
        waitUntil(() -> channels.getChildCount() > 0); // laid out in the 320x470 window: the name, then the count, on one line
        // The row is found by text position minus the first visible position, giving its index
        // among the laid-out children.
        View row = channels.getChildAt(positionOf(channels, "张三 介绍了") - channels.getFirstVisiblePosition());
        TextView name = row.findViewById(R.id.text_user_name), count = row.findViewById(R.id.text_recommend_no);
        assertEquals("1名", count.getText().toString());
        // Same top and name ending at or before the count means both sit on one line, with the
        // name first.
        assertTrue(name.getTop() == count.getTop() && name.getRight() <= count.getLeft());
        touch(statistics.getWindow().getDecorView(), row);
        assertEquals(com.peldenia.dt.pages.patient2.PatientTypeListActivity.class.getName(), awaitStarted(statistics).getComponent().getClassName());
    }

    /** From the app's start, logged in by typing: a patient's case file recommends a doctor found by the search, naming the patient. */
    @Test
    public void aDoctorFoundFromACaseFileIsRecommendedToItsPatient() throws Exception {
        // Starts a chat server on a free port, logs in through the login screen, and recommends a
        // doctor from a patient's case file through the team search, checking that the referral
        // names that patient.
        team(me, "心内团队", me, other);
        com.peldenia.stub.im.ImServer im = new com.peldenia.stub.im.ImServer();
        // Port 0 lets the server pick any free port, which is then published through the "im_port"
        // property.
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        // The finally block logs out of chat, stops the chat server and clears the property, even
        // when an assert fails.
        try { // logged out
            // Clearing the token and cached user makes the app start on its login screen.
            dt.peldenia.com.basemodule.manager.LLyTokenManager.getInstance().clearUserToken();
            com.peldenia.dt.cache.CacheManager.getInstance().clearUser(true);
            Screens screens = ChatServers.launchApp(server);
            screens.click("login_click");
            screens.type("login_account_edit", me.phone);
            screens.type("login_pwd_edit", "secret");
            screens.click("login_btn");
            screens.click("tab_patient");
            // The tap at 160,200 dismisses the patient tab's first-use guide that would otherwise
            // cover the list.
            screens.tap(160, 200); // the tab's first-use guide
            screens.touch(scrollTo(screens, (ListView) screens.top().findViewById(R.id.pull_list_view), "王五"));
            screens.click("image_right");
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_patient_pop_introduction).performClick();
            screens.touch(scrollTo(screens, (ListView) screens.settle().findViewById(R.id.listview), "心内团队"));
            screens.click("ll_search");
            // A search for a bare surname must show the no-results text.
            TextView none = (TextView) screens.type("search_edittext", "王").findViewById(R.id.search_over);
            assertTrue(none.isShown() && "没有找到相关结果".equals(none.getText().toString()));
            screens.type("search_edittext", "李四");
            screens.touch(scrollTo(screens, (ListView) screens.top().findViewById(R.id.search_list_view), "李四"));
            clickPositive();
            waitUntil(() -> me.list("referrals").size() == 1);
            // The patient's id is looked up on the server by name and must be the referral's
            // agentid.
            JsonObject patient = me.list("patients").stream().filter(p -> "王五".equals(p.get("name").getAsString())).findFirst().get();
            assertEquals(patient.get("patientid").getAsString(), me.list("referrals").get(0).get("agentid").getAsString());
        } finally {
            com.torbevio.im.IMChatManager.getInstance().logout();
            im.stop();
            System.clearProperty("im_port");
        }
    }

    /**
     * Sends a vertical drag at x 160: a down at fromY, ten moves 10 ms apart each covering a tenth
     * of the distance, and an up at 500 ms. From 400 to 100, the first move lands at 370 and the
     * tenth at 100.
     */
    private static void swipe(View window, float fromY, float toY) {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP, 160, toY, 0));
        // Idling runs the scrolling and any posted work before the caller inspects positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the middle of the view as a finger does; it must lie inside the window */
    private static void touch(View window, View view) {
        // getLocationInWindow fills x and y of the view's top-left corner inside its window.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at 0,300 that is 320 wide and 48 high is touched at 160,324.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Fails the test if the view is hidden, not laid out, or below the window's bottom edge,
        // where a real finger could not reach it.
        assertTrue(view.isShown() && view.getHeight() > 0 && y < window.getHeight());
        // The down and up events share one down time and are 50 ms apart, so they form a tap
        // rather than a long press.
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // a list clicks its row once the press has shown
    }

    /** The row showing the text, scrolled to as a swipe does (the app's store keeps what other tests left in it) */
    private static View scrollTo(Screens screens, ListView list, String text) {
        // A one-element array lets the lambda store the found position for use after the wait.
        int[] position = new int[1];
        // Polls until the text appears in the list, since rows load asynchronously.
        waitUntil(() -> (position[0] = positionOf(list, text)) >= 0);
        // setSelection scrolls the row to the top of the list, and settle lets the list lay out
        // again.
        list.setSelection(position[0]);
        screens.settle();
        // The child index is the position minus the first visible position: at position 12 with 10
        // first visible, child 2 is returned.
        return list.getChildAt(position[0] - list.getFirstVisiblePosition());
    }
}
