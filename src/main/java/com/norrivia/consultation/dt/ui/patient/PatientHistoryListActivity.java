/*
 * Shows the medical record list for the "patientId" intent extra, with a header that opens the
 * patient's basic info and shows the profile completion level. The list and the patient come from
 * two separate requests whose observers update the adapter and header independently. A swipe
 * refresh reruns both requests, while tapping the empty layout reruns only the list request.
 * Tapping a record opens the edit screen for a result, and a RESULT_OK there reloads the list. An
 * empty patient id closes the screen before any view is built.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.api.PatientDao;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consulation.entities.PatientHistory;
import com.norrivia.consulation.ui.patient.PatientBasicInfoActivity;
import com.norrivia.consultation.dt.R;

import java.util.List;

import rx.Observer;

/**
 * 历史病历档案
 */
public class PatientHistoryListActivity extends BaseActivity {

    private static final String TAG = PatientHistoryListActivity.class.getSimpleName();

    /**
     * Request code for the edit screen. Only a RESULT_OK answer to it reloads the list.
     */
    public static final int REQUEST_CODE_ADD = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private TextView mPatientInfoLevel;

    /**
     * Required; every request uses it, and onCreate finishes when it is empty.
     */
    private String patientId;

    /**
     * Null until getpatientbyid answers. The item and header clicks pass it along as-is, even
     * before it loads.
     */
    private Patient mPatient;

    /**
     * List observer: onNext replaces all rows and hides the empty layout. onError shows error type
     * 1. Both onError and onCompleted stop the refresh spinner, so it always ends.
     */
    private Observer<List<PatientHistory>> mObserver = new ResonseObserver<List<PatientHistory>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            mEmptyLayout.setType(1);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCompleted() {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNext(List<PatientHistory> histories) {
            mAdapter.setNewData(histories);
            mEmptyLayout.dismiss();
        }
    };

    /**
     * onCompleted is overridden empty, and errors go to ResonseObserver's default handling. onNext
     * stores the patient and refreshes the header.
     */
    private Observer<Patient> mPatientObserver = new ResonseObserver<Patient>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Patient patient) {
            mPatient = patient;
            loadHeadData();
        }
    };

    /**
     * Created when the activity is constructed, and gets its header in onCreate before it is
     * attached to the RecyclerView.
     */
    private PatientHistoryAdapter mAdapter = new PatientHistoryAdapter();

    private RecyclerView.OnItemTouchListener mItemListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The row at the given position is cast to Parcelable and sent as "history", together
            // with the current patient.
            startActivityForResult(
                    new Intent(PatientHistoryListActivity.this, PatientHistoryModifyActivity.class)
                            .putExtra("history", (Parcelable) mAdapter.getData().get(position))
                            .putExtra("patient", mPatient)
                    , REQUEST_CODE_ADD);
        }
    };

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            onBackPressed();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A swipe reruns both requests; the list observer stops the spinner.
            loadData();
            loadPatientData();
        }
    };


    private View.OnClickListener mPatientHealthClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Opened read-only through the false "IS_EDIT" flag.
            Intent intent = new Intent(v.getContext(), PatientBasicInfoActivity.class);
            intent.putExtra("patient", mPatient);
            intent.putExtra("IS_EDIT", false);
            startActivity(intent);
        }
    };

    private View.OnClickListener mEmptyLayoutListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            loadData();
        }
    };


    private void loadData() {
        addSubscription(PatientDao.medicalrecordlist(patientId).subscribe(mObserver));
    }


    private void loadPatientData() {
        addSubscription(PatientDao.getpatientbyid(patientId).subscribe(mPatientObserver));
    }

    /**
     * The header text changes only once a patient with non-empty integrity has loaded. For
     * example, integrity "80%" shows "完成度80%  ", with the two trailing spaces kept.
     */
    private void loadHeadData() {
        if (mPatient != null) {
            if (!TextUtils.isEmpty(mPatient.getIntegrity())) {
                mPatientInfoLevel.setText(String.format("完成度%s  ", mPatient.getIntegrity()));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientId = getIntent().getStringExtra("patientId");
        // Null or empty both count as missing. The activity logs and finishes without setting a
        // content view, so nothing below runs.
        if (TextUtils.isEmpty(patientId)) {
            Log.e(TAG, "onCreate: patient is null");
            finish();
        } else {

            // The helper supplies the layout and a hook. Its onContentView is empty here.
            PatientHistoryList patientHistoryList = getPatientHistoryList();
            setContentView(patientHistoryList.getLayoutRes());


            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

            // The header is inflated against the RecyclerView without attaching it, so its layout
            // params resolve before the adapter adds it as a header.
            View header = getLayoutInflater().inflate(R.layout.layout_patient_history_head, mRecyclerView, false);
            mPatientInfoLevel = (TextView) header.findViewById(R.id.button_next);
            header.findViewById(R.id.patient_health_item).setOnClickListener(mPatientHealthClickListener);
            mAdapter.addHeaderView(header);

            patientHistoryList.onContentView(this);

            Bar bar = new Bar(this);
            bar.setTitle("档案详情");
            bar.setNavigationOnClickListener(mBackListener);

            mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnItemTouchListener(mItemListener);

            // Assigned before the first load, because both list observer callbacks that reach it
            // touch it.
            mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
            mEmptyLayout.setOnLayoutClickListener(mEmptyLayoutListener);

            loadData();
            loadPatientData();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @NonNull
    private PatientHistoryList getPatientHistoryList() {
        return new PatientHistoryList();
    }

    private static class PatientHistoryList {
        @LayoutRes
        protected int getLayoutRes() {
            return R.layout.activity_patient_history;
        }

        protected void onContentView(Activity activity) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the list as refreshing after starting the reload, so the spinner shows until the
        // list observer clears it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD) {
                loadData();
                mSwipeRefreshLayout.setRefreshing(true);
            }

        }
    }
}
