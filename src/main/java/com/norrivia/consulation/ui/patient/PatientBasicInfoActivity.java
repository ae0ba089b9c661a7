/*
 * Read-only view of a Patient passed in the "patient" parcelable extra. Its name, sex, birthday
 * and relation are copied into four text fields, and the back arrow finishes the screen.
 */
package com.norrivia.consulation.ui.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.consulation.R;
import com.norrivia.consulation.entities.Patient;

/**
 * 患者基本资料（只读：IS_EDIT 为 false 时不可改）
 */
public class PatientBasicInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_basic_info);
        Bar bar = new Bar(this);
        bar.setTitle("基本资料");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the extra is missing; the fields then keep whatever the layout defines.
        Patient patient = getIntent().getParcelableExtra("patient");
        if (patient != null) {
            ((TextView) findViewById(R.id.text_patient_name)).setText(patient.getName());
            ((TextView) findViewById(R.id.text_patient_gender)).setText(patient.getSex());
            ((TextView) findViewById(R.id.text_patient_birthday)).setText(patient.getBirthday());
            ((TextView) findViewById(R.id.text_patient_relation)).setText(patient.getRelationString());
        }
    }
}
