/*
 * Screen listing phone-consultation orders, filled and refreshed through a presenter that calls
 * back into this view. onCreate sets the layout, then creates the presenter and registers an IM
 * listener, builds the bar, builds the list and adapter, and finally starts the first load. Later
 * loads come from a pull-down, a tap on the empty layout (through retry), or any IM event. Tapping
 * an order stores a per-order preference flag and opens its detail screen for a result, and coming
 * back from it redraws the list.
 */
package com.peldenia.dt.pages.phone_advisory;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.torbevio.im.IMMessageManager;
import com.peldenia.dt.R;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.phone_advisory.adapter.PhoneAdvisoryAdapter;
import com.peldenia.dt.pages.phone_advisory.presenter.IPresenterPhoneAdvisory;
import com.peldenia.dt.pages.phone_advisory.presenter.PersenterPhoneAdvisory;
import com.peldenia.dt.pages.phone_advisory.view.IViewPhoneAdvisory;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.norrivia.base.view.divider.DividerItemDecoration;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话咨询订单列表
 */

public class PhoneAdvisoryListActivity extends BaseActivity implements IViewPhoneAdvisory {

    private PullToRefreshRecyclerView mPullRefreshPhoneAdvisoryList;
    /**
     * The list handed to the adapter at construction and returned by getData.
     */
    private ArrayList<PatientMessageItemEntity> dataList = new ArrayList<>();
    private PhoneAdvisoryAdapter phoneAdvAdapter;
    private IPresenterPhoneAdvisory iPresenterPhoneAdvisory;
    private WebView mWvPhoneAdvisoryHelp;
    private EmptyLayout mEmptyLayout;

    /**
     * Passed as the request code when opening a detail screen and matched in onActivityResult.
     */
    public static int RESULT_FOR_DISMISS_NEW = 0x8882;

    /**
     * Starts the screen with no extras; all data comes from the presenter.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhoneAdvisoryListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_advisory_list);

        // The presenter must exist before loadData, and initView builds the adapter before the
        // first load so the presenter's view callbacks can reach it.
        initParams();
        initBar();
        initView();
        addSubscription(iPresenterPhoneAdvisory.loadData());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so IM events no longer trigger loads for a destroyed
        // screen; this pairs with the registration in initParams.
        IMMessageManager.getInstance().unRegisterNotify(mIMMsgManager);
        super.onDestroy();
    }

    @Override
    public void initParams() {
        // The presenter keeps this activity as its view and calls back through the
        // IViewPhoneAdvisory methods.
        iPresenterPhoneAdvisory = new PersenterPhoneAdvisory(this);
        // The listener field is set by a field initializer, so it already exists when this runs.
        // After this, every IM notify, receive or poll reloads the list, until onDestroy
        // unregisters it.
        IMMessageManager.getInstance().registerNotify(mIMMsgManager);
    }

    @Override
    public void initBar() {
        Bar mBar = new Bar(this);
        mBar.setTitle("电话咨询");
        mBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The navigation icon behaves like the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void initView() {
        mPullRefreshPhoneAdvisoryList = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_phone_advisory_list);
        mWvPhoneAdvisoryHelp = (WebView) findViewById(R.id.wv_phone_advisory_help);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        RecyclerView mListView = mPullRefreshPhoneAdvisoryList.getRefreshableView();
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.bg_div_course_list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        mListView.addItemDecoration(dividerItemDecoration);
        mPullRefreshPhoneAdvisoryList.setOnRefreshListener(pullRefreshListener);
        // Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
        mPullRefreshPhoneAdvisoryList.setPullLoadEnabled(false);
        mPullRefreshPhoneAdvisoryList.setPullRefreshEnabled(true);

        mListView.setLayoutManager(new LinearLayoutManager(this));
        phoneAdvAdapter = new PhoneAdvisoryAdapter(this, dataList);
        mListView.setAdapter(phoneAdvAdapter);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                iPresenterPhoneAdvisory.retry();
            }
        });
        // With a WebViewClient set, pages opened from the help view load inside it instead of
        // going to an external browser.
        mWvPhoneAdvisoryHelp.setWebViewClient(new WebViewClient());

    }

    @Override
    public void showLoadingView() {
        mEmptyLayout.setType(2);
    }

    @Override
    public void hideLoadingView() {
        mEmptyLayout.setType(4);
    }

    @Override
    public void showErrorView() {
        mEmptyLayout.setType(1);
    }

    @Override
    public void showHelpView() {
        mWvPhoneAdvisoryHelp.setVisibility(View.VISIBLE);
        // The help URL is loaded again every time the help view is shown.
        mWvPhoneAdvisoryHelp.loadUrl(Config.getPhoneService());
    }

    @Override
    public void hideHelpView() {
        mWvPhoneAdvisoryHelp.setVisibility(View.GONE);
    }

    @Override
    public void notifyAdapter() {
        phoneAdvAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(ArrayList<PatientMessageItemEntity> lists) {
        phoneAdvAdapter.setNewData(lists);//替换数据
    }

    @Override
    public void loadComplete() {
        // Both directions are completed so the refresh indicator stops whichever gesture started
        // the load.
        mPullRefreshPhoneAdvisoryList.onPullUpRefreshComplete();
        mPullRefreshPhoneAdvisoryList.onPullDownRefreshComplete();
    }

    @Override
    public void setListItemClickListener(PatientMessageItemEntity phoneAdvisoryListEntity) {
        // The key joins the two ids with no separator: service detail id 12 and patient id 345
        // give "hide_msg_12345". It is written before the switch, so it is stored even for codes
        // that open nothing.
        PrefUtils.putBoolean(this, "hide_msg_" + phoneAdvisoryListEntity.getServicedetailid() + phoneAdvisoryListEntity.getPatientid(), true);
        // Only the three codes below open a detail screen; any other code does nothing further
        // after the flag is stored.
        switch (phoneAdvisoryListEntity.getCatalogcode()) {
            case "rlphone":
            case "oncall":
                // "rlphone" and "oncall" open the same detail screen.
                RlPhoneDetailActivity.startActivityByOrderId(this, phoneAdvisoryListEntity.getServiceorderid(), RESULT_FOR_DISMISS_NEW);
                break;
            case "reservationCall":
                ReservationCallDetailActivity.startActivityByOrderId(this, phoneAdvisoryListEntity.getServiceorderid(), RESULT_FOR_DISMISS_NEW);
                break;
        }
    }

    @Override
    public List<PatientMessageItemEntity> getData() {
        return dataList;
    }

    /**
     * Each pull-down adds a new load subscription through addSubscription.
     */
    private PullToRefreshBase.OnRefreshListener<RecyclerView> pullRefreshListener = new PullToRefreshBase
            .OnRefreshListener<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            addSubscription(iPresenterPhoneAdvisory.loadData());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        }
    };

    /**
     * All three IM callbacks do the same two steps: check unread counts against the adapter's
     * current data, then reload the list.
     */
    private IMMessageManager.OnIMMessageListener mIMMsgManager = new IMMessageManager.OnIMMessageListener() {

        @Override
        public void onNotify(String msgId, String sessionId, String type) {
            iPresenterPhoneAdvisory.checkUnreadMessageNumber(phoneAdvAdapter.getData());
            addSubscription(iPresenterPhoneAdvisory.loadData());
        }

        @Override
        public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
            iPresenterPhoneAdvisory.checkUnreadMessageNumber(phoneAdvAdapter.getData());
            addSubscription(iPresenterPhoneAdvisory.loadData());
        }

        @Override
        public void onPollMessage(boolean hasOfflineMessage) {
            iPresenterPhoneAdvisory.checkUnreadMessageNumber(phoneAdvAdapter.getData());
            addSubscription(iPresenterPhoneAdvisory.loadData());
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; the result code and data are ignored, and the rows are
        // redrawn from the current data without a reload.
        if (requestCode == RESULT_FOR_DISMISS_NEW) {
            phoneAdvAdapter.notifyDataSetChanged();
        }
    }

}
