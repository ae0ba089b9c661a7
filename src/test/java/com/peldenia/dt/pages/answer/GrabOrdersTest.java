package com.peldenia.dt.pages.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.userspace.NewMyServiceActivity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.stub.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A1 and the home quick-ask list: open orders are listed and one opens its detail; a closed service sends the doctor to his services. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrdersTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void openOrdersAreListedAndATappedOneOpensItsDetail() {
        backend.logInNewDoctor();
        GrabOrdersListActivity list = Robolectric.buildActivity(GrabOrdersListActivity.class).setup().get();
        RecyclerView orders = ((PullToRefreshRecyclerView) list.findViewById(R.id.pull_list_view)).getRefreshableView();
        BackendRule.waitUntil(() -> orders.getAdapter().getItemCount() == 3);

        tap(orders, 1);
        Intent detail = started(list);
        assertEquals(GrabOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sd2", ((QuickAskEntity) detail.getParcelableExtra("ARGUMENT_ENTITY")).getServiceDetailId());
    }

    @Test
    public void aDoctorWhoseServiceIsClosedIsSentToHisServices() {
        BackendServer.Account doctor = backend.doctor("13700009001", "孙医生");
        doctor.profile.addProperty("status", "3");
        doctor.profile.addProperty("servicestatus", "0");
        backend.logIn(doctor);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        MainActivity main = controller.get();
        // the home list is laid out before the answers to its requests arrive, as on a device
        View home = main.findViewById(R.id.recycler_view);
        layOut(home);
        controller.resume().visible();
        BackendRule.waitUntil(() -> {
            layOut(home);
            RecyclerView quickAsk = (RecyclerView) main.findViewById(R.id.quick_ask_recycler_view);
            return quickAsk != null && quickAsk.getAdapter().getItemCount() == 2;
        });

        layOut(home); // later replies may have rebound the home list
        tap((RecyclerView) main.findViewById(R.id.quick_ask_recycler_view), 0);
        Intent next;
        do { // skips screens the main screen opens on its own (first-use guide...)
            next = started(main);
        } while (next.getComponent() == null || !NewMyServiceActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static void tap(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent started(Activity activity) {
        BackendRule.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
