/*
 * Shows a screen whose list header holds a bank card and the unsettled income, above a
 * pull-to-refresh list of settled items. onResume calls getDataFromServer, which shows a loading
 * view and starts three requests: card, unsettled amount and first list page. Each request clears
 * its done flag in onStart and sets it in onFinish, and hideProgressDialog removes the loading
 * view only once all three flags are true. Pull-down repeats all three requests, while pull-up
 * asks for the page after the last loaded item's time. A card returned by the card screens through
 * onActivityResult replaces the card shown in the header.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.req.BankCardEntity;
import com.peldenia.dt.entities.req.SettleInfoEntity;
import com.peldenia.dt.entities.req.SettleItemEntity;
import com.peldenia.dt.utils.BankIconUtil;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收入
 */
@Deprecated
public class MyIncomeListActivity extends BaseActionBarActivity implements View.OnClickListener {
    private String Tag = getClass().getSimpleName();
    private final int Num = 20;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private List<SettleItemEntity> dataList;
    private MyAdapter adapter;
    private TextView textviewName, textviewNumber;
    private TextView textviewIncome, textviewBankname;
    private TextView textviewSettleDate;
    private RelativeLayout relativeLayoutHeaderView;

    /**
     * Creates the list on first use, so the adapter and the paging code always get a list, even
     * before any response arrives.
     */
    public List<SettleItemEntity> getDataList() {
        if (dataList == null)
            dataList = new ArrayList<>();
        return dataList;
    }

    /**
     * A null response leaves the old rows in place. A list equal element by element to the current
     * one is skipped, so no redraw happens. This needs adapter, which initParam creates.
     */
    public void setDataList(List<SettleItemEntity> dataList) {
        if ((dataList != null) && !getDataList().equals(dataList)) {
            this.dataList = dataList;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onResume() {
        super.onResume();
        getDataFromServer();

    }


    @Override
    public void initParam() {
        super.initParam();
        // Must exist before initView calls listView.setAdapter, and before any response reaches
        // setDataList.
        adapter = new MyAdapter();

    }

    private RelativeLayout relativeLayoutBankCardAdd, relativeLayoutBank;

    @Override
    public void initView() {
        super.initView();
        // The header is inflated without a parent and lives inside the ListView, so its views are
        // looked up on it rather than on the activity layout.
        relativeLayoutHeaderView = (RelativeLayout) getLayoutInflater().inflate(R.layout.bankcard_header_view, null);
        relativeLayoutBankCardAdd = (RelativeLayout) relativeLayoutHeaderView.findViewById(R.id.relativlayout_bankcard_add);
        relativeLayoutBank = (RelativeLayout) relativeLayoutHeaderView.findViewById(R.id.relativeLayout_bankcard);
        textviewSettleDate = (TextView) relativeLayoutHeaderView.findViewById(R.id.text_settleDate);
        textviewIncome = (TextView) relativeLayoutHeaderView.findViewById(R.id.tv_balance);
        textviewBankname = (TextView) relativeLayoutHeaderView.findViewById(R.id.textview_card);
        textviewName = (TextView) relativeLayoutHeaderView.findViewById(R.id.textview_name);
        textviewNumber = (TextView) relativeLayoutHeaderView.findViewById(R.id.textview_number);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = pullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set. It takes list position 0.
        listView.addHeaderView(relativeLayoutHeaderView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.selector_none);
        listView.setAdapter(adapter);
        pullToRefreshListView.setClickable(true);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(true);
        // Pull-up paging stays enabled for the life of the screen. A page with no rows just leaves
        // the list as it is.
        pullToRefreshListView.setHasMoreData(true);
        setMyActionBarTitle("我的收入");

        relativeLayoutBankCardAdd.setOnClickListener(this);
        textviewBankname.setOnClickListener(this);
        // Pull-down reloads the header data and the first page. Pull-up appends the next page.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                httpLoadList();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the header. Data rows are shifted by the header count, so with one
                // header, position 3 opens item 2 of getDataList.
                if (position > 0) {
                    SettleItemEntity entity = getDataList().get(position - listView.getHeaderViewsCount());
                    Intent intent = new Intent(MyIncomeListActivity.this, SettlementDetailedListActvity.class);
                    intent.putExtra("rid", entity.rid);
                    startActivity(intent);

                }
            }
        });


    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_my_income_list, null);
    }

    private BankCardEntity bankCardEntity;

    /**
     * Tapping the empty-card layout opens the card chooser. Tapping the bank name opens the
     * confirm screen with the card currently shown.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.relativlayout_bankcard_add:
                enterBankCardChooseActivity();
                break;
            case R.id.textview_card:
                enterBankCardConfirmActivity();
                break;

        }

    }

    /**
     * Both request codes lead to the same handler, which reads the chosen card back from the extra
     * named by ArgReturnBankCardEntity.
     */
    public static final int RequestCodeForBankChooseActivity = 601;
    public static final int RequestCodeForBankConfirmActivity = 602;
    public static final String ArgReturnBankCardEntity = "returnBankCardEntity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCodeForBankChooseActivity:
            case RequestCodeForBankConfirmActivity:
                dealDataFromBankChooseActivity(resultCode, data);
                break;
        }

    }

    private void enterBankCardChooseActivity() {
        Intent intent = new Intent(this, BankCardChooseActivity.class);
        startActivityForResult(intent, RequestCodeForBankChooseActivity);

    }

    private void enterBankCardConfirmActivity() {
        Intent intent = new Intent(this, BankCardConfirmActivity.class).putExtra("bankCardEntity", bankCardEntity);
        // The confirm screen is started with the chooser's request code. onActivityResult sends
        // both codes to dealDataFromBankChooseActivity, so the result is handled the same way
        // either way.
        startActivityForResult(intent, RequestCodeForBankChooseActivity);
    }


    /**
     * One flag per request started by getDataFromServer. Each is false while its request runs and
     * true once it finishes, whether it succeeded or failed.
     */
    private boolean isGetListInfoOver;
    private boolean isGetSettleInfoOver;
    private boolean isGetBankCardInfoOver;

    /**
     * The loading view is shown before the three requests start. Their onFinish callbacks hide it
     * again through hideProgressDialog.
     */
    private void getDataFromServer() {
        showLoadingView();
        httpGetBankCardInfo();
        httpGetSettleInfo();
        httpInitList();

    }

    /**
     * Called from each of the three onFinish callbacks. Only the last one to finish sees all flags
     * true and hides the view.
     */
    private void hideProgressDialog() {
        if (isGetListInfoOver && isGetSettleInfoOver && isGetBankCardInfoOver) {
            hideLoadingView();
        }
    }

    /**
     * Loads the first page: time "-1" and target "first" ask for the newest 20 rows. The result
     * replaces the list rather than adding to it.
     */
    private void httpInitList() {
        Map<String, String> map = new HashMap<>();
        map.put("time", "-1");
        map.put("target", "first");
        map.put("num", "20");
        Type type = new TypeToken<List<SettleItemEntity>>() {
        }.getType();

        httpPost(Config.getServerUrlPrefix() + "app/v1/order", "dsettledlistnew", map, type, new HttpResponseHandler<ResponseParams<List<SettleItemEntity>>>() {


            @Override
            public void onStart() {
                super.onStart();
                isGetListInfoOver = false;
            }

            // Both pull indicators are closed, because this request serves pull-down and also
            // pull-up on an empty list.
            @Override
            public void onFinish() {
                super.onFinish();
                isGetListInfoOver = true;
                hideProgressDialog();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseParams<List<SettleItemEntity>> response) {
                super.onSuccess(response);
                setDataList(response.getObj());
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });


    }

    /**
     * With no rows there is no last time to page from, so the first page is loaded instead.
     */
    private void httpLoadList() {
        if (getDataList().size() == 0) {
            httpInitList();
            return;
        }
        // The time of the last loaded row is the cursor, so the server returns the 20 rows after
        // it.
        SettleItemEntity settleItemEntity = getDataList().get(getDataList().size() - 1);
        Map<String, String> map = new HashMap<>();
        map.put("time", settleItemEntity.time);
        map.put("target", "load");
        map.put("num", "20");
        Type type = new TypeToken<List<SettleItemEntity>>() {
        }.getType();

        // This request has no done flag, so it never changes the loading view. Only the pull-up
        // indicator is closed.
        httpPost(Config.getServerUrlPrefix() + "app/v1/order", "dsettledlistnew", map, type, new HttpResponseHandler<ResponseParams<List<SettleItemEntity>>>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseParams<List<SettleItemEntity>> response) {
                super.onSuccess(response);
                List<SettleItemEntity> tempList = response.getObj();
                // Rows are appended in place to the same list object. A null or empty page changes
                // nothing.
                if ((tempList != null) && (tempList.size() > 0)) {
                    getDataList().addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    //获取挂帐信息
    private void httpGetSettleInfo() {
        // Gets the unsettled amount and the settle description shown in the header. The request
        // takes no parameters.
        httpPost(Config.getServerUrlPrefix() + "app/v1/order", "dunsettledamt", null, SettleInfoEntity.class, new HttpResponseHandler<ResponseParams<SettleInfoEntity>>() {


            @Override
            public void onStart() {
                super.onStart();
                isGetSettleInfoOver = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isGetSettleInfoOver = true;
                hideProgressDialog();
            }

            @Override
            public void onSuccess(ResponseParams<SettleInfoEntity> response) {
                super.onSuccess(response);
                SettleInfoEntity settleInfoEntity = response.getObj();
                if (settleInfoEntity != null) {
                    // An empty amount is shown as "￥0" instead of a bare currency sign.
                    if (TextUtils.isEmpty(settleInfoEntity.unsettled)) {
                        settleInfoEntity.unsettled = "0";
                    }
                    textviewIncome.setText("￥" + settleInfoEntity.unsettled);
                    textviewSettleDate.setText(settleInfoEntity.settledesc);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });


    }

    //获取银行信息
    private void httpGetBankCardInfo() {
        Type type = new TypeToken<List<BankCardEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "accountlist", null, type, new HttpResponseHandler<ResponseParams<List<BankCardEntity>>>() {

            @Override
            public void onStart() {
                super.onStart();
                isGetBankCardInfoOver = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isGetBankCardInfoOver = true;
                hideProgressDialog();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(ResponseParams<List<BankCardEntity>> response) {
                super.onSuccess(response);
                List<BankCardEntity> bankCardList = response.getObj();
                // Takes the first card from the account list. If the list is empty or null, the
                // card kept from earlier is shown again, such as one chosen in the card screens.
                if ((bankCardList != null) && (bankCardList.size() > 0)) {
                    bankCardEntity = bankCardList.get(0);
                }
                setBankCardInfo(bankCardEntity);
            }
        });
    }

    /**
     * A card shows the card block and hides the add-card block. Null does the opposite.
     */
    private void setBankCardInfo(BankCardEntity bankCardEntity) {
        if (bankCardEntity != null) {

            relativeLayoutBank.setVisibility(View.VISIBLE);
            relativeLayoutBankCardAdd.setVisibility(View.GONE);

            textviewBankname.setText(bankCardEntity.getInstitution());
            textviewName.setText(bankCardEntity.getName());
            textviewNumber.setText(getEncryptCardNum(bankCardEntity.getCardno()));


        } else {
            relativeLayoutBank.setVisibility(View.GONE);
            relativeLayoutBankCardAdd.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Strips spaces, masks every digit except the last four, then groups by four. Example: "6222
     * 0000 1234 5678" has 16 digits, giving 12 stars plus "5678", and spaces inserted at 4, 9 and
     * 14 give "**** **** **** 5678". Empty input gives "".
     */
    private String getEncryptCardNum(String cardNum) {
        String s = "";
        if (TextUtils.isEmpty(cardNum)) {
            s = "";
        } else {
            String cardNumOrigin = cardNum.replace(" ", "");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i <= (cardNumOrigin.length() - 5); i++) {
                builder.append("*");
            }
            builder.append(cardNumOrigin.substring(cardNumOrigin.length() - 4, cardNumOrigin.length()));
            // The step is 5 because each inserted space shifts the following characters right by
            // one.
            for (int i = 4; i < builder.length(); i += 5) {
                builder.insert(i, " ");


            }
            s = builder.toString();
        }
        return s;
    }


    /**
     * Only RESULT_OK replaces the card. A cancelled screen keeps the card already shown.
     */
    private void dealDataFromBankChooseActivity(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            bankCardEntity = (BankCardEntity) data.getSerializableExtra(ArgReturnBankCardEntity);
            setBankCardInfo(bankCardEntity);
        }
    }


    /**
     * Counts only data rows. The header is added by ListView, which is why the click handler
     * subtracts the header count. Views are looked up again on every getView call, and the fields
     * keep the views of the last row drawn.
     */
    public class MyAdapter extends BaseAdapter {
        private ImageView imageViewBankIcon;
        private TextView textViewBankName, textViewSettleData, textViewSettleAmount, textViewAccountInfo;

        @Override
        public int getCount() {
            return getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.my_income_listitem, null);
            }
            imageViewBankIcon = (ImageView) convertView.findViewById(R.id.imageview_bankIcon);
            textViewBankName = (TextView) convertView.findViewById(R.id.textview_bankname);
            textViewSettleData = (TextView) convertView.findViewById(R.id.textview_settleDate);
            textViewSettleAmount = (TextView) convertView.findViewById(R.id.textView_settleAmount);
            textViewAccountInfo = (TextView) convertView.findViewById(R.id.textview_accontInfo);

            SettleItemEntity settleItemEntity = getDataList().get(position);
            imageViewBankIcon.setImageResource(BankIconUtil.getBankIcon(settleItemEntity.acctype));
            textViewBankName.setText(settleItemEntity.accname);
            textViewSettleData.setText(settleItemEntity.settledate);
            textViewSettleAmount.setText("￥" + settleItemEntity.price);

            // The account number is shown without masking: spaces are stripped, then it is
            // regrouped by four, so "62220000123" becomes "6222 0000 123".
            StringBuilder stringBuilder = new StringBuilder(settleItemEntity.acct.replace(" ", ""));
            for (int i = 4; i < stringBuilder.length(); i += 5) {
                stringBuilder.insert(i, " ");
            }
            textViewAccountInfo.setText(stringBuilder.toString());

            return convertView;
        }
    }

}
