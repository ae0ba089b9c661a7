/*
 * Shows the patient groups stored in PatientDao as a draggable list, hiding rows whose issystem
 * flag is 1, and lets the user add, rename and delete groups. Adding goes through a dialog that
 * posts the name to the server and, on a success code, appends the returned group to the shared
 * groupItems list and the database. Renaming starts UpdateGroupActivity with the tapped row, whose
 * position is kept in onClickPostion until onActivityResult applies the new name. Deletion and
 * other list events arrive as messages on mListHandler, and each of these changes sets RESULT_OK
 * for the caller.
 */
package com.peldenia.dt.pages.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddGroupReqEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.widgets.draglistview1.DragListAdapter;
import com.peldenia.dt.widgets.draglistview1.DragListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class PatientGroupActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener{
	public String TAG = getClass().getSimpleName();
	
	private DragListView mListView;
	private LayoutInflater mInflater;
	private DragListAdapter mAdapter;
	
	private TextView mAddGroupTextView;
	
	/**
	 * Backing list shared by the adapter, the add callback, onActivityResult and mListHandler, so
	 * positions used with it must match adapter positions.
	 */
	private List<GroupItemEntity> groupItems;
	
	private PatientDao mDao;
	/**
	 * Position of the last tapped row, read back in onActivityResult to find which group was
	 * renamed.
	 */
	private int onClickPostion = 0;
	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.patient_group_setting_activity, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDao = new PatientDao(this, "1");
		initView();
		mListView = (DragListView) findViewById(R.id.group_listview);
		mListView.setOnItemClickListener(this);
		mAddGroupTextView = (TextView) findViewById(R.id.add_group_textView);
		mAddGroupTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		// System groups are removed before the adapter sees the list, so adapter positions index
		// the filtered list, not the full table.
		groupItems = mDao.groupQueryAll();
		Iterator<GroupItemEntity> iterator = groupItems.iterator();
		while (iterator.hasNext()) {
			GroupItemEntity group = iterator.next();
			if (group.getIssystem() == 1) {
				iterator.remove();
			}
		}
		mAdapter = new DragListAdapter(this, groupItems, "1");
		mListView.setAdapter(mAdapter);
		obtainDataFromServer();
	}

	private void obtainDataFromServer() {
	}

	@Override
	public void initView() {
		super.initView();
		setMyActionBarTitle("分组管理");
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.add_image);
	}
	
	private void setItem(){
		GroupItemEntity item;
		for (int i = 0; i < 10; i++) {
			item = new GroupItemEntity();
			item.setGroupname("分组"+i);
			groupItems.add(item);
		}
	}
	
	public void showDialog(){
		if(mInflater == null){
			mInflater = LayoutInflater.from(this);
		}
		// Caps the typed group name at 12 characters.
		InputFilter[] fiter = {  
                new InputFilter.LengthFilter(12)
             };
		View view = mInflater.inflate(R.layout.add_group_edit_view, null);
		final EditText groupNameEdit = (EditText) view.findViewById(R.id.group_name_edit);
		groupNameEdit.setFilters(fiter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String groupName = groupNameEdit.getText().toString();
						// Whitespace-only names are rejected, but the untrimmed text is what gets
						// sent.
						if (!TextUtils.isEmpty(groupName.trim())) {
							httpAddGroup(groupName);
							setMShowing(dialog, true);
						} else {
							showToast("分组名不能为空！", Toast.LENGTH_SHORT);
							setMShowing(dialog, false);
						}
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel resets the flag to true so the dialog closes even if an earlier
						// empty submit left it false.
						setMShowing(dialog, true);
					}
				});
		builder.show();
	}
	
	// Sets Dialog's private mShowing flag so the dialog stays open (false) or may close (true) after a button click
	private void setMShowing(DialogInterface dialog, boolean mShowing){
		Field field;
		try {
			// AlertDialog's superclass is Dialog, which declares the field; any reflection failure
			// is only logged, and the dialog then closes as usual after a click.
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = null;
		bundle = new Bundle();
		bundle.putSerializable("item", groupItems.get(position));
		bundle.putInt("type", 1);
		onClickPostion = position;
		// The request code 0 is not checked in onActivityResult, which reacts to any RESULT_OK.
		startActivityForResult(new Intent(this,UpdateGroupActivity.class).putExtras(bundle), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// A null name ends handling with no change. Example: tapping row 2 and then saving "A"
			// in the next screen renames groupItems[2], updates it in the database, and renames
			// every local patient whose group id equals that group's rid.
			String groupName = data.getStringExtra("item");
			if (groupName != null) {
				GroupItemEntity groupItem = groupItems.get(onClickPostion);
				groupItem.setGroupname(groupName);
				mDao.groupUpdate(groupItem);
				
				List<FriendShowItemEntity> list = mDao.patientQueryAll("1");
				for (FriendShowItemEntity it : list) {
					if (it.getGroupid().equals(groupItem.getRid())) {
						it.setGroupName(groupName);
						mDao.updatePatientGroupName(it);
					}
				}
				// A new adapter is set rather than notifying the old one, rebinding the list to
				// groupItems.
				mAdapter = new DragListAdapter(this, groupItems, "1");
				mListView.setAdapter(mAdapter);
				setResult(RESULT_OK);
			}
		}
	}
	
	private void httpAddGroup(String condition) {
		AddGroupReqEntity param = new AddGroupReqEntity(condition, "1");
		httpPost(Config.getServerUrlPrefix()+"/app/v1/urgroup",
				"patientgroupadd", param, GroupEntity.class, new HttpResponseHandler<ResponseParams<GroupEntity>>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String code, ResponseParams<GroupEntity> response) {
						super.onSuccess(code, response);
							// Any code other than "000" shows the server message and changes
							// nothing locally.
							if ("000".equals(response.getCode())) {
								GroupItemEntity gItem = new GroupItemEntity();
								gItem.setGroupname(response.getObj().getGroupname());
								gItem.setType(response.getObj().getType());
								gItem.setRid(response.getObj().getRid());
								// The new group is appended at the end of the list, shown, and
								// then saved locally.
								groupItems.add(gItem);
								mAdapter.notifyDataSetChanged();
								showToast("添加成功！", Toast.LENGTH_SHORT);
								mDao.saveGroup(gItem);
								setResult(RESULT_OK);
							} else {
								showToast(response.getMsg(), Toast.LENGTH_SHORT);
							}
					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
					}
				});
	}
	
	public Handler mListHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 1 warns that the group still has patients and deletes nothing; arg1 2 only
			// reports a change to the caller.
			if(msg.arg1 == 1){
				AlertDialog.Builder builder = new AlertDialog.Builder(PatientGroupActivity.this);
				builder.setMessage("该分组下面有好友，不能直接删除！");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				return false;
			}else if(msg.arg1 == 2){
				setResult(RESULT_OK);
				return false;
			}
			// Any other arg1 deletes the group carried under "item": first each local patient
			// whose group id matches its rid, then the group row itself.
			GroupItemEntity groupItem = (GroupItemEntity)msg.getData().getSerializable("item");
			List<FriendShowItemEntity> list = mDao.patientQueryAll("1");
			for (FriendShowItemEntity it : list) {
				if (it.getGroupid().equals(groupItem.getRid())) {
					mDao.patientDelete(it);
				}
			}
			mDao.groupDelete(groupItem);
			// The in-memory list is only changed, and the adapter rebuilt, when it holds an item
			// equal to the one in the message.
			if(groupItems.contains(groupItem)){
				groupItems.remove(groupItem);
				mAdapter = new DragListAdapter(PatientGroupActivity.this, groupItems, "1");
				mListView.setAdapter(mAdapter);
			}
			setResult(RESULT_OK);
			return false;
		}
	});
}
