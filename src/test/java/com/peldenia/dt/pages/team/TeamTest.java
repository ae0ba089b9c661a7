/*
 * Drives the team screens under Robolectric against a backend seeded through the base class, with
 * `me` logged in and `other` a second doctor. Each test seeds teams with team(creator, name,
 * members...), builds or launches the activities a user would pass through, and hands each started
 * Intent to a freshly built activity, since Robolectric does not start them itself. Answers arrive
 * asynchronously, so lists and finished screens are polled with waitUntil before asserting.
 * Assertions read the views and the team JsonObject that team() returned, which is read again
 * after saving and must therefore carry what the backend stored.
 */
package com.peldenia.dt.pages.team;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorsTestBase;
import com.peldenia.dt.pages.im.ChatServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team screens against the backend stand-in: two doctors, the first logged in. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends DoctorsTestBase {

    @Test
    public void myTeamsListsTheTeamsIAmInAndOpensATeamsHome() {
        JsonObject team = team(other, "心内团队", other, me);
        MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        // Clicking the list entry only records a started Intent on the shadow; it is then built by
        // hand into the list screen.
        mine.findViewById(R.id.my_team_list).performClick();
        Intent list = shadowOf(mine).getNextStartedActivity();
        final TeamListActivity teams = Robolectric.buildActivity(TeamListActivity.class, list).setup().get();
        final ListView rows = (ListView) teams.findViewById(R.id.list_view);
        // The adapter stays null until the team list answers, so both conditions are polled;
        // exactly one row proves no other team leaked in.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(textOf(rows, "心内团队"));

        // The row click must start the team home with the clicked team's rid, checked against the
        // seeded record.
        shadowOf(rows).performItemClick(0);
        Intent home = awaitStarted(teams);
        assertEquals(team.get("rid").getAsString(), home.getStringExtra(TeamHomeActivity.RID));
        TeamHomeActivity page = Robolectric.buildActivity(TeamHomeActivity.class, home).setup().get();
        final PullListView members = (PullListView) page.findViewById(R.id.list_view);
        // More than two adapter entries are awaited before the two member names are looked up, so
        // the list has been filled past its initial state.
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 2);
        assertTrue(textOf(members, "李四"));
        assertTrue(textOf(members, "张三"));
    }

    @Test
    public void theCreatorSavesTheEditedTeamWithAPriceInItsRange() {
        JsonObject team = team(me, "旧名", me);
        TeamItem item = new TeamItem();
        item.rid = team.get("rid").getAsString();
        item.teamname = "旧名";
        // Price 30 within the range 10 to 200 that the editor checks typed prices against.
        item.type = "2";
        item.price = "30";
        item.minprice = "10";
        item.maxprice = "200";
        TeamEditorActivity editor = Robolectric.buildActivity(TeamEditorActivity.class,
                new Intent().putExtra(TeamEditorActivity.MODIFY_TEAM_INFO, item)).setup().get();
        type(editor, R.id.team_editor_et_name, "新名");
        // "¥5" is below the minimum of 10, so the save is refused and the stored name, checked
        // right after the click, must still be 旧名.
        type(editor, R.id.team_editor_et_price, "¥5");
        editor.clickMyTextViewRight();
        assertEquals("旧名", team.get("teamname").getAsString());

        // "¥50" lies within 10 to 200; the editor finishes once the backend has accepted it, and
        // only then are name and price read back.
        type(editor, R.id.team_editor_et_price, "¥50");
        editor.clickMyTextViewRight();
        waitUntil(editor::isFinishing);
        assertEquals("新名", team.get("teamname").getAsString());
        assertEquals("50", team.get("price").getAsString());
    }

    /** A consultation team (type 4), whose editor shows no price, is saved with its new name. */
    @Test
    public void theCreatorSavesAConsultationTeamWhoseEditorShowsNoPrice() {
        JsonObject team = team(me, "旧名", me);
        // The backend record is made a consultation team with price 0 as well, so the item passed
        // to the editor and the stored team agree.
        team.addProperty("type", "4");
        team.addProperty("price", "0");
        TeamItem item = new TeamItem();
        item.rid = team.get("rid").getAsString();
        item.teamname = "旧名";
        item.type = "4";
        item.price = "0";
        item.minprice = "10";
        item.maxprice = "200";
        TeamEditorActivity editor = Robolectric.buildActivity(TeamEditorActivity.class,
                new Intent().putExtra(TeamEditorActivity.MODIFY_TEAM_INFO, item)).setup().get();
        // With type 4 the price field is hidden, so the save must not depend on a typed price.
        assertTrue(!editor.findViewById(R.id.team_editor_et_price).isShown());
        type(editor, R.id.team_editor_et_name, "新名");
        editor.clickMyTextViewRight();
        waitUntil(editor::isFinishing);
        assertEquals("新名", team.get("teamname").getAsString());
    }

    @Test
    public void aMemberBindsToHisTeamAndUnbinds() {
        team(other, "心内团队", other, me);
        JsonObject team = team(other, "外科团队", other, me);
        Screens screens = ChatServers.launchApp();
        screens.top().startActivity(new Intent(screens.top(), TeamRelatedActivity.class)); // as MyStatusActivity's 团队接单模式 does
        Activity related = screens.settle();
        final ListView teams = (ListView) related.findViewById(R.id.list_view);
        // settle() runs pending work and returns the current screen; the loop ends once both rows
        // are laid out.
        waitUntil(() -> screens.settle() != null && teams.getChildCount() == 2);
        screens.touch(teams.getChildAt(positionOf(teams, "外科团队")).findViewById(R.id.tv_team_name)); // a finger on the second team's name picks it
        screens.touch(related.findViewById(R.id.btn_related));
        // Binding asks for confirmation in a dialog, accepted through the base class helper.
        clickPositive();
        final Button button = (Button) related.findViewById(R.id.btn_related);
        waitUntil(() -> "取消团队关联".equals(button.getText().toString()));
        // After binding, my profile on the backend carries the chosen team's rid under rlteamid.
        assertEquals(team.get("rid").getAsString(), me.profile.get("rlteamid").getAsString());

        // The same button now unbinds; its label switches back and the profile loses rlteamid.
        button.performClick();
        waitUntil(() -> "关联团队咨询".equals(button.getText().toString()));
        assertTrue(!me.profile.has("rlteamid") && !related.findViewById(R.id.tv_related_team_name).isShown()); // the unbound team's name hides with its panel
    }

    /** The binding screen is not left covered by its loading view when the answer carries no binding state. */
    @Test
    public void theBindingScreenIsNotLeftLoadingWhenTheAnswerHasNoState() {
        // The backend answers the binding list with an empty object, so there is no state for the
        // screen to show.
        server.on("v1/team", "rldoctorteamlist", call -> new JsonObject());
        TeamRelatedActivity related = Robolectric.buildActivity(TeamRelatedActivity.class).setup().get();
        // The loading view counts as dismissed when it has been removed from its parent.
        waitUntil(() -> related.getLoadingView().getParent() == null);
    }
}
