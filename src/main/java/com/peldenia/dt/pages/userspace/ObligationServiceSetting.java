/*
 * Lets the user pick a number of people with a seek bar and its hint, limited to the range given
 * by the product entity. The starting value comes from the intent extra, or else from a saved
 * preference. Finish returns the hint's value as an int extra with RESULT_OK. The value comes in
 * as a String extra but goes back as an int under the same key. The hint popup is shown 200 ms
 * after each resume, and any pending show is cancelled on pause.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.widgets.SeekBarHint;
import com.peldenia.dt.widgets.discreteseekbar.DiscreteSeekBar;

import dt.peldenia.com.basemodule.base.BaseActivity;
import dt.peldenia.com.basemodule.util.PrefUtils;

public class ObligationServiceSetting extends BaseActivity {
	public static final String ARG_OBLIGATION_PEOPLE_COUNT = "arg_obligation_people_count";
	public static final String ARG_OBLIGATION_ITEM = "arg_obligation_item";
	public static final String PRE_SAVED_OBLIGATION_PEOPLE_COUNT = "com.peldenia.dt.obligation.people.count";

	private DiscreteSeekBar dsObligationPeopleCount;
	private SeekBarHint sbhObligationPeopleCount;
	private TextView btnFinish, tvSettingObligationCountDesc;
	private String modifyObligationPeopleCount;
	private DoctorPreServiceProductEntity doctorPreServiceProduct;
	private final Handler popupHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userspace_myservice_obligation_setting);
		initWidget();
		Bundle dataBundle = this.getIntent().getExtras();
		if (dataBundle != null){
			modifyObligationPeopleCount = dataBundle.getString(ARG_OBLIGATION_PEOPLE_COUNT);
			doctorPreServiceProduct = (DoctorPreServiceProductEntity) dataBundle.getSerializable(ARG_OBLIGATION_ITEM);
		}
		// The range is set before the starting value is applied, so the saved count is placed
		// within the product's limits.
		settingDefault();
		// With no count passed in, the saved preference is used. If that is empty too, the default
		// progress from settingDefault stays.
		if (TextUtils.isEmpty(modifyObligationPeopleCount)){
			modifyObligationPeopleCount = PrefUtils.getString(this, PRE_SAVED_OBLIGATION_PEOPLE_COUNT);
		}
		if (!TextUtils.isEmpty(modifyObligationPeopleCount)){
			// A count that is not a number is logged and ignored, and the bar keeps its default
			// position.
			try {
				int dbObligationPeopleCount = Integer.parseInt(modifyObligationPeopleCount);
				sbhObligationPeopleCount.setProgress(dbObligationPeopleCount);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		popupHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sbhObligationPeopleCount.showPopup();
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending post, so a popup scheduled in onResume can't appear
		// after the screen is paused.
		popupHandler.removeCallbacksAndMessages(null);
		if (sbhObligationPeopleCount != null && sbhObligationPeopleCount.isShown()){
			sbhObligationPeopleCount.hidePopup();
		}
	}

	/**
	 * 设置最大最小值
	 */
	private void settingDefault() {
		if (doctorPreServiceProduct != null){
			String startLimit = doctorPreServiceProduct.getSlimitnum();
			String endEndLimit = doctorPreServiceProduct.getElimitnum();
			try {
				int startLimitInt = Integer.parseInt(startLimit);
				int endLimitInt = Integer.parseInt(endEndLimit);
				// An upper limit of 0 becomes 10, so slimitnum "1" with elimitnum "0" gives a
				// range of 1 to 10. The description still shows the raw strings, so it reads 0.
				if (endLimitInt == 0){
					endLimitInt = 10;
				}
				dsObligationPeopleCount.setMin(startLimitInt);
				dsObligationPeopleCount.setMax(endLimitInt);
				sbhObligationPeopleCount.setRange(startLimitInt, endLimitInt);
				sbhObligationPeopleCount.setStep(1);
				dsObligationPeopleCount.setProgress(1);
				String advisoryDesc = tvSettingObligationCountDesc.getText().toString();
				// The layout text has two format placeholders that are filled with the raw limit
				// strings. If either limit fails to parse, the range and the description are both
				// left unchanged.
				advisoryDesc = String.format(advisoryDesc, doctorPreServiceProduct.getSlimitnum(), doctorPreServiceProduct.getElimitnum());
				tvSettingObligationCountDesc.setText(advisoryDesc);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void initWidget() {
		dsObligationPeopleCount = (DiscreteSeekBar) findViewById(R.id.ds_obligation_people_count);
		sbhObligationPeopleCount = (SeekBarHint) findViewById(R.id.sbh_obligation_people_count);
		btnFinish = (TextView) findViewById(R.id.tv_btn_finish);
		tvSettingObligationCountDesc = (TextView) findViewById(R.id.tv_setting_obligation_people_desc);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The result is read from the hint's displayed value, not from the
				// DiscreteSeekBar.
				int obligationCount = sbhObligationPeopleCount.getDisplayProgress();
				Intent resultIntent = new Intent();
				resultIntent.putExtra(ARG_OBLIGATION_PEOPLE_COUNT, obligationCount);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
