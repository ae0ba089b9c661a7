package com.peldenia.dt.pages.home;

import android.content.Intent;

import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.PatientDaoTest;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;
import com.peldenia.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    private static Intent started(MainActivity main, Class<?> screen) throws Exception {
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
}
