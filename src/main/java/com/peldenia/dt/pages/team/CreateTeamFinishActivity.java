/*
 * Final screen of team creation. It takes the TeamItem passed in its intent under REQ_TEAM_ITEM
 * and offers two buttons: one opens the team's group chat, the other opens InviteGroupsActivity to
 * invite friends. Both buttons and the back key first call finishAllActivity on the
 * ActivityManager, which this screen joins in initView, and the buttons then start their next
 * screen.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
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

/**
 * @Description 创建团队完成界面
 */
public class CreateTeamFinishActivity extends BaseActionBarActivity implements View.OnClickListener {
    public static final String REQ_CREATE_TEAM = "createTeam";
    public static final String REQ_TEAM_ITEM = "team_item";
    private Button btnSeeTeamChat = null;//查看群聊
    private Button btnVisitFriendAdd = null;//邀请好友

    @Override
    protected void initView() {
        super.initView();
        // Registered here so that later finishAllActivity calls cover this screen too.
        ActivityManager.getInstance().pushOneActivity(this);
        setMyActionBarTitle("创建团队成功");
        hideMyRightText();
        hideMyLeftView();
        btnSeeTeamChat = (Button) findViewById(R.id.btn_see_team_chat);
        btnSeeTeamChat.setOnClickListener(this);
        btnVisitFriendAdd = (Button) findViewById(R.id.btn_visit_friend_add);
        btnVisitFriendAdd.setOnClickListener(this);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_create_finish, null);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The item is read again on every click and marked with creator "1" before either branch,
        // so the item handed onward carries that mark.
        final TeamItem mTeamItem = (TeamItem) getIntent().getSerializableExtra(REQ_TEAM_ITEM);
        mTeamItem.setIscreator("1");        //自己为创建人
        switch (v.getId()) {
            case R.id.btn_see_team_chat:
                // finishAllActivity runs before the chat starts, so the chat opens after the
                // manager's activities are cleared.
                ActivityManager.getInstance().finishAllActivity();
                GroupChatActivity.startChatActivity(this, mTeamItem);
                break;
            case R.id.btn_visit_friend_add:
                ActivityManager.getInstance().finishAllActivity();
                Intent intent = new Intent(this, InviteGroupsActivity.class);
                intent.putExtra("arg_team_id", mTeamItem.getRid());
                // The key is stored with itself as its value, so the invite screen gets it as a
                // flag and the value holds no data.
                intent.putExtra(REQ_CREATE_TEAM, REQ_CREATE_TEAM);
                intent.putExtra(REQ_TEAM_ITEM, mTeamItem);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back event (repeat count 0) is handled here, and returning true consumes
        // it. Repeats and all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityManager.getInstance().finishAllActivity();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
