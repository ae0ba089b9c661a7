/*
 * Edits the doctor's remark on one follow-up step. initParam reads the step id and current remark
 * from the intent, treats a missing remark as "", and stores it in the static doctorTag. initView
 * fills the edit field with it. clickMyTextViewRight trims the input, rejects empty or unchanged
 * text, and otherwise calls submitDocRemark. On code "000" that call returns the new remark as
 * ARG_TAG with RESULT_OK, hides the keyboard and finishes. The "完成" action is shown only when a
 * step id was passed.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改医生备注
 */
public class UpdateTagActivity extends BaseActionBarActivity {
	public static String ARG_TAG="arg_tag";
	public static String ARG_FOLLOWUP_ID="arg_followup_id";
	private EditText editText;
	private String tag;
	private String followupId;
	/**
	 * Static, so every instance shares one value. Each initParam overwrites it, and a successful
	 * submit updates it. Submissions are compared against it.
	 */
	private static String doctorTag;

	@Override
	protected void initParam() {
		super.initParam();

		followupId=getIntent().getStringExtra(ARG_FOLLOWUP_ID);
		tag=getIntent().getStringExtra(ARG_TAG);
		// An absent or empty extra becomes "", so the field starts blank and comparisons never see
		// null.
		if (TextUtils.isEmpty(tag)){
			tag="";
		}
		doctorTag=tag;
	}

	@Override
	public void clickMyLeftView() {
		super.clickMyLeftView();
		InputMethodManager imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports active, using the content
		// view's window token, before the screen closes.
		boolean isOpen=imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(getMyContentView().getWindowToken(), 0);
		}
		finish();
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		// Empty or whitespace-only text is rejected. Otherwise the field is replaced by its
		// trimmed text; for example, "  abc " becomes "abc".
		if (editText!=null&&!TextUtils.isEmpty(editText.getText().toString().trim())){
			editText.setText(editText.getText().toString().trim());
			// An unchanged remark sends no request: original "abc" and input "abc " trim to the
			// same text and produce the "备注未修改！" toast.
			if (!editText.getText().toString().trim().equals(doctorTag)){
				// The field was just set to trimmed text, so the untrimmed getText here is already
				// trimmed.
				submitDocRemark(followupId, editText.getText().toString());
			}else {
				showToast("备注未修改！", Toast.LENGTH_SHORT);
			}
		}else {
			if (editText!=null){
				editText.setText(editText.getText().toString().trim());
			}
			showToast("备注不能为空！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void initView() {
		super.initView();

		setMyActionBarTitle("医生备注信息");
		if (!TextUtils.isEmpty(followupId)){
			setMyTextViewRight("完成");
		}
		Log.d(TAG, String.valueOf(followupId));
		editText=(EditText) findViewById(R.id.update_group_editText);
		editText.setText(tag);
		editText.setSelection(editText.getText().toString().length());
	}

	private void submitDocRemark(String stepid, String docRemark){
		Map<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("stepid", stepid);
		entityMap.put("doctortag", docRemark);
		httpPost(Config.getServerUrlPrefix() + "app/v1/followup", "dsteptag", entityMap, EmptyEntity.class,
				new HttpResponseHandler<ResponseParams<EmptyEntity>>() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
						// Focus is cleared from the field when the request starts.
						editText.clearFocus();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}

					@Override
					public void onSuccess(String code,ResponseParams<EmptyEntity> data) {
						super.onSuccess(code, data);
						if (data.getCode().equals("000")) {
							// Updating doctorTag makes a second submit of the same text count as
							// unchanged.
							doctorTag=editText.getText().toString();
							showToast("提交成功！", Toast.LENGTH_SHORT);
							setResult(RESULT_OK,new Intent().putExtra(UpdateTagActivity.ARG_TAG, doctorTag));
							InputMethodManager imm = (InputMethodManager)
									getSystemService(Context.INPUT_METHOD_SERVICE);
							boolean isOpen=imm.isActive();
							if (isOpen) {
								imm.hideSoftInputFromWindow(getMyContentView().getWindowToken(), 0);
							}
							finish();
						} else {
							// On a non-"000" code the server's message is shown, and the screen
							// stays open for another try.
							showToast(data.getMsg(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
						showToast(VolleyErrorHelper.getMessage(error,UpdateTagActivity.this), Toast.LENGTH_SHORT);
					}
				});

	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.followup_tag_update_activity, null);
	}

}
