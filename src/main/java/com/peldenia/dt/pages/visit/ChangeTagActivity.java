/*
 * Edits the tag of one follow-up record: the record id and its current tag arrive as intent
 * extras, and the tag fills an edit box with the cursor at the end. Tapping the button posts the
 * id and the edited text to the follow-up endpoint with the action "dmodifytag", and a loading
 * view stays up from the request's start until it finishes. On code "000" the new tag goes back to
 * the caller with RESULT_OK and the screen closes. Any other code shows a failure toast and leaves
 * the text in place so the user can submit again.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改备注
 */
public class ChangeTagActivity extends BaseActionBarActivity {

	public static String ARG_TAG = "arg_tag";
	public static String ARG_FOLLOWUP_ID = "arg_followup_id";

	private EditText editText;
	private Button button;

	private String followupId;

	private String tag;
	@Override
	protected void initParam() {
		super.initParam();
		followupId = getIntent().getStringExtra(ARG_FOLLOWUP_ID);
		tag = getIntent().getStringExtra(ARG_TAG);
		// A missing or empty extra becomes "", so setText and the length call below always get a
		// string.
		if(TextUtils.isEmpty(tag)){
			tag = "";
		}
	}

	@Override
	protected void initView() {
		super.initView();
		
		setMyActionBarTitle("备注修改");
		
		editText = (EditText)findViewById(R.id.update_group_editText);
		button = (Button)findViewById(R.id.patient_is_ok);

		editText.setText(tag);
		// Puts the cursor after the last character, for example at index 3 for "abc".
		editText.setSelection(editText.getText().toString().length());

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Read when the button is tapped, so the text returned on success is exactly the
				// text that was sent.
				tag = editText.getText().toString();
				Map<String,String> params = new HashMap<>();
				params.put("followupid",followupId);
				params.put("tag",tag);
				httpPost(Config.getServerUrlPrefix() + "app/v1/followup", "dmodifytag", params, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {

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
					public void onSuccess(String t, ResponseParams<Object> responseBody) {
						super.onSuccess(t, responseBody);
						// Calling equals on the literal makes a null code count as failure without
						// throwing.
						if("000".equals(responseBody.getCode())){
							showToast("备注修改成功",Toast.LENGTH_SHORT);
							// The key literal is the same as the ARG_TAG value, so the caller can
							// read the result with that constant.
							setResult(RESULT_OK,new Intent().putExtra("arg_tag",tag));
							finish();
						}else{
							showToast("备注修改失败，请重新提交！",Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.patient_group_update_activity, null);
	}
}
