/*
 * Shows a list to pick an introduction source from: team rows and then doctor-friend-group rows,
 * read from the server. Three posts run in a chain over the shared row list. The group-and-team
 * call builds the header and team rows in its finish handler. The group-list call merges groups
 * into the local store and appends them as rows. The friends call rewrites the local friend table.
 * The last two each rebuild the adapter over the list when they finish. Tapping a team or group
 * row opens a per-type selection screen, and an OK result from it is passed back to this screen's
 * caller before the screen closes.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.intro.Groups;
import com.peldenia.dt.entities.intro.Introduce;
import com.peldenia.dt.entities.intro.IntroduceEntity;
import com.peldenia.dt.entities.intro.Teams;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.pages.patient.PatientIntroTeamAndGroupActivity;
import com.peldenia.dt.utils.PinyinUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 介绍医生
 */
public class IntroduceActivity extends BaseActionBarActivity {
	private ListView listView;
	/**
	 * Values of the type extra; they pick the header wording and which selection screen a row tap
	 * opens.
	 */
	public static final String TYPE_PATIENT = "patient";
	public static final String TYPE_DOCTOR = "doctor";
	//传递过来的类型
	public static final String ARG_TYPE = "type";
	private String type;
	//传递过来的医生用户Id
	public static final String DOCTOR_USERID = "doctoruserid";
	private String doctoruserid;
	//传递过来的患者AgentId
	public static final String ARG_AGENT_ID = "arg_agent_id";
	private String patientAgentId;
	//传递过来的患者Id
	public static final String PATIENT_ID_KEY = "patient_id";
	private String patientId;
	
	/**
	 * Set only by a "000" group-and-team reply; that call's finish handler checks it to decide
	 * whether to build rows.
	 */
	private Introduce introduce;
	/**
	 * Rows bound by the adapter and shared across the chained callbacks: headers are type "0",
	 * teams "1", and groups take their stored type. Stays null until setContetGroup runs, and the
	 * finish handlers set no adapter while it is null.
	 */
	private List<IntroduceEntity> list;
	private IntroAdapter introAdapter;

	/**
	 * Latest friend list from the server, kept before its entries are written to the local table.
	 */
	private List<FriendItemEntity> doctorItems;
	private PatientDao mDao;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.doctor_intro_activity,null);
	}

	@Override
	protected void initParam() {
		super.initParam();
		type = getIntent().getStringExtra(ARG_TYPE);
		doctoruserid = getIntent().getStringExtra(DOCTOR_USERID);
		patientAgentId = getIntent().getStringExtra(ARG_AGENT_ID);
		mDao = new PatientDao(this, "2");
		patientId = getIntent().getStringExtra(PATIENT_ID_KEY);
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Rows come from the adapter over the shared list, so position indexes straight
				// into it.
				IntroduceEntity introduceEntity = (IntroduceEntity) introAdapter.getItem(position);
				// Only types "1" and "2" open a screen; headers ("0") and rows of any other type
				// do nothing when tapped.
				if("1".equals(introduceEntity.getType()) || "2".equals(introduceEntity.getType())){
					//当前是患者类型
					if(TYPE_PATIENT.equals(type)){
						Intent intent = new Intent(IntroduceActivity.this, PatientIntroTeamAndGroupActivity.class);
						intent.putExtra("type", introduceEntity.getType());
						intent.putExtra("rid", introduceEntity.getId());
						intent.putExtra("doctoruserid", doctoruserid);
						// Both branches use request code 52, which onActivityResult does not
						// check.
						startActivityForResult(intent, 52);
					}else if(TYPE_DOCTOR.equals(type)){
						Intent intent = new Intent(IntroduceActivity.this, DoctorIntroTeamAndGroupActivity.class);
						intent.putExtra("type", introduceEntity.getType());
						intent.putExtra("rid", introduceEntity.getId());
						intent.putExtra("doctoruserid", doctoruserid);
						intent.putExtra("patientAgentId", patientAgentId);
						//传递患者Id
						intent.putExtra(PATIENT_ID_KEY, patientId);
						startActivityForResult(intent, 52);
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyActionBarTitle("介绍医生");
		// type is read after super.onCreate, so it depends on initParam having run by then; with
		// no type, no request is made and the list stays empty.
		if (!TextUtils.isEmpty(type)) {
			getDataServer();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, is passed up unchanged and this screen closes;
		// other results leave it open.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void getDataServer() {
		 String serverAdd = "doctorgroupandteam";
		httpPost(Config.getServerUrlPrefix() + "/app/v1/urgroup", serverAdd, null, Introduce.class, new HttpResponseHandler<ResponseParams<Introduce>>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onSuccess(ResponseParams<Introduce> response) {
				super.onSuccess(response);
				// On "000" only the body is kept and rows are built later in onFinish. Any other
				// code skips the rows and goes straight to the friends call, whose finish handler
				// then finds list null and sets no adapter.
				if ("000".equals(response.getCode())){
					introduce = response.getObj();
					// A "000" reply with no body ends the chain here, so only the loading view is
					// hidden.
					if (null == introduce) {
						hideLoadingView();
					}
				}else{
					obtainDataFromListServer();
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				hideLoadingView();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Rows are built only once a body was stored; on failure or any other code
				// introduce stays null.
				if (null != introduce){
					setContetGroup();
				}
			}
		});
	}

	private void setContetGroup() {
		List<Teams> teams = introduce.getTeams();
		List<Groups> groups = introduce.getGroups();
		// A new list is started on each call, so rows from an earlier build are dropped.
		list = new ArrayList<>();

		// Header and team rows appear only with at least one team; each team row carries its rid
		// as id, e.g. two teams give one header plus two type-"1" rows.
		if (teams != null && teams.size() > 0) {
			IntroduceEntity introduceEntity = new IntroduceEntity();
			// For a type other than the two constants, the header is still added but has no name
			// or type set.
			if(TYPE_PATIENT.equals(type)){
				introduceEntity.setName("从我的团队中选择患者:");
				introduceEntity.setType("0");
			}else if(TYPE_DOCTOR.equals(type)){
				introduceEntity.setName("从我的团队中选择医生:");
				introduceEntity.setType("0");
			}
			list.add(introduceEntity);
			for (Teams items : teams) {
				IntroduceEntity introduceEntity1 = new IntroduceEntity();
				introduceEntity1.setType("1");
				introduceEntity1.setId(items.getRid());
				introduceEntity1.setName(items.getTeamname());
				list.add(introduceEntity1);
			}
		}
		
		// The group header is added whenever groups is non-null, even if empty; the group rows
		// themselves come from the next request, not from groups.
		if (groups != null) {
			IntroduceEntity introduceEntity2 = new IntroduceEntity();
			introduceEntity2.setName("从我的医生好友分组选择:");
			introduceEntity2.setType("0");
			list.add(introduceEntity2);
		}
		// Hands off to the group-list request, which appends to this same list.
		obtainDataFromServerGroup();
	}

	private void obtainDataFromServerGroup() {
		httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctorgrouplistv1", null, new TypeToken<List<GroupItemEntity>>() {
		}.getType(), new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingView();
				// Runs whether or not the group merge succeeded, so the rows built so far (headers
				// and teams) are shown even when the group rows are not added.
				if (null != list) {
					introAdapter = new IntroAdapter(list);
					listView.setAdapter(introAdapter);
				}
			}

			@Override
			public void onSuccess(String url, ResponseParams<List<GroupItemEntity>> response) {
				super.onSuccess(url, response);
				if (response.getCode().equals("000")) {
					List<GroupItemEntity> responseGroupItems = response.getObj();
					if (responseGroupItems != null) {

						// Local groups are indexed by rid so each server group is either updated
						// or inserted; groups found only locally are kept, not removed.
						List<GroupItemEntity> localGroupItems = mDao.groupQueryAll();

						Map<String, GroupItemEntity> groupItemEntityMap = new HashMap<String, GroupItemEntity>();
						for (GroupItemEntity entity : localGroupItems) {
							groupItemEntityMap.put(entity.getRid(), entity);
						}

						for (GroupItemEntity entity : responseGroupItems) {
							if (groupItemEntityMap.containsKey(entity.getRid())) {//本地已有则更新
								mDao.groupUpdate(entity);
							} else {
								mDao.saveGroup(entity);
							}
						}
						//组成分组列表使用的数据
						List<GroupItemEntity> groupItems = mDao.groupQueryAll();
						// Rows are read back from the local store after the merge, not straight
						// from the response, so they include the locally kept groups too.
						for (GroupItemEntity entityGroupItem : groupItems) {
							IntroduceEntity entityGroup = new IntroduceEntity();
							entityGroup.setId(entityGroupItem.getRid());
							entityGroup.setName(entityGroupItem.getGroupname());
							// issystem is stored in its string form, e.g. 1 becomes "1".
							entityGroup.setIssystem(""+entityGroupItem.getIssystem());
							// The group's own type decides whether a tap opens a screen (only "1"
							// or "2" do).
							entityGroup.setType(entityGroupItem.getType());
							list.add(entityGroup);
						}
						//此处再次调用， 动态更新列表
						obtainDataFromListServer();
					} else {
						// A "000" reply with no list shows the server message and does not start
						// the friends request.
						VdsAgent.showToast(Toast.makeText(getBaseContext(), response.getMsg(), Toast.LENGTH_SHORT));
					}
				}
			}
		});
	}

	private void obtainDataFromListServer() {
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorfriendslistv1", null, new TypeToken<List<FriendItemEntity>>() {
		}.getType(), new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>(){
			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingView();

				// Rebuilds the adapter over the same list after the group finish handler already
				// did; the friend data itself adds no rows.
				if (null != list) {
					introAdapter = new IntroAdapter(list);
					listView.setAdapter(introAdapter);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				hideLoadingView();
			}

			@Override
			public void onSuccess(String url, ResponseParams<List<FriendItemEntity>> response) {
				super.onSuccess(url, response);
				if (response.getCode().equals("000")) {
					//处理数据
					doctorItems = response.getObj();
					// A null list leaves the local table untouched; only a non-null list clears
					// the table first.
					if(doctorItems != null) {
						//保存应该先清除所有表记录 然后直接存入
						mDao.patientDeleteAll();
						for(FriendItemEntity item : doctorItems){
							// The pinyin of the upper-cased name gives the sort keys. An empty
							// result gives first char "#" and key "~~" ('~' follows every letter
							// in character order). A one-character result is doubled, e.g. "A"
							// becomes "AA". Longer results are upper-cased as is.
							String pingYinStr = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
							if(pingYinStr.length() == 0) {
								item.setFirstChar("#");
								item.setPinYin("~~");
							} else {
								item.setFirstChar(String.valueOf(pingYinStr.charAt(0)).toUpperCase());
								if(pingYinStr.length() == 1){
									item.setPinYin(pingYinStr.toUpperCase() + pingYinStr.toUpperCase());
								}else{
									item.setPinYin(pingYinStr.toUpperCase());
								}
							}
							// Each friend is saved with the same "2" that was passed to the dao's
							// constructor.
							mDao.patientSave(item, "2");
						}
					}
				} else {
					VdsAgent.showToast(Toast.makeText(getBaseContext(), response.getMsg(), Toast.LENGTH_SHORT));
				}
			}
		});

	}

	/**
	 * Binds the shared row list; recycled rows reuse a ViewHolder kept in the view's tag.
	 */
	public class IntroAdapter extends BaseAdapter {
		List<IntroduceEntity> entities;

		public IntroAdapter(List<IntroduceEntity> entities) {
			this.entities = entities;
		}

		@Override
		public int getCount() {
			return entities == null ? 0 : entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities == null ? null : entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.doctor_intro_list_item, parent, false);
				viewHolder.line = convertView.findViewById(R.id.line);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			IntroduceEntity entity = null;
			if (null != entities) {
				entity = entities.get(position);
			}
			if (entity != null) {
				viewHolder.name.setText(entity.getName());
				TextPaint tp = viewHolder.name.getPaint();
				// Header rows (type "0") are bold, with the line and image hidden. Other rows
				// reset all four settings, which recycled views need because they may still carry
				// a header's state.
				if ("0".equals(entity.getType())) {
					tp.setFakeBoldText(true);
					viewHolder.line.setVisibility(View.GONE);
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.name.setTextColor(getResources().getColor(R.color.content_color));
				} else {
					tp.setFakeBoldText(false);
					viewHolder.name.setTextColor(Color.parseColor("#ff444444"));
					viewHolder.line.setVisibility(View.VISIBLE);
					viewHolder.image.setVisibility(View.VISIBLE);
				}
			}
            return convertView;
		}

		private class ViewHolder {
			View line;
			TextView name;
			ImageView image;
		}
	}
}
