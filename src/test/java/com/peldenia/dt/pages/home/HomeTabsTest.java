package com.peldenia.dt.pages.home;

import android.content.Intent;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home and mine tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        backend.logInNewDoctor();
    }

    /** The next screen the main screen started, skipping others (first-use guide...), or null. */
    private static Intent started(MainActivity main, Class<?> screen) throws Exception {
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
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
        assertEquals(null, backend.me().profile.get("onlinestatus"));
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
