/*
 * Shows a doctor's specialty on the profile page and opens ScheduleActivity for the visiting
 * times. The hosting page supplies the loaded brief through updateUI, which may come before or
 * after the view exists. showBrief is called from both places and does nothing until the view and
 * the data are both present.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.DoctorBriefInfoEntity;

/**
 * 医生主页 ── 医生简介：擅长，及进入出诊时间（ScheduleActivity）
 */
public class DoctorBrifFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the id given to newInstance, which is later used as rid.
     */
    private static final String DOCTOR_ID = "hid";

    private TextView goodatText;
    private DoctorBriefInfoEntity bean;
    private String rid;

    public static DoctorBrifFragment newInstance(String hid) {
        DoctorBrifFragment fragment = new DoctorBrifFragment();
        Bundle args = new Bundle();
        args.putString(DOCTOR_ID, hid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_brif_fragment, container, false);
        goodatText = (TextView) view.findViewById(R.id.brif_goodat);
        view.findViewById(R.id.brif_schedule).setOnClickListener(this);
        // An rid already set by an earlier updateUI takes precedence over the argument.
        if (rid == null) {
            rid = getArguments().getString(DOCTOR_ID);
        }
        showBrief();
        return view;
    }

    /** Shows the doctor's brief, once the page has loaded it. */
    public void updateUI(DoctorBriefInfoEntity bean, String rid) {
        this.bean = bean;
        this.rid = rid;
        showBrief();
    }

    private void showBrief() {
        if (goodatText != null && bean != null) {
            // A null specialty shows 暂无 instead of the text "null".
            goodatText.setText("擅长: " + (bean.getGoodat() == null ? "暂无" : bean.getGoodat()));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ScheduleActivity.class);
        intent.putExtra(ScheduleActivity.PARAM_RID, rid);
        // bean is still null if the brief has not been loaded yet.
        intent.putExtra("bean", bean);
        startActivity(intent);
    }
}
