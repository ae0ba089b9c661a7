/*
 * Confirms a finished registration with the back control hidden and offers two ways on. One button
 * opens RegisterLearnMoreActivity. The other returns to MainActivity, clearing the activities
 * above it and setting FROM_REGISTE_SUCCESS. initView starts the page count through CountUtil
 * before wiring the buttons and setting the title.
 */
package com.peldenia.dt.pages.register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.utils.CountUtil;

/**
 * 注册成功页面
 */

public class RegisterSuccessActivity extends BaseActionBarActivity {

	private Button btn_further_information;
	private Button btn_learn_more;
	/**
	 * Extra key read by MainActivity. RegisterLearnMoreActivity sends it too, so both exits from
	 * registration mark the return the same way.
	 */
	public static final String FROM_REGISTE_SUCCESS = "REGISTE_SUCCESS";

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(
				R.layout.rigister_success_activity, null);

	}

	@Override
	protected void initView() {
		super.initView();
		CountUtil.getInstance().OnStartCount(
				RegisterSuccessActivity.this);
		initViewLocal();
		setMyActionBarTitle("注册成功");
		hideMyLeftView();

	}

	private void initViewLocal() {
		btn_further_information = (Button) findViewById(R.id.btn_further_information);
		btn_learn_more = (Button) findViewById(R.id.btn_learn_more);

		btn_further_information.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
			}
		});
		// 了解更多
		btn_learn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// No flags are set here, so this page stays on the stack under the help page.
				Intent intent = new Intent(getBaseContext(),RegisterLearnMoreActivity.class);
				startActivity(intent);
			}
		});
		// 返回主页面，替换上面的监听
		btn_further_information.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				Intent intent = new Intent(getBaseContext(),MainActivity.class);
				// CLEAR_TOP finishes the activities stacked above an existing MainActivity, so
				// this page does not remain reachable by back.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(FROM_REGISTE_SUCCESS, true);
				startActivity(intent);
				

			}
		});

	}
}
