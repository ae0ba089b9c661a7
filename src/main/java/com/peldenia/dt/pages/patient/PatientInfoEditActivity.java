/*
 * Lets the user edit an existing or new patient's name, gender, birthday, treatment card number
 * and hospital number, then submits the changes through PatientDao. The patient from the start
 * intent keeps the original values, while a separate PatientMedical is seeded from it and then
 * kept in step with the screen by one TextWatcher per field. Comparing the two tells whether
 * anything changed, which decides whether saving or going back needs any work. After a successful
 * save, the patient is refreshed from the fields and returned as the activity result under the
 * same extra key used to start it.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.norrivia.view.datepicker.DateTimePicker.OnDateTimeChangedListener;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.patient3.Patient;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.utils.Utils;
import com.peldenia.utils.DateUtils;

import java.text.ParseException;
import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 编辑患者信息
 */
public class PatientInfoEditActivity extends BaseActionBarActivity {

    /**
     * Extra key for the Patient, used both for the start intent and for the result intent sent
     * back after a successful save.
     */
    public static final String EXTRA_PATIENT_KEY = Patient.class.getSimpleName();

    /**
     * One dialog instance, reconfigured with the current birthday and listener each time the
     * birthday row is clicked.
     */
    private DatePickerDialog dialog = DatePickerDialog.newDateInstance();
    private PopupMenu genderSelectPopupMenu;

    private TextView genderEditText;

    private TextView birthdayEditText;

    private EditText treatmentCardEditText;

    private EditText hospitalNumberEditText;

    private EditText nameEditText;

    /**
     * Original values for change detection; replaced by an empty Patient when no extra is passed,
     * and updated only after the server accepts the edit.
     */
    private Patient patient;

    /**
     * Working copy sent to the server; every field is written by a watcher or seeded in initParam,
     * never read back into the views.
     */
    private final PatientMedical changedPatientMedical = new PatientMedical();

    public static Intent getStartIntent(Context context, @Nullable Patient patient) {
        Intent intent = new Intent(context, PatientInfoEditActivity.class);
        if (patient != null) {
            // The extra carries a new Patient built from the argument rather than the caller's
            // instance; without a patient no extra is added and the screen opens empty.
            intent.putExtra(PatientInfoEditActivity.EXTRA_PATIENT_KEY, new Patient(patient));
        }
        return intent;
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_patient_info_edit, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        patient = getIntent().getParcelableExtra(EXTRA_PATIENT_KEY);
        if (patient == null) {
            patient = new Patient();
        } else {
            // Seeding the working copy with the original values makes isChanged start out false,
            // so the user can go back without being prompted.
            changedPatientMedical.setRelaId(patient.getRelaId());
            changedPatientMedical.setName(patient.getName());
            changedPatientMedical.setBirthday(patient.getBirthday());
            changedPatientMedical.setGender(patient.getGender());
            changedPatientMedical.setHospno(patient.getHospno());
            changedPatientMedical.setViscard(patient.getViscard());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle(getString(R.string.edit));
        setMyTextViewRight(getString(R.string.save));

        View view = findViewById(R.id.user_name);
        view.setOnClickListener(lineClickListener);
        ((TextView) view.findViewById(R.id.input_label)).setText(R.string.add_hand_name);
        nameEditText = (EditText) view.findViewById(R.id.input_value);
        // Names are capped at 20 characters; both number fields below allow 50 and open the
        // numeric keyboard.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});


        view = findViewById(R.id.user_gender);
        view.setOnClickListener(genderLineClickListener);
        ((TextView) view.findViewById(R.id.input_label)).setText(R.string.gender);
        genderEditText = (TextView) view.findViewById(R.id.input_value);

        view = findViewById(R.id.user_birthday);
        view.setOnClickListener(birthdayLineClickListener);
        ((TextView) view.findViewById(R.id.input_label)).setText(R.string.birthday);
        birthdayEditText = (TextView) view.findViewById(R.id.input_value);

        view = findViewById(R.id.treatment_card);
        view.setOnClickListener(lineClickListener);
        ((TextView) view.findViewById(R.id.input_label)).setText(R.string.treatment_card);
        treatmentCardEditText = (EditText) view.findViewById(R.id.input_value);
        treatmentCardEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        treatmentCardEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        view = findViewById(R.id.hospital_number);
        view.setOnClickListener(lineClickListener);
        ((TextView) view.findViewById(R.id.input_label)).setText(R.string.hospital_number);
        hospitalNumberEditText = (EditText) view.findViewById(R.id.input_value);
        hospitalNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        hospitalNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Each field's text is set before its watcher is attached, so loading the original values
        // does not write to the working copy.
        nameEditText.setText(patient.getName());
        nameEditText.addTextChangedListener(nameChangedWatcher);

        // Any gender other than "1", including null for a new patient, shows as "女".
        genderEditText.setText("1".equals(patient.getGender())?"男":"女");
        genderEditText.addTextChangedListener(genderChangedWatcher);

        genderSelectPopupMenu = new PopupMenu(this, genderEditText);
        genderSelectPopupMenu.inflate(R.menu.menu_gender_select);
        genderSelectPopupMenu.setOnMenuItemClickListener(genderSelectListener);

        birthdayEditText.setText(patient.getBirthday());
        birthdayEditText.addTextChangedListener(birthdayChangedWatcher);

        treatmentCardEditText.setText(patient.getViscard());
        treatmentCardEditText.addTextChangedListener(treatmentCardChangedWatcher);

        hospitalNumberEditText.setText(patient.getHospno());
        hospitalNumberEditText.addTextChangedListener(hospitalNumberChangedWatcher);

        // Sets the relation id again after the views are built; for a new patient this copies
        // null.
        changedPatientMedical.setRelaId(patient.getRelaId());
    }


    @Override
    public void clickMyTextViewRight() {
        // Save with no changes just closes the screen without a request.
        if (!isChanged()) {
            finish();
            return;
        }

        // validatePatientInfo returns true when the name is blank, so a true result stops the save
        // and shows the toast.
        if (validatePatientInfo()) {
            showToast("姓名不能为空",Toast.LENGTH_SHORT);
            return;
        }

        showLoadingView();
        // The request runs on the IO scheduler and reports to resonseObserver on the main thread;
        // the subscription is handed to the base activity through addSubscription.
        Subscription subscription = PatientDao.editmedicalrecord(changedPatientMedical)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resonseObserver);
        addSubscription(subscription);
    }

    @Override
    public void clickMyLeftView() {
        // Going back with unsaved changes asks first; otherwise the base back behavior runs at
        // once.
        if (isChanged()) {
            onChanged();
        } else {
            superClickMyLeftView();
        }
    }

    private boolean validatePatientInfo() {
        // True for a null, empty or whitespace-only name; for example "  " trims to "" and counts
        // as blank.
        return TextUtils.isEmpty(changedPatientMedical.getName()) ||
                TextUtils.isEmpty(changedPatientMedical.getName().trim());
    }

    private boolean isChanged() {
        // String.valueOf turns a null field into the text "null", so two nulls compare equal, but
        // a null original name against an emptied field ("" vs "null") counts as a change.
        return !String.valueOf(changedPatientMedical.getName()).equals(String.valueOf(patient.getName()))
                || !String.valueOf(changedPatientMedical.getGender()).equals(String.valueOf(patient.getGender()))
                || !String.valueOf(changedPatientMedical.getBirthday()).equals(String.valueOf(patient.getBirthday()))
                || !String.valueOf(changedPatientMedical.getHospno()).equals(String.valueOf(patient.getHospno()))
                || !String.valueOf(changedPatientMedical.getViscard()).equals(String.valueOf(patient.getViscard()));
    }

    private void onChanged() {
        // Confirming runs the full save path, including the blank-name check; declining leaves
        // through the base back behavior and drops the edits.
        showPromptDialog("是否保存", "当前信息已经修改", new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyTextViewRight();
            }
        }, new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                superClickMyLeftView();
            }
        });
    }

    private void superClickMyLeftView() {
        // Reaches the base implementation directly so the dialog's dismiss choice does not
        // re-enter the overridden clickMyLeftView and prompt again.
        super.clickMyLeftView();
    }

    private OnClickListener lineClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Clicking anywhere on a text row moves focus to that row's input field.
            v.findViewById(R.id.input_value).requestFocus();
        }
    };


    private OnClickListener birthdayLineClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Falls back to the current time when the shown birthday cannot be parsed with
            // DATE_FORMAT_3, such as an empty field for a new patient.
            long birthday = Calendar.getInstance().getTimeInMillis();
            try {
                birthday = DateUtils.DATE_FORMAT_3.get().parse(String.valueOf(birthdayEditText.getText())).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dialog.setTimeDetail(birthday);
            // Limits the picker so no future date can be chosen.
            dialog.setNoMoreThanNow();
            dialog.setOnDateTimeChangedListener(dateTimeChangedListener);
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (dialog instanceof DialogFragment) {
                VdsAgent.showDialogFragment((DialogFragment) dialog, fragmentManager, "dateDialog");
            } else {
                dialog.show(fragmentManager, "dateDialog");
            }
        }
    };

    private OnClickListener genderLineClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Both branches show the gender popup; the first goes through VdsAgent.
            if (genderSelectPopupMenu instanceof PopupMenu) {
                VdsAgent.showPopupMenu(genderSelectPopupMenu);
            } else {
                genderSelectPopupMenu.show();
            }
        }
    };

    private OnDateTimeChangedListener dateTimeChangedListener = new OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, long timeInMillis) {
            // Formats the picked date with the date_format string resource; setting the text fires
            // birthdayChangedWatcher, which updates the working copy.
            String birthday = getString(R.string.date_format, year, month, day);
            birthdayEditText.setText(birthday);
            // Updates the age on the original patient immediately, even before the edit is saved.
            patient.setAge(Utils.getAge(PatientInfoEditActivity.this, birthday));
        }
    };

    private TextWatcher nameChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every keystroke copies the whole field text into the working copy, so an emptied
            // field becomes "" rather than null.
            changedPatientMedical.setName(String.valueOf(s));
        }
    };
    private TextWatcher genderChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the exact text "男" maps to "1"; any other text maps to "2".
            changedPatientMedical.setGender("男".equals(String.valueOf(s))?"1":"2");
        }
    };
    private PopupMenu.OnMenuItemClickListener genderSelectListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        @Instrumented
        public boolean onMenuItemClick(MenuItem item) {
            VdsAgent.onMenuItemClick(this, item);
            // Setting the menu item's title fires genderChangedWatcher, which stores the gender
            // code for the chosen title.
            genderEditText.setText(item.getTitle());
            VdsAgent.handleClickResult(new Boolean(true));
            // Returning true marks the menu click as handled.
            return true;
        }
    };


    private TextWatcher birthdayChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changedPatientMedical.setBirthday(String.valueOf(s));
        }
    };
    private TextWatcher treatmentCardChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changedPatientMedical.setViscard(String.valueOf(s));
        }
    };
    private TextWatcher hospitalNumberChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changedPatientMedical.setHospno(String.valueOf(s));
        }
    };

    private ResonseObserver<EmptyEntity> resonseObserver = new ResonseObserver<EmptyEntity>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // On failure the base observer handles the error and the loading view is hidden; the
            // screen stays open with the edits intact.
            hideLoadingView();
        }

        @Override
        public void onNext(EmptyEntity entity) {
            hideLoadingView();

            Intent data = new Intent();
            // Name, birthday and both numbers are read from the views, but gender comes from the
            // working copy because the view shows text, not a code.
            patient.setName(String.valueOf(nameEditText.getText()));
            patient.setBirthday(String.valueOf(birthdayEditText.getText()));
            patient.setGender(changedPatientMedical.getGender());
            patient.setHospno(String.valueOf(hospitalNumberEditText.getText()));
            patient.setViscard(String.valueOf(treatmentCardEditText.getText()));
            data.putExtra(EXTRA_PATIENT_KEY, patient);
            // RESULT_OK plus the refreshed patient lets the caller update its copy without
            // fetching it again.
            setResult(RESULT_OK, data);
            finish();
        }
    };
}
