/*
 * Tests the main screen's home and mine tabs, the customer-service dial and the service-mode
 * duration choice in Robolectric. One backend server serves the class, and a new doctor logs in
 * before each test. Screens are built with Robolectric.buildActivity, and the screens they start
 * are read from the activity's started-intent queue through started, which HomeDashboardTest also
 * calls. mine opens the mine tab, and guide finds a GuideView among the window's top-level
 * children. The service-mode test runs its own IM server and registers the session provider before
 * logging in to IM.
 */
package com.peldenia.dt.pages.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.ServiceOpenStatusEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.userspace.SettingListActivity;
import com.peldenia.dt.widgets.GuideView;
import com.peldenia.stub.im.ImServer;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.provider.SessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // Waits only until some intent is queued. The loop then takes each queued intent, discards
        // the ones that don't match, and returns the first whose component class equals the
        // screen's name.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            // An intent with no component, such as an implicit one, compares as null and never
            // matches.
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
        // onlinestatus stays absent on the server, so going online sent no state change.
        assertEquals(null, backend.me().profile.get("onlinestatus"));
    }

    @Test
    public void theMineTabOpensTheSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Idling lets the tab switch finish before the settings item is clicked.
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
        // Only the decor view's direct children are searched, so a GuideView nested deeper is not
        // found.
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
        // Each click dismisses one guide, and idling lets the next one show before it is looked
        // up. Two clicks leave none.
        guide(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, guide(main));

        // A second main screen shows no guide, so the shown guides are remembered beyond one
        // activity.
        assertEquals(null, guide(mine()));
    }

    @Test
    public void customerServiceOpensTheDialer() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_my_customer).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL with a tel: address opens the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void serviceModeIsEnteredForTheDurationChosen() throws Exception {
        // Two durations with types 1 and 2, handed to the status screen as its DATA extra.
        ServiceOpenStatusEntity durations = new com.google.gson.Gson().fromJson(
                "{\"durationlist\": [{\"type\": \"1\", \"duration\": \"1小时\"}, {\"type\": \"2\", \"duration\": \"2小时\"}]}", ServiceOpenStatusEntity.class);
        ImServer im = new ImServer(); // the status screen reads my online states from the IM server
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        try {
            Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY); // as the app starts it
            new ChatServers().imLogIn(backend.me());
            MyStatusActivity status = Robolectric.buildActivity(MyStatusActivity.class, new Intent().putExtra("DATA", durations)).setup().get();
            android.widget.ListView rows = status.findViewById(R.id.listview);
            // Index getHeaderViewsCount is the first row after the headers. Clicking its rl_root
            // starts the selection screen for a result.
            rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.rl_root).performClick(); // 咨询服务通知
            // The selection screen is built from the intent the status screen started for a
            // result.
            SelectServiceActivity select = Robolectric.buildActivity(SelectServiceActivity.class, shadowOf(status).getNextStartedActivityForResult().intent).setup().get();
            android.widget.ListView choices = select.findViewById(R.id.list_view);
            // Position 1 is the second duration, which the server must end up holding.
            choices.getAdapter().getView(1, null, choices).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Finishing marks that the confirmed choice has gone through, after which the server's
            // clinicservice duration is read.
            waitUntil(select::isFinishing);
            assertEquals("2小时", backend.me().profile.getAsJsonObject("clinicservice").get("duration").getAsString());
        } finally {
            IMChatManager.getInstance().logout();
            im.stop();
            // The port is cleared so later tests do not reach this stopped server.
            System.clearProperty("im_port");
        }
    }
}
