/*
 * Lets the user edit the remark for one follow-up step and send it to the server. The old remark
 * and the step id come in as intent extras, and the edit box starts out holding that remark.
 * Tapping the button posts the step id and the new text. On a "000" response the text goes back to
 * the caller with RESULT_OK and the screen closes. Empty input, other response codes and request
 * failures each show a toast and keep the screen open.
 */
package com.peldenia.dt.pages.visit;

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
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class VisitRemarkActivity extends BaseActionBarActivity {
    /**
     * ARG_REMARK and ARG_STEPID are the keys read from the launching intent, and RES_REMARK is the
     * key that carries the edited text back in the result intent.
     */
    public static final String ARG_REMARK = "doctortag";
    public static final String ARG_STEPID = "stepid";
    public static final String RES_REMARK = "remark";
    //备注编辑框
    private EditText mEditText;
    //完成按钮
    private Button mButton;
    /**
     * Both fields hold the incoming extras and stay null when the intent has no extras; stepid
     * goes into the request unchanged.
     */
    private String remark;
    private String stepid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            remark = extras.getString(ARG_REMARK);
            stepid = extras.getString(ARG_STEPID);
        }
        mEditText  = (EditText)findViewById(R.id.update_group_editText);
        // Filling the box with the current remark lets the user edit it rather than type it again.
        mEditText.setText(remark);
        //完成按钮
        mButton = (Button) findViewById(R.id.patient_is_ok);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Any text longer than zero characters is posted, whitespace included; empty input
                // skips the request and only shows a toast.
                if (mEditText.getText().toString().length()>0){
                    Map<String, String> entityMap = new HashMap<String, String>();
                    entityMap.put("stepid", stepid);
                    entityMap.put("doctortag", mEditText.getText().toString());
                    // The form carries the step id and the box text, and the handler below drives
                    // the loading view and decides the outcome.
                    httpPost(Config.getServerUrlPrefix() + "app/v1/followup", "dsteptag", entityMap, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The loading view goes up when the request starts and comes down in
                            // onFinish.
                            showLoadingView();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(String s, ResponseParams<EmptyEntity> responseParams) {
                            super.onSuccess(s, responseParams);
                            // Only "000" counts as saved. The text is read from the box again,
                            // returned under RES_REMARK with RESULT_OK, and the activity finishes.
                            // Any other code keeps the screen open and shows the server's message.
                            if (responseParams.getCode().equals("000")) {
                                Intent rmkIntent = new Intent();
                                String uRemark = mEditText.getText().toString();
                                rmkIntent.putExtra(RES_REMARK, uRemark);
                                setResult(RESULT_OK, rmkIntent);
                                showToast("修改成功!",Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            super.onFailure(error);
                            // A Volley error only shows a toast, so the user can tap the button
                            // again with the same text.
                            showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                        }
                    });
                }else{
                    showToast("输入不能为空！",Toast.LENGTH_SHORT);
                }
            }
        });

    }

    //重写setMyContentView
    @Override
    protected View setMyContentView() {
        // The layout is inflated with no parent and returned for the base activity to use as the
        // screen content.
        return getLayoutInflater().inflate(R.layout.patient_group_update_activity, null);
    }

    @Override
    public void initView() {
        super.initView();
        //设置顶部标题
        setMyActionBarTitle("备注修改");
    }

    private void obtainDataFromServer() {

    }


}
