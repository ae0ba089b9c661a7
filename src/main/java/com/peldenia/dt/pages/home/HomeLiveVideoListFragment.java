package com.peldenia.dt.pages.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.norrivia.base.utils.DialogUtils;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.norrivia.live.app.LiveIntent;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.live.LiveVideoDetail;
import com.peldenia.dt.pages.home.adapter.HomeVideoListAdapter;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoPresenter;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoView;
import com.peldenia.dt.pages.home.impl.ImplHomeLiveVideoPresenter;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.List;

/**
 * Shows one category's paged list of live streams and on-demand videos, with pull-to-refresh at
 * both ends. onCreate builds the presenter from the "categoryId" argument before the view exists.
 * The first page then loads once, in lazyLoad, after the view is built and the fragment is shown.
 * The presenter reports back through the view callbacks, and setContentUI either replaces or
 * appends rows by page number. Tapping a row routes by item type, either to the presenter for live
 * detail or straight to video playback. A successful live sign-up reloads the first page.
 */
public class HomeLiveVideoListFragment extends BaseFragment implements IHomeLiveVideoView, PullToRefreshBase.OnRefreshListener<RecyclerView> {

    /** 预约直播ACTIVITY */
    private static final int REQ_LIVE_SIGN_UP = 0x01;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is reset so that a view built again after onDestroyView loads its first page once
        // more.
        isFirstLoad = true;
        View view = inflater.inflate(R.layout.fragment_home_live_video_list, container, false);
        initView(view);
        // initialized is set only after initView has bound the adapter, so lazyLoad can never call
        // the presenter before the list exists.
        initialized = true;
        lazyLoad();
        return view;
    }
    private boolean isVisible;
    private boolean initialized;
    private boolean isFirstLoad = true;
    /**
     * The category id travels in the arguments Bundle, so it is there again when the fragment is
     * recreated, and initParams reads it back.
     */
    public static HomeLiveVideoListFragment newInstance(String categoryId) {
        HomeLiveVideoListFragment f = new HomeLiveVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    private void initParams() {
        Bundle mBundle = getArguments();
        String categoryId = null;
        if (null != mBundle) {
            categoryId = mBundle.getString("categoryId");
        }
        // The presenter is created in onCreate, which comes before onCreateView, so it already
        // exists when onCreateView's lazyLoad or a later visibility change runs.
        presenter = new ImplHomeLiveVideoPresenter(this);
        presenter.setCategoryId(categoryId);
    }

    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private RecyclerView recyclerView;
    private HomeVideoListAdapter adapter;

    private void initView(View contentView) {

        //初始化下拉刷新view
        pullToRefreshRecyclerView = (PullToRefreshRecyclerView) contentView.findViewById(R.id.pull_list_view);
        //是否可下拉刷新
        pullToRefreshRecyclerView.setPullRefreshEnabled(true);
        //是否可上拉加载
        pullToRefreshRecyclerView.setPullLoadEnabled(true);
        // The click listener is a field initializer, so it is already set when the adapter is
        // built here.
        adapter = new HomeVideoListAdapter(getContext(),onItemClickListener);
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // 更新界面
        onPullRefreshCompleted();
        //设置刷新监听
        pullToRefreshRecyclerView.setOnRefreshListener(this);
    }
    private IHomeLiveVideoPresenter presenter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isVisible = true;
            lazyLoad();
        }else{
            isVisible = false;
        }
    }

    private void lazyLoad() {
        // All three flags must be true. For example, a visibility hint that arrives before the
        // view is built only sets isVisible, and the load then happens from onCreateView.
        if (initialized && isFirstLoad && isVisible) {
            isFirstLoad = false;
            presenter.loadFirstPage();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.makeTextOnceShow(getContext(),message);
    }
    private Dialog mLoadingView;
    @Override
    public void showLoadingView() {
        // The first call creates the dialog, and later calls show the same instance again.
        // hideLoadingView only hides it, so it stays for reuse until the view is destroyed.
        if (mLoadingView == null) {
            mLoadingView = DialogUtils.progressIndeterminateDialog(getContext());
        } else {
            if (mLoadingView instanceof Dialog) {
                VdsAgent.showDialog(mLoadingView);
            } else {
                mLoadingView.show();
            }
        }
    }

    @Override
    public void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is released with the old view, so a later showLoadingView builds a new one
        // with the current context.
        if (mLoadingView != null) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        // Lets the presenter switch pull-up loading on or off.
        pullToRefreshRecyclerView.setPullLoadEnabled(enable);
    }

    @Override
    public void onPullRefreshCompleted() {
        // 更新界面
        pullToRefreshRecyclerView.onPullUpRefreshComplete();
        // Both the header and footer are reset, because either gesture may have started the load
        // that has just finished.
        pullToRefreshRecyclerView.onPullDownRefreshComplete();
    }

    @Override
    public void setContentUI(List<LiveVideoDetail> list,int pageno) {
        // Page number 0 replaces the whole list, and any other page number appends to it.
        if (pageno == 0) {
            adapter.setData(list);
        } else {
            //加载更多
            adapter.addData(list);
        }
    }

    @Override
    public void gotoVideoActivity(String videoId) {
        VideoPlayActivity.startActivityWithVideoId(getContext(), videoId, 2);
    }
    @Override
    public void gotoLiveActivity(String liveid,LiveDetailEntity entity,String status) {
        if (entity == null || status == null) {
            return;
        }
        switch (status) {
            // Status "11" opens the sign-up screen for a result. The cases listed next have no
            // statements of their own, so they fall through to default and start the live view, as
            // any other status does.
            case "11":
                //预约直播 直播预约
                Intent signUpIntent = LiveDetailActivity.getStartIntentAsSignUp(getContext(), liveid, entity);
                startActivityForResult(signUpIntent, REQ_LIVE_SIGN_UP);
                break;

            case "4":
            case "3":
            case "10":
            case "12":

            default:
                LiveIntent.startLive(getActivity(), entity);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        presenter.loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        presenter.loadNextPage();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A successful sign-up reloads page 0, so the
        // changed item is fetched again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_LIVE_SIGN_UP:
                    //预约成功
                    presenter.loadFirstPage();
                    break;

                default:
                    break;
            }

        }
    }

    private HomeVideoListAdapter.OnItemClickListener onItemClickListener = new HomeVideoListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, LiveVideoDetail entity) {
            // Type "1" sends the id and status to the presenter for the live detail, type "2"
            // plays the video at once, and other types do nothing.
            if (entity == null || entity.getType() == null) {
                return;
            }
            "0".equals(entity.getIsPay());
            String id = entity.getRowId();
            switch (entity.getType()){
                case "1":
                    // 直播
                    presenter.obtainLiveDetail(id,entity.getStatus());
                    break;
                case "2":
                    // 点播视频
                    gotoVideoActivity(id);
                    break;
                default:
                    break;
            }
        }
    };

}
