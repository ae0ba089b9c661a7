/*
 * Shows the members of one consultation as plain text rows, for the service id passed through
 * startIntent. The patient comes first, then one row per doctor, labelled as host or consulting
 * doctor and followed by title, hospital and sub-department. The data is fetched once, in
 * onCreate.
 */
package com.norrivia.consulation.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.consulation.R;
import com.norrivia.consultation.dt.entities.ConsultationMember;
import com.peldenia.dt.api.ConsultationDao;

import java.util.ArrayList;

/**
 * 会诊成员：患者与会诊医生（主诊医生在前）
 */
public class ConsultationMemberActivity extends BaseActivity {

    /**
     * Writes the "service_id" extra that onCreate reads back, so the two keys must stay identical.
     */
    public static Intent startIntent(Context context, String serviceId) {
        return new Intent(context, ConsultationMemberActivity.class).putExtra("service_id", serviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_member);
        Bar bar = new Bar(this);
        bar.setTitle("会诊成员");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // Starts with an empty backing list; each add below appends a row and refreshes the
        // ListView.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.consultation_member_list)).setAdapter(adapter);
        addSubscription(ConsultationDao.dconsultationmember(getIntent().getStringExtra("service_id"))
                .subscribe(new ResonseObserver<ConsultationMember>() {
                    @Override
                    public void onNext(ConsultationMember member) {
                        // Added before the doctor loop, so the patient row is always the first
                        // row.
                        adapter.add("患者：" + member.getPatient().getPatientname());
                        for (ConsultationMember.DoctorsEntity doctor : member.getDoctors()) {
                            // ishost 1 gives the host label and any other value gives the
                            // consulting label; rows keep the order returned by getDoctors, since
                            // this loop does not reorder them.
                            adapter.add((doctor.getIshost() == 1 ? "主诊医生：" : "会诊医生：") + doctor.getDoctorname()
                                    + " " + doctor.getTitlename() + " " + doctor.getHospname() + " " + doctor.getSubdeptname());
                        }
                    }
                }));
    }
}
