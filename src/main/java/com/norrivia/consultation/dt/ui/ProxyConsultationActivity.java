/*
 * A form screen for starting a consultation on behalf of a patient, pre-filled from the launching
 * intent's "pid", "name", "gender" and "birthday" extras. Gender and birthday are picked in
 * dialogs whose listeners write back into the two TextViews, and those TextViews are later re-read
 * as the submitted values. Pictures are held by the PictureAdapter grid: tapping a picture opens a
 * preview, tapping past the last picture opens a multi-picker, and both results are merged back in
 * onActivityResult. The toolbar menu runs submitListener. It validates the fields, uploads any
 * pictures, places the order, then closes this screen and opens the message and invite-doctor
 * screens.
 */
package com.norrivia.consultation.dt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.app.http.RxUploadTask;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.ui.PictureAdapter;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.ServiceDetail;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;
import com.norrivia.consultation.dt.widget.GenderPickerDialog;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.peldenia.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProxyConsultationActivity extends BaseActivity {

    private static final String TAG = ProxyConsultationActivity.class.getSimpleName();

    /**
     * Owns the list of picture paths; the grid, the preview result and the submit step all read or
     * mutate adapter.getPictures() directly.
     */
    private PictureAdapter adapter;
    private EditText nameEditText;
    private EditText descEditText;
    private TextView genderTextView;
    private TextView birthdayTextView;
    /**
     * Progress dialog created in a subscriber's onStart and dismissed in onError or onCompleted;
     * shared by both submit branches.
     */
    private AlertDialog dialog;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preselects the picker from the current text: 2 when it shows the 女 label, 1 for
            // anything else, including empty.
            GenderPickerDialog dateDialog = GenderPickerDialog.newDateInstance("女".equals(genderTextView
                    .getText()) ? 2 : 1);
            dateDialog.setOnGenderListener(genderListener);
            FragmentManager fm = getSupportFragmentManager();
            dateDialog.show(fm, "genderpickerdialog");
        }
    };

    public DateTimePicker.OnDateTimeChangedListener dateTimeChangedListener =
            new DateTimePicker.OnDateTimeChangedListener() {
                @Override
                public void onDateTimeChanged(DateTimePicker view, int year, int month, int dayOfMonth, long
                        timeInMillis) {
                    // Writes year/month/day without zero padding, as PickPatientActivity hands the
                    // birthday on. birthdayListener and submitListener read this text back with
                    // DATE_FORMAT_3 once "/" is taken as "-".
                    birthdayTextView.setText(String.format("%s/%s/%s", year, month, dayOfMonth));
                }
            };

    private View.OnClickListener birthdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog dateDialog = DatePickerDialog.newDateInstance();
            try {
                // Seeds the picker with the displayed date; if the text is empty or unparsable the
                // exception is only printed and the picker keeps its own default time.
                dateDialog.setTimeDetail(DateUtils.DATE_FORMAT_3.get().parse(String.valueOf(birthdayTextView
                        .getText()).replace("/", "-")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateDialog.setOnDateTimeChangedListener(dateTimeChangedListener);
            FragmentManager fm = getSupportFragmentManager();
            dateDialog.show(fm, "datepickerdialog");
        }
    };

    private GenderPickerDialog.OnGenderListener genderListener = new GenderPickerDialog.OnGenderListener() {
        @Override
        public void onGender(GenderPickerDialog dialog, int position, String female) {
            // Writes the label string the dialog supplies; submitListener maps that text back to 1
            // or 2, so the dialog's labels must match those literals.
            genderTextView.setText(female);
        }
    };

    private static final int REQUEST_CODE_PREVIEW = 1;
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read from the intent again at submit time rather than from a field, so the pid
            // always comes from whatever launched this screen.
            String pid = getIntent().getStringExtra("pid");
            String name = String.valueOf(nameEditText.getText());
            // 0 means no recognised label, which checkParams rejects; 1 and 2 are the values sent
            // to the server.
            int gender = 0;
            if ("男".equals(genderTextView.getText())) {
                gender = 1;
            } else if ("女".equals(genderTextView.getText())) {
                gender = 2;
            }
            long birthdayTime = 0;
            try {
                // If parsing fails birthdayTime stays 0, and checkParams does not look at
                // birthday, so the order is sent with 0.
                birthdayTime = DateUtils.DATE_FORMAT_3.get().parse(String.valueOf(birthdayTextView.getText()).replace("/", "-")).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final long birthday = birthdayTime;
            String chiefcomplaint = String.valueOf(descEditText.getText());
            if (checkParams(name, gender, birthday, chiefcomplaint)) {
                final int genderValue = gender;
                // Any pictures are uploaded first and the returned list of strings is passed to
                // dorderconsultation through flatMap, so the order is only placed after the upload
                // emits.
                List<String> guideImgPaths = adapter.getPictures();
                if (guideImgPaths.size() > 0) {
                    RxUploadTask.uploadGuideImgPaths(guideImgPaths).flatMap(new Func1<List<String>,
                            Observable<ServiceDetail>>() {
                        @Override
                        public Observable<ServiceDetail> call(List<String> strings) {
                            return ConsultationDao.dorderconsultation(pid, name, genderValue, birthday, chiefcomplaint, strings);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ObserverSubscriber<ServiceDetail>(observer) {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    dialog = DialogUtils.progressIndeterminateDialog(ProxyConsultationActivity.this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    DialogUtils.dismiss(dialog);
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    DialogUtils.dismiss(dialog);
                                    // Closes the form only on completion; on error the dialog is
                                    // dismissed and the user stays on the filled-in form.
                                    ProxyConsultationActivity.this.finish();
                                }
                            });
                } else {
                    // Without pictures the order is placed directly with an empty list, skipping
                    // the upload step.
                    ConsultationDao.dorderconsultation(pid, name, gender, birthday, chiefcomplaint, new
                            ArrayList<>())
                            .subscribe(new ObserverSubscriber<ServiceDetail>(observer) {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    dialog = DialogUtils.progressIndeterminateDialog(ProxyConsultationActivity.this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    DialogUtils.dismiss(dialog);
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    DialogUtils.dismiss(dialog);
                                    ProxyConsultationActivity.this.finish();
                                }
                            });
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below the picture count are pictures; the position just past them is the
            // add tile the adapter draws with icon_add_pic.
            if (position < adapter.getPictures().size())
                startActivityForResult(ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent
                        .getContext(), new ImagePagerActivity.Data(adapter.getPictures(), position,

                        adapter.getNetworkCount(), true, BucketType.PRIVATE)), REQUEST_CODE_PREVIEW);
            else {

                // Picked paths come back to onActivityResult under PickConfig.PICK_REQUEST_CODE.
                new PickConfig.Builder(ProxyConsultationActivity.this)
                        .pickMode(PickConfig.MODE_MULTIP_PICK)
                        .maxPickSize(9 - adapter.getPictures().size())
                        .spanCount(3)
                        .toolbarColor(R.color.colorPrimary)
                        .build();
            }
        }
    };

    /**
     * Passed to both submit subscribers; only onNext does work, so navigation happens once the
     * server returns the created ServiceDetail.
     */
    private ResonseObserver<ServiceDetail> observer = new ResonseObserver<ServiceDetail>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(ServiceDetail serviceDetail) {
            // CLEAR_TOP brings an existing message screen to the front and clears activities above
            // it, then the invite screen is opened on top for the new service detail id.
            Intent intent = new Intent(ProxyConsultationActivity.this, ConsultationMessageActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            Intent intent2 = new Intent(ProxyConsultationActivity.this, InviteDoctorActivity.class);
            intent2.putExtra("servicedetailid", serviceDetail.getServicedetailid());
            startActivity(intent2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_consultation);
        Bar bar = new Bar(this);
        bar.setTitle("发起会诊");
        bar.setMenu("邀请医生", submitListener);
        bar.setNavigationOnClickListener(backListener);
        nameEditText = (EditText) findViewById(R.id.edit_name);
        descEditText = (EditText) findViewById(R.id.text_consultation_patient_desc);
        genderTextView = (TextView) findViewById(R.id.text_gender);
        birthdayTextView = (TextView) findViewById(R.id.text_birthday);
        findViewById(R.id.line_gender).setOnClickListener(genderClickListener);
        findViewById(R.id.line_birthday).setOnClickListener(birthdayListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Four thumbnails per row after 39dp of spacing; e.g. a 1080px wide screen at density 3
        // gives (1080 - 117) / 4 = 240px square decode size.
        int size = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, dm))
                / 4;
        adapter = new PictureAdapter(String.format("res:///%s", R.drawable.icon_add_pic),
                new ResizeOptions(size, size), 9);
        GridView gridView = (GridView) findViewById(R.id.grid_consultation_patient_desc_image);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        Intent intent = getIntent();
        if (intent != null) {
            String pid = intent.getStringExtra("pid");
            String name = intent.getStringExtra("name");
            String gender = intent.getStringExtra("gender");
            String birthday = intent.getStringExtra("birthday");
            nameEditText.setText(name);
            String genderStr = null;
            // The gender extra may arrive as a code or as the label; anything else leaves
            // genderStr null, the field empty, and submit then rejects it.
            if ("1".equals(gender) || "男".equals(gender)) {
                genderStr = "男";
            } else if ("2".equals(gender) || "女".equals(gender)) {
                genderStr = "女";
            }
            genderTextView.setText(genderStr);
            // Shown as given; it must be a "/"- or "-"-separated date parseable by DATE_FORMAT_3
            // for the picker and submit to read it back.
            birthdayTextView.setText(birthday);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the whole edited list, so the current list is cleared and
                // replaced rather than appended to.
                adapter.setNetworkCount(data.getIntExtra("networkCount", 0));
                adapter.getPictures().clear();
                adapter.getPictures().addAll(data.getStringArrayListExtra("pictures"));
                adapter.notifyDataSetChanged();
            } else if (requestCode == PickConfig.PICK_REQUEST_CODE) {
                ArrayList<String> pictures = data.getStringArrayListExtra("extra_string_array_list");
                // New picks are appended after existing pictures; a null or empty result leaves
                // the grid untouched.
                if (pictures != null && pictures.size() > 0) {
                    adapter.getPictures().addAll(pictures);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Checks run in order name, gender, description; only the first failure is toasted and the
     * rest are not evaluated.
     */
    private boolean checkParams(String name, int gender, long birthday, String chiefcomplaint) {
        boolean result = true;
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (gender != 1 && gender != 2) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            result = false;
            return result;
        }
        if (TextUtils.isEmpty(chiefcomplaint)) {
            Toast.makeText(this, "请填写病情描述", Toast.LENGTH_SHORT).show();
            result = false;
            return result;
        }
        return result;
    }

}
