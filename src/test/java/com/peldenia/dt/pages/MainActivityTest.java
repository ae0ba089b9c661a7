/*
 * Robolectric tests of the main screen for a logged-in doctor. setUp registers a doctor on the
 * rule's backend server and logs the app in through LoginHelper, and only then does each test
 * build MainActivity. One test waits for the new-patient data to arrive and then checks that
 * DTApplication.release finishes the screen. The other posts a MsgMainActivity on the default
 * EventBus and checks which activity starts and what extra it carries.
 */
package com.peldenia.dt.pages;

import android.content.Intent;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.DTApplication;
import com.peldenia.dt.new_virus.binding_device.NewVirusHomeMainActivity;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.pages.login.LoginHelper;
import com.peldenia.stub.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and the counts it keeps for them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The field is a shortcut to the rule's server. JUnit applies the @Rule before any @Before
        // method, so the server already exists here.
        server = backend.server;
        BackendServer.Account account = backend.doctor("13900000011", "王医生"); // his profile as registering leaves it
        // Login has to come before any test builds MainActivity, because the screen's first
        // requests are made as this account.
        new LoginHelper(RuntimeEnvironment.getApplication()).login(server.login(account), account.phone);
    }

    @Test
    public void newPatientCountIsKeptAndLoggingOutClosesTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The getter stays null until the screen's request has answered, so reading the count any
        // earlier would throw.
        BackendRule.waitUntil(() -> main.getNewpatientfriends() != null);
        assertEquals(0, main.getNewpatientfriends().getCount());

        // logging out closes every screen, the main screen too
        DTApplication.getInstance().release();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aHospitalCodeOpensItsTestHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message text goes to the next screen unchanged, under the "医院名字" extra, as the
        // second assertion checks.
        EventBus.getDefault().post(new MsgMainActivity("name=第一医院&id=7"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewVirusHomeMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("name=第一医院&id=7", intent.getStringExtra("医院名字"));
    }
}
