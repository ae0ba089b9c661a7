/*
 * Shows the page after a follow-up task is created, and sends the user on to the follow-up plan
 * from its button, the left action bar view or the back key. initView sets the title, hides the
 * left view and wires the button, then initData copies the patient and follow-up extras out of the
 * launching intent. goToVisitPlanActivity passes those values on. It opens the native plan page
 * when no URL was given, and the web plan page when one was.
 */
package com.peldenia.dt.pages.followup;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.pages.visit.VisitPlanActivity;

/**
 * 任务下发成功. <br>
 */
public class CreateSuccessActivity extends BaseActionBarActivity implements View.OnClickListener {

    private String mPatientID;
    private String mName;
    private String mAge;
    private String mSex;
    private String mPhoto;
    private String mAgentID;
    private String mFollowID;

    private Button successBtn;
    private Bundle bundle;
    private boolean isTeam;
    private String from;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the whole extras bundle as well as the single fields, because goToVisitPlanActivity
     * forwards it again; if getIntent returns null, every field stays unset.
     */
    private void initData() {
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            mName = bundle.getString("arg_name");
            mAge = bundle.getString("arg_age");
            mPhoto = bundle.getString("arg_avatar");
            mSex = bundle.getString("arg_gender");
            mPatientID = bundle.getString("arg_patient_id");
            mAgentID = bundle.getString("arg_agent_id");
            mFollowID = bundle.getString("arg_followup_id");
            isTeam = bundle.getBoolean("arg_is_team", false);
            from = bundle.getString("activity_from");
            url = bundle.getString("ARG_URL");
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.followup_create_success, null);
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("创建成功");
        hideMyLeftView();
        successBtn = (Button) findViewById(R.id.visit_success_btn);
        successBtn.setOnClickListener(this);
        // Runs after the button listener is set, but the fields are only read when the button is
        // pressed.
        initData();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // 随访计划页面.
            case R.id.visit_success_btn:
                goToVisitPlanActivity();
                break;

        }
    }

    /**
     * 跳转随访计划.<br>
     */
    private void goToVisitPlanActivity() {
        Intent intent = new Intent();
        intent.putExtra("arg_followup_id", mFollowID);
        intent.putExtra("arg_name", mName);
        intent.putExtra("arg_age", mAge);
        intent.putExtra("arg_agent_id", mAgentID);
        intent.putExtra("arg_avatar", mPhoto);
        intent.putExtra("arg_gender", mSex);
        intent.putExtra("arg_patient_id", mPatientID);
        intent.putExtra("arg_is_team", isTeam);
        intent.putExtra("activity_from", from);
        // If the plan page already runs in this task, the pages above it are closed instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Added after the single extras, so any key also present in the original bundle ends up
        // with the bundle's value.
        intent.putExtras(bundle);
        // An empty or missing URL picks the native plan page; otherwise the web page is opened and
        // also gets the URL under the key URL.
        if (TextUtils.isEmpty(url)) {
            ComponentName componentName = new ComponentName(this, VisitPlanActivity.class);
            intent.setComponent(componentName);
        } else {
            ComponentName componentName = new ComponentName(this, FollowUpWebActivity.class);
            intent.setComponent(componentName);
            intent.putExtra("URL", url);
        }

        startActivity(intent);
    }

    @Override
    public void clickMyLeftView() {
        goToVisitPlanActivity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToVisitPlanActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is taken over and consumed; repeated events
        // fall through to the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goToVisitPlanActivity();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
