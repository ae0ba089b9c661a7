/*
 * Runs a doctor sign-up screen in three steps. Typing an 11-digit number that passes
 * StringUtils.isPhone starts an availability check. The send-code button asks for an SMS code and
 * starts a 60-second countdown. Entering a 6-character code sends it to the server, and a positive
 * reply sets trueCode. The register button checks the agreement toggle, trueCode, a password of at
 * least 6 characters and the phone format, then posts the account. On a "000" reply it stores the
 * user, token and preferences and opens the success screen. The flags trueCode, couldRegister and
 * isCheck are written by the watchers, response handlers and clicks, and read when register is
 * tapped.
 */
package com.peldenia.dt.pages.register;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.GetSmsValidatorReqEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.rigister.NewRegisterEntity;
import com.peldenia.dt.entities.rigister.PhoneCodeHaveRegister;
import com.peldenia.dt.entities.rigister.PhoneHaveRegister;
import com.peldenia.dt.pages.login.LoginActivity;
import com.peldenia.dt.pages.login.LoginHelper;
import com.peldenia.dt.pages.login.RegistMZXYActivity;
import com.peldenia.dt.utils.MD5Util;

import dt.peldenia.com.basemodule.manager.TokenMannger;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.AppUtils;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.StringUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NewRegisterActivity extends BaseDtActivity {
	private EditText inputPhoneNumber;
	private EditText inputCodeNumber;
	private EditText inputPassWord;
	private TextView getCode;
	private Button register;
	private TextView agreement;
	private CheckBox agreementCheckBox;
	private TextView phone;
	private LoginHelper loginHelper;
	private MyCount myCount;
	/**
	 * These three limits are applied as InputFilter.LengthFilter in initView, so characters typed
	 * past 11, 6 or 20 are dropped rather than rejected with a message.
	 */
	private static final int PHONE_NUMBER=11;
	private static final int CODE_NUMBER=6;
	private static final int PASS_WORD_NUMBER=20;
	/**
	 * Recomputed both by passWordWatcher and by the register click, so it only reflects whichever
	 * check ran last.
	 */
	private boolean couldRegister=false;  //是否能注册
	/**
	 * Only responseVerCode sets this to true, when validateresult is 1; every edit of the code
	 * field sets it back to false.
	 */
	private boolean trueCode=false;  //判断验证码是否正确
	private boolean isPwdVisible=false;//输入密码是否可见
	private boolean isCheck=false;//用户协议选择
	private TextView login;
	private static final String TEL = "4000000000";

	@BindView(R.id.register_close)
	ImageView registerClose;
	@BindView(R.id.register_phone_tip)
	TextView registerPhoneTip;
	@BindView(R.id.register_code_tip)
	TextView registerCodeTip;
	@BindView(R.id.register_eye)
	ImageView registerEye;
	@BindView(R.id.register_choose)
	ImageView registerChoose;

	/**
	 * Handles the smsvcodevalidate reply. With code "000", validateresult 0 shows a wrong-code
	 * tip, 1 hides the tip and sets trueCode, and 2 shows an expired-code tip. Any other value
	 * changes nothing, and a non-"000" code shows the server message as a toast.
	 */
	private HttpResponseHandler<ResponseParams<PhoneCodeHaveRegister>> responseVerCode = new HttpResponseHandler<ResponseParams<PhoneCodeHaveRegister>>() {
		@Override
		public void onSuccess(String code, ResponseParams<PhoneCodeHaveRegister> response) {
			super.onSuccess(code, response);
			LogDebug.d(">>>" + response);
			hideLoadingView();
			if ("000".equals(response.getCode())) {
				if (response.getObj().validateresult == 0) {
					registerCodeTip.setVisibility(View.VISIBLE);
					registerCodeTip.setText("验证码不正确");
				} else if (response.getObj().validateresult == 1) {
					registerCodeTip.setVisibility(View.GONE);
					trueCode=true;
				} else if (response.getObj().validateresult == 2) {
					registerCodeTip.setVisibility(View.VISIBLE);
					registerCodeTip.setText("验证码失效");
				}
			} else {
				ToastUtils.makeText(getBaseContext(), response.getMsg());
			}
		}

		@Override
		public void onFailure(VolleyError error) {
			super.onFailure(error);
			hideLoadingView();
		}
	};

	/**
	 * Handles the cellphoneisavailable reply. On "000", isavailable 0 shows the already-registered
	 * tip and any other value hides the tip.
	 */
	private HttpResponseHandler<ResponseParams<PhoneHaveRegister>> response = new HttpResponseHandler<ResponseParams<PhoneHaveRegister>>() {
		@Override
		public void onSuccess(String code, ResponseParams<PhoneHaveRegister> response) {
			super.onSuccess(code, response);
			LogDebug.d(">>>" + response);
			hideLoadingView();
			if ("000".equals(response.getCode())) {
				// Clearing the code field fires getCodeWatcher, which resets trueCode, so a code
				// checked against an earlier number has to be entered again.
				inputCodeNumber.setText("");
				if (response.getObj().isavailable == 0) {
					registerPhoneTip.setVisibility(View.VISIBLE);
					registerPhoneTip.setText("该手机号已经注册过了");
				} else {
					registerPhoneTip.setVisibility(View.GONE);
					inputPhoneNumber.setHint("");
				}
			} else {
				ToastUtils.makeText(getBaseContext(), response.getMsg());
			}
		}
		@Override
		public void onFailure(VolleyError error) {
			super.onFailure(error);
			hideLoadingView();
		}
	};

	/**
	 * The final submit. It runs only when the agreement toggle is on, and it re-checks the code
	 * flag, the password length and the phone format before posting to dregisterpwd.
	 */
	private View.OnClickListener registerListener=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (!isCheck) {
				ToastUtils.makeText(NewRegisterActivity.this, "请阅读同意用户协议");
				return;
			}
			// Recomputed here because trueCode can change after the password was typed. For
			// example, "abcdef" (6 characters) passes with a validated code, while "abcde" fails.
			couldRegister = trueCode && inputPassWord.getText().toString().length() > 5;
			if (!couldRegister || !StringUtils.isPhone(inputPhoneNumber.getText().toString())) {
				ToastUtils.makeText(NewRegisterActivity.this, "请输入正确的手机号、验证码和至少6位密码");
				return;
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("uid", inputPhoneNumber.getText().toString());
			params.put("vcode", inputCodeNumber.getText().toString());
			// The password is sent as upper-cased MD5 hex; the copy saved under sp_password below
			// uses MD5 without upper-casing.
			params.put("pwd", MD5Util.MD5(inputPassWord.getText().toString()).toUpperCase());
			params.put("ctype", "a");
			params.put("cidentifier", "doctor");
			params.put("cversion", AppUtils.getAndroidDes(NewRegisterActivity.this));
			httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dregisterpwd", params, new TypeToken<NewRegisterEntity>() {
						}.getType(),
					new HttpResponseHandler<ResponseParams<NewRegisterEntity>>() {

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
						public void onSuccess(String code, ResponseParams<NewRegisterEntity> response) {
							super.onSuccess(code, response);
							// Success is judged by the code argument passed to onSuccess, not by
							// response.getCode() as in the other handlers.
							if ("000".equals(code)) {
								UserEntity userEntity = new UserEntity();
								userEntity.setUid(response.getObj().getUid());
								userEntity.setToken(response.getObj().getToken());
								userEntity.setLogintime(response.getObj().getLogintime());
								userEntity.setStatus(response.getObj().getStatus());
								userEntity.setUserid(response.getObj().getUserid());
								userEntity.setDoctornumber(response.getObj().getDoctornum());
								DocMainInfoEntity info = new DocMainInfoEntity();
								info.setUid(response.getObj().getUid());
								info.setStatus(response.getObj().getStatus());
								info.setUserid(response.getObj().getUserid());
								// Caches the doctor's uid, status and userid together with the
								// token before the login helper and TokenMannger are given the
								// same values.
								CacheManager.getInstance().setDocMainInfo(info, response.getObj().getToken());
								loginHelper.setLoginInfo(userEntity);
								TokenMannger tokenMannger = TokenMannger.getInstance(getApplicationContext());
								tokenMannger.setPhone(userEntity.getUid());
								tokenMannger.setToken(userEntity.getToken());
								// The saved uid and password come from the input fields, not from
								// the server reply.
								String uid = inputPhoneNumber.getText().toString();
								String pwd = inputPassWord.getText().toString();
								PrefUtils.putString(getBaseContext(),"sp_uid",uid);
								PrefUtils.putString(getBaseContext(),"sp_password",MD5Util.MD5(pwd));

								ToastUtils.makeText(NewRegisterActivity.this, "注册成功");
								NewRegisterSuccessActivity.startActivity(NewRegisterActivity.this,response.getObj().getUserid());
								// Closes this screen so that Back from the success screen does not
								// return to the filled-in form.
								finish();
							} else {
								ToastUtils.makeText(NewRegisterActivity.this,response.getMsg());
							}
						}
					});

		}
	};

	private View.OnClickListener toAgreement=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			Intent startIntent=new Intent(NewRegisterActivity.this,RegistMZXYActivity.class);
			startActivity(startIntent);
		}
	};

	private View.OnClickListener toLogin=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			Intent startIntent=new Intent(NewRegisterActivity.this,LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the stack, so
			// the user lands on the login screen.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(startIntent);
		}
	};


	private final View.OnClickListener getCodeListener=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			getVerficationCode();
		}
	};

	@Override
	protected View setMyActionBarView() {
			// Null means this screen supplies no custom action bar view to the base class.
			return null;
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.register_new_activity, null);
	}

	/**
	 * Keeps couldRegister up to date while the password is typed; it can only be true once the
	 * code has been validated.
	 */
	private TextWatcher passWordWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String passWord=s.toString();
			// length > 5 means at least 6 characters, the same rule the register click applies.
			if(passWord.length()>5&&trueCode){
				couldRegister=true;
			}else {
				couldRegister=false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Any edit invalidates the previous code check. Exactly 6 characters, which the length filter
	 * also makes the maximum, sends the code to the server.
	 */
	private TextWatcher getCodeWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content=s.toString();
			// Reset before checking, so deleting one digit from a validated code blocks
			// registration until it is validated again.
			trueCode=false;
			if(content.length()==6){
				verifyCodeIsOk(content);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	private View.OnClickListener toCall=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			Uri uri = Uri.parse("tel:" + TEL);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			// resolveActivity returns null when no app can handle ACTION_DIAL; startActivity would
			// then throw, so the call is skipped and only logged.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}else {
				LogDebug.e("拨打电话的Activity不存在");
			}
		}
	};

	/**
	 * Checks the phone number as it is typed and starts the server availability check once 11
	 * digits are entered.
	 */
	private TextWatcher phoneNumberWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		 String content=s.toString();
			inputPhoneNumber.setHint("");  //清除hint
			// Lengths 1 to 10 return without a tip. Length 0 falls through to the else branch and
			// shows the "enter 11 digits" tip.
			if(content.length()<11&&content.length()>0){
				return;
			}
			if(content.length()==11) {

				if (StringUtils.isPhone(content)) {
					verifyPhoneHaveRegister(content);
					// A new valid number stops any running countdown and re-enables the send-code
					// button, so a fresh code can be requested for it.
					if (myCount != null) {
						myCount.cancel();
					}
					resetVerificationBtn();
				} else {
					registerPhoneTip.setVisibility(View.VISIBLE);
					registerPhoneTip.setText("请输入正确的11位手机号码");
				}
			}else {
				registerPhoneTip.setVisibility(View.VISIBLE);
				registerPhoneTip.setText("请输入11位手机号码");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void initView() {
		super.initView();
		inputPhoneNumber= findViewById(R.id.phone_number);
		inputCodeNumber= findViewById(R.id.code_number);
		inputPassWord= findViewById(R.id.pass_word);
		getCode= findViewById(R.id.get_code);
		register= findViewById(R.id.register);
		agreement= findViewById(R.id.agreement);
		phone= findViewById(R.id.phone);
		login= findViewById(R.id.login);

		inputPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_NUMBER)});
		inputCodeNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_NUMBER)});
		inputPassWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASS_WORD_NUMBER)});
		getCode.setOnClickListener(getCodeListener);
		agreement.setOnClickListener(toAgreement);
		login.setOnClickListener(toLogin);
		inputCodeNumber.addTextChangedListener(getCodeWatcher);
		inputPhoneNumber.addTextChangedListener(phoneNumberWatcher);
		inputPassWord.addTextChangedListener(passWordWatcher);
		register.setOnClickListener(registerListener);
		phone.setOnClickListener(toCall);
		// Must be created here, because the register success handler calls
		// loginHelper.setLoginInfo.
		loginHelper = new LoginHelper(this, TAG);


	}
	private void getVerficationCode() {
		// Clearing the field first resets trueCode through getCodeWatcher, so a code for an
		// earlier request cannot be reused.
		inputCodeNumber.setText("");
		String phone = inputPhoneNumber.getText().toString();
		GetSmsValidatorReqEntity getSmsValidatorReqEntity = new GetSmsValidatorReqEntity(phone, "register", "doctor");
		Type typeEntity = new TypeToken<EmptyEntity>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "/app/sms", "smsvalidator", getSmsValidatorReqEntity, typeEntity, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
			public void onSuccess(ResponseParams<EmptyEntity> data) {
				super.onSuccess(data);
				if ("000".equals(data.getCode())) {
					inputCodeNumber.requestFocus();
					showToast("验证码已发送到您的号码上，请注意查看", Toast.LENGTH_SHORT);
					// Cancels a countdown that is still running, so that two timers never write to
					// the button label at once.
					if (myCount != null) {
						myCount.cancel();
					}
					// 60,000 ms with a tick every 1,000 ms, so the label counts down about once a
					// second for one minute.
					myCount = new MyCount(60000, 1000);
					myCount.start();
					//获取验证码 换成不可点击
					getCode.setClickable(false);
				} else {
					// A 5-character error code is logged and replaced with a generic server-error
					// string; shorter or longer codes show the server's own message.
					if (data.getCode().length() == 5) {
						Log.e(TAG, "RegisterActivity handleCaptchaResult server error:[" + data.getData() + "]," + data.getMsg());
						showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);

					} else {
						showToast(data.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
			}
		});
	}

	//验证手机号
	private void verifyPhoneHaveRegister(String phone) {
		// There is no onFinish here; the loading view is hidden by the shared response handler in
		// both onSuccess and onFailure.
		showLoadingView();
		String url = Config.getServerUrlPrefix() + "app/v1/user";
		HashMap<String, String> hashMap = new HashMap<>();
		Type listType = new TypeToken<PhoneHaveRegister>() {
		}.getType();
		hashMap.put("uid", phone);
		hashMap.put("ctype", "doctor");
		httpPost(url, "cellphoneisavailable", hashMap, listType, response);
	}

	//验证验证码
	private void verifyCodeIsOk(String code){
		// The phone is read at validation time, so the code is checked against whatever number is
		// in the field now.
		String phone=inputPhoneNumber.getText().toString();
		showLoadingView();
		String url = Config.getServerUrlPrefix() + "app/sms";
		HashMap<String, String> hashMap = new HashMap<>();
		Type listType = new TypeToken<PhoneCodeHaveRegister>() {
		}.getType();
		hashMap.put("uid", phone);
		hashMap.put("vcode", code);
		hashMap.put("type", "register");
		hashMap.put("ctype", "doctor");
		httpPost(url,"smsvcodevalidate", hashMap, listType, responseVerCode);
	}


	/**自定义timer类*/
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example, 59,400 ms left gives "59秒后重新获取".
			getCode.setText(String.format("%s秒后重新获取", String.valueOf(millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			// When the minute ends, the button text and clickability are restored.
			resetVerificationBtn();
		}
	}

	private void setFocus(EditText edit_phone_no){
		// Makes the field focusable, focuses it, then asks the input method to show the soft
		// keyboard for it.
		edit_phone_no.setFocusableInTouchMode(true);
		edit_phone_no.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)edit_phone_no.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edit_phone_no, 0);
	}

	//重置获取验证码按钮的
	private void resetVerificationBtn() {
		getCode.setText("获取验证码");
		getCode.setClickable(true);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @BindView fields and the @OnClick method; the response handlers and
		// onViewClicked use these views.
		ButterKnife.bind(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so that its ticks stop updating getCode after the activity is
		// destroyed.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles three bound views: toggling password visibility, toggling agreement acceptance, and
	 * closing the screen.
	 */
	@OnClick({R.id.register_eye, R.id.register_choose, R.id.register_close})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.register_eye:
				isPwdVisible=!isPwdVisible;
				if (isPwdVisible) {
					// 显示为普通文本
					inputPassWord.setTransformationMethod(
							HideReturnsTransformationMethod.getInstance());
					registerEye.setImageResource(R.drawable.eye_open);
				} else {
					// 显示为密码
					inputPassWord.setTransformationMethod(
							PasswordTransformationMethod.getInstance());
					registerEye.setImageResource(R.drawable.eye_close);
				}
				// Puts the cursor back at the end of the password after the display mode is
				// switched.
				inputPassWord.setSelection(inputPassWord.getText().toString().length());
				break;
			case R.id.register_choose:
				// The register click refuses to submit while this is false; the image only shows
				// the current state.
				isCheck=!isCheck;
				if (isCheck) {
					registerChoose.setImageResource(R.drawable.register_choose);
				} else {
					registerChoose.setImageResource(R.drawable.register_choose_gray);
				}
				break;
			case R.id.register_close:
				finish();
				break;
		}
	}
}
