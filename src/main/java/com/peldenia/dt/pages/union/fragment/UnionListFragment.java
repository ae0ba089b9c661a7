/*
 * Fragment that lists a category's videos one page at a time, with pull-down to reload and pull-up
 * to fetch more. It loads only after its view exists and it is visible to the user. newInstance
 * stores the app id and row id as arguments, and initParam reads them back as appid and
 * categoryid. requestServer asks UnionGroupDao for page `page`. onNext replaces or appends rows in
 * the adapter and advances the page. onCompleted and onError end both refresh indicators, then
 * either toggle the empty hint or show the error view.
 */
package com.peldenia.dt.pages.union.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.UnionGroupDao;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.entities.association.UnionVideolistEntity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.norrivia.base.view.divider.DividerItemDecoration;

import java.util.List;

public class UnionListFragment extends BaseDtFragment implements PullToRefreshBase.OnRefreshListener<RecyclerView> {
    private static final String ARG_APP_ID = "arg_app_id";
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private static final String ARG_ROW_TYPE = "arg_row_type";
    /**
     * Empty until initParam copies the values from the arguments bundle.
     */
    private String categoryid = "";
    private String appid = "";
    /**
     * Together with isVisible, this gates lazyLoad, and both must be true before any request is
     * made.
     */
    private boolean isPrepared;
    protected boolean isVisible;
    private LinearLayout llNotFoundHint;
    private UnionVideoListAdapter adapter;
    /**
     * Index of the next page to request; reset to 0 by retry, pull-down and lazyLoad, and
     * increased by one after each batch that arrives.
     */
    private int page = 0;

    public static UnionListFragment newInstance(String appid,String rowid) {
        UnionListFragment fragment = new UnionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROW_TYPE, rowid);
        args.putString(ARG_APP_ID, appid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected void initParam() {
        super.initParam();
        // The rowid given to newInstance is used as the category id for the query.
        this.categoryid = getArguments().getString(ARG_ROW_TYPE);
        this.appid = getArguments().getString(ARG_APP_ID);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before lazyLoad so that a fragment which is already visible starts loading here;
        // otherwise loading waits for setUserVisibleHint.
        isPrepared = true;
        lazyLoad();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override protected View setMyActionBarView() {
        return null;
    }

    @Override protected View setMyContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_union_list, null);
        pullToRefreshRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.rv_union_list);
        llNotFoundHint = (LinearLayout) view.findViewById(R.id.ll_not_found_hint);
        return view;
    }

    @Override protected void initView() {
        super.initView();
        RecyclerView recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.bg_div_course_list);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        pullToRefreshRecyclerView.setOnRefreshListener(this);
        pullToRefreshRecyclerView.setPullLoadEnabled(true);
        pullToRefreshRecyclerView.setPullRefreshEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Holders receive the app id so a tapped row opens the player for this app.
        adapter = new UnionVideoListAdapter(appid);
        recyclerView.setAdapter(adapter);
    }

    @Override protected void clickButtonRetry() {
        hideErrorView();
        // Retry starts again from the first page with the full loading view.
        page = 0;
        requestServer(true);
    }

    /**
     * True shows the loading view and, on failure, the error view; false is used for pulls, where
     * only the refresh indicators change.
     */
    private void requestServer(final boolean isFristLoad) {
        if(isFristLoad){
            showLoadingView();
        }
        addSubscription(UnionGroupDao.queryvideobycategoryid(categoryid,page).subscribe(new ResonseObserver<List<UnionVideolistEntity>>() {
            @Override public void onCompleted() {
                if(isFristLoad){
                    hideLoadingView();
                }
                // Runs after the rows have been updated, so the hint shows only when the list is
                // still empty, for example when the first page comes back empty.
                llNotFoundHint.setVisibility(adapter.getList().size()>0?View.GONE:View.VISIBLE);
                // Both indicators are ended because the same callback serves pull-up and
                // pull-down.
                pullToRefreshRecyclerView.onPullUpRefreshComplete();
                pullToRefreshRecyclerView.onPullDownRefreshComplete();
            }

            @Override public void onNext(List<UnionVideolistEntity> unionVideolistEntities) {
                if(adapter!=null){
                    // For example, after two loads page is 2, so a pull-up fetches page 2 and
                    // appends it, while a pull-down sets page to 0, replaces the rows and leaves
                    // page at 1.
                    if(isFristLoad||page==0){
                        adapter.getList().clear();
                    }
                    adapter.getList().addAll(unionVideolistEntities);
                    adapter.notifyDataSetChanged();
                    // Advanced only when a batch arrives, so a failed pull-up asks for the same
                    // page next time.
                    page++;
                }
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                // A failed pull keeps the rows already shown and only stops the indicators.
                if(isFristLoad){
                    hideLoadingView();
                    showErrorView();
                }
                pullToRefreshRecyclerView.onPullUpRefreshComplete();
                pullToRefreshRecyclerView.onPullDownRefreshComplete();
            }
        }));
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 0;
        requestServer(false);
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestServer(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {}

    protected void onVisible() {
        lazyLoad();
    }

    // Loads only once the view exists and the fragment is visible
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // Every time the fragment becomes visible again, the list reloads from the first page.
        page = 0;
        requestServer(true);
    }
}
