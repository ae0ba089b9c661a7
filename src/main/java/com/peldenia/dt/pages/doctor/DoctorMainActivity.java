/*
 * Hosts the doctor main screen by inflating its layout on creation, with no other behaviour of its
 * own.
 */
package com.peldenia.dt.pages.doctor;

import android.os.Bundle;

import com.peldenia.dt.R;

import dt.peldenia.com.basemodule.base.BaseActivity;

public class DoctorMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
    }
}
