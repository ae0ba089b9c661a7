/*
 * Shows a single row stating whether follow-up diseases have been set, based on the diseasestatus
 * field from the "dmaininfo" request, and opens FollowUpServiceDiseaseSettingActivity when the row
 * is tapped.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DocMainInfoEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;

public class MyFollowDiseaseActivity extends BaseActionBarActivity {

	private LinearLayout layout;
	private TextView status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyActionBarTitle("关注的病种");
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.activity_my_follow_disease, null);
	}


	@Override
	protected void initView() {
		super.initView();
		layout = (LinearLayout) findViewById(R.id.my_followup_disease);
		status = (TextView) findViewById(R.id.disease_status);
		// The status is fetched from initView and fetched again in onRestart when returning from the
		// settings screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFollowDiseaseActivity.this,FollowUpServiceDiseaseSettingActivity.class));
			}
		});
		getDiseaseStatus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getDiseaseStatus();
	}

	/**
	 * dmaininfo
	 */
	private void getDiseaseStatus(){
		HashMap<String, String> params = new HashMap<>();
		// Sends an empty parameter map, so the server decides whose main info to return.
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dmaininfo", params, new TypeToken<DocMainInfoEntity>() {}.getType(),
				new HttpResponseHandler<ResponseParams<DocMainInfoEntity>>() {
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
					public void onSuccess(String code, ResponseParams<DocMainInfoEntity> response) {
						super.onSuccess(code, response);
						// Checks the code inside the response body rather than the code argument,
						// and assumes getObj is non-null once that code is "000".
						if("000".equals(response.getCode())){
							// Status "0" shows "未设置" (not set), and any other status clears the
							// text.
							if("0".equals(response.getObj().getDiseasestatus())){
								status.setText("未设置");
							}else{
								// Clearing matters on refetch: after a disease is set on the
								// settings screen, the earlier "未设置" must not stay visible.
								status.setText("");
							}
						}
					}
				});
	}

}
