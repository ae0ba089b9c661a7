/*
 * Edits how a patient is managed when a chat service ends: a score from a rating bar, a free-text
 * remark and the patient's groups. Creating the screen sends a request that pre-fills the remark
 * and a comma-joined group list. Tapping the group row opens a selection screen whose result
 * replaces the group ids. The confirm button posts the service id, remark and score, and on the
 * success code "000" it returns RESULT_OK to the caller and closes. Each response is checked the
 * same way: "000" means success, a 4-character code shows the server's message and a 5-character
 * code shows a generic error.
 */
package com.peldenia.dt.pages.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.PatientGroupEntity;
import com.peldenia.dt.entities.base.BaseResponseParams;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.PatientIdReqEntity;
import com.peldenia.dt.entities.req.PatientManageReqEntity;
import com.peldenia.dt.pages.common.SelectPatientGroupActivity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.List;

/**
 * 聊天过程中结束服务，患者管理的界面
 */
public class PatientManageActivity extends BaseActionBarActivity implements View.OnClickListener{

    private static final String TAG = PatientManageActivity.class.getSimpleName();
    /**
     * Service, patient and display name read from the launch extras by initView; buildArgs writes
     * the same three keys.
     */
    private String mServiceId;
    private String mPatientId;
    private String mPatientName;

    public static final String ARG_SERVICE_ID = "arg_service_id";
    public static final String ARG_PATIENT_ID = "arg_patient_id";
    public static final String ARG_PATIENT_NAME = "arg_patient_name";

    /**
     * Request code that onActivityResult uses to recognise the group selection result.
     */
    private static final int REQ_CODE_GROUP_SELECT = 2;
    /**
     * The score as a string; it starts at "5" and is then replaced by the rating bar's progress.
     */
    private String mScore;
    //评分
    private RatingBar appraiseRatingBar;
    //分组
    private TextView patientGroupTextView;
    private RelativeLayout consultGroupLayout;
    /**
     * Comma-separated group ids such as "12,7", or "" when only the default group applies; it is
     * passed to the selection screen.
     */
    private String mGroupIds;
    private String mGroupNames;
    //备注信息
    private EditText consultInputEdit;
    private Button consultConfirmAcceptBtn;
    /**
     * Relation id from the group request; it is forwarded to the selection screen and also decides
     * whether the default group name is shown.
     */
    private String mRelaId;
    /**
     * A single request object is reused, so every submit overwrites its three fields.
     */
    private PatientManageReqEntity reqEntity = new PatientManageReqEntity();
    /**
     * Launch flag; "3" or "4" switches the title to a fixed text and the button label to save.
     */
    private String isIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group request is built here and reads mPatientId, which only initView assigns; if
        // initView has not run yet, the request carries null.
        obtainDataFromServer();
    }

    //返回的时候，隐藏软键盘
    private void back() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the remark field's window token before closing, so it does
        // not stay open over the previous screen.
        im.hideSoftInputFromWindow(consultInputEdit.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_GROUP_SELECT:
                // Only a confirmed selection changes anything; the returned ids replace mGroupIds
                // and the returned names are shown in the group row.
                if (resultCode == RESULT_OK) {
                    String groupNames = data.getStringExtra("result_group_select");
                    mGroupIds = data.getStringExtra("result_group_id_select");
                    patientGroupTextView.setText(groupNames);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle args = getIntent().getExtras();
        if (args!= null) {
            mServiceId = args.getString(ARG_SERVICE_ID);
            mPatientId = args.getString(ARG_PATIENT_ID);
            mPatientName = args.getString(ARG_PATIENT_NAME);
            isIn = args.getString("isIn");
        }
        // Any isIn value other than "3" or "4", including null when the extra is missing, shows
        // the patient's name as the title.
        if("3".equals(isIn)||"4".equals(isIn)){
            setMyActionBarTitle("患者管理");
        }else{
            setMyActionBarTitle(mPatientName);
        }
        appraiseRatingBar = (RatingBar) findViewById(R.id.appraise_ratingBar);
        patientGroupTextView = (TextView)findViewById(R.id.patient_group_tv);
        consultGroupLayout = (RelativeLayout) findViewById(R.id.consult_group_layout);
        consultInputEdit = (EditText) findViewById(R.id.consult_input_edit);
        consultConfirmAcceptBtn = (Button) findViewById(R.id.consult_confirm_accept_btn);
        consultGroupLayout.setOnClickListener(this);
        //isIn 为 3 或 4 时，按钮显示为保存
        if("4".equals(isIn)||"3".equals(isIn)){
            consultConfirmAcceptBtn.setText("保存");
            consultConfirmAcceptBtn.setOnClickListener(this);
        }else{
            consultConfirmAcceptBtn.setOnClickListener(this);
        }
        appraiseRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            @Instrumented
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
                // The score comes from the bar's integer progress, not from the float rating
                // argument.
                int progress = ratingBar.getProgress();
                mScore = String.valueOf(progress);
                Log.i(TAG, "ConsultConfirmActivity onRatingChanged  progress :[" + progress + "], rating: [" + rating + "]");
            }
        });
        // Sets the default after the listener is attached, so an untouched bar submits "5".
        initContent();
    }

    @Override
    public void clickMyLeftView() {
        back();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_manage_activity, null);
    }

    private void initContent() {
        mScore = "5";
        appraiseRatingBar.setProgress(5);
    }

    /**
     * 从服务器取数据
     */
    private void obtainDataFromServer() {
        PatientIdReqEntity patientIdReqEntity = new PatientIdReqEntity();
        patientIdReqEntity.setPatientid(mPatientId);
        // The response is parsed into PatientGroupEntity; a loading view covers the screen from
        // onStart to onFinish.
        httpPost(Config.getServerUrlPrefix()+"app/v1/duser", "patientgroupsandremark", patientIdReqEntity, PatientGroupEntity.class, new HttpResponseHandler<ResponseParams<PatientGroupEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PatientGroupEntity> response) {
                super.onSuccess(code, response);
                // Any other code length, for example 3 characters that are not "000", is ignored
                // without a message.
                if("000".equals(response.getCode())) {
                    PatientGroupEntity entity = response.getObj();
                    mRelaId = entity.getRelaid();
                    List<PatientGroupEntity.Group> groups = entity.getGroups();
                    String remark = entity.getRemark();
                    // An empty remark leaves the field as it is rather than clearing it.
                    if (!TextUtils.isEmpty(remark)) {
                        consultInputEdit.setText(remark);
                    }
                    if (null != groups && !groups.isEmpty()) {
                        StringBuilder groupIdStrBuild = new StringBuilder();
                        StringBuilder groupNameStrBuild = new StringBuilder();
                        // Every id and name is followed by a comma, and the trailing comma is
                        // removed below. For example, groups (12, A) and (7, B) build "12,7," and
                        // "A,B,", which become "12,7" and "A,B".
                        for (PatientGroupEntity.Group group : groups) {
                            groupIdStrBuild.append(group.getGroupid()).append(",");
                            groupNameStrBuild.append(group.getGroupname()).append(",");
                        }
                        groupIdStrBuild = groupIdStrBuild.deleteCharAt(groupIdStrBuild.lastIndexOf(","));
                        groupNameStrBuild = groupNameStrBuild.deleteCharAt(groupNameStrBuild.lastIndexOf(","));
                        mGroupIds = groupIdStrBuild.toString();
                        mGroupNames = groupNameStrBuild.toString();
                        patientGroupTextView.setText(mGroupNames);
                    } else if (!TextUtils.isEmpty(entity.getRelaid())) {
                        mGroupNames = getString(R.string.default_patient_group_name);
                        mGroupIds = "";
                        patientGroupTextView.setText(mGroupNames);
                    }
                }else if(response.getCode().length() == 4){
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }else if(response.getCode().length() == 5){
                    showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.consult_confirm_accept_btn:
                handleManagePatient();
                break;
            case R.id.consult_group_layout:
                Intent i = new Intent(PatientManageActivity.this, SelectPatientGroupActivity.class);
                // Passes the current ids and relation id so the selection screen can start from
                // the existing choice.
                Bundle args = SelectPatientGroupActivity.buildArg(mPatientId, mGroupIds, mRelaId, 1, "1");
                i.putExtras(args);
                startActivityForResult(i, REQ_CODE_GROUP_SELECT);
                break;
        }
    }

    private void handleManagePatient() {
        // Groups are not set on this request; only the service id, the current remark text and
        // mScore are sent.
        reqEntity.setServicedetailid(mServiceId);
        reqEntity.setRemark(consultInputEdit.getText().toString());
        reqEntity.setScore(mScore);
        httpPost(Config.getServerUrlPrefix()+"app/v1/duser", "servicefinishmanagepatient", reqEntity, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<Object> response) {
                super.onSuccess(code, response);
                // Success hands RESULT_OK to whichever screen started this one for a result, then
                // closes.
                if("000".equals(response.getCode())){
                    setResult(RESULT_OK);
                    finish();
                }else if(response.getCode().length() == 4){
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }else if(response.getCode().length() == 5){
                    showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Applies the same code rules as the submit callback, and also logs the method and message on
     * a 5-character code.
     */
    private void handleServiceFinishResult(BaseResponseParams<EmptyEntity> responseParams) {
        if ("000".equals(responseParams.getCode())) {
            setResult(RESULT_OK);
            finish();
        } else if (responseParams.getCode().length() == 4) {
            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
        } else if (responseParams.getCode().length() == 5){
            Log.e(TAG, "handleServiceFinishResult server error:[" + responseParams.getMethod() + "]," + responseParams.getMsg());
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does the same work as the success handling in obtainDataFromServer, including the comma
     * joining and default group rule, and logs on a 5-character code.
     */
    private void handleGetPatientGroupResult(BaseResponseParams<PatientGroupEntity> responseParams) {
        if ("000".equals(responseParams.getCode())) {
            PatientGroupEntity entity = responseParams.getObj();
            mRelaId = entity.getRelaid();
            List<PatientGroupEntity.Group> groups = entity.getGroups();
            String remark = entity.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                consultInputEdit.setText(remark);
            }
            if (null != groups && !groups.isEmpty()) {
                StringBuilder groupIdStrBuild = new StringBuilder();
                StringBuilder groupNameStrBuild = new StringBuilder();
                for (PatientGroupEntity.Group group : groups) {
                    groupIdStrBuild.append(group.getGroupid()).append(",");
                    groupNameStrBuild.append(group.getGroupname()).append(",");
                }
                groupIdStrBuild = groupIdStrBuild.deleteCharAt(groupIdStrBuild.lastIndexOf(","));
                groupNameStrBuild = groupNameStrBuild.deleteCharAt(groupNameStrBuild.lastIndexOf(","));
                mGroupIds = groupIdStrBuild.toString();
                mGroupNames = groupNameStrBuild.toString();
                patientGroupTextView.setText(mGroupNames);
            } else if (!TextUtils.isEmpty(entity.getRelaid())) {
                mGroupNames = getString(R.string.default_patient_group_name);
                mGroupIds = "";
                patientGroupTextView.setText(mGroupNames);
            }
        } else if (responseParams.getCode().length() == 4) {
            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
        } else if (responseParams.getCode().length() == 5){
            Log.e(TAG, "handleGetPatientGroupResult server error:[" + responseParams.getMethod() + "]," + responseParams.getMsg());
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the extras initView reads. isIn is not included, so a screen launched with only these
     * shows the patient name and the default button label.
     */
    public static Bundle buildArgs(String serviceId, String patientId, String patientName) {
        Bundle extra = new Bundle();
        extra.putString(ARG_SERVICE_ID, serviceId);
        extra.putString(ARG_PATIENT_ID, patientId);
        extra.putString(ARG_PATIENT_NAME, patientName);

        return extra;
    }
}
