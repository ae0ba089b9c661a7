/*
 * Shows the about screen: the app version name, a phone number that opens the dialer, and rows
 * that open the welcome pages, feature and FAQ web pages, the user agreement and the privacy
 * policy. initView wires each row to onClick, which dispatches by view id and starts the target
 * activity, mostly through intentS with a Bundle of extras. Page start, pause and resume are
 * reported to CountUtil.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.BizInterface;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.pages.login.NavigationActivity;
import com.peldenia.dt.pages.login.RegistMZXYActivity;
import com.peldenia.dt.utils.CommonUtil;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.util.ToastUtils;

public class SettingAboutWeShow extends BaseActionBarActivity implements View.OnClickListener {
	/**
	 * Extra key passed to NavigationActivity; this screen always sends false.
	 */
	public static final String ISLOGIN = "islogin";
	private TextView mVersionNameTextView;
	private TextView mPhoneText;
	private LinearLayout mPhoneLayout;

	private String TAG = this.getClass().getSimpleName();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CountUtil.getInstance().OnStartCount(this);
		initView();
	}

	@Override protected View setMyContentView() {
		return this.getLayoutInflater().inflate(R.layout.userspace_setting_about_we_activity, null);
	}


	@Override
	public void initView() {
		super.initView();
		setMyActionBarTitle("关于我们");


		LinearLayout weQuestion = (LinearLayout) findViewById(R.id.we_question_l);
		weQuestion.setOnClickListener(this);
		LinearLayout weAgreement = (LinearLayout) findViewById(R.id.we_agreement_l);
		weAgreement.setOnClickListener(this);
		LinearLayout weJie = (LinearLayout) findViewById(R.id.we_Jie);
		weJie.setOnClickListener(this);
		LinearLayout weWelcome = (LinearLayout) findViewById(R.id.we_welcome_l);
		weWelcome.setOnClickListener(this);
		LinearLayout wePrivacy = (LinearLayout) findViewById(R.id.we_privacy_l);
		wePrivacy.setOnClickListener(this);
		mVersionNameTextView = (TextView) findViewById(R.id.version_name);
		mPhoneText = (TextView) findViewById(R.id.tv_phone);
		mPhoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		mPhoneLayout.setOnClickListener(this);
		//设置版本名称
		String versionName = CommonUtil.getVersionName(SettingAboutWeShow.this);
		mVersionNameTextView.setText(versionName);
		// The long-press listener returns true, so a long press on the icon is consumed and does
		// nothing further.
		findViewById(R.id.me_icon).setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	private void enterInputDebugIp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入你的地址!");
		builder.setMessage("例如:http://172.16.0.205:8080");
		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				String ip = input.getText().toString();
				changeIp(ip);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void changeIp(String ip) {
		Config.setSaveUrl(getApplicationContext(), ip);
		ToastUtils.makeText(getApplicationContext(),
				String.format("你输入的地址是 %s,重启APP后生效!", ip));
	}


	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		//欢迎页面
		case R.id.we_welcome_l:
			// Starts NavigationActivity directly with ISLOGIN set to false instead of going
			// through intentS.
			Intent i = new Intent(this, NavigationActivity.class);
			i.putExtra(ISLOGIN, false);
			startActivity(i);
			break;
		case R.id.we_Jie:
			// Web pages get lower-case "title" and "url" extras, unlike the upper-case "TITLE" key
			// used for the agreement and privacy screens below.
			Bundle buns = new Bundle();
			buns.putString("title","功能介绍");
			buns.putString("url", BizInterface.ABOUT_URL_GNJS);
			intentS(this, UserWebViewActivity.class,buns);
			break;
		case R.id.we_question_l:
			Bundle bun = new Bundle();
			bun.putString("title","常见问题");
			bun.putString("url", BizInterface.ABOUT_URL_CJWT);
			intentS(this, UserWebViewActivity.class, bun);
			break;
		case R.id.we_agreement_l:
			// Of all the rows, only the agreement row reports an analytics event.
			CountUtil.getInstance().OnEventCount(this, "base_service_protocol");
			Bundle userAgresmentBundle = new Bundle();
			userAgresmentBundle.putString("TITLE", "用户协议");
			this.intentS(this, RegistMZXYActivity.class, userAgresmentBundle);
			break;
		case R.id.we_privacy_l:
			Bundle userPrivacyBundle = new Bundle();
			userPrivacyBundle.putString("TITLE", "隐私政策");
			this.intentS(this, UserPrivacyActivity.class, userPrivacyBundle);
			break;
		case R.id.ll_phone:
			// The number is taken from the displayed text and trimmed; if it is empty, the tap
			// does nothing.
			String phone_number = mPhoneText.getText().toString();
			phone_number = phone_number.trim();
			if (phone_number != null && !phone_number.equals("")) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone_number));
				//启动
				this.startActivity(phoneIntent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 页面跳转
	 *
	 * @param act
	 *            当前页面
	 * @param cla
	 *            跳转的页面
	 * @param bun
	 *            传入参数
	 */
	private void intentS(Activity act, Class cla, Bundle bun) {
		Intent i = new Intent(act, cla);
		// A null bundle starts the target activity with no extras.
		if (bun != null)
			i.putExtras(bun);
		this.startActivity(i);
	}

	@Override protected void onPause(){
		super.onPause();
		CountUtil.getInstance().OnPauseCount(this);
	}

	@Override protected void onResume(){
		super.onResume();
		CountUtil.getInstance().OnResumeCount(this);
	}
}
