package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.entities.visit.FollowidEntity;
import com.peldenia.dt.entities.visit.StepItemEntity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.util.concurrent.Callable;

import dt.peldenia.com.basemodule.base.BaseApplication;

import static com.peldenia.dt.api.PatientDaoTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up visits (jobs F1-F15) against the backend stand-in, as the app starts the screens. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    private static BackendServer server;
    private static int doctors;
    private BackendServer.Account doctor;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("url_api", "http://127.0.0.1:" + server.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("url_api");
    }

    /** A new doctor of internal medicine, logged in. */
    @Before
    public void logIn() {
        ApiProvides.reNorriviaApi();
        String phone = String.format("1360000%04d", ++doctors);
        doctor = server.newAccount(phone, MD5Util.MD5("secret"));
        doctor.profile.addProperty("uid", phone);
        doctor.profile.addProperty("userid", doctor.userid);
        doctor.profile.addProperty("status", "1");
        doctor.profile.addProperty("doctornum", "D" + doctor.userid);
        doctor.profile.addProperty("depttypeid", "11");
        doctor.profile.addProperty("deptname", "心血管内科");
        PatientDaoTest.Observer<Integer> login = await(LoginDao.login(BaseApplication.getInstance(), phone, MD5Util.MD5("secret")));
        assertEquals(String.valueOf(login.error), Integer.valueOf(1), login.value);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /** The doctor's template tids, a patient (patientid) and a plan of the first template for him (its rid). */
    private String planFor(String phone, String... tids) {
        Map<String, String> params = new HashMap<>();
        for (String tid : tids) {
            params.put("tid", tid);
            assertEquals(null, await(ApiProvides.getNorriviaApi().template(Request.getParams("attendtemplate", params))
                    .map(new MapParseResult<JsonObject>(JsonObject.class))).error);
        }
        String relaid = PatientDaoTest.addPatient(phone);
        params.clear();
        params.put("rid", tids[0]);
        params.put("startdate", "2026-01-05");
        params.put("tag", "低盐饮食");
        params.put("patientid", relaid);
        PatientDaoTest.Observer<FollowidEntity> plan = await(ApiProvides.getNorriviaApi().followup(Request.getParams("dplanset", params))
                .map(new MapParseResult<FollowidEntity>(FollowidEntity.class)));
        assertEquals(null, plan.error);
        return plan.value.getFollowid();
    }

    private JsonObject plan(String rid) {
        for (JsonObject plan : doctor.list("followups")) {
            if (plan.get("rid").getAsString().equals(rid)) {
                return plan;
            }
        }
        throw new AssertionError("no plan " + rid);
    }

    /** The patient fills a step in the patient app. */
    private void patientFills(JsonObject plan, int step, String values) throws Exception {
        String stepid = plan.getAsJsonArray("steps").get(step).getAsJsonObject().get("stepid").getAsString();
        String recdata = "{\"patientid\":\"" + plan.get("patientid").getAsString() + "\",\"stepid\":\"" + stepid
                + "\",\"values\":" + values + ",\"files\":[\"followup/1_x.jpg\"],\"patienttag\":\"按时服药\"}";
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("url_api") + "app/patient/followup").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("METHOD=stepfill&RECDATA=" + URLEncoder.encode(recdata, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(readAll(http), StandardCharsets.UTF_8).contains("\"000\""));
    }

    private static byte[] readAll(HttpURLConnection http) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** F8: the doctor's department lists its diseases; a disease's templates are picked and followed. */
    @Test
    public void addTemplateFromTheDepartmentsDiseases() throws Exception {
        final AddTemplateActivity add = Robolectric.buildActivity(AddTemplateActivity.class).setup().get();
        final ListView diseases = add.findViewById(R.id.list_view);
        waitUntil(() -> diseases.getAdapter() != null && diseases.getAdapter().getCount() == 2);
        diseases.getAdapter().getView(0, null, diseases).performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(TemplateSelectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d1", started.getStringExtra("RID"));

        final TemplateSelectActivity select = Robolectric.buildActivity(TemplateSelectActivity.class, started).setup().get();
        final ListView templates = select.findViewById(R.id.list_view);
        waitUntil(() -> templates.getAdapter() != null && templates.getAdapter().getCount() == 1);
        select.findViewById(R.id.text_right).performClick();
        assertTrue(doctor.list("templates").isEmpty());
        templates.getAdapter().getView(0, null, templates).performClick();
        select.findViewById(R.id.text_right).performClick();
        waitUntil(select::isFinishing);
        assertEquals("t1", doctor.list("templates").get(0).get("tid").getAsString());
        assertEquals("1", doctor.profile.get("diseasestatus").getAsString());
    }

    /** F7: an unused template is deleted after confirming; one with an ongoing plan is refused. */
    @Test
    public void deleteOnlyTemplatesWithoutOngoingPlans() throws Exception {
        planFor("13900000001", "t1", "t2");
        FollowUpServiceDiseaseSettingActivity setting = Robolectric.buildActivity(FollowUpServiceDiseaseSettingActivity.class).setup().get();
        final ListView list = setting.findViewById(R.id.followup_disease_list);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        list.getAdapter().getView(0, null, list).findViewById(R.id.disease_delete).performClick();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains("不提供删除"));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, doctor.list("templates").size());

        list.getAdapter().getView(1, null, list).findViewById(R.id.disease_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> doctor.list("templates").size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("t1", doctor.list("templates").get(0).get("tid").getAsString());
    }

    /** F12: a filled step shows the patient's answers (a value out of range marks it) and the doctor's remark is saved. */
    @Test
    public void stepDetailShowsAnswersAndSavesTheRemark() throws Exception {
        JsonObject plan = plan(planFor("13900000002", "t1"));
        patientFills(plan, 0, "{\"收缩压\":\"160\",\"舒张压\":\"85\",\"是否按时服药\":\"是\"}");
        JsonObject step = plan.getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("1", step.get("isexception").getAsString());

        Intent intent = new Intent(BaseApplication.getInstance(), FollowupDetailActivity.class)
                .putExtra(FollowupDetailActivity.STEP, new Gson().fromJson(step, StepItemEntity.class));
        final FollowupDetailActivity detail = Robolectric.buildActivity(FollowupDetailActivity.class, intent).setup().get();
        final LinearLayout stuffs = detail.findViewById(R.id.list_linear_layout);
        waitUntil(() -> stuffs.getChildCount() == 3);
        assertEquals("按时服药", ((TextView) detail.findViewById(R.id.patienttag_text)).getText().toString());

        detail.findViewById(R.id.detail_remark).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        final UpdateTagActivity update = Robolectric.buildActivity(UpdateTagActivity.class, edit).setup().get();
        ((EditText) update.findViewById(R.id.update_group_editText)).setText("血压偏高，请复诊");
        update.findViewById(R.id.text_right).performClick();
        waitUntil(update::isFinishing);
        assertEquals("血压偏高，请复诊", step.get("doctortag").getAsString());
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals("血压偏高，请复诊", ((TextView) detail.findViewById(R.id.detail_remark)).getText().toString());
    }
}
