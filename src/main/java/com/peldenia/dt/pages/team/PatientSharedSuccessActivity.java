/*
 * Confirmation screen shown after a patient has been shared. Its one button and the hardware back
 * key both go through back(). That method reads the int extra "ARG_TEAM_TYPE" and opens
 * TeamPatientActivity when it is 1, or GroupChatActivity otherwise. The button label is chosen
 * from the same extra, so the text always matches where a tap leads.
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
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.pages.visit.TeamPatientActivity;

public class PatientSharedSuccessActivity extends BaseActionBarActivity {
    public static  final  String ARG_DOCTOR_USER_ID = "doctorUserId";
    public static  final  String ARG_RID = "rid";
    private Button back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in setContent only finds the button once the layout is attached, so this
        // call stays after super.onCreate.
        setContent();
    }

    @Override
    protected void initView() {
        super.initView();
        hideMyLeftView();
        setMyActionBarTitle("分享成功");
    }

    @Override
    protected View setMyContentView() {
        // Inflating with a null parent means any layout_ attributes on the layout's root element
        // are not applied.
        return getLayoutInflater().inflate(R.layout.actity_patient_shared_success, null);
    }

    private void setContent(){
        back = (Button) findViewById(R.id.back_to_team_chat);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                back();
            }
        });
        // team type 1 means the share came from the follow-up visit page
        if (getIntent().getIntExtra("ARG_TEAM_TYPE", 0) == 1 ) {
            back.setText("返回随访");
        } else {
            back.setText("返回团队聊天");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press of a held key. Returning true
        // consumes the event, so the default back handling (which would finish the activity) does
        // not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the front and finishes
     * the activities above it, this screen included, so nothing here calls finish().
     */
    private void back() {
        if (getIntent().getIntExtra("ARG_TEAM_TYPE", 0) == 1) {
            Intent intent = new Intent(PatientSharedSuccessActivity.this, TeamPatientActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(PatientSharedSuccessActivity.this, GroupChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
