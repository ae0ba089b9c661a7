/*
 * Renames a patient or doctor group. initParam takes the group from the intent extras and keeps
 * its name, rid and type, and initView pre-fills the edit field with the name. Both the right
 * action-bar text and the on-screen confirm button call changeGroupName. That method posts the
 * trimmed name with rid and type, and on response code "000" returns the new name to the caller
 * and finishes.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.ModifyGroupReqEntity;
import com.peldenia.dt.entities.base.RequestParams;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

/**
 * 修改患者和医生分组名 Activity
 *
 */
public class UpdateGroupActivity extends BaseActionBarActivity {
    /**
     * Key for the incoming GroupItemEntity extra and, on success, for the returned new name
     * string.
     */
    private static final String ARG_KEY1 = "item";
    /**
     * Key for the group kind: 1 reads a patient group, 2 a doctor group.
     */
    private static final String ARG_KEY2 = "type";
    private GroupItemEntity mPatient;
    private GroupItemEntity mDoctor;
    private EditText mEditText;
    private int type;
    private String rid;
    private String text;
    private String stype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both branches fill the same text, rid and stype. A missing value (getInt gives 0
            // when absent) or any other type value leaves them null.
            if (extras.getInt(ARG_KEY2) == 1) {
                mPatient = (GroupItemEntity) extras.getSerializable(ARG_KEY1);
                text = mPatient.getGroupname();
                rid = mPatient.getRid();
                stype = mPatient.getType();
            } else if (extras.getInt(ARG_KEY2) == 2) {

                mDoctor = (GroupItemEntity) extras.getSerializable(ARG_KEY1);
                text = mDoctor.getGroupname();
                rid = mDoctor.getRid();
                stype = mDoctor.getType();

            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("修改分组");
        setMyTextViewRight("完成");
        mEditText = (EditText) findViewById(R.id.update_group_editText);
        mEditText.setText(text);
        // Puts the cursor after the pre-filled name.
        mEditText.setSelection(text.length());
        findViewById(R.id.patient_is_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                changeGroupName();
            }
        });
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        changeGroupName();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_group_update_activity, null);
    }

    private void changeGroupName() {
        // Trimmed, so a name of only spaces counts as empty and shows the toast below instead of
        // sending a request.
        final String name = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {


            ModifyGroupReqEntity item = new ModifyGroupReqEntity(rid, name, stype);
            new RequestParams<ModifyGroupReqEntity>(item);
            // Posts under the operation name patientgroupmodify. The loading view is shown in
            // onStart and hidden in onFinish.
            httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "patientgroupmodify", item, Object.class,
                    new HttpResponseHandler<ResponseParams<Object>>() {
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
                        public void onSuccess(String op, ResponseParams<Object> response) {

                            super.onSuccess(op, response);
                            // Only code "000" counts as success; the caller then receives
                            // RESULT_OK with the new name under the "item" key. Any other code
                            // shows the server's message and keeps the screen open for another
                            // try.
                            if (response.getCode().equals("000")) {

                                showToast("修改成功！", Toast.LENGTH_SHORT);
                                Intent mIntent = new Intent();
                                mIntent.putExtra(ARG_KEY1, name);
                                // 设置结果，并进行传送
                                setResult(RESULT_OK, mIntent);
                                finish();

                            } else {

                                showToast(response.getMsg(), Toast.LENGTH_SHORT);

                            }


                        }
                    });


        } else {
            showToast("输入不能为空！", Toast.LENGTH_SHORT);

        }
    }

}
