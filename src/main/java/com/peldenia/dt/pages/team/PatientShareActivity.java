/*
 * Lets the user share patients with a team in one of two ways: share all of them after a
 * confirmation dialog, or open a contact selection screen to choose. The team id comes from the
 * launching intent's extras, and both paths pass it on. Sharing all posts a request that carries
 * the team id. A response code of "000" opens a success screen and forwards the caller's team
 * type.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.List;

public class PatientShareActivity extends BaseActionBarActivity {
    private List<FriendItemEntity> doctorItems;
    private List<String> relaids;
    private Button btnAll;
    private Button btnOne;
    private SharedPatientEntity sharedPatientEntity;
    public static final String ARG_TEAM_ID = "arg_team_id";
    /**
     * Read once in onCreate. It is then sent in the share-all request and forwarded to the
     * selection screen.
     */
    private String teamid;
    public static final String ARG_DOCTOR_USER_ID = "doctorUserId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            teamid = getIntent().getExtras().getString(ARG_TEAM_ID);
        }
        // Wires both buttons. Their listeners read teamid only when clicked, not when they are
        // attached.
        setContent();
    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("向团队分享患者");
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_patient_share, null);
    }

    private void setContent() {
        btnAll = (Button) findViewById(R.id.button_share_all);
        btnOne = (Button) findViewById(R.id.button_choice_to_share);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The first listener only closes the dialog. The second starts the share and then
                // closes it.
                showPromptDialog("向团队分享我的全部患者","要分享你全部的患者到团队吗？","点错了","分享吧",
				new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
						hidePromptDialog();
					}
				},new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// The request is asynchronous, so the dialog closes at once and the
						// loading view from onStart takes over while the request runs.
						sharePatient();
						hidePromptDialog();
					}
				},false);
            }
        });
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent=new Intent(PatientShareActivity.this,InviteContactsSelectActivity.class);
                // Starts the selection screen with arg_is_invite set to false. It forwards the
                // team id and the team type, which is 0 when the caller sent none.
                intent.putExtra("arg_is_invite",false);
                intent.putExtra(ARG_TEAM_ID,teamid);
                intent.putExtra("ARG_TEAM_TYPE",getIntent().getIntExtra("ARG_TEAM_TYPE",0));
                startActivity(intent);
            }
        });
    }


    private void shareChoicedPPatient() {

    }

    public void sharePatient() {
        // A new entity is built on every call. Only type and team id are set before posting.
        sharedPatientEntity = new SharedPatientEntity();
        sharedPatientEntity.setType("1");
        sharedPatientEntity.setTeamid(teamid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/team","dteampatientsshare",sharedPatientEntity,SharedPatientEntity.class,new HttpResponseHandler<ResponseParams<Object>>(){
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);
                // Only code "000" leads anywhere. Any other code leaves the user on this screen,
                // and this handler shows no message.
                if (response.getCode().equals("000")) {
                    Intent intent = new Intent();
                    intent.setClass(PatientShareActivity.this,PatientSharedSuccessActivity.class);
                    // Passes the team type on again, defaulting to 0, so the success screen gets
                    // the same value this screen received.
                    intent.putExtra("ARG_TEAM_TYPE",getIntent().getIntExtra("ARG_TEAM_TYPE",0));
                    startActivity(intent);
                } 
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with showLoadingView in onStart, so the loading view opened for this
                // request is closed again.
                hideLoadingView();
            }
        });
    }
}
