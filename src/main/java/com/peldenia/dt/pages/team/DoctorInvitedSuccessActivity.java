/*
 * Confirms that an invitation succeeded and routes the user onward. initView records the
 * "createTeam" extra and hides the left action-bar view, which leaves the page button and the
 * hardware back key as the ways out. The button clears every activity registered with
 * ActivityManager. It then reopens MyTeamActivity with the team when the extra equals
 * "createTeam", and otherwise opens the team's group chat. The back key only clears the registered
 * activities and finishes this one.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.utils.ActivityManager;

public class DoctorInvitedSuccessActivity extends BaseActionBarActivity  {
    private Button back;
    private String inviteType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the button lookup in setContent happens after the base
        // class setup has run.
        setContent();
    }

    /**
     * MyTeamActivity receives this as true, together with FLAG_ACTIVITY_CLEAR_TOP, on the
     * create-team path of default_click.
     */
    public static final String ARG_IS_CLEAR_TOP  = "arg_is_clear_top";
    public static final String ARG_RID = "rid";
    public static final String ARG_DOCTOR_USER_ID = "doctorUserId";
    @Override
    protected void initView() {
        super.initView();
        ActivityManager.getInstance().pushOneActivity(this);

        if(getIntent() != null) {
            // The value stays null when the extra is absent, and default_click then takes the
            // group chat path.
            inviteType = getIntent().getStringExtra("createTeam");
        }

        setMyActionBarTitle("邀请成功");
        hideMyLeftView();

    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_doctor_invited_success, null);
    }

    private void setContent() {
        back = (Button) findViewById(R.id.success_back_to_team_chat);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The registered screens are cleared before the next screen is started from this
                // activity's context.
                ActivityManager.getInstance().finishAllActivity();
                default_click();

            }
        });
    }

    /**
     * 新建团队时回到我的团队，否则进入团队群聊
     */
    private void default_click() {
        // Only the exact string "createTeam" leads back to the team list. Any other value, or a
        // null one, falls through to the group chat.
        if (inviteType != null && inviteType.equals("createTeam")) {
            Intent intent = new Intent(DoctorInvitedSuccessActivity.this, MyTeamActivity.class);
            TeamItem team = (TeamItem) getIntent().getSerializableExtra("team_item");
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MyTeamActivity in the task comes to the
            // top and the activities above it are finished, instead of a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("team_item", team);
            intent.putExtra(ARG_IS_CLEAR_TOP, true);

            startActivity(intent);
            return;
        }
        Intent intent = new Intent(DoctorInvitedSuccessActivity.this, GroupChatActivity.class);
        TeamItem team = (TeamItem) getIntent().getSerializableExtra("team_item");
        // The chat opens for the team passed to this screen under "team_item".
        GroupChatActivity.startChatActivity(this, team);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        //Deal with the back key
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first key-down of a press counts (repeat count 0). This clears the
            // registered activities, finishes this one, and returns true so the default back
            // handling does not also run.
            ActivityManager.getInstance().finishAllActivity();
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

}
