/*
 * Shows referral channel statistics from the local database: each row names a referrer and how
 * many patients that referrer introduced, and tapping a row opens PatientTypeListActivity for that
 * referrer. initView loads the list once through Patient2Dao and gives it to the inner MyAdapter,
 * which binds each row and builds the intent carrying the referral id under REFERRALID.
 */
package com.peldenia.dt.pages.patient2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.entities.patient.PatientChannelStatisticsEntity;

import java.util.List;

public class PatientChannelStatisticsActivity extends BaseActionBarActivity {
    private ListView list_view;

    /**
     * Extra key for the tapped row's referral id when PatientTypeListActivity is started.
     */
    public static final String REFERRALID = "REFERRALID";

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_channel_statistics_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("渠道统计");
        list_view = (ListView) findViewById(R.id.list_view);
        Patient2Dao patient2Dao = new Patient2Dao(getApplicationContext());
        // Read once, on the UI thread, while the view is set up; nothing here reloads it later.
        final List<PatientChannelStatisticsEntity> list = patient2Dao.getPatientChannelStatistics();
        MyAdapter adapter = new MyAdapter(list, this);
        list_view.setAdapter(adapter);
    }

    public class MyAdapter extends AdapterBase<PatientChannelStatisticsEntity> {

        protected MyAdapter(List<PatientChannelStatisticsEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView is inflated; recycled rows are rebound, and
            // obtainViewFromViewHolder from AdapterBase supplies their child views.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.patient_channel_statistics_item, parent, false);
            }
            TextView text_user_name = (TextView) obtainViewFromViewHolder(convertView, R.id.text_user_name);
            TextView text_recommend_no = (TextView) obtainViewFromViewHolder(convertView, R.id.text_recommend_no);

            final PatientChannelStatisticsEntity entity = getDataList().get(position);
            text_user_name.setText(entity.getReferralName() + " 介绍了");
            text_recommend_no.setText(entity.getCount()  + "名");
            // The listener is replaced on every bind, so a recycled row opens the entity now at
            // its position, held in the final entity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(getContext(), PatientTypeListActivity.class);
                    // The target activity receives these two extra keys and values, so they must
                    // match what it reads.
                    intent.putExtra("PATIENT_TYPE", "TYPE_OTHER_TYPE");
                    intent.putExtra(REFERRALID, entity.getReferralId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

}
