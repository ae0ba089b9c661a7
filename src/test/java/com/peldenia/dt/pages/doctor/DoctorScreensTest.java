/*
 * Robolectric tests of doctor-to-doctor tasks, built on DoctorsTestBase, whose me and other
 * accounts the tests read and change directly. The tasks covered are circles, SMS and QR
 * introductions, doctor groups, phone contacts, search history and patient referral. Each test
 * builds one screen, acts through its views, and polls with waitUntil for server-driven changes.
 * It then checks the server's per-account lists (teams, doctorgroups, newdoctors, referrals) or
 * the intent that was started. ContactsProvider feeds fixed rows to the contacts query, and
 * registerLabel reads a contact row's button text.
 */
package com.peldenia.dt.pages.doctor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.db.SearchDoctorHistoryDao;
import com.peldenia.dt.pages.contact.ContactActivity;
import com.peldenia.dt.pages.doctor_circle.DoctorCircleListActivity;
import com.peldenia.dt.pages.doctor_circle.adapter.DoctorCircleListAdapter;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.search.SearchDoctorActivity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctors' tasks whose screens build apart from the chat screens, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class DoctorScreensTest extends DoctorsTestBase {
    @Test
    public void allCirclesAreListedByMembers() {
        // The team lists other as its only member and goes into other's team list on the server
        // before the circle screen loads.
        JsonObject team = new JsonObject();
        team.addProperty("rid", "t2");
        team.addProperty("teamname", "骨科联盟");
        JsonArray members = new JsonArray();
        members.add(other.userid);
        team.add("members", members);
        other.list("teams").add(team);
        DoctorCircleListActivity circles = Robolectric.buildActivity(DoctorCircleListActivity.class).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) circles.findViewById(R.id.pull_recycler_view)).getRefreshableView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("骨科联盟", ((DoctorCircleListAdapter) list.getAdapter()).getData().get(0).getTeamName());

        // A spec of 0 means UNSPECIFIED mode with size zero. layout then gives the list a
        // 1080x1920 frame, so it creates rows and getChildAt(0) returns one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ll_circle_all).performClick();
        Intent page = shadowOf(circles).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewConfig config = (WebViewConfig) page.getSerializableExtra("arg_web_view_config");
        // The circle page's URL carries the team's rid "t2" as teamid, and the config asks for
        // sharing.
        assertEquals("https://m.sample.example/circle?teamid=t2", config.getUrl());
        assertTrue(config.isNeedShare());
    }

    @Test
    public void introducingAPatientBySmsTextsThePhone() {
        // The test watches standard output for the SMS. System.out is swapped for a buffer and
        // restored in finally, even when the wait throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Intent sms = new Intent().putExtra(IntroduceByMessage.ARG_DOCTOR_USER_ID, other.userid);
            IntroduceByMessage message = Robolectric.buildActivity(IntroduceByMessage.class, sms).setup().get();
            type(message, R.id.editText, "13722223333");
            // The right-hand action sends the request. The wait ends once the typed number shows
            // up in the captured output.
            message.clickMyTextViewRight();
            waitUntil(() -> log.toString().contains("13722223333"));
        } finally {
            System.setOut(out);
        }
        // The captured output must also contain the other doctor's name.
        assertTrue(log.toString().contains("李四医生"));
    }

    @Test
    public void groupsAreAddedAndDeletedOnTheServer() {
        DoctorGroupActivity groups = Robolectric.buildActivity(DoctorGroupActivity.class).setup().get();
        TextView add = groups.findViewById(R.id.add_group_textView);
        assertEquals("添加分组", add.getText().toString());
        // The add button opens a dialog with a name field. Confirming it sends the new group to
        // the server.
        Screens.touch(groups, add);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_name_edit)).setText("会诊组");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // doctorgroups is the server's list for me, so this wait shows the request arrived and not
        // just that the screen changed.
        waitUntil(() -> me.list("doctorgroups").size() == 1);
        assertEquals("会诊组", me.list("doctorgroups").get(0).get("groupname").getAsString());
        waitUntil(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));

        ListView rows = (ListView) groups.findViewById(R.id.group_listview);
        rowOf(rows, "会诊组").findViewById(R.id.patient_group_button).performClick();
        // Idling runs the work the click posted, so the confirm dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> me.list("doctorgroups").isEmpty());
        waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the row goes at uptime 1000 ms (sendMessageAtTime)
        assertTrue(!textOf(rows, "会诊组"));
    }

    /** The group whose delete the server confirmed goes, even when another row's delete was tapped meanwhile. */
    @Test
    public void aConfirmedDeleteRemovesItsOwnGroup() {
        DoctorGroupActivity groups = Robolectric.buildActivity(DoctorGroupActivity.class).setup().get();
        // The two groups are added one at a time, and each is waited for in the list, so both rows
        // exist before any delete.
        for (String name : new String[]{"会诊组", "随访组"}) {
            Screens.touch(groups, groups.findViewById(R.id.add_group_textView));
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.group_name_edit)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> textOf((ListView) groups.findViewById(R.id.group_listview), name));
        }
        ListView rows = (ListView) groups.findViewById(R.id.group_listview);
        rowOf(rows, "会诊组").findViewById(R.id.patient_group_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This row's confirm dialog is left unanswered. The check below expects the first group
        // gone and this one kept.
        rowOf(rows, "随访组").findViewById(R.id.patient_group_button).performClick(); // before the server's answer
        waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!textOf(rows, "会诊组") && textOf(rows, "随访组"));
    }

    @Test
    public void phoneContactsTellWhoIsADoctorAndSendARequest() {
        // Each row is a name and a phone. The first row uses other's phone so the screen finds a
        // registered doctor; the second uses a number that no account in these tests has.
        ContactsProvider.rows = new String[][]{{"李四", other.phone}, {"赵六", "13711112222"}};
        // Registering under ContactsContract.AUTHORITY routes the screen's contact queries to
        // ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Screens screens = ChatServers.launchApp();
        screens.click("tab_doctor");
        screens.click("ll_doctor_circle_find");
        screens.click("discover_add_doctor");
        ContactActivity contacts = (ContactActivity) screens.allow(); // the prompt for the phone's contacts
        ListView list = (ListView) contacts.findViewById(R.id.contact_listView);
        // The wait needs both rows plus the add label on the registered contact. After that, the
        // unregistered number must show the invite label.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && "添加".equals(registerLabel(list, other.phone)));
        assertEquals("邀请", registerLabel(list, "13711112222"));

        // Tapping the registered contact's button sends a request, which the server records in
        // other's newdoctors list with me as the sender.
        rowOf(list, other.phone).findViewById(R.id.contact_register).performClick();
        waitUntil(() -> other.list("newdoctors").size() == 1);
        assertEquals(me.userid, other.list("newdoctors").get(0).get("doctoruserid").getAsString());
        waitUntil(contacts::isFinishing);
    }

    /** Contacts on the phone, served to ContactActivity's query of ContactsContract. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Robolectric creates the provider instance, so the test fills this static field before
         * registering it. With the default empty array the query returns an empty cursor.
         */
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Values are placed by position: name, phone, 0L, then an id counting up from 1.
            // MatrixCursor.addRow throws unless the projection has exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            long id = 1;
            for (String[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1], 0L, id++});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The other write and type methods return
            // null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void introducingAPatientByQrCodeShowsIt() {
        // Both extras carry other's userid.
        Intent info = new Intent().putExtra(IntroduceByCode.ARG_DOCTOR_USER_ID, other.userid).putExtra(IntroduceByCode.ARG_RID, other.userid);
        IntroduceByCode code = Robolectric.buildActivity(IntroduceByCode.class, info).setup().get();
        ImageView qr = (ImageView) code.findViewById(R.id.imageView_code);
        TextView entity = (TextView) code.findViewById(R.id.text_entity);
        // The QR image and the entity text fill in later, so the test waits for both before
        // comparing the label.
        waitUntil(() -> qr.getDrawable() != null && entity.length() > 0);
        assertEquals("病种:", entity.getText().toString());
    }

    /**
     * registerLabel returns null when no row shows the phone. The contacts wait can then keep
     * polling instead of throwing.
     */
    private static String registerLabel(ListView list, String phone) {
        View row = rowOf(list, phone);
        return row == null ? null : ((TextView) row.findViewById(R.id.contact_register)).getText().toString();
    }

    @Test
    public void searchReturnsTheTextAndKeepsItInTheHistory() {
        SearchDoctorActivity search = Robolectric.buildActivity(SearchDoctorActivity.class).setup().get();
        type(search, R.id.discover_search_content, "李四");
        search.findViewById(R.id.search_text).performClick();
        // The typed text comes back as the activity's result, under the SEARCH_CODE extra.
        assertEquals("李四", shadowOf(search).getResultIntent().getStringExtra(SearchDoctorActivity.SEARCH_CODE));
        // The test opens its own SearchDoctorHistoryDao on the history database and waits for
        // exactly one stored entry.
        SearchDoctorHistoryDao history = new SearchDoctorHistoryDao(search);
        history.openDatabase();
        waitUntil(() -> history.queryAll().size() == 1);

        // A fresh search screen should list the stored entry.
        SearchDoctorActivity again = Robolectric.buildActivity(SearchDoctorActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.search_list);
        waitUntil(() -> textOf(list, "李四"));
    }

    @Test
    public void aPatientIsReferredToTheDoctorViewed() {
        JsonObject patient = new JsonObject();
        patient.addProperty("relaid", "r9");
        patient.addProperty("patientid", "p9");
        patient.addProperty("name", "陈十");
        patient.addProperty("gender", "1");
        patient.addProperty("age", "30岁");
        // The patient goes into me's patient list on the server, so the referral screen can offer
        // it.
        me.list("patients").add(patient);
        Intent open = new Intent().putExtra("destDoctorUserId", other.userid);
        AlsoPatientActivity refer = Robolectric.buildActivity(AlsoPatientActivity.class, open).setup().get();
        ExpandableListView list = (ExpandableListView) refer.findViewById(R.id.also_doctor_list_view);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 1 && list.getExpandableListAdapter().getChildrenCount(1) == 9); // with my orders' eight
        View row = null;
        // Each of the nine children is built through getChildView without any layout, with
        // isLastChild true only for the ninth. row keeps the child whose views contain the added
        // patient's name.
        for (int i = 0; i < 9; i++) {
            View child = list.getExpandableListAdapter().getChildView(1, i, i == 8, null, list);
            row = contains(child, "陈十") ? child : row;
        }
        assertEquals("30岁", ((TextView) row.findViewById(R.id.patient_age_sex)).getText().toString());
        // The group header's name, count and arrow are compared by their bounds: they must run
        // left to right without overlapping, and their vertical ranges must intersect.
        View group = list.getChildAt(0), name = group.findViewById(R.id.doctor_main_head), count = group.findViewById(R.id.doctor_main_count), arrow = group.findViewById(R.id.doctor_main_imageView);
        assertTrue(name.getRight() <= count.getLeft() && count.getRight() <= arrow.getLeft() && arrow.getTop() < name.getBottom() && name.getTop() < arrow.getBottom()); // on one line
        // Tapping the patient refers it to other. The server records the referral with the patient
        // id as agentid and me as the sending doctor.
        row.performClick();
        waitUntil(() -> "转介成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject referral = other.list("referrals").get(0);
        assertEquals("p9", referral.get("agentid").getAsString());
        assertEquals(me.userid, referral.get("fromdoctoruserid").getAsString());
    }
}
