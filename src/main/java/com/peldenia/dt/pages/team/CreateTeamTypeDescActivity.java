/*
 * Shows a web page that describes one team type before the user creates a team of that type.
 * Callers start it through startDescActivity, which puts a CreateTeamEntity under the "entity"
 * extra. initParam reads the entity back and closes the screen with a log and a toast when it is
 * missing. initView then uses the entity's name as the title and loads its URL into the WebView.
 * The create button passes the entity's type on to CreateTeamFirstActivity.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import dt.peldenia.com.basemodule.util.LogDebug;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.team.CreateTeamEntity;
import com.peldenia.dt.utils.ActivityManager;

import dt.peldenia.com.basemodule.util.ToastUtils;

/**
 * 创建团队之前先显示所选团队类型的介绍
 */
public class CreateTeamTypeDescActivity extends BaseActionBarActivity implements View.OnClickListener {
    private WebView wvTeamDesc;
    public static final String TEAM_SERVER_DESC_ADDR = "http://m.portal.example/static/view/embedded/teamintro_service.html";
    public static final String TEAM_COMMUNICATE_DESC_ADDR = "http://m.portal.example/static/view/embedded/teamintro_talk.html";
    public static final String TEAM_FOLLOWUP_DESC_ADDR   = "http://m.portal.example/static/view/embedded/teamintro_fp.html";
    public static final String TEAM_CONSULTATION   = "http://m.portal.example/static/view/embedded/teamintro_consultation.html";
    private CreateTeamEntity mCreateTeamEntity;

    /**
     * The "entity" key must match the key initParam reads with getParcelableExtra, so the entity
     * goes into the intent as a Parcelable.
     */
    public static void startDescActivity(Context context, CreateTeamEntity entity){
        Intent intent = new Intent(context,CreateTeamTypeDescActivity.class);
        intent.putExtra("entity",entity);
        context.startActivity(intent);
    }
    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.team_create_type_desc_atc, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Adds this screen to the ActivityManager list that the other team screens also push onto
        // and later clear with finishAllActivity.
        ActivityManager.getInstance().pushOneActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            mCreateTeamEntity = intent.getParcelableExtra("entity");

        }
        // Both a missing intent and a missing extra end here. The toast and finish stop the screen
        // before its name, URL and type are used.
        if (mCreateTeamEntity == null) {
            LogDebug.e("mCreateTeamEntity null");
            ToastUtils.makeTextOnceShow(this, "mCreateTeamEntity null");
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle(mCreateTeamEntity.getName());

        wvTeamDesc = (WebView) findViewById(R.id.wv_team_desc);
        // The page comes from the entity's own URL.
        wvTeamDesc.loadUrl(mCreateTeamEntity.getUrl());
        findViewById(R.id.btn_create_team_for_type).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.btn_create_team_for_type:

                Intent createIntent  = new Intent(this,CreateTeamFirstActivity.class);
                // Only the type is passed on, under the "team_type" key that the next screen
                // reads.
                createIntent.putExtra("team_type",mCreateTeamEntity.getType());
                startActivity(createIntent);

                break;
        }
    }
}
