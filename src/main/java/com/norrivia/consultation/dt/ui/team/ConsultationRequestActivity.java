/*
 * Shows an incoming consultation request by filling template hooks of the base request activity.
 * The hooks cover the bar title, a header with patient details and chief complaint, and a footer
 * with a confirm button. onLoadData fetches confirmation info for the service detail id on an IO
 * thread and delivers it on the main thread to onResponse. onResponse writes into the header views
 * found in onHeaderViewCreated and caches the patient. The confirm button asks whether to organize
 * members now and, on OK, opens the organizing screen with that id and cached patient.
 */
package com.norrivia.consultation.dt.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.norrivia.consulation.entities.ConsultationPatient;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.ui.BaseConsultationRequestActivity;
import com.norrivia.consultation.dt.ui.patient.PictureAdapter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConsultationRequestActivity extends BaseConsultationRequestActivity<ConsultationPatient> {

    /**
     * Intent extra key under which startIntent stores the service detail id.
     */
    private static final String SERVICEDETAIL_ID = "servicedetailid";

    private TextView patientNameTextView;
    private TextView patientGenderTextView;
    private TextView patientBirthdayTextView;
    private TextView patientRelationTextView;
    private TextView patientDescTextView;
    private GridView patientDescGridView;
    private TextView noHistoryTextView;

    private Patient patient;

    /**
     * The negative button only dismisses the dialog; only the positive button goes on to
     * navigationToDoctorList.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(final View view) {
            VdsAgent.onClick(this, view);
            new AlertDialog.Builder(view.getContext())
                    .setMessage("现在为该患者组织会诊成员吗？")
                    .setNegativeButton("现在不组织", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            navigationToDoctorList();
                        }
                    }).show();
        }
    };

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            finish();
        }
    };
    public static Intent startIntent(Context context, int servicedetailid){
        Intent intent=new Intent(context, ConsultationRequestActivity.class);
        // The int id is stored as a String, matching the String serviceDetailId that onLoadData
        // and navigationToDoctorList work with.
        intent.putExtra(SERVICEDETAIL_ID,String.valueOf(servicedetailid));
       return intent;
    }

    @Override
    protected void onBarCreated(Bar bar) {
        super.onBarCreated(bar);
        bar.setTitle("会诊请求");
        bar.setNavigationOnClickListener(navigationClickListener);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // With a null root, the header's root layout attributes are not resolved against any
        // parent.
        return inflater.inflate(R.layout.layout_consultation_request_header, null);
    }

    @Override
    protected View createFooterView(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attachToRoot false keeps the footer root's layout attributes without
        // attaching it here.
        return inflater.inflate(R.layout.fragment_team_consultation_request, parent, false);
    }

    @Override
    protected void onHeaderViewCreated(View header) {
        patientNameTextView = (TextView) header.findViewById(R.id.text_patient_name);
        patientGenderTextView = (TextView) header.findViewById(R.id.text_patient_gender);
        patientBirthdayTextView = (TextView) header.findViewById(R.id.text_patient_birthday);
        patientRelationTextView = (TextView) header.findViewById(R.id.text_patient_relation);
        patientDescTextView = (TextView) header.findViewById(R.id.text_consultation_patient_desc);
        patientDescGridView = (GridView) header.findViewById(R.id.grid_consultation_patient_desc_image);
        patientDescGridView.setOnItemClickListener(descGridViewItemClickListener);
        noHistoryTextView = (TextView) header.findViewById(R.id.text_no_history);
    }

    @Override
    protected void onFooterViewCreated(View view) {
        view.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
    }

    @Override
    protected Subscription onLoadData(String serviceDetailId, Observer<ConsultationPatient> observer) {
        // The request runs on the IO scheduler and is observed on the main thread, so the observer
        // can touch views.
        return ConsultationDao.dgetconfirminfo(serviceDetailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Relies on the header views already being found; with patient null the four patient rows keep
     * their layout text.
     */
    @Override
    protected void onResponse(final ConsultationPatient consultation) {
        super.onResponse(consultation);
        Patient patient = consultation.getPatient();
        if(patient != null) {
            // Each value is inserted into a formatted string resource and parsed as HTML, so
            // markup in the resource styles the label.
            patientNameTextView.setText(Html.fromHtml(getString(R.string.patient_name_format, patient.getName())));
            patientGenderTextView.setText(Html.fromHtml(getString(R.string.patient_gender_format, patient.getSex())));
            patientBirthdayTextView.setText(Html.fromHtml(getString(R.string.patient_birthday_format, patient.getBirthday())));
            patientRelationTextView.setText(Html.fromHtml(getString(R.string.patient_relation_format, patient.getRelationString())));
        }
        // The picture grid is only set up when there is a non-empty complaint text; otherwise
        // neither the text nor the images are filled.
        if (consultation.getComplaint() != null && !TextUtils.isEmpty(consultation.getComplaint().getChiefcomplaint())) {
            patientDescTextView.setText(consultation.getComplaint().getChiefcomplaint());

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float padding = 60;// 每行4张图，扣除的总留白（dp）
            // The cast applies to the pixel difference before the integer division by 4. For
            // example, a 1080 px wide screen at density 3 gives 60 dp = 180 px, so (1080 - 180) /
            // 4 = 225 px per picture.
            int itemWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, dm)) / 4;
            PictureAdapter pictureAdapter = new PictureAdapter(itemWidth);
            // The complaint's URL list must be non-null here.
            pictureAdapter.getPictures().addAll(consultation.getComplaint().getUrls());
            patientDescGridView.setAdapter(pictureAdapter);
        }
        // The medical records list must be non-null; the hint shows only when it is empty.
        noHistoryTextView.setVisibility(consultation.getMedicalrecords().size() == 0 ? View.VISIBLE : View.GONE);
        // Cached for navigationToDoctorList; it may be null if the response had no patient.
        this.patient=consultation.getPatient();
    }

    @Override
    protected String defualtAction() {
        return "退单处理";
    }

    /**
     * 跳转组织会诊成员页面
     */
    private void navigationToDoctorList() {
        // Uses the inherited serviceDetailId and the patient cached by the latest onResponse,
        // which is null until a response arrives.
        startActivity(OrganizeConsultationActivity.startIntent(this,serviceDetailId,patient));
    }
}
