package com.peldenia.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.doctor.DoctorContactsActivity;
import com.peldenia.dt.pages.live.LiveCourseActivity;
import com.peldenia.dt.widgets.GroupPowWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dt.peldenia.com.basemodule.view.share.CustomShareBoard;

/** The share platforms' reply screens, the live library's delegate, the share board, a shared widget. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndMiscTest {
    /**
     * As a per-test rule, the server starts on a free port before each test, and afterwards
     * BackendRule lets pending replies land before stopping it.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void wechatAndWeiboRepliesReachTheirScreens() throws Exception {
        // Only the manifest is checked here, so this test needs no login.
        Application app = RuntimeEnvironment.getApplication();
        // WeChat opens <package>.wxapi.WXEntryActivity by name; Weibo sends its action to the package
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity"), 0).exported);
        Intent weibo = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage(app.getPackageName());
        assertEquals(WBShareActivity.class.getName(), app.getPackageManager().resolveActivity(weibo, 0).activityInfo.name);
    }

    @Test
    public void aVideoOfTheLectureListPlaysThroughTheAppsDelegate() {
        backend.logInNewDoctor();
        LiveCourseActivity course = Robolectric.buildActivity(LiveCourseActivity.class).setup().get();
        final ListView list = (ListView) course.findViewById(R.id.preview_list_view);
        BackendRule.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);

        // Positions count the headers, so header count plus 5 is the sixth item.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 5);
        // The built activity starts nothing for real; this reads the intent Robolectric recorded.
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("103", play.getStringExtra("video_id"));
    }

    @Test
    public void theMineTabSharesTheAppAndCopiesItsLink() {
        backend.logInNewDoctor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_my_share).performClick();
        // The board appears only after asynchronous work, so the test polls rather than idling
        // once.
        BackendRule.waitUntil(() -> popup() instanceof CustomShareBoard);

        PopupWindow board = popup();
        withText(board.getContentView(), "复制链接").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.server.address() + "/files/pages/download.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also dismisses the board.
        assertTrue(!board.isShowing());
    }

    @Test
    public void theContactsGroupPopupFiltersByTheChosenGroup() {
        JsonObject group = new JsonObject();
        group.addProperty("rid", "g1");
        group.addProperty("groupname", "同事");
        group.addProperty("type", "2");
        group.addProperty("issystem", 0);
        backend.logInNewDoctor().list("doctorgroups").add(group);
        DoctorContactsActivity contacts = Robolectric.buildActivity(DoctorContactsActivity.class).setup().get();
        final TextView title = (TextView) contacts.findViewById(R.id.textView_title);
        // The click is repeated on every poll, because the popup only shows once the groups have
        // loaded.
        BackendRule.waitUntil(() -> {
            title.performClick();
            return popup() instanceof GroupPowWindow;
        });

        ListView groups = (ListView) popup().getContentView().findViewById(R.id.group_pop_listView);
        // Each row view is built fresh from the adapter to search its text, and every matching row
        // is clicked.
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (withText(groups.getAdapter().getView(i, null, groups), "同事") != null) {
                shadowOf(groups).performItemClick(i);
            }
        }
        assertEquals("同事", title.getText().toString());
    }

    /**
     * Returns null when nothing has popped up yet, which the instanceof checks in the waits
     * tolerate.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Checks the view before its children and matches by substring, returning the first hit or
     * null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
