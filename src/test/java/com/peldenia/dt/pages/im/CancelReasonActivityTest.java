/*
 * Tests refunding order osd1 through CancelReasonActivity, using the servers of the ChatServers
 * rule with a doctor logged in before each test. open builds the screen from buildArgs and waits
 * for the reason list to hold four rows. The test checks one reason, confirms, and reads the
 * service record that servers.service returned: its status must become 3 and its refundreason the
 * text of the reason picked. A second refund of the same order must bring up the toast 服务已结束 and
 * leave the screen open.
 */
package com.peldenia.dt.pages.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldenia.dt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Refund a service order with one of the server's reasons. */
@RunWith(RobolectricTestRunner.class)
public class CancelReasonActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();

    @Before
    public void setUp() throws Exception {
        servers.logIn("13900000005", "孙医生");
    }

    @Test
    public void refundWithAReasonEndsTheServiceAndASecondRefundIsRefused() {
        JsonObject service = servers.service("p1", "sd1");
        CancelReasonActivity first = open();
        ListView reasons = (ListView) first.findViewById(R.id.reason_list_view);
        // Picks the second row by checking it; the refundreason checked below is that row's text.
        reasons.setItemChecked(1, true);
        first.findViewById(R.id.positive_btn).performClick();
        ChatServers.waitFor(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // The service JsonObject is the record held by the rule, so the refund's changes are read
        // on it directly.
        assertEquals("3", service.get("status").getAsString());
        assertEquals("问题不属于本人专业范围", service.get("refundreason").getAsString());

        CancelReasonActivity second = open();
        ((ListView) second.findViewById(R.id.reason_list_view)).setItemChecked(0, true);
        second.findViewById(R.id.positive_btn).performClick();
        ChatServers.waitFor(() -> "服务已结束".equals(ShadowToast.getTextOfLatestToast()));
        // The refused refund shows only as a toast, and the screen stays open.
        assertEquals(false, second.isFinishing());
    }

    /** Opens the screen for order "osd1" and waits for the server's three reasons (and the typed-reason row). */
    private CancelReasonActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancelReasonActivity.class).putExtras(CancelReasonActivity.buildArgs("osd1"));
        CancelReasonActivity activity = Robolectric.buildActivity(CancelReasonActivity.class, intent).setup().get();
        ListView reasons = (ListView) activity.findViewById(R.id.reason_list_view);
        // Three reasons from the server plus the typed-reason row make four; until they arrive no
        // reason can be checked.
        ChatServers.waitFor(() -> reasons.getCount() == 4);
        return activity;
    }
}
