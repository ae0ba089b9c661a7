/*
 * Screen where the user picks one of four patient categories, each of which opens
 * InvitePatientContactsActivity. initParam copies the group id, team id and invite flag from the
 * launching intent into fields. initView binds all four category rows to one shared listener. On a
 * click, the listener forwards those fields, the caller's team type and a category string to the
 * next screen.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class InviteContactsSelectActivity extends BaseActionBarActivity {

    /**
     * Starts as true, and initParam also falls back to true when the extra is absent, so the
     * screen acts as an invite unless the caller passes false.
     */
    private boolean mIsInvite = true;
    private String mGroupID;
    private String mTeamID;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_invite_contact_select_activity, null);
    }

    /**
     * One listener serves every row and tells them apart only by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent(getApplicationContext(), InvitePatientContactsActivity.class);
            // The team type is passed on unchanged, or as 0 when the caller supplied none.
            intent.putExtra("ARG_TEAM_TYPE", getIntent().getIntExtra("ARG_TEAM_TYPE", 0));
            // Each case adds the same three extras and differs only in PATIENT_TYPE, so a tap on
            // the operation row sends "surgery". A view id outside these cases starts nothing,
            // because startActivity is called only inside them.
            switch (v.getId()) {
                case R.id.lay_patient_visit:
                    intent.putExtra("PATIENT_TYPE", "followup");
                    intent.putExtra("arg_is_invite", mIsInvite);
                    intent.putExtra("arg_team_id",mTeamID);
                    intent.putExtra("arg_group_id", mGroupID);
                    startActivity(intent);
                    break;
                case R.id.lay_patient_operation:
                    intent.putExtra("PATIENT_TYPE", "surgery");
                    intent.putExtra("arg_is_invite", mIsInvite);
                    intent.putExtra("arg_team_id",mTeamID);
                    intent.putExtra("arg_group_id", mGroupID);
                    startActivity(intent);
                    break;
                case R.id.lay_patient_have_advisory:
                    intent.putExtra("PATIENT_TYPE", "consult");
                    intent.putExtra("arg_is_invite", mIsInvite);
                    intent.putExtra("arg_team_id",mTeamID);
                    intent.putExtra("arg_group_id", mGroupID);
                    startActivity(intent);
                    break;
                case  R.id.lay_patient_other:
                    intent.putExtra("PATIENT_TYPE", "other");
                    intent.putExtra("arg_is_invite", mIsInvite);
                    intent.putExtra("arg_team_id",mTeamID);
                    intent.putExtra("arg_group_id", mGroupID);
                    startActivity(intent);
            }
        }
    };


    @Override
    protected void initParam() {
        super.initParam();
        // Without an intent the fields keep their defaults: mIsInvite true and both ids null,
        // which are then forwarded as null.
        if (null != getIntent()) {
            mGroupID = getIntent().getStringExtra("arg_group_id");
            mIsInvite = getIntent().getBooleanExtra("arg_is_invite", true);
            mTeamID = getIntent().getStringExtra("arg_team_id");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("向团队分享患者");
        // These four ids must match the listener's cases, or a tap on a row would launch nothing.
        findViewById(R.id.lay_patient_visit).setOnClickListener(mOnClickListener);
        findViewById(R.id.lay_patient_operation).setOnClickListener(mOnClickListener);
        findViewById(R.id.lay_patient_have_advisory).setOnClickListener(mOnClickListener);
        findViewById(R.id.lay_patient_other).setOnClickListener(mOnClickListener);
    }

}
