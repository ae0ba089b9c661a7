package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.ScanCodeActivity;
import com.peldenia.dt.pages.answer.GrabOrdersListActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;
import com.peldenia.dt.pages.team.MyTeamActivity;
import com.peldenia.dt.pages.visit.ArrangeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home tab (dashboard, banners, grid, conversations, online state), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    private MainActivity main;
    private RecyclerView home;

    @Before
    public void logIn() {
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    private void certify() {
        backend.me().profile.addProperty("status", "3");
        DocMainInfoEntity info = CacheManager.getInstance().getDocMainInfo();
        info.setStatus("3");
        CacheManager.getInstance().setDocMainInfo(info, CacheManager.getInstance().getLoginUser().getToken());
    }

    /** A service in progress with a patient, as the areas that start one keep it. */
    private void service(String catalogcode, String patientname) {
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", "sd-" + catalogcode);
        service.addProperty("orderid", "o-" + catalogcode);
        service.addProperty("serviceorderid", "o-" + catalogcode);
        service.addProperty("catalogcode", catalogcode);
        service.addProperty("agentid", "p-" + catalogcode);
        service.addProperty("patientid", "p-" + catalogcode);
        service.addProperty("patientname", patientname);
        service.addProperty("status", "1");
        backend.me().list("services").add(service);
    }

    /** The home list's row at position, laid out as on a screen. */
    private View row(int position) {
        layOut(home);
        return home.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        main = controller.get();
        home = (RecyclerView) main.findViewById(R.id.recycler_view);
        // the rows exist from the first frame, before the server answers
        row(0);
        controller.resume().visible();
    }

    private Intent started(Class<?> screen) throws Exception {
        return HomeTabsTest.started(main, screen);
    }

    private int count(final View list, final int id) {
        return ((RecyclerView) list.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void theDashboardShowsBannersOpenOrdersAndConversations() throws Exception {
        service("specialty", "李四");
        start();
        waitUntil(() -> count(row(0), R.id.recycler_view) == 5 && count(row(2), R.id.quick_ask_recycler_view) == 2
                && home.getAdapter().getItemCount() == 4
                && "3".contentEquals(((TextView) row(1).findViewById(R.id.tv_order_num)).getText())
                && "离线".contentEquals(((TextView) main.findViewById(R.id.tv_state)).getText())
                && row(3).findViewById(R.id.tv_name) != null);
        assertEquals("李四", ((TextView) row(3).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aCertifiedDoctorGoesOnline() throws Exception {
        certify();
        start();
        waitUntil(() -> "离线".equals(((TextView) main.findViewById(R.id.tv_state)).getText().toString()));
        main.findViewById(R.id.iv_state_online).performClick();
        waitUntil(() -> backend.me().profile.has("onlinestatus") && "在线".contentEquals(((TextView) main.findViewById(R.id.tv_state)).getText()));
        assertEquals("1", backend.me().profile.get("onlinestatus").getAsString());
    }

    @Test
    public void eachKindOfBannerOpensItsPage() throws Exception {
        start();
        waitUntil(() -> count(row(0), R.id.recycler_view) == 5);
        RecyclerView banners = (RecyclerView) row(0).findViewById(R.id.recycler_view);
        Class<?>[] pages = {ShareWebViewActivity.class, LiveDetailActivity.class, VideoPlayActivity.class};
        for (int i = 0; i < pages.length; i++) {
            banners.scrollToPosition(i + 1);
            layOut(banners);
            banners.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            Intent page = started(pages[i]);
            assertNotNull(pages[i].getSimpleName(), page);
        }
    }

    @Test
    public void aConversationOpensByItsKind() throws Exception {
        service("rlphone", "王五");
        start();
        waitUntil(() -> home.getAdapter().getItemCount() == 4 && row(3).findViewById(R.id.tv_name) != null
                && "王五".equals(((TextView) row(3).findViewById(R.id.tv_name)).getText().toString()));
        row(3).performClick();
        assertEquals("o-rlphone", started(RlPhoneDetailActivity.class).getStringExtra("ORDER_ID"));
    }

    @Test
    public void allConsultationsListTheServicesInProgress() throws Exception {
        service("specialty", "李四");
        start();
        row(1).findViewById(R.id.box_health_consult).performClick();
        Intent all = started(LJAllPatientCOnsultActivity.class);
        LJAllPatientCOnsultActivity list = Robolectric.buildActivity(LJAllPatientCOnsultActivity.class, all).setup().get();
        final RecyclerView consults = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitUntil(() -> consults.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aDoctorNotYetCertifiedIsSentToCertification() throws Exception {
        start();
        row(1).findViewById(R.id.box_grab_order).performClick();
        Intent author = started(AuthornizedActivity.class);
        AuthornizedActivity screen = Robolectric.buildActivity(AuthornizedActivity.class, author).setup().get();
        screen.findViewById(R.id.authorized_btn).performClick();
        Intent identify = shadowOf(screen).getNextStartedActivity();
        assertEquals("norrivia://doctorIdentify", identify.getDataString());
        assertNotNull(screen.getPackageManager().resolveActivity(identify, 0));
    }

    @Test
    public void theBellOpensTheSystemMessages() throws Exception {
        start();
        main.findViewById(R.id.iv_home_notice).performClick();
        assertNotNull(started(HomeMyMessageActivity.class));
    }

    @Test
    public void theRedPacketHintShowsOnceAfterTheGuide() throws Exception {
        start();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        waitUntil(() -> decor.getChildCount() > 1);
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        waitUntil(() -> redPacketHint() != null);
        redPacketHint().findViewById(R.id.iv_red_pkg_close).performClick();

        start();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, redPacketHint());
    }

    private static android.app.Dialog redPacketHint() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_red_pkg_close) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theGridOpensEachShortcut() throws Exception {
        certify();
        start();
        Object[][] boxes = {{R.id.box_grab_order, GrabOrdersListActivity.class}, {R.id.box_health_consult, LJAllPatientCOnsultActivity.class},
                {R.id.box_famous_doctor, ConsultationMessageActivity.class}, {R.id.box_doctor_consultation, ArrangeActivity.class},
                {R.id.box_speci_team, MyTeamActivity.class}};
        for (Object[] box : boxes) {
            row(1).findViewById((Integer) box[0]).performClick();
            assertNotNull(((Class<?>) box[1]).getSimpleName(), started((Class<?>) box[1]));
        }
        row(1).findViewById(R.id.box_meeting_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_learn).isSelected());
    }

    @Test
    public void theVirusTestTileAndScanIconShowOnlyWhenPermitted() throws Exception {
        start();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_scan).getVisibility());

        certify();
        start();
        waitUntil(() -> main.findViewById(R.id.iv_scan).getVisibility() == View.VISIBLE);
        row(1).findViewById(R.id.img_new_virus).performClick();
        assertNotNull(started(TestScanActivity.class));
        main.findViewById(R.id.iv_scan).performClick();
        assertNotNull(started(ScanCodeActivity.class));
    }
}
