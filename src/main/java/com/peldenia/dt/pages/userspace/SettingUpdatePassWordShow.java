/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * text a verification code, and submits that code for checking. A valid code opens
 * SettingSetPassWordShow with the number and code, and this screen then closes. The phone number
 * is read from its field on every click into phone_num, which both network requests later use.
 * After a code is sent, a java.util.Timer counts down on a background thread and posts messages to
 * mHandler, so the label is only changed on the main thread.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AlertDialogFragment;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.CheckPhoneCodeReqEntity;
import com.peldenia.dt.entities.ContactResEntity;
import com.peldenia.dt.entities.GetSmsValidatorReqEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.base.LlyVolleyError;
import com.peldenia.dt.entities.rigister.PhoneCodeHaveRegister;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingUpdatePassWordShow extends BaseDtActivity implements View.OnClickListener {

    /**
     * Private message codes for mHandler: a countdown tick carrying the remaining seconds, and the
     * end of the countdown.
     */
    private static final int MSG_UPDATE_TIMER = 1000;
    private static final int MSG_UPDATE_FINISH = 1001;
    public static final String ARG_KEY1 = "arg_key1";
    private static final String TAG = "SettingUpdatePassWordShow";
    private Button mButton;
    public TextView mTextView;
    private ImageView updatePassClose;
    /**
     * Seconds left in the resend countdown, shared by the timer thread and StopTimer; it is put
     * back to 60 whenever the countdown ends.
     */
    private int sCount = 60;
    private String mParam1;
    private Timer timer;
    private EditText mEditCode;
    private String phone_num;
    private List<ContactResEntity> contancts;
    private boolean flag;
    private EditText edit_phone;

    /**
     * An argument saved by the system overrides the one from the launching intent, so a recreated
     * activity keeps the value it had before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mParam1 = extras.getString(ARG_KEY1);
        }
        if (savedInstanceState != null) {
            mParam1 = savedInstanceState.getString(ARG_KEY1);
        }
        CountUtil.getInstance().OnStartCount(this);
        initView();
    }

    /**
     * The argument is stored only when non-empty, so an empty value is simply not restored in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(mParam1)) {
            outState.putString(ARG_KEY1, mParam1);
        }
    }

    @Override
    protected void initView(){
        super.initView();
        mButton = (Button)findViewById(R.id.goToSetPassWord);
        mButton.setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.getYZM);
        mTextView.setOnClickListener(this);
        mEditCode = (EditText)findViewById(R.id.edit_code);
        edit_phone = (EditText)findViewById(R.id.edit_phone);
        updatePassClose = (ImageView)findViewById(R.id.update_pass_close);
        updatePassClose.setOnClickListener(this);

        obtainDataFromServer();
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    private void setFocus(EditText edit_phone_no){
        /**使输入框获取焦点*/
        edit_phone_no.setFocusableInTouchMode(true);
        edit_phone_no.requestFocus();
        /**调出软键盘*/
        InputMethodManager imm = (InputMethodManager) edit_phone_no.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_phone_no,0);
    }


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_setting_update_password_activity, null);
    }

    private void obtainDataFromServer(){
    }
    /**
     * Created on the main thread when the activity is built, so every message sent from the timer
     * thread is handled on the UI thread. Returning false lets Handler's own handleMessage run
     * afterwards, which does nothing by default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIMER:
                    Bundle bundle = msg.getData();
                    mTextView.setText(bundle.getString("time") + "秒后重新获取");
                    break;
                case MSG_UPDATE_FINISH:
                    mTextView.setEnabled(true);
                    mTextView.setText("获取手机验证码");
                    // The click listener is set again when the countdown ends, so the label can
                    // ask for a new code.
                    mTextView.setOnClickListener(SettingUpdatePassWordShow.this);
                    break;
                case Constants.MSG_FAILED:
                    onFailed(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // Read before the switch so that every branch, including confirmation(), uses the number
        // currently typed rather than an older one.
        phone_num = ((EditText) findViewById(R.id.edit_phone)).getText().toString();
        switch (v.getId()){
            case R.id.update_pass_close:
                finish();
                break;
            case R.id.getYZM:
                // Checks run in order (empty, contains a space, bad format), and the first failure
                // shows a toast and stops the request.
                if(phone_num.equals("")){
                    showToast("手机号码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (hasBlank(phone_num)) {
                    showToast("输入不能有空格", Toast.LENGTH_SHORT);
                    return;
                }
                if (!isMobileNO(phone_num)) {
                    showToast("输入号码不合法", Toast.LENGTH_SHORT);
                    return;
                }
                GetCode();
                break;
            case R.id.goToSetPassWord:
                confirmation();
                break;
        }
    }
    /**
     * Returns true only when the format checks pass and the code check request has been started; a
     * true result does not mean the code was correct.
     */
    private boolean confirmation() {
        boolean flag = false;
        if(phone_num.equals("")){
            showToast("手机号码不能为空", Toast.LENGTH_SHORT);
        }else if(mEditCode.equals("")){
            showToast("验证码不能为空", Toast.LENGTH_SHORT);
        }else if (hasBlank(phone_num)) {
            showToast("输入不能有空格", Toast.LENGTH_SHORT);
        }else if (!isMobileNO(phone_num)) {
            showToast("输入号码不合法", Toast.LENGTH_SHORT);
        }else{
            CheckCode();
            flag = true;
        }
        return flag;
    }

    /**
     * True if the text contains at least one space character; other whitespace such as tabs is not
     * detected.
     */
    public static boolean hasBlank(String pwd) {
        return pwd.indexOf(" ") != -1;
    }

    /**
     * Accepts exactly 11 characters that begin with "1"; digits are not checked. For example, "1"
     * followed by ten digits passes, while the same number missing one digit (10 characters)
     * fails.
     */
    public static boolean isMobileNO(String mobiles) {
        if (mobiles.startsWith("1"))
            return mobiles.length() == 11;
        else
            return false;
    }

    /**
     * Sends the number and typed code to the smsvcodevalidate action with type "returnpwd" and
     * ctype "doctor". An empty code only shows a hint and sends nothing. The loading view shows
     * from onStart until onFinish.
     */
    private void CheckCode() {
        Editable text = mEditCode.getEditableText();
        final String checkCode = text.toString();
        if (!checkCode.isEmpty()) {
            CheckPhoneCodeReqEntity checkPhoneCodeReqEntity = new CheckPhoneCodeReqEntity();
            checkPhoneCodeReqEntity.setUid(phone_num);
            checkPhoneCodeReqEntity.setVcode(checkCode);
            checkPhoneCodeReqEntity.setCtype("doctor");
            checkPhoneCodeReqEntity.setType("returnpwd");
            httpPost(Config.getServerUrlPrefix() + "app/sms", "smsvcodevalidate", checkPhoneCodeReqEntity, PhoneCodeHaveRegister.class, new HttpResponseHandler<ResponseParams<PhoneCodeHaveRegister>>() {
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
                public void onSuccess(String code, ResponseParams<PhoneCodeHaveRegister> response) {
                    super.onSuccess(code, response);
                    // validateresult selects the outcome: 0 means a wrong code, 1 means success, 2
                    // means an expired code; any other value shows the server's message.
                    if (response.getObj().validateresult == 0) {
                        Toast.makeText(SettingUpdatePassWordShow.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (response.getObj().validateresult == 1) {
                        Toast.makeText(SettingUpdatePassWordShow.this, "验证成功", Toast.LENGTH_SHORT).show();
                                    // The number and the accepted code are passed as "uid" and
                                    // "code" to the next screen, and this screen finishes so Back
                                    // does not return to it.
                                    Intent intent=new Intent();
                                    intent.setClass(SettingUpdatePassWordShow.this, SettingSetPassWordShow.class);
                                    intent.putExtra("uid", phone_num);
                                    intent.putExtra("code", checkCode);
                                    startActivity(intent);
                                    finish();
                    } else if (response.getObj().validateresult == 2) {
                        Toast.makeText(SettingUpdatePassWordShow.this, "验证码已过期", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingUpdatePassWordShow.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.write_verification), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the number again before asking smsvalidator to send a code of type "returnpwd", and
     * records an analytics event first.
     */
    private void GetCode() {
        if (TextUtils.isEmpty(phone_num)) {
            Toast.makeText(this, "手机号码未填写", Toast.LENGTH_SHORT).show();
            return;
        } else if (!isMobileNO(phone_num)) {
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
            return;
        } else if (hasBlank(phone_num)) {
            Toast.makeText(this, "手机号码不能有空格", Toast.LENGTH_SHORT).show();
            return;
        } else {
            CountUtil.getInstance().OnEventCount(this, "base_register_validate");
            GetSmsValidatorReqEntity getSmsValidatorReqEntity = new GetSmsValidatorReqEntity(phone_num, "returnpwd","doctor");
            httpPost(Config.getServerUrlPrefix() + "app/sms","smsvalidator",getSmsValidatorReqEntity,GetSmsValidatorReqEntity.class,new HttpResponseHandler<ResponseParams<EmptyEntity>>(){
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
                public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
                    super.onSuccess(code, response);
                    // "000" means the code was sent, and the countdown starts. Any other code
                    // shows the server message and leaves the label enabled, so the user can try
                    // again.
                    if(response.getCode().equals("000")){
                        Toast.makeText(SettingUpdatePassWordShow.this,
                                "获取验证码成功", Toast.LENGTH_SHORT).show();
                        startTimer();
                    }else{
                        Toast.makeText(SettingUpdatePassWordShow.this,
                                response.getMsg(), Toast.LENGTH_SHORT).show();
                        mTextView.setEnabled(true);
                        mTextView.setText("获取手机验证码");
                    }
                }
            });
        }
    }


    /**
     * The label is disabled, and the first tick runs at once (delay 0), then every 1000 ms.
     * Starting from 60, the ticks show 59 down to 1; the 60th tick brings sCount to 0 and calls
     * StopTimer instead of sending a tick.
     */
    private void startTimer(){
        mTextView.setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sCount--;
                if (sCount <= 0) {
                    StopTimer();
                } else {
                    final Message msg = new Message();
                    msg.what = MSG_UPDATE_TIMER;
                    Bundle bundle = new Bundle();
                    bundle.putString("time", String.valueOf(sCount));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }, 0, 1000);
    }


    /**
     * Runs on the timer thread when the countdown ends, or on the main thread from onFailed. The
     * reset to 60 prepares the next countdown, and the finish message makes mHandler restore the
     * label.
     */
    private void StopTimer() {
        timer.cancel();
        sCount = 60;
        Message msg = new Message();
        msg.what = MSG_UPDATE_FINISH;
        mHandler.sendMessage(msg);
    }

    private void  startNewPwdActitivy(){
        Intent intent = new Intent();
        intent.setClass(this, SettingSetPassWordShow.class);
        intent.putExtra("uid", phone_num);
        startActivity(intent);
    }

    /**
     * Expects msg.obj to hold an LlyVolleyError. It shows the error text in a dialog and ends any
     * countdown.
     */
    private void onFailed(Message msg) {
        LlyVolleyError error = (LlyVolleyError) msg.obj;
        String err_msg = error.getError().getMessage();
        AlertDialogFragment.newInstance("网络出错", err_msg).show(getSupportFragmentManager(), "alert");
        StopTimer();
    }
    @Override
    protected void onResume() {
        super.onResume();
        CountUtil.getInstance().OnResumeCount(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountUtil.getInstance().OnPauseCount(this);
    }

    /**
     * Cancels the timer and drops queued messages, so no tick reaches the views after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
