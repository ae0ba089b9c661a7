/*
 * Hosts LJAllPatientConsultFragment in the R.id.replaceId container under a fixed action bar
 * title, with no divider view because setMyActionBarDivView returns null. The fragment is created
 * in initView.
 */
package com.peldenia.dt.pages.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class LJAllPatientCOnsultActivity extends BaseActionBarActivity {

    private LJAllPatientConsultFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("患者咨询","患者咨询");
    }

    @Override protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_all_patient_consult, null);
    }
    @Override protected View setMyActionBarDivView() {
        return null;
    }
    @Override protected void initView() {
        super.initView();
        setMyActionBarTitle("患者咨询");

        fragment = new LJAllPatientConsultFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding this one, so a
        // second initView call swaps in a fresh fragment.
        beginTransaction.replace(R.id.replaceId,fragment);
        beginTransaction.commit();
    }

}
