/*
 * Shows a help page in a JavaScript-enabled WebView and, when its confirm button is tapped, opens
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and the registration-success flag. initView first
 * starts the page count through CountUtil and then wires the views.
 */
package com.peldenia.dt.pages.register;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.utils.CountUtil;

/**
 * 注册成功了解更多页面
 */

public class RegisterLearnMoreActivity extends BaseActionBarActivity {

	private WebView webs;
	private Button btn_learn_more_ok;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(
				R.layout.rigister_learn_more_activity, null);

	}

	@Override
	protected void initView() {
		super.initView();
		CountUtil.getInstance().OnStartCount(
				RegisterLearnMoreActivity.this);
		initViewLocal();
	}

	@SuppressWarnings("deprecation")
	private void initViewLocal() {
		webs = (WebView) findViewById(R.id.web_view);
		btn_learn_more_ok = (Button) findViewById(R.id.btn_learn_more_ok);
		WebSettings mWebSetting = webs.getSettings();
		mWebSetting.setJavaScriptEnabled(true);
		setMyActionBarTitle("示例应用帮助");
		webs.loadUrl("http://m.company.example/static/view/embedded/help_main.html");	
		btn_learn_more_ok.setOnClickListener(new View.OnClickListener() {
		
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				Intent intent = new Intent(getBaseContext(),MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are finished. Back then does not return to this page or the success page.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The key comes from RegisterSuccessActivity, so MainActivity sees the same flag
				// from either registration page.
				intent.putExtra(RegisterSuccessActivity.FROM_REGISTE_SUCCESS, true);
				startActivity(intent);
			}
		});

	}
	
	
	
}
