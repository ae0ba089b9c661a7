package com.norrivia.consultation.dt.ui.entrust;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivia.android.library.fresco.BucketType;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.CallResponse;
import com.norrivia.consultation.dt.entities.ConsultationQuery;
import com.norrivia.consultation.dt.entities.TeamMember;
import com.norrivia.consultation.dt.ui.BaseConsultationRequestActivity;
import com.norrivia.consultation.dt.ui.patient.PictureAdapter;
import com.norrivia.view.widget.AsyncImageView;

import rx.Observer;
import rx.Subscription;

public class InviteConfirmActivity extends BaseConsultationRequestActivity<ConsultationQuery> {

    private static final String SERVICEDETAIL_ID = "servicedetailid";

    /**
     * The id is put in the extra as a String, matching the String id that onLoadData receives.
     */
    public static Intent startIntent(Context context, int serviceDetailId) {
        Intent intent = new Intent(context, InviteConfirmActivity.class);
        intent.putExtra(SERVICEDETAIL_ID, String.valueOf(serviceDetailId));
        return intent;
    }

    //region Views
    private Toolbar toolbar;
    private TextView doctorInfoTitleTextView;
    private AsyncImageView doctorAvatarImageView;
    private TextView doctorNameTextView;
    private TextView doctorDegreeTextView;
    private TextView doctorHospitalTextView;
    private TextView doctorDescTextView;
    private TextView patientNameTextView;
    private TextView patientGenderTextView;
    private TextView patientBirthdayTextView;
    private TextView patientRelationTextView;
    private TextView patientDescTextView;
    private GridView patientDescGridView;
    private TextView noHistoryTextView;
    //endregion

    //region Fields
    private PopupWindow callConfirmWindow;
    private AlertDialog callDialog;
    //endregion

    //region Data
    private ConsultationQuery consultationQuery;
    //endregion

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Inflated without a parent, so the root layout parameters in the XML are not applied
        // here.
        return inflater.inflate(R.layout.activity_invite_confirm, null);
    }

    @Override
    protected void onBarCreated(Bar bar) {
        super.onBarCreated(bar);
        // Kept as the anchor for the call confirmation popup.
        this.toolbar = bar.getToolbar();
        bar.setTitle("会诊邀请确认");
        // Toolbar navigation goes through onBackPressed, so it behaves the same as the system back
        // key.
        bar.setNavigationOnClickListener(backListener);
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InviteConfirmActivity.this.onBackPressed();
        }
    };

    @Override
    protected void onHeaderViewCreated(View header) {
        this.doctorInfoTitleTextView = (TextView) header.findViewById(R.id.text_doctor_info_title);
        this.doctorAvatarImageView = (AsyncImageView) header.findViewById(R.id.image_icon);
        this.doctorNameTextView = (TextView) header.findViewById(R.id.text_name);
        this.doctorDegreeTextView = (TextView) header.findViewById(R.id.text_degree);
        this.doctorHospitalTextView = (TextView) header.findViewById(R.id.text_hospital);
        this.doctorDescTextView = (TextView) header.findViewById(R.id.text_description);
        this.patientNameTextView = (TextView) header.findViewById(R.id.text_patient_name);
        this.patientGenderTextView = (TextView) header.findViewById(R.id.text_patient_gender);
        this.patientBirthdayTextView = (TextView) header.findViewById(R.id.text_patient_birthday);
        this.patientRelationTextView = (TextView) header.findViewById(R.id.text_patient_relation);
        this.patientDescTextView = (TextView) header.findViewById(R.id.text_consultation_patient_desc);
        this.patientDescGridView = (GridView) header.findViewById(R.id.grid_consultation_patient_desc_image);
        this.patientDescGridView.setOnItemClickListener(descGridViewItemClickListener);
        this.noHistoryTextView = (TextView) header.findViewById(R.id.text_no_history);
        View view = header.findViewById(R.id.button_call);
        view.setOnClickListener(callListener);
    }

    private AdapterView.OnItemClickListener descGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same complaint URL list that was loaded into the grid
            // adapter, and the adapter count is passed along as the total.
            Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent.getContext(), new ImagePagerActivity.Data(
                    consultationQuery.getComplaint().getUrls(),
                    position,
                    parent.getAdapter().getCount(),
                    false,
                    BucketType.PRIVATE));
            startActivity(intent);
        }
    };

    @Override
    protected View createFooterView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the footer is returned detached for the base class to place.
        return inflater.inflate(R.layout.fragment_entrust_consultation_request, container, false);
    }

    @Override
    protected void onFooterViewCreated(View view) {
        Button accept = (Button) view.findViewById(R.id.button_accept);
        accept.setText("接受邀请");
        accept.setOnClickListener(acceptClickListener);

        Button refuse = (Button) view.findViewById(R.id.button_refuse);
        refuse.setText("拒绝邀请");
        refuse.setOnClickListener(refuseClickListener);
    }

    private View.OnClickListener refuseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(InviteConfirmActivity.this)
                    .setMessage(String.format("确定拒绝%s医生的邀请吗?", consultationQuery.getDoctorname()))
                    .setPositiveButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stored in a field so AcceptEntrustObserver can dismiss it when the
                            // request ends.
                            mDialog = DialogUtils.progressIndeterminateDialog(InviteConfirmActivity.this);
                            // A code of "2" refuses the invitation. The accept path sends "1" to
                            // the same call and shares the same observer.
                            addSubscription(
                                    ConsultationDao.dacceptconsultation(serviceDetailId, "2")
                                            .subscribe(new AcceptEntrustObserver()));
                        }
                    })
                    .setNegativeButton("再考虑下", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    private AlertDialog mDialog;
    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setMessage(String.format("确定接受%s医生的邀请吗?", consultationQuery.getDoctorname()))
                    .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reassigned on every confirmation, so the observer always dismisses
                            // the dialog from the latest request.
                            mDialog = DialogUtils.progressIndeterminateDialog(InviteConfirmActivity.this);
                            addSubscription(
                                    ConsultationDao.dacceptconsultation(serviceDetailId, "1")
                                            .subscribe(new AcceptEntrustObserver()));
                        }
                    })
                    .setNegativeButton("再考虑下", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    @Override
    protected Subscription onLoadData(String serviceDetailId, Observer<ConsultationQuery> consultationQueryObserver) {
        return ConsultationDao.dconsultationquery(serviceDetailId).subscribe(consultationQueryObserver);
    }

    @Override
    protected String defualtAction() {
        return "拒绝处理";
    }

    @Override
    protected void onResponse(ConsultationQuery cq) {
        assert cq != null;
        // Kept for the accept, refuse and picture-click listeners, which read the doctor name and
        // the complaint URLs from this field.
        this.consultationQuery = cq;
        super.onResponse(cq);
        TeamMember doctor = cq.getDoctor();
        if (doctor != null) {
            this.doctorInfoTitleTextView.setText(doctor.getDoctorname() + "基本信息");
            this.doctorAvatarImageView.loadImageFromURL(doctor.getHeadphoto());
            this.doctorNameTextView.setText(doctor.getDoctorname());
            this.doctorDegreeTextView.setText(doctor.getTitlename());
            this.doctorHospitalTextView.setText(doctor.getHospname());
            this.doctorDescTextView.setText(doctor.getGoodat());
        }

        Patient patient = cq.getPatient();
        if (patient != null) {
            this.patientNameTextView.setText(Html.fromHtml(getString(R.string.patient_name_format, patient.getName())));
            this.patientGenderTextView.setText(Html.fromHtml(getString(R.string.patient_gender_format, patient.getSex())));
            this.patientBirthdayTextView.setText(Html.fromHtml(getString(R.string.patient_birthday_format, patient.getBirthday())));
            this.patientRelationTextView.setText(Html.fromHtml(getString(R.string.patient_relation_format, patient.getRelationString())));
        }

        // The picture grid is filled only when the chief complaint text is non-empty, so complaint
        // images stay hidden whenever that text is blank.
        if (cq.getComplaint() != null && !TextUtils.isEmpty(cq.getComplaint().getChiefcomplaint())) {
            this.patientDescTextView.setText(cq.getComplaint().getChiefcomplaint());

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Each of four columns gets the screen width less 60dp of padding, split four ways: a
            // 1080px screen at density 3 loses 180px, giving (1080 - 180) / 4 = 225px per picture.
            int width = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm)) / 4;
            PictureAdapter adapter = new PictureAdapter(width);
            adapter.getPictures().addAll(cq.getComplaint().getUrls());
            patientDescGridView.setAdapter(adapter);
        }

        // The "no history" hint shows only when the medical record list is empty.
        this.noHistoryTextView.setVisibility(cq.getMedicalrecords().size() != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles both accept and refuse. Success closes the screen. The progress dialog is dismissed
     * on completion or on error, because an Rx stream ends with one or the other, never both.
     */
    private class AcceptEntrustObserver extends ResonseObserver<EmptyEntity> {

        @Override
        public void onCompleted() {
            DialogUtils.dismiss(mDialog);
        }

        @Override
        public void onNext(EmptyEntity emptyEntity) {
            finish();
        }

        @Override
        public void onError(Throwable throwable) {
            // The base observer handles the error first, and then the progress dialog is closed so
            // the screen does not stay blocked.
            super.onError(throwable);
            DialogUtils.dismiss(mDialog);
        }
    }

    public View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callConfirmWindow.dismiss();
        }
    };

    private Observer<? super CallResponse> callObserver = new ResonseObserver<CallResponse>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(CallResponse callResponse) {
            // Null-checked because the dialog exists only after the call action has been tapped.
            if (callDialog != null) {
                callDialog.dismiss();
            }
            Toast.makeText(InviteConfirmActivity.this, callResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            DialogUtils.dismiss(callDialog);
        }
    };

    public View.OnClickListener callActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Created before the request starts so the callback can close it. It is not
            // cancelable, so it stays up until a response arrives.
            callDialog = DialogUtils.progressIndeterminateDialog(v.getContext(), "拨打中...", false);
            addSubscription(ConsultationDao.callat(serviceDetailId).subscribe(callObserver));
            // The confirm popup closes immediately, and the progress dialog shows the call while
            // it is in flight.
            callConfirmWindow.dismiss();
        }
    };

    private View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built lazily on the first tap and then reused, so the listeners are attached only
            // once.
            if (callConfirmWindow == null) {
                View contentView = getLayoutInflater().inflate(R.layout.layout_call_confirm, null);
                contentView.findViewById(R.id.button_cancel).setOnClickListener(cancelListener);
                contentView.findViewById(R.id.button_call_action).setOnClickListener(callActionListener);
                callConfirmWindow = new PopupWindow(contentView);
                // A non-null background lets the popup be dismissed by outside touches and the
                // back key on older platform versions.
                callConfirmWindow.setBackgroundDrawable(new BitmapDrawable());
                callConfirmWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                callConfirmWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Anchored below the toolbar and sized to match its parent, so it covers the content
            // under the bar.
            callConfirmWindow.showAsDropDown(toolbar);
        }
    };
}
