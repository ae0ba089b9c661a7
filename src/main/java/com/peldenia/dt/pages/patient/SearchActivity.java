/*
 * Searches the locally stored friend list by name as the user types and lists the matches. Each
 * text change runs a LIKE query through the ORMLite dao, maps the rows to FriendShowItemEntity,
 * drops duplicates by rid and swaps the result into items, which backs the list adapter. A tap
 * opens a patient or doctor detail screen depending on the isPatient extra. A RESULT_OK from that
 * screen is passed back before this screen closes. Every exit goes through back(), which hides the
 * keyboard and finishes without a transition animation.
 */
package com.peldenia.dt.pages.patient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.utils.DensityUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseDtActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout mRootLayout;
	private EditText mSearchEdit;
	private TextView mCloseBtn;
	private ListView mListView;
	private TextView mTextView;
	/**
	 * Extra keys read in initParam. The value under ARG_IS_PATIENT picks the detail screen in
	 * onItemClick: 1 for a patient and 2 for a doctor.
	 */
	public static final String ARG_TYPE = "type";
	public static final String ARG_IS_PATIENT = "isPatient";
	private Dao<FriendItemEntity, Integer> dao;
	private SearchListViewAdapter mAdapter;
	private PatientDao mDao;
	/**
	 * The shown results, handed to every adapter. itemsLocal is the scratch list that holds one
	 * query's rows before duplicates are removed.
	 */
	private List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
	private List<FriendShowItemEntity> itemsLocal = new ArrayList<FriendShowItemEntity>();
	private InputMethodManager inputMethodManager;
	private String type;
	/**
	 * Stays 0 when the intent has no extras or lacks the key. With 0, a tap on a result opens
	 * nothing.
	 */
	private int isPatient;

	/**
	 * Builds a fresh single-line TextView for each row instead of reusing convertView. A null item
	 * leaves the row blank but still sized.
	 */
	class SearchListViewAdapter extends AdapterBase<FriendShowItemEntity> {
		public SearchListViewAdapter(List<FriendShowItemEntity> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = null;
			view = new TextView(getContext());
			FriendShowItemEntity item = null;
			if (getItem(position) != null) {
				item = getItem(position);
			}
			if (item != null) {
				view.setText(item.getName());
			}
			view.setTextSize(15);
			// The row height is 35 dp converted with DensityUtil, while the padding values below
			// are raw pixels.
			int height = DensityUtil.dip2px(SearchActivity.this, 35);
			view.setHeight(height);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextColor(Color.BLACK);
			view.setPadding(48, 10, 10, 10);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initParam() {
		super.initParam();
		mDao = new PatientDao(this, "1");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString(ARG_TYPE);
			isPatient = extras.getInt(ARG_IS_PATIENT);
		}
		if (isPatient == 1) {

		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	protected void initView() {
		super.initView();
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		mSearchEdit = (EditText) findViewById(R.id.patient_search_edittext);
		mListView = (ListView) findViewById(R.id.patient_search_list_view);
		mCloseBtn = (TextView) findViewById(R.id.patient_search_finish);
		mTextView = (TextView) findViewById(R.id.search_over);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				back();
			}
		});
		mAdapter = new SearchListViewAdapter(items, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Friends come from the local ORMLite table, so the search only covers rows that are
		// already stored.
		dao = OrmDBHelper.getHelper(this).getDoctorFriendsDao();
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text skips the query and leaves items unchanged, so the visibility step
				// below still reflects the last results.
				if (!s.toString().equals("")) {
					itemsLocal.clear();
					// Wraps the text for a substring match: typing "li" gives "%li%", which
					// matches any name that contains li.
					String valueGoal = "%" + s.toString() + "%";
					QueryBuilder<FriendItemEntity, Integer> qb = dao.queryBuilder();
					QueryBuilder<FriendItemEntity, Integer> distinct = null;
					try {
						distinct = qb.distinct();
						Where<FriendItemEntity, Integer> where = distinct.where();
						where.like("name", valueGoal);
						PreparedQuery<FriendItemEntity> prepare = distinct.prepare();
						List<FriendItemEntity> query = dao.query(prepare);
						for (FriendItemEntity info : query) {
							itemsLocal.add(FriendShowItemEntity.parese(info));
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// de-duplicate by rid
					Map<String, FriendShowItemEntity> setItem = new HashMap<String, FriendShowItemEntity>();
					// A later row with the same rid replaces an earlier one. The list order
					// follows the HashMap's iteration, not the query's.
					for (FriendShowItemEntity entity : itemsLocal) {
						setItem.put(entity.getRid(), entity);
					}
					items.clear();
					items.addAll(setItem.values());
				}
				// Any results show the list and hide the empty-result text; no results show the
				// text instead.
				if (items.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new SearchListViewAdapter(items, SearchActivity.this);
					mListView.setAdapter(mAdapter);
					mTextView.setVisibility(View.GONE);
				} else {
					mTextView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected View setMyActionBarView() {
		return null;
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.patient_search_activity, null);
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Each branch copies the tapped row's fields into extras for the detail screen. position
		// indexes items, which is the list the current adapter shows.
		if (isPatient == 1) {
			// 患者
			Intent intent = new Intent(this, PatientInfoActivity_.class);
			intent.putExtra("rid", items.get(position).getRid());
			intent.putExtra("name", items.get(position).getName());
			intent.putExtra("sex", items.get(position).getSex());
			intent.putExtra("age", items.get(position).getAge());
			intent.putExtra("agentid", items.get(position).getAgentid());
			intent.putExtra("isIn", "1");
			intent.putExtra("photo", items.get(position).getPhoto());
			startActivityForResult(intent, 0);
		} else if (isPatient == 2) {
			// 医生
			Intent intent = new Intent(this, DoctorInfoActivity_.class);
			intent.putExtra("rid", items.get(position).getRid());
			intent.putExtra("name", items.get(position).getName());
			intent.putExtra("photo", items.get(position).getPhoto());
			intent.putExtra("doctorUserId", items.get(position).getDoctoruserid());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Any RESULT_OK from a detail screen is forwarded to this screen's caller, and the search
	 * closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			back();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// The keyboard is hidden while mSearchEdit still has a window token, which is before
		// finish runs.
		inputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		SearchActivity.this.finish();
		// Passing zero for both animations turns off the closing transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Pads the root layout only on KitKat or later. mRootLayout is set in initView, so on those
	 * versions calling this before initView throws a NullPointerException.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setPadding(int left, int top, int right, int bottom) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mRootLayout.setPadding(left, top, right, bottom);
		}
	}
}
