/*
 * Exercises the follow-up screens under Robolectric against the backend served by the class rule,
 * with a freshly created and logged-in doctor for each test. Setup goes through helpers: planFor
 * attends templates and creates a plan through the app's API client, plan looks that plan up in
 * the doctor's server-side list, and patientFills posts a patient's answers over plain HTTP. Each
 * test then builds screens from intents the way the app starts them, drives clicks, touches or
 * dialog buttons, and checks the result both on screen and in the doctor's lists. Asynchronous
 * work is awaited with waitUntil conditions.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.entities.visit.FollowidEntity;
import com.peldenia.dt.entities.visit.StepItemEntity;
import com.peldenia.stub.server.BackendServer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.peldenia.dt.pages.followup.CreateSuccessActivity;
import com.peldenia.dt.pages.followup.FollowUpPreviewActivity;
import com.peldenia.dt.pages.followup.FollowUpSettingActivity;
import com.peldenia.dt.pages.followup.FollowUpTagActivity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import org.junit.After;
import org.junit.ClassRule;
import org.robolectric.shadows.ShadowToast;
import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertFalse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up visits against the backend stand-in, as the app starts the screens. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    /**
     * A single rule instance is shared by every test in the class, and its server is what settle
     * and the doctor lists are read from.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    /**
     * This is static because JUnit creates a new test instance per test, so the counter keeps
     * growing across tests and every test gets a distinct doctor phone.
     */
    private static int doctors;
    BackendServer.Account doctor;

    /** A new doctor of internal medicine, logged in. */
    @Before
    public void logIn() {
        // The pre-increment starts numbering at 1, and %04d pads it to four digits, so the first
        // test's phone ends in 0001. Past 9999 the number would simply grow longer.
        doctor = backend.doctor(String.format("1360000%04d", ++doctors), "王医生");
        backend.logIn(doctor);
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    /** The doctor's template tids, a patient (patientid) and a plan of the first template for him (its rid). */
    String planFor(String phone, String... tids) {
        // One map is reused for both requests. Because put replaces the single "tid" key, each
        // attend request carries exactly one template.
        Map<String, String> params = new HashMap<>();
        for (String tid : tids) {
            params.put("tid", tid);
            // Every attend call must come back without an error before the plan is made.
            assertEquals(null, await(ApiProvides.getNorriviaApi().template(Request.getParams("attendtemplate", params))
                    .map(new MapParseResult<JsonObject>(JsonObject.class))).error);
        }
        // The plan is tied to the relaid returned here, which is sent as "patientid" below.
        String relaid = PatientDaoTest.addPatient(phone);
        // This clears the last "tid" so it is not sent along with the plan parameters.
        params.clear();
        // The plan always uses the first template given. With no tids the loop does nothing, and
        // this line then throws ArrayIndexOutOfBoundsException.
        params.put("rid", tids[0]);
        params.put("startdate", "2026-01-05");
        params.put("tag", "低盐饮食");
        params.put("patientid", relaid);
        BackendRule.Observer<FollowidEntity> plan = await(ApiProvides.getNorriviaApi().followup(Request.getParams("dplanset", params))
                .map(new MapParseResult<FollowidEntity>(FollowidEntity.class)));
        assertEquals(null, plan.error);
        // The returned followid is what plan(rid) later matches against each plan's "rid" field.
        return plan.value.getFollowid();
    }

    /**
     * This is a linear search of the doctor's plans. A missing id fails the test with an
     * AssertionError that names the rid.
     */
    JsonObject plan(String rid) {
        // Tests keep the returned object and read fields such as "status" or "doctortag" from it
        // after the UI acts, so those checks depend on the list handing back objects that reflect
        // later changes.
        for (JsonObject plan : doctor.list("followups")) {
            if (plan.get("rid").getAsString().equals(rid)) {
                return plan;
            }
        }
        throw new AssertionError("no plan " + rid);
    }

    /** The patient fills a step in the patient app. */
    void patientFills(JsonObject plan, int step, String values) throws Exception {
        // The step is chosen by its index in the plan's "steps" array, and an index past the end
        // throws from JsonArray.get.
        String stepid = plan.getAsJsonArray("steps").get(step).getAsJsonObject().get("stepid").getAsString();
        // The values text is spliced in verbatim, so callers must pass a JSON object literal. The
        // fixed file and patienttag are what the detail tests later expect to see.
        String recdata = "{\"patientid\":\"" + plan.get("patientid").getAsString() + "\",\"stepid\":\"" + stepid
                + "\",\"values\":" + values + ",\"files\":[\"followup/1_x.jpg\"],\"patienttag\":\"按时服药\"}";
        // The base URL comes from the "url_api" system property. If it is unset, the concatenation
        // yields "nullapp/..." and new URL throws MalformedURLException.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("url_api") + "app/patient/followup").openConnection();
        // Turning on output makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The body is form-encoded, and RECDATA is URL-encoded as UTF-8 so the Chinese text
            // and JSON punctuation survive the form format.
            out.write(("METHOD=stepfill&RECDATA=" + URLEncoder.encode(recdata, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // This only checks that the quoted token "000" appears anywhere in the body, not in a
        // particular field.
        assertTrue(new String(readAll(http), StandardCharsets.UTF_8).contains("\"000\""));
    }

    /**
     * Reads the whole response body. getInputStream throws an IOException for an error status, so
     * a failed post ends the test with an exception rather than a failed assertion.
     */
    private static byte[] readAll(HttpURLConnection http) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and it never returns 0 for a non-empty buffer, so
            // "> 0" stops exactly at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** The doctor's department lists its diseases; a disease's templates are picked and followed. */
    @Test
    public void addTemplateFromTheDepartmentsDiseases() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which is what
        // starts its loading.
        final AddTemplateActivity add = Robolectric.buildActivity(AddTemplateActivity.class).setup().get();
        final ListView diseases = add.findViewById(R.id.list_view);
        // The adapter is set asynchronously, so it is checked for null before its count.
        waitUntil(() -> diseases.getAdapter() != null && diseases.getAdapter().getCount() == 2);
        assertEquals("科室：内科", ((TextView) add.findViewById(R.id.text_title)).getText().toString());
        diseases.getAdapter().getView(0, null, diseases).performClick();
        // getNextStartedActivity removes the intent it returns, so it is read once and then reused
        // to build the next screen.
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(TemplateSelectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d1", started.getStringExtra("RID"));

        final TemplateSelectActivity select = Robolectric.buildActivity(TemplateSelectActivity.class, started).setup().get();
        final ListView templates = select.findViewById(R.id.list_view);
        waitUntil(() -> templates.getAdapter() != null && templates.getAdapter().getCount() == 1);
        // Pressing the right-hand action with nothing selected must not add a template, as the
        // empty list right after shows.
        select.findViewById(R.id.text_right).performClick();
        assertTrue(doctor.list("templates").isEmpty());
        templates.getAdapter().getView(0, null, templates).performClick();
        select.findViewById(R.id.text_right).performClick();
        // Saving finishes the screen only after the request completes, so the server-side checks
        // below wait for it.
        waitUntil(select::isFinishing);
        assertEquals("t1", doctor.list("templates").get(0).get("tid").getAsString());
        // Besides adding the template, following a disease also changes the doctor's profile field
        // "diseasestatus".
        assertEquals("1", doctor.profile.get("diseasestatus").getAsString());
    }

    /** An unused template is deleted after confirming; one with an ongoing plan is refused. */
    @Test
    public void deleteOnlyTemplatesWithoutOngoingPlans() throws Exception {
        // Only t1 gets a plan, so t1 is the template with an ongoing plan and t2 is unused. The
        // rows below are expected in that order.
        planFor("13900000001", "t1", "t2");
        FollowUpServiceDiseaseSettingActivity setting = Robolectric.buildActivity(FollowUpServiceDiseaseSettingActivity.class).setup().get();
        final ListView list = setting.findViewById(R.id.followup_disease_list);
        // The two rows are the two templates attended by planFor.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        list.getAdapter().getView(0, null, list).findViewById(R.id.disease_delete).performClick();
        // The dialog is the support AlertDialog, which is why the cast uses the android.support.v7
        // class.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains("不提供删除"));
        // Dismissing the refusal must leave both templates in place.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, doctor.list("templates").size());

        // Deleting row 1 (t2) first opens a confirmation, and its positive button performs the
        // delete.
        list.getAdapter().getView(1, null, list).findViewById(R.id.disease_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the server list and the adapter have to drop to one, since the adapter refreshes
        // only after the delete returns.
        waitUntil(() -> doctor.list("templates").size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("t1", doctor.list("templates").get(0).get("tid").getAsString());
    }

    /** A filled step shows the patient's answers (a value out of range marks it) and the doctor's remark, touched where it says 未填写备注信息, is saved. */
    @Test
    public void stepDetailShowsAnswersAndSavesTheRemark() throws Exception {
        JsonObject plan = plan(planFor("13900000002", "t1"));
        // Three answers are sent for step 0. The systolic value 160 is the one expected to set the
        // exception marker checked next.
        patientFills(plan, 0, "{\"收缩压\":\"160\",\"舒张压\":\"85\",\"是否按时服药\":\"是\"}");
        JsonObject step = plan.getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("1", step.get("isexception").getAsString());

        // The screen gets the whole step, converted with Gson from the server's JSON into
        // StepItemEntity, rather than an id.
        Intent intent = new Intent(BaseApplication.getInstance(), FollowupDetailActivity.class)
                .putExtra(FollowupDetailActivity.STEP, new Gson().fromJson(step, StepItemEntity.class));
        final FollowupDetailActivity detail = Robolectric.buildActivity(FollowupDetailActivity.class, intent).setup().get();
        final LinearLayout stuffs = detail.findViewById(R.id.list_linear_layout);
        // Three children match the three answers posted, and the patient tag must equal the "按时服药"
        // that patientFills always sends.
        waitUntil(() -> stuffs.getChildCount() == 3 && "按时服药".contentEquals(String.valueOf(((TextView) detail.findViewById(R.id.patienttag_text)).getText())));
        ViewGroup photos = detail.findViewById(R.id.detail_image_grid);
        waitUntil(() -> photos.getChildCount() > 0);
        // The grid shows the "followup/1_x.jpg" file that patientFills attaches.
        assertTrue(photos.getChildAt(0).findViewById(R.id.img).getHeight() > 1); // the report photo shows

        TextView remark = detail.findViewById(R.id.detail_remark);
        assertEquals("未填写备注信息", String.valueOf(remark.getHint())); // the empty remark says so, where a finger finds it
        ((android.widget.ScrollView) detail.findViewById(R.id.list_linear_layout).getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        // Running the main looper applies the pending scroll and layout, so the touch lands at the
        // remark's new position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.peldenia.dt.Screens.touch(detail, remark); // a finger touches the remark's middle, scrolled into the 320x470 window
        // The remark opens its editor for a result, so the intent is taken from the for-result
        // list.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        final UpdateTagActivity update = Robolectric.buildActivity(UpdateTagActivity.class, edit).setup().get();
        ((EditText) update.findViewById(R.id.update_group_editText)).setText("血压偏高，请复诊");
        update.findViewById(R.id.text_right).performClick();
        waitUntil(update::isFinishing);
        // The saved remark is read back from the step's server-side JSON as "doctortag".
        assertEquals("血压偏高，请复诊", step.get("doctortag").getAsString());
        // Robolectric's receiveResult delivers the editor's result to the detail screen's
        // onActivityResult, which is what puts the new text into the remark view.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals("血压偏高，请复诊", ((TextView) detail.findViewById(R.id.detail_remark)).getText().toString());
    }

    /** A multi-line answer shows under its item's name, which keeps its width. */
    @Test
    public void aMultiLineAnswerShowsUnderItsName() throws Exception {
        JsonObject plan = plan(planFor("13900000002", "t1"));
        // Step 2 is filled this time. The third answer is the free-text one whose row is checked
        // below.
        patientFills(plan, 2, "{\"收缩压\":\"130\",\"复查日期\":\"2026-04-05\",\"其他情况\":\"夜间偶有头晕\"}");
        Intent intent = new Intent(BaseApplication.getInstance(), FollowupDetailActivity.class).putExtra(FollowupDetailActivity.STEP,
                new Gson().fromJson(plan.getAsJsonArray("steps").get(2), StepItemEntity.class));
        FollowupDetailActivity detail = Robolectric.buildActivity(FollowupDetailActivity.class, intent).setup().get();
        final LinearLayout stuffs = detail.findViewById(R.id.list_linear_layout);
        // A height above zero on the third row means it has been laid out, so the widths read
        // below are real.
        waitUntil(() -> stuffs.getChildCount() == 3 && stuffs.getChildAt(2).getHeight() > 0);
        // The first child of an answer row holds the item's name.
        TextView name = (TextView) ((ViewGroup) stuffs.getChildAt(2)).getChildAt(0);
        assertEquals("其他情况", name.getText().toString());
        assertTrue(name.getWidth() > 0);
    }

    /** The older step screen lists the answers with the report photos and submits the doctor's remark. */
    @Test
    public void olderStepScreenSubmitsTheRemark() throws Exception {
        JsonObject plan = plan(planFor("13900000001", "t1"));
        // A single systolic value of 120 is expected to leave the step unmarked, unlike 160 in the
        // detail test.
        patientFills(plan, 0, "{\"收缩压\":\"120\"}");
        final JsonObject step = plan.getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("0", step.get("isexception").getAsString());
        Intent intent = new Intent(BaseApplication.getInstance(), SeeVisitInfoActivity.class)
                .putExtra(SeeVisitInfoActivity.ARG_BUNDLE_STEPID, step.get("stepid").getAsString());
        SeeVisitInfoActivity screen = Robolectric.buildActivity(SeeVisitInfoActivity.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.lv_visit_info_detail);
        waitUntil(() -> list.getAdapter().getCount() == 3 + 3);
        // Positions are counted back from the end: the second-to-last row holds the remark field
        // and the last one the finish button.
        int footers = list.getAdapter().getCount();
        ((EditText) list.getAdapter().getView(footers - 2, null, list).findViewById(R.id.et_visit_remark)).setText("继续观察");
        list.getAdapter().getView(footers - 1, null, list).findViewById(R.id.button_finish).performClick();
        // The remark is read back from the same plan JSON as "doctortag" once the submit has
        // reached the server.
        waitUntil(() -> "继续观察".equals(step.get("doctortag").getAsString()));
        waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With no followed template the row 随访病种设置 reads "未设置", and a finger touching it opens the settings. */
    @Test
    public void followedDiseasesNotSetWithoutTemplates() throws Exception {
        // A newly created doctor follows no templates, so the status row is expected to read
        // "未设置".
        final MyFollowDiseaseActivity screen = Robolectric.buildActivity(MyFollowDiseaseActivity.class).setup().get();
        waitUntil(() -> "未设置".equals(((TextView) screen.findViewById(R.id.disease_status)).getText().toString()));
        View row = screen.findViewById(R.id.my_followup_disease), window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        // getLocationInWindow fills at[1] with the row's top in window coordinates, which
        // dispatchTouchEvent on the decor view expects.
        row.getLocationInWindow(at); // a finger touches the row 随访病种设置 in the app's 320x470 window
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A DOWN then an UP at the same time and point form one tap. x = 160 is the middle of
            // the 320-wide window, and y is the row's top plus half its height.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 160, at[1] + row.getHeight() / 2f, 0));
        }
        // View.performClick is posted on ACTION_UP rather than run at once, so the main looper
        // must run before the started activity shows up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(FollowUpServiceDiseaseSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric removes each intent it returns here, so repeated calls walk through the started
     * activities in order.
     */
    private Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Template, preview, start date and the doctor's advice, then the plan page. */
    @Test
    public void startAPlanFromATemplate() throws Exception {
        // This plan makes the doctor follow t1 and gives a starting count of one plan, which the
        // checks below compare against.
        planFor("13900000001", "t1");
        String relaid = com.peldenia.dt.api.PatientDaoTest.addPatient("13900000003");
        // The template screen takes the patient's patientid, while addPatient returns a relaid,
        // hence the lookup.
        String patientid = patientId(relaid);
        Intent start = new Intent(BaseApplication.getInstance(), FollowUpTemplateActivity.class)
                .putExtra(FollowUpTemplateActivity.ARG_PATIENT_ID, patientid).putExtra(FollowUpTemplateActivity.ARG_NAME, "张伟");
        final FollowUpTemplateActivity templates = Robolectric.buildActivity(FollowUpTemplateActivity.class, start).setup().get();
        final ListView list = templates.findViewById(R.id.list_view);
        // Rows are counted beyond the header and footer views, so the wait ends only once real
        // templates are listed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // ListView.performItemClick takes an adapter position, which includes header views.
        list.performItemClick(null, 2, 0);

        final FollowUpPreviewActivity preview = Robolectric.buildActivity(FollowUpPreviewActivity.class, next(templates)).setup().get();
        waitUntil(() -> preview.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.button).performClick();

        final FollowUpSettingActivity setting = Robolectric.buildActivity(FollowUpSettingActivity.class, next(preview)).setup().get();
        setting.findViewById(R.id.button).performClick();
        // Without a start date the screen only shows a toast, and the plan count stays at one.
        assertEquals("请选择随访开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(1, doctor.list("followups").size());

        setting.findViewById(R.id.followup_tag).performClick();
        Intent tagIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
        FollowUpTagActivity tag = Robolectric.buildActivity(FollowUpTagActivity.class, tagIntent).setup().get();
        tag.findViewById(R.id.text_right).performClick();
        // An empty advice is refused with a toast, and the tag screen stays open.
        assertEquals("医嘱不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(tag.isFinishing());
        ((TextView) tag.findViewById(R.id.update_group_editText)).setText("每周测血压");
        tag.findViewById(R.id.text_right).performClick();
        assertTrue(tag.isFinishing());
        // The setting screen only learns the advice through its onActivityResult, which
        // receiveResult triggers with the tag screen's result intent.
        shadowOf(setting).receiveResult(tagIntent, android.app.Activity.RESULT_OK, shadowOf(tag).getResultIntent());

        ((TextView) setting.findViewById(R.id.time)).setText("2026-02-01");
        setting.findViewById(R.id.button).performClick();
        waitUntil(() -> doctor.list("followups").size() == 2);
        // Index 1 is the new plan, since planFor's plan is already first.
        JsonObject plan = doctor.list("followups").get(1);
        assertEquals("每周测血压", plan.get("tag").getAsString());
        // The second step's date is checked against a fixed value, so it depends on the start date
        // typed above.
        assertEquals("2026-03-03", plan.getAsJsonArray("steps").get(1).getAsJsonObject().get("date").getAsString());

        // the tag screen's intent is still in the started list: wait for the success page's
        final Intent[] success = new Intent[1];
        waitUntil(() -> {
            Intent started = next(setting);
            if (started != null && CreateSuccessActivity.class.getName().equals(started.getComponent().getClassName())) {
                success[0] = started;
            }
            return success[0] != null;
        });
        CreateSuccessActivity created = Robolectric.buildActivity(CreateSuccessActivity.class, success[0]).setup().get();
        created.findViewById(R.id.visit_success_btn).performClick();
        Intent web = next(created);
        assertEquals(FollowUpWebActivity.class.getName(), web.getComponent().getClassName());
        // The success page opens the web plan page with the new plan's own "url".
        assertEquals(plan.get("url").getAsString(), web.getStringExtra("URL"));
    }

    /**
     * Maps a relaid to the patient's patientid through the doctor's patient list, and fails with
     * an AssertionError when none matches.
     */
    private String patientId(String relaid) {
        for (JsonObject patient : doctor.list("patients")) {
            if (patient.get("relaid").getAsString().equals(relaid)) {
                return patient.get("patientid").getAsString();
            }
        }
        throw new AssertionError();
    }

    /**
     * The extra keys are literal strings and must match what the plan screens read. The id and URL
     * are taken from the plan's server JSON.
     */
    private Intent planIntent(Class<?> screen, JsonObject plan) {
        return new Intent(BaseApplication.getInstance(), screen)
                .putExtra("arg_followup_id", plan.get("rid").getAsString())
                .putExtra("arg_patient_id", plan.get("patientid").getAsString())
                .putExtra("arg_agent_id", plan.get("agentid").getAsString())
                .putExtra("URL", plan.get("url").getAsString())
                .putExtra("activity_from", "1");
    }

    /** The native plan screen lists the steps and completes the plan; ending it again is refused. */
    @Test
    public void completeAPlanOnceOnly() throws Exception {
        final JsonObject plan = plan(planFor("13900000001", "t1"));
        VisitPlanActivity screen = Robolectric.buildActivity(VisitPlanActivity.class, planIntent(VisitPlanActivity.class, plan)).setup().get();
        // The pull-to-refresh widget wraps the actual ListView, which getRefreshableView returns.
        final ListView steps = ((com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > steps.getHeaderViewsCount() + steps.getFooterViewsCount());
        screen.findViewById(R.id.image_right).performClick();
        // the popup's items answer through the screen's onClick
        View finish = new View(screen);
        finish.setId(R.id.tpi_finish_followup);
        screen.onClick(finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status comes from the same plan JSON, and "2" is the value that finishing leads to.
        waitUntil(() -> "2".equals(plan.get("status").getAsString()));

        View cancel = new View(screen);
        cancel.setId(R.id.tpi_cancel_followup);
        screen.onClick(cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "随访计划已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", plan.get("status").getAsString());
    }

    /** The plan page is loaded from the plan's URL; cancelling ends the plan. */
    @Test
    public void planPageLoadsAndCancels() throws Exception {
        final JsonObject plan = plan(planFor("13900000001", "t1"));
        FollowUpWebActivity screen = Robolectric.buildActivity(FollowUpWebActivity.class, planIntent(FollowUpWebActivity.class, plan)).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // Robolectric's WebView shadow records the last URL passed to load, which must be the
        // plan's "url" extra.
        assertEquals(plan.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        Thread.sleep(300);
        waitUntil(() -> true);
        View cancel = new View(screen);
        cancel.setId(R.id.tpi_cancel_followup);
        screen.onClick(cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Here the cancel dialog's negative button moves the plan to status "3", after which the
        // cancel toast follows.
        waitUntil(() -> "3".equals(plan.get("status").getAsString()));
        waitUntil(() -> "该随访已取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The hub's "all plans" page lists the plan; the search finds it by the patient's name. */
    @Test
    public void hubListsSearchesAndFilters() throws Exception {
        planFor("13900000002", "t1");
        ArrangeActivity hub = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
        hub.findViewById(R.id.rb_all_project).performClick();
        waitUntil(() -> true);
        // A one-element array lets the wait condition keep the list it finds, because the
        // fragment's view may only exist after a later pass.
        final PullToRefreshRecyclerView[] lists = new PullToRefreshRecyclerView[1];
        waitUntil(() -> {
            for (android.support.v4.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
                // Fragments are told apart by their "arg_type" argument, and "2" marks the one
                // whose list is checked. A later match overwrites an earlier one.
                if (f.getView() != null && "2".equals(f.getArguments().getString("arg_type"))) {
                    lists[0] = f.getView().findViewById(R.id.list_follow_up);
                }
            }
            return lists[0] != null && lists[0].getRefreshableView().getAdapter().getItemCount() == 1;
        });

        FollowUpSearchActivity search = Robolectric.buildActivity(FollowUpSearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.et_follow_up_search_content)).setText("李秀");
        ((TextView) search.findViewById(R.id.et_follow_up_search_content)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final PullToRefreshRecyclerView found = search.findViewById(R.id.list_follow_up_result);
        waitUntil(() -> found.getRefreshableView().getAdapter() != null && found.getRefreshableView().getAdapter().getItemCount() == 1);
    }

    /** Filtering by age bracket and template lists only the plans that match both. */
    @Test
    public void filterByAgeBracketAndTemplate() throws Exception {
        // Three plans: one for the first patient on t1 (who also attends t2), one on t1 and one on
        // t2. The filter below must narrow them to one.
        planFor("13900000002", "t1", "t2");
        planFor("13900000001", "t1");
        planFor("13900000003", "t2");
        final FollowUpFilterActivity filter = Robolectric.buildActivity(FollowUpFilterActivity.class).setup().get();
        // The row and item indexes refer to the option lists the screen loads. Both picks have to
        // be made before filtering.
        pick(filter, R.id.ll_follow_up_patient_age, 3);
        pick(filter, R.id.ll_follow_up_template, 0);
        filter.findViewById(R.id.btn_follow_up_filter).performClick();
        // The filter starts the result screen for a result, and that intent carries the chosen
        // filters.
        Intent intent = shadowOf(filter).getNextStartedActivityForResult().intent;
        FollowUpResultActivity result = Robolectric.buildActivity(FollowUpResultActivity.class, intent).setup().get();
        final PullToRefreshRecyclerView list = result.findViewById(R.id.list_follow_up_result);
        waitUntil(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getItemCount() == 1);
    }

    /** Opens the option list of a filter row once it has loaded and picks an item. */
    private void pick(FollowUpFilterActivity filter, int row, int item) throws Exception {
        // Each evaluation clicks the row again until its MaterialDialog is showing, which covers
        // rows whose options have not loaded yet.
        waitUntil(() -> {
            filter.findViewById(row).performClick();
            return ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        // This calls the dialog's own selection handler, as a tap on the list item would, passing
        // the item's index and its text from getItems.
        dialog.onItemSelected(dialog, new View(filter), item, dialog.getItems().get(item), false);
        // Dismissing matters because the next pick's condition would otherwise see this dialog
        // still showing and select from the wrong list.
        dialog.dismiss();
    }

    /** A team's ongoing plans by template; picking a template filters the team's list. */
    @Test
    public void teamFollowupBySymptom() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("tid", "t2");
        // This attends t2 with no error check, so the doctor follows both t1 and t2 before the
        // team plans are made.
        await(ApiProvides.getNorriviaApi().template(Request.getParams("attendtemplate", params)).map(new MapParseResult<JsonObject>(JsonObject.class)));
        planFor("13900000001", "t1");
        // Putting "teamid" on the objects in the doctor's list moves the existing t1 plan into
        // team1, which relies on those objects being the ones the server answers from.
        for (JsonObject plan : doctor.list("followups")) {
            plan.addProperty("teamid", "team1");
        }
        String relaid = com.peldenia.dt.api.PatientDaoTest.addPatient("13900000002");
        params.clear();
        // The second plan uses t2 and is created with "teamid" directly, so team1 ends up with one
        // plan per template.
        params.put("rid", "t2");
        params.put("startdate", "2026-01-05");
        params.put("patientid", relaid);
        params.put("teamid", "team1");
        await(ApiProvides.getNorriviaApi().followup(Request.getParams("dplanset", params)).map(new MapParseResult<JsonObject>(JsonObject.class)));

        Intent intent = new Intent(BaseApplication.getInstance(), TeamFollowupActivity.class).putExtra(TeamFollowupActivity.TEAMID, "team1");
        final TeamFollowupActivity team = Robolectric.buildActivity(TeamFollowupActivity.class, intent).setup().get();
        final ListView[] lists = new ListView[1];
        // The fragment's list is looked up again on every evaluation, because doingList returns
        // null until the fragment's view exists.
        waitUntil(() -> (lists[0] = doingList(team)) != null && lists[0].getAdapter().getCount() == 2);
        final ListView tags = team.findViewById(R.id.listView);
        // The tag list shows one row per template in the team's plans, here t1 and t2.
        waitUntil(() -> tags.getAdapter().getCount() == 2);
        // Picking position 1 narrows the ongoing list from two plans to one.
        tags.performItemClick(null, 1, 1);
        waitUntil(() -> (lists[0] = doingList(team)) != null && lists[0].getAdapter().getCount() == 1);
    }

    /** An ongoing team plan whose end date is left open shows its current step's date on its row */
    @Test
    public void anOngoingTeamPlanWithoutAnEndDateShowsItsStepsDate() throws Exception {
        JsonObject plan = plan(planFor("13900000001", "t1"));
        plan.addProperty("teamid", "team2");
        // An empty "enddate" is the open end date that makes the row fall back to the step's date.
        plan.addProperty("enddate", "");
        Intent intent = new Intent(BaseApplication.getInstance(), TeamFollowupActivity.class).putExtra(TeamFollowupActivity.TEAMID, "team2");
        final TeamFollowupActivity team = Robolectric.buildActivity(TeamFollowupActivity.class, intent).setup().get();
        final ListView[] lists = new ListView[1];
        waitUntil(() -> (lists[0] = doingList(team)) != null && lists[0].getAdapter().getCount() == 1);
        View row = lists[0].getAdapter().getView(0, null, lists[0]);
        // The expected date is the plan's first step, since no step has been filled yet.
        assertEquals(plan.getAsJsonArray("steps").get(0).getAsJsonObject().get("date").getAsString(),
                ((TextView) row.findViewById(R.id.step_date)).getText().toString());
    }

    /** The team follow-up page's list of ongoing plans, once its page is laid out. */
    private static ListView doingList(TeamFollowupActivity team) {
        for (android.support.v4.app.Fragment f : team.getSupportFragmentManager().getFragments()) {
            // Only a TeamFollowupFragment whose view exists and whose "arg_type" is "1" qualifies,
            // so the list comes from its page of ongoing plans.
            if (f instanceof TeamFollowupFragment && f.getView() != null && "1".equals(f.getArguments().getString("arg_type"))) {
                return f.getView().findViewById(R.id.lv_visit_doing);
            }
        }
        // A null return means no such fragment is laid out yet, and the callers' wait conditions
        // treat it as not ready.
        return null;
    }
}
