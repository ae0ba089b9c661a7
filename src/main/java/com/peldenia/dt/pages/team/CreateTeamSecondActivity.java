/*
 * Collects a team description, then either saves it as an edit of an existing team or moves team
 * creation to its next step. initView reads a team ID and description from the launching Intent.
 * An ID that is present and not "-1" selects modify mode, which prefills the text and changes the
 * title and right-button label. clickMyTextViewRight checks the text, then in modify mode calls
 * modifyTeamValue. Otherwise it branches on the "team_type" extra: type 2 opens
 * CreateTeamFourthActivity, type 4 opens DiseaseActivity, and any other type posts createTeam,
 * whose returned ID goes to gotoNext. Team name, type and avatar are passed along from the
 * incoming Intent extras.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.CreateTeam;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.userspace.DiseaseActivity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.InputTools;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CreateTeamSecondActivity extends BaseActionBarActivity {
	public final static String REQ_TEAM_DES = "reqTeamDes";
	private final static int REQ_TEAM_DISEASE=1;
	/** 修改的团队ID */
	public final static String MODIFY_TEAM_ID = "modify_team_id";
	/** 修改的团队简介 */
	public final static String MODIFY_TEAM_DES = "modify_team_des";
	/**
	 * "-1" marks create mode, but initView overwrites it with getStringExtra, which returns null
	 * when the extra is absent. That is why every mode check tests for both null and "-1".
	 */
	private String modifyTeamId = "-1";
	private String modifyTeamDes = "";

	private EditText etTeamDes = null;

	/**
	 * Shows a live "count/140" character counter under the description field.
	 */
	private TextView tvTeamDesTip = null;

	@Override
	protected void initView() {
		super.initView();
		ActivityManager.getInstance().pushOneActivity(this);
		modifyTeamId = getIntent().getStringExtra(CreateTeamSecondActivity.MODIFY_TEAM_ID);
		modifyTeamDes = getIntent().getStringExtra(CreateTeamSecondActivity.MODIFY_TEAM_DES);
		etTeamDes = (EditText) findViewById(R.id.et_team_des);
		tvTeamDesTip = (TextView) findViewById(R.id.tv_team_des_tip);
		etTeamDes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter only changes colour: 139 characters shows "139/140" in the normal
				// colour, 140 shows "140/140" in red. Nothing here stops longer input.
				int teamDesCount = s.length();
				tvTeamDesTip.setText(teamDesCount + "/140");
				if (teamDesCount >= 140) {
					tvTeamDesTip.setTextColor(getResources().getColor(R.color.red_s));
				} else {
					tvTeamDesTip.setTextColor(getResources().getColor(R.color.blak_01));
				}
				// Empty text sets a blank right-button label rather than hiding the button.
				// clickMyTextViewRight therefore still rejects empty input itself.
				if (s.length() == 0) {
					setMyTextViewRight(" ");
				} else if (modifyTeamId != null&&!modifyTeamId.equals("-1")) {
					setMyTextViewRight("确定");
				} else {
					setMyTextViewRight("下一步");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (modifyTeamId != null&&!modifyTeamId.equals("-1")) {
			setMyActionBarTitle("修改团队简介");
			setMyTextViewRight("确定");
			// The watcher is attached before this setText, so the prefilled text also updates the
			// counter and the right-button label.
			etTeamDes.setText(modifyTeamDes);
		} else {
			setMyActionBarTitle("填写团队简介");
		}
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_create_second_atc, null);
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		String teamDes = etTeamDes.getText().toString();
		// Whitespace-only input is rejected, but accepted text is sent untrimmed.
		if (TextUtils.isEmpty(teamDes.trim())) {
			ToastUtils.makeText(CreateTeamSecondActivity.this, "没有输入任何信息");
			return;
		} 
		String teamName = getIntent().getStringExtra("reqTeamName");
		if (modifyTeamId != null&&!modifyTeamId .equals("-1")) {
			// In modify mode the description is sent with modify type 2 and nothing else is
			// forwarded.
			modifyTeamValue(modifyTeamId, 2, teamDes);
		} else {
			// The -1 default means a missing type matches neither 2 nor 4 and falls through to
			// createTeam.
			int teamType = getIntent().getIntExtra("team_type", -1);
			String teamAvatar = getIntent().getStringExtra("argTeamAvatar");
			if(teamType==2){
				Intent startIntent = new Intent(CreateTeamSecondActivity.this, CreateTeamFourthActivity.class);
				startIntent.putExtra(REQ_TEAM_DES, teamDes);
				startIntent.putExtra("reqTeamName", teamName);
				startIntent.putExtra("team_type", teamType);
				startIntent.putExtra("argTeamAvatar", teamAvatar);
				startActivity(startIntent);
			}else if(teamType==4){
				// 跳到选择疾病的界面
				Intent startIntent = new Intent(CreateTeamSecondActivity.this, DiseaseActivity.class);
				startIntent.putExtra("TYPE_FROM", 1);
				// This branch runs only when the extra is 4, so the default 1 is never used here
				// and the value forwarded is 4.
				startIntent.putExtra("team_type", getIntent().getIntExtra("team_type", 1));
				startIntent.putExtra("reqTeamName", getIntent().getStringExtra("reqTeamName"));
				startIntent.putExtra(REQ_TEAM_DES, teamDes);
				startIntent.putExtra("argTeamAvatar", getIntent().getStringExtra("argTeamAvatar"));
				startActivity(startIntent);
			}else{
				InputTools.hideKeyboard(etTeamDes);
				createTeam();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}

	/**
	 * 修改团队资料
	 * 
	 * @param teamid
	 *            :团队ID
	 * @param type
	 *            :修改类型
	 * @param value
	 *            :修改后的值
	 */
	public void modifyTeamValue(String teamid, int type, String value) {
		// Every parameter is sent as a string, so teamid and type are converted with
		// String.valueOf.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("teamid", String.valueOf(teamid));
		paramsMap.put("type", String.valueOf(type));
		paramsMap.put("value", value);
		Type typeEntity = new TypeToken<EmptyEntity>() {}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteaminfomodify", paramsMap, typeEntity,
				new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
					public void onSuccess(ResponseParams<EmptyEntity> data) {
						super.onSuccess(data);
						// Only the code "000" counts as success. Any other code shows the server's
						// own message and keeps the screen open.
						if (data.getCode().equals("000")) {
							ToastUtils.makeText(CreateTeamSecondActivity.this, "团队名称修改成功！");
							Intent startIntent = new Intent();
							// The edited text goes back to the caller under REQ_TEAM_DES together
							// with RESULT_OK, so the caller can update without reloading.
							startIntent.putExtra(CreateTeamSecondActivity.REQ_TEAM_DES, etTeamDes.getText().toString());
							setResult(RESULT_OK, startIntent);
							finish();
						} else {
							showToast(data.getMsg(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
						showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 创建团队
	 */
	private void createTeam() {
		String teamDes = etTeamDes.getText().toString();
		String teamName = getIntent().getStringExtra("reqTeamName");
		String teamAvatar = getIntent().getStringExtra("argTeamAvatar");
		// The default here is 1, not -1. When the extra is absent, clickMyTextViewRight routes to
		// this method and the request sends type "1".
		int teamType = getIntent().getIntExtra("team_type", 1);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", teamName);
		paramsMap.put("desc", teamDes);
		paramsMap.put("type", String.valueOf(teamType));
		// A missing avatar is sent as an empty headphoto value so that the parameter is always
		// present.
		if (teamAvatar == null) {
			paramsMap.put("headphoto", "");
		} else {
			paramsMap.put("headphoto", teamAvatar);
		}

		Type type = new TypeToken<CreateTeam>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteamcreate", paramsMap, type,
				new HttpResponseHandler<ResponseParams<CreateTeam>>() {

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
					public void onSuccess(ResponseParams<CreateTeam> data) {
						super.onSuccess(data);
						if (data.getCode().equals("000")) {
							// On "000" the response object is assumed to be present. Its rid
							// becomes the new team's ID.
							CreateTeam createTeam = data.getObj();
							gotoNext(createTeam.getRid());
						} else {
							showToast(data.getMsg(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(VolleyError error) {

						super.onFailure(error);
						showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
					}
				});
	}

	private void gotoNext(String id) {
		if (modifyTeamId != null&&!modifyTeamId.equals("-1")) {
			finish();
		} else {

			// The TeamItem is built locally from the Intent extras, the typed description and the
			// server-returned rid. It is not fetched back from the server.
			int teamType = getIntent().getIntExtra("team_type", -1);
			Intent startIntent = new Intent(CreateTeamSecondActivity.this, CreateTeamFinishActivity.class);
			String teamName = getIntent().getStringExtra("reqTeamName");
			String teamDes = etTeamDes.getText().toString();
			String teamAvatar = getIntent().getStringExtra("argTeamAvatar");
			TeamItem teamItem = new TeamItem();
			teamItem.setRid(id);
			teamItem.setType(String.valueOf(teamType));
			teamItem.setTeamname(teamName);
			teamItem.setDesc(teamDes);
			teamItem.setPname(teamAvatar);
			// The finish screen receives the whole team as one "team_item" extra instead of
			// separate fields.
			startIntent.putExtra("team_item", teamItem);
			startActivity(startIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the keyboard on pause keeps it from staying open while the next team-creation
		// screen opens.
		InputTools.hideKeyboard(etTeamDes);
	}
}
