/*
 * Confirmation screen shown after a follow-up is arranged. initView wires the button and calls
 * initData, which keeps the extras this screen was started with. The button, the left action bar
 * view, the back key and onBackPressed all call goToVisitPlanActivity. That method reopens
 * VisitPlanActivity with those same extras.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class VisitCreateSuccessActivity extends BaseActionBarActivity implements View.OnClickListener{
	private Button successBtn;
	private Bundle mBundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}
	
	private void initData() {
		if(getIntent() != null) {
			mBundle = getIntent().getExtras();
		}
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.visit_create_success, null);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		setMyActionBarTitle("安排成功");
		successBtn = (Button) findViewById(R.id.visit_success_btn);
		
		successBtn.setOnClickListener(this);
		initData();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.visit_success_btn:
			goToVisitPlanActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到计划制定列表页
	 */
	private void goToVisitPlanActivity() {
		Intent intent = new Intent(this,VisitPlanActivity.class);
		// With CLEAR_TOP, if VisitPlanActivity is already in the task, the activities above it are
		// closed and that instance is brought forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards the extras this screen received, so the plan list gets the same arguments it
		// was first opened with.
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	@Override
	public void clickMyLeftView() {
		goToVisitPlanActivity();
	}
	
	@Override
	public void onBackPressed() {
		// The base back handling runs first, and then the plan list is opened.
		super.onBackPressed();
		goToVisitPlanActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event of a press, so holding the key does not start the
		// plan list repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goToVisitPlanActivity();
			// Returning true consumes the event, so the base key handling does not run for it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
