/*
 * Offers a menu of rows for introducing a doctor, each opening another screen when tapped.
 * initParam reads the intent extras, and initView binds the three rows to this activity as click
 * listener. onClick then starts a screen chosen by the tapped row's id.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.patient2.PatientIntroActivity;

public class IntroduceActivity_ extends BaseActionBarActivity implements View.OnClickListener{
    //传递过来的类型
    public static final String ARG_TYPE = "type";
    private String type;
    //传递过来的医生用户Id
    public static final String DOCTOR_USERID = "doctoruserid";
    private String doctoruserid;
    //传递过来的患者AgentId
    public static final String ARG_AGENT_ID = "arg_agent_id";
    private String patientAgentId;
    public static final String TYPE_PATIENT = "patient";
    public static final String TYPE_DOCTOR = "doctor";

    //从所有患者导入
    private RelativeLayout rlAllPatients;
    //从手机通讯录导入
    private RelativeLayout rlFromContact;
    //从二维码导入
    private RelativeLayout rlFromQRCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyActionBarTitle("介绍医生");
        initView();
    }

    @Override
    protected void initParam() {
        super.initParam();
        type = getIntent().getStringExtra(ARG_TYPE);
        doctoruserid = getIntent().getStringExtra(DOCTOR_USERID);
        patientAgentId = getIntent().getStringExtra(ARG_AGENT_ID);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_introduce_activity_,null);
    }

    @Override
    protected void initView() {
        super.initView();
        rlAllPatients = (RelativeLayout)findViewById(R.id.rl_from_all_patients);
        rlFromContact = (RelativeLayout)findViewById(R.id.rl_from_contact);
        rlFromQRCode = (RelativeLayout)findViewById(R.id.rl_from_QRCode);
        rlAllPatients.setOnClickListener(this);
        rlFromContact.setOnClickListener(this);
        rlFromQRCode.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        // Only the all-patients and QR-code rows open a screen; any other id reaches default and
        // does nothing.
        switch (v.getId()) {
            case R.id.rl_from_all_patients:
                //从所有患者导入
                Intent intentPatients = new Intent();
                intentPatients.setClass(this, PatientIntroActivity.class);
                // Started with startActivity, so no result comes back here, unlike the list
                // screen's request code 52.
                startActivity(intentPatients);
                break;
            case R.id.rl_from_QRCode:
                //从二维码导入
                Intent intentQrcode = new Intent();
                intentQrcode.setClass(this, IntroduceQRCode.class);
                startActivity(intentQrcode);
                break;
            default:
                break;
        }
    }
}
