/*
 * Shows one patient's profile to a doctor and lets the doctor act on it. onCreate posts
 * "patientbasemessage" with the rid taken from the intent by initParam. The reply fills shared
 * fields such as agentId, relaid, hasService, mIsarranged, mFlowupid and url, builds the
 * medical-record text, and calls showContent to fill the views and label the button. The button
 * and the popup menu opened from the right action-bar icon both read those fields: they accept the
 * patient, start a follow-up that opens ChatActivity, open other screens, or post a delete
 * request. The status flag makes onResume reload the profile once after the "soothing" menu item,
 * and InnerRunnable with mState toggles the record text between three lines and full length.
 */
package com.peldenia.dt.pages.patient;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.Medicalrecords;
import com.peldenia.dt.entities.PatientAcceptEntity;
import com.peldenia.dt.entities.PatientInfoItemEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.DoctorSendAskToPatientEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqEntity;
import com.peldenia.dt.pages.doctor.IntroduceActivity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.pages.visit.VisitPlanActivity;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.dt.widgets.ToolPopupItem;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PatientInfoActivity_ extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Of these public keys, this class itself reads only PATIENT_INFO_RID, QUESTID and
     * ARG_HAS_SERVICE; the others are not read anywhere in it.
     */
    public static final String ARG_KEY1 = "item";
    public static final String ARG_PATIENT = "patient";
    public static final String QUESTID = "QUESTID";
    public static final String PATIENT_INFO_RID = "rid";
    public static final String PATIENT_INFO_NAME = "name";
    public static final String ARG_RELAID = "relaid";
    public static final String ARG_REMARK = "remark";
    public static final String ARG_AGENT_ID = "agentid";
    public static final String ARG_SEX = "sex";
    public static final String ARG_AGE = "age";
    public static final String ARG_HAS_SERVICE = "has_service";
    public static final String ARG_IS_INIT = "isInit";
    public static final String ARG_PHOTO_URL = "photo";
    /**
     * Read from the "activity_from" extra and only passed on to FollowUpTemplateActivity under the
     * same key.
     */
    private String from;
    private CustomImageView image;
    private TextView name;
    private TextView sex;
    private TextView age;
    private TextView diseasesText;
    /**
     * Filled from the server reply and sent with the accept and follow-up requests and with the
     * appointment, introduction and soothing intents.
     */
    private String agentId;
    /**
     * An empty value marks a patient who is not yet a friend: showContent and the button use it to
     * choose between accepting and starting a follow-up, and the delete request may use it as the
     * relation id.
     */
    private String relaid;
    private View line;
    /**
     * Forwarded as "arg_followup_id" only when it is non-empty.
     */
    private String mFlowupid;
    /**
     * When non-empty, the soothing item opens FollowUpWebActivity with this URL instead of
     * VisitPlanActivity.
     */
    private String url;
    /**
     * Starts as "0" until the server reply replaces it. "0" opens the follow-up template and "1"
     * opens the plan or web page. Any other value makes the soothing item open nothing, though it
     * still sets status and closes the popup.
     */
    private String mIsarranged = "0";


    /**
     * 医生ID
     */
    public static final String DOCTOR_USERID = "doctoruserid";
    public static final String IS_INTO_PATIENT="isIn";
    private LayoutInflater mInflater;
    /**
     * Rebuilt by getPopWindow on every click of the right icon and closed at the end of onClick.
     */
    private PopupWindow mPopupWindow;
    private ToolPopupItem archives;//病历档案
    private ToolPopupItem grouping;//分组
    private ToolPopupItem history;//查看历史消息
    private ToolPopupItem delete;//删除好友
    private ToolPopupItem introduction;//向好友介绍我
    private ToolPopupItem appointment;//预约时间
    private ToolPopupItem soothing;//免费抚慰
    private TextView come, desc, descOp;
    private LinearLayout layout;
    private String questid;
    private String rId;
    private String patientName;
    private String photo;
    private String patientSex;
    private String patientAge;
    private String diseases;
    private String remark;
    private FriendShowItemEntity item;
    private Button button;
    /**
     * Screen width in pixels, measured once in initParam, from which getPopWindow derives the
     * popup width.
     */
    private int widthPx;
    /**
     * "0" makes the button ask for confirmation before starting a follow-up. It is set by the
     * server reply and by onNewIntent.
     */
    private String hasService;
    /**
     * Set when the soothing item is clicked, so that the next onResume reloads the profile exactly
     * once.
     */
    private boolean status = false;
    private String doctorUserId;
    private String isInit;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_info_activity_, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Without extras, rId and questid stay null and the first profile request posts a null
        // rid.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rId = extras.getString(PATIENT_INFO_RID);
            questid = extras.getString(QUESTID);
            from=getIntent().getStringExtra("activity_from");
        }
        mInflater = LayoutInflater.from(this);
        //初始化弹窗的宽度
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        widthPx = dm.widthPixels;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored value is replaced only by a non-empty extra, so a new intent that lacks the
        // key keeps the earlier value.
        String hasService = intent.getStringExtra(ARG_HAS_SERVICE);
        if (!TextUtils.isEmpty(hasService)) {
            this.hasService = hasService;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("患者资料");
        image = (CustomImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.patient_name);
        sex = (TextView) findViewById(R.id.sex);
        age = (TextView) findViewById(R.id.age);
        diseasesText = (TextView) findViewById(R.id.diseases);
        desc = (TextView) findViewById(R.id.desc_tv);
        descOp = (TextView) findViewById(R.id.desc_op_tv);
        come = (TextView) findViewById(R.id.come);
        layout = (LinearLayout) findViewById(R.id.come_layout);
        button = (Button) findViewById(R.id.button);
        line = findViewById(R.id.line);
        // The button and the "come" layout stay hidden until a successful profile reply;
        // showContent then shows only the button.
        button.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No relation id means the patient is still a pending request, so the click
                // accepts instead of starting a follow-up.
                if (TextUtils.isEmpty(relaid)) {
                    button.setText("接受");
                    handleAcceptNewPatient2();
                } else {                 //已经是朋友,发起回诉
                    // With hasService "0" the doctor confirms in a dialog first; any other value
                    // sends the follow-up request at once.
                    if ("0".equals(hasService)) {
                        //提示
                        showPromptDialog("提示!", "你确定向'" + patientName + "'发起回访？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                obtainSendAsk();
                                hidePromptDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePromptDialog();
                            }
                        });
                    } else {
                        obtainSendAsk();
                    }
                }
            }
        });
        // Labels for the expand/collapse toggle; InnerRunnable puts one of them on descOp each
        // time it switches state.
        shrinkup = getResources().getString(R.string.desc_shrinkup);
        spread = getResources().getString(R.string.desc_spread);
        descOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to desc runs the toggle after pending layout work, so getLineCount
                // reflects the current text. Each click flips between collapsed and expanded
                // according to mState.
                desc.post(new InnerRunnable());
            }
        });
    }

    /**
     * 处理接受新病人的请求
     */
    private void handleAcceptNewPatient2() {
        // Accepts the patient using the agentId and rId from the profile reply. On code "000" it
        // sets RESULT_OK and finishes so the caller can see the change; otherwise the server
        // message is shown and the screen stays.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("agentid", agentId);
        map.put("patientid", rId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "acceptpatient", map, new TypeToken<PatientAcceptEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<PatientAcceptEntity>>() {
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
            public void onSuccess(String headers, ResponseParams<PatientAcceptEntity> data) {
                super.onSuccess(headers, data);
                if (data.getCode().equals("000")) {
                    showToast("添加患者成功",Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 接受添加病人请求
     */
    private void handleAcceptNewPatient() {
        // Posts only the questid from the intent to "dacceptnewpatientfriends". On success it
        // finishes without setting a result, unlike handleAcceptNewPatient2.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("questid", questid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dacceptnewpatientfriends", map, new TypeToken<PatientAcceptEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<PatientAcceptEntity>>() {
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
            public void onSuccess(String headers, ResponseParams<PatientAcceptEntity> data) {
                super.onSuccess(headers, data);
                if (data.getCode().equals("000")) {
                    showToast("添加患者成功",Toast.LENGTH_SHORT);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // patientSex must be non-null here, since equals is called on it. Codes "1" and "2" become
        // the male and female labels; any other value is shown as received.
        image.loadImageFromURL(photo, R.drawable.default_list_user_portrait_ic);
        if (patientSex.equals("1")) {
            sex.setText("男");
        } else if (patientSex.equals("2")) {
            sex.setText("女");
        } else {
            sex.setText(patientSex);
        }
        name.setText(patientName);
        // The age string gets the year suffix appended, so "35" is shown as "35岁".
        age.setText(patientAge + "岁");
        come.setText(remark);
        diseasesText.setText(diseases);
        button.setVisibility(View.VISIBLE);
        // The "come" layout and the divider are hidden on every call, whatever the reply held.
        layout.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        // A patient without a relation id gets the accept label and no right icon, so the popup
        // menu cannot be opened; a friend gets the follow-up label and the "more" icon that
        // clickMyRightView reacts to.
        if (TextUtils.isEmpty(relaid)) {
            button.setText("接受");
            hideMyRightView();
        } else {
            button.setText("发起回访");
            setMyImageViewRight(R.drawable.ic_common_more);
        }
    }

    /**
     * 获取弹出对话框
     */
    private void getPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.patient_info_pop_window_, null);
        // Integer multiplication happens before the double division; for a 1080-pixel screen, 1080
        // * 2 = 2160 and 2160 / 4.5 = 480 pixels.
        int width = (int) (widthPx * 2 / 4.5);
        soothing = (ToolPopupItem) view.findViewById(R.id.patient_pop_soothing);
        appointment = (ToolPopupItem) view.findViewById(R.id.patient_pop_appointment);
        introduction = (ToolPopupItem) view.findViewById(R.id.patient_pop_introduction);
        delete = (ToolPopupItem) view.findViewById(R.id.patient_pop_delete);
        history = (ToolPopupItem) view.findViewById(R.id.patient_pop_history);
        archives = (ToolPopupItem) view.findViewById(R.id.patient_pop_archives);
        grouping = (ToolPopupItem) view.findViewById(R.id.patient_pop_grouping);
        // The grouping item is hidden, yet it still gets the listener; onClick has no case for it.
        grouping.setVisibility(View.GONE);

        // 设置弹出菜单里面各个点击项的事件监听
        soothing.setOnClickListener(this);
        appointment.setOnClickListener(this);
        introduction.setOnClickListener(this);
        delete.setOnClickListener(this);
        history.setOnClickListener(this);
        archives.setOnClickListener(this);
        grouping.setOnClickListener(this);

        delete.setVisibility(View.VISIBLE);
        mPopupWindow = new PopupWindow(view, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 发起回访请求
     */
    private void obtainSendAsk() {
        // Starts a follow-up for rId and agentId. A "000" reply with a non-null object opens
        // ChatActivity with service type "22" and inChatType 1. A "000" reply with a null object
        // does nothing, and other codes show the server message.
        DoctorSendAskToPatientEntity entity = new DoctorSendAskToPatientEntity();
        entity.setPatientid(rId);
        entity.setAgentid(agentId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "originateservice", entity, DoctorUpcomingEntiry.class, new HttpResponseHandler<ResponseParams<DoctorUpcomingEntiry>>() {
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
            public void onSuccess(String headers, ResponseParams<DoctorUpcomingEntiry> data) {
                super.onSuccess(headers, data);
                if (data.getCode().equals("000")) {
                    DoctorUpcomingEntiry de = data.getObj();
                    if (de != null) {
                        Bundle args = ChatActivity.buildArgs(de);
                        args.putString("arg_service_type", "22");
                        args.putInt("inChatType", 1);
                        Intent intent = new Intent(PatientInfoActivity_.this, ChatActivity.class);
                        intent.putExtras(args);
                        // DOCTOR_SEND_MESSAGE_TO_PATIENT is the request code for the chat screen's
                        // result.
                        startActivityForResult(intent,Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT);
                    }
                } else {
                    showToast(data.getMsg(),Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！",Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void clickMyRightView() {
        // A fresh popup is built on each click and dropped down under the right image view with no
        // offset.
        super.clickMyRightView();
        // 显示ActionPopupWindow的下拉菜单
        getPopWindow();
        mPopupWindow.showAsDropDown(getImageViewRight(), 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First load of the profile; after this, onResume reloads only when status was set by the
        // soothing item.
        obtainDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // status is cleared right after the request is sent, so later resumes do not reload again.
        if (status) {
            obtainDataFromServer();
            status = false;
        }
    }

    /**
     * 医生对好友点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // This shared intent is used only by the history and archives cases; the other cases build
        // their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.patient_pop_soothing://免费抚慰
                Intent it1 = new Intent();
                // status is set before the branch, so returning from either the template or the
                // plan screen refreshes mIsarranged, mFlowupid and url.
                status = true;
                // With no arrangement yet, the template screen gets the patient's details plus the
                // originating activity and service flag.
                if ("0".equals(mIsarranged)) {//没有
                    ComponentName cn1 = new ComponentName(this,
                            FollowUpTemplateActivity.class);
                    it1.setComponent(cn1);
                    it1.putExtra("arg_name", patientName);
                    it1.putExtra("arg_patient_id", rId);
                    it1.putExtra("arg_agent_id", agentId);
                    it1.putExtra("arg_avatar", photo);
                    it1.putExtra("arg_age", patientAge);
                    it1.putExtra("arg_gender", patientSex);
                    it1.putExtra("activity_from", from);
                    it1.putExtra("has_service", hasService);
                    startActivity(it1);
                } else if ("1".equals(mIsarranged)) { //有
                    ComponentName cn1 = null;
                    it1.putExtra("arg_name", patientName);
                    it1.putExtra("arg_age", patientAge);
                    it1.putExtra("arg_agent_id", agentId);
                    it1.putExtra("arg_avatar", photo);
                    it1.putExtra("arg_gender", patientSex);
                    it1.putExtra("arg_patient_id", rId);
                    it1.putExtra("has_service", hasService);
                    if (!TextUtils.isEmpty(mFlowupid)) {
                        it1.putExtra("arg_followup_id", mFlowupid);
                    }
                    if (TextUtils.isEmpty(url)) {
                        cn1 = new ComponentName(this,
                                VisitPlanActivity.class);
                    } else {
                        cn1 = new ComponentName(this,
                                FollowUpWebActivity.class);
                        it1.putExtra("URL", url);
                    }
                    it1.setComponent(cn1);
                    startActivity(it1);
                }
                break;
            case R.id.patient_pop_appointment: //预约时间
                Intent intent1 = new Intent(this, ReservationAddActivity.class);
                intent1.putExtra("patientName", patientName);
                intent1.putExtra("patientRid", rId);
                intent1.putExtra("patientAgentId", agentId);
                startActivity(intent1);
                break;
            case R.id.patient_pop_introduction://自我介绍
                Intent irt = new Intent(this, IntroduceActivity.class);
                irt.putExtra("type", "doctor");
                irt.putExtra("arg_agent_id", agentId);
                irt.putExtra("doctoruserid", doctorUserId);
                // Request code 0 is the only one used for the introduction screen.
                startActivityForResult(irt,0);
                break;
            case R.id.patient_pop_delete://删除好友
                // Deletion runs only after confirmation; obtainDataFromDelete closes the dialog
                // again when it gets its reply.
                showPromptDialog("提示!", "你确定删除好友'" + patientName + "'？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        obtainDataFromDelete();
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                });
                break;
            case R.id.patient_pop_history://查看历史消息
                Bundle b = new Bundle();
                b.putString("rid", rId);
                intent.setClass(this, PatientConsultHistoryActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.patient_pop_archives://病历档案
                Bundle bb = new Bundle();
                // The archives screen receives the patient rid under the "item" key.
                bb.putString("item", rId);//患者信息
                intent.setClass(this, CaseDetailsActivity.class);
                intent.putExtras(bb);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every case, including default. mPopupWindow exists here because these items
        // are only clickable inside the popup that getPopWindow built.
        mPopupWindow.dismiss();
    }

    /**
     * 请求服务器以更新本地信息
     */
    private void obtainDataFromServer() {
        // Fetches the profile for rId. Unlike the other handlers, this one overrides the
        // single-argument onSuccess.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("rid", rId);
        Type typeEntity = new TypeToken<PatientInfoItemEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "patientbasemessage", hashMap, typeEntity, new HttpResponseHandler<ResponseParams<PatientInfoItemEntity>>() {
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
            public void onSuccess(ResponseParams<PatientInfoItemEntity> data) {
                super.onSuccess(data);
                if (data.getCode().equals("000")) {
                    PatientInfoItemEntity item = data.getObj();
                    StringBuilder sb = new StringBuilder();
                    if (item != null) {
                        // The action fields are stored before the display fields, so the menu and
                        // button see the server's latest values.
                        mIsarranged = item.getIsarranged();
                        mFlowupid = item.getFlowupid();
                        hasService = item.getHasservice();
                        agentId = item.getAgentid();
                        relaid = item.getRelaid();
                        url = item.getUrl();
                        // For each record: time plus a newline, department plus a tab, hospital
                        // plus a newline except on the last record. For example, two full records
                        // give "T1\nD1\tH1\nT2\nD2\tH2". Empty parts are skipped with their
                        // separators.
                        List<Medicalrecords> medicalrecords = item.getMedicalrecords();
                        if (medicalrecords != null && medicalrecords.size() > 0) {
                            int size = 0;
                            for (Medicalrecords records : medicalrecords) {
                                // size counts the records seen so far, so it equals the list size
                                // only on the last record, which then gets no trailing newline.
                                size += 1;
                                if (!TextUtils.isEmpty(records.getTime())) {
                                    sb.append(records.getTime() + "\n");
                                }
                                if (!TextUtils.isEmpty(records.getDept())) {
                                    sb.append(records.getDept() + "\t");
                                }
                                if (!TextUtils.isEmpty(records.getHospital())) {
                                    if (medicalrecords.size() == size) {
                                        sb.append(records.getHospital());
                                    } else {
                                        sb.append(records.getHospital() + "\n");
                                    }
                                }
                            }
                        }
                        // The record text is set only while desc is empty, so a reload from
                        // onResume neither replaces it nor resets the toggle. Setting SPREAD
                        // before posting makes the first run collapse text longer than three
                        // lines.
                        if (TextUtils.isEmpty(desc.getText().toString())) {
                            desc.setText(sb.toString());
                            mState = COLLAPSIBLE_STATE_SPREAD;
                            desc.post(new InnerRunnable());
                        }
                        // rId is overwritten with the server's rid, which later requests and
                        // intents then use; agentId and relaid are assigned again from the same
                        // item.
                        rId = item.getRid();
                        patientName = item.getName();
                        agentId = item.getAgentid();
                        photo = item.getPhoto();
                        patientSex = item.getSex();
                        patientAge = item.getAge();
                        relaid = item.getRelaid();
                        diseases = item.getDiseases();
                        showContent();
                    }
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
                // The empty-record hint is set after every reply, whether or not the code was
                // "000".
                desc.setHint("尚未填写健康档案");
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 删除好友请求数据
     */
    private void obtainDataFromDelete() {
        GetSpecialtyReqEntity entity = new GetSpecialtyReqEntity();
        // When item is null or carries no relation id, the relaid from the profile reply is sent
        // as the rid.
        if (item == null || (item != null && TextUtils.isEmpty(item.getRelaid()))) {
            entity.setRid(relaid);
        } else {
            entity.setRid(item.getRelaid());//医生关系ID
        }
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urgroup", "doctortofrienddelete", entity, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(String headers, ResponseParams<EmptyEntity> data) {
                super.onSuccess(headers, data);
                // On "000" the patient's local row is deleted by rId, RESULT_OK is set and the
                // screen finishes. Any other reply closes the dialog and shows its message.
                if (data != null && "000".equals(data.getCode())) {
                    Patient2Dao patient2Dao = new Patient2Dao(getApplicationContext());
                    patient2Dao.deleteUserByRid(rId);
                    showToast("删除成功！",Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    hidePromptDialog();
                    finish();
                } else {
                    hidePromptDialog();
                    showToast(data.getMsg(),Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Text of three lines or fewer needs no toggle; longer text starts collapsed to this many
     * lines.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 3;
    private static final int COLLAPSIBLE_STATE_NONE = 0;
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;

    /**
     * Decides from the laid-out line count and mState. Three lines or fewer: hide the toggle and
     * clear the state. SPREAD: collapse to three lines, show the "spread" label and move to
     * SHRINKUP. SHRINKUP: remove the limit, show the "shrinkup" label and move to SPREAD.
     */
    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            Log.d("CollapsibleTextView", "lineCount=" + desc.getLineCount());

            if (desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                mState = COLLAPSIBLE_STATE_NONE;
                descOp.setVisibility(View.GONE);
                // The limit is set one above the threshold, so a short text is never cut.
                desc.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
            } else if (mState == COLLAPSIBLE_STATE_SPREAD) {
                desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                descOp.setVisibility(View.VISIBLE);
                descOp.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                // For example, a five-line record shown at three lines expands to all five here,
                // and the next click collapses it again.
                desc.setMaxLines(Integer.MAX_VALUE);
                descOp.setVisibility(View.VISIBLE);
                descOp.setText(shrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
            }
        }
    }

    /**
     * Starts at 0 (NONE). When the state is NONE and the text has more than three lines, the
     * runnable changes nothing, so obtainDataFromServer sets SPREAD before its first post.
     */
    private int mState;
    private String shrinkup;
    private String spread;
}
