/*
 * Refers a patient to another doctor by the patient's phone number. The doctor user id comes from
 * the intent. Tapping the action-bar text "完成" checks the typed number and posts it with type "2"
 * to the referral action. The screen closes only when the server answers "000". The back key and
 * the left action-bar view both go through back(), which hides the keyboard and then finishes.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;

/**
 * 短信转介绍
 */
public class IntroduceByMessage extends BaseActionBarActivity {
    /**
     * Same key string as IntroduceListActivity.ARG_DOCTOR_USER_ID, which fills this extra.
     */
    public final static String ARG_DOCTOR_USER_ID = "arg_doctoruserid";

    private EditText editText;

    /**
     * 医生用户id
     */
    private String doctorUserId;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.introduce_by_message_activity, null);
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
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("介绍患者");
        // This right-hand text is what triggers clickMyTextViewRight.
        setMyTextViewRight("完成");
        editText = (EditText) findViewById(R.id.editText);
    }

    @Override
    public void clickMyLeftView() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void clickMyTextViewRight() {
        String editTextPhone = editText.getText().toString();
        // Only the length is checked, not the characters: an 11-character entry passes, while a
        // 10-character one such as "1380013800" gets the error toast.
        if (!TextUtils.isEmpty(editTextPhone) && editTextPhone.length() == 11) {
            String mUrl = new StringBuilder(Config.getServerUrlPrefix()).append("app/v2/urela").toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "2");
            params.put("destdoctoruserid", doctorUserId);
            // The phone number is sent as uid, next to the target doctor id.
            params.put("uid", editTextPhone);
            httpPost(mUrl, "dreferralpatienttodoctor", params, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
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
                public void onSuccess(String url, ResponseParams<Object> response) {
                    super.onSuccess(url, response);
                    // The server's message is shown in both cases. Only "000" closes the screen;
                    // any other code keeps the input so it can be corrected.
                    if ("000".equals(response.getCode())) {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
        }


    }

    private void back() {
        hideKeyboard();
        finish();
    }

    private void hideKeyboard() {
        // getCurrentFocus can return null, for example when the edit text is not focused, and then
        // there is no keyboard to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
