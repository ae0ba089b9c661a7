/*
 * Shows a paged list of a doctor's patient evaluations under a header with the doctor's rating,
 * score and percentage, all read from the launching intent's extras. initParam reads the extras
 * and initView uses those values, so initParam has to run first. loadFirstPage requests page 0,
 * each pull-up asks for the next page, and setData puts the results into clinicEvaluates, the same
 * list object the adapter reads from. PAGE_NUM is shared by the load-more listener, the response
 * callbacks and setData, which uses it to tell a first page from a later one.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ClinicEvaluate;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorEvaluationActivity extends BaseActionBarActivity {
    /**
     * Zero-based index of the page last requested. It is raised before each load-more request and
     * lowered again when that request fails or returns a non-success code, so the next pull asks
     * for the same page.
     */
    private int PAGE_NUM = 0;
    /**
     * Page size sent as "num"; setData treats a page shorter than this as the end of the list.
     */
    private int NUM = 15;

    public static final String DOCTOR_ID = "doctor_id";
    public static final String DOCTOR_STARS = "doctor_stars";
    public static final String DOCTOR_EVALUATES = "doctor_evaluates";
    private String doctorId = "";
    private float stars = 0f;
    private String evaluates = "";

    private PullListView listView;
    private List<ClinicEvaluate> clinicEvaluates;
    private ClinicInfoAdapter adapter;
    /**
     * True until the first successful response; while it is true, requests show the full-screen
     * loading view.
     */
    private boolean isFirstLoad = true;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_doctor_evaluation, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyActionBarTitle("全部评价");
    }

    @Override
    protected void initView() {
        super.initView();
        View header = getLayoutInflater().inflate(R.layout.doctor_evaluation_header, null);
        TextView score = (TextView) header.findViewById(R.id.doctor_score_text);
        RatingBar ratingBar = (RatingBar) header.findViewById(R.id.doctor_eval_ratingBar);
        TextView evaNum = (TextView) header.findViewById(R.id.doctor_eval_number);
        listView = (PullListView) findViewById(R.id.doc_evaluation_list);
        clinicEvaluates = new ArrayList<>();
        adapter = new ClinicInfoAdapter(clinicEvaluates, this);

        listView.setPullListener(new PullListView.IListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                PAGE_NUM++;
                getDoctorEvaluation(PAGE_NUM, NUM, isFirstLoad);
            }
        });

        // stars and evaluates hold the values initParam read from the extras; at their defaults
        // the header would show 0 stars and a bare "%".
        ratingBar.setRating(stars);
        score.setText(evaluates.concat("%"));
        // The score text comes straight from the DOCTOR_STARS extra, e.g. "4.5" shows as "4.5分".
        evaNum.setText(getIntent().getExtras().getString(DOCTOR_STARS) + "分");
        // The header is added before the adapter is set, so it sits above the first evaluation row
        // and scrolls with the list.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    protected void initParam() {
        super.initParam();
        doctorId = getIntent().getExtras().getString(DOCTOR_ID);
        // Float.valueOf throws if DOCTOR_STARS is missing or not a number, so the caller must pass
        // the score as a numeric string.
        stars = Float.valueOf(getIntent().getExtras().getString(DOCTOR_STARS));
        evaluates = getIntent().getExtras().getString(DOCTOR_EVALUATES);
    }

    /**
     * Posts the "comments" method for doctorId, asking for NUM items starting at page
     * startPageNum; isFirst only decides whether the loading view is shown while the request runs.
     */
    private void getDoctorEvaluation(int startPageNum, int NUM, final boolean isFirst) {
        String url = Config.getServerUrlPrefix() + "app/v3/duser";
        String method = "comments";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doctorid", doctorId);
        params.put("num", NUM + "");
        params.put("startpageno", startPageNum + "");

        httpPost(url, method, params, new TypeToken<List<ClinicEvaluate>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<ClinicEvaluate>>>() {
            @Override
            public void onSuccess(String code, ResponseParams<List<ClinicEvaluate>> responseParams) {
                super.onSuccess(code, responseParams);
                // "000" is the success code; any other code rolls back the page counter so the
                // same page can be requested again.
                if ("000".equals(code)) {
                    setData(responseParams.getObj());
                    // Cleared only after a successful page, so a retry after a failed first load
                    // still shows the loading view.
                    isFirstLoad = false;
                } else {
                    PAGE_NUM--;
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isFirst) {
                    showLoadingView();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                PAGE_NUM--;
                // Example: after page 0, a pull raises PAGE_NUM to 1; if that request fails it
                // drops back to 0, and the next pull asks for page 1 again.
                listView.stopLoadMore();
                // Pull-up is turned back on so the failed page can be requested again.
                listView.setPullLoadEnabled(true);
                showErrorView();
            }
        });
    }

    /**
     * Starts over from page 0 with pull-to-refresh off and load-more on; setData clears the old
     * rows when that page arrives.
     */
    private void loadFirstPage() {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        PAGE_NUM = 0;
        getDoctorEvaluation(PAGE_NUM, NUM, isFirstLoad);

    }

    @Override
    protected void clickButtonRetry() {
        super.clickButtonRetry();
        // Reloads from page 0; because isFirstLoad stays true until a page succeeds, a retry after
        // a failed first load shows the loading view again.
        loadFirstPage();
        hideErrorView();
    }


    private void setData(List<ClinicEvaluate> evaluates) {
        listView.stopLoadMore();
        // A response for page 0 replaces the list instead of appending to it.
        if (PAGE_NUM == 0) {
            if (clinicEvaluates != null)
                clinicEvaluates.clear();
        }
        if (evaluates != null && evaluates.size() > 0) {
            clinicEvaluates.addAll(evaluates);
            // Fewer than NUM items marks the last page: e.g. 9 rows against NUM 15 turn load-more
            // off.
            if (evaluates.size() < NUM)
                listView.setPullLoadEnabled(false);
        } else {
            // An empty or null page also ends loading more.
            listView.setPullLoadEnable(false);
            if (PAGE_NUM == 0) {
            }
        }
        // The adapter holds clinicEvaluates itself, so this notification is enough to show the new
        // rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one evaluation per row, reading from the same list object the activity fills in
     * setData.
     */
    public class ClinicInfoAdapter extends AdapterBase<ClinicEvaluate> {
        private List<ClinicEvaluate> evaluates;

        public ClinicInfoAdapter(List<ClinicEvaluate> mDataList, Context context) {
            super(mDataList, context);
            this.evaluates = mDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.doctor_evaluation_item, parent, false);
            View divideLine = obtainViewFromViewHolder(convertView, R.id.evaluation_line);
            TextView patientText = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_eval_patient);
            TextView timeText = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_eval_time);
            TextView contentText = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_eval_content);
            RatingBar ratingBar = (RatingBar) obtainViewFromViewHolder(convertView, R.id.doctor_eval_ratingBar);

            ClinicEvaluate evaluate = null;
            if (evaluates != null)
                evaluate = evaluates.get(position);
            if (evaluate != null) {
                try {
                    // Float.valueOf throws for a null or non-numeric score; either way the catch
                    // shows 0 stars, and the finally block still fills the rest of the row.
                    float f = Float.valueOf(evaluate.getScore());
                    ratingBar.setRating(f);
                } catch (Exception e) {
                    ratingBar.setRating(0);
                } finally {
                    // The divider under the last row is hidden: with 15 rows, position 14 hides it
                    // and positions 0 to 13 show it. Row views are reused, so both branches have
                    // to set visibility.
                    if ((position + 1) == evaluates.size()) {
                        divideLine.setVisibility(View.INVISIBLE);
                    } else {
                        divideLine.setVisibility(View.VISIBLE);
                    }

                    timeText.setText(evaluate.getDate());
                    contentText.setText(evaluate.getContent());

                    // Only the first character of the patient's name is shown
                    if (!TextUtils.isEmpty(evaluate.getPatient()) && evaluate.getPatient().length() > 1) {
                        // e.g. "Abc" shows as "A**".
                        patientText.setText(evaluate.getPatient().substring(0, 1) + "**");
                    } else {
                        // A one-character name "A" shows as "A*"; a null or empty name shows just
                        // "*".
                        patientText.setText((evaluate.getPatient() == null ? "" : evaluate.getPatient()) + "*");
                    }
                }
            }

            return convertView;
        }
    }
}
