/*
 * Shows a doctor's clinic page: a header with photo, title, hospital, specialties, counts and
 * rating, and below it the patient evaluations that come in the same response. initParam takes the
 * doctor id either from a link's URI query or from intent extras, together with which of two
 * server methods to call. getClinicDatas posts the request, and setClinicInfoView fills the header
 * and refills the evaluation list that the adapter shares. Pull-to-refresh repeats the request.
 * Tapping the evaluation area opens DoctorEvaluationActivity with the id, score and percentage
 * from the last response.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ClinicEvaluate;
import com.peldenia.dt.entities.ClinicInfoEntity;
import com.peldenia.dt.entities.Comment;
import com.peldenia.dt.widgets.CustomImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorHomePageActivity extends BaseActionBarActivity implements PullListView.IListViewListener, View.OnClickListener {
    public static final String ID = "ID";
    public static final String CLINIC = "CLINIC";
    public static final String IS_FROM = "IS_FROM";

    /**
     * Chooses the request in getClinicDatas: FROM_DOCTORID sends the id as "doctoruserid", any
     * other value sends it as "doctorid".
     */
    private int isFromWhere = FROM_DOCTORID;
    public static final int FROM_DOCTORID = 0x100A;
    public static final int FROM_USERID = 0x100B;
    private final int REQUEST_LOGIN = 0x1010;

    private PullListView mListView;
    private View mView;
    private ClinicInfoAdapter adapter;
    private List<ClinicEvaluate> evaluates = new ArrayList<>();
    /**
     * The last loaded doctor info, or null when a response carried none; onClick needs it to open
     * the full evaluation page.
     */
    public ClinicInfoEntity clinicInfo;
    private String doctorId;

    private TextView titleText;
    private TextView nameText;
    private TextView scoreText;
    private TextView percentText;
    private TextView clinicstatusText;
    private TextView patientnumText;
    private TextView servicecountText;
    private TextView hospitalText;
    private TextView goodatText;
    private CustomImageView photoImage;
    private TextView infoText;
    private TextView textViewTitle;
    private TextView textViewRight;
    private ImageView imageViewLeft, imageViewRight;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.doctor_home_page_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Opened through a link: the id comes from the URI query
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // A link supplies only "ID", so it always uses the FROM_DOCTORID request.
            doctorId = getIntent().getData().getQueryParameter("ID");
            isFromWhere = FROM_DOCTORID;
        } else {
            doctorId = getIntent().getStringExtra(ID);
            // Callers that leave IS_FROM out also get FROM_DOCTORID.
            isFromWhere = getIntent().getIntExtra(IS_FROM, FROM_DOCTORID);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (PullListView) findViewById(R.id.clinic_list);
        // 头部导航
        imageViewLeft = (ImageView) findViewById(R.id.image_left);
        imageViewRight = (ImageView) findViewById(R.id.image_right);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        imageViewRight.setVisibility(View.GONE);
        textViewTitle.setText("微诊所");
        imageViewLeft.setOnClickListener(this);
        imageViewRight.setOnClickListener(this);


        // Only refresh is on, because all evaluations arrive with the doctor info and there are no
        // further pages to load.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setPullListener(this);


        mView = getLayoutInflater().inflate(R.layout.doctor_home_page_info_header_layout, null);
        photoImage = (CustomImageView) mView.findViewById(R.id.photo_image);
        infoText = (TextView) mView.findViewById(R.id.clinic_info);
        nameText = (TextView) mView.findViewById(R.id.clinic_name);
        titleText = (TextView) mView.findViewById(R.id.clinic_title);
        hospitalText = (TextView) mView.findViewById(R.id.clinic_hospital_department);
        goodatText = (TextView) mView.findViewById(R.id.clinic_goodat);
        patientnumText = (TextView) mView.findViewById(R.id.clinic_patient_num);
        servicecountText = (TextView) mView.findViewById(R.id.clinic_service_count);
        clinicstatusText = (TextView) mView.findViewById(R.id.clinic_status);
        scoreText = (TextView) mView.findViewById(R.id.clinic_score);
        percentText = (TextView) mView.findViewById(R.id.clinic_percent_comment_num);

        mView.findViewById(R.id.clinic_eval_layout).setOnClickListener(this);
        // The header is added here, while the adapter is attached only after data arrives in
        // setClinicInfoView.
        mListView.addHeaderView(mView);

        adapter = new ClinicInfoAdapter(evaluates, this);

        // With an empty id no request is made, and the page keeps its empty header.
        if (!TextUtils.isEmpty(doctorId)) {
            getClinicDatas(doctorId);
        }

    }

    private void back() {
        finish();
    }

    /**
     * Fills the header from one response; a null response only clears clinicInfo and leaves the
     * header as it was.
     */
    private void setClinicInfoView(ClinicInfoEntity data) {
        clinicInfo = data;
        if (data != null) {
            photoImage.loadImageFromURL(data.getPhoto(), R.drawable.default_doctor_portrait);

            if (TextUtils.isEmpty(data.getInfo())) {
                infoText.setText("介绍: 暂无");
            } else {
                infoText.setText("介绍: " + data.getInfo());
            }
            if (TextUtils.isEmpty(data.getGoodat())) {
                goodatText.setText("擅长: 暂无");
            } else {
                goodatText.setText("擅长: " + data.getGoodat());
            }
            nameText.setText(data.getName());
            titleText.setText(data.getTitle());
            // Hospital and department are joined with a tab.
            hospitalText.setText(data.getHospital() + "\t" + data.getDept());
            patientnumText.setText(data.getPatientnum());
            servicecountText.setText(data.getServicecount());
            scoreText.setText(data.getScore());
            data.getServices();
            Comment comment = data.getComment();
            if (comment != null) {
                // e.g. a percent of 98 and 40 comments give "好评率98%  40人评价".
                percentText.setText("好评率" + comment.getPercent() + "%  " + comment.getCommentnum() + "人评价");
                if (evaluates == null) {
                    evaluates = new ArrayList<>();
                }
                // The list is cleared and refilled in place because the adapter keeps this same
                // list object. A comment with no list leaves it empty, and a null comment leaves
                // the old rows.
                evaluates.clear();
                if (comment.getComments() != null) {
                    evaluates.addAll(comment.getComments());
                }
            }

            if (adapter != null) {
                // The adapter is attached again on each successful load; the first call is what
                // makes the evaluation rows appear.
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts one of two methods to the same endpoint, chosen by isFromWhere. On code "000" it hands
     * the result to setClinicInfoView; other codes show the server's message in a toast.
     */
    private void getClinicDatas(String doctorid) {

        String url = Config.getServerUrlPrefix() + "app/v3/duser";
        String method;

        HashMap<String, String> params = new HashMap<String, String>();

        if (isFromWhere == FROM_DOCTORID) {
            params.put("doctoruserid", doctorid);
            method = "doctorbaseinfobyuserid";
        } else {
            params.put("doctorid", doctorid);
            method = "doctorbasemessage";
        }

        httpPost(url, method, params, ClinicInfoEntity.class, new HttpResponseHandler<ResponseParams<ClinicInfoEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown for every request, refreshes included.
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<ClinicInfoEntity> clinicInfoEntityResponseParams) {
                super.onSuccess(clinicInfoEntityResponseParams);
                String status = clinicInfoEntityResponseParams.getCode();
                if ("000".equals(status)) {
                    ClinicInfoEntity data = clinicInfoEntityResponseParams.getObj();
                    setClinicInfoView(data);
                } else {
                    showToast(clinicInfoEntityResponseParams.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A failed request shows nothing beyond what the base handler does, and the header
                // keeps its previous content.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The refresh indicator stops at once; the loading view from onStart covers the request
        // instead.
        mListView.stopRefresh();
        if (!TextUtils.isEmpty(doctorId)) {
            getClinicDatas(doctorId);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is passed to VdsAgent before this screen handles it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.image_left:
                back();
                break;
            case R.id.clinic_eval_layout:
                // Needs a loaded response with comment data; before the first success, or when the
                // response had no comment, a toast is shown instead.
                if (clinicInfo != null && clinicInfo.getComment() != null) {
                    Intent intent = new Intent(getBaseContext(), DoctorEvaluationActivity.class);
                    intent.putExtra(DoctorEvaluationActivity.DOCTOR_ID, clinicInfo.getRid());
                    // DoctorEvaluationActivity reads all three extras with getString and parses
                    // DOCTOR_STARS with Float.valueOf, so the score must arrive as a numeric
                    // string.
                    intent.putExtra(DoctorEvaluationActivity.DOCTOR_STARS, clinicInfo.getScore());
                    intent.putExtra(DoctorEvaluationActivity.DOCTOR_EVALUATES, clinicInfo.getComment().getPercent());
                    startActivity(intent);
                } else {
                    showToast("无法获取信息", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back press and the left image both just finish this activity.
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds one evaluation per row from the list that setClinicInfoView refills; unlike the
     * evaluation page, it does no divider handling.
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
                convertView = getLayoutInflater().inflate(R.layout.clinic_evaluate_list_item, parent, false);
            TextView patientText = (TextView) obtainViewFromViewHolder(convertView, R.id.clinic_eval_patient);
            TextView timeText = (TextView) obtainViewFromViewHolder(convertView, R.id.clinic_eval_time);
            TextView contentText = (TextView) obtainViewFromViewHolder(convertView, R.id.clinic_eval_content);
            RatingBar ratingBar = (RatingBar) obtainViewFromViewHolder(convertView, R.id.clinic_eval_ratingBar);

            ClinicEvaluate evaluate = null;
            if (evaluates != null)
                evaluate = evaluates.get(position);
            if (evaluate != null) {
                try {

                    // A null or non-numeric score throws and the catch shows 0 stars; the finally
                    // block still fills date, content and name.
                    float f = Float.valueOf(evaluate.getScore());
                    ratingBar.setRating(f);
                } catch (Exception e) {
                    ratingBar.setRating(0);
                } finally {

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
