/*
 * Shows a patient's note text, passed in through the ARG_TAG extra, in a TextView under the title
 * "患者备注信息".
 */
package com.peldenia.dt.pages.visit;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class PatientTagActivity extends BaseActionBarActivity {
	private String tag;
	private static String doctorTag;
	public static String ARG_TAG = "arg_tag";
	public static String ARG_FOLLOWUP_ID = "arg_followup_id";
	private TextView textView;

	@Override
	protected void initParam() {
		super.initParam();
		// Reads the note here so initView can display it.
		tag = getIntent().getStringExtra(ARG_TAG);
		// A missing or empty extra becomes "", so setText always receives a non-null string.
		if (TextUtils.isEmpty(tag)) {
			tag = "";
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("患者备注信息");
		textView = (TextView) findViewById(R.id.update_group_editText);
		textView.setText(tag);
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.followup_patient_tag_activity, null);
	}

}
