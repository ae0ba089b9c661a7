/*
 * Lists the bank options fetched from the server's "getbankinfos" action and lets the user pick
 * one. Picking works like a single choice: selectRow, isSelect and each entity's isChosen flag
 * ("1" or "0") are kept in step by the item click handler. Next behaves in one of two ways. When
 * this page was opened from BankCardConfirmActivity, it returns the chosen entity to that page.
 * Otherwise it opens BankCardConfirmActivity for a result and passes that result on to its own
 * caller. Pulling down fetches the list again, and a new list clears the selection.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.req.BankCardEntity;
import com.peldenia.dt.pages.order.SettlementActivity;
import com.peldenia.dt.utils.BankIconUtil;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 银行卡选择
 */
public class BankCardChooseActivity extends BaseActionBarActivity {
    /**
     * Intent extra key. A true value switches Next into return-the-selection mode instead of
     * opening the confirm page.
     */
    public static final String ArgPageFromBankCardConfirmActivity = "bankCardonfirmActivity";

    private boolean fromBankCardConfirmActivity;
    /**
     * True only while some row is marked chosen. After a row is tapped twice it is false, even
     * though selectRow still holds that row.
     */
    private boolean isSelect;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    private List<BankCardEntity> dataList;   //这个列表源数据

    private Button buttonNext;

    /**
     * -1 means no row has been tapped since the current list was loaded.
     */
    private int selectRow;  //点击的那一行

    private MyAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParam creates the adapter that initView attaches to the ListView, so it must come
        // first. The fetch comes last because its callbacks use pullToRefreshListView, which
        // initView looks up.
        initParam();
        initView();
        getDataFromServer();
    }

    @Override
    public void initParam() {
        super.initParam();

        fromBankCardConfirmActivity = getIntent().getBooleanExtra(ArgPageFromBankCardConfirmActivity, false);
        selectRow = -1;
        adapter = new MyAdapter();
    }

    @Override
    public void initView() {
        super.initView();

        setMyActionBarTitle("选择银行卡");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = pullToRefreshListView.getRefreshableView();
        buttonNext = (Button) findViewById(R.id.button_next);

        pullToRefreshListView.setClickable(true);
        // Only pull-down refresh is enabled, so the empty onPullUpToRefresh handler never has work
        // to do.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setHasMoreData(true);

        //初始adapter
        listView.setAdapter(adapter);

        //设置下一步按钮点击事件
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (fromBankCardConfirmActivity) {
                    if (isSelect) {
                        // selectRow is a valid index here because isSelect only becomes true in
                        // the item click handler, which also sets selectRow. setDataList resets
                        // both values together.
                        BankCardEntity bankCardEntity = getDataList().get(selectRow);
                        // The entity is handed back under BankCardConfirmActivity's own key, which
                        // is the key that page reads in its onActivityResult.
                        setResult(RESULT_OK, new Intent().putExtra(BankCardConfirmActivity.ArgBankCardEntity, bankCardEntity));
                        finish();
                    } else {
                        showToast("您还没有选中任何银行", Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isSelect) {
                        BankCardEntity bankCardEntity = getDataList().get(selectRow);
                        // Its result comes back through onActivityResult with this request code
                        // and is then passed up by dealDataFromBankConfirmActivity.
                        startActivityForResult(new Intent(BankCardChooseActivity.this, BankCardConfirmActivity.class)
                                .putExtra(BankCardConfirmActivity.ArgBankCardEntity, bankCardEntity), SettlementActivity.RequestCodeForBankConfirmActivity);
                    } else {
                        showToast("您还没有选中任何银行", Toast.LENGTH_SHORT);
                    }
                }
            }
        });


        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        //listview条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                //判断第一次还是第n次点击
                if (selectRow == -1) {
                    getDataList().get(position).setIsChosen("1");
                    isSelect = true;
                } else {
                    if (selectRow == position) {  //两次点击同样的item
                        if ("1".equals(getDataList().get(position).getIsChosen())) {
                            getDataList().get(position).setIsChosen("0");
                            isSelect = false;
                        } else {
                            getDataList().get(position).setIsChosen("1");
                            isSelect = true;
                        }
                    } else {
                        getDataList().get(selectRow).setIsChosen("0");
                        getDataList().get(position).setIsChosen("1");
                        isSelect = true;
                    }
                }
                // Updated in every case, including a deselect, so a later tap on another row
                // clears this row's flag first.
                selectRow = position;
                // Redraws the rows so each checkbox icon matches the new isChosen values.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bank_card_choose, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The request code is the one used when opening BankCardConfirmActivity from the Next
            // button.
            case SettlementActivity.RequestCodeForBankConfirmActivity:
                dealDataFromBankConfirmActivity(resultCode, data);
                break;
            default:
                break;
        }
    }

    //处理从银行卡设置页面返回的数据
    private void dealDataFromBankConfirmActivity(int resultCode, Intent data) {
        // This page finishes in both branches. On OK, the confirm page's data (including
        // "returnBankCardEntity") goes to this page's caller. Any other result becomes
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //adapter数据来源列表
    private List<BankCardEntity> getDataList() {
        // Created lazily so the adapter can report a count of zero before the first response
        // arrives.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList;
    }

    //设置数据源
    private void setDataList(List<BankCardEntity> dataList) {
        // A null response, or a list equal to the current one, leaves the data and the selection
        // untouched. Otherwise the new list replaces the old one and the selection resets to none.
        if ((dataList != null) && !getDataList().equals(dataList)) { //列表不相同，为新数据
            this.dataList = dataList;
            selectRow = -1;
            isSelect = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void getDataFromServer() {
        // TypeToken captures the generic List<BankCardEntity> type so the response can be parsed
        // into entities.
        Type type = new TypeToken<List<BankCardEntity>>() {
        }.getType();
        String serverUrlPrefix = Config.getServerUrlPrefix() + "app/v1/tool";


        // Posts an empty parameter map to the "getbankinfos" action under the app/v1/tool prefix.
        httpPost(serverUrlPrefix, "getbankinfos", new HashMap<String, String>(), type, new HttpResponseHandler<ResponseParams<List<BankCardEntity>>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                // The pull-down indicator is closed here, next to the loading view, rather than in
                // onSuccess.
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseParams<List<BankCardEntity>> responseParams) {
                super.onSuccess(responseParams);
                // getObj carries the parsed bank list, and setDataList decides whether it replaces
                // the current one.
                setDataList(responseParams.getObj());
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }


    /**
     * Reads everything through getDataList on each call, so replacing dataList and calling
     * notifyDataSetChanged is enough to show new data.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * These fields are reassigned on every getView call and only hold the views of the row
         * currently being bound.
         */
        private ImageView imageViewBankIcon, imageViewCheckBox;
        private TextView textViewBankName;

        @Override
        public int getCount() {
            return getDataList().size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled convertView is reused. Inflation happens only when none is supplied.
                convertView = getLayoutInflater().inflate(R.layout.bank_listitem, null);
            }
            imageViewBankIcon = (ImageView) convertView.findViewById(R.id.imageview_bankIcon);
            textViewBankName = (TextView) convertView.findViewById(R.id.textview_bankname);
            imageViewCheckBox = (ImageView) convertView.findViewById(R.id.imageview_checkBox);

            // Must follow the lookups above, because setData writes into the fields they just
            // assigned.
            setData(getDataList().get(position));
            return convertView;
        }

        private void setData(BankCardEntity bankCardEntity) {
            String type = bankCardEntity.getType();
            //设置图标
            imageViewBankIcon.setImageResource(BankIconUtil.getBankIcon(type));

            //银行名称
            String bankName = bankCardEntity.getInstitution();
            // A null or empty institution is shown as blank text.
            if (TextUtils.isEmpty(bankName)) {
                bankName = "";
            }
            textViewBankName.setText(bankName);

            String isChosen = bankCardEntity.getIsChosen();
            // Only the exact string "1" shows the checked circle. Any other value, including null,
            // shows unchecked.
            if ("1".equals(isChosen)) {
                imageViewCheckBox.setImageResource(R.drawable.circle_checked);
            } else {
                imageViewCheckBox.setImageResource(R.drawable.circle_unchecked);
            }
        }
    }
}
