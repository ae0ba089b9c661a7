/*
 * Robolectric tests that start each patient screen with an Intent like the app's own, drive it by
 * clicks, typed text and touches, and check the outcome both on screen and in the JSON lists the
 * backend keeps for the logged-in account. BackendRule is shared by the whole class. logIn runs
 * before each test and settle runs after it. Server replies and screen updates arrive later than
 * the action that caused them, so every check that depends on them goes through waitUntil with a
 * condition. The static helpers reading and touch find a view by its text and deliver a real
 * down/up touch to it; TeamScreensTest imports both.
 */
package com.peldenia.dt.pages.patient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.api.ApiProvides;

import android.view.View;

import com.norrivia.Norrivia;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.Response;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.pages.puls.AppointmentPulsHistoryActivity;
import com.peldenia.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowToast;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient screens, started as the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        // Runs before every test, so counts like tags.size() == 1 below are taken on the account
        // logInNewDoctor sets up rather than one an earlier test filled.
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        // JUnit runs this after every test, whether it passed or failed, and hands the server to
        // BackendRule.settle.
        BackendRule.settle(backend.server);
    }

    @Test
    public void tagManagerCreatesATagAndRefusesAnEmptyName() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views and their first server requests exist before the clicks below.
        TagManagerActivity activity = Robolectric.buildActivity(TagManagerActivity.class).setup().get();
        // The list is fetched once and read again inside waitUntil, which works only because it is
        // the backend's own list and grows when the backend stores a tag.
        final List<JsonObject> tags = backend.me().list("patienttags");

        // The title bar's right-hand text opens the naming dialog, taken next as the latest dialog
        // shown.
        activity.findViewById(R.id.text_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name still empty must not close the dialog; isShowing() checks that.
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue("an empty name keeps the dialog open", dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.tag_name)).setText("糖尿病");
        dialog.findViewById(R.id.positive_button).performClick();
        // The create request finishes asynchronously, so the stored list is polled rather than
        // checked at once.
        waitUntil(() -> tags.size() == 1);
        assertEquals("糖尿病", tags.get(0).get("tagname").getAsString());
        final ListView list = (ListView) activity.findViewById(R.id.drag_list);
        // The screen's own list shows the tag only after it reloads, which can come after the
        // backend already holds it.
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void caseTagScreenSavesTheTagsPickedForThePatient() throws Exception {
        // addPatient returns the relation id that the case-tag screen needs in its start Intent.
        String relaid = PatientDaoTest.addPatient("13900000001");
        // await blocks until the tag request completes, so the tag exists before the screen loads
        // its choices.
        BackendRule.await(PatientDao.addTag("复诊"));
        PatientCaseTagActivity activity = Robolectric.buildActivity(PatientCaseTagActivity.class,
                PatientCaseTagActivity.getStartIntent(RuntimeEnvironment.getApplication(), null, relaid)).setup().get();
        final ViewGroup all = (ViewGroup) activity.findViewById(R.id.tag_group_select);
        // The selectable tags arrive from the server, so the group is empty until they load.
        waitUntil(() -> all.getChildCount() > 0);
        ((TextView) all.getChildAt(0)).performClick();
        activity.findViewById(R.id.text_right).performClick();

        // addPatient appends, so the last entry of patients is the patient just added.
        final JsonObject patient = backend.me().list("patients").get(backend.me().list("patients").size() - 1);
        waitUntil(() -> patient.getAsJsonArray("tags").size() == 1);
        assertEquals("复诊", patient.getAsJsonArray("tags").get(0).getAsJsonObject().get("tagname").getAsString());
        // The screen closes itself after the save reply, so isFinishing turning true shows the
        // save completed.
        waitUntil(activity::isFinishing);

        // the tag manager counts him under the tag
        final ListView rows = (ListView) Robolectric.buildActivity(TagManagerActivity.class).setup().get().findViewById(R.id.drag_list);
        // Each tag row reads its name, a space and the patient count in brackets, here "复诊 (1)"
        // for one patient.
        waitUntil(() -> rows.getAdapter().getCount() == 1
                && "复诊 (1)".contentEquals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tag_name)).getText()));
    }

    @Test
    public void healthRecordsListOpensARecordsDetail() throws Exception {
        PatientDaoTest.addPatient("13900000001");
        // The stored patient object is taken so that its first medical record can be given photos
        // before any screen reads it.
        JsonObject patient = backend.me().list("patients").get(backend.me().list("patients").size() - 1);
        String patientid = patient.get("patientid").getAsString();
        JsonArray photos = patient.getAsJsonArray("medicalrecords").get(0).getAsJsonObject().getAsJsonArray("photos");
        // Two paths are added straight into the stored record, so the detail screen later receives
        // a record with two photos.
        photos.add("photo/r1.png");
        photos.add("photo/r2.png");
        // his profile's menu opens them at a finger on its row 病历档案
        PatientInfoActivity_ profile = Robolectric.buildActivity(PatientInfoActivity_.class,
                new Intent().putExtra(PatientInfoActivity_.PATIENT_INFO_RID, patientid)).setup().get();
        // The menu button appears only once the profile has loaded, so touching it earlier could
        // miss.
        waitUntil(() -> profile.findViewById(R.id.image_right).isShown());
        touch(profile.findViewById(R.id.image_right));
        // The popup's content view is searched for the visible menu entry by its text and touched
        // at its centre, as a finger would.
        touch(reading(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "病历档案"));
        // getNextStartedActivity returns the Intent the profile started, which then builds the
        // records list as the app would.
        CaseDetailsActivity activity = Robolectric.buildActivity(CaseDetailsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.patient_case_listview);
        // The adapter is set only after the records load, hence the null check before counting.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // performItemClick goes through the list's item click listener for position 0, the only
        // record.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        OrderDetailsActivity shown = Robolectric.buildActivity(OrderDetailsActivity.class, detail).setup().get();
        assertEquals("心内科", ((TextView) shown.findViewById(R.id.case_detail_department)).getText().toString());
        ViewGroup grid = shown.findViewById(R.id.case_detail_image_grid);
        // Equal tops for the first two children mean the grid placed both photos on one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop()); // the record's two photos side by side
    }

    @Test
    public void patientGroupsScreenAddsAGroup() throws Exception {
        PatientGroupActivity activity = Robolectric.buildActivity(PatientGroupActivity.class).setup().get();
        TextView add = activity.findViewById(R.id.add_group_textView);
        assertEquals("添加分组", add.getText().toString());
        // Screens.touch is used where performClick would skip the touch handling the screen relies
        // on.
        Screens.touch(activity, add);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.group_name_edit)).setText("术后随访");
        // Pressing the positive button sends the group name; the stored group and the toast are
        // then checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final List<JsonObject> groups = backend.me().list("patientgroups");
        waitUntil(() -> groups.size() == 1);
        assertEquals("术后随访", groups.get(0).get("groupname").getAsString());
        // The success toast appears only after the server answers, so it is awaited.
        waitUntil(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void remarkScreenSavesTheRemark() throws Exception {
        // The relation id tells the remark screen which patient to update.
        final String relaid = PatientDaoTest.addPatient("13900000002");
        PatientUpdateRemarkActivity activity = Robolectric.buildActivity(PatientUpdateRemarkActivity.class,
                new Intent().putExtra(PatientUpdateRemarkActivity.TAG_RELAID, relaid)).setup().get();
        ((TextView) activity.findViewById(R.id.update_group_editText)).setText("血压偏高");
        TextView ok = activity.findViewById(R.id.patient_is_ok);
        assertEquals("确定", ok.getText().toString());
        // The confirm text is touched rather than clicked, after its label is checked.
        Screens.touch(activity, ok);

        final JsonObject patient = backend.me().list("patients").get(backend.me().list("patients").size() - 1);
        // The stored remark is polled because the save completes after the touch returns.
        waitUntil(() -> "血压偏高".equals(patient.get("remark").getAsString()));
        waitUntil(activity::isFinishing);
    }

    @Test
    public void appointmentAddressIsSavedListedEditedAndRemoved() throws Exception {
        // Built with no extras, the edit screen adds a new address.
        ReservationAddressEditActivity edit = Robolectric.buildActivity(ReservationAddressEditActivity.class).setup().get();
        ((TextView) edit.findViewById(R.id.reservation_address_edit)).setText("门诊楼三层 305 诊室");
        edit.findViewById(R.id.reservation_address_btn).performClick();
        final List<JsonObject> addresses = backend.me().list("reserveaddrs");
        waitUntil(() -> addresses.size() == 1);
        // The edit screen closes after the save, so the list screen built next loads the stored
        // address.
        waitUntil(edit::isFinishing);

        ReservationAddressActivity list = Robolectric.buildActivity(ReservationAddressActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.appointment_address_listView);
        // The adapter is set only once the server's addresses arrive.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        // Rows exist only after layout, so getChildAt(0) is polled until the row and its default
        // marker are there.
        waitUntil(() -> rows.getChildAt(0) != null && rows.getChildAt(0).findViewById(R.id.address_item_default_img) != null); // the server's list came: its first address is the default
        Screens.touch(list, rows.getChildAt(0).findViewById(R.id.address_item_edit_img)); // the row's picture edits it
        // The row's edit picture starts the editor for a result, so the Intent is read from the
        // for-result record.
        Intent editing = shadowOf(list).getNextStartedActivityForResult().intent;
        ReservationAddressEditActivity change = Robolectric.buildActivity(ReservationAddressEditActivity.class, editing).setup().get();
        ((TextView) change.findViewById(R.id.reservation_address_edit)).setText("门诊楼三层 306 诊室");
        change.findViewById(R.id.reservation_address_btn).performClick();
        // Editing keeps the count at one and changes the stored text, so a second entry here would
        // mean a new address was made instead.
        waitUntil(() -> change.isFinishing() && addresses.size() == 1 && "门诊楼三层 306 诊室".equals(addresses.get(0).get("reserveaddr").getAsString()));
        // The list refreshes only when it gets the editor's result, which Robolectric does not
        // pass back by itself, so it is handed back here.
        shadowOf(list).receiveResult(editing, android.app.Activity.RESULT_OK, shadowOf(change).getResultIntent());
        waitUntil(() -> "门诊楼三层 306 诊室".equals(((TextView) rows.getChildAt(0).findViewById(R.id.address_item_address_tv)).getText().toString()));

        // The long-click listener is called directly for position 0 with a freshly made row view;
        // it opens the delete confirmation.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes on the server and empties the screen's list; both are polled.
        waitUntil(() -> addresses.isEmpty() && rows.getAdapter().getCount() == 0);
    }

    @Test
    public void teamPatientTagsAreSavedAndShownAgain() throws Exception {
        // Both ids are put in the Intent because the same Intent is used again to reopen the
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientTagActivity.class)
                .putExtra(PatientTagActivity.TEAMID, "team1").putExtra(PatientTagActivity.SHAREID, "share1");
        PatientTagActivity activity = Robolectric.buildActivity(PatientTagActivity.class, intent).setup().get();
        ViewGroup mine = (ViewGroup) activity.findViewById(R.id.tag_group);
        // The tag group holds chips and one EditText for a new tag; only that input child gets the
        // text.
        for (int i = 0; i < mine.getChildCount(); i++) {
            if (mine.getChildAt(i) instanceof android.widget.EditText) {
                ((TextView) mine.getChildAt(i)).setText("心衰");
            }
        }
        activity.findViewById(R.id.text_right).performClick();
        // The screen finishes after a successful save, which is awaited before reopening.
        waitUntil(activity::isFinishing);

        PatientTagActivity again = Robolectric.buildActivity(PatientTagActivity.class, intent).setup().get();
        final ViewGroup all = (ViewGroup) again.findViewById(R.id.tag_group_select);
        // Reopened with the same team and share ids, the screen loads the saved tag as its one
        // selectable chip.
        waitUntil(() -> all.getChildCount() == 1);
        assertEquals("心衰", ((TextView) all.getChildAt(0)).getText().toString());
    }

    @Test
    public void courseEntryIsCreatedWithTheFirstCourseType() throws Exception {
        // A fresh patient gives a case file with no course entries yet.
        String relaid = PatientDaoTest.addPatient("13900000003");
        PatientCaseCreateActivity activity = Robolectric.buildActivity(PatientCaseCreateActivity.class,
                PatientCaseCreateActivity.getStartIntent(RuntimeEnvironment.getApplication(), null, relaid)).setup().get();
        final TextView type = (TextView) activity.findViewById(R.id.type_value);
        // The type field fills when the course types arrive; the first type is used, checked below
        // as 门诊.
        waitUntil(() -> type.getText().length() > 0);
        ViewGroup pictures = activity.findViewById(R.id.picture_value);
        waitUntil(() -> pictures.getChildCount() > 0);
        // A height above one pixel shows the first picture cell was actually laid out, not
        // collapsed.
        assertTrue(pictures.getChildAt(0).findViewById(R.id.image).getHeight() > 1); // the add-a-picture cell shows
        ((TextView) activity.findViewById(R.id.remark_value)).setText("术后复查，恢复良好");
        activity.findViewById(R.id.text_right).performClick();

        // The last stored patient is the one this test added, whose courses list the save appends
        // to.
        final JsonObject patient = backend.me().list("patients").get(backend.me().list("patients").size() - 1);
        waitUntil(() -> patient.getAsJsonArray("courses").size() == 1);
        JsonObject course = patient.getAsJsonArray("courses").get(0).getAsJsonObject();
        assertEquals("门诊", course.get("type").getAsString());
        assertEquals("术后复查，恢复良好", course.get("remark").getAsString());
        waitUntil(activity::isFinishing);
        // Five photo paths are added straight to the stored entry, so the case file gets more
        // photos than one row holds.
        for (int i = 1; i <= 5; i++) {
            course.getAsJsonArray("photos").add("photo/c" + i + ".png"); // as if five photos had come with it
        }
        // Removing remark makes the case file show an entry with no remark field at all.
        course.remove("remark"); // and no remark, as an entry may be stored

        // the entry's row in the case file opens it again, for editing or deleting
        PatientCaseActivity caseFile = Robolectric.buildActivity(PatientCaseActivity.class,
                PatientCaseActivity.getStartIntentForCreate(RuntimeEnvironment.getApplication(), relaid)).setup().get();
        final RecyclerView rows = (RecyclerView) caseFile.findViewById(R.id.patient_case_info_list);
        // Each poll first advances the main looper by 20 ms, so the RecyclerView's posted loads
        // and layout passes run between checks.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Three items means the entry's row sits between a head and a foot, so position 1 is
            // the entry.
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3; // the head, the entry and the foot
        });
        // Scrolling to position 1 makes the RecyclerView bind and lay out that row, so
        // findViewHolderForAdapterPosition(1) returns it.
        rows.scrollToPosition(1); // scrolled down to the entry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ViewGroup images = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.images);
        // Five children with the fifth ending inside the container's height means no photo was
        // clipped.
        assertTrue(images.getChildCount() == 5 && images.getChildAt(4).getBottom() <= images.getHeight()); // the fifth photo shows whole
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the row starts the create screen again, now for the existing entry.
        PatientCaseCreateActivity edit = Robolectric.buildActivity(PatientCaseCreateActivity.class, shadowOf(caseFile).getNextStartedActivity()).setup().get();
        // A visible delete button marks the screen as editing an existing entry rather than
        // creating one.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        ViewGroup cells = edit.findViewById(R.id.picture_value);
        // The picture cells fill after the entry loads, so at least two are awaited before
        // comparing positions.
        waitUntil(() -> cells.getChildCount() > 1);
        assertEquals(cells.getChildAt(0).getTop(), cells.getChildAt(1).getTop()); // its photos side by side
        // Six cells are the five photos plus the add cell.
        assertTrue(cells.getChildCount() == 6 && cells.getChildAt(5).getBottom() <= cells.getHeight()); // and the second row (the fifth and the add cell) whole

        // deleted at a finger on 删除, then on the dialog's 删除
        touch(reading(edit.getWindow().getDecorView(), "删除"));
        touch(reading(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // The entry must be gone from the stored courses and the editor must close.
        waitUntil(() -> patient.getAsJsonArray("courses").size() == 0 && edit.isFinishing());
    }

    /** The shown view reading the word, in the view or below it */
    public static View reading(View view, String word) {
        // isShown is false when the view or any ancestor is hidden, so hidden text never matches
        // and the search returns only what a user could see.
        if (view.isShown() && view instanceof TextView && word.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first, children in order, so the first match in drawing order wins; a view that is
        // not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = reading(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        // No matching view anywhere below: callers passing this on to touch would fail on the
        // null.
        return null;
    }

    /** A finger on the middle of the view, through its window (a screen's, a dialog's or a popup's) */
    public static void touch(View view) {
        // The window location of the view's top-left corner; adding half the width and height
        // gives the centre, e.g. at {100, 200} with size 80x40 the touch lands at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Both events share one down time, as a quick tap has.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching at the root view lets the window's own hit testing pick the target, so
            // whatever covers that point receives the tap.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // A click from a touch is posted rather than run at once, so the main looper is drained to
        // carry it out before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profile of a patient asking to be added shows his sex and age, and accepts him. */
    @Test
    public void profileOfAPatientAskingToBeAddedShowsHimAndAcceptsHim() throws Exception {
        // The invite request is sent as the logged-in doctor, so the invited patient appears in
        // this account's newpatients list.
        Map<String, String> invite = new HashMap<>();
        invite.put("uid", "13900000002");
        // await blocks until the request ends, so the newpatients entry can be read directly on
        // the next line.
        BackendRule.await(ApiProvides.getNorriviaApi().duserv2(Request.getParams("invitepatient", invite)).map(new MapParseResult<Object>(Object.class)));
        Intent open = new Intent().putExtra(PatientInfoActivity_.PATIENT_INFO_RID, backend.me().list("newpatients").get(0).get("rid").getAsString());
        PatientInfoActivity_ profile = Robolectric.buildActivity(PatientInfoActivity_.class, open).setup().get();
        final TextView button = (TextView) profile.findViewById(R.id.button);
        // The button reads 接受 only after the profile of the new patient has loaded.
        waitUntil(() -> "接受".contentEquals(button.getText()));
        assertEquals("女", ((TextView) profile.findViewById(R.id.sex)).getText().toString());
        assertEquals("71岁", ((TextView) profile.findViewById(R.id.age)).getText().toString());
        button.performClick();
        final List<JsonObject> patients = backend.me().list("patients");
        // Accepting adds the patient and closes the profile; both are awaited together.
        waitUntil(() -> patients.size() == 9 && profile.isFinishing()); // with the eight of his orders
        // Index 8, the ninth and last patient, is the accepted one.
        assertEquals("李秀英", patients.get(8).get("name").getAsString());
    }


    @Test
    public void patientInfoEditorSavesTheChangedFields() throws Exception {
        // A patient is stored first so the editor's save has a relation id to update.
        String relaid = PatientDaoTest.addPatient("13900000002");
        // Only the relation id and name are set, so the editor starts from a partly filled
        // patient.
        com.peldenia.dt.entities.patient3.Patient shown = new com.peldenia.dt.entities.patient3.Patient();
        shown.setRelaId(relaid);
        shown.setName("李秀英");
        PatientInfoEditActivity activity = Robolectric.buildActivity(PatientInfoEditActivity.class,
                PatientInfoEditActivity.getStartIntent(RuntimeEnvironment.getApplication(), shown)).setup().get();
        // Each row is an included layout with its own input_label and input_value, so the id is
        // looked up within the row.
        assertEquals("姓名", ((TextView) activity.findViewById(R.id.user_name).findViewById(R.id.input_label)).getText().toString());
        ((TextView) activity.findViewById(R.id.hospital_number).findViewById(R.id.input_value)).setText("2026001");
        activity.findViewById(R.id.text_right).performClick();

        final JsonObject patient = backend.me().list("patients").get(backend.me().list("patients").size() - 1);
        // The hospital number field is stored under hospno; polling waits for the save to reach
        // the backend.
        waitUntil(() -> "2026001".equals(patient.get("hospno").getAsString()));
        waitUntil(activity::isFinishing);
    }

    /** The appointment path, which NorriviaApi does not declare (the screens reach it through httpPost). */
    interface ReserveApi {
        /**
         * A Retrofit form-encoded POST; the test builds it itself to make a reservation as the
         * screens would.
         */
        @POST("app/v1/reserve")
        @FormUrlEncoded
        Observable<Response> reserve(@FieldMap Map<String, String> map);
    }

    @Test
    public void pastAppointmentOpensAndIsConfirmed() throws Exception {
        PatientDaoTest.addPatient("13900000001");
        Map<String, String> booking = new HashMap<>();
        booking.put("patientid", backend.me().list("patients").get(backend.me().list("patients").size() - 1).get("patientid").getAsString());
        booking.put("reservedate", "2026-01-05");
        booking.put("reserveinterval", "1");
        booking.put("reserveaddr", "门诊楼 305");
        // A null error in the parsed result means the backend accepted the reservation.
        assertEquals(null, BackendRule.await(Norrivia.getInstance().providesNorriviaApi(Config.getServerBaseUrl(), ReserveApi.class)
                .reserve(Request.getParams("makereservation", booking)).map(new MapParseResult<Object>(Object.class))).error);

        AppointmentPulsHistoryActivity history = Robolectric.buildActivity(AppointmentPulsHistoryActivity.class).setup().get();
        final ListView days = (ListView) history.findViewById(R.id.list_view);
        // The count must exceed the headers and footers, so at least one real day row is present.
        waitUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount() + days.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row, built here with no recycled view.
        View day = days.getAdapter().getView(days.getHeaderViewsCount(), null, days);
        assertEquals("王晓明", ((TextView) day.findViewById(R.id.text_name)).getText().toString());
        assertEquals("46岁", ((TextView) day.findViewById(R.id.patient_age_sex)).getText().toString());
        ((View) day.findViewById(R.id.text_name).getParent()).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        ReservationDetailActivity activity = Robolectric.buildActivity(ReservationDetailActivity.class, detail).setup().get();
        assertEquals("门诊楼 305", ((TextView) activity.findViewById(R.id.reservation_detail_address)).getText().toString());

        // Confirming opens a dialog whose positive button sends the confirmation.
        activity.findViewById(R.id.reservation_confirm_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final JsonObject reservation = backend.me().list("reservations").get(0);
        // Status "1" on the stored reservation shows the confirmation reached the backend.
        waitUntil(() -> "1".equals(reservation.get("status").getAsString()));
        waitUntil(activity::isFinishing);
    }

    @Test
    public void groupPickerCreatesAContactGroupAndListsIt() throws Exception {
        // buildArg's values are passed through as the picker's extras.
        Intent intent = new Intent().putExtras(com.peldenia.dt.pages.common.SelectPatientGroupActivity.buildArg("u1", null, "r1", 2, "2"));
        com.peldenia.dt.pages.common.SelectPatientGroupActivity activity =
                Robolectric.buildActivity(com.peldenia.dt.pages.common.SelectPatientGroupActivity.class, intent).setup().get();
        final ListView groups = (ListView) activity.findViewById(R.id.patient_group_list);
        // Row 0 opens the naming dialog; after one stored group the list counts two rows, so that
        // row stays alongside the group.
        groups.performItemClick(null, 0, 0);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.group_name_edit)).setText("同学");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final List<JsonObject> stored = backend.me().list("doctorgroups");
        // Both the stored group and the refreshed list are polled, since the list reloads after
        // the server answers.
        waitUntil(() -> stored.size() == 1 && groups.getAdapter().getCount() == 2);
        assertEquals("同学", stored.get(0).get("groupname").getAsString());
    }

    @Test
    public void textEditorHandsBackTheEditedDiagnosis() {
        // The title, label and current text travel as plain string extras; no server call is
        // involved, so nothing is awaited.
        Intent intent = new Intent().putExtra("title", "诊断").putExtra("text_label", "诊断").putExtra("text", "高血压");
        PatientMultiLineInputActivity activity = Robolectric.buildActivity(PatientMultiLineInputActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.input_value)).setText("高血压 2 级");
        activity.findViewById(R.id.text_right).performClick();
        // The result is set when the right-hand text is clicked, and the edited text comes back
        // under the same "text" key.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("高血压 2 级", shadowOf(activity).getResultIntent().getStringExtra("text"));
    }

    /** From the app's start: 随访 + lists the patients; its filter shows each tag, then its count, on one line */
    @Test
    public void followUpPatientFilterShowsEachTagThenItsCount() throws Exception {
        // The account's profile is changed before logging in again so the app reads status 3.
        BackendServer.Account me = backend.me();
        me.profile.addProperty("status", "3"); // certified
        backend.logIn(me);
        // A tag and a patient exist before the poll below, so the filter has a tag and a patient
        // to list.
        BackendRule.await(PatientDao.addTag("糖尿病"));
        PatientDaoTest.addPatient("13900000001");
        // The patient list is fetched into the app as a login does, since launchApp alone would
        // not load it.
        com.peldenia.dt.sync.SyncService.pollPatients(RuntimeEnvironment.getApplication()); // as logging in does
        com.peldenia.dt.Screens screens = com.peldenia.dt.pages.im.ChatServers.launchApp();
        screens.click("box_doctor_consultation");
        // click returns the screen that the touch opened, whose list_view holds the patients.
        ListView patients = (ListView) screens.click("image_add").findViewById(R.id.list_view);
        View patient = patients.getChildAt(0), photo = patient.findViewById(R.id.patient_item_photo), name = patient.findViewById(R.id.patient_main_name);
        // A row shorter than a quarter of the list, with the photo ending left of the name and
        // overlapping it vertically, is a list row with the avatar beside the name.
        assertTrue(patient.getHeight() < patients.getHeight() / 4 && photo.getRight() <= name.getLeft() && name.getTop() < photo.getBottom()); // a row: small avatar beside the name
        ListView tags = (ListView) screens.click("image_right").findViewById(R.id.listView);
        View heading = screens.top().findViewById(R.id.text_type), cancel = screens.top().findViewById(R.id.lay_cancle);
        int[] at = new int[2];
        // The cancel control's window position is compared with the bar's image_left so the panel
        // is known to start below the bar.
        cancel.getLocationInWindow(at);
        // An opaque panel background, the heading above the list, and cancel below the bar are
        // checked together.
        assertTrue(((View) tags.getParent()).getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE && heading.getBottom() <= tags.getTop()
                && at[1] >= screens.top().findViewById(R.id.image_left).getBottom()); // an opaque panel below the bar, its heading first
        // The last row is the tag added above, laid out with its name and count.
        View row = tags.getChildAt(tags.getCount() - 1), tag = row.findViewById(R.id.textView_tag), count = row.findViewById(R.id.textView_number);
        assertEquals("糖尿病", ((TextView) tag).getText().toString());
        // Same top and the name ending left of the count means they share one line in that order.
        assertTrue(tag.getTop() == count.getTop() && tag.getRight() <= count.getLeft());
        screens.touch(row);
        // Touching a tag applies the filter and hides the tag list.
        waitUntil(() -> !tags.isShown());
    }
}
