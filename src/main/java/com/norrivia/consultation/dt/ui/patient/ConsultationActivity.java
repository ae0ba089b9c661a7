/*
 * Loads the patient record tied to the "service_id" intent extra and shows the patient's name and
 * chief complaint. Three rows lead on from this screen: patient details, the complaint text with
 * its pictures, and the patient's history list. Each row handler uses the loaded consultation and
 * does nothing while it is still null. The empty layout covers the content until the request
 * completes. On failure it switches to type 1, and tapping it repeats the same request.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consulation.entities.Complaint;
import com.norrivia.consulation.entities.Consultation;
import com.norrivia.consultation.dt.R;

import java.util.ArrayList;

/**
 * 会诊（就诊人信息）
 */
public class ConsultationActivity extends BaseActivity {

    /**
     * Stays over the content until the observer's onCompleted dismisses it.
     */
    private EmptyLayout mEmptyLayout;

    private TextView mPatientNameTextView;

    private TextView mPatientContentTextView;

    /**
     * Remains null until onNext delivers a result. The row click listeners depend on this to
     * ignore taps made before data arrives.
     */
    private Consultation mConsultation;

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    private View.OnClickListener mPatientListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mConsultation != null) {
                // The patient object travels as an extra under "patient", which PatientActivity
                // reads back.
                startActivity(new Intent(v.getContext(), PatientActivity.class).putExtra("patient", mConsultation.getPatient()));
            }
        }
    };

    private View.OnClickListener mContentListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mConsultation != null) {
                Intent intent = new Intent(v.getContext(), ContentActivity.class);
                Complaint complaint = mConsultation.getComplaint();
                if (complaint != null) {
                    // Extras are added only when they carry content. ContentActivity then sees
                    // them as absent and keeps its default text, or hides its picture grid.
                    if (!TextUtils.isEmpty(complaint.getChiefcomplaint())) {
                        intent.putExtra("content", complaint.getChiefcomplaint());
                    }
                    ArrayList<String> urls = complaint.getUrls();
                    if (urls != null && urls.size() > 0) {
                        intent.putStringArrayListExtra("pictures", urls);
                    }
                }
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mHistoryListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mConsultation == null) {
                return;
            }
            Intent intent = new Intent(v.getContext(), PatientHistoryListActivity.class);
            // Only the patient's rid is passed on, and the history screen closes itself if this
            // value is empty.
            intent.putExtra("patientId", mConsultation.getPatient().getRid());
            startActivity(intent);
        }
    };

    private View.OnClickListener mEmptyLayoutListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Retry re-reads the same intent extra and subscribes again through addSubscription.
            loadData();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);

        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);

        mPatientNameTextView = (TextView) findViewById(R.id.text_patient_name);

        mPatientContentTextView = (TextView) findViewById(R.id.text_patient_content);

        Bar bar = new Bar(this);
        bar.setTitle("患者资料");
        bar.setNavigationOnClickListener(mBackListener);

        mEmptyLayout.setOnLayoutClickListener(mEmptyLayoutListener);
        findViewById(R.id.line_patient).setOnClickListener(mPatientListener);
        findViewById(R.id.line_patient_content).setOnClickListener(mContentListener);
        findViewById(R.id.line_patient_history).setOnClickListener(mHistoryListener);

        // Loading starts only after every listener is attached, so the empty layout's retry tap is
        // wired before any error can show.
        loadData();
    }

    private void loadData() {
        String service_id = getIntent().getStringExtra("service_id");
        // Each call registers another subscription with the activity, which uses the same shared
        // observer.
        addSubscription(ConsultationDao.dgetpatientinfo(service_id).subscribe(mObserver));
    }

    private ResonseObserver<Consultation> mObserver = new ResonseObserver<Consultation>() {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Type 1 puts the empty layout into its error state, which waits for a retry tap.
            mEmptyLayout.setType(1);
        }

        @Override
        public void onCompleted() {
            mEmptyLayout.dismiss();
        }

        @Override
        public void onNext(Consultation consultation) {
            // Stored before the views are filled, so the row listeners act as soon as the text
            // appears.
            mConsultation = consultation;
            mPatientNameTextView.setText(consultation.getPatient().getName());
            mPatientContentTextView.setText(consultation.getComplaint().getChiefcomplaint());
        }
    };
}
