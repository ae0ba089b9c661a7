/*
 * Shows a paged list of doctors from the server, either narrowed by the city, hospital, department
 * and title filters passed in the starting Intent or found by a typed keyword. initParam reads the
 * filters and the mode, and initView wires the list, search box and header; in filter mode
 * initView also sends the first request. obtainDoctorList posts the current filters, keyword and
 * page number, and its callback replaces or appends rows in the list that AllDoctorAdapter draws.
 * Pull-to-refresh resets the page to 0, while load-more reuses the page counter that the last full
 * page advanced. A scanned QR result is parsed into an id, looked up on the server, and the
 * matching doctor's detail screen is opened.
 */
package com.peldenia.dt.pages.doctor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.AddFriendForSearchEntity;
import com.peldenia.dt.entities.DoctorListEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqUidEntity;
import com.peldenia.dt.utils.Base64Uitl;
import com.peldenia.dt.widgets.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @todo 搜索医生结果展示
 */
public class SearchDoctorResultActivity extends BaseActionBarActivity implements
		PullListView.IListViewListener, View.OnClickListener {

	/**
	 * Values for the IS_FROM extra. FROM_FILTER, which is also the default when the extra is
	 * absent, loads at once with the passed filters; FROM_BAR shows the search box and waits for a
	 * keyword.
	 */
	public static final int FROM_BAR = 4106;
	public static final int FROM_FILTER = 4107;
	public static final String IS_FROM = "IS_FROM";
	private int isFromWhere = FROM_FILTER;
	public static final String ARG_NEW_DOCTOR_NUMM = "arg_new_doctor_numm";
	/**
	 * Returned under ARG_NEW_DOCTOR_NUMM in onBackPressed; nothing in this class changes it from
	 * "0".
	 */
	private static String newDoctorcount = "0";
	private LinearLayout label;
	private PullListView listView;
	private AllDoctorAdapter adapter;
	/**
	 * Handed to AllDoctorAdapter and also read directly in getView, so rows change by mutating
	 * this list in place and then calling notifyDataSetChanged.
	 */
	private List<DoctorListEntity> list = new ArrayList<DoctorListEntity>();
	private List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
	/**
	 * Page size sent as "num"; a response with fewer rows than this marks the last page.
	 */
	private static final int NUM = 15;
	/**
	 * Zero-based page index sent as "startpageno". Page 0 means a fresh load that clears the list,
	 * and the index only advances after a full page arrives.
	 */
	private int STARTPAGENO = 0;
	/**
	 * Request codes matched in onActivityResult; a RESULT_OK for REQ_CODE_ADD_DOCTOR makes this
	 * screen close with RESULT_OK as well.
	 */
	private static final int REQ_CODE_ADD_DOCTOR = 3;
	private static final int REQ_CODE_ITEM_DOCTOR = 5;
	private static final int REQ_CODE_OPEN_ZXING = 2;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(
				R.layout.search_doctor_result_activity, null);
	}

	@Override
	protected View setMyActionBarView() {
		return getLayoutInflater().inflate(
				R.layout.search_doctor_result_title, null);
	}

	@Override
	protected void initView() {
		super.initView();
		// 顶部条，用来提供搜索条件摘要
		label = (LinearLayout) findViewById(R.id.search_layout_label);
		// 结果列表
		listView = (PullListView) findViewById(R.id.result_list_view);
		// 打开下拉刷新
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setPullListener(this);
		listView.setDividerHeight(0);
		// 获取到顶部条
		inputLabel = (TextView) findViewById(R.id.input_label);
		// 设置适配器和监听事件
		adapter = new AllDoctorAdapter(list, this);
		listView.setAdapter(adapter);
		// Starts from page 0 so that the first response replaces rows instead of appending them.
		STARTPAGENO = 0;
		lay_deafult_head = findViewById(R.id.lay_deafult_head);
		lay_search = findViewById(R.id.lay_search);
		// 设置提示语
		setTipsView();
		findViewById(R.id.image_left_1).setOnClickListener(this);
		findViewById(R.id.image_left).setOnClickListener(this);
		discover_search_delete = findViewById(R.id.discover_search_delete);
		discover_search_delete.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.discover_search_content);
		searchEdit.setHint(getResources().getString(
				R.string.search_doctor_info_hint));
		searchEdit.addTextChangedListener(mTextWatcher);
		// The keyboard's search key runs handleSearch, and returning true consumes the action.
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							handleSearch();
							return true;
						}
						return false;
					}
				});
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);

		// Filter mode shows the default header and loads straight away; bar mode shows the search
		// box and sends nothing until a keyword is entered.
		if (isFromWhere == FROM_FILTER) {
			lay_deafult_head.setVisibility(View.VISIBLE);
			lay_search.setVisibility(View.GONE);
			// 获取医生列表
			obtainDoctorList();
		} else {
			lay_deafult_head.setVisibility(View.GONE);
			lay_search.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes every space from the typed text, so "li  ming" becomes "liming". Empty text only
	 * hides the clear button; otherwise the text becomes code and a fresh keyword search starts
	 * from page 0.
	 */
	private void handleSearch() {
		String searchDoctorName = searchEdit.getText().toString()
				.replaceAll(" ", "");
		if (TextUtils.isEmpty(searchDoctorName)) {
			discover_search_delete.setVisibility(View.INVISIBLE);
		} else {
			code = searchDoctorName;
			obtainDoctorListByCode();
			discover_search_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps code in step with the box as the user types but sends no request. When the box becomes
	 * empty, code keeps its last non-empty value.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = searchEdit.getText().toString().replaceAll(" ", "");
			if (TextUtils.isEmpty(str)) {
				discover_search_delete.setVisibility(View.INVISIBLE);
			} else {
				code = str;
				discover_search_delete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 将医生的的条件放到 view层，用于成功获取数据后知道 现在有哪些筛选，方便放到下次查询中
	private String cid, cityName, hospName, hospId, departName, departId,
			titleName, titleId;
	private TextView inputLabel;

	/**
	 * Joins the non-empty filter names, each followed by a space. For example, city "A" and title
	 * "B" give "A B " after the prefix. If every name is empty, the header label is hidden.
	 */
	private void setTipsView() {
		StringBuilder sb = new StringBuilder();
		// 根据 是否有值，判断是否 显示顶部 label
		if (!TextUtils.isEmpty(cityName)) {
			sb.append(cityName).append(" ");
		}
		if (!TextUtils.isEmpty(hospName)) {
			sb.append(hospName).append(" ");
		}
		if (!TextUtils.isEmpty(departName)) {
			sb.append(departName).append(" ");
		}
		if (!TextUtils.isEmpty(titleName)) {
			sb.append(titleName).append(" ");
		}
		if (TextUtils.isEmpty(sb.toString())) {
			inputLabel.setText("");
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			inputLabel.setText("精准查找: " + sb.toString());
		}
	}

	/**
	 * Clears every filter id and name so that a keyword search is not narrowed by earlier filters.
	 * It then resets to page 0, re-enables load-more (a short last page may have turned it off),
	 * requests data and refreshes the header, which hides because no filters remain.
	 */
	private void obtainDoctorListByCode() {
		cid = "";
		cityName = "";
		hospId = "";
		hospName = "";
		departId = "";
		departName = "";
		titleId = "";
		titleName = "";
		STARTPAGENO = 0;
		listView.setPullLoadEnable(true);
		obtainDoctorList();
		setTipsView();
	}

	@Override
	public void clickMyLeftView() {
		// 返回上一页
		back();
	}

	/**
	 * Resets to page 0 so the callback clears the old rows. In bar mode the indicators stop at
	 * once, and a request is sent only when a keyword exists.
	 */
	@Override
	public void onRefresh() {
		STARTPAGENO = 0;
		listView.setPullLoadEnable(true);
		if (isFromWhere == FROM_FILTER) {
			obtainDoctorList();
		} else {
			listView.stopRefresh();
			listView.stopLoadMore();
			if (!TextUtils.isEmpty(code)) {
				obtainDoctorList();
			}
		}
	}

	/**
	 * Requests the page held in STARTPAGENO, which the last full page advanced; bar mode needs a
	 * keyword first.
	 */
	@Override
	public void onLoadMore() {
		if (isFromWhere == FROM_FILTER) {
			obtainDoctorList();
		} else {
			listView.stopRefresh();
			listView.stopLoadMore();
			if (!TextUtils.isEmpty(code)) {
				obtainDoctorList();
			}
		}
	}

	/**
	 * Filter names that are null or empty become "", so setTipsView works with plain strings. The
	 * ids are kept as given and are sent as request params unchanged.
	 */
	@Override
	protected void initParam() {
		super.initParam();
		// 获取所传参数
		cid = getIntent().getStringExtra("arg_search_cid");
		hospId = getIntent().getStringExtra("arg_search_hospid");
		departId = getIntent().getStringExtra("arg_search_deptid");
		titleId = getIntent().getStringExtra("arg_search_titleid");
		cityName = getIntent().getStringExtra("arg_search_cname");
		hospName = getIntent().getStringExtra("arg_search_hospname");
		departName = getIntent().getStringExtra("arg_search_deptname");
		titleName = getIntent().getStringExtra("arg_search_titlename");
		inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		cityName = TextUtils.isEmpty(cityName) ? "" : cityName;
		hospName = TextUtils.isEmpty(hospName) ? "" : hospName;
		departName = TextUtils.isEmpty(departName) ? "" : departName;
		titleName = TextUtils.isEmpty(titleName) ? "" : titleName;

		// A missing extra selects filter mode.
		isFromWhere = getIntent().getIntExtra(IS_FROM, FROM_FILTER);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_OPEN_ZXING:
			if (resultCode == RESULT_OK && data != null) {
				// Two QR formats are recognised. Any exception thrown while parsing or decoding
				// them ends in the toast below.
				String result = data.getStringExtra("scan_result_value");
				try {
					String codeEncodeBy64 = "";
					String tempUid = "";

					// 带 platformNo 参数的二维码
					if (result.contains("platformNo=")) {
						// Takes the text after the first "?" and uses the piece after
						// "platformNo=", so "x?platformNo=123" yields "123".
						tempUid = result.substring(
								result.indexOf("?") + 1, result.length()).split(
								"platformNo=")[1];
						// Base64 编码的二维码
					} else if (result.contains("app.vendor.example?")) {
						// The text after the prefix is Base64-decoded, and the uid is the decoded
						// text starting two characters after its first "D".
						codeEncodeBy64 = result
								.split("http://app.vendor.example\\?")[1];
						String targetString = new String(
								Base64Uitl.decode(codeEncodeBy64));
						tempUid = targetString.substring(
								targetString.indexOf("D") + 2,
								targetString.length());
					}
					obtainDataFromServer(tempUid);

				} catch (Exception e) {
					Log.e(TAG,
							"DoctorMainFragment : not a base64 string...");
					if (this != null) {
						Toast.makeText(this, "不支持的二维码", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case REQ_CODE_ADD_DOCTOR:
			// Passes the success on to this screen's caller and closes without an animation.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, then finishes without a transition; unlike onBackPressed, it sets no
	 * result.
	 */
	private void back() {
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
				0);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Sends the current page, the filter ids and the keyword. In filter mode code stays null until
	 * a keyword is typed; after a keyword search the filter ids are "".
	 */
	private void obtainDoctorList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("num", NUM + "");
		params.put("startpageno", STARTPAGENO + "");
		params.put("cid", cid);
		params.put("hospid", hospId);
		params.put("deptid", departId);
		params.put("titleid", titleId);
		params.put("code", code);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorlist",
				params, new TypeToken<List<DoctorListEntity>>() {
				}.getType(),
				new HttpResponseHandler<ResponseParams<List<DoctorListEntity>>>() {

					// Ends the loading view and both pull indicators once the request is done.
					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onStart() {
						super.onStart();
						// 显示进度条
						if (STARTPAGENO == 0) {
							showLoadingView();
						}
					}

					@Override
					public void onSuccess(String code,
							ResponseParams<List<DoctorListEntity>> response) {
						super.onSuccess(code, response);
						// Only code "000" updates the list; other codes leave it unchanged.
						if ("000".equals(response.getCode())) {
							if (response.getObj() != null) {
								if (list == null) {
									list = new ArrayList<DoctorListEntity>();
								}
								// A page-0 response replaces the rows; later pages are appended.
								if (STARTPAGENO == 0) {
									list.clear();
								}
								// With NUM 15, a 15-row reply moves the page to 1 for the next
								// load-more. A 9-row reply disables load-more and leaves the page
								// where it is.
								if (response.getObj().size() < NUM) {
									listView.setPullLoadEnable(false);
								} else {
									STARTPAGENO++;
								}
								list.addAll(response.getObj());
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Reuses convertView when given and binds each row by position from the activity's list.
	 */
	public class AllDoctorAdapter extends AdapterBase<DoctorListEntity> {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.default_doctor_portrait)
				.showImageOnLoading(R.drawable.default_doctor_portrait)
				.showImageOnFail(R.drawable.default_doctor_portrait).build();

		public AllDoctorAdapter(List<DoctorListEntity> mDataList,
				Context context) {
			super(mDataList, context);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.discover_doctor_list_item, parent, false);
			}
			CustomImageView avatar = (CustomImageView) convertView
					.findViewById(R.id.doctor_avatar);
			TextView name = (TextView) convertView.findViewById(R.id.doctor_name);
			TextView title = (TextView) convertView.findViewById(R.id.doctor_title);
			TextView hospital = (TextView) convertView
					.findViewById(R.id.doctor_hospital);
			final DoctorListEntity item = list==null?null:list.get(position);
			if (item != null) {
				avatar.loadImageFromURL(item.getPhoto(), R.drawable.default_doctor_portrait);
				name.setText(item.getName());
				title.setText(item.getTitle());
				hospital.setText(item.getHospital() + "\t" + item.getDept());
			}
			// The listener is attached again on every bind, so it captures the current row's item.
			// It passes rid and doctorUserId to the detail screen.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 打开医生详情
					Bundle bundle = new Bundle();
					bundle.putString("rid", item.getRid());
					bundle.putString("doctorUserId", item.getDoctoruserid());
					Intent intent = new Intent(SearchDoctorResultActivity.this,
							DoctorInfoActivity_.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQ_CODE_ITEM_DOCTOR);
				}
			});

			return convertView;
		}

	}

	/** 扫描二维码获取医生对象返回的实体对象 */
	private AddFriendForSearchEntity item;

	/**
	 * Sends the scanned uid with type "qrcode". A "000" reply with a doctor opens the detail
	 * screen under REQ_CODE_ADD_DOCTOR, so a RESULT_OK from it also closes this screen; other
	 * codes show the server's message.
	 */
	private void obtainDataFromServer(String uid) {
		GetSpecialtyReqUidEntity request = new GetSpecialtyReqUidEntity();
		request.setType("qrcode");
		request.setUid(uid);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
				"searchdoctorbyplatformnoorphone",
				request,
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
					public void onSuccess(String code,
							ResponseParams<AddFriendForSearchEntity> response) {
						super.onSuccess(code, response);
						if (response.getCode().equals("000")) {
							item = response.getObj();

							if (item != null) {
								Bundle bundle = new Bundle();

								bundle.putString("rid", item.getRid());
								bundle.putString("doctorUserId",
										item.getDoctoruserid());

								if (response.getCode().equals("000")) {
									startActivityForResult(
											new Intent(
													SearchDoctorResultActivity.this,
													DoctorInfoActivity_.class)
													.putExtras(bundle),
											REQ_CODE_ADD_DOCTOR);
								}
							}
						} else {
							showToast(response.getMsg(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private View lay_deafult_head;
	private EditText searchEdit;
	private View discover_search_delete;
	private InputMethodManager inputMethodManager;
	private String code;
	private View lay_search;

	/**
	 * Clearing empties both code and the box; the resulting onTextChanged then hides the clear
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.discover_search_delete:
			code = "";
			searchEdit.setText("");
			break;
		case R.id.image_left_1:
		case R.id.image_left:
			back();
			break;
		}
	}

	/**
	 * Returns RESULT_OK with newDoctorcount before finishing, unlike the title-bar buttons, which
	 * go through back().
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(ARG_NEW_DOCTOR_NUMM, newDoctorcount);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
}
