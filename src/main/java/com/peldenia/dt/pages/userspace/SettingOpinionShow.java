/*
 * Collects feedback text and a contact value and posts them to the issue endpoint. initView binds
 * the send button to obtainDataFromServer. That method checks the content field and builds the
 * parameter map, adding the logged-in user's uid as cellphone when present. It sends the map
 * through the base class httpPost with a handler that shows a loading view around the call and
 * finishes the screen on a "000" response code. mParam1 is read from the intent extras, overridden
 * by any saved state, and written back on save.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class SettingOpinionShow extends BaseActionBarActivity {

	private Button mButton;
	private static final String TAG = "SettingOpinionActivity";
	public static final String ARG_KEY1 = "arg_key1";
	private String mParam1;
	private Context context = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mParam1 = args.getString(ARG_KEY1);
		}
		if (savedInstanceState != null) {
			// Saved state is read second, so after recreation it wins over the launching intent's
			// value.
			mParam1 = savedInstanceState.getString(ARG_KEY1);
		}
		initView();
		context = this;
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(
				R.layout.userspace_setting_opinion_activity, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty value is saved; when the key is absent, the restore in onCreate reads
		// null.
		if (!TextUtils.isEmpty(mParam1)) {
			outState.putString(ARG_KEY1, mParam1);
		}
	}

	@Override
	public void initView() {
		super.initView();
		setMyActionBarTitle("意见反馈");
		mButton = (Button) findViewById(R.id.feedback_sennd);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				obtainDataFromServer();
			}
		});
	}

	private void obtainDataFromServer() {

		String phone = ((EditText) findViewById(R.id.feedback_Pohne)).getText().toString();
		String content = ((EditText) findViewById(R.id.feedback_Content)).getText().toString();
		
		// Only the empty string and a single space are rejected here; any other text is sent.
		if (content.equals("")||content.length()==0||content.equals(" ")) {
			showToast("请填写完整的建议!", Toast.LENGTH_SHORT);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("content", content);
			// The contact field is sent exactly as typed, with no format check.
			params.put("contactway", phone);
			//获取用户实体，并取得用户手机号
			UserEntity userEntity = CacheManager.getInstance().getLoginUser();
			// The user's uid is sent under the cellphone key, and only when it is non-empty.
			String loginUserPhone = userEntity.getUid();
			if(!TextUtils.isEmpty(loginUserPhone)){
				params.put("cellphone", loginUserPhone);
			}
			httpPost(Config.getServerUrlPrefix() + "/app/v1/issue", "dfeedback", params,
					EmptyEntity.class,new HttpResponseHandler<ResponseParams<EmptyEntity>>() {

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
						public void onSuccess(String responseString,
								ResponseParams<EmptyEntity> response) {
							super.onSuccess(responseString, response);
							// A response code of "000" counts as success and closes the screen.
							// Any other code keeps the form filled so the user can retry.
							if("000".equals(response.getCode())){
								SettingOpinionShow.this.showToast("提交成功", Toast.LENGTH_SHORT);
								SettingOpinionShow.this.finish();							
							}else{
								SettingOpinionShow.this.showToast("提交失败，请重试！", Toast.LENGTH_SHORT);
							}
							
						}

						@Override
						public void onFailure(VolleyError error) {
							// On failure only the base handler runs; no toast is shown here.
							super.onFailure(error);
						}

					});
		}
	}

	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1,"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Null or empty input returns false before matching. For example, "13912345678" (11
		// digits, second digit 3) matches, while "12912345678" fails on the second digit.
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}
}
