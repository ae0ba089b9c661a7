package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;
import com.peldenia.dt.widgets.GuideView;

import org.junit.After;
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

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    /** The next screen the main screen started, skipping others (first-use guide...), or null. */
    static Intent started(android.app.Activity main, Class<?> screen) throws Exception {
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
    public void customerServiceOpensTheDialer() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_my_customer).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
