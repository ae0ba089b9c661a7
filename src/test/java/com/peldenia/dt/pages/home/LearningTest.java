/*
 * Drives the learning tab's screens under Robolectric against the backend held by a class-wide
 * BackendRule: the category popup, live and video lists, live sign-up, lecture search, the lecture
 * list, a lecture application and label subscriptions. Each test starts with a new doctor logged
 * in through the rule and ends with BackendRule.settle on the rule's server. Most tests build one
 * activity, or host a fragment in a bare FragmentActivity, and poll with waitUntil until the
 * backend's answers fill a list. They then give the list a fixed size so its view holders exist,
 * click, and check the next started intent or the records the backend keeps for the doctor. Two
 * tests start from the app's launch through Screens and act by touches instead.
 */
package com.peldenia.dt.pages.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivia.live.ui.LiveDetailActivity;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.live.LiveCourseActivity;
import com.peldenia.dt.pages.live.LiveListFragment;
import com.peldenia.dt.pages.live.SearchForLecturesActivity;
import com.peldenia.dt.pages.live.SubscribeLecturesActivity;
import com.peldenia.dt.pages.live.VideoTabFragment;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning tab's lives and videos, lecture search and label subscriptions, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    /**
     * A class rule, so one backend serves every test in the class; the per-test state comes from
     * the login in logIn.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        // A new doctor for each test; the checks below read that doctor's records through
        // backend.me().
        backend.logInNewDoctor();
    }

    @After
    public void settle() {
        BackendRule.settle(backend.server);
    }

    @Test
    public void theCategoryPopupMovesToThePickedTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_learn).performClick();
        // Runs the main looper's queued work so the switch to the learning tab is done before its
        // tab layout is read.
        shadowOf(Looper.getMainLooper()).idle();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Three category tabs once the backend's categories arrive; waitUntil keeps polling until
        // then.
        waitUntil(() -> tabs.getTabCount() == 3);

        main.findViewById(R.id.btn_add).performClick();
        // The add button shows a PopupWindow, and the application's shadow hands back the latest
        // one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView categories = (RecyclerView) popup.getContentView();
        // The popup's RecyclerView has no size in a test, so it is measured 1080 wide and at most
        // 1920 high and laid out; without this no view holders exist and position 2 would give
        // null.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        categories.layout(0, 0, 1080, 1920);
        // Clicking the third category's text must move the pager to index 2 and close the popup.
        categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_msg).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(!popup.isShowing());
    }

    /** The learning tab from the app's start: a live of its first category opens when touched; after touching 儿科's tab, a touch there falls on 儿科's own video. */
    @Test
    public void aLiveTouchedOnTheLearningTabOpensItsDetail() {
        Screens screens = ChatServers.launchApp();
        screens.tap(160, 200); // the home tab's first-use guide goes at a touch
        // The learning tab is clicked by its id name, and the pager is looked up in what the click
        // returns.
        ViewPager pages = (ViewPager) screens.click("tab_learn").findViewById(R.id.view_pager);
        waitUntil(() -> pages.getChildCount() > 0);
        RecyclerView lives = ((PullToRefreshRecyclerView) pages.getChildAt(0).findViewById(R.id.pull_list_view)).getRefreshableView();
        waitUntil(() -> lives.getChildCount() > 0);
        // The first row's position in the window is kept so that the same spot can be tapped again
        // after the tab changes.
        int[] at = new int[2];
        lives.getChildAt(0).getLocationInWindow(at);
        assertEquals(LiveDetailActivity.class, screens.touch(lives.getChildAt(0)).getClass());
        // Back from the detail returns the main screen, whose tab layout is looked up.
        TabLayout tabs = (TabLayout) screens.back().findViewById(R.id.tab_layout);
        // The TabLayout's first child holds the tab views, and its third child is the tab touched.
        screens.touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        // A tap 10 pixels inside the remembered spot now lands on the new tab's first row, whose
        // intent must carry video_id 103.
        assertEquals("103", screens.tap(at[0] + 10, at[1] + 10).getIntent().getStringExtra("video_id"));
    }

    @Test
    public void aLiveOpenForSignUpIsSignedUpOnceFromItsCategory() throws Exception {
        // A bare FragmentActivity hosts the list for category "1"; commitNow attaches it at once,
        // and setUserVisibleHint(true) is called as a pager would when showing the page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeLiveVideoListFragment fragment = HomeLiveVideoListFragment.newInstance("1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        final RecyclerView list = ((PullToRefreshRecyclerView) fragment.getView().findViewById(R.id.pull_list_view)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // A fixed 1080 by 1920 layout creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records a started activity without launching it, so the intent is taken from
        // the host's shadow and the detail is built from it by hand.
        waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent signUp = shadowOf(host).getNextStartedActivityForResult().intent;
        final LiveDetailActivity detail = Robolectric.buildActivity(LiveDetailActivity.class, signUp).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.live_sign_up).getVisibility());
        detail.findViewById(R.id.live_sign_up).performClick();
        // Signing up must finish the detail with RESULT_OK and leave exactly one sign-up in this
        // doctor's records.
        waitUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, backend.me().list("livesignups").size());

        // The same intent is used again with its live_detail extra replaced by null; the second
        // screen must show the status 已报名 and hide the sign-up button.
        final LiveDetailActivity again = Robolectric.buildActivity(LiveDetailActivity.class, signUp.putExtra("live_detail", (java.io.Serializable) null)).setup().get();
        waitUntil(() -> "已报名".equals(((TextView) again.findViewById(R.id.live_status)).getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.live_sign_up).getVisibility());
    }

    @Test
    public void searchFindsALectureByDoctorAndOpensIt() throws Exception {
        SearchForLecturesActivity search = Robolectric.buildActivity(SearchForLecturesActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_keyword)).setText("赵丽");
        // Searches by a doctor's name; two results must come back.
        search.findViewById(R.id.search_button).performClick();
        final ListView results = (ListView) search.findViewById(R.id.search_result_list);
        waitUntil(() -> results.getAdapter().getCount() == 2);

        // Clicking the first result must start LiveDetailActivity for live 3.
        shadowOf(results).performItemClick(0);
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent live = shadowOf(search).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("3", live.getStringExtra("live_id"));
    }

    @Test
    public void theLectureListOpensALiveOnAir() throws Exception {
        LiveCourseActivity course = Robolectric.buildActivity(LiveCourseActivity.class).setup().get();
        final ListView list = (ListView) course.findViewById(R.id.preview_list_view);
        // The adapter's count includes the ListView's header and footer views, so both are
        // subtracted before comparing with the six rows expected.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);
        readsCoverThenTitle(list, R.id.lecture_pic, R.id.lecture_title); // a lecture's cover shows, its title under it
        assertFalse(course.findViewById(R.id.ask_for_lecture_empty).isShown()); // one 申请讲座 row, the empty list's stays hidden
        // Selecting the row three past the headers scrolls the list down; the video rows there use
        // image_view for their cover.
        list.setSelection(list.getHeaderViewsCount() + 3); // the videos
        shadowOf(Looper.getMainLooper()).idle();
        readsCoverThenTitle(list, R.id.image_view, R.id.lecture_title);

        // Clicking the second row after the headers must start LiveDetailActivity for live 2.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent live = shadowOf(course).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("2", live.getStringExtra("live_id"));
    }

    /** By touch from the app's start: 申请讲座's audience and time rows open their choices, and the application is stored */
    @Test
    public void aLectureApplicationPicksItsAudienceAndTimeByTouch() {
        Screens screens = ChatServers.launchApp(backend.server);
        Activity main = screens.tap(160, 200); // the home tab's first-use guide goes at a touch
        main.startActivity(new Intent(main, LiveCourseActivity.class)); // nothing in the app starts the lecture list
        // settle returns the lecture list once it is up, and touching its ask button opens the
        // application screen that the steps below fill in.
        Activity ask = screens.touch(screens.settle().findViewById(R.id.ask_for_lectures_btn));
        screens.type("edit_lectures_title", "房颤的抗凝");
        screens.touch(ask.findViewById(R.id.lectures_member));
        // The helper touches 5 pixels below the top of the dialog list's third row.
        touch(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(2), 5); // 患者
        screens.touch(ask.findViewById(R.id.lectures_date));
        // The date row opens a popup whose dp_test view holds the wheels, and its first child is
        // the day wheel.
        View times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View days = ((ViewGroup) times.findViewById(R.id.dp_test)).getChildAt(0);
        // The touch falls five sixths of the way down the wheel: for a wheel 300 pixels high, 250
        // pixels below its top.
        touch(days, days.getHeight() * 5 / 6); // the day under today's
        touch(times.findViewById(R.id.tv_ok), 5);
        screens.touch(ask.findViewById(R.id.submit_btn));
        // The first stored application is read back: livetype 3 for the audience picked, and a
        // start time of 12 characters.
        JsonObject stored = backend.me().list("lectureapplications").get(0);
        assertEquals("3", stored.get("livetype").getAsString());
        assertEquals(12, stored.get("starttime").getAsString().length()); // the day picked, e.g. 202612170349
    }

    /** A finger on this view of a dialog or popup window, this far down it */
    private static void touch(View view, float y) {
        // Sends a down and then an up at the view's horizontal centre and y pixels below its top,
        // through the root view, so the dialog's or popup's own touch handling runs rather than
        // performClick.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up's event time is 50 ms later.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + y, 0));
        // Each round moves the looper's clock on by 50 ms and then draws the root view into a bare
        // Canvas, so views that move while drawn get frames; twenty rounds cover one second.
        for (int frame = 0; frame < 20; frame++) { // the window's frames, where a wheel turns
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.getRootView().draw(new Canvas());
        }
    }

    @Test
    public void videoTabsGainTheTabOfALabelSubscribedFromThem() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoTabFragment fragment = new VideoTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        // Three tabs, then at least one laid-out video on the first page, before the rows are
        // checked.
        waitUntil(() -> tabs.getTabCount() == 3);
        ViewPager pages = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
        waitUntil(() -> pages.getChildCount() > 0);
        RecyclerView videos = ((PullToRefreshRecyclerView) pages.getChildAt(0).findViewById(R.id.pull_list_view)).getRefreshableView();
        waitUntil(() -> videos.getChildCount() > 0);
        readsCoverThenTitle(videos, R.id.image_cover, R.id.txt_title);
        View add = fragment.getView().findViewById(R.id.btn_add); // a finger on the add button beside the tabs
        int[] at = new int[2];
        add.getLocationInWindow(at);
        // A down and an up at the add button's centre, sent to the host window's decor view, so
        // the touch goes through the view tree as a finger's would.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            host.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + add.getWidth() / 2f, at[1] + add.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The add button must have started SubscribeLecturesActivity for a result; that screen is
        // built from the recorded intent.
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SubscribeLecturesActivity.class.getName(), edit.getComponent().getClassName());
        SubscribeLecturesActivity subscribe = Robolectric.buildActivity(SubscribeLecturesActivity.class, edit).setup().get();
        final RecyclerView grid = (RecyclerView) subscribe.findViewById(R.id.recy_channel);
        // Six labels fill the grid, which is given a fixed size so the sixth one's view holder
        // exists to click.
        waitUntil(() -> grid.getAdapter().getItemCount() == 6);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The title bar's right action is called directly to save the choice; the screen must then
        // finish.
        subscribe.clickMyTextViewRight();
        waitUntil(subscribe::isFinishing);
        // Under Robolectric the host does not get the result by itself, so the code and intent are
        // handed back with receiveResult; the tabs must then grow from three to four.
        shadowOf(host).receiveResult(edit, shadowOf(subscribe).getResultCode(), shadowOf(subscribe).getResultIntent());
        waitUntil(() -> tabs.getTabCount() == 4);
        List<JsonObject> saved = backend.me().list("labelsubscriptions"); // in order, the new label last
        // Four subscriptions, the fourth with label id 4.
        assertEquals(4, saved.size());
        assertEquals("4", saved.get(3).get("labelid").getAsString());
    }

    /** The lives list shows each live's cover with a height, then its title, then the lines under it, its time or status line among them */
    @Test
    public void theLivesListShowsEachCoverThenItsTitle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveListFragment fragment = new LiveListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView lives = ((PullToRefreshRecyclerView) fragment.getView().findViewById(R.id.pull_list_view)).getRefreshableView();
        waitUntil(() -> lives.getChildCount() > 0);
        // The rows are checked in the fragment's own layout first, before the list is given a
        // narrow size below.
        readsCoverThenTitle(lives, R.id.image_cover, R.id.text_title);
        waitUntil(() -> lives.getAdapter().getItemCount() == 3);
        // Laid out only 320 pixels wide, each of the three rows must still show its status line
        // with some text.
        lives.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lives.layout(0, 0, 320, 1920);
        for (int i = 0; i < 3; i++) {
            TextView status = (TextView) lives.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_status);
            assertTrue(status.isShown() && status.getText().length() > 0);
        }
    }

    /** Each row shows its cover with a height, the title under it and the row's other lines under the title */
    private static void readsCoverThenTitle(ViewGroup list, int cover, int title) {
        // Only the rows present now are walked, and a row without the cover id is skipped. For
        // each row the cover must be more than one pixel high and end at or above the title's top.
        // Each other visible direct child of the row must start at or below the title's bottom:
        // with a title from 300 to 350, a visible line at top 340 fails and one at 350 passes.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            View image = row.findViewById(cover), heading = row.findViewById(title);
            if (image == null) continue; // a header or a row of the other kind
            assertTrue(image.getHeight() > 1 && image.getBottom() <= heading.getTop());
            for (int j = 0; j < row.getChildCount(); j++) {
                View line = row.getChildAt(j);
                assertTrue(line == image || line == heading || line.getVisibility() != View.VISIBLE || line.getTop() >= heading.getBottom());
            }
        }
    }
}
