/*
 * Robolectric tests of taking a quick-ask order from GrabOrderDetailActivity, run against
 * ChatServers and its backend's reference guidances. open turns a reference order into the intent
 * the screen is started with. confirmAndWait taps the take button, confirms the dialog, and runs
 * the main looper until the screen starts an activity or finishes. The tests then check four
 * things: the chat intent, the server's service and patient records, the refusal when a second
 * doctor takes the same order, and the buttons the chat offers afterwards.
 */
package com.peldenia.dt.pages.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.pages.home.LJAllPatientCOnsultActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.ChatServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import dt.peldenia.com.basemodule.base.web.WebViewConfig;

/** Take a quick-ask order from its detail page, then chat; another doctor can't take it. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrderDetailActivityTest {
    @Rule
    public final ChatServers servers = new ChatServers();

    @Test
    public void takingAnOrderOpensItsChatAndAnotherDoctorIsRefused() throws Exception {
        // The first reference guidance is the order both doctors try to take. The doctorid
        // assertion below reads this same JsonObject, so it passes only if taking the order writes
        // into it.
        JsonObject order = servers.backend.reference.getAsJsonArray("guidances").get(0).getAsJsonObject();
        // servers.doctor is read after each login. The checks after the second login therefore
        // look through the second account's services.
        servers.logIn("13900000003", "赵医生");
        GrabOrderDetailActivity detail = open(order);
        Intent chat = confirmAndWait(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(order.get("serviceDetailId").getAsString(), chat.getStringExtra(ChatActivity.ARG_SERVICE_ID));
        assertEquals(servers.doctor.userid, order.get("doctorid").getAsString());
        List<JsonObject> services = servers.doctor.list("services");
        // The newest service is at the end of the list, so the order's id is compared with the
        // last element.
        assertEquals(order.get("serviceDetailId").getAsString(), services.get(services.size() - 1).get("servicedetailid").getAsString());

        servers.logIn("13900000004", "钱医生");
        GrabOrderDetailActivity other = open(order);
        // For the refused doctor the page finishes instead of starting a chat, so confirmAndWait
        // returns null here and the result is ignored.
        confirmAndWait(other);
        assertEquals("订单已被他人接单", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        // No service of the second doctor may carry the order's id. Gson's JsonElement equality
        // compares values, so elements parsed separately still match.
        for (JsonObject service : servers.doctor.list("services")) {
            assertNotEquals(order.get("serviceDetailId"), service.get("servicedetailid"));
        }
    }

    @Test
    public void theTakenOrdersChatKnowsItsPatientAndItsFollowUpButtonOpensTheTemplates() throws Exception {
        servers.logIn("13900000003", "赵医生");
        GrabOrderDetailActivity detail = open(servers.backend.reference.getAsJsonArray("guidances").get(0).getAsJsonObject());
        // The info line comes from the reference order's patient, a 56-year-old male.
        assertEquals("(男 56岁)", ((TextView) detail.findViewById(R.id.tv_info)).getText().toString());
        ViewGroup photos = detail.findViewById(R.id.grid_grab);
        // The first two grid children have equal tops only when they sit on the same row.
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop()); // his two photos side by side
        // Robolectric records the chat intent but does not launch it, so the test builds
        // ChatActivity from that intent itself.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, confirmAndWait(detail)).setup().get();
        assertEquals("张三", servers.doctor.list("patients").get(servers.doctor.list("patients").size() - 1).get("name").getAsString());
        assertEquals("随访", ((TextView) chat.findViewById(R.id.attending_nurse_service_btn)).getText().toString());
        // the button acts once the chat's patient lookup has answered
        BackendRule.waitUntil(() -> {
            chat.findViewById(R.id.attending_nurse_service_btn).performClick();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        assertEquals(FollowUpTemplateActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** A taken quick-ask service, opened from the consultations list, offers the e-prescription page. */
    @Test
    public void aQuickAskChatFromTheConsultationsListOpensThePrescriptionPage() throws Exception {
        servers.logIn("13900000003", "赵医生");
        confirmAndWait(open(servers.backend.reference.getAsJsonArray("guidances").get(0).getAsJsonObject()));
        LJAllPatientCOnsultActivity all = Robolectric.buildActivity(LJAllPatientCOnsultActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) all.findViewById(R.id.recycler_view);
        BackendRule.waitUntil(() -> {
            // Each poll advances the main looper by 20 ms. It then measures and lays out the list
            // at 1080x5000 so the RecyclerView creates views for its rows. Without this layout
            // pass getChildCount would stay at zero.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 5000);
            return rows.getChildCount() == 5; // with the four of the doctor's orders in progress
        });
        // Every row whose gender-and-age text matches gets clicked. The chat below is built from
        // the first intent started.
        for (int i = 0; i < rows.getChildCount(); i++) { // the quick-ask's patient, 男 56岁
            if ("(男 56岁)".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_watch_num)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.elec_pres_view).getVisibility());
        chat.findViewById(R.id.elec_pres_btn).performClick();
        // The e-prescription button opens a web page, and its config travels as the serializable
        // "arg_web_view_config" extra. Only the URL's ending is checked, so the host part is free
        // to differ.
        WebViewConfig page = (WebViewConfig) shadowOf(chat).getNextStartedActivity().getSerializableExtra("arg_web_view_config");
        assertTrue(page.getUrl().endsWith("/editpresrc/add/pu1/sd1"));
    }

    /**
     * Gson maps the reference JSON onto QuickAskEntity, and the screen's own startActivityByParams
     * builds the intent. The page is therefore opened with exactly the extras the app uses.
     */
    private GrabOrderDetailActivity open(JsonObject order) {
        QuickAskEntity entity = new Gson().fromJson(order, QuickAskEntity.class);
        Intent intent = GrabOrderDetailActivity.startActivityByParams(RuntimeEnvironment.getApplication(), entity);
        return Robolectric.buildActivity(GrabOrderDetailActivity.class, intent).setup().get();
    }

    /** Taps the take button, confirms the hint, and waits until the page opens the chat or closes. */
    private Intent confirmAndWait(GrabOrderDetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.btn_accept_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is capped at 10 seconds; once the deadline passes, the assertion inside the
        // loop fails with "no answer".
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the caller gets it exactly
        // once. When the page finishes without starting anything, the loop ends and the method
        // returns null.
        while ((next = shadowOf(detail).getNextStartedActivity()) == null && !detail.isFinishing()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            // idle runs the callbacks that the server's answer posted to the main thread. The 10
            // ms sleep gives background work time to deliver that answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return next;
    }
}
