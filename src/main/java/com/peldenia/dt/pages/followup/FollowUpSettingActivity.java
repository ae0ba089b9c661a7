/*
 * Lets the user pick a start date and a tag text for a follow-up plan built from the template
 * passed in the launching intent, then posts the plan and opens CreateSuccessActivity with the
 * returned id and URL. initParam reads the intent extras under FollowUpTemplateActivity's key
 * constants. initView binds the views and calls setListener, which wires the date picker, the tag
 * editor and the submit button. The chosen date lives in mTime and in timeText, and the tag is
 * read back from tagText at submit time, so the on-screen texts are what gets sent.
 */
package com.peldenia.dt.pages.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.TemplateListEntity;
import com.peldenia.dt.entities.visit.FollowidEntity;
import com.peldenia.dt.entities.visit.TemplateSaveStepEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FollowUpSettingActivity extends BaseActionBarActivity {
    private String hasService;
    private String avatar;
    private String name;
    private String age;
    private String gender;
    private String patientId;
    private String agentId;
    private String teamId;
    private boolean isTeam;
    private String from;
    private TemplateListEntity templateListEntity;
    private String mDiseaseid;
    private LinearLayout timeLayout;
    private LinearLayout tagLayout;
    private TextView timeText;
    private TextView infoText;
    private TextView tagText;
    private Button button;
    private String mTime;
    private String mTag;
    private List<TemplateSaveStepEntity> mSaveSteps;
    /**
     * Formats the picked date as YYYY-MM-DD, zero-padding month and day below 10, so month 3 and
     * day 7 become "03" and "07". The text goes both to timeText and to mTime; the time click
     * handler parses this same format back, so the two must stay in step.
     */
    private DateTimePicker.OnDateTimeChangedListener onDateTimeChangedListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(DateTimePicker picker, int year, int month, int day, long timeStamp) {
            String MONTH;
            String DAY;
            if (month < 10) {
                MONTH = "0" + month;
            } else {
                MONTH = month + "";
            }
            if (day < 10) {
                DAY = "0" + day;
            } else {
                DAY = day + "";
            }
            timeText.setText(year + "-" + MONTH + "-" + DAY);
            mTime = year + "-" + MONTH + "-" + DAY;
        }
    };

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.followup_setting_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        hasService = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_HAS_SERVICE);
        avatar = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_AVATAR);
        name = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_NAME);
        age = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_AGE);
        gender = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_GENDER);
        patientId = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_PATIENT_ID);
        agentId = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_AGENT_ID);
        teamId = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_TEAM_ID);
        isTeam = getIntent().getBooleanExtra(FollowUpTemplateActivity.ARG_IS_TEAM, false);
        from = getIntent().getStringExtra(FollowUpTemplateActivity.ARG_PAGE_FROM);
        // The template arrives as a Serializable extra and its tid becomes mDiseaseid, which is
        // later sent as rid; without a template mDiseaseid stays null.
        templateListEntity = (TemplateListEntity) getIntent().getSerializableExtra(FollowUpTemplateActivity.TEMPLATE);
        if (templateListEntity != null) {
            mDiseaseid = templateListEntity.getTid();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("随访计划设置");
        timeLayout = (LinearLayout) findViewById(R.id.followup_time);
        tagLayout = (LinearLayout) findViewById(R.id.followup_tag);
        timeText = (TextView) findViewById(R.id.time);
        infoText = (TextView) findViewById(R.id.info);
        tagText = (TextView) findViewById(R.id.tag);
        button = (Button) findViewById(R.id.button);
        // Name, age and gender are joined into one comma-separated line; a missing extra shows as
        // the text null through string concatenation.
        infoText.setText(name + ", " + age + ", " + gender);

        setListener();
    }

    public static final String DATEPICKER_TAG = "datepicker";

    private void setListener() {
        // One dialog is built here and reused on every tap, so its listener, its year range of
        // 2000 to 2100 and its initial now-date are set only once.
        final DatePickerDialog datePickerDialog =
                DatePickerDialog.newDateInstance(true);
        datePickerDialog.setOnDateTimeChangedListener(onDateTimeChangedListener);
        datePickerDialog.setYearRange(2000, 2100);
        datePickerDialog.setNow();
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before showing, the picker is moved to the date already chosen by splitting
                // mTime on '-'. The month is lowered by one because Calendar months start at 0, so
                // "03" becomes 2. If mTime is empty or does not have three parts, the dialog keeps
                // its last position.
                if (!TextUtils.isEmpty(mTime)) {
                    String[] times = mTime.split("-");
                    if (times.length == 3) {
                        String year = times[0];
                        String month = times[1];
                        String day = times[2];
                        Calendar mDate = Calendar.getInstance();
                        mDate.set(Calendar.YEAR, Integer.valueOf(year).intValue());
                        mDate.set(Calendar.MONTH, Integer.valueOf(month).intValue() - 1);
                        mDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day).intValue());
                        datePickerDialog.setTimeDetail(mDate.getTimeInMillis());
                    }
                }

                datePickerDialog.show(getSupportFragmentManager(),
                        DATEPICKER_TAG);
            }
        });
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag editor with the current tag text; request code 1024 must match the
                // check in onActivityResult.
                Intent intent = new Intent(FollowUpSettingActivity.this, FollowUpTagActivity.class);
                intent.putExtra(FollowUpTagActivity.ARG_TAG, tagText.getText().toString());
                startActivityForResult(intent, 1024);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start date is taken from the visible text rather than only from the picker
                // callback, so whatever timeText shows is what gets submitted; an empty text stops
                // here with a toast.
                mTime = timeText.getText().toString();
                if (TextUtils.isEmpty(mTime)) {
                    showToast("请选择随访开始时间", Toast.LENGTH_SHORT);
                    return;
                }
                setServerData();
            }
        });
    }

    private void setServerData() {
        HashMap<String, String> map = new HashMap<String, String>();
        Log.d(TAG, isTeam + "=isTeam,teamId=" + teamId);
        // teamid is added only for team plans, while the other fields are put into the map every
        // time, even when their values are null.
        if (isTeam) {
            map.put("teamid", teamId);
        }
        map.put("rid", mDiseaseid); //病种ID
        map.put("startdate", mTime); //随访开始时间 YYYY-MM-DD
        map.put("tag", tagText.getText().toString());
        map.put("patientid", patientId);
        map.put("agentid", agentId);
        // Posts the dplanset action to app/v2/followup and parses the body into FollowidEntity;
        // the loading view is shown in onStart and hidden in onFinish.
        httpPost(Config.getServerUrlPrefix() + "app/v2/followup", "dplanset", map, FollowidEntity.class, new HttpResponseHandler<ResponseParams<FollowidEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String url, ResponseParams<FollowidEntity> response) {
                super.onSuccess(url, response);
                // Only code "000" with a non-null body moves on; any other code or a null body
                // leaves the user on this page with nothing shown by this handler.
                if ("000".equals(response.getCode())) {
                    if (response.getObj() != null) {
                        // Carries the new follow-up id, the URL and every patient and team value
                        // to CreateSuccessActivity under the same key strings as
                        // FollowUpTemplateActivity's ARG_ constants, plus ARG_URL. This activity
                        // is not finished, so back returns here.
                        Intent intent = new Intent(FollowUpSettingActivity.this, CreateSuccessActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("arg_followup_id", response.getObj().getFollowid());
                        mBundle.putString("arg_name", name);
                        mBundle.putString("arg_age", age);
                        mBundle.putString("arg_agent_id", agentId);
                        mBundle.putString("arg_avatar", avatar);
                        mBundle.putString("arg_gender", gender);
                        mBundle.putString("arg_patient_id", patientId);
                        mBundle.putBoolean("arg_is_team", isTeam);
                        mBundle.putString("arg_team_id", teamId);
                        mBundle.putString("activity_from", from);
                        mBundle.putString("ARG_URL", response.getObj().getUrl());
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data replaces the tag; closing the editor without a result keeps
        // the old text.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK && data != null) {
            tagText.setText(data.getStringExtra(FollowUpTagActivity.ARG_TAG));
        }
    }
}
