/*
 * Lists orders that can be grabbed, with pull-down refresh, pull-up paging, a marquee of tips and
 * a scroll-to-top button. The presenter loads pages and calls back setData or addData, and then
 * hideLoadingView or showErrorView, each of which completes the pull indicators. Tapping a row
 * remembers its position and asks the presenter for that order's status; the presenter can then
 * call gotoDetailPage. The detail screen's result decides whether the whole list reloads or only
 * the tapped row is redrawn.
 */
package com.peldenia.dt.pages.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import dt.peldenia.com.basemodule.util.ToastUtils;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.adapter.GrabOrdersAdapter;
import com.peldenia.dt.pages.answer.i.IGrabOrderPresenter;
import com.peldenia.dt.pages.answer.i.IGrabOrderView;
import com.peldenia.dt.pages.answer.impl.ImplGrabOrderPresenter;
import com.peldenia.dt.widgets.MarqueeView.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class GrabOrdersListActivity extends BaseActivity implements IGrabOrderView {

    /**
     * Request code for the detail screen. onActivityResult checks it together with RECEIVER_ORDER.
     */
    private static final int REQ_ENTER_DETAIL = 2;
    /**
     * 跑马灯布局容器
     */
    private LinearLayout mLlGuidanceTips;
    /**
     * 问答消息提醒滚动条
     */
    private MarqueeView mMarqueeView;
    /**
     * 滚动到顶部的按钮
     */
    private ImageView mIvScrollTop;
    /**
     * 占位提示
     */
    private EmptyLayout mEmptyLayout;
    /**
     * 可刷新的列表
     */
    private PullToRefreshRecyclerView mPullListView;
    /**
     * Reused holder for the marquee views. It is cleared at the start of each setViewSingleLine.
     */
    private ArrayList<View> tipsView = new ArrayList<>();

    private IGrabOrderPresenter presenter;
    private GrabOrdersAdapter adapter;
    private AlertDialog progressDialog;
    // 标记上次点击的item
    private int clickPos = 0;

    /**
     * Starts without a result, because the list reports nothing back.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GrabOrdersListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_orders_list);
        initParams();
        initBar();
        initView();
        // 进入初始化的时候，显示正在加载字样
        mEmptyLayout.setType(2);
        // Both loads run once here. loadFirst runs again on pull-down, on an error-layout tap and
        // after an accepted order.
        presenter.loadFirst();
        presenter.loadListIsDone();
    }

    private void initParams() {
        presenter = new ImplGrabOrderPresenter(this);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("我要接单");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
    }

    private void initView() {
        mLlGuidanceTips = (LinearLayout) findViewById(R.id.ll_guidance_tips);
        mMarqueeView = (MarqueeView) findViewById(R.id.marquee_view);
        mIvScrollTop = (ImageView) findViewById(R.id.iv_scroll_top);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mPullListView = (PullToRefreshRecyclerView) findViewById(R.id.pull_list_view);
        // Both pull directions are enabled. Each request ends in hideLoadingView or showErrorView,
        // which stop both indicators.
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadMore();
            }
        });
        final RecyclerView mRecyclerView = mPullListView.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button appears only when the estimated offset exceeds one display height and
                // the list is moving up (dy < 0). For example, with a 1920px display and a 2400px
                // offset, dy = -10 shows the button and dy = +10 hides it.
                int t = getWindowManager().getDefaultDisplay().getHeight();
                if (getScrollYDistance(mRecyclerView) > t && dy < 0) {
                    mIvScrollTop.setVisibility(View.VISIBLE);
                } else {
                    mIvScrollTop.setVisibility(View.GONE);
                }
            }
        });
        adapter = new GrabOrdersAdapter(new ArrayList<QuickAskEntity>());
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding must
        // come first.
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setEmptyView(R.layout.empty_grab_orders_list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter data. clickPos is kept so that only this row is
                // redrawn when the detail screen returns without acceptance.
                QuickAskEntity data = (QuickAskEntity) adapter.getData().get(position);
                clickPos = position;
                presenter.getOrderStatus(data);
            }
        });
        mIvScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 点击后，滚动到RecyclerView的顶部
                mRecyclerView.smoothScrollToPosition(0);
                // Hidden right away, because onScrolled shows the button again only while
                // scrolling up.
                mIvScrollTop.setVisibility(View.GONE);
            }
        });

        // 数据异常布局点击事件  重新加载
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Retrying shows the loading layout again and restarts from the first page.
                mEmptyLayout.setType(2);
                presenter.loadFirst();
            }
        });
    }

    /**
     * 计算RecyclerView在竖直方向的偏移量
     */
    public int getScrollYDistance(RecyclerView recyclerView) {
        // Estimates the offset by assuming every row has the first visible row's height: position
        // × height − top. For example, position 5, height 300 and top −120 give 1500 + 120 = 1620.
        // It requires the LinearLayoutManager set in initView.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    @Override
    public void setData(List<QuickAskEntity> items) {
        // Replaces the whole list, as used for the first page.
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addData(List<QuickAskEntity> items) {
        // Appends the next page after the rows already shown.
        adapter.addData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorView() {
        // Both the header and the footer are completed, because either a pull-down or a pull-up
        // may have started the request. Rows already shown stay in view.
        mEmptyLayout.setType(adapter.getData().size() > 0 ? 4 : 1);
        mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
    }

    @Override
    public void hideLoadingView() {
        // Clears the placeholder and completes both pull directions, whichever one started the
        // load.
        mEmptyLayout.setType(4);
        mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
    }

    @Override
    public void hideIsDone() {
        // Removes the whole tips container, not just the marquee.
        mLlGuidanceTips.setVisibility(View.GONE);
    }

    @Override
    public void setViewSingleLine(List<String> tip) {
        tipsView.clear();
        for (String t : tip) {
            // Each tip gets its own inflated view with no parent, so the item layout's root must
            // be a TextView for the cast to hold.
            TextView tipText = (TextView) LayoutInflater.from(this).inflate(R.layout.item_view_single, null);
            tipText.setText(t);
            tipsView.add(tipText);
        }
        // Passes the same list instance each time, refilled above.
        mMarqueeView.setViews(tipsView);
    }

    @Override
    public void gotoDetailPage(QuickAskEntity data) {
        Intent enterDetailIntent = GrabOrderDetailActivity.startActivityByParams(this, data);
        // Started for result so that onActivityResult can choose between a full reload and a
        // single-row refresh.
        startActivityForResult(enterDetailIntent, REQ_ENTER_DETAIL);
    }

    @Override
    public void showLoadingDialog() {
        // Replaces the stored dialog, so hideLoadingDialog closes only the newest one.
        progressDialog = DialogUtils.progressIndeterminateDialog(this, true);
    }

    @Override
    public void hideLoadingDialog() {
        DialogUtils.dismiss(progressDialog);
    }

    @Override
    public void showErrorMsg(String msg) {
        // Only shows a toast; unlike the detail screen, this screen stays open.
        ToastUtils.makeTextOnceShow(this, msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The marquee flips only while the screen is visible; it is started here and stopped in
        // onStop.
        mMarqueeView.startFlipping();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMarqueeView.stopFlipping();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted order reloads everything. A plain back or an error exit from the detail
        // screen returns RESULT_OK without the flag and takes the else branch, which redraws only
        // row clickPos (0 until a row is tapped).
        if (requestCode == REQ_ENTER_DETAIL && resultCode == RESULT_OK && (null != data) && data.getBooleanExtra(GrabOrderDetailActivity.RECEIVER_ORDER, false)) {
            // 表示接单成功，刷新列表数据
            presenter.loadFirst();
        } else {
            // 如果不是接单成功，则只刷新点击的那一项即可
            adapter.notifyItemChanged(clickPos);
        }
    }
}
