/*
 * A menu with three ways to refer a patient: from a patient library, by text message or by QR
 * code. It reads the doctor user id and rid from its intent and finishes if either is empty.
 * Tapping an entry starts the matching activity; all three get the doctor user id, and only the QR
 * screen also gets the rid.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.patient2.PatientIntroActivity;

/**
 * 介绍病人列表
 */
public class IntroduceListActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * These key strings are the same as those in IntroduceByMessage and IntroduceByCode, so the
     * extras line up whichever class's constant is used.
     */
    public final static String ARG_DOCTOR_USER_ID = "arg_doctoruserid";
    public final static String ARG_RID = "arg_rid";

    private TextView textViewLibrary;
    private TextView textViewMessage;
    private TextView textViewCode;

    /**
     * 医生用户id
     */
    private String doctorUserId;

    /**
     * 医生rid
     */
    private String rid;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.introduce_list_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        Intent intent = getIntent();
        doctorUserId = intent.getStringExtra(ARG_DOCTOR_USER_ID);
        if (TextUtils.isEmpty(doctorUserId)) {
            finish();
            showToast("doctor user id is null", Toast.LENGTH_SHORT);
        }
        rid = intent.getStringExtra(ARG_RID);
        // The rid is only forwarded to the QR screen, but every entry needs it here.
        if (TextUtils.isEmpty(rid)) {
            finish();
            showToast("rid is null", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("介绍患者");
        textViewLibrary = (TextView) findViewById(R.id.textView_library);
        textViewMessage = (TextView) findViewById(R.id.textView_message);
        textViewCode = (TextView) findViewById(R.id.textView_code);
        // All three entries share this activity as their listener, and onClick tells them apart by
        // view id.
        textViewLibrary.setOnClickListener(this);
        textViewMessage.setOnClickListener(this);
        textViewCode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.textView_library:
                intent = new Intent(this, PatientIntroActivity.class);
                // PatientIntroActivity gets the doctor user id under this class's key; the rid is
                // not passed.
                intent.putExtra(ARG_DOCTOR_USER_ID, doctorUserId);
                startActivity(intent);
                break;
            case R.id.textView_message:
                intent = new Intent(this, IntroduceByMessage.class);
                intent.putExtra(IntroduceByMessage.ARG_DOCTOR_USER_ID, doctorUserId);
                startActivity(intent);
                break;
            case R.id.textView_code:
                intent = new Intent(this, IntroduceByCode.class);
                intent.putExtra(IntroduceByCode.ARG_DOCTOR_USER_ID, doctorUserId);
                // IntroduceByCode closes itself if either of these extras is empty.
                intent.putExtra(IntroduceByCode.ARG_RID, rid);
                startActivity(intent);
                break;
        }
    }
}
