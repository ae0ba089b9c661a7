/*
 * Sets up, before each test, a backend with two doctor accounts and logs in the first. It also
 * gives the doctors' screen tests shared helpers. team and befriend add entries straight into the
 * accounts' server-side lists. The other helpers find rows, texts, started screens and dialog
 * buttons in the app's views. The row lookups inflate each adapter row afresh and search its view
 * tree for an exact text, so they can see rows that are not on screen.
 */
package com.peldenia.dt.pages.doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.stub.server.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Two doctors on the backend stand-in, the first logged in, and the helpers the doctors' screen tests share. */
public abstract class DoctorsTestBase {
    /**
     * As a JUnit instance rule on a field, it wraps each test, and every test gets its own rule
     * with the accounts made in setUp.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    protected BackendServer server;
    protected BackendServer.Account me;
    protected BackendServer.Account other;

    @Before
    public void setUp() {
        server = backend.server;
        me = backend.doctor("13700000001", "张三");
        other = backend.doctor("13700000002", "李四");
        // Logging in comes after both accounts exist, so tests act as the first doctor while the
        // second is seen only through the server.
        backend.logIn(me);
    }

    /** A team as creating one leaves it in the creator's list. */
    protected JsonObject team(BackendServer.Account creator, String name, BackendServer.Account... members) {
        // Member ids go in as given, with duplicates kept and an empty array when no members are
        // passed. The team goes only into the creator's teams list and is returned so a test can
        // read its generated rid.
        JsonObject team = new JsonObject();
        team.addProperty("rid", server.nextId("team"));
        team.addProperty("teamname", name);
        team.addProperty("teamdesc", "简介");
        team.addProperty("type", "2");
        team.addProperty("price", "30");
        team.addProperty("minprice", "10");
        team.addProperty("maxprice", "200");
        team.addProperty("creator", creator.userid);
        JsonArray ids = new JsonArray();
        for (BackendServer.Account member : members) {
            ids.add(member.userid);
        }
        team.add("members", ids);
        creator.list("teams").add(team);
        return team;
    }

    /** Makes the two doctors friends as accepting a request does. */
    protected void befriend(BackendServer.Account a, BackendServer.Account b) {
        // Runs twice, once per direction, so each doctor's doctorfriends list gets an entry naming
        // the other. Both entries share one relaid built from a then b.
        for (BackendServer.Account[] pair : new BackendServer.Account[][]{{a, b}, {b, a}}) {
            JsonObject friend = new JsonObject();
            friend.addProperty("relaid", "rel-" + a.userid + "-" + b.userid);
            friend.addProperty("doctoruserid", pair[1].userid);
            friend.add("groupids", new JsonArray());
            pair[0].list("doctorfriends").add(friend);
        }
    }

    /** The position of the list's row showing the text; -1 also while the screen has given the list no adapter yet */
    protected static int positionOf(ListView list, String text) {
        // The adapter is re-read on every pass, so a null adapter ends the loop at once. getView
        // with no view to reuse inflates a fresh row for each position, so rows off screen are
        // found too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row showing the text; null also while the screen has given the list no adapter yet */
    protected static View rowOf(ListView list, String text) {
        int position = positionOf(list, text);
        // Asks the adapter for the row a second time, so the returned view is a new one and not a
        // view attached to the list.
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    protected static boolean textOf(ListView list, String text) {
        // True exactly when some row of the list shows the text.
        return rowOf(list, text) != null;
    }

    protected static boolean contains(View view, String text) {
        // Searches the view tree depth first. A TextView matches only on its whole text, so a
        // partial match never counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so the one-element array carries the intent
        // out. getNextStartedActivity removes the intent from the activity's queue, so a later
        // call waits for the next one.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void clickPositive() {
        // Running the main looper's pending tasks first lets a dialog posted by the last click be
        // shown, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
