/*
 * Shows the message settings screen under its title and keeps the string passed under ARG_KEY1
 * across activity recreation.
 */
package com.peldenia.dt.pages.userspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class SettingInfoShow extends BaseActionBarActivity {
	public static final String ARG_KEY1 = "arg_key1";
	private String mParam1;
	private String TAG = this.getClass().getSimpleName();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mParam1 = args.getString(ARG_KEY1);
		}
		if (savedInstanceState != null) {
			// A saved value takes priority over the intent extra; when none was saved, the
			// getString default keeps the value from the intent.
			mParam1 = savedInstanceState.getString(ARG_KEY1, mParam1);
		}
		initView();
	}

	@Override protected View setMyContentView() {
		return this.getLayoutInflater().inflate(R.layout.userspace_setting_info_activity, null);
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved for a null or empty value, so on restore the value falls back to the
		// intent extra.
		if (!TextUtils.isEmpty(mParam1)) {
			outState.putString(ARG_KEY1, mParam1);
		}
	}

	@Override public void initView() {
		super.initView();
		setMyActionBarTitle("消息设置");
	}


}
