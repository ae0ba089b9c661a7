/*
 * Search input screen that lists past search terms, filters them as the user types, and hands the
 * chosen term back to the caller through setResult and finish. History queries fill the shared
 * histories list on the calling thread, then a historyHandler message copies up to ten entries
 * into the adapter and shows or hides the clear-history footer. Submitting a non-empty term stores
 * it on a background thread, while picking a history row returns it without storing. A term passed
 * in under SEARCH_CODE prefills the box.
 */
package com.peldenia.dt.pages.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.TintUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.db.SearchDoctorHistoryDao;
import com.peldenia.dt.entities.DoctorSearchHistoryEntity;
import com.peldenia.dt.utils.CountUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorActivity extends BaseActionBarActivity {

	/**
	 * The same key carries the prefill term in and the chosen term back out in the result Intent.
	 */
	public static final String SEARCH_CODE = "code";

	// 历史记录数据库操作
	private SearchDoctorHistoryDao historyDao;
	// 历史记录列表适配器
	private SearchHistoryAdapter historyAdapter;
	// 历史记录数据
	private final List<DoctorSearchHistoryEntity> histories = new ArrayList<>();
	// 清空历史记录View
	private TextView mClearHistoryListTV;
	private EditText searchEdit;
	private ImageView searchDelete;

	private String code = "";
	private TextView searchText;
	private LinearLayout mHistoryListFootLayout;
	private ListView listView;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.search_activity, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only histories is filled here; the list view is updated later, when historyHandler
		// handles the message.
		getHistoryData();
	}

	@Override
	protected void initParam() {
		super.initParam();
		CountUtil.getInstance().OnStartCount(this);
		// getStringExtra returns null when the extra is absent, replacing the "" default. The
		// TextUtils.isEmpty check in initView covers that case.
		code = getIntent().getStringExtra(SEARCH_CODE);

	}

	@Override
	protected void initView() {
		super.initView();
		// The base action bar is hidden; the layout's own back image takes its place.
		getMyActionBarView().setVisibility(View.GONE);
		ImageView imageView = (ImageView)findViewById(R.id.discover_back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// When an input connection is active, the keyboard is closed before finishing so
				// it does not stay over the previous screen.
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(
							v.getWindowToken(),
							0);
				}
				finish();
				// Passing 0 for both animations makes the screen close without a transition.
				overridePendingTransition(0, 0);
			}

		});
		searchText = (TextView) findViewById(R.id.search_text);
		mHistoryListFootLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.discover_search_history_list_foot, null);
		listView =(ListView)findViewById(R.id.search_list);
		searchEdit = (EditText) findViewById(R.id.discover_search_content);
		searchDelete = (ImageView) findViewById(R.id.discover_search_delete);
		Drawable drawableDelete = TintUtils.tintDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search_delete, getTheme()), ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.theme_color, getTheme())));
		searchDelete.setImageDrawable(drawableDelete);

		// The footer is added before setAdapter; older ListView versions accept footers only in
		// that order.
		listView.addFooterView(mHistoryListFootLayout);
		// The adapter starts with its own empty list and is filled only by historyHandler.
		historyAdapter = new SearchHistoryAdapter(new ArrayList<DoctorSearchHistoryEntity>(), this);
		listView.setAdapter(historyAdapter);
		mClearHistoryListTV = (TextView) mHistoryListFootLayout.findViewById(R.id.tv_clear_search_history);
		searchEdit.addTextChangedListener(mTextWatcher);
		searchDelete.setOnClickListener(mDeleteClickListener);
		mClearHistoryListTV.setOnClickListener(mClearHistoryClickListener);
		searchText.setOnClickListener(mSearchClickListener);
		listView.setOnItemClickListener(mItemClickListener);

		// The text watcher is already attached, so setting the prefill also filters the history by
		// it. setSelection puts the cursor at the end.
		if (!TextUtils.isEmpty(code)) {
			searchEdit.setText(code);
			searchEdit.setSelection(code.length());
		}

	}

	/**
	 * msg.what is ignored, so 0 and 1 rebuild the list the same way. For example, 14 matches show
	 * the first 10, while 0 matches show an empty list and hide the footer.
	 */
	private Handler historyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			historyAdapter.getDataList().clear();
			if (histories.size() > 0) {
				if (histories.size() > 10) {
					historyAdapter.getDataList().addAll(histories.subList(0, 10));
				} else {
					historyAdapter.getDataList().addAll(histories);
				}
			}
			historyAdapter.notifyDataSetChanged();
			if (histories.size() > 0) {
				mClearHistoryListTV.setVisibility(View.VISIBLE);
			} else {
				mClearHistoryListTV.setVisibility(View.GONE);
			}
		}
	};
	private final View.OnClickListener mClearHistoryClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// The DAO is created lazily here and in each other method that needs it, whichever
			// runs first.
			if (historyDao == null) {
				historyDao = new SearchDoctorHistoryDao(SearchDoctorActivity.this);
			}
			historyDao.openDatabase();
			// The rows are deleted on the UI thread, and then the visible list is emptied to
			// match.
			historyDao.deleteAll();
			if (historyAdapter != null) {
				historyAdapter.getDataList().clear();
				historyAdapter.notifyDataSetChanged();
			}
			mClearHistoryListTV.setVisibility(View.GONE);
		}
	};

	private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			searchEdit.setText("");
		}
	};

	private final View.OnClickListener mSearchClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// The trimmed text decides emptiness and is what gets returned, but the untrimmed text
			// is stored. Input "  Li " stores "  Li " and returns "Li".
			String search = searchEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(search)) {
				DoctorSearchHistoryEntity historyEntity = new DoctorSearchHistoryEntity();
				historyEntity.setHistory(searchEdit.getText().toString());
				setHistoryData(historyEntity);
			}
			// Runs even for empty input, so the caller receives RESULT_OK with "".
			searchAction(search);
		}
	};

	/**
	 * 根据输入内容筛选历史记录
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// Empty text shows the full history; any other text shows only the rows that
			// queryByValue returns.
			if (TextUtils.isEmpty(s)) {
				searchDelete.setVisibility(View.GONE);
				getHistoryData();
			} else {
				searchDelete.setVisibility(View.VISIBLE);
				getHistoryData(s.toString());
			}

		}

		@Override
		public void afterTextChanged(final Editable s) {
		}
	};


	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@Instrumented
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			DoctorSearchHistoryEntity entity = historyAdapter.getItem(position);
			if (entity != null) {
				String history = entity.getHistory();
				// A picked history term is returned directly, with no new history row inserted.
				searchAction(history.trim());
			}
		}

	};

	private void setHistoryData(final DoctorSearchHistoryEntity historyData) {
		// The insert runs on its own thread and can still be running after searchAction has
		// finished the activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (historyDao == null) {
					historyDao = new SearchDoctorHistoryDao(SearchDoctorActivity.this);
				}
				historyDao.openDatabase();
				historyDao.insert1(historyData);
			}
		}).start();

	}

	/**
	 * queryAll runs on the calling thread; only the list refresh is posted through historyHandler.
	 */
	private void getHistoryData() {
		histories.clear();
		if (historyDao == null) {
			historyDao = new SearchDoctorHistoryDao(SearchDoctorActivity.this);
		}
		historyDao.openDatabase();
		histories.addAll(historyDao.queryAll());
		if (histories.size() > 0) {
			historyHandler.sendEmptyMessage(1);
		} else {
			historyHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages keeps handleMessage from touching the adapter and views after
		// destroy.
		historyHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Same flow as the no-argument version, but the query is filtered by the typed value.
	 */
	private void getHistoryData(String value) {
		histories.clear();
		if (historyDao == null) {
			historyDao = new SearchDoctorHistoryDao(SearchDoctorActivity.this);
		}
		historyDao.openDatabase();
		histories.addAll(historyDao.queryByValue(value));
		if (histories.size() > 0) {
			historyHandler.sendEmptyMessage(1);
		} else {
			historyHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Hands the term back through the result Intent and closes the screen without an animation.
	 */
	private void searchAction(String search) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(SEARCH_CODE, search);
		setResult(RESULT_OK, resultIntent);
		finish();
		overridePendingTransition(0, 0);
	}

	private static class SearchHistoryAdapter extends AdapterBase<DoctorSearchHistoryEntity> {

		public SearchHistoryAdapter(List<DoctorSearchHistoryEntity> mDataList, Context context) {
			super(mDataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when ListView has no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.discover_search_history_list_item, parent, false);
			}

			TextView history = obtainViewFromViewHolder(convertView, R.id.search_history);
			DoctorSearchHistoryEntity item = getItem(position) != null ? getItem(position) : null;
			if (item != null) {
				history.setText(item.getHistory());
			}
			return convertView;
		}
	}
}
