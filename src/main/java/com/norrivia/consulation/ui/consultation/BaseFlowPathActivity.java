/*
 * Base screen for one consultation. onCreate binds the views and the click handlers. Each onResume
 * then fetches the consultation by SERVICEDETAIL_ID off the main thread and delivers it on the
 * main thread, stores it in mInConsultation and redraws the title, status, role, time, patient
 * notice and comment section. Taps on the patient row and the chat entry do nothing until the
 * first fetch has arrived. Subclasses supply the role name, the navigation and the patient-update
 * notice.
 */
package com.norrivia.consulation.ui.consultation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.consulation.R;
import com.norrivia.consulation.ui.Role;
import com.norrivia.consulation.widget.CommentView;
import com.norrivia.consulation.widget.InfoView;
import com.norrivia.consultation.dt.entities.ConsultationItem;
import com.peldenia.dt.api.MessageDao;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会诊流程：会诊的进度、我的角色、会诊时间，患者资料和会诊讨论的入口，患者的评价。
 * 每次回到页面都重新取会诊（intent 的 SERVICEDETAIL_ID）。
 */
public abstract class BaseFlowPathActivity extends BaseActivity {

    /**
     * Also serves as the session id that markMessagePatientReadStatus marks as read.
     */
    protected String servicedetailid;
    /**
     * Null until the first fetch; both click handlers check it before calling the subclass.
     */
    protected ConsultationItem mInConsultation;
    protected InfoView mInfoViewPatient;
    protected CommentView commentView;
    protected View comment_btn_add;
    protected TextView comment_tips;
    protected View lay_comment_btn;
    protected TextView text_comment_enter;

    private Bar bar;
    private TextView statusView;
    private TextView roleView;
    private TextView timeView;

    /** 患者资料有更新时提示 */
    protected abstract void setPatientMsgNotify();

    protected abstract void onPatientClick();

    protected abstract void enterChatActivity();

    /** Role 的名字 */
    protected abstract String getRoleType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_path);
        // Null if the extra is missing; it is passed unchanged to the query in onResume.
        servicedetailid = getIntent().getStringExtra("SERVICEDETAIL_ID");
        bar = new Bar(this);
        bar.setTitle("会诊");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        statusView = (TextView) findViewById(R.id.flow_status);
        roleView = (TextView) findViewById(R.id.flow_role);
        timeView = (TextView) findViewById(R.id.flow_time);
        mInfoViewPatient = (InfoView) findViewById(R.id.flow_patient);
        commentView = (CommentView) findViewById(R.id.comment_view);
        comment_btn_add = findViewById(R.id.comment_btn_add);
        comment_tips = (TextView) findViewById(R.id.comment_tips);
        lay_comment_btn = findViewById(R.id.lay_comment_btn);
        text_comment_enter = (TextView) findViewById(R.id.text_comment_enter);
        mInfoViewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mInConsultation != null) {
                    onPatientClick();
                }
            }
        });
        findViewById(R.id.flow_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mInConsultation != null) {
                    enterChatActivity();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume picks up changes made on the patient or chat screens.
        // Work runs on the io scheduler, and results come back on the main thread because
        // showConsultation touches views.
        addSubscription(MessageDao.dconclusionone(servicedetailid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<ConsultationItem>() {
                    @Override
                    public void onNext(ConsultationItem item) {
                        mInConsultation = item;
                        showConsultation();
                    }
                }));
    }

    /**
     * Needs mInConsultation to be set; it is called only from onNext, after the field is assigned.
     */
    private void showConsultation() {
        bar.setTitle(mInConsultation.getPatientname() + "的会诊");
        // Status 4 means ended; any other value shows the consultation as in progress.
        statusView.setText(mInConsultation.getStatus() == 4 ? "会诊已结束" : "会诊进行中");
        // getRoleType "DOCTOR_HOST" gives the host text; "DOCTOR", any other value or null gives
        // the consulting-doctor text.
        roleView.setText(Role.DOCTOR_HOST.name().equals(getRoleType()) ? "您是本次会诊的主诊医生" : "您是本次会诊的会诊医生");
        // The row is shown only when timeset is 1 and the string is non-empty: timeset 1 with ""
        // hides it. The text is set either way.
        boolean timeSet = mInConsultation.getTimeset() == 1 && !TextUtils.isEmpty(mInConsultation.getTimestring());
        timeView.setVisibility(timeSet ? View.VISIBLE : View.GONE);
        timeView.setText(mInConsultation.getTimestring());
        // The subclass notice runs first, then setCommentView, which subclasses may override.
        setPatientMsgNotify();
        setCommentView();
    }

    /** 评价：没有评价时显示提示和评价按钮 */
    protected void setCommentView() {
        // Any non-null comment counts as commented, including an empty string.
        boolean commented = mInConsultation.getComment() != null;
        comment_tips.setText("暂无评价");
        comment_btn_add.setVisibility(View.VISIBLE);
        // The hint and the add button sit inside lay_comment_btn, so they are hidden as a group
        // when a comment exists, and the comment view takes their place.
        lay_comment_btn.setVisibility(commented ? View.GONE : View.VISIBLE);
        commentView.setVisibility(commented ? View.VISIBLE : View.GONE);
        text_comment_enter.setVisibility(View.VISIBLE);
        if (commented) {
            commentView.setData(mInConsultation.getComment());
        }
    }

    /** 会诊的通知以服务编号归类 */
    protected String getSessionId() {
        return servicedetailid;
    }

    protected void markMessagePatientReadStatus() {
        // Goes through getSessionId, so a subclass that overrides it changes which session is
        // marked as read.
        MessageDao.markConsulationPatientUpdateInfoRead(getSessionId());
    }
}
