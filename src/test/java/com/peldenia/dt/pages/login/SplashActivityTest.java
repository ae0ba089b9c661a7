/*
 * Walks the start-up chain from the manifest's launcher with Screens: the privacy dialog, the
 * welcome pager, the guide and the landing page, plus the direct route to the main screen for a
 * user who is already logged in. Each test starts with the token and cached user cleared. What
 * carries over between launches is the privacy_status entry in ACache and the two first-run flags
 * in PrefUtils. Tests either produce these by clicking through or write them directly to start
 * further along the chain.
 */
package com.peldenia.dt.pages.login;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.PrivacyDialog;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.register.NewGuideActivity;
import com.peldenia.dt.pages.register.NewRegisterActivity;
import com.peldenia.dt.pages.userspace.UserPrivacyActivity;
import com.peldenia.dt.utils.ACache;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.IMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.util.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain from the manifest's launcher: privacy dialog, welcome pages, guide, landing page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A fresh install: no user left in memory by an earlier test */
    @Before
    public void loggedOut() {
        LLyTokenManager.getInstance().clearUserToken();
        CacheManager.getInstance().clearUser(true);
    }

    @Test
    public void firstRunAsksForPrivacyConsentThenShowsTheWelcomePagesAndLandsLoggedOut() {
        Screens screens = new Screens();
        // launch returns the top activity after start-up, here the privacy dialog since no consent
        // is stored.
        assertTrue(screens.launch() instanceof PrivacyDialog);
        Activity welcome = screens.click("dialog_yes");
        assertTrue(welcome instanceof NavigationActivity);
        // Accepting stores consent as "1", which later launches check.
        assertEquals("1", ACache.get(welcome).getAsString("privacy_status"));

        // the last welcome page closes on a tap, then the guide shows until it is touched, and the landing page follows
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        // Jumps to the third page without animation; settle lets the pager lay out and attach it.
        pager.setCurrentItem(2, false);
        screens.settle();
        // Child order in a ViewPager need not follow page order, so any page with a click listener
        // is tapped instead of one picked by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        Activity guide = screens.settle();
        assertTrue(guide instanceof GuideActivity);
        assertTrue(screens.touch(guide.findViewById(R.id.gui_main)) instanceof NewGuideActivity);
        // Both lookups default to true, so false proves the two flags were written during this
        // run.
        assertFalse(PrefUtils.getBoolean(welcome, Constants.ISFIRSTRUN_WELCOME, true));
        assertFalse(PrefUtils.getBoolean(welcome, Constants.ISFIRSTRUN_GUIDE, true));

        // the next start goes straight to the landing page
        assertTrue(new Screens().launch() instanceof NewGuideActivity);
    }

    @Test
    public void privacyDialogOpensBothTextsAndClosesTheAppWhenDeclined() {
        Screens screens = new Screens();
        screens.launch();
        assertTrue(screens.click("dialog_service") instanceof RegistMZXYActivity);
        assertTrue(screens.back() instanceof PrivacyDialog);
        assertTrue(screens.click("dialog_privacy") instanceof UserPrivacyActivity);
        assertTrue(screens.back() instanceof PrivacyDialog);
        // Declining leaves no activity on top and stores no consent.
        assertNull(screens.click("dialog_no"));
        assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsString("privacy_status"));
    }

    @Test
    public void landingPageLeadsToRegisterAndToLogin() {
        // Writes the three values a finished first run leaves, so launch goes straight to the
        // landing page.
        ACache.get(RuntimeEnvironment.getApplication()).put("privacy_status", "1");
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_WELCOME, false);
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_GUIDE, false);
        Screens screens = new Screens();
        assertTrue(screens.launch() instanceof NewGuideActivity);
        assertTrue(screens.click("register") instanceof NewRegisterActivity);
        assertTrue(screens.back() instanceof NewGuideActivity);
        assertTrue(screens.click("login_click") instanceof LoginActivity);
    }

    @Test
    public void aUserLoggedInBeforeGoesToTheMainScreenAndBackOnTheIm() throws Exception {
        // ChatServers.logIn leaves a doctor logged in; the IM session is then ended so the test
        // can show that the splash screen reconnects it.
        ChatServers servers = new ChatServers().start();
        try {
            BackendServer.Account doctor = servers.logIn("13900000001", "王医生");
            IMChatManager.getInstance().logout();
            ACache.get(RuntimeEnvironment.getApplication()).put("privacy_status", "1");
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_WELCOME, false);
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_GUIDE, false);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // The IM manager is logged in again as the stored doctor when the splash screen hands
            // over to the main screen.
            assertEquals(doctor.userid, IMChatManager.getInstance().getUserId());
        } finally {
            // Stops the servers even when an assertion fails, so the next test finds them stopped.
            servers.stop();
        }
    }
}
