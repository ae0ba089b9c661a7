/*
 * Shows the user's friends as a checkable list grouped under pinyin initials: doctors to invite
 * into a team, or patients to share with it, chosen by the ARG_IS_INVITE extra. Each resume posts
 * a friend-list request. Its callback derives a first letter and a sort key for every entry, and
 * constructDataAndShow merges one index row per initial with the person rows, sorts them and hands
 * them to the inner adapter. Ticking rows adds their relaid to mRelaids, which survives reloads
 * and is sent by the right-hand 完成 action as an invite or share request. The letter sidebar
 * scrolls the list through onLetterSelected, and the header search bar opens the search screen
 * with the same extras.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;
import com.peldenia.dt.entities.team.TeamInviteMember;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 邀请朋友成员/分享患者到团队
 */
public class InviteOrShareActivity extends BaseActionBarActivity implements ListViewLetterIndicator.OnLetterSelectListener {
	// 朋友里邀请成员时
	public static final String ARG_IS_INVITE = "arg_is_invite";
	public static final String ARG_GROUP_ID = "arg_group_id";
	public static final String ARG_TEAM_ID = "arg_team_id";
	/**
	 * Local patient store, built with "2" in invite mode and "1" in share mode. Only the
	 * share-mode fetch writes to it here.
	 */
	private PatientDao mDao;
	// 医生弹出框提示sidebar list当前所在字母
	private TextView mAlertTV;
	private ListViewLetterIndicator mListViewLT;
	private ListView mContactLV;

	private LinearLayout mSearchLL;
	private GroupListViewAdapter mAdapter;
	/**
	 * Rows the list shows: person rows (item type 1) plus one index row (type 0) per initial.
	 * constructDataAndShow rebuilds and sorts it, and onLetterSelected scans it by position.
	 */
	private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();
	private String mGroupID;
	private List<FriendItemEntity> mDataItems;
	private List<FriendItemEntity> mSearchItems = new ArrayList<>();
	private boolean mIsInvite = true; // true:群友邀请朋友加入群；false:医生群分享患者
	/**
	 * Relaid values of ticked rows. The row and checkbox click handlers add and remove them,
	 * binding reads them to restore ticks, and clickMyTextViewRight submits them.
	 */
	private List<String> mRelaids = new ArrayList<>();
	private String mTeamID;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_invite_or_share_activity, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This reloads every time the screen resumes, for example after returning from search or a
		// detail page. mRelaids is kept, and the bind step ticks those rows again.
		if (mIsInvite) {
			netGetDoctors(mGroupID);
		} else {
			netGetPatients(mGroupID);
		}
	}

	@Override
	protected void initParam() {
		super.initParam();
		// Missing extras leave mIsInvite true, so the screen defaults to invite mode, with group
		// and team IDs left null.
		if (getIntent() != null) {
			mGroupID = getIntent().getStringExtra(ARG_GROUP_ID);
			mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE, true);
			mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);

		}
		if (mIsInvite)
			mDao = new PatientDao(this, "2");
		else
			mDao = new PatientDao(this, "1");
	}

	@Override
	protected void initView() {
		super.initView();
		// The title comes from mIsInvite, so initParam must already have read the intent.
		if (mIsInvite)
			setMyActionBarTitle("邀请成员");
		else
			setMyActionBarTitle("向团队分享患者");

		showMyRightText();
		setMyTextViewRight("完成");
		findView();
		setListener();
	}

	private void findView() {
		// The search bar sits in a list header rather than the activity layout, so it scrolls with
		// the rows and shifts every row position by getHeaderViewsCount, which onLetterSelected
		// adds back.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.team_invite_or_share_list_header, null);
		mSearchLL = (LinearLayout) header.findViewById(R.id.ll_search);
		mAlertTV = (TextView) findViewById(R.id.group_contact_tvAlert);
		mContactLV = (ListView) findViewById(R.id.group_contact_listView);
		mListViewLT = (ListViewLetterIndicator) findViewById(R.id.group_contact_liIndicator);
		// Added here, before any adapter is set in the fetch callbacks; older Android versions
		// throw if a header is added after setAdapter.
		mContactLV.addHeaderView(header);

	}

	/**
	 * 点击完成
	 */
	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		// With nothing ticked there is nothing to send, so only a toast appears. Otherwise the
		// ticked relaids go to the team in mTeamID through the request that matches the mode.
		if (mRelaids.isEmpty())
		    showToast("请勾选后点击！", Toast.LENGTH_SHORT);
		else {
			// 分享患者//邀请成员
			if (mIsInvite)
				netInviteMember(mRelaids, mTeamID);
			else
				netSharePatient(mRelaids, mTeamID);
		}
	}

	private void setListener() {
		mListViewLT.setOnLetterSelectListener(this);
		// Search runs in its own activity and receives the same mode, group and team IDs, plus the
		// team_item extra this screen received.
		mSearchLL.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(InviteOrShareActivity.this, InviteOrShareSearchActivity.class);
				intent.putExtra(ARG_IS_INVITE, mIsInvite);
				intent.putExtra(ARG_GROUP_ID, mGroupID);
				intent.putExtra(ARG_TEAM_ID, mTeamID);
				// Read from this screen's intent at click time and forwarded unchanged; it is null
				// if the caller sent none.
				TeamItem item = (TeamItem) getIntent().getSerializableExtra("team_item");
				intent.putExtra("team_item", item);
				startActivity(intent);
			}
		});
	}

	/**
	 * 团队医生分享患者
	 */
	public void netSharePatient(List<String> relaids, String teamId) {
		// The share body holds the ticked relaids, the target team and a type of "2", posted as
		// action dteampatientsshare under app/v1/team.
		SharedPatientEntity teamPatientEntity = new SharedPatientEntity();
		teamPatientEntity.setRelaids(relaids);
		teamPatientEntity.setType("2");
		teamPatientEntity.setTeamid(teamId);
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteampatientsshare",
				teamPatientEntity, SharedPatientEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}

					@Override
					public void onSuccess(ResponseParams<Object> result) {
						super.onSuccess(result);
						// Code "000" counts as success and opens the shared-success page; any
						// other code shows the server's message. mRelaids is not cleared in either
						// branch, and onFinish hides the loading view shown in onStart.
						if (result.getCode().equals("000")) {
							Intent intent = new Intent(InviteOrShareActivity.this, PatientSharedSuccessActivity.class);
							startActivity(intent);
						} else {
							Toast toast = Toast.makeText(InviteOrShareActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}
				});
	}

	/**
	 * 群友邀请朋友入群
	 */
	public void netInviteMember(List<String> relaids, String teamId) {
		// The invite body holds only the ticked relaids and the team ID, posted as action
		// dteammembersinvite; the loading view wraps the request as in netSharePatient.
		TeamInviteMember teamInviteMember = new TeamInviteMember();
		teamInviteMember.setRelaids(relaids);
		teamInviteMember.setTeamid(teamId);
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteammembersinvite", teamInviteMember, EmptyEntity.class,
				new HttpResponseHandler<ResponseParams<Object>>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}

					@Override
					public void onSuccess(ResponseParams<Object> result) {
						super.onSuccess(result);
						if (result.getCode().equals("000")) {
							Intent intent = new Intent(InviteOrShareActivity.this, DoctorInvitedSuccessActivity.class);
							// On success, the team_item this screen received is passed on to the
							// invited-success page.
							TeamItem item = (TeamItem) getIntent().getSerializableExtra("team_item");
							intent.putExtra("team_item", item);
							startActivity(intent);
						} else {
							Toast toast = Toast.makeText(InviteOrShareActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}
				});
	}

	// 获取患者
	private void netGetPatients(String groupID) {
		// Requests the group's patient friends. Here onStart and onFinish only call super, so no
		// loading view appears, unlike netGetDoctors.
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupid", groupID);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "patientfriendslist", params, new TypeToken<List<FriendItemEntity>>() {
		}.getType(), new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String code, ResponseParams<List<FriendItemEntity>> response) {
				super.onSuccess(code, response);
				if (response.getCode().equals("000")) {
					// A null obj skips all the steps below, so the previous rows stay. An empty
					// list reaches constructDataAndShow, which clears the rows.
					mDataItems = response.getObj();
					if (mDataItems != null) {
						// 如果是空，隐藏右边完成
						if (mDataItems.isEmpty())
							hideMyRightText();
						// patientDeleteAll runs before the loop stores each item with
						// patientSave(item, "1"), so the store is refilled from this response on
						// every resume.
						mDao.patientDeleteAll();
						// A new adapter replaces the old one on every load, so the ListView drops
						// the views it had recycled.
						mAdapter = new GroupListViewAdapter(patientItems, InviteOrShareActivity.this);
						mContactLV.setAdapter(mAdapter);
						for (FriendItemEntity item : mDataItems) {
							// The name is uppercased before conversion, and the keys built below
							// are uppercased too, so every key compares in one case.
							String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
							// An entry with no pinyin gets "#" as its letter and "~~" as its key;
							// '~' is above 'Z', so these entries sort after every letter.
							if (TextUtils.isEmpty(pingYin)) {
								item.setFirstChar("#");
								item.setPinYin("~~");
							} else {
								item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
								// A one-character pinyin is doubled, so "X" becomes "XX". Every
								// person key is therefore at least two characters long, and
								// onLetterSelected relies on this to tell person rows from
								// one-character index rows.
								if (pingYin.length() == 1) {
									item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
								} else {
									item.setPinYin(pingYin.toUpperCase());
								}
							}
							mDao.patientSave(item, "1");
						}
						constructDataAndShow(mDataItems);
					}
				} else {
					Toast toast = Toast.makeText(InviteOrShareActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	// 获取朋友
	private void netGetDoctors(String groupid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupid", groupid);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorfriendslist", params, new TypeToken<List<FriendItemEntity>>() {
		}.getType(), new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {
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
			public void onSuccess(String code, ResponseParams<List<FriendItemEntity>> response) {
				super.onSuccess(code, response);
				if (response.getCode().equals("000")) {
					mDataItems = response.getObj();
					if (mDataItems != null) {
						// 如果是空，隐藏右边完成
						if (mDataItems.isEmpty())
							hideMyRightText();
						mAdapter = new GroupListViewAdapter(patientItems, InviteOrShareActivity.this);
						mContactLV.setAdapter(mAdapter);
						for (FriendItemEntity item : mDataItems) {
							String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
							// Same key derivation as in netGetPatients, except that empty pinyin
							// is tested with length() and no item is saved to mDao.
							if (pingYin.length() == 0) {
								item.setFirstChar("#");
								item.setPinYin("~~");
							} else {
								item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
								if (pingYin.length() == 1) {
									item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
								} else {
									item.setPinYin(pingYin.toUpperCase());
								}
							}
						}

					}
					// Called even when obj is null; constructDataAndShow then returns without
					// touching the rows.
					constructDataAndShow(mDataItems);
				} else {
					Toast toast = Toast.makeText(InviteOrShareActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	@Override
	public void onLetterSelected(char s) {
		showIndexText(s);
		// The loop scans every row and keeps overwriting the selection, so the last index row
		// whose letter is at or before s wins. Example: with headers A, C and F, choosing D moves
		// to C, choosing B moves to A, and a letter before A moves nowhere. The "~" header is
		// above every letter, so choosing a letter never lands on it.
		for (int i = 0; i < patientItems.size(); i++) {
			char iChar = patientItems.get(i).getPinYin().charAt(0);
			// The header count is added because the search header occupies list position 0.
			if (iChar <= s && patientItems.get(i).getPinYin().length() == 1) {
				mContactLV.setSelection(i + mContactLV.getHeaderViewsCount());
			}
		}
	}

	@Override
	public void onLetterCanceled() {
		hideIndexText();
	}

	private void hideIndexText() {
		mAlertTV.setVisibility(View.GONE);
		mAlertTV.setText("");
	}

	private void showIndexText(char s) {
		mAlertTV.setVisibility(View.VISIBLE);
		mAlertTV.setText(s + "");
	}

	private void constructDataAndShow(List<FriendItemEntity> lists) {
		// For an empty list the rows are cleared first. For a null list this returns early, so
		// patientItems and the adapter keep whatever rows they already hold.
		if (lists != null && lists.isEmpty()) {
			patientItems.clear();
			mAdapter.notifyDataSetChanged();
		}
		if ((lists == null || lists.size() == 0))
			return;
		// Holds the first character of each key, so each initial yields exactly one index row; all
		// entries without pinyin share "~".
		HashSet<String> firstCharSet = new HashSet<String>();
		patientItems.clear();
		for (FriendItemEntity entity : lists) {
			firstCharSet.add(String.valueOf(entity.getPinYin().charAt(0)));

			PatientItem pItem = new PatientItem();
			pItem.setData(entity);
			pItem.setPinYin(entity.getPinYin());
			pItem.setFirstPinYinChar(entity.getFirstChar());
			pItem.setItemType(1);
			patientItems.add(pItem);
		}
		// 每个首字母一个索引项
		for (String string : firstCharSet) {
			// Index rows carry no data entity. Their key is the bare initial, one character long.
			PatientItem pItem = new PatientItem();
			pItem.setPinYin(string);
			// The "~" key is shown as "#", the same letter given to entries without pinyin.
			if (string.equalsIgnoreCase("~")) {
				pItem.setFirstPinYinChar("#");
			} else {
				pItem.setFirstPinYinChar(string);
			}
			pItem.setItemType(0);
			patientItems.add(pItem);
		}
		// All keys are uppercase, so the case-insensitive pass decides almost every pair, and
		// compareTo only breaks ties between keys equal apart from case. An index key sorts before
		// its rows because it is their prefix: "C" comes before "CHEN", and "~" before "~~".
		Collections.sort(patientItems, new Comparator<PatientItem>() {

			@Override
			public int compare(PatientItem e1, PatientItem e2) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(e1.getPinYin(), e2.getPinYin());
				if (res == 0) {
					res = e1.getPinYin().compareTo(e2.getPinYin());
				}
				return res;
			}
		});
		// addData copies the sorted rows into the adapter's own list, which getItemViewType reads;
		// the list given to the constructor goes to AdapterBase.
		mAdapter.addData(patientItems);
		mAdapter.notifyDataSetChanged();
	}

	private class GroupListViewAdapter extends AdapterBase<PatientItem> {
		/**
		 * Separate copy of the rows, read only for view types. It is as current as the last
		 * addData call.
		 */
		private ArrayList<PatientItem> patientItems = new ArrayList<>();

		public GroupListViewAdapter(List<PatientItem> dataList, Context mContext) {
			super(dataList, mContext);
		}

		public void addData(ArrayList<PatientItem> items) {
			patientItems.clear();
			patientItems.addAll(items);
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is an index row and type 1 a person row, matching the two layouts inflated in
			// getView.
			return patientItems.get(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// Two types let the ListView recycle index views and person views separately, so any
			// convertView passed in already has the layout for the row's type.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatientItem item = getItem(position);
			int itemType = item.getItemType();
			// Views are inflated only when none is recycled. The person layout also depends on
			// mIsInvite, which stays fixed after initParam.
			if (convertView == null)
				switch (itemType) {
				case 0:
					convertView = getLayoutInflater().inflate(R.layout.team_invite_or_share_list_index_item, parent, false);
					break;
				case 1:
					if (mIsInvite)
						convertView = getLayoutInflater().inflate(R.layout.team_invite_search_item, parent, false);
					else
						convertView = getLayoutInflater().inflate(R.layout.team_share_patient_list_item, parent, false);
					break;
				}
			// Looked up for every row type, but used only for the row click listener of person
			// rows.
			RelativeLayout mContentRL = (RelativeLayout) obtainViewFromViewHolder(convertView, R.id.rl_content);
			// This is null for index rows, which carry no data, so it is used only in the type 1
			// branch.
			final FriendItemEntity friEntity = (FriendItemEntity) item.getData();
			switch (itemType) {
			case 0:
				TextView mItemIndexTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_main_index_tvName);
				mItemIndexTV.setText(item.getFirstPinYinChar());
				break;
			case 1:
				CheckBox mItemCB;
				if (mIsInvite) {
					mItemCB = (CheckBox) obtainViewFromViewHolder(convertView, R.id.doctor_item_check);
					AsyncCircleImageView mItemPhotoSV = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id.doctor_contact_portrait);
					TextView mItemNameTV = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
					TextView mItemHospNameTV = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_hospital);
					TextView mItemDeptNameTV = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_department);
					setWebImageViewAvatar(mItemPhotoSV, friEntity.getPhoto());
					mItemNameTV.setText(friEntity.getName());
					mItemHospNameTV.setText(friEntity.getHospname());
					mItemDeptNameTV.setText(friEntity.getDeptname());
					mItemPhotoSV.setOnClickListener(new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							Intent intent = new Intent(InviteOrShareActivity.this, DoctorInfoActivity_.class);
							intent.putExtra("rid", friEntity.getRid());
							intent.putExtra("name", friEntity.getName());
							intent.putExtra("doctorUserId", friEntity.getDoctoruserid());
							intent.putExtra("photo", friEntity.getPhoto());
							startActivity(intent);
						}
					});
				} else {
					mItemCB = (CheckBox) obtainViewFromViewHolder(convertView, R.id.patient_item_check);
					TextView mItemRemarkTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_type);
					TextView mItemNameTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_main_name);
					AsyncCircleImageView mItemPhotoSV = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id.patient_item_photo);
					TextView mItemInfoTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_age_sex);
					mItemRemarkTV.setText(friEntity.getRemark());
					mItemNameTV.setText(friEntity.getName());
					// Any value other than "男" gets the second style.
					if (friEntity.getSex().equals("男")) {
						mItemInfoTV.setText(friEntity.getAge() + "岁");
						mItemInfoTV.setBackgroundResource(R.drawable.boy_box_image);
						mItemInfoTV.setTextColor(getResources().getColor(R.color.boy_box_color));
					} else {
						mItemInfoTV.setText(friEntity.getAge() + "岁");
						mItemInfoTV.setBackgroundResource(R.drawable.gril_box_image);
						mItemInfoTV.setTextColor(getResources().getColor(R.color.girl_box_color));
					}
					setWebImageViewAvatar(mItemPhotoSV, friEntity.getPhoto());
					mItemPhotoSV.setOnClickListener(new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							Intent intent = new Intent(InviteOrShareActivity.this, PatientInfoActivity_.class);
							intent.putExtra("rid", friEntity.getRid());
							intent.putExtra("name", friEntity.getName());
							intent.putExtra("sex", friEntity.getSex());
							intent.putExtra("age", friEntity.getAge());
							intent.putExtra("agentid", friEntity.getAgentid());
							intent.putExtra("isIn", "1");
							intent.putExtra("photo", friEntity.getPhoto());
							// The photo opens the patient's detail page. Coming back resumes this
							// screen, which reloads the list while the ticks in mRelaids remain.
							startActivityForResult(intent, 0);
						}
					});
				}
				final CheckBox box = mItemCB;
				// Ticks are set from mRelaids on every bind; otherwise a recycled view would show
				// another row's tick.
				mItemCB.setChecked(mRelaids.contains(friEntity.getRelaid()));
				// A CheckBox toggles itself before its click listener runs, so isChecked already
				// holds the new state and the listener only copies it into mRelaids.
				mItemCB.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (box.isChecked()) {
							// 如果选中了，加入到分享或者邀请列表里
							mRelaids.add(friEntity.getRelaid());
						} else {
							if (mRelaids.contains(friEntity.getRelaid()))
								mRelaids.remove(friEntity.getRelaid());
						}
					}
				});
				// A tap elsewhere on the row toggles the box by hand and updates mRelaids the same
				// way, so both paths keep the box and the list in step.
				mContentRL.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (box.isChecked()) {
							box.setChecked(false);
							if (mRelaids.contains(friEntity.getRelaid()))
								mRelaids.remove(friEntity.getRelaid());
						} else {
							box.setChecked(true);
							mRelaids.add(friEntity.getRelaid());
						}

					}
				});
				break;
			}
			return convertView;
		}
	}

	/**
	 * Both row layouts load avatars through this method, passing the default portrait drawable to
	 * loadImageFromURL along with the URL.
	 */
	public void setWebImageViewAvatar(AsyncCircleImageView imageView, String url) {
		imageView.loadImageFromURL(url, R.drawable.default_list_user_portrait_ic);
	}
}
