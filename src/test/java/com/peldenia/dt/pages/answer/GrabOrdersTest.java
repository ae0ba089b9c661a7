/*
 * Robolectric tests of the quick-ask screens against the server of BackendRule. Each test logs a
 * doctor in before building a screen. Two helpers share the work: tap idles the main looper so the
 * RecyclerView's holders exist before it clicks one, and started polls until the activity has
 * launched another and then removes that intent. The tests cover the open-order list and its
 * detail intent, the older guidance list, an answer detail opened without data, voice playback
 * through ShadowMediaPlayer, and a doctor whose profile status sends his quick-ask tap to
 * NewMyServiceActivity.
 */
package com.peldenia.dt.pages.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.GuidanceInfoEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.home.AcceptGuidancedActivity;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.userspace.NewMyServiceActivity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.stub.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The quick-ask lists, the home's among them: open orders are listed and one opens its detail; a closed service sends the doctor to his services. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrdersTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void openOrdersAreListedAndATappedOneOpensItsDetail() {
        backend.logInNewDoctor();
        GrabOrdersListActivity list = Robolectric.buildActivity(GrabOrdersListActivity.class).setup().get();
        RecyclerView orders = ((PullToRefreshRecyclerView) list.findViewById(R.id.pull_list_view)).getRefreshableView();
        // The server holds three open orders. The child-count condition also waits for layout,
        // because getChildAt below needs at least one laid-out row.
        BackendRule.waitUntil(() -> orders.getAdapter().getItemCount() == 3 && orders.getChildCount() > 0);
        assertTrue(orders.getChildAt(0).findViewById(R.id.drawee_view).getHeight() > 1); // the first order's photos show
        ViewGroup photos = orders.getChildAt(0).findViewById(R.id.grid_grab);
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop()); // side by side, four to a row

        // Position 1 is the second order, so the parcelable entity in the intent must carry its
        // serviceDetailId, "sd2".
        tap(orders, 1);
        Intent detail = started(list);
        assertEquals(GrabOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sd2", ((QuickAskEntity) detail.getParcelableExtra("ARGUMENT_ENTITY")).getServiceDetailId());
    }

    @Test
    public void theOlderQuickAskListShowsWhenEachQuestionWasAsked() {
        backend.logInNewDoctor();
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ListView list = (ListView) guidance.findViewById(R.id.list_view);
        // The time view exists only after the list has inflated a row, so finding it shows that
        // the data arrived.
        BackendRule.waitUntil(() -> list.findViewById(R.id.team_time_desc) != null);
        assertTrue(((TextView) list.findViewById(R.id.team_time_desc)).getText().length() > 0);
    }

    @Test
    public void aQuestionsDetailOpenedWithoutItsQuestionSaysSoWhenTaken() {
        backend.logInNewDoctor();
        // The screen is started with no extras, so it has no patient data when the message button
        // is clicked.
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class).setup().get();
        detail.findViewById(R.id.message_button).performClick();
        assertEquals("患者数据获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickAnswersRecordingPlaysWhenTapped() {
        backend.logInNewDoctor();
        // Robolectric's ShadowMediaPlayer needs media info for a data source before it can play.
        // This provider answers every source with a default MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Gson parses leniently here, so the unquoted keys and single quotes are accepted. The
        // recording's URL points at the rule's server.
        GuidanceInfoEntity question = new Gson().fromJson("{rid:'g1',patientname:'张三',radio:{radioname:'"
                + backend.server.address() + "/files/voice.amr',radiolen:'5'}}", GuidanceInfoEntity.class);
        // The question entity travels to the screen under the "entiry" extra.
        ActivityController<AcceptGuidancedActivity> detail = Robolectric.buildActivity(AcceptGuidancedActivity.class,
                new Intent().putExtra("entiry", question)).setup();
        detail.get().findViewById(R.id.video_desc_detail).performClick();
        assertTrue(RecordManager.getInstance().isPlaying());
        // The screen is taken through pause, stop and destroy so it does not stay alive after the
        // test.
        detail.pause().stop().destroy();
    }

    @Test
    public void aDoctorWhoseServiceIsClosedIsSentToHisServices() {
        BackendServer.Account doctor = backend.doctor("13700009001", "孙医生");
        // Both fields are set on the profile before logIn, so the logged-in account carries them.
        doctor.profile.addProperty("status", "3");
        doctor.profile.addProperty("servicestatus", "0");
        backend.logIn(doctor);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.recycler_view);
        // the quick-ask row, as the app lays it out once the user scrolls to it
        BackendRule.waitUntil(() -> {
            // The quick-ask row is third in the home list. Each poll scrolls to it and idles the
            // looper, then waits until the nested list holds two items and has bound its first
            // holder.
            home.scrollToPosition(2);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView quickAsk = (RecyclerView) main.findViewById(R.id.quick_ask_recycler_view);
            return quickAsk != null && quickAsk.getAdapter().getItemCount() == 2 && quickAsk.findViewHolderForAdapterPosition(0) != null;
        });
        assertTrue(main.findViewById(R.id.iv_activity_icon).getHeight() > 1); // the first quick ask's activity icon shows

        tap((RecyclerView) main.findViewById(R.id.quick_ask_recycler_view), 0);
        Intent next;
        // Intents without a component are skipped along with unrelated screens. The loop stops at
        // the first intent that opens NewMyServiceActivity.
        do { // skips screens the main screen opens on its own (first-use guide...)
            next = started(main);
        } while (next.getComponent() == null || !NewMyServiceActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /** Taps the row at position as the app has laid it out */
    private static void tap(RecyclerView list, int position) {
        // Idling first runs any pending layout. Without it, findViewHolderForAdapterPosition
        // returns null for a row that is not laid out yet, and the click would throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent started(Activity activity) {
        // Peek leaves the intent queued and the get that follows removes it, so repeated calls
        // return one started activity after another.
        BackendRule.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
