/*
 * Shows a paged list of check records fetched from the server action getCheckList, split into a
 * pending tab and an approved tab. onCreate binds the views, registers with EventBus and loads
 * page 0 of the pending tab. Tab clicks and pull-to-refresh then call postData or getDataAlready,
 * chosen by type. Each tab keeps its own page counter (pageIndex, successNo), but both requests
 * share list, listAll and historyAdapter. A page-0 reply rebuilds the adapter over listAll, later
 * pages append to it, and an HsitoryListEvent removes one row by position.
 */
package com.peldenia.dt.new_virus;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.new_virus.adapter.HistoryAdapter;
import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.event_msg.HsitoryListEvent;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HsitoryActivity extends BaseActionBarActivity {


    @BindView(R.id.history_wait_text)
    TextView historyWaitText;
    @BindView(R.id.history_wait_view)
    View historyWaitView;
    @BindView(R.id.history_wait)
    LinearLayout historyWait;
    @BindView(R.id.history_success_text)
    TextView historySuccessText;
    @BindView(R.id.history_success_view)
    View historySuccessView;
    @BindView(R.id.history_success)
    LinearLayout historySuccess;
    @BindView(R.id.listview)
    PullToRefreshListView listview;

    /**
     * Created only inside a successful page-0 reply, where it wraps listAll, so its rows always
     * mirror listAll.
     */
    HistoryAdapter historyAdapter;

    ListView mListView;
    /**
     * Page number of the pending tab: 0 on load, raised by pull-up, and stepped back when that
     * page's request fails.
     */
    int pageIndex = 0;
    /**
     * list holds only the latest page from the server, while listAll accumulates every page shown
     * and is the adapter's backing list.
     */
    List<HistoryBean> list = new ArrayList<>();
    List<HistoryBean> listAll = new ArrayList<HistoryBean>();

    /**
     * Page number of the approved tab, kept the same way as pageIndex but used only by
     * getDataAlready.
     */
    private int successNo = 0;
    /**
     * Refreshes call postData when this is 1 and getDataAlready otherwise; the approved tab sets
     * it to 0.
     */
    private int type = 1; //默认为待审批


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsitory);
        ButterKnife.bind(this);
        // Pairs with unregister in onDestroy so EventBus stops holding and calling a destroyed
        // activity.
        EventBus.getDefault().register(this);
        initBar();
        listview.setClickable(true);
        // Pull-up loading plus hasMoreData let onPullUpToRefresh fire and fetch the next page.
        listview.setPullLoadEnabled(true);
        listview.setHasMoreData(true);
        listview.setOnRefreshListener(mOnRefreshListener);
        // The inner ListView, which receives the adapter and has its divider height zeroed on each
        // page-0 reply.
        mListView = listview.getRefreshableView();

        pageIndex = 0;
        postData(pageIndex);   //请求数据

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected View setMyContentView() {
        // Returns null because the layout is already set by setContentView in onCreate.
        return null;
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("检测审核");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to VdsAgent before leaving through the normal back handling.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
    }

    /**
     * 删除一条记录并刷新列表
     */
    @Subscribe
    public void onEventMainThread(HsitoryListEvent msg) {
        // The index comes as a string position in listAll; an empty one removes nothing. For
        // example, "3" removes the fourth row and the adapter redraws.
        if (!EmptyUtils.isEmpty(msg.getIndex())) {
            int index = Integer.parseInt(msg.getIndex());
            listAll.remove(index);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.history_wait, R.id.history_success})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.history_wait:
                //待审批
                historyWaitText.setTextColor(getResources().getColor(R.color.theme_color));
                historyWaitView.setVisibility(View.VISIBLE);
                historySuccessText.setTextColor(getResources().getColor(R.color.gray_9));
                historySuccessView.setVisibility(View.INVISIBLE);

                // Each tab click restarts from page 0. type is set after the request starts, but
                // the reply callbacks never read it, so the order is harmless.
                pageIndex = 0;
                postData(0);
                type = 1;
                break;

            case R.id.history_success:
                //已审批
                historySuccessText.setTextColor(getResources().getColor(R.color.theme_color));
                historySuccessView.setVisibility(View.VISIBLE);
                historyWaitText.setTextColor(getResources().getColor(R.color.gray_9));
                historyWaitView.setVisibility(View.INVISIBLE);

                // Resets only the approved counter; pageIndex is reset when the pending tab is
                // clicked.
                successNo = 0;
                getDataAlready(successNo);
                type = 0;
                break;
        }
    }

    /**
     * 发起网络请求
     */
    public void postData(final int pageNo) {

        // Ten records per page, with the page number sent as a string.
        HashMap<String, String> loginMap = new HashMap<>();

        loginMap.put("pageSize", "10");//每页的数量
        loginMap.put("pageNo", pageNo + "");//页码
        String url = Config.getServerUrlPrefix() + "app/v1/iot";

        // The anonymous TypeToken subclass captures List<HistoryBean> as a runtime Type, passed
        // along with the action name and parameters.
        httpPost(url, "getCheckList", loginMap, new TypeToken<List<HistoryBean>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<HistoryBean>>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<List<HistoryBean>> response) {
                super.onSuccess(response);
                if (response != null) {
                    // Only code "000" counts as success; any other code goes to the
                    // rollback-and-toast branch.
                    if ("000".equals(response.getCode())) {
                        // The previous page's list is cleared only after its items were copied
                        // into listAll, then it is replaced by the new page. A null obj leaves the
                        // shown rows untouched.
                        if (list != null) {
                            list.clear();
                        }
                        list = response.getObj();

                        if (list != null) {

                            // Page 0 starts over by clearing listAll and attaching a fresh
                            // adapter, while later pages append. For example, 10 items on page 0
                            // and then 4 on page 1 give 14 rows.
                            if (pageNo == 0) {
                                listAll.clear();
                                historyAdapter = new HistoryAdapter(HsitoryActivity.this, listAll);
                                mListView.setDividerHeight(0);
                                mListView.setAdapter(historyAdapter);
                            }
                            listAll.addAll(list);
                            Log.e("列表返回值", new Gson().toJson(list) + "看看" + pageNo);
                            // Records "1" under testType for the pending list; getDataAlready
                            // stores "2".
                            ACache.get(HsitoryActivity.this).put("testType", "1");
                            historyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Steps back only if the counter still points at this page, so a pull-down
                        // reset to 0 in between is not undone. For example, a pull-up to page 2
                        // that returns an error puts pageIndex back to 1, so the next pull-up asks
                        // for page 2 again.
                        if (pageNo > 0 && pageIndex == pageNo) {
                            pageIndex--;
                        }
                        // Both branches show the server message as a short toast.
                        if (!TextUtils.isEmpty(response.getCode()) && 4 == response.getCode().length()) {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure shows the error text as a toast and rolls back the page
                // counter with the same rule as an error code.
                super.onFailure(error);
                ToastUtils.makeText(getApplicationContext(), error.getMessage());
                Log.e("连接失败", String.valueOf(error.getMessage()));
                if (pageNo > 0 && pageIndex == pageNo) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 已审核列表
     */
    public void getDataAlready(final int pageNo) {

        HashMap<String, String> loginMap = new HashMap<>();

        // Unlike postData, this sends type "2" with an empty hospitalId and date.
        loginMap.put("pageSize", "10");//每页的数量
        loginMap.put("pageNo", pageNo + "");//页码
        loginMap.put("hospitalId", "");
        loginMap.put("type", "2");
        loginMap.put("date", "");
        String url = Config.getServerUrlPrefix() + "app/v1/iot";

        httpPost(url, "getCheckList", loginMap, new TypeToken<List<HistoryBean>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<HistoryBean>>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<List<HistoryBean>> response) {
                super.onSuccess(response);
                if (response != null) {
                    Log.e("------------------", "success");
                    Log.e("列表22", new Gson().toJson(response));

                    if ("000".equals(response.getCode())) {
                        if (list != null) {
                            list.clear();
                        }
                        list = response.getObj();

                        if (list != null) {

                            if (pageNo == 0) {
                                listAll.clear();
                                historyAdapter = new HistoryAdapter(HsitoryActivity.this, listAll);
                                mListView.setDividerHeight(0);
                                mListView.setAdapter(historyAdapter);
                            }
                            listAll.addAll(list);

                            Log.e("列表返回值", new Gson().toJson(list) + "看看" + pageNo);
                            ACache.get(HsitoryActivity.this).put("testType", "2");
                            historyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Same rollback as postData, applied to successNo.
                        if (pageNo > 0 && successNo == pageNo) {
                            successNo--;
                        }
                        if (!TextUtils.isEmpty(response.getCode()) && 4 == response.getCode().length()) {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                ToastUtils.makeText(getApplicationContext(), error.getMessage());
                Log.e("连接失败", String.valueOf(error.getMessage()));
                if (pageNo > 0 && successNo == pageNo) {
                    successNo--;
                }
            }
        });

    }

    /**
     * Both pulls wait 300 ms on a Handler tied to the current looper, then reload the active tab.
     * The pull indicators close right after the request is sent, not when the reply arrives.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resets both counters so either tab restarts at page 0.
            pageIndex = 0;
            successNo = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        postData(pageIndex);
                    } else {
                        getDataAlready(successNo);
                    }
                    listview.onPullDownRefreshComplete();
                    listview.onPullUpRefreshComplete();
                }
            }, 300);
            Log.e("刷新下拉HistoryActivity", "kk");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Both counters advance, though only the active tab's counter is used. The inactive
            // one is reset when its tab is clicked.
            pageIndex++;
            successNo++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (type == 1) {
                        postData(pageIndex);
                    } else {
                        getDataAlready(successNo);
                    }
                    listview.onPullDownRefreshComplete();
                    listview.onPullUpRefreshComplete();
                }
            }, 300);

            Log.e("刷新上拉HistoryActivity", "kk");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
