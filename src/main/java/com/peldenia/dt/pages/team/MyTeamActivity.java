/*
 * Works as the team hub: its buttons open the team list, team creation, team consultation and
 * patient communication screens. When started with a team_item extra, it also shows a preview row
 * for that team. Tapping that row opens TeamPreviewActivity for a result, and a returned TeamHome
 * renames the team shown here.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.team.TeamHome;
import com.peldenia.dt.entities.team.TeamItem;

/**
 * 我的团队: the way into the team screens (home grid, the consultation menu with type "4", and back
 * here with the new team after inviting its members, which it then offers to preview).
 */
public class MyTeamActivity extends BaseActionBarActivity implements View.OnClickListener {
    private static final int REQ_PREVIEW = 1;
    /**
     * The team from the launch intent; it is null when none was given, and then the preview row is
     * hidden.
     */
    private TeamItem team;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.my_team_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("我的团队");
        // One listener serves all five buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.my_team_list, R.id.my_team_create, R.id.my_team_advisory, R.id.my_team_communicate, R.id.my_team_preview}) {
            findViewById(id).setOnClickListener(this);
        }
        showTeam((TeamItem) getIntent().getSerializableExtra("team_item"));
    }

    private void showTeam(TeamItem team) {
        this.team = team;
        TextView preview = (TextView) findViewById(R.id.my_team_preview);
        // The row is GONE when there is no team, so it cannot be tapped without one.
        preview.setVisibility(team == null ? View.GONE : View.VISIBLE);
        if (team != null) {
            preview.setText("团队预览：" + team.getTeamname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_team_list:
                startActivity(new Intent(this, TeamListActivity.class));
                break;
            case R.id.my_team_create:
                startActivity(new Intent(this, CreateTeamTypeActivity.class));
                break;
            case R.id.my_team_advisory:
                startActivity(new Intent(this, TeamAdvisoryActivity.class));
                break;
            case R.id.my_team_communicate:
                startActivity(new Intent(this, PatientCommunicateActivity.class));
                break;
            case R.id.my_team_preview:
                // Passes the team's rid; the answer comes back in onActivityResult under
                // REQ_PREVIEW.
                startActivityForResult(new Intent(this, TeamPreviewActivity.class).putExtra(TeamPreviewActivity.ARG_TEAM_ID, team.getRid()), REQ_PREVIEW);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned TeamHome counts; only its name is copied
        // onto the existing team before the label is redrawn.
        if (requestCode == REQ_PREVIEW && data != null && data.getSerializableExtra("arg_team_home_entity") != null) {
            team.setTeamname(((TeamHome) data.getSerializableExtra("arg_team_home_entity")).name);
            showTeam(team);
        }
    }
}
