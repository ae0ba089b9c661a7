/*
 * Edits a patient's remark. The current remark and patient id come from the intent extras, and the
 * button posts the changed text to the "patientremark" action. On code "000" it stores the new
 * remark through PatientDao, returns it under RES_REMARK with RESULT_OK and closes. Any other code
 * shows the server's message, and a network error shows a retry toast. If the text equals the
 * original remark, the button does nothing.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.UpdateRemarkReqEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

public class PatientUpdateRemarkActivity extends BaseActionBarActivity {

    /** 传递备注 */
    public static final String RES_REMARK = "remark";
    /** tag备注 */
    public static final String TAG_REMARK = "remark";
    /** tag 患者id */
    public static final String TAG_RELAID = "relaid";

    private EditText mEditText;
    private Button mButton;
    private PatientDao mDao;


    private String remark;
    private String relaid;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_group_update_activity, null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, remark and relaid stay null and the edit field starts empty.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            remark = bundle.getString(TAG_REMARK);
            relaid = bundle.getString(TAG_RELAID);
        }
        mEditText = (EditText) findViewById(R.id.update_group_editText);
        mEditText.setText(remark);
        // The DAO is used only after the server accepts a change.
        mDao = new PatientDao(this,"1");
        mButton = (Button) findViewById(R.id.patient_is_ok);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                String mString = mEditText.getText().toString();
                // Compared against remark, which is null when no extra was given, so even empty
                // text then sends a request.
                if (!mString.equals(remark)) {
                    UpdateRemarkReqEntity entity = new UpdateRemarkReqEntity();
                    entity.setPatientid(relaid);
                    entity.setRemark(mString);
                    String mUrl = Config.getServerUrlPrefix() + "/app/v1/duser";
                    httpPost(mUrl, "patientremark", entity, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {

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
                        public void onSuccess(String s, ResponseParams<EmptyEntity> emptyEntityResponseParams) {
                            super.onSuccess(s, emptyEntityResponseParams);
                            if (emptyEntityResponseParams.getCode().equals("000")) {
                                Intent intent = new Intent();
                                // The text is read again here, so edits made while the request was
                                // pending are what get stored and returned.
                                String uRemark = mEditText.getText().toString();
                                intent.putExtra(RES_REMARK,uRemark);
                                mDao.updatePatientRemark(relaid,uRemark);
                                // Set only once the server accepts it, so a failed request can be
                                // sent again with the same text.
                                remark = uRemark;
                                setResult(RESULT_OK,intent);
                                showToast("修改成功!", Toast.LENGTH_LONG);
                                finish();
                            } else {
                                showToast(emptyEntityResponseParams.getMsg(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(VolleyError volleyError) {
                            super.onFailure(volleyError);
                            // The loading view is hidden in onFinish, not here.
                            showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("备注修改");
    }


    private void obtainDataFromServer() {

    }

}
