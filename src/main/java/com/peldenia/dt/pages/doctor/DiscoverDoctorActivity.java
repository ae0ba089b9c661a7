/*
 * Shows a paged, pull-to-refresh list of doctors fetched from the server, under a header with
 * entries for new doctors, code scanning and adding from contacts, plus a search bar. initView
 * builds the header and list, then requests page 0. onRefresh resets the page counter, onLoadMore
 * reuses it, and the list response handler clears or appends to the shared list the adapter
 * renders. onResume fetches the new-doctor count into a static field shown as a badge, and that
 * count is returned to the caller when leaving by back press or the left view. Opening contacts is
 * gated by the READ_CONTACTS runtime permission through EasyPermissions.
 */
package com.peldenia.dt.pages.doctor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.AddFriendForSearchEntity;
import com.peldenia.dt.entities.DoctorListEntity;
import com.peldenia.dt.entities.NewDoctorsCountEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqUidEntity;
import com.peldenia.dt.pages.ScanCodeActivity;
import com.peldenia.dt.pages.contact.ContactActivity;
import com.peldenia.dt.widgets.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发现医生
 */
public class DiscoverDoctorActivity extends BaseActionBarActivity implements
		PullListView.IListViewListener, View.OnClickListener,EasyPermissions.PermissionCallbacks {

	/**
	 * Result extra key under which the new-doctor count string is handed back to the caller on
	 * back press or left-view click.
	 */
	public static final String ARG_NEW_DOCTOR_NUMM = "arg_new_doctor_numm";
	private static final int REQ_CODE_OPEN_ZXING = 2;
	/**
	 * The only request code acted on in onActivityResult; doctor info opened after a code lookup
	 * uses it, so a successful add closes this screen too.
	 */
	private static final int REQ_CODE_ADD_DOCTOR = 3;
	private static final int REQ_CODE_SEARCH_DOCTOR = 4;
	private static final int REQ_CODE_ITEM_DOCTOR = 5;
	private static final int REQ_PERMISSION_READ_CONTACT = 101;
	// 一屏数据量
	private static final int NUM = 15;
	/**
	 * Shared by reference with the adapter, which reads rows from it; the list handler clears or
	 * appends to it, then calls notifyDataSetChanged.
	 */
	private List<DoctorListEntity> list = new ArrayList<>();
	private LinearLayout newDoctor;
	private LinearLayout scanDoctor;
	private LinearLayout addDoctor;
	private LinearLayout searchDoctor;
	private TextView countText;
	private PullListView listView;
	private AllDoctorAdapter adapter;
	/**
	 * Zero-based page index sent as startpageno. It advances only when a full page of NUM rows
	 * arrives and resets to 0 on refresh; after two full pages of 15 it is 2.
	 */
	private int STARTPAGENO = 0;
	private View headerView;
	/**
	 * Static, so the last fetched count outlives any one instance of this activity; it starts at
	 * "0" and is what the result extra carries.
	 */
	private static String newDoctorcount = "0";
	private AddFriendForSearchEntity item;

	@Override
	protected View setMyContentView() {
		 return getLayoutInflater().inflate(R.layout.discover_doctor_activity, null);
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("查找医生");
		setMyTextViewRight("筛选");

		headerView = getLayoutInflater().inflate(
				R.layout.discover_doctor_header_layout, null);
		newDoctor = (LinearLayout) headerView
				.findViewById(R.id.discover_new_doctor);
		scanDoctor = (LinearLayout) headerView
				.findViewById(R.id.discover_scan_doctor);
		addDoctor = (LinearLayout) headerView
				.findViewById(R.id.discover_add_doctor);
		countText = (TextView) headerView.findViewById(R.id.message_count);
		newDoctor.setOnClickListener(this);
		scanDoctor.setOnClickListener(this);
		addDoctor.setOnClickListener(this);

		searchDoctor = (LinearLayout) findViewById(R.id.search_layout);
		searchDoctor.setOnClickListener(this);
		listView = (PullListView) findViewById(R.id.list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setPullListener(this);
		listView.setDividerHeight(0);
		adapter = new AllDoctorAdapter(list, this);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// Starts at page 0 with the loading view shown; the list callback's onFinish hides it and
		// stops both pull indicators whether or not the request succeeds.
		STARTPAGENO = 0;
		showLoadingView();
		obtainDoctorList();
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		// Both the right text and the right view open the filter screen, without expecting a
		// result.
		Intent x = new Intent(this, FilterDoctorActivity.class);
		startActivity(x);
	}

	@Override
	public void clickMyRightView() {
		super.clickMyRightView();
		Intent x = new Intent(this, FilterDoctorActivity.class);
		startActivity(x);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 makes the success handler clear the old rows, and load-more is
		// re-enabled because an earlier short page may have turned it off.
		STARTPAGENO = 0;
		listView.setPullLoadEnable(true);
		obtainDoctorList();
	}

	@Override
	public void onLoadMore() {
		// Reuses the current STARTPAGENO, which the last full page already advanced.
		obtainDoctorList();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the analytics agent before dispatching on the view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.search_layout:
			Intent ix = new Intent(this, SearchDoctorResultActivity.class);
			ix.putExtra("IS_FROM", 4106);
			startActivityForResult(ix, REQ_CODE_SEARCH_DOCTOR);
			// Passing 0 for both animations shows the search screen with no transition.
			overridePendingTransition(0, 0);
			break;
		case R.id.discover_new_doctor:
			startActivity(new Intent(this, NewDoctorActivity.class));
			break;
		case R.id.discover_scan_doctor:
			startActivityForResult(new Intent(this, ScanCodeActivity.class),
					REQ_CODE_OPEN_ZXING);
			break;
		case R.id.discover_add_doctor:
			// Goes through the permission check rather than opening contacts directly.
			openContacts();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a successful add is handled: this screen passes RESULT_OK to its own caller and
		// finishes; every other request code and result is ignored.
		case REQ_CODE_ADD_DOCTOR:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
		// rerun any @AfterPermissionGranted method for the request code.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		ToastUtils.makeTextOnceShow(this,"授权成功");
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		ToastUtils.makeTextOnceShow(this,"授权失败");
		// If the user chose never to be asked again, this shows a dialog, built from the string
		// resources, that points to the app settings.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
				getString(R.string.permission_title),
				R.string.permission_setting, R.string.permission_cancel,
				null, perms);
	}
	/**
	 * Reached from the add-doctor click and again from EasyPermissions after a grant. With the
	 * permission it opens contacts with add_patient set to false; without it, it requests the
	 * permission.
	 */
	@AfterPermissionGranted(REQ_PERMISSION_READ_CONTACT)
	public void openContacts(){
		String perm = Manifest.permission.READ_CONTACTS;
		if (EasyPermissions.hasPermissions(this,perm)) {
			// 检测到应用有联系人读取权限
			Bundle bundle = new Bundle();
			bundle.putBoolean("add_patient", false);
			Intent intent = new Intent(this, ContactActivity.class)
					.putExtras(bundle);
			startActivity(intent);
		}else {
			EasyPermissions.requestPermissions(this, "请求权限",
					REQ_PERMISSION_READ_CONTACT, perm);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the badge is refetched whenever a screen opened from here
		// closes.
		obtainNewDoctorsCount();
	}

	/**
	 * A response with code "000" updates the badge, and any other code leaves it unchanged. A null
	 * object or empty count hides the badge; INVISIBLE keeps its layout space.
	 */
	private synchronized void obtainNewDoctorsCount() {
		String url = Config.getServerUrlPrefix() + "app/v1/duser";
		String operNo = "newdoctorfriendscount";

		httpPost(url, operNo, null, NewDoctorsCountEntity.class,
				new HttpResponseHandler<ResponseParams<NewDoctorsCountEntity>>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(ResponseParams<NewDoctorsCountEntity> t) {
						super.onSuccess(t);

						if ("000".equals(t.getCode())) {
							if (t.getObj() != null
									&& !TextUtils.isEmpty(t.getObj()
											.getCount())) {

								newDoctorcount = t.getObj().getCount();
								if (countText != null) {
									// The check is on string length, so any count of three or more
									// characters, such as "100", shows "99+", while "7" shows as
									// is and "0" hides the badge.
									if (newDoctorcount.length() > 2) {
										countText.setText("99+");
										countText.setVisibility(View.VISIBLE);
									} else {
										if ("0".equals(newDoctorcount)) {
											countText
													.setVisibility(View.INVISIBLE);
										} else {
											countText.setText(newDoctorcount);
											countText
													.setVisibility(View.VISIBLE);
										}
									}
								}
							} else {
								if (countText != null) {
									countText.setVisibility(View.INVISIBLE);
								}
							}
						}

					}
				});

	}

	/**
	 * 获取医生列表
	 */
	private void obtainDoctorList() {
		// Both parameters are sent as strings: the page size NUM and the current page index.
		Map<String, String> map = new HashMap<String, String>();
		map.put("num", NUM + "");
		map.put("startpageno", STARTPAGENO + "");
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorlist",
				map, new TypeToken<List<DoctorListEntity>>() {
				}.getType(),
				new HttpResponseHandler<ResponseParams<List<DoctorListEntity>>>() {

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();

						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onSuccess(String code, ResponseParams<List<DoctorListEntity>> t) {
						super.onSuccess(code, t);
						// Rows change only on code "000" with a non-null list; otherwise they stay
						// as they were, while onFinish still stops the indicators.
						if ("000".equals(t.getCode())
								&& t.getObj() != null) {
							if (null == list) {
								list = new ArrayList<DoctorListEntity>();
							}
							// Page 0 means a first load or a refresh, so earlier rows are dropped
							// before appending.
							if (STARTPAGENO == 0) {
								// 清空List,下拉刷新
								list.clear();
							}
							// 每页15条
							if (t.getObj().size() < NUM) {
								listView.setPullLoadEnable(false);
							} else {
								STARTPAGENO++;
							}
							list.addAll(t.getObj());
							adapter.notifyDataSetChanged();
						}
					}

				});
	}

	/**
	 * 获取二维码结果
	 *
	 * @param result 二维码内容
	 */
	private void obtainDataFromServer(String result) {
		// Sends the scanned content as uid with type "qrcode". On a match it opens doctor info
		// with rid and doctorUserId under REQ_CODE_ADD_DOCTOR; otherwise it toasts the server's
		// message.
		GetSpecialtyReqUidEntity req = new GetSpecialtyReqUidEntity();
		req.setType("qrcode");
		req.setUid(result);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
				"searchdoctorbyplatformnoorphone", req,
				AddFriendForSearchEntity.class,
				new HttpResponseHandler<ResponseParams<AddFriendForSearchEntity>>() {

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
					public void onSuccess(String code, ResponseParams<AddFriendForSearchEntity> t) {
						super.onSuccess(code, t);
						if (t.getCode().equals("000")) {
							item = t.getObj();
							if (item != null) {
								Bundle b = new Bundle();
								b.putString("rid",
										item.getRid());
								b.putString("doctorUserId",
										item.getDoctoruserid());
								startActivityForResult(new Intent(
										DiscoverDoctorActivity.this,
										DoctorInfoActivity_.class).putExtras(b),REQ_CODE_ADD_DOCTOR);
							}
						} else {
							showToast(t.getMsg(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Reuses convertView when given, then fills the avatar, name, title and hospital line from the
	 * row at that position. Clicking a row opens doctor info under REQ_CODE_ITEM_DOCTOR, which
	 * onActivityResult does not act on.
	 */
	public class AllDoctorAdapter extends AdapterBase<DoctorListEntity> {
		/** 异步显示图片 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.default_doctor_portrait)
				.showImageOnLoading(R.drawable.default_doctor_portrait)
				.showImageOnFail(R.drawable.default_doctor_portrait).build();

		public AllDoctorAdapter(List<DoctorListEntity> mDataList, Context context) {
			super(mDataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.discover_doctor_list_item, parent, false);
			}
			CustomImageView avatar = (CustomImageView) convertView
					.findViewById(R.id.doctor_avatar);
			TextView name = (TextView) convertView
					.findViewById(R.id.doctor_name);
			TextView title = (TextView) convertView
					.findViewById(R.id.doctor_title);
			TextView hospital = (TextView) convertView
					.findViewById(R.id.doctor_hospital);
			// Reads from the activity's list field directly.
			final DoctorListEntity data = list == null ? null : list
					.get(position);
			if (null != data) {
				avatar.loadImageFromURL(data.getPhoto(),
						R.drawable.default_doctor_portrait);
				name.setText(data.getName());
				title.setText(data.getTitle());
				// The tab appears only when a hospital is present: hospital "A" with dept "B"
				// gives "A\tB", and an empty hospital gives just the dept.
				hospital.setText(data.getHospital()
						+ (TextUtils.isEmpty(data.getHospital()) ? "" : "\t")
						+ data.getDept());
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Bundle b = new Bundle();
					b.putString("rid", data.getRid());
					b.putString("doctorUserId",
							data.getDoctoruserid());
					Intent i = new Intent(DiscoverDoctorActivity.this,
							DoctorInfoActivity_.class);
					i.putExtras(b);
					startActivityForResult(i,REQ_CODE_ITEM_DOCTOR);
				}
			});
			return convertView;
		}
	}

	@Override
	public void clickMyLeftView() {
		// The left view and back both return RESULT_OK with the current count. The result is set
		// before the superclass call so it is in place when the activity finishes.
		Intent data = new Intent();
		data.putExtra(ARG_NEW_DOCTOR_NUMM, newDoctorcount);
		setResult(RESULT_OK, data);
		super.clickMyLeftView();
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(ARG_NEW_DOCTOR_NUMM, newDoctorcount);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
}
