/*
 * Lets a user enter and confirm a new password, which is sent together with the uid and code taken
 * from the launching intent. Two password fields have eye toggles, and the set button runs
 * modifyPwd. modifyPwd checks the fields in a fixed order, hashes the confirmed value with MD5 and
 * upper-cases it, then posts it with uid and code; a "000" result shows a toast and finishes the
 * screen. The lifecycle hooks report start, resume and pause to CountUtil. mParam1 is restored
 * from the intent and then from saved state.
 */
package com.peldenia.dt.pages.userspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.base.ProgressDialogFragment;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.FindPwdReqEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.utils.MD5Util;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

public class SettingSetPassWordShow extends BaseDtActivity implements
		View.OnClickListener {

	private static final String TAG = "SettingSetPassWordShow";
	public static final String ARG_KEY1 = "arg_key1";
	private Button setPass;
	private String mParam1;
	private String uid, code;
	private ImageView firstSetEye,setPassClose,secondSetEye;
	private boolean isPwdVisible = false;
	private boolean isRepeatPwdVisible = false;
	private EditText newPwd, repeatPwd;
	private ProgressDialogFragment waitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mParam1 = args.getString(ARG_KEY1);
		}
		if (savedInstanceState != null) {
			mParam1 = savedInstanceState.getString(ARG_KEY1);
		}
		CountUtil.getInstance().OnStartCount(this);
		initView();
		// obtainDataFromServer has an empty body, so this call has no effect.
		obtainDataFromServer();
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(
				R.layout.userspace_setting_set_passwrod_activity, null);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(mParam1)) {
			outState.putString(ARG_KEY1, mParam1);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// uid and code are read from the intent each time initView runs and are sent unchanged
		// with the request; either is null if that extra is missing.
		uid = getIntent().getStringExtra("uid");
		code = getIntent().getStringExtra("code");
		newPwd = (EditText) findViewById(R.id.input_new_pwd);
		repeatPwd = (EditText) findViewById(R.id.input_new_pwd_again);
		setPassClose = (ImageView) findViewById(R.id.set_pass_close);
		firstSetEye = (ImageView) findViewById(R.id.first_set_eye);
		secondSetEye = (ImageView) findViewById(R.id.second_set_eye);
		setPass = (Button) findViewById(R.id.set_pass);
		setPassClose.setOnClickListener(this);
		firstSetEye.setOnClickListener(this);
		secondSetEye.setOnClickListener(this);
		setPass.setOnClickListener(this);
	}
	@Override
	protected View setMyActionBarView() {
		return null;
	}

	private void modifyPwd() {
		
		String ps = newPwd.getEditableText().toString();
		String repeatPs = repeatPwd.getEditableText().toString();
		System.out.print("-------------------------frist---------------------------------");
		// Checks run in order and stop at the first failure. For example, "abc12" fails on length
		// (5 < 6), while "abc123" with a repeat of "abc124" passes the length check and fails on
		// mismatch.
		if (ps.isEmpty()) {
			this.showToast("密码不为空", Toast.LENGTH_SHORT);
		} else if (ps.length() < 6) {
			this.showToast("输入长度不能少于6位", Toast.LENGTH_SHORT);
		} else if (repeatPs.isEmpty()) {
			this.showToast("确认密码不为空", Toast.LENGTH_SHORT);
		} else if (!ps.equals(repeatPs)) {
			this.showToast("两次密码不一致", Toast.LENGTH_SHORT);
		} else {
			// Both fields are equal at this point, so hashing repeatPs gives the same result as
			// hashing ps; the digest string is upper-cased before sending.
			FindPwdReqEntity params = new FindPwdReqEntity(uid, MD5Util.MD5(repeatPs).toUpperCase(), code);
			httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dfindpwdnew", params,
					FindPwdReqEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
						
						@Override
						public void onSuccess(String code,
								ResponseParams<EmptyEntity> response) {
							super.onSuccess(code, response);
							// Here code is the response string parameter, which shadows the field
							// of the same name. "000" means success; otherwise the server's
							// message from response is shown.
							if (code.equals("000")) {
								Toast toast = Toast.makeText(SettingSetPassWordShow.this, "修改成功", Toast.LENGTH_SHORT);
								// A Toast returned by makeText is always an instance of Toast, so
								// the VdsAgent branch runs and the agent shows the toast.
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
								SettingSetPassWordShow.this.finish();								
							} else {
								Toast toast = Toast.makeText(SettingSetPassWordShow.this, response.getMsg(), Toast.LENGTH_SHORT);
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideLoadingView();
						}

						@Override
						public void onStart() {
							super.onStart();
							showLoadingView();
						}

					});
		}
		
	}

	private void obtainDataFromServer() {
		
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.set_pass_close :
			finish();
			break;
		case R.id.first_set_eye :// 显示(or隐藏)密码
			// Each tap flips the flag, and the transformation and icon follow it: an open eye
			// means the text is shown in plain form.
			isPwdVisible = !isPwdVisible;
			if (isPwdVisible) {
				newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				firstSetEye.setImageResource(R.drawable.eye_open);
			} else {
				newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				firstSetEye.setImageResource(R.drawable.eye_close);
			}
			// Keeps the cursor at the end of the text after the transformation changes.
			newPwd.setSelection(newPwd.getText().toString().length());
			break;
		case R.id.second_set_eye:// 显示(or隐藏)确认密码
			// Same toggle for the confirm field, with its own flag so the two fields switch
			// independently.
			isRepeatPwdVisible = !isRepeatPwdVisible;
			if (isRepeatPwdVisible) {
				repeatPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				secondSetEye.setImageResource(R.drawable.eye_open);
			} else {
				repeatPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				secondSetEye.setImageResource(R.drawable.eye_close);
			}
			repeatPwd.setSelection(repeatPwd.getText().toString().length());
			break;
		case R.id.set_pass:
			modifyPwd();
			break;
		default :
			break;
		}
	}
}
