/*
 * Shows the current status of one request identified by the service detail id from the intent.
 * onCreate loads it once through ConsultationDao.dentruststatus; on success the empty layout is
 * dismissed, the content is made visible, and service name, patient name, status and description
 * are filled in. On error the empty layout is switched to type 1, and tapping it repeats the same
 * load.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.EntrustStatus;

/**
 * 委托状态（待确认）
 */
public class WaitConfirmActivity extends BaseActivity implements View
        .OnClickListener {
    //service_id
    private String servicedetailid;

    private EmptyLayout lay_empty;
    private View content;

    private TextView mServiceName; //会诊类型

    private TextView mPatientName;//患者姓名

    private TextView mStatus;//状态

    private TextView mTips;//文字提示

    public static Intent startIntent(Context context, String
                                         servicedetailid) {
        Intent intent = new Intent(context, WaitConfirmActivity.class);
        // String.valueOf turns a null id into the text "null", which is not empty and so passes
        // the check in onCreate.
        intent.putExtra("SERVICEDETAIL_ID", String.valueOf(servicedetailid));
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicedetailid = getIntent().getStringExtra("SERVICEDETAIL_ID");
        // A missing or empty id closes the screen before any view is set up or any load starts.
        if (TextUtils.isEmpty(servicedetailid)) {
            Log.d(getClass().getSimpleName(), "service_id is null");
            finish();
        } else {
            setContentView(R.layout.activity_wait_confirm);
            Bar bar = new Bar(this);
            bar.setTitle("会诊状态");
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The views must be looked up before loadData, because the observer writes into them
            // when the result arrives.
            initView();
            loadData(servicedetailid);
        }
    }

    private void initView() {
        mServiceName = ((TextView) findViewById(R.id.text_service_name));
        mPatientName = ((TextView) findViewById(R.id.text_patient_name));
        mStatus = ((TextView) findViewById(R.id.text_status));
        mTips = ((TextView) findViewById(R.id.text_tips));
        lay_empty = (EmptyLayout) findViewById(R.id.lay_empty);
        content = findViewById(R.id.content);

        // Tapping the empty layout repeats the request with the same id, which is how the user
        // retries after an error.
        lay_empty.setOnLayoutClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                loadData(servicedetailid);
            }
        });
    }

    private void loadData(String servicedetailid) {
        addSubscription(ConsultationDao.dentruststatus
                (servicedetailid).subscribe
                (resonseObserver));
    }

    @Override
    public void onClick(View v) {

    }


    private ResonseObserver<EntrustStatus> resonseObserver = new ResonseObserver
            <EntrustStatus>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(EntrustStatus o) {
            // The content view becomes visible only here, so it stays hidden until a load has
            // succeeded.
            lay_empty.dismiss();
            content.setVisibility(View.VISIBLE);
            mServiceName.setText(o.getServicename());
            mPatientName.setText(o.getPatientName());
            mStatus.setText(o.getStatus());
            mTips.setText(o.getDesc());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The content stays hidden, and the empty layout now offers a retry through its click
            // listener.
            lay_empty.setType(1);

        }
    };
}
