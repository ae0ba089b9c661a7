/*
 * Drives the main screen's home tab in Robolectric against a backend shared by the whole class.
 * Each test logs in a fresh doctor first and settles the server afterwards. Most tests build
 * MainActivity with start, then poll with waitUntil until the asynchronously loaded rows and
 * labels hold. They read these through row, count and text, which scroll the home RecyclerView and
 * give -1 or null while a row or view is missing. Other tests start the app from launch through
 * Screens, tapping views by id or by touch events, and close every screen with leave before
 * relaunching.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.ScanCodeActivity;
import com.peldenia.dt.pages.answer.GrabOrdersListActivity;
import com.peldenia.dt.pages.login.DoctorCertificationActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;
import com.peldenia.dt.pages.team.MyTeamActivity;
import com.peldenia.dt.pages.visit.ArrangeActivity;
import com.peldenia.dt.utils.ACache;
import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.IMChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.util.PrefUtils;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home tab (dashboard, banners, grid, conversations, online state), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    /**
     * A class rule keeps one server for all tests, which is why logIn makes a new doctor each time
     * and settle runs after each test.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    private MainActivity main;
    private RecyclerView home;

    @Before
    public void logIn() {
        backend.logInNewDoctor();
        // Image addresses the app builds are rooted at the server's files path, which lets picture
        // fetch and decode them.
        System.setProperty("url_oss", backend.server.address() + "/files/");
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
        // System properties are JVM-wide, so the address is cleared before the next test.
        System.clearProperty("url_oss");
    }

    private void certify() {
        // The status is set both on the server's profile and in the cached DocMainInfo, so both
        // places the app may read agree that the doctor is certified.
        backend.me().profile.addProperty("status", "3");
        DocMainInfoEntity info = CacheManager.getInstance().getDocMainInfo();
        info.setStatus("3");
        CacheManager.getInstance().setDocMainInfo(info, CacheManager.getInstance().getLoginUser().getToken());
    }

    /** An install past the privacy dialog and the welcome pages */
    private static void pastTheFirstRun() {
        ACache.get(RuntimeEnvironment.getApplication()).put("privacy_status", "1");
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_WELCOME, false);
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_GUIDE, false);
    }

    /** A service in progress with a patient, as the areas that start one keep it. */
    private void service(String catalogcode, String patientname) {
        JsonObject service = new JsonObject();
        // Every id derives from the catalog code, so two services with one code share their ids.
        // For example, specialty gives servicedetailid sd-specialty, orderid o-specialty and
        // patientid p-specialty.
        service.addProperty("servicedetailid", "sd-" + catalogcode);
        service.addProperty("orderid", "o-" + catalogcode);
        service.addProperty("serviceorderid", "o-" + catalogcode);
        service.addProperty("catalogcode", catalogcode);
        service.addProperty("agentid", "p-" + catalogcode);
        service.addProperty("patientid", "p-" + catalogcode);
        service.addProperty("patientname", patientname);
        service.addProperty("date", "2020-03-02 08:15"); // dashed, as the quick-ask and order areas keep it
        service.addProperty("status", "1");
        backend.me().list("services").add(service);
    }

    /** The home list's row at position once the app has laid it out, scrolled to as a user does (null before). */
    private View row(int position) {
        // Scrolling first makes the RecyclerView bind the row, and idling the main looper lets
        // layout finish before the holder is looked up. A position not yet laid out gives null.
        home.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = home.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private Intent started(Class<?> screen) throws Exception {
        return HomeTabsTest.started(main, screen);
    }

    private int count(int position, int id) {
        View row = row(position);
        // Reads a RecyclerView nested inside the row, such as the banners in row 0 under the same
        // id as the home list. Gives -1 while the row or child is missing, so waitUntil keeps
        // polling instead of throwing.
        return row == null || row.findViewById(id) == null ? -1 : ((RecyclerView) row.findViewById(id)).getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        View row = row(position);
        // Gives null under the same conditions, so comparisons against a literal stay false while
        // the row is loading.
        return row == null || row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsBannersOpenOrdersAndConversations() throws Exception {
        service("specialty", "郑十");
        start(); // the newest three of the doctor's five services in progress: his orders of today (张三, 吴九) and yesterday (李四)
        // One poll checks every condition together because the rows load from separate requests
        // and the list shifts as they arrive. It waits for five banners, two quick asks, six rows,
        // an order count of 3, the offline state label and a name in row 5.
        waitUntil(() -> count(0, R.id.recycler_view) == 5 && count(2, R.id.quick_ask_recycler_view) == 2
                && home.getAdapter().getItemCount() == 6 && "3".equals(text(1, R.id.tv_order_num))
                && "离线".contentEquals(((TextView) main.findViewById(R.id.tv_state)).getText()) && text(5, R.id.tv_name) != null);
        assertEquals("(男 45岁)", text(3, R.id.tv_watch_num)); // 张三
        assertEquals("李四", text(5, R.id.tv_name));
        assertEquals("5", text(1, R.id.tv_consult_num));
        // The expected time is yesterday formatted as month-day, computed from the clock when the
        // assertion runs.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)), text(5, R.id.tv_time));
    }

    @Test
    public void aCertifiedDoctorGoesOnline() throws Exception {
        certify();
        start();
        // Waiting for the offline label first makes the click land after the status has loaded.
        waitUntil(() -> "离线".equals(((TextView) main.findViewById(R.id.tv_state)).getText().toString()));
        main.findViewById(R.id.iv_state_online).performClick();
        // Waits for both the server record and the label, since the request and the screen update
        // complete separately.
        waitUntil(() -> backend.me().profile.has("onlinestatus") && "在线".contentEquals(((TextView) main.findViewById(R.id.tv_state)).getText()));
        assertEquals("1", backend.me().profile.get("onlinestatus").getAsString());
    }

    @Test
    public void eachKindOfBannerOpensItsPage() throws Exception {
        start();
        waitUntil(() -> count(0, R.id.recycler_view) == 5);
        RecyclerView banners = (RecyclerView) row(0).findViewById(R.id.recycler_view);
        Class<?>[] pages = {ShareWebViewActivity.class, LiveDetailActivity.class, VideoPlayActivity.class};
        // Uses banner positions 1 to 3, one per page kind, with position 0 skipped. Each banner is
        // scrolled into view and bound before its image and click are used.
        for (int i = 0; i < pages.length; i++) {
            banners.scrollToPosition(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            // picture gives non-null only when the image at the banner's address decodes.
            assertNotNull(picture(banners.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.iv_image)));
            banners.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            // started consumes intents up to the match, so each pass sees only what the latest
            // click started.
            Intent page = started(pages[i]);
            assertNotNull(pages[i].getSimpleName(), page);
        }
    }

    @Test
    public void aConversationOpensByItsKind() throws Exception {
        start();
        // his real-time call order, once the grab orders above it have come and grown their row (which moves it)
        waitUntil(() -> count(2, R.id.quick_ask_recycler_view) == 2 && home.getAdapter().getItemCount() == 6 && "吴九".equals(text(4, R.id.tv_name)));
        row(4).performClick();
        // The order id handed to the call detail screen must be that of the fifth order in the
        // server's list.
        assertEquals(backend.me().list("orders").get(4).get("rid").getAsString(), started(RlPhoneDetailActivity.class).getStringExtra("ORDER_ID"));
    }

    @Test
    public void allConsultationsListTheServicesInProgress() throws Exception {
        service("specialty", "李四");
        start();
        row(1).findViewById(R.id.box_health_consult).performClick();
        Intent all = started(LJAllPatientCOnsultActivity.class);
        // The list screen is built from the intent the home tab started, so it gets the extras the
        // click put in.
        LJAllPatientCOnsultActivity list = Robolectric.buildActivity(LJAllPatientCOnsultActivity.class, all).setup().get();
        final RecyclerView consults = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitUntil(() -> consults.getAdapter().getItemCount() == 5); // with the four of his orders
    }

    @Test
    public void aDoctorNotYetCertifiedIsSentToCertification() throws Exception {
        pastTheFirstRun();
        Screens screens = new Screens(backend.server);
        // logIn has already run and the first run is marked done, so launch lands on MainActivity.
        assertEquals(MainActivity.class, screens.launch().getClass());
        // The activity each click returns is compared by class, showing where the tap led.
        assertEquals(AuthornizedActivity.class, screens.click("box_grab_order").getClass());
        // the norrivia://doctorIdentify link opens the screen whose intent filter takes it
        assertEquals(DoctorCertificationActivity.class, screens.click("authorized_btn").getClass());
    }

    @Test
    public void theBellOpensTheSystemMessages() throws Exception {
        start();
        main.findViewById(R.id.iv_home_notice).performClick();
        // started gives null when the bell opens no HomeMyMessageActivity, which fails the assert.
        assertNotNull(started(HomeMyMessageActivity.class));
    }

    /** From the app's start: past the guide a new doctor sees the hint once, closed by its close mark; another's opens the page by its image. */
    @Test
    public void theRedPacketHintShowsOnceAfterTheGuide() throws Exception {
        pastTheFirstRun();
        Screens screens = new Screens(backend.server);
        screens.launch();
        screens.tap(160, 200); // the home tab's first-use guide
        waitUntil(() -> redPacketHint() != null);
        assertNotNull(picture(redPacketHint().findViewById(R.id.iv_red_pkg_bg)));
        touch(screens, redPacketHint().findViewById(R.id.iv_red_pkg_close));
        // Null right away because touch settles the screens before returning.
        assertEquals(null, redPacketHint());
        leave(screens);

        screens.launch();
        // The same doctor relaunching gets no hint, so closing it was remembered.
        assertEquals(null, redPacketHint());
        leave(screens);

        // With a different doctor logged in, the hint is expected once more.
        backend.logInNewDoctor();
        screens.launch();
        waitUntil(() -> redPacketHint() != null);
        touch(screens, redPacketHint().findViewById(R.id.iv_red_pkg_bg));
        assertEquals(ShareWebViewActivity.class, screens.top().getClass());
        String page = ((WebViewConfig) screens.top().getIntent().getSerializableExtra("arg_web_view_config")).getUrl();
        // Opens a real connection to the page address and expects HTTP 200, so the backend must
        // serve that page.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode()); // its page
        assertEquals(null, redPacketHint());
        leave(screens);
    }

    /** A finger on the middle of this view of a dialog, which shows it whole, a finger wide, in the window */
    private static void touch(Screens screens, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // Fails unless the view is at least 24 pixels each way and lies wholly inside the display.
        assertTrue(view.getWidth() >= 24 && view.getHeight() >= 24 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
        // The events take window coordinates, since the root view dispatches relative to its
        // window. For example, a 48x48 view at window position (100, 300) is touched at (124,
        // 324).
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes a plain tap and not a
        // long press or a drag.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        screens.settle();
    }

    /** The app's screens closed (its home leaves the event bus, which outlives the test) */
    private static void leave(Screens screens) {
        // Back is pressed until Screens reports no top screen, however deep the stack.
        while (screens.top() != null) {
            screens.back();
        }
    }

    /** The picture the app has this view load, read from its address (the host's Fresco decodes none) */
    private static java.awt.image.BufferedImage picture(View view) throws Exception {
        // The controller's text is cut down to the uri of its ImageRequest. (?s) lets .* span line
        // breaks, and the capture runs to the next comma.
        String uri = ((com.facebook.drawee.view.SimpleDraweeView) view).getController().toString().replaceFirst("(?s).*ImageRequest\\{uri=([^,]+),.*", "$1");
        // ImageIO.read gives null when no reader recognises the data, which the callers'
        // assertNotNull catches.
        return javax.imageio.ImageIO.read(new java.net.URL(uri));
    }

    private static android.app.Dialog redPacketHint() {
        // getShownDialogs keeps dialogs once shown, so isShowing filters out dismissed ones. The
        // close view singles out the hint among the rest.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_red_pkg_close) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** From the app's start: a certified doctor logs in by typing and taps each box of the grid. */
    @Test
    public void aCertifiedDoctorLoggedInByTypingSeesTheGridAndEachBoxOpensItsScreen() throws Exception {
        BackendServer.Account doctor = backend.doctor("13700008888", "赵医生");
        // Set on the server before login, unlike certify, which also patches the app's cache once
        // logged in.
        doctor.profile.addProperty("status", "3");
        ImServer im = new ImServer();
        // Port 0 lets the system pick a free port, which reaches the app through im_port.
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        try { // logged out, past the first run's pages
            // Clearing both the token and the cached user lets launch start logged out, so the
            // login screen can be reached.
            LLyTokenManager.getInstance().clearUserToken();
            CacheManager.getInstance().clearUser(true);
            pastTheFirstRun();
            Screens screens = new Screens(backend.server);
            screens.launch();
            screens.click("login_click");
            screens.type("login_account_edit", doctor.phone);
            screens.type("login_pwd_edit", "secret");
            main = (MainActivity) screens.click("login_btn");
            assertEquals("3", ((TextView) main.findViewById(R.id.tv_order_num)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.img_new_virus).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_scan).getVisibility());
            // Checks that no toast appeared during login and the home tab's loading.
            assertEquals(0, ShadowToast.shownToastCount());

            Object[][] boxes = {{"box_grab_order", GrabOrdersListActivity.class}, {"box_health_consult", LJAllPatientCOnsultActivity.class},
                    {"box_famous_doctor", ConsultationMessageActivity.class}, {"box_doctor_consultation", ArrangeActivity.class},
                    {"box_speci_team", MyTeamActivity.class}, {"img_new_virus", TestScanActivity.class}, {"iv_scan", ScanCodeActivity.class}};
            for (Object[] box : boxes) {
                assertEquals(box[1], screens.click((String) box[0]).getClass());
                // back must return main each time, so every box opens exactly one screen on top of
                // it.
                assertEquals(main, screens.back());
            }
            screens.click("box_meeting_live");
            // The live box switches tabs inside main instead of starting a screen, so the learn
            // tab's selection is checked.
            assertTrue(main.findViewById(R.id.tab_learn).isSelected());
        } finally {
            // Logout and stop run even when an assert fails, so the IM connection and server do
            // not outlive the test.
            IMChatManager.getInstance().logout();
            im.stop();
        }
    }

    @Test
    public void theVirusTestTileAndScanIconShowOnlyWhenPermitted() throws Exception {
        start();
        // A fixed wait, then an idle, gives the permission answers time to arrive, since polling
        // for GONE could pass before any answer came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_scan).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.img_new_virus).getVisibility());
    }
}
