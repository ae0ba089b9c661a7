/*
 * Shows the list of follow-up templates fetched from the server, opens AddTemplateActivity from
 * the right action-bar icon, and lets templates be deleted only when their hasfollowup value is
 * "0". obtainDataFromService posts the "mytemplatelist" action, refills the list shared with the
 * inner adapter, and then switches between the list layout and the empty layout. deleteDisease
 * posts "removetemplate" with the template's tid and refetches on success. The list is fetched in
 * initView and again in onRestart, so returning from the add screen shows new templates.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.FollowupDiseaseEntity;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowUpServiceDiseaseSettingActivity extends BaseActionBarActivity {

	/**
	 * Shared with the adapter, which reads rows by position straight from this field, so it is
	 * only ever changed in place with clear and addAll and never replaced.
	 */
	private List<FollowupDiseaseEntity> list;
	private FollowUpServiceDiseaseAdapter adapter;
	private LinearLayout emptyLayout;
	private LinearLayout layout;
	private ListView listView;
	private boolean isEmpty = false;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.activity_followup_service_disease_setting, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyActionBarTitle("随访病种设置");
		setMyImageViewRight(R.drawable.ic_common_add);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back from AddTemplateActivity or any other screen, so added or
		// removed templates show up without recreating the activity.
		obtainDataFromService();
	}

	@Override
	protected void initView() {
		super.initView();
		emptyLayout = (LinearLayout) findViewById(R.id.followup_disease_empty);
		layout = (LinearLayout) findViewById(R.id.followup_disease);
		listView = (ListView) findViewById(R.id.followup_disease_list);
		// The list and adapter must exist before obtainDataFromService below, because its success
		// callback writes into the list and calls notifyDataSetChanged.
		list = new ArrayList<FollowupDiseaseEntity>();
		adapter = new FollowUpServiceDiseaseAdapter(list, this);
		listView.setAdapter(adapter);
		obtainDataFromService();
	}

	@Override
	public void clickMyRightView() {
		super.clickMyRightView();
		Intent intent = new Intent(this,AddTemplateActivity.class);
		startActivity(intent);
	}

	/**
	 * 从服务端获取数据
	 */
	private void obtainDataFromService() {
		httpPost(Config.getServerUrlPrefix() + "app/v1/template", "mytemplatelist", null, new TypeToken<List<FollowupDiseaseEntity>>() {}.getType(),
				new HttpResponseHandler<ResponseParams<List<FollowupDiseaseEntity>>>() {
					@Override
					public void onSuccess(String code, ResponseParams<List<FollowupDiseaseEntity>> response) {
						super.onSuccess(code, response);
						// Only code "000" updates anything; any other code leaves the current rows
						// and layout as they were.
						if("000".equals(code)){
							if(response.getObj()==null || response.getObj().size() == 0){
								isEmpty = true;
							}else{
								// Clearing and refilling the same instance keeps the adapter
								// pointing at current data; assigning a new list would leave the
								// adapter showing the old one.
								list.clear();
								list.addAll(response.getObj());
								isEmpty = false;
							}
							adapter.notifyDataSetChanged();
							showLayout(isEmpty);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Paired with showLoadingView in onStart, so the loading view is hidden
						// whether the request succeeds or not.
						hideLoadingView();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}
				});
	}

	class FollowUpServiceDiseaseAdapter extends AdapterBase<FollowupDiseaseEntity> {
		protected FollowUpServiceDiseaseAdapter(List<FollowupDiseaseEntity> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.followuo_service_disese_item, parent, false);
			}
			View line = convertView.findViewById(R.id.activity_followup_service_disease_line);
			ImageView delete = (ImageView) convertView.findViewById(R.id.disease_delete);
			TextView disease = (TextView) convertView.findViewById(R.id.get_text_from_service);
			final FollowupDiseaseEntity item = list.get(position);
			//当前的position 加1等于总数，说明是最后一个
			disease.setText(item.getName());
			// Hides the divider on the last row only; with 3 items, position 2 gives 2 + 1 == 3,
			// so its line is invisible.
			if (position + 1 == list.size()) {
				line.setVisibility(View.INVISIBLE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			//是否是正在随访的病种
			if ("0".equals(item.getHasfollowup())) {
				// A "0" row gets a confirm dialog whose positive button deletes by tid, a "1" row
				// gets an information-only dialog, and any other value gets no listener set here.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPromptDialog("提示", "确定要删除该模板吗？", "我要删除", "不，点错了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Starts the delete request before dismissing the dialog; the
								// refreshed list arrives later through deleteDisease's callback.
								deleteDisease(item.getTid());
								hidePromptDialog();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hidePromptDialog();
							}
						});
					}
				});
			} else if ("1".equals(item.getHasfollowup())) {
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPromptDialog("提示", "该模板已经有患者在执行随访活动，为保障数据安全，不提供删除功能。", "确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hidePromptDialog();
							}
						});
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * 删除病种
	 *
	 * @param tid
	 */
	private void deleteDisease(final String tid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("tid", tid);
		httpPost(Config.getServerUrlPrefix() + "app/v1/template", "removetemplate", params, new TypeToken<EmptyEntity>() {}.getType(),
				new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
					@Override
					public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
						super.onSuccess(code, response);
						if ("000".equals(code)) {
							ToastUtils.makeText(FollowUpServiceDiseaseSettingActivity.this, "删除成功");
							// Refetches the whole list so the deleted template disappears and the
							// empty layout appears if none remain.
							obtainDataFromService();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}
				});
	}

	/**
	 * Exactly one of the two layouts is visible at any time.
	 */
	private void showLayout(boolean isEmpty){
		if(isEmpty){
			emptyLayout.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

}
