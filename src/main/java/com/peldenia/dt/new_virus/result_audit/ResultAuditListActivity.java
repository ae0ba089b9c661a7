/*
 * Shows two paged lists of check records for one hospital, both fetched from the "getCheckList"
 * endpoint: type "1" fills the pending tab and type "2" fills the reviewed tab, which can also be
 * filtered by a picked date. onCreate reads the hospital ID, sets up both pull-to-refresh lists
 * and requests page 0 of each. Every successful fetch appends its page to an accumulating list
 * that backs an adapter, and page 0 starts that list over. Pull-down resets a page counter,
 * pull-up advances it, and a failed fetch rolls the counter back. Tab clicks switch which list and
 * the date row are visible.
 */
package com.peldenia.dt.new_virus.result_audit;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivia.base.ui.Bar;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.patient3.CourseItem;
import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.event_msg.HsitoryListEvent;
import com.peldenia.dt.new_virus.result_audit.adapter.AlreadyAdapter;
import com.peldenia.dt.new_virus.result_audit.adapter.WaitAdapter;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResultAuditListActivity extends BaseActionBarActivity {


    @BindView(R.id.tv_wait)
    TextView tvWait;
    @BindView(R.id.tv_already)
    TextView tvAlready;
    @BindView(R.id.listview_wait)
    PullToRefreshListView listviewWait;
    @BindView(R.id.listview_already)
    PullToRefreshListView listviewAlready;
    ListView mListView1, mListView2;
    List<HistoryBean> listWait = new ArrayList<>();
    /**
     * Static, so it outlives a single activity instance; onCreate clears it so a new screen starts
     * without rows left over from an earlier one.
     */
    public static List<HistoryBean> listWaitAll = new ArrayList<>();
    WaitAdapter waitAdapter;
    /**
     * Zero-based page number sent as pageNo; pull-up raises it before requesting and onFailure
     * lowers it again.
     */
    int pageIndexWait = 0;
    List<HistoryBean> listalready = new ArrayList<>();
    List<HistoryBean> listalreadyAll = new ArrayList<>();
    AlreadyAdapter alreadyAdapter;
    int pageIndexalready = 0;
    /**
     * Read from the "ID" intent extra and sent as hospitalId in both requests; it is null if the
     * extra is absent.
     */
    String hospitalID;//机构ID
    private CourseItem courseItem;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * Last date chosen in the picker; year stays 0 until the first pick, which tells
     * dateClickListener to open at the current time instead.
     */
    int day, month, year;
    /**
     * Null until a date is picked, so the first reviewed-list request puts a null value under
     * "date".
     */
    String date;
    @BindView(R.id.rv_time)
    RelativeLayout rvTime;


    @Override
    protected View setMyContentView() {
        // Returns null because onCreate sets the layout itself with setContentView.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_audit_list);
        // Must run after setContentView so the @BindView fields resolve against the inflated
        // layout; every later step in onCreate uses those fields.
        ButterKnife.bind(this);
        initBar();

        // Registration lets onEventMainThread receive HsitoryListEvent; onDestroy removes it.
        EventBus.getDefault().register(this);

        this.hospitalID = getIntent().getStringExtra("ID");

        listWaitAll.clear();

        listviewWait.setClickable(true);
        listviewWait.setPullLoadEnabled(true);
        listviewWait.setHasMoreData(true);
        listviewWait.setOnRefreshListener(mOnRefreshListenerWait);
        // Inner ListView that getDataWait attaches the pending adapter to and whose divider it
        // hides.
        mListView1 = listviewWait.getRefreshableView();

        listviewAlready.setClickable(true);
        listviewAlready.setPullLoadEnabled(true);
        listviewAlready.setHasMoreData(true);
        listviewAlready.setOnRefreshListener(mOnRefreshListenerAlready);
        mListView2 = listviewAlready.getRefreshableView();

        // Both first loads use page 0; the reviewed request goes out before any date is picked.
        getDataAlready(pageIndexalready);
        getDataWait(pageIndexWait);

        rvTime.setOnClickListener(dateClickListener);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("结果审核");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @OnClick({R.id.tv_wait, R.id.tv_already})
    public void onViewClicked(View view) {
        // Only the reviewed tab shows the date row, since only getDataAlready sends a date.
        switch (view.getId()) {
            case R.id.tv_wait:
                tvWait.setTextColor(getResources().getColor(R.color.white));
                tvWait.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
                tvAlready.setTextColor(getResources().getColor(R.color.gray_22));
                tvAlready.setBackgroundResource(R.drawable.big_dialog_white_5dp);
                listviewWait.setVisibility(View.VISIBLE);
                listviewAlready.setVisibility(View.GONE);
                rvTime.setVisibility(View.GONE);
                break;
            case R.id.tv_already:
                tvAlready.setTextColor(getResources().getColor(R.color.white));
                tvAlready.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
                tvWait.setTextColor(getResources().getColor(R.color.gray_22));
                tvWait.setBackgroundResource(R.drawable.big_dialog_white_5dp);
                listviewAlready.setVisibility(View.VISIBLE);
                listviewWait.setVisibility(View.GONE);
                rvTime.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Refresh handling for the pending list; each gesture waits 300 ms on the main thread, then
     * requests and closes both the pull-down and pull-up indicators.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListenerWait = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // Reset before posting, so the delayed request asks for page 0, and onSuccess then
            // discards the rows gathered so far.
            pageIndexWait = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataWait(pageIndexWait);
                    listviewWait.onPullDownRefreshComplete();
                    listviewWait.onPullUpRefreshComplete();
                }
            }, 300);

            Log.e("刷新下拉HistoryActivity", "kk");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advance first, then request. Example: the counter goes from 0 to 1; if page 1 fails,
            // onFailure sees the counter still equal to 1 and sets it back to 0.
            pageIndexWait++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataWait(pageIndexWait);
                    listviewWait.onPullDownRefreshComplete();
                    listviewWait.onPullUpRefreshComplete();
                }
            }, 300);

            Log.e("刷新上拉HistoryActivity", "kk");
        }
    };
    /**
     * Same pattern for the reviewed list; its requests also carry the current date value.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListenerAlready = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            pageIndexalready = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataAlready(pageIndexalready);
                    listviewAlready.onPullDownRefreshComplete();
                    listviewAlready.onPullUpRefreshComplete();
                }
            }, 300);

            Log.e("刷新下拉HistoryActivity", "kk");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageIndexalready++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataAlready(pageIndexalready);
                    listviewAlready.onPullDownRefreshComplete();
                    listviewAlready.onPullUpRefreshComplete();
                }
            }, 300);

            Log.e("刷新上拉HistoryActivity", "kk");
        }
    };

    /**
     * Receives HsitoryListEvent from EventBus and, for a non-empty index, redraws the pending list
     * from the shared listWaitAll.
     */
    @Subscribe
    public void onEventMainThread(HsitoryListEvent msg) {
        if (!EmptyUtils.isEmpty(msg.getIndex())) {
            Integer.parseInt(msg.getIndex());
            waitAdapter.notifyDataSetChanged();
        }
    }

    //查询已审核的列表
    public void getDataAlready(final int pageNo) {
        // Fixed page size of 10; type "2" selects the reviewed records and date filters them when
        // set.
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("pageSize", "10");
        loginMap.put("pageNo", "" + pageNo);
        loginMap.put("hospitalId", hospitalID);
        loginMap.put("type", "2");
        loginMap.put("date", date);

        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "getCheckList", loginMap, new TypeToken<List<HistoryBean>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<HistoryBean>>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<List<HistoryBean>> response) {
                super.onSuccess(response);
                if (response != null) {
                    Log.e("列表22", new Gson().toJson(response));
                    // "000" marks success; for any other code, both branches below show the
                    // server's message.
                    if ("000".equals(response.getCode())) {
                        if (listalready != null) {
                            // Clearing the previous page is harmless because its rows were already
                            // copied into listalreadyAll.
                            listalready.clear();
                        }
                        listalready = response.getObj();
                        if (listalready != null) {
                            // Page 0, or a first success with no adapter yet, empties the
                            // accumulator and binds a new adapter to it. Example: pages 0 and 1
                            // give 20 rows; a pull-down then reloads page 0 and leaves 10.
                            if (pageNo == 0 || alreadyAdapter == null) {
                                listalreadyAll.clear();
                                alreadyAdapter = new AlreadyAdapter(ResultAuditListActivity.this, listalreadyAll);
                                mListView2.setDividerHeight(0);
                                mListView2.setAdapter(alreadyAdapter);
                            }
                            listalreadyAll.addAll(listalready);
                            Log.e("列表返回值右边", new Gson().toJson(listalready) + "看看" + pageNo);

                            // Notified after addAll so the new rows are drawn.
                            alreadyAdapter.notifyDataSetChanged();
                        }
                    } else if (!TextUtils.isEmpty(response.getCode()) && 4 == response.getCode().length()) {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    } else {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                ToastUtils.makeText(getApplicationContext(), error.getMessage());
                // Rolls back only while the counter still equals this request's page, so a newer
                // pull is not undone; a page 0 failure never decrements. Example: page 2 fails
                // with the counter at 2, and it becomes 1.
                if (pageNo > 0 && pageIndexalready == pageNo) {
                    pageIndexalready--;
                }
                Log.e("连接失败", String.valueOf(error.getMessage()));
            }
        });

    }

    //查询待审核的列表
    public void getDataWait(final int pageNo) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("pageSize", "10");
        loginMap.put("pageNo", "" + pageNo);
        loginMap.put("hospitalId", hospitalID);
        loginMap.put("type", "1");
        // Same request as getDataAlready but with type "1" and no date parameter.
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "getCheckList", loginMap, new TypeToken<List<HistoryBean>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<HistoryBean>>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<List<HistoryBean>> response) {
                super.onSuccess(response);

                if (response != null) {
                    Log.e("列表11", new Gson().toJson(response));
                    if ("000".equals(response.getCode())) {
                        if (listWait != null) {
                            listWait.clear();
                        }
                        listWait = response.getObj();
                        if (listWait != null) {
                            if (pageNo == 0 || waitAdapter == null) {
                                listWaitAll.clear();
                                waitAdapter = new WaitAdapter(ResultAuditListActivity.this, listWaitAll);
                                mListView1.setDividerHeight(0);
                                mListView1.setAdapter(waitAdapter);
                            }
                            listWaitAll.addAll(listWait);
                            Log.e("列表返回值", new Gson().toJson(listWait) + "看看" + pageNo);

                            waitAdapter.notifyDataSetChanged();
                        }
                    } else if (!TextUtils.isEmpty(response.getCode()) && 4 == response.getCode().length()) {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    } else {
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                ToastUtils.makeText(getApplicationContext(), error.getMessage());
                Log.e("连接失败", String.valueOf(error.getMessage()));
                if (pageNo > 0 && pageIndexWait == pageNo) {
                    pageIndexWait--;
                }
            }
        });

    }

    /**
     * One dialog instance is reused for every click on the date row.
     */
    private DatePickerDialog dialog = DatePickerDialog.newDateInstance();
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Defaults to now when no date has been picked yet.
            long d = System.currentTimeMillis();
            try {
                if (year > 0) {
                    // Rebuilds milliseconds from the stored year, month and day using the
                    // date_format string and DATE_FORMAT_3; if parsing fails, the dialog keeps the
                    // current time.
                    d = DateUtils.DATE_FORMAT_3.get().parse(String.valueOf(getString(R.string.date_format, year, month, day))).getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dialog.setTimeDetail(d);
            dialog.setOnDateTimeChangedListener(dateTimeChangedListener);
            dialog.show(getSupportFragmentManager(), "dateDialog");
        }
    };
    private DateTimePicker.OnDateTimeChangedListener dateTimeChangedListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(DateTimePicker view, int newYear, int newMonth, int newDay, long timeInMillis) {

            // Values are joined without zero padding, so month 3 and day 5 end in "-3-5"; the same
            // string is shown and sent as date.
            tvTime.setText(newYear + "-" + newMonth + "-" + newDay);
            date = newYear + "-" + newMonth + "-" + newDay;
            year = newYear;
            month = newMonth;
            day = newDay;
            // Reset to page 0 so the fetch for the new date replaces the list instead of appending
            // to it.
            pageIndexalready = 0;

            getDataAlready(pageIndexalready);
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
