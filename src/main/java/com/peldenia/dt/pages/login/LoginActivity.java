/*
 * Login screen that checks the phone number and password, hashes the password with MD5 unless told
 * not to, and sends it through LoginDao.login on a background thread. loginObserver turns the
 * result into messages for uiHandler, so all view work runs on the main thread. On success,
 * handleLoginSuccess registers the push alias, logs into IM when the user has a name, and then
 * navigateToMain opens either the main page or the registration-completion page. mNeedMd5 is
 * shared by the intent extras, the password watcher and handleLogin, and decides whether the
 * password text is sent hashed or as typed.
 */
package com.peldenia.dt.pages.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMPushClient;
import com.torbevio.im.network.IMCallBack;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.register.NewRegisterActivity;
import com.peldenia.dt.pages.register.NewRegisterSuccessActivity;
import com.peldenia.dt.pages.userspace.SettingUpdatePassWordShow;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.dt.utils.StringUtil;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.util.NetworkUtil;
import dt.peldenia.com.basemodule.util.ToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseDtActivity {

    private static final int HANDLE_SHOW_PROGRESS = 0x0001;
    private static final int HANDLE_HIDE_PROGRESS = 0x02;
    private static final int HANDLE_LOGIN_SUCCESS = 0x10;
    private static final int HANDLE_LOGIN_FAIL = 0x11;
    /**
     * Intent extra keys that initParam reads to prefill the form; ARG_MD5 set to false makes
     * handleLogin send the prefilled password text without hashing it.
     */
    public static final String ARG_UID = "arg_uid";
    public static final String ARG_PWD = "arg_pwd";
    public static final String ARG_MD5 = "arg_md5";
    private String mUid;
    private String mPwd;
    /**
     * Defaults to true, so passwords are hashed unless the launching intent explicitly passes
     * ARG_MD5 false and the password field has not been edited since.
     */
    private boolean mNeedMd5 = true;
    private InputMethodManager inputManager;
    private EditText mLoginAccountEdit;
    private EditText mLoginPwdEdit;
    @BindView(R.id.login_close)
    ImageView loginClose;
    @BindView(R.id.login_eye)
    ImageView loginEye;
    private boolean isPwdVisible = false;//密码图标，是否显示明文

    /**
     * Login results arrive through this handler so that the loading view, the password field and
     * navigation are only touched on the main thread; onDestroy removes any pending messages.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_SHOW_PROGRESS:
                    showLoadingView();
                    break;
                case HANDLE_HIDE_PROGRESS:
                    hideLoadingView();
                    break;
                case HANDLE_LOGIN_SUCCESS:
                    handleLoginSuccess();
                    break;
                case HANDLE_LOGIN_FAIL:
                    // Clearing a non-empty password field counts as a deletion in passWordWatcher,
                    // so mNeedMd5 returns to true and the next password typed will be hashed.
                    mLoginPwdEdit.setText("");
                    hideLoadingView();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * 监听登录动作
     */
    private final ResonseObserver<Integer> loginObserver = new ResonseObserver<Integer>() {

        @Override
        public void onCompleted() {
            // Called after onNext has queued its message, so the sync service starts once the
            // login result has been handed off, and never starts after an error.
            SyncService.init(getApplicationContext());// 启动同步服务
        }

        @Override
        public void onNext(Integer integer) {
            // A result of 1 goes straight to success handling; any other value shows a toast first
            // and then also posts HANDLE_LOGIN_SUCCESS.
            if (integer == 1) {
                uiHandler.sendEmptyMessage(HANDLE_LOGIN_SUCCESS);
            } else {
                ToastUtils.makeText(getApplicationContext(), "数据初始化失败~");
                uiHandler.sendEmptyMessage(HANDLE_LOGIN_SUCCESS);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            uiHandler.sendEmptyMessage(HANDLE_LOGIN_FAIL);
        }
    };
    private final TextWatcher passWordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A positive before means existing characters were removed or replaced; pure
            // insertions, including initView's setText into an empty field, leave the flag
            // unchanged. Example: the field is prefilled with ARG_MD5 false, one backspace sets
            // mNeedMd5 to true, and the whole edited text is then hashed.
            if (before > 0) {
                mNeedMd5 = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The keyboard is hidden only on ACTION_DOWN, so it happens once per gesture;
            // returning false lets the touch carry on to other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
            return false;
        }
    };
    private IMCallBack imCallBack = new IMCallBack() {

        @Override
        public void onSuccess() {
            hideLoadingView();
            navigateToMain();
        }

        @Override
        public void onProgress(int progress) {

        }


        @Override
        public void onFailed(int errorCode, String desc) {
            // The IM result can arrive after the user has left; the isFinishing check avoids
            // toasts and view updates on a closing activity.
            if (!isFinishing()) {
                ToastUtils.makeText(LoginActivity.this.getApplication(), errorCode + ":" + desc);
                mLoginPwdEdit.setText("");
                hideLoadingView();
            }
        }

    };

    private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            startActivity(new Intent(v.getContext(), SettingUpdatePassWordShow.class));
        }
    };
    private View.OnClickListener btnLoginClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            CountUtil.getInstance().OnEventCount(v.getContext(), "base_login");
            handleLogin();
        }
    };
    private View.OnClickListener btnRegisterClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            CountUtil.getInstance().OnEventCount(v.getContext(), "base_register");
            Intent startIntent = new Intent(LoginActivity.this, NewRegisterActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing registration page in the task is brought
            // forward instead of a second one being stacked.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Any running IM service session is ended on entry, so the IM login in handleLoginSuccess
        // starts from a signed-out state.
        IMChatManager.getInstance().logoutService();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a late login result from calling handleLoginSuccess or
        // touching views after destruction; the IM callback is detached for the same reason.
        uiHandler.removeCallbacksAndMessages(null);
        IMChatManager.getInstance().unIMCallBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_UID, mLoginAccountEdit.getText().toString());
        outState.putString(ARG_PWD, mLoginPwdEdit.getText().toString());
        outState.putBoolean(ARG_MD5, mNeedMd5);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Only the launching intent's extras are read; initView uses mUid and mPwd afterwards to
        // fill the fields, so these must be set before initView runs.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mUid = args.getString(ARG_UID);
            mPwd = args.getString(ARG_PWD);
            mNeedMd5 = args.getBoolean(ARG_MD5, true);
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.login_activity, null);
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        final TextView mForgotPasswordTv = (TextView) findViewById(R.id.forgot_password);
        mForgotPasswordTv.setOnClickListener(forgotPasswordClickListener);

        // 设置Root View 的触摸效果
        RelativeLayout mLoginRootLayout = (RelativeLayout) findViewById(R.id.login_root_layout);
        mLoginRootLayout.setOnTouchListener(touchListener);

        final View mLoginBtn = mLoginRootLayout.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(btnLoginClickListener);

        View mRegisterBtn = mLoginRootLayout.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(btnRegisterClickListener);

        mLoginAccountEdit = (EditText) mLoginRootLayout.findViewById(R.id.login_account_edit);
        mLoginPwdEdit = (EditText) mLoginRootLayout.findViewById(R.id.login_pwd_edit);
        mLoginPwdEdit.addTextChangedListener(passWordWatcher);
        // Missing or empty extras leave the fields as inflated from the layout.
        if (!TextUtils.isEmpty(mUid)) {
            mLoginAccountEdit.setText(mUid);
        }
        if (!TextUtils.isEmpty(mPwd)) {
            mLoginPwdEdit.setText(mPwd);
        }
    }

    /**
     * 登录处理
     */
    private void handleLogin() {
        // Nothing happens beyond the validation toast unless checkIllegal returns true; the
        // network check then comes before the loading view is shown, so an offline attempt only
        // shows a toast.
        if (checkIllegal()) {
            if (getCurrentFocus() != null) {
                // 隐藏软键盘
                inputManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
            if (!NetworkUtil.isConnected(getBaseContext())) {
                Toast toast = Toast.makeText(this, getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            } else {
                uiHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS);
                final String uid = String.valueOf(mLoginAccountEdit.getText());
                final String pwd = String.valueOf(mLoginPwdEdit.getText());
                // Example: the user types "abc123" with mNeedMd5 true, so the MD5 of "abc123" is
                // sent; with false, "abc123" is sent unchanged.
                String mixedPwd = mNeedMd5 ? MD5Util.MD5(pwd) : pwd;
                // The request runs on the io scheduler and its callbacks are delivered on the main
                // thread; the subscription is handed to the base activity through addSubscription.
                Subscription subscription = LoginDao.login(getApplicationContext(),uid, mixedPwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginObserver);
                addSubscription(subscription);
            }
        }
    }

    /**
     * 判断手机号码和密码合法性
     *
     * @return true表示合法
     */
    private boolean checkIllegal() {
        // The checks run in a fixed order and stop at the first failure, moving focus to the
        // offending field: empty account, phone format, empty password, then length. Example: a
        // valid phone number with password "12345" fails only the length check and returns false.
        boolean result = false;
        String uid = String.valueOf(mLoginAccountEdit.getText());
        if (TextUtils.isEmpty(uid)) {
            showToast("手机号码不能为空！", Toast.LENGTH_SHORT);
            mLoginAccountEdit.setText("");
            mLoginAccountEdit.requestFocus();
        } else if (!StringUtil.isPhoneRegular(uid)) {
            showToast("请填写正确的手机号码！", Toast.LENGTH_SHORT);
            mLoginAccountEdit.requestFocus();
        } else {
            String pwd = String.valueOf(mLoginPwdEdit.getText());
            if (TextUtils.isEmpty(pwd)) {
                showToast("密码不能为空！", Toast.LENGTH_SHORT);
                mLoginPwdEdit.requestFocus();
            } else if (pwd.length() < 6) {
                showToast("密码长度不能小于6位！", Toast.LENGTH_SHORT);
                mLoginPwdEdit.requestFocus();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 导航到主页面
     */
    private void navigateToMain() {
        hideLoadingView();
        // Empties the patient table for the "2" variant before leaving, so data from an earlier
        // session is not shown to the newly logged-in user.
        PatientDao mDao = new PatientDao(this,"2");
        mDao.deleteTable();
        DocMainInfoEntity docMainInfo = CacheManager.getInstance().getDocMainInfo();
        // String.valueOf turns the registration flag into text for a comparison with "1", and
        // needs a non-null cached DocMainInfoEntity. Only "1" finishes this screen; any other
        // value opens the completion page with the user id, and the login screen stays underneath.
        String isregister = String.valueOf(docMainInfo.getIsregister());
        if (isregister.equals("1")) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtras(getArgs()));
            finish();
        } else {
            //未填写基本信息
            String userid = docMainInfo.getUserid();
            NewRegisterSuccessActivity.startActivity(this, userid);
        }
    }

    /**
     * 登录数据初始化完成
     */
    private void handleLoginSuccess() {
        UserEntity loginUser = CacheManager.getInstance().getLoginUser();
        // Both the cached login user and the token object must already be set by the login call,
        // because their getters are used without null checks.
        String userToken = LLyTokenManager.getInstance().getUserToken().getToken();
        if (!TextUtils.isEmpty(userToken)) {
            // Registers the push alias with the current token only when it is non-empty, which
            // happens before any IM login or navigation.
            IMPushClient.resetAlias(getApplicationContext(), userToken);
        }
        if (TextUtils.isEmpty(loginUser.getName())) {
            // 没有名字的用户不登录IM，直接进入主页
            navigateToMain();
        } else {
            // IM login is asynchronous; navigation happens later in imCallBack.onSuccess, and a
            // failure clears the password and stays on this screen.
            IMChatManager.getInstance().login(loginUser.getUserid(), loginUser.getName(), loginUser.getUid(), loginUser.getToken(), imCallBack);
        }
    }

    @NonNull
    private Bundle getArgs() {
        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
        userEntity.getStatus();
        return new Bundle();
    }

    @OnClick({R.id.login_close, R.id.login_eye})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_close:
                finish();
                break;
            case R.id.login_eye:
                // Each tap flips between plain and masked text and swaps the eye icon to match the
                // new state.
                isPwdVisible = !isPwdVisible;
                if (isPwdVisible) {
                    mLoginPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    loginEye.setImageResource(R.drawable.eye_open);
                } else {
                    mLoginPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    loginEye.setImageResource(R.drawable.eye_close);
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // changed.
                mLoginPwdEdit.setSelection(mLoginPwdEdit.getText().toString().length());
                break;
            default:
                break;
        }
    }
}
