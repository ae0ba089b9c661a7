/*
 * Displays a patient passed as a parcelable "patient" extra: name, sex, birthday, and a relation
 * label. The label comes from the numeric relation code. Code 1 shows a fixed self label, and
 * codes 2 to 11 index a ten-entry table.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consultation.dt.R;

/**
 * 就诊人信息
 */
public class PatientActivity extends AppCompatActivity {

    /**
     * Indexed by relation code minus 2, so code 2 reads entry 0 and code 11 reads entry 9, the
     * last one.
     */
    private static final String[] RELATION = {
            "父亲", "母亲", "配偶", "儿子", "女儿", "兄弟", "姐妹", "亲戚", "朋友", "其他"
    };

    private TextView mPatientNameEditText;
    private TextView mPatientSexTextView;
    private TextView mPatientBirthdayTextView;
    private TextView mPatientRelationTextView;

    private Patient mPatient;

    private View.OnClickListener mNavigationListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set; a missing extra leaves every field at its layout default.
        mPatient = getIntent().getParcelableExtra("patient");

        setContentView(R.layout.activity_patient);

        mPatientNameEditText = (TextView) findViewById(R.id.edit_patient_name);
        mPatientSexTextView = (TextView) findViewById(R.id.text_patient_sex);
        mPatientBirthdayTextView = (TextView) findViewById(R.id.text_patient_birthday);
        mPatientRelationTextView = (TextView) findViewById(R.id.text_patient_relation);

        Bar bar = new Bar(this);
        bar.setTitle("就诊人信息");
        bar.setNavigationOnClickListener(mNavigationListener);

        if (mPatient != null) {
            mPatientNameEditText.setText(mPatient.getName());
            mPatientSexTextView.setText(mPatient.getSex());
            mPatientBirthdayTextView.setText(mPatient.getBirthday());

            // The bounds 1 and 12 keep the index within 0..9. For example, code 5 reads
            // RELATION[3]. Codes 0, 12 and above, and negatives leave the relation text unchanged.
            if (mPatient.getRelation() > 1 && mPatient.getRelation() < 12) {
                mPatientRelationTextView.setText(RELATION[mPatient.getRelation() - 2]);
            } else if (mPatient.getRelation() == 1) {
                mPatientRelationTextView.setText("本人");
            }
        }
    }
}
