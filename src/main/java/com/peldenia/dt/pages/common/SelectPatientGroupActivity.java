/*
 * Lets the user tick groups for a patient or contact and then either submits or returns the
 * choice. initParam reads the arguments packed by buildArg. initView then fills a checkbox list,
 * either from the server (isInfo 1) or from the local PatientDao (isInfo 2), ticking preselected
 * groups and dropping groups flagged issystem 1. A header row opens a dialog that creates a new
 * group on the server. On accept, the checked rids and names are joined with commas and sent
 * onward according to type. Every request posts to the same urgroup endpoint with a different
 * action name, and each one handles response codes in the same way.
 */
package com.peldenia.dt.pages.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddGroupReqEntity;
import com.peldenia.dt.entities.GroupEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.req.DoctorMultiGroupSetReqEntity;
import com.peldenia.dt.sync.SyncService;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SelectPatientGroupActivity extends BaseActionBarActivity implements
AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Bundle keys shared by buildArg and initParam, so both must use these constants.
	 */
	private static final String ARG_PATIENT_ID = "arg_patient_id";
	private static final String ARG_SELECTED_GROUP_IDS = "arg_selected_group_ids";
	private static final String ARG_RELAID = "relaid";
	private static final String ARG_IS_INDO = "isInfo";
	private static final String ARG_TYPE = "type";

	private String mPatientId;
	/**
	 * Comma-separated group rids: preselected ones on entry, replaced by the user's choice when
	 * accept is pressed.
	 */
	private String mGroupIds;
	private String mRelaId;
	/**
	 * Stays null until accept is pressed with a non-empty list.
	 */
	private String mSelectedGroupNames;
	private Button mAcceptBtn;
	private ListView mPatientGroupList;
	private LayoutInflater mInflater;
	private PatientGroupAdapter mPatientGroupListAdapter;
	private List<GroupItemEntity> mPatientGroupItemEntities = new ArrayList<GroupItemEntity>();
	private PatientDao mDao;
	/**
	 * Selects the data source: 1 loads from the server, 2 loads from the local database, and any
	 * other value loads nothing.
	 */
	private int isInfo;
	private String type;
	/**
	 * First stored contact record for mPatientId, used as the template when rows are rewritten
	 * after a successful save; it is set only by setGroupItems.
	 */
	private FriendItemEntity doctorItem;

	private List<FriendItemEntity> doctorGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the extras this activity expects, for example buildArg("p1", "a,b", "r9", 2, "2") for
	 * a contact with groups a and b preselected from the database.
	 */
	public static Bundle buildArg(String patientId, String groupIds,String relaId,int isInfo,String type) {
		Bundle args = new Bundle();
		args.putString(ARG_PATIENT_ID, patientId);
		args.putString(ARG_SELECTED_GROUP_IDS, groupIds);
		args.putString(ARG_RELAID, relaId);
		args.putInt(ARG_IS_INDO, isInfo);
		args.putString(ARG_TYPE, type);
		return args;
	}

	@Override
	protected void initParam() {
		super.initParam();
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mPatientId = args.getString(ARG_PATIENT_ID);
			mGroupIds = args.getString(ARG_SELECTED_GROUP_IDS);
			mRelaId = args.getString(ARG_RELAID);
			isInfo = args.getInt(ARG_IS_INDO);
			type = args.getString(ARG_TYPE);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("选择分组");
		mPatientGroupList = (ListView) findViewById(R.id.patient_group_list);
		View mAddGroupView = LayoutInflater.from(this).inflate(R.layout.add_group_view, null);
		mPatientGroupList.addHeaderView(mAddGroupView);
		mAcceptBtn = (Button) findViewById(R.id.accept_btn);
		mPatientGroupList.setOnItemClickListener(this);
		mAcceptBtn.setOnClickListener(this);
		// The DAO is created before initContent because the isInfo 2 path queries it right away.
		mDao = new PatientDao(this,type);
		initContent();
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.select_patient_group_activity, null);
	}

	private void initContent() {
		// With isInfo 1 the adapter starts empty; the server callback fills it later, so it must
		// exist before the response arrives.
		if(isInfo == 1){
			obtainDataFromServer();
			mPatientGroupListAdapter = new PatientGroupAdapter(null, this);
			mPatientGroupList.setAdapter(mPatientGroupListAdapter);
		}else if(isInfo == 2){
			//获取分组数据库
			mPatientGroupItemEntities = mDao.groupQueryAll();
			setGroupItems();
		}
	}
	
	/**
	 * 设置分组选项
	 */
	private void setGroupItems() {
		try {
			// Each stored contact record carries one group rid, so a contact in two groups has two
			// records; every matching group is ticked.
			doctorGroups = DoctorContactDao.getPatientGroupsByRid(getApplicationContext(), mPatientId);
			if(doctorGroups != null && doctorGroups.size() > 0){
				doctorItem = doctorGroups.get(0);
				for (FriendItemEntity entity : doctorGroups) {
					for(GroupItemEntity group :mPatientGroupItemEntities){
						if(group.getRid().equals(entity.getGroupRid())){
							group.setChecked(true);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// System groups are removed only after the check marks are set, so they are never shown or
		// submitted.
		for(Iterator<GroupItemEntity> ite = mPatientGroupItemEntities.iterator();ite.hasNext();){
			GroupItemEntity entity = ite.next();
			if(entity.getIssystem() == 1){
				ite.remove();
			}
		}
		mPatientGroupListAdapter = new PatientGroupAdapter(mPatientGroupItemEntities, this);
		mPatientGroupList.setAdapter(mPatientGroupListAdapter);
	}

	/**
	 * 查询所有分组数据
	 */
	private void obtainDataFromServer() {
		// Action "patientgrouplist" returns all groups; the TypeToken lets the handler parse obj
		// as a List of GroupItemEntity.
		httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "patientgrouplist", null, new TypeToken<List<GroupItemEntity>>() {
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
			}

			@Override
			public void onSuccess(String code, ResponseParams<List<GroupItemEntity>> response) {
				super.onSuccess(code, response);
				// "000" means success; a four-character code shows the server's own message, a
				// five-character code shows the generic server error string, and any other code
				// shows nothing.
				if ("000".equals(response.getCode())) {
					List<GroupItemEntity> dataList = response.getObj();
					if(dataList != null && !dataList.isEmpty()){
						//只保留类型为"1"的分组
						List<GroupItemEntity> patientGroupList = new ArrayList<GroupItemEntity>();
						for(GroupItemEntity e : dataList){
							if("1".equals(e.getType())){
								patientGroupList.add(e);
							}
						}
						// If no type "1" group comes back, the adapter keeps whatever it already
						// holds.
						if(!patientGroupList.isEmpty()){
							
							if(!TextUtils.isEmpty(mGroupIds)){//如果设置了分组
								// Exact rid matching against the split list: with mGroupIds "3,7",
								// the groups with rid 3 and rid 7 are ticked.
								List<String> ls = Arrays.asList(mGroupIds.split(","));
								for(GroupItemEntity entity : patientGroupList){
									if (ls.contains(entity.getRid())) {
										entity.setChecked(true);
									}
								}
							}
						
							for(Iterator<GroupItemEntity> ite = patientGroupList.iterator();ite.hasNext();){
								GroupItemEntity entity = ite.next();
								if(entity.getIssystem() == 1){
									ite.remove();
								}
							}
							
							
							// The filtered list replaces the adapter's data; notifyDataSetChanged
							// then redraws the rows.
							mPatientGroupListAdapter.setDataList(patientGroupList);
							mPatientGroupListAdapter.notifyDataSetChanged();
						}
					}
				} else if (response.getCode().length() == 4) {
					showToast(response.getMsg(), Toast.LENGTH_SHORT);
				} else if (response.getCode().length() == 5) {
					showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * 设置联系人分组
	 */
	private void setDoctorGroup() {
		DoctorMultiGroupSetReqEntity reqEntity = new DoctorMultiGroupSetReqEntity();
		// Sends the comma-joined rids built in onClick, together with the relation id passed in at
		// launch.
		reqEntity.setGroupids(mGroupIds);
		reqEntity.setRelaid(mRelaId);
		httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctorgroupbatchset", reqEntity, Object.class,
				new HttpResponseHandler<ResponseParams<Object>>() {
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
					public void onSuccess(String code, ResponseParams<Object> response) {
						super.onSuccess(code, response);
						if ("000".equals(response.getCode())) {
							showToast("设置成功", Toast.LENGTH_SHORT);
							//删除数据库以前的联系人的存储情况
							try {
								// Clears all local records for this contact before one record per
								// selected group is written back.
								DoctorContactDao.delDoctorByRid(getApplicationContext(), mPatientId);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// This step is skipped when nothing is selected or when doctorItem was
							// never loaded (the isInfo 1 path), so only the deletion above takes
							// effect.
							if(!TextUtils.isEmpty(mGroupIds)&&doctorItem!=null){
								List<String> ls = Arrays.asList(mGroupIds.split(","));
								List<String> dls = mSelectedGroupNames == null ? new ArrayList<String>() : Arrays.asList(mSelectedGroupNames.split(","));
								for (int i=0;i<ls.size();i++) {
									// An empty element counts as the default group and is stored
									// as rid "-1".
									if(ls.get(i).equals("")){
										//这里是默认分组。id为-1
										doctorItem.setGroupRid("-1");
									}
									else{
										doctorItem.setGroupRid(ls.get(i));//设置的分组id进行存储
									}
									//更新当前需要保存的联系人到数据库中去
									doctorItem.id=0;
									try {
										int ID =  DoctorContactDao.saveDoctorItem(getApplicationContext(), doctorItem);
										LogDebug.d("ID:"+ID);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
							// Asks the sync service to refresh the contact list, then closes with
							// RESULT_OK.
							SyncService.pollDoctorFriendsList(getApplicationContext());
							setResult(RESULT_OK);
							finish();
						} else if (response.getCode().length() == 4) {
							showToast(response.getMsg(), Toast.LENGTH_SHORT);
						} else if (response.getCode().length() == 5) {
							showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	/**
	 * 新建分组
	 */
	private void addDoctorGroup(String groupName){
		// Group type "2" marks a contact group, matching the type "2" check in the dialog.
		AddGroupReqEntity addItem = new AddGroupReqEntity(groupName, "2");
		httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctorgroupadd", addItem, GroupEntity.class,
				new HttpResponseHandler<ResponseParams<GroupEntity>>() {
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
					public void onSuccess(String code, ResponseParams<GroupEntity> response) {
						super.onSuccess(code, response);
						if ("000".equals(response.getCode())) {
							GroupEntity groupEntity = response.getObj();
							// The new group starts unticked and is built from the server's
							// returned rid, name and type.
							GroupItemEntity entity  = new GroupItemEntity();
							entity.setGroupname(groupEntity.getGroupname());
							entity.setType(groupEntity.getType());
							entity.setRid(groupEntity.getRid());
							entity.setChecked(false);
							List<GroupItemEntity> dataList = mPatientGroupListAdapter.getDataList();
							// The adapter's list is null when nothing has loaded yet, so a fresh
							// one-item list is installed in its place.
							if(dataList==null){
								List<GroupItemEntity> mList = new ArrayList<GroupItemEntity>();
								mList.add(entity);
								mPatientGroupListAdapter.setDataList(mList);
							}
							else{
								dataList.add(entity);
							}
							mPatientGroupListAdapter.notifyDataSetChanged();
							// Stores the group locally as well, so the isInfo 2 path finds it next
							// time.
							mDao.saveGroup(entity);
							// Sets a result without finishing, so the caller learns of the change
							// even if the user backs out.
							setResult(RESULT_OK);
						} else if (response.getCode().length() == 4) {
							showToast(response.getMsg(), Toast.LENGTH_SHORT);
						} else if (response.getCode().length() == 5) {
							showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Position 0 is the add-group header added in initView; other positions go through the
		// ListView's adapter, which accounts for the header offset.
		if (0 == position) {
			showDialog();
		} else {
			GroupItemEntity patientGroupItemEntity = (GroupItemEntity) parent.getAdapter().getItem(position);
			// Toggles the flag on the adapter's own entity, so the state survives redraws and is
			// read again on accept.
			patientGroupItemEntity.setChecked(!patientGroupItemEntity.isChecked());
			mPatientGroupListAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	//控制长度
	public void showDialog(){
		if(mInflater == null){
			mInflater = LayoutInflater.from(this);
		}
		
		// Limits group names to 12 characters.
		InputFilter[] filters = {new InputFilter.LengthFilter(12)};
		
		View layout = mInflater.inflate(R.layout.add_group_edit_view, null);
		final EditText groupNameEdit = (EditText) layout.findViewById(R.id.group_name_edit);
		groupNameEdit.setFilters(filters);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						String groupName = groupNameEdit.getText().toString();
						// Rejects an empty name and any name starting with a space, which keeps
						// the dialog open. A valid name closes the dialog, but only type "2"
						// actually creates a group.
						if(groupName.length() > 0 && !groupName.substring(0, 1).equals(" ")){
							if(type.equals("2")){//联系人
								addDoctorGroup(groupName);
							}
							setMShowing(dialog, true);
						}else{
							showToast("分组名不能为空！", Toast.LENGTH_SHORT);
							setMShowing(dialog, false);
						}
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						setMShowing(dialog, true);
					}
				});
		// builder is declared as AlertDialog.Builder, so this test holds for any non-null builder
		// and the dialog is shown through VdsAgent's helper.
		if (!(builder instanceof AlertDialog.Builder)) {
			builder.show();       
		} else {
			VdsAgent.showAlertDialogBuilder(builder);
		}
	}

	/**
	 * Writes the private mShowing field found on the dialog class's superclass. False makes the
	 * framework's automatic dismissal after a button click do nothing, so the dialog stays up for
	 * correction; true lets it close. Reflection errors are only printed.
	 */
	private void setMShowing(DialogInterface dialog , boolean mShowing) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, mShowing);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.accept_btn:
			List<GroupItemEntity> dataList = mPatientGroupListAdapter.getDataList();
			// When the list is null or empty, mGroupIds and mSelectedGroupNames keep their
			// previous values.
			if (dataList != null && !dataList.isEmpty()) {
				StringBuilder selectedGroupIds = new StringBuilder();
				StringBuilder selectedGroupNames = new StringBuilder();
				for (GroupItemEntity entity : dataList) {
					if (entity.isChecked()) {
						selectedGroupIds.append(entity.getRid()).append(",");
						selectedGroupNames.append(entity.getGroupname()).append(",");
					}
				}
				if (!TextUtils.isEmpty(selectedGroupIds.toString())) {
					// Drops the trailing comma: ticked groups a and b with names X and Y give
					// "a,b" and "X,Y".
					mGroupIds = selectedGroupIds.deleteCharAt(selectedGroupIds.lastIndexOf(",")).toString();
				}else{
					mGroupIds = "";
				}
				if (!TextUtils.isEmpty(selectedGroupNames.toString())) {
					mSelectedGroupNames = selectedGroupNames.deleteCharAt(selectedGroupNames.lastIndexOf(",")).toString();
				} else {
					// When nothing is ticked, the ids become "" and the name falls back to the
					// default group string resource.
					mSelectedGroupNames = getResources().getString(R.string.default_patient_group_name);
				}
			}
			// Type "2" sends the selection; type "1" hands it back to the caller.
			if(type.equals("2")){//联系人
				setDoctorGroup();
			}else if(type.equals("1")){//患者
				setResult(RESULT_OK, new Intent().putExtra(Constants.RESULT_GROUP_SELECT, mSelectedGroupNames).putExtra(Constants.RESULT_GROUP_ID_SELECT, mGroupIds));
				finish();
			}
			break;
		}
	}

	/**
	 * Renders each group as a checkbox plus name; rows are recycled through convertView.
	 */
	private class PatientGroupAdapter extends AdapterBase<GroupItemEntity> {

		protected PatientGroupAdapter(List<GroupItemEntity> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_patient_group_list_item, parent, false);
			}
			// Child views are found through the base class's view-holder helper, which avoids
			// repeated lookups on recycled rows.
			CheckBox isGroupChecked = (CheckBox) obtainViewFromViewHolder(convertView, R.id.group_check_flag);
			TextView groupName = (TextView) obtainViewFromViewHolder(convertView, R.id.group_item_name);
			// A null item leaves the recycled row showing its previous contents.
			if (getItem(position) != null) {
				GroupItemEntity groupItemEntity = getItem(position);
				isGroupChecked.setChecked(groupItemEntity.isChecked());
				groupName.setText(groupItemEntity.getGroupname());
			}
			return convertView;
		}

	}
}
