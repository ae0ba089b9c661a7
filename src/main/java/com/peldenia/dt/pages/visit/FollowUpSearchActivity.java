/*
 * Searches follow-up plans by patient name. As the user types, patient names from PatientDao
 * appear in a hint list, and a search started by the keyboard search action or by a tapped hint
 * requests pages from FollowUpDao.dsearchfollowuplist using the search box text. initView attaches
 * listeners to the action-bar views that setMyActionBarView binds, so those fields are null until
 * that method has run. page is shared by searchByPatientName and the pull listener: it restarts at
 * 1 for a new search or a pull-down and advances after each non-empty page. The isSearch flag
 * separates the full-screen loading and error views of a new search from the pull-indicator
 * handling of a pull.
 */
package com.peldenia.dt.pages.visit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.FollowUpDao;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.visit.FollowUpListEntities;
import com.peldenia.dt.entities.visit.FollowUpListEntity;
import com.peldenia.dt.utils.InputTools;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 随访记划搜索activity
 **/
public class FollowUpSearchActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    public static final int REQ_RESULT_CODE = 200;
    private EditText etFollowUpSearchContent;
    private ImageView imFollowUpDeleteContent;
    private PullToRefreshRecyclerView listFollowUpResult;
    private TextView tvFollowUpSearchFinish;
    private RecyclerView mRecyclerView;
    private LinearLayout llNotFoundHint;
    private LinearLayout llSearchHint;
    private ListView lvSearchHint;
    /**
     * Replaced by the server's list object when page 1 arrives; the adapter receives each new list
     * through changeDataAndRefresh.
     */
    private List<FollowUpListEntity> followUpList;
    /**
     * Replaced by each suggestion result. HintAdapter reads this field on every call, so it sees
     * the new list after notifyDataSetChanged.
     */
    private List<PatientEntity> hintList;
    private FollowUpVisitListAdapter listAdapter;
    private HintAdapter hintAdapter;
    private View viewOthers;
    /**
     * Next page to request from the search service.
     */
    private int page = 1;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_follow_up_search, null);
    }

    @Override
    protected View setMyActionBarView() {
        View view = getLayoutInflater().inflate(R.layout.follow_up_search_actionbar, null);
        etFollowUpSearchContent = view.findViewById(R.id.et_follow_up_search_content);
        imFollowUpDeleteContent = view.findViewById(R.id.im_follow_up_delete_content);
        tvFollowUpSearchFinish = view.findViewById(R.id.tv_follow_up_search_finish);
        return view;
    }

    @Override
    protected void initParam() {
        super.initParam();
        followUpList = new ArrayList<>();
        hintList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        listFollowUpResult = findViewById(R.id.list_follow_up_result);
        llNotFoundHint = findViewById(R.id.ll_not_found_hint);
        llSearchHint = findViewById(R.id.ll_search_hint);
        lvSearchHint = findViewById(R.id.lv_search_hint);
        viewOthers = findViewById(R.id.view_others);

        hintAdapter = new HintAdapter();
        listAdapter = new FollowUpVisitListAdapter(this, followUpList, REQ_RESULT_CODE);

        lvSearchHint.setAdapter(hintAdapter);
        lvSearchHint.setOnItemClickListener(this);

        etFollowUpSearchContent.setOnEditorActionListener(new FollowUpEditListener());
        etFollowUpSearchContent.addTextChangedListener(new FollowUpChangeListener());

        imFollowUpDeleteContent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clearing the text fires afterTextChanged with empty text, which hides the hint
                // list.
                etFollowUpSearchContent.setText("");
            }
        });

        viewOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the area outside the suggestions dismisses the hint list.
                showHintView(false);
            }
        });

        tvFollowUpSearchFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes without setting a result code.
                finish();
            }
        });

        listFollowUpResult.setOnRefreshListener(new FollowUpRefreshListener());
        listFollowUpResult.setPullLoadEnabled(true);
        listFollowUpResult.setPullRefreshEnabled(true);
        mRecyclerView = listFollowUpResult.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.buildDrawingCache(false);
        mRecyclerView.setAdapter(listAdapter);
    }

    private void showRecycleView(boolean show) {
        if (show) {
            listFollowUpResult.setVisibility(View.VISIBLE);
        } else {
            listFollowUpResult.setVisibility(View.GONE);
        }
    }

    private void showHintView(boolean show) {
        if (show) {
            llSearchHint.setVisibility(View.VISIBLE);
        } else {
            llSearchHint.setVisibility(View.GONE);
        }
    }

    private void showNotFoundView(boolean show) {
        if (show) {
            llNotFoundHint.setVisibility(View.VISIBLE);
        } else {
            llNotFoundHint.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // setText also fires the TextWatcher, which starts a suggestion lookup for the chosen name
        // while the search runs.
        etFollowUpSearchContent.setText(hintList.get(position).getName());
        InputTools.hideKeyboard(etFollowUpSearchContent);
        // A chosen hint always starts a new search from page 1 with the full-screen loading view.
        searchByPatientName(true);
    }

    private void searchByPatientName(final boolean isSearch) {
        // A new search shows the full-screen loader and restarts at page 1. Pulls keep the current
        // page so that pull-up continues past the last page loaded.
        if (isSearch) {
            showLoadingView();
            page = 1;
        }

        // The query text is read from the search box at call time, so a tapped hint takes effect
        // through the setText done just before.
        addSubscription(FollowUpDao.dsearchfollowuplist(etFollowUpSearchContent.getText().toString(), page).subscribe(new ResonseObserver<FollowUpListEntities>() {
            @Override
            public void onNext(FollowUpListEntities planList) {
                if (planList != null) {
                    List<FollowUpListEntity> followUpListEntities = planList.getPlanlist();
                    if (followUpListEntities != null && followUpListEntities.size() > 0) {
                        // Page 1 replaces the shown results and later pages append. For example,
                        // two pages of 10 give 20 rows and leave page at 3.
                        if (page == 1) {
                            followUpList.clear();
                            followUpList = followUpListEntities;
                        } else {
                            followUpList.addAll(followUpListEntities);
                        }
                        showRecycleView(true);
                        showNotFoundView(false);
                        listAdapter.changeDataAndRefresh(followUpList);
                        page++;
                    } else {
                        // An empty result hides the list and shows not-found only for a new
                        // search. An empty pull-up leaves the rows and page as they are.
                        if (isSearch) {
                            showRecycleView(false);
                            showNotFoundView(true);
                        }
                    }
                } else {
                    // A null response body gets a server-error toast and leaves the current list
                    // unchanged.
                    ToastUtils.makeTextOnceShow(FollowUpSearchActivity.this.getBaseContext(),""
                            + "服务器出错, 获取信息失败");
                }
            }

            @Override
            public void onCompleted() {
                // Any finished search closes the suggestion list, whether or not it found results.
                showHintView(false);
                if (isSearch) {
                    hideLoadingView();
                } else {
                    listFollowUpResult.onPullUpRefreshComplete();
                    listFollowUpResult.onPullDownRefreshComplete();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showHintView(false);
                // A new search that fails swaps its loader for the error view. A failed pull only
                // closes the indicators and shows a toast, so the loaded rows stay on screen.
                if(isSearch){
                    hideLoadingView();
                    showErrorView();
                }else{
                    listFollowUpResult.onPullUpRefreshComplete();
                    listFollowUpResult.onPullDownRefreshComplete();
                    ToastUtils.makeTextOnceShow(FollowUpSearchActivity.this.getBaseContext(), "请求数据出错");
                }
            }
        }));
    }

    private class FollowUpRefreshListener implements PullToRefreshBase.OnRefreshListener<RecyclerView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("下拉刷新 refresh");

            // Pull-down reloads only when there is text to search. Otherwise the indicators are
            // closed here, because no request will finish them.
            if (!TextUtils.isEmpty(etFollowUpSearchContent.getText().toString())) {
                page = 1;
                searchByPatientName(false);
            } else {
                listFollowUpResult.onPullUpRefreshComplete();
                listFollowUpResult.onPullDownRefreshComplete();
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("上拉加载更多 load more");
            // Pull-up has no empty-text check and requests the next page for whatever text is in
            // the box.
            searchByPatientName(false);
        }
    }

    /**
     * Shows patient names from hintList in the suggestion ListView. getItemId returns 0 for every
     * row.
     */
    private class HintAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hintList.size();
        }

        @Override
        public Object getItem(int position) {
            return hintList.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = View.inflate(FollowUpSearchActivity.this, R.layout.item_follow_up_hint_list, null);
            }
            TextView tvNameHint = convertView.findViewById(R.id.tv_name_hint);
            tvNameHint.setText(hintList.get(position).getName());
            return convertView;
        }
    }

    private class FollowUpChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable catchText) {
            // Text that is blank after trimming hides the suggestions without running a lookup.
            if (!TextUtils.isEmpty(catchText.toString().trim())) {
                Observable
                        .just(catchText.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<String, Observable<List<PatientEntity>>>() {
                            @Override
                            public Observable<List<PatientEntity>> call(String s) {
                                // The name lookup uses the trimmed text. Because flatMap comes
                                // after observeOn, it runs on the main thread.
                                return Observable.just(PatientDao.patientQueryByName(FollowUpSearchActivity.this,
                                        s.trim()));
                            }
                        })
                        .subscribe(new Action1<List<PatientEntity>>() {
                            @Override
                            public void call(List<PatientEntity> patientEntities) {
                                hintList.clear();
                                hintList = patientEntities;
                                // The hint panel opens only when at least one patient matched.
                                showHintView(hintList.size() > 0);
                                hintAdapter.notifyDataSetChanged();
                            }
                        });
            } else {
                showHintView(false);
            }
        }

    }

    private class FollowUpEditListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns true for the search action, which consumes it even when the empty-input
            // toast is shown, and false for other actions so they get default handling.
            boolean handled = true;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The emptiness check uses the untrimmed text, so input made only of spaces still
                // starts a search.
                if (TextUtils.isEmpty(v.getText().toString())) {
                    ToastUtils.makeTextOnceShow(FollowUpSearchActivity.this, "请输入搜索内容");
                } else {
                    searchByPatientName(true);
                }

            } else {
                handled = false;
            }
            return handled;
        }
    }
}
