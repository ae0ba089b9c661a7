/*
 * Shows the detail of one real-time phone order whose id comes in as an intent extra. onCreate
 * reads the id, sets up the bar, the call-history list and the patient views, requests the detail
 * from OrderDao and sets RESULT_OK. The observer moves the empty layout between states and passes
 * each detail to setContent, which always shows and fills the history and patient sections.
 * Tapping the empty layout repeats the request with the same id.
 */
package com.peldenia.dt.pages.phone_advisory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.phone.PhoneOrderDetail;
import com.peldenia.dt.pages.phone_advisory.adapter.ReCallHisAdapter;

import java.util.ArrayList;

public class RlPhoneDetailActivity extends BaseActivity {
    /**
     * Key shared by both starters and initParams; a mismatch would leave the id empty and close
     * the screen.
     */
    private static final String ORDER_ID = "ORDER_ID";

    private LinearLayout mLayoutReCallHistory;//通话记录

    private LinearLayout mLayoutReCallPatientInfo;//患者信息

    private TextView mTvReCallHistoryTitle;
    private RecyclerView mListReCallHistory;

    private TextView mTvReCallPatientInfoTitle;
    private TextView mTvPatientName;
    private TextView mTvPatientGenderAge;

    private EmptyLayout mEmptyLayout;

    private ReCallHisAdapter hisAdapter;
    /**
     * Read once in initParams and reused by every loadData call, retries included.
     */
    private String orderid;

    public static void startActivityByOrderId(Context context, String orderid) {
        context.startActivity(new Intent(context, RlPhoneDetailActivity.class)
                .putExtra(ORDER_ID, orderid));
    }

    /**
     * Starts the screen under a request code; onCreate sets RESULT_OK as the returned result.
     */
    public static void startActivityByOrderId(Activity context, String orderid, int requestCode) {
        context.startActivityForResult(new Intent(context, RlPhoneDetailActivity.class)
                .putExtra(ORDER_ID, orderid), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rlphone_call_detail);
        // initParams must run before loadData so that orderid is set, and initView must run before
        // it so the views and adapter exist.
        initParams();
        initBar();
        initView();
        loadData();
        // The result is set before the request, so it does not depend on whether loading succeeds.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initParams() {
        orderid = getIntent().getStringExtra(ORDER_ID);
        // A null or empty id closes the screen, as there is nothing to request.
        if (TextUtils.isEmpty(orderid)) {
            finish();
        }
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("实时电话详情");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {

        mLayoutReCallHistory = (LinearLayout) findViewById(R.id.layout_reservation_call_history);
        mLayoutReCallPatientInfo = (LinearLayout) findViewById(R.id.layout_reservation_call_patient_info);

        mTvReCallHistoryTitle = (TextView) findViewById(R.id.tv_reservation_call_history_title);
        mListReCallHistory = (RecyclerView) findViewById(R.id.list_reservation_call_history);

        mTvReCallPatientInfoTitle = (TextView) findViewById(R.id.tv_reservation_call_patient_info_title);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvPatientGenderAge = (TextView) findViewById(R.id.tv_patient_gender_age);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);

        initReCallHisModule();
        initInterFace();
    }

    private void initInterFace() {
        mTvReCallHistoryTitle.setText("通话记录");
        mTvReCallPatientInfoTitle.setText("患者信息");
        // Tapping the empty layout reruns loadData with the same orderid, which serves as the
        // retry after an error.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void initReCallHisModule() {
        // Starts empty; setContent replaces the rows when the detail arrives.
        hisAdapter = new ReCallHisAdapter(new ArrayList<>());
        mListReCallHistory.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mListReCallHistory.setAdapter(hisAdapter);
    }

    private void loadData() {
        // The empty layout shows type 2 while loading, then 4 on completion or 5 on error, after
        // the base observer's onError.
        mEmptyLayout.setType(2);
        addSubscription(OrderDao.getrlphonedetail(orderid).subscribe(
                new ResonseObserver<PhoneOrderDetail>() {
                    @Override
                    public void onCompleted() {
                        mEmptyLayout.setType(4);
                    }

                    @Override
                    public void onNext(PhoneOrderDetail phoneOrderDetail) {
                        setContent(phoneOrderDetail);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mEmptyLayout.setType(5);
                    }
                }
        ));

    }

    private void setContent(PhoneOrderDetail phoneOrderDetail) {
        // Both sections are made visible whatever the order's state, unlike the reservation
        // screen, which chooses by status.
        mLayoutReCallHistory.setVisibility(View.VISIBLE);
        mLayoutReCallPatientInfo.setVisibility(View.VISIBLE);
        // Records replace the list only when non-empty; a null or empty list keeps the current
        // rows.
        if (phoneOrderDetail.getPhonerecords() != null && phoneOrderDetail.getPhonerecords().size() > 0) {
            hisAdapter.setDataAndNotify(phoneOrderDetail.getPhonerecords());
        }
        mTvPatientName.setText(phoneOrderDetail.getPatientname());
        // The age gets the 岁 suffix, so an age of 35 shows as "35岁".
        mTvPatientGenderAge.setText(String.format("%s岁", phoneOrderDetail.getPatientage()));
        // Only the exact value "男" enables the badge and colours it blue. Any other value disables
        // it and colours it red, so the badge's look follows its enabled state rather than a
        // background set here.
        if (phoneOrderDetail.getPatientsex().equals("男")) {
            mTvPatientGenderAge.setEnabled(true);
            mTvPatientGenderAge.setTextColor(getResources().getColor(R.color.blue_01));
        } else {
            mTvPatientGenderAge.setEnabled(false);
            mTvPatientGenderAge.setTextColor(getResources().getColor(R.color.red_s));
        }

    }


}
