/*
 * Shows the doctor number held in CacheManager and opens doctor identity verification when the
 * button is tapped. initView binds the views and click handlers, subscribes to RxBus so that any
 * DocMainInfoEntity event re-reads the number from the cache, and then fills the number once
 * straight away so the screen is not blank before an event arrives.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.app.RxBus;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DocMainInfoEntity;

import rx.functions.Action1;

public class AuthornizedActivity extends BaseActionBarActivity implements View.OnClickListener {

    public static final String SEE_MORE_CLICKED = "see_more_clicked";
    private Button btnAuthor;
    private TextView tvSeeMore;
    private TextView tvDoctorNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_authorized, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("实名认证");
        tvDoctorNum = (TextView) findViewById(R.id.authorized_tv_doctor_num);
        tvSeeMore = (TextView) findViewById(R.id.aurthorized_tv_see_more);
        btnAuthor = (Button) findViewById(R.id.authorized_btn);
        tvSeeMore.setOnClickListener(this);
        btnAuthor.setOnClickListener(this);
        // Every object posted on the bus reaches call, but only DocMainInfoEntity instances
        // trigger a refresh; the event's own fields are ignored because updateDoctorNum reads the
        // cache again.
        addSubscription(RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof DocMainInfoEntity) {
                    updateDoctorNum();
                }
            }
        }));
        updateDoctorNum();
    }

    /**
     * Nothing changes if the cached entity is null, its number is null or empty, or the view is
     * not yet bound; otherwise the trimmed text is shown, so " 1024 " displays as "1024".
     */
    private void updateDoctorNum() {
        DocMainInfoEntity docMainInfoEntity = CacheManager.getInstance().getDocMainInfo();
        if (docMainInfoEntity != null) {
            String doctorNum = docMainInfoEntity.getDoctornum();
            if (!TextUtils.isEmpty(doctorNum) && tvDoctorNum != null) {
                doctorNum = doctorNum.trim();
                tvDoctorNum.setText(doctorNum);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to VdsAgent before any handling, so that call runs for every view,
        // including ones with no case below.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.authorized_btn:
                try {
                    // The implicit intent is limited to this app's own package by setPackage, so
                    // only an activity in this app that matches the URI can resolve it; any
                    // exception from starting it is caught and printed.
                    Uri uri = Uri.parse("norrivia://doctorIdentify");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish runs whether or not the start succeeded, so a failed launch still closes
                // this screen.
                finish();
                break;
            default:
                break;
        }
    }
}
