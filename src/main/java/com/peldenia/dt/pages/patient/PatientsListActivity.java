/*
 * Shows the activity_patients_list layout and adds no behavior of its own.
 */
package com.peldenia.dt.pages.patient;

import android.os.Bundle;

import com.norrivia.base.ui.BaseActivity;
import com.peldenia.dt.R;

public class PatientsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients_list);
    }

}
