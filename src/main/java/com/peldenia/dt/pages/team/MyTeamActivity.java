package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 我的团队: the way into the team screens (home grid, the consultation menu with type "4", and back
 * here with the new team after inviting its members).
 */
public class MyTeamActivity extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.my_team_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("我的团队");
        findViewById(R.id.my_team_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_team_list:
                startActivity(new Intent(this, TeamListActivity.class));
                break;
        }
    }
}
