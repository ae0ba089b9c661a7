package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;
import dt.peldenia.com.basemodule.view.share.CustomShareBoard;
import com.peldenia.dt.widgets.GuideView;
import com.peldenia.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home and mine tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private static BackendServer server;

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

    @Before
    public void logIn() {
        ApiProvides.reNorriviaApi();
        PatientDaoTest.logInNewDoctor(server);
    }

    /** The next screen the main screen started, skipping others (first-use guide...), or null. */
    static Intent started(android.app.Activity main, Class<?> screen) throws Exception {
        LearningTest.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aDoctorNotYetCertifiedGoingOnlineIsSentToCertification() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        main.findViewById(R.id.iv_state_online).performClick();
        assertTrue(started(main, AuthornizedActivity.class) != null);
        assertEquals(null, LearningTest.doctor(server).profile.get("onlinestatus"));
    }

    @Test
    public void theMineTabOpensTheSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        main.findViewById(R.id.item_my_sys_setting).performClick();
        assertTrue(started(main, SettingListActivity.class) != null);
    }

    private static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static GuideView guide(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theMinePageShowsTheCertificationStateAndItsGuidesOnce() throws Exception {
        MainActivity main = mine();
        assertEquals("认证中", ((TextView) main.findViewById(R.id.tv_certification_status)).getText().toString());
        // first the profile bar, then the wallet
        guide(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, guide(main));

        assertEquals(null, guide(mine()));
    }

    @Test
    public void sharingTheAppShowsTheShareBoard() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_my_share).performClick();
        LearningTest.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof CustomShareBoard);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void customerServiceOpensTheDialer() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_my_customer).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
