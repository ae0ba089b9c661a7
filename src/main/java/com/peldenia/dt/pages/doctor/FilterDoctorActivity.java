/*
 * Lets the user build a doctor search from three optional criteria (city, hospital and
 * professional title), each chosen in its own activity started for a result. onClick opens the
 * pickers and finally the result screen, and onActivityResult stores each choice in the string
 * fields and shows it on the matching label. The hospital picker is given the pid and cid from the
 * city choice, so a hospital can only be picked once a city is set, and a new city choice clears
 * the hospital. Criteria never picked reach the result screen as null extras.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 筛选医生：选城市、医院、职称，查找符合条件的医生
 */
public class FilterDoctorActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which picker is answering; they only need to differ
     * from one another.
     */
    private static final int REQ_CITY = 1;
    private static final int REQ_HOSPITAL = 2;
    private static final int REQ_TITLE = 3;

    private TextView cityView;
    private TextView hospitalView;
    private TextView titleView;
    /**
     * Current selection; each field stays null until its picker returns RESULT_OK with data, and
     * the ids are what the pickers and the result screen receive.
     */
    private String pid, cid, cityName, hospId, hospName, titleId, titleName;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_filter_doctor, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("筛选");
        cityView = (TextView) findViewById(R.id.filter_city);
        hospitalView = (TextView) findViewById(R.id.filter_hospital);
        titleView = (TextView) findViewById(R.id.filter_title);
        cityView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // The search button needs no selection at all and sends whatever is currently set.
        findViewById(R.id.filter_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_city:
                startActivityForResult(new Intent(this, SelectCityActivity.class), REQ_CITY);
                break;
            case R.id.filter_hospital:
                // hospitals are listed by city
                if (TextUtils.isEmpty(cid)) {
                    // Without a cid the hospital picker would have no city to list, so the user is
                    // asked to choose a city first.
                    showToast("请先选择城市", Toast.LENGTH_SHORT);
                } else {
                    startActivityForResult(new Intent(this, SelectHospitalActivity.class)
                            .putExtra(SelectHospitalActivity.ARG_PID, pid)
                            .putExtra(SelectHospitalActivity.ARG_CID, cid), REQ_HOSPITAL);
                }
                break;
            case R.id.filter_title:
                // The current titleId, null before any choice, is handed to the title picker.
                startActivityForResult(new Intent(this, SelectTitleActivity.class)
                        .putExtra(SelectTitleActivity.ARG_TITLE_ID, titleId), REQ_TITLE);
                break;
            case R.id.filter_search:
                // These literal keys must match the ones SearchDoctorResultActivity reads; each
                // name travels with its id, so the result screen receives both.
                startActivity(new Intent(this, SearchDoctorResultActivity.class)
                        .putExtra("arg_search_cid", cid).putExtra("arg_search_cname", cityName)
                        .putExtra("arg_search_hospid", hospId).putExtra("arg_search_hospname", hospName)
                        .putExtra("arg_search_titleid", titleId).putExtra("arg_search_titlename", titleName));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Intent, leaves the earlier selection and
        // labels untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_CITY) {
            // The keys "pid", "cid" and "city" must match those the city picker puts in its
            // result.
            pid = data.getStringExtra("pid");
            cid = data.getStringExtra("cid");
            cityName = data.getStringExtra("city");
            cityView.setText("城市：" + cityName);
            // a hospital of the city chosen before no longer applies
            hospId = null;
            hospName = null;
            // The label is reset to the unrestricted text so that it agrees with the cleared
            // fields.
            hospitalView.setText("医院：不限");
        } else if (requestCode == REQ_HOSPITAL) {
            hospId = data.getStringExtra("hospId");
            hospName = data.getStringExtra("hospName");
            hospitalView.setText("医院：" + hospName);
        } else if (requestCode == REQ_TITLE) {
            // The title picker's output keys are its own constants, unlike the literal keys used
            // for city and hospital.
            titleId = data.getStringExtra(SelectTitleActivity.ARG_OUT_TITLE_ID);
            titleName = data.getStringExtra(SelectTitleActivity.ARG_OUT_TITLE_NAME);
            titleView.setText("职称：" + titleName);
        }
    }
}
