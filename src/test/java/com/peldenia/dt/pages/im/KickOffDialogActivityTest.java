/*
 * Logs a doctor in through the ChatServers rule, then connects a raw Peer under the same user id.
 * It polls the main looper until the app starts an activity, and builds KickOffDialogActivity from
 * that intent. It checks that the token and login id were cleared, and that confirming starts
 * NewGuideActivity and finishes the prompt.
 */
package com.peldenia.dt.pages.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.dt.pages.register.NewGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;

/** The account logs in elsewhere: the prompt opens, the session is cleared, confirm goes to the landing page. */
@RunWith(RobolectricTestRunner.class)
public class KickOffDialogActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();

    @Test
    public void loggedInElsewhereClearsTheSessionAndConfirmOpensTheLandingPage() throws Exception {
        String userid = servers.logIn("13900000002", "李医生").userid;
        ChatServers.Peer elsewhere = new ChatServers.Peer(servers.im.getPort(), userid);
        // Waiting for the connect response means the second login is registered before polling
        // starts.
        elsewhere.read(command.CMD_CONNECT_RESP_MSG);

        Intent prompt;
        // Five-second deadline. Each pass sleeps 10 ms and idles the main looper so work posted to
        // it runs, and the loop fails if no activity has started by the deadline.
        long end = System.currentTimeMillis() + 5000;
        while ((prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            assertTrue("no kick-off prompt", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // setup runs the lifecycle through resume, so the dialog's button exists before it is
        // clicked.
        KickOffDialogActivity activity = Robolectric.buildActivity(KickOffDialogActivity.class, prompt).setup().get();
        assertNull(LLyTokenManager.getInstance().getUserToken());
        // The session counts as cleared when no token remains and the stored login id reads "-1".
        assertEquals("-1", CacheManager.getInstance().getLoginUserId());

        activity.findViewById(R.id.prompt_dialog_positive_button).performClick();
        assertEquals(NewGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        elsewhere.close();
    }
}
