package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldenia.dt.R;
import com.peldenia.dt.pages.doctor_circle.DoctorCircleListActivity;
import com.peldenia.dt.pages.doctor_circle.adapter.DoctorCircleListAdapter;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Doctor circles (D3) and introducing a patient by SMS (D14), through their screens. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCirclesTest extends DoctorsTestBase {
    @Test
    public void allCirclesAreListedByMembers() {
        JsonObject team = new JsonObject();
        team.addProperty("rid", "t2");
        team.addProperty("teamname", "骨科联盟");
        JsonArray members = new JsonArray();
        members.add(other.userid);
        team.add("members", members);
        other.list("teams").add(team);
        DoctorCircleListActivity circles = Robolectric.buildActivity(DoctorCircleListActivity.class).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) circles.findViewById(R.id.pull_recycler_view)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("骨科联盟", ((DoctorCircleListAdapter) list.getAdapter()).getData().get(0).getTeamName());
    }

    @Test
    public void introducingAPatientBySmsTextsThePhone() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Intent sms = new Intent().putExtra(IntroduceByMessage.ARG_DOCTOR_USER_ID, other.userid);
            IntroduceByMessage message = Robolectric.buildActivity(IntroduceByMessage.class, sms).setup().get();
            type(message, R.id.editText, "13722223333");
            message.clickMyTextViewRight();
            await(() -> log.toString().contains("13722223333"));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("李四医生"));
    }
}
