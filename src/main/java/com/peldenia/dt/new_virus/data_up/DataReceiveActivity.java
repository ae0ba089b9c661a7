/*
 * Shows the devices whose data is waiting to be sent, fetched page by page for the ID passed in
 * the launching Intent, and counts batch uploads driven by MsgType events. getData asks for up to
 * 100 check records per page and appends them to the static listalreadyAll, which the adapter
 * renders; page 0 empties that list and binds a fresh adapter. An upload-start event moves the
 * record at an index read from a file to the top, and each upload-success event raises the counter
 * and reloads page 0. The static list is shared by instances and cleared in onDestroy.
 */
package com.peldenia.dt.new_virus.data_up;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.data_up.adapter.DataReceiveAdapter;
import com.peldenia.dt.new_virus.event_msg.MsgType;
import com.peldenia.dt.new_virus.utils.FileUtils;
import com.peldenia.dt.new_virus.utils.view.ListViewForScrollView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 批量传输页面
 */
public class DataReceiveActivity extends BaseActionBarActivity {

    @BindView(R.id.listview)
    ListViewForScrollView listview;

    /**
     * Holds only the latest page; each successful response replaces this reference with the
     * server's list.
     */
    List<HistoryBean> listalready = new ArrayList<>();
    /**
     * Accumulates pages across getData calls and is the list the adapter displays; emptied on page
     * 0, when num reaches numAll, and in onDestroy.
     */
    public static List<HistoryBean> listalreadyAll = new ArrayList<>();

    String hospitalID;

    DataReceiveAdapter dataReceiveAdapter;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_num2)
    TextView tvNum2;
    /**
     * Upload-success count shown in tvNum, capped at numAll.
     */
    int num = 0;
    /**
     * Set after the first successful page so the total is captured only once.
     */
    boolean aBoolean;
    /**
     * Size of listalreadyAll after the first successful page; e.g. a first page of 12 records
     * gives "/12" in tvNum2, and numAll stays 12 even when later reloads return fewer.
     */
    int numAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_data_receive);
        ButterKnife.bind(this);
        initBar();
        // Registered before the first request and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Sent unchanged as hospitalId in every request, including null if the extra is absent.
        hospitalID = getIntent().getStringExtra("ID");

        // The adapter is only created when this first page succeeds, and the event handler uses
        // it.
        getData(0);

    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("接收数据");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return null;
    }

    /**
     * pageNo 0 resets the list and adapter; any other page is appended to what is already loaded.
     */
    public void getData(final int pageNo) {
        HashMap<String, String> loginMap = new HashMap<String, String>();

        loginMap.put("pageSize", "100");
        loginMap.put("pageNo", "" + pageNo);
        loginMap.put("hospitalId", hospitalID);
        loginMap.put("type", "0");

        httpPost(Config.getServerUrlPrefix() + "app/v1/iot",
                "getCheckList",
                loginMap, new TypeToken<List<HistoryBean>>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<List<HistoryBean>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseParams<List<HistoryBean>> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            Log.e("列表22", new Gson().toJson(response));
                            if ("000".equals(response.getCode())) {
                                // Empties the previous page's list before the reference is
                                // replaced below.
                                if (listalready != null) {
                                    listalready.clear();
                                }
                                listalready = response.getObj();
                                if (listalready != null) {

                                    if (pageNo == 0) {
                                        listalreadyAll.clear();
                                        // The adapter is built on the static list itself, so later
                                        // changes to it appear after notifyDataSetChanged.
                                        dataReceiveAdapter = new DataReceiveAdapter(DataReceiveActivity.this, listalreadyAll);
                                        listview.setDividerHeight(0);
                                        listview.setAdapter(dataReceiveAdapter);

                                    }
                                    listalreadyAll.addAll(listalready);
                                    Log.e("列表返回值右边", new Gson().toJson(listalready) + "看看" + pageNo);
                                    if (!aBoolean) {
                                        tvNum2.setText("/" + listalreadyAll.size() + "台设备的数据传输");
                                        numAll = listalreadyAll.size();
                                        aBoolean = true;
                                    }

                                    dataReceiveAdapter.notifyDataSetChanged();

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

                        // A failed request only shows and logs the error; nothing retries it.
                        ToastUtils.makeText(getApplicationContext(), error.getMessage());
                        Log.e("连接失败", String.valueOf(error.getMessage()));
                    }
                });
    }


    @Subscribe
    public void onEventMainThread(MsgType msg) {
        String content = msg.getS();
        Log.e("上传数据监听---", "111");


        if (content.equals("开始上传数据")) {
            Log.e("开始上传数据---", "111");

            // Move the item whose index was stored in the file to the top of the list
            String s = FileUtils.readFileData(this, "接收数据的下标");
            // The stored index is parsed twice; e.g. "3" takes the fourth record out and reinserts
            // it at position 0, shifting records 0 to 2 down by one, then position 0 is passed to
            // the adapter.
            HistoryBean historyBean = listalreadyAll.get(Integer.parseInt(s));
            listalreadyAll.remove(Integer.parseInt(s));
            listalreadyAll.add(0, historyBean);
            dataReceiveAdapter.setIndexData(0, true);

        }
        else if (content.equals("数据上传成功")) {
            Log.e("数据上传成功---", "111");
            // With numAll 5, num stops at 5 even if more success events arrive.
            if (num < numAll) {
                num++;
            }
            tvNum.setText(num + "");
            Log.e("数据上传成功22", "zhek");

            // Once every counted device has uploaded, the list is emptied before the reload.
            if (num == numAll) {
                listalreadyAll.clear();
            }
            // Each success reloads from page 0, which again clears the list and binds a new
            // adapter.
            getData(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("退出批量传输页面---", "111");
        EventBus.getDefault().unregister(this);
        // Empties the static list so the next instance starts without stale records.
        listalreadyAll.clear();
    }
}
