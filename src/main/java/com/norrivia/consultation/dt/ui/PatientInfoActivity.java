/*
 * Shows one consultation's patient details, chief complaint with photos and a collapsible list of
 * medical records, and lets the doctor ask for missing data. onCreate reads the service detail id,
 * builds header and footer views around PatientInfoAdapter, then loadData fetches the patient on
 * an IO thread and delivers it to the shared observer. That observer stores the result in the
 * consultation field before onResponse fills the views, so the photo click handler can read it.
 * The expand toggle and the add-data dialog act on the loaded list and on serviceDetailId.
 */
package com.norrivia.consultation.dt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivia.android.library.fresco.BucketType;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.entities.Consultation;
import com.norrivia.consulation.entities.ConsultationPatient;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.ui.patient.PictureAdapter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The started extra decides whether the add-data row is shown and whether the history list begins
 * expanded.
 */
public class PatientInfoActivity extends BaseActivity {
    private Dialog dialog;
    private Dialog progressDialog;
    private View dialogView;
    private EditText summaryEditText;
    private String serviceDetailId;
    private boolean started = false;
    private RecyclerView recyclerView;
    private PatientInfoAdapter adapter;
    private Consultation consultation;
    private TextView patientNameTextView;
    private TextView patientGenderTextView;
    private TextView patientRelationTextView;
    private TextView patientDescTextView;
    private TextView patientBirthdayTextView;
    private TextView noHistoryTextView;
    private TextView expandTextView;
    private GridView patientDescGridView;
    private EmptyLayout emptyLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty service detail id there is nothing to load, so the activity finishes
        // before any layout is set.
        serviceDetailId = getIntent().getStringExtra("servicedetailid");
        if (TextUtils.isEmpty(serviceDetailId)) {
            Log.d(getClass().getSimpleName(), "service_id is null");
            finish();
        } else {
            started = getIntent().getBooleanExtra("started", false);
            setContentView(R.layout.activity_patient_info);
            initBar(new Bar(this));
            initView();
            loadData();
        }
    }

    protected void initView() {
        adapter = new PatientInfoAdapter();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header layout is passed only as the parent for layout params; addHeaderView does the
        // attaching.
        View header = inflater.inflate(R.layout.layout_patient_info_header, adapter.getHeaderLayout(), false);
        adapter.addHeaderView(header);
        patientNameTextView = (TextView) header.findViewById(R.id.text_patient_name);
        patientGenderTextView = (TextView) header.findViewById(R.id.text_patient_gender);
        patientBirthdayTextView = (TextView) header.findViewById(R.id.text_patient_birthday);
        patientRelationTextView = (TextView) header.findViewById(R.id.text_patient_relation);
        patientDescTextView = (TextView) header.findViewById(R.id.text_consultation_patient_desc);
        patientDescGridView = (GridView) header.findViewById(R.id.grid_consultation_patient_desc_image);
        patientDescGridView.setOnItemClickListener(descGridViewItemClickListener);
        noHistoryTextView = (TextView) header.findViewById(R.id.text_no_history);
        View footer = inflater.inflate(R.layout.layout_patient_info_footer, adapter.getHeaderLayout(), false);
        expandTextView = (TextView) footer.findViewById(R.id.text_expand);
        expandTextView.setOnClickListener(expandListener);
        footer.findViewById(R.id.add_patient_data).setOnClickListener(addPatientDataListener);
        adapter.addFooterView(footer);
        // The whole row holding the add-data button is hidden when started is false, so the
        // request dialog cannot be opened in that case.
        if (!started) ((View) footer.findViewById(R.id.add_patient_data).getParent()).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header and footer change height once data arrives, so the list is not treated as
        // fixed size.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        emptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // Tapping the empty layout calls loadData again.
        emptyLayout.setOnLayoutClickListener(emptyLayoutListener);
    }

    private View.OnClickListener emptyLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData();
        }
    };

    /**
     * Each call adds a new subscription through addSubscription. The wrapping subscriber sets the
     * empty layout to type 2 in onStart, before any result arrives, and passes results on to the
     * shared observer.
     */
    private void loadData() {
        addSubscription(onLoadData(serviceDetailId, new ObserverSubscriber<ConsultationPatient>(observer) {
            @Override
            public void onStart() {
                super.onStart();
                emptyLayout.setType(2);
            }
        }));
    }

    /**
     * The request runs on the IO scheduler and is observed on the main thread, because the
     * observer writes to views.
     */
    private Subscription onLoadData(String serviceDetailId, Observer<ConsultationPatient> observer) {
        return ConsultationDao.dgetpatientinfo(serviceDetailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private AdapterView.OnItemClickListener descGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the consultation field set in onNext. The grid only gets an adapter when a
            // chief complaint exists, so clicks happen only after a load. It passes the tapped
            // index and the grid's item count so the pager opens on the tapped photo.
            Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent.getContext(),
                    new ImagePagerActivity.Data(consultation.getComplaint().getUrls(), position, parent.getAdapter().getCount(), false, BucketType.PRIVATE));
            startActivity(intent);
        }
    };

    protected void initBar(Bar bar) {
        bar.setTitle("患者资料");
        bar.setNavigationOnClickListener(mBackListener);
    }

    /**
     * A null patient leaves the name, gender, birthday and relation rows unchanged. An empty chief
     * complaint skips both the text and the photo grid.
     */
    protected void onResponse(ConsultationPatient consultation) {
        Patient patient = consultation.getPatient();
        if (patient != null) {
            patientNameTextView.setText(Html.fromHtml(getString(R.string.patient_name_format, patient.getName())));
            patientGenderTextView.setText(Html.fromHtml(getString(R.string.patient_gender_format, patient.getSex())));
            patientBirthdayTextView.setText(Html.fromHtml(getString(R.string.patient_birthday_format, patient.getBirthday())));
            patientRelationTextView.setText(Html.fromHtml(getString(R.string.patient_relation_format, patient.getRelationString())));
        }
        if (consultation.getComplaint() != null && !TextUtils.isEmpty(consultation.getComplaint().getChiefcomplaint())) {
            patientDescTextView.setText(consultation.getComplaint().getChiefcomplaint());
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Each thumbnail is a quarter of the screen width minus 60dp. For example, 1080 px at
            // density 3 gives 60dp = 180 px and (1080 − 180) / 4 = 225 px.
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, dm);
            PictureAdapter adapter = new PictureAdapter(((int) (dm.widthPixels - margin)) / 4);
            adapter.getPictures().addAll(consultation.getComplaint().getUrls());
            patientDescGridView.setAdapter(adapter);
        }
        // No records shows the no-history note. Only more than two records shows the expand
        // toggle, matching the threshold PatientInfoAdapter.setExpand checks.
        noHistoryTextView.setVisibility(consultation.getMedicalrecords().size() == 0 ? View.VISIBLE : View.GONE);
        expandTextView.setVisibility(consultation.getMedicalrecords().size() > 2 ? View.VISIBLE : View.GONE);
        // The list gets !started as its second argument, while onExpandChanged gets started. This
        // mirrors expandListener, which passes onExpandChanged the state from before the toggle.
        adapter.setNewData(new WrappedList<>(consultation.getMedicalrecords(), !started));
        onExpandChanged(started);
    }

    /**
     * Shared by every loadData call. onNext must store the result before onResponse, because the
     * grid click handler reads the stored consultation.
     */
    private ResonseObserver<ConsultationPatient> observer = new ResonseObserver<ConsultationPatient>() {
        @Override
        public void onCompleted() {
            // Type 4 is set on completion and type 1 on error, after the base class handles the
            // throwable.
            emptyLayout.setType(4);
        }

        @Override
        public void onNext(ConsultationPatient consultation) {
            assert consultation != null;
            PatientInfoActivity.this.consultation = consultation;
            PatientInfoActivity.this.onResponse(consultation);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            emptyLayout.setType(1);
        }
    };

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The value read before toggling is passed on, so onExpandChanged gets true when the
            // list has just collapsed.
            boolean expand = adapter.isExpand();
            adapter.setExpand(!expand);
            onExpandChanged(expand);
        }
    };

    /**
     * A true argument shows the first label with the down arrow, wrapped and tinted with the theme
     * color. False shows the second label with the untinted up arrow. Both icons go in the end
     * position of the text view.
     */
    private void onExpandChanged(boolean expand) {
        expandTextView.setText(expand ? "展开" : "收起");
        DrawableWrapper wrapper = new DrawableWrapper(getResources().getDrawable(R.drawable.icon_green_arrow_down));
        wrapper.setTint(getResources().getColor(R.color.theme_color));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(expandTextView, null, null, expand ? wrapper : getResources().getDrawable(R.drawable.icon_green_arrow_up), null);
    }

    private View.OnClickListener addPatientDataListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog view and the dialog are built once and reused, so text typed earlier
            // stays in the field until a send succeeds.
            if (dialogView == null) {
                dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_patient_info_dialog_add_data, null);
                summaryEditText = (EditText) dialogView.findViewById(R.id.text_summary);
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String trim = String.valueOf(summaryEditText.getText());
                        // Input that is empty or only whitespace only shows a toast and keeps the
                        // dialog open.
                        if (TextUtils.isEmpty(trim) || TextUtils.isEmpty(trim.trim())) {
                            Toast.makeText(PatientInfoActivity.this, "请填写所缺资料", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The dialog is dismissed before the progress dialog appears. The
                            // progress dialog is stored so the send callbacks can dismiss it.
                            progressDialog = DialogUtils.progressIndeterminateDialog(v.getContext(), "正在发送");
                            dpatientinforemind(trim);
                        }
                    }
                });
            }
            if (dialog == null)
                dialog = new AlertDialog.Builder(v.getContext(), R.style.MyDialogStyle).setView(dialogView).create();
            dialog.show();
        }
    };

    /**
     * Sends the trimmed text for this service detail id. Success clears the field in onNext, then
     * dismisses the progress dialog and shows a toast in onCompleted. Failure dismisses the
     * progress dialog and reopens the input dialog with the text still in place, since only onNext
     * clears it.
     */
    private void dpatientinforemind(String trim) {
        ConsultationDao.dpatientinforemind(serviceDetailId, trim.trim())
                .subscribe(new ResonseObserver<EmptyEntity>() {
                    @Override
                    public void onCompleted() {
                        DialogUtils.dismiss(progressDialog);
                        Toast.makeText(PatientInfoActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(EmptyEntity emptyEntity) {
                        summaryEditText.setText(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        DialogUtils.dismiss(progressDialog);
                        dialog.show();
                    }
                });
    }
}
