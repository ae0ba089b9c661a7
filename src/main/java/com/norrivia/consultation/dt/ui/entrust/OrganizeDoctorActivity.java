/*
 * Shows the invited-doctor team of one consultation service detail and lets the user invite more
 * doctors or confirm the list to the patient. The id comes from a launching message's URI query or
 * from the extra set by startIntent, and without it the screen closes at once. loadData fetches
 * the team on an IO thread, and observer rewrites the title, tips, counter, list and buttons from
 * each response on the main thread. The same reload runs on an empty-layout tap, after the invite
 * screen returns RESULT_OK, and when a matching IM notification arrives. Confirming shows a
 * progress dialog, posts the confirmation and finishes the screen on success.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.account.AccountHelper;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.base.view.divider.DividerItemDecoration;
import com.norrivia.consulation.IMConsulationMessageType;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.widget.InfoView;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.InviteDoctor;
import com.norrivia.consultation.dt.entities.InviteDoctorItem;
import com.norrivia.consultation.dt.ui.InviteDoctorActivity;
import com.norrivia.consultation.dt.ui.PatientInfoActivity;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.utils.IMMessageUtil;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:
 * <p>
 * 组建团队
 */
public class OrganizeDoctorActivity extends BaseActivity {
    /**
     * Stores the id under "SERVICEDETAIL_ID", the key onCreate reads when the launch intent
     * carries no data URI.
     */
    public static Intent startIntent(Context context, String servicedetailid) {
        Intent intent = new Intent(context, OrganizeDoctorActivity.class);
        intent.putExtra("SERVICEDETAIL_ID", String.valueOf(servicedetailid));
        return intent;
    }

    /**
     * Request code for the invite screen, so that onActivityResult reloads only for results coming
     * back from it.
     */
    private static final int REQ_DOCTOR_LIST = 0x01;

    private String servicedetailid;

    /**
     * Receives the team query from loadData; every response replaces the whole screen state, so
     * repeated reloads never stack items.
     */
    private ResonseObserver<InviteDoctor> observer = new ResonseObserver<InviteDoctor>() {
        @Override
        public void onCompleted() {
            mEmptyLayout.dismiss();
            DialogUtils.dismiss(mDialog);
        }

        @Override
        public void onNext(InviteDoctor inviteDoctor) {
            bar.setTitle(inviteDoctor.getPatientname());
            headTipsTextView.setText(inviteDoctor.getTip());
            infoView.getDesc().setText(inviteDoctor.getPatientname());
            // The counter includes the host row when its status is 1, unlike hasDoctorAccepeted,
            // which skips it.
            updateSelectCountText(getAcceptedCount(inviteDoctor.getDoctors()));
            updateBtnInvite(inviteDoctor);
            // Clears and refills the adapter's own list rather than swapping it, because
            // inviteClickListener and confirmClickListener read that same list later.
            organizeDoctorAdapter.getList().clear();
            organizeDoctorAdapter.getList().addAll(inviteDoctor.getDoctors());
            // Host mode decides whether the adapter draws per-doctor status badges, so it is set
            // before notifyDataSetChanged rebinds the rows.
            organizeDoctorAdapter.setHost(isHost(inviteDoctor.getHostuserid()));
            organizeDoctorAdapter.notifyDataSetChanged();

            hintTextView.setText(inviteDoctor.getFoottip());
            statusTextView.setText(inviteDoctor.getStatusstring());
            setBtnConfirmStatus(inviteDoctor);
        }

        // True only when the response's host user id equals the id of the logged-in account.
        private boolean isHost(String hostuserid) {
            return hostuserid.equals(AccountHelper.getInstance().getAccountManager().getAccount().getId());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Type 1 replaces the loading state set in onStart; the layout's click listener from
            // initView lets the user retry loadData.
            mEmptyLayout.setType(1);
            DialogUtils.dismiss(mDialog);
        }
    };
    /**
     * Receives the confirm request; a successful response closes the screen, and both outcomes
     * dismiss the progress dialog opened by confirm().
     */
    private ResonseObserver<Object> confirmObserver = new ResonseObserver<Object>() {
        @Override
        public void onCompleted() {
            DialogUtils.dismiss(mDialog);
        }

        @Override
        public void onNext(Object o) {
            finish();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            DialogUtils.dismiss(mDialog);
        }
    };
    private OrganizeDoctorAdapter organizeDoctorAdapter;
    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A data URI takes precedence over the intent extra when both are present.
        Uri uri = getIntent().getData();
        if (uri != null) {
            //从收到的消息启动
            servicedetailid = uri.getQueryParameter("servicedetailid");
        } else {
            servicedetailid = getIntent().getStringExtra("SERVICEDETAIL_ID");
        }

        // With no id, the layout is never inflated, the views stay null and nothing is loaded or
        // registered.
        if (TextUtils.isEmpty(servicedetailid)) {
            Log.d(getClass().getSimpleName(), "service_id is null");
            finish();
        } else {
            setContentView(R.layout.activity_invite_doctor);
            bar = new Bar(this);
            bar.setTitle("邀请医生");
            bar.setNavigationOnClickListener(backListener);
            initView();
            // Registered only after initView, because the listener's reload touches mEmptyLayout;
            // onDestroy removes it.
            IMMessageManager.getInstance().registerNotify(onIMMessageListener);
            addSubscription(loadData());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMMessageManager.getInstance().unRegisterNotify(onIMMessageListener);
    }

    private Bar bar;
    private TextView headTipsTextView;
    private InfoView infoView;
    private ImageButton mInvite;
    private RecyclerView mRecyclerView;
    private Button mBtnConfirm;
    private TextView statusTextView, hintTextView, inviteDoctorNum;

    private EmptyLayout mEmptyLayout;

    private void initView() {
        headTipsTextView = (TextView) findViewById(R.id.text_tips_head);
        infoView = (InfoView) findViewById(R.id.patient_info);
        // The id is copied into the listener here because the static nested class holds no
        // reference to the activity.
        InfoClickListener infoClickListener = new InfoClickListener();
        infoClickListener.setServiceDetailId(servicedetailid);
        infoView.setOnClickListener(infoClickListener);
        mInvite = (ImageButton) findViewById(R.id.invite_doctor);
        mInvite.setOnClickListener(inviteClickListener);

        inviteDoctorNum = (TextView) findViewById(R.id.invite_doctor_num);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        hintTextView = (TextView) findViewById(R.id.text_hint);
        statusTextView = (TextView) findViewById(R.id.text_status);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        organizeDoctorAdapter = new OrganizeDoctorAdapter(this);

        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.div_invite_doctor);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable, 2);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setAdapter(organizeDoctorAdapter);

        mEmptyLayout = (EmptyLayout) findViewById(R.id.lay_empty);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                addSubscription(loadData());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or otherwise finished invite screen leaves the current list as it is.
        if ((resultCode == RESULT_OK) && (REQ_DOCTOR_LIST == requestCode)) {
            addSubscription(loadData());
        }
    }

    /**
     * Fetches on the IO scheduler and delivers to observer on the main thread, since observer
     * writes to views.
     */
    private Subscription loadData() {
        return ConsultationDao.dqueryinfo(servicedetailid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverSubscriber<InviteDoctor>(observer) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs before the request is made, putting the empty layout into its
                        // type-2 state until onCompleted or onError changes it.
                        mEmptyLayout.setType(2);
                    }
                });
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            onBackPressed();
        }
    };


    private Subscription confirm() {
        // Kept in mDialog so confirmObserver can dismiss it whether the request succeeds or fails.
        mDialog = DialogUtils.progressIndeterminateDialog(this);
        return ConsultationDao.dconfirmconsultation(servicedetailid)
                .subscribe(confirmObserver);
    }

    /**
     * Counts items whose status is 1; an empty list gives 0.
     */
    private int getAcceptedCount(List<InviteDoctorItem> doctors) {
        int acceptCount = 0;
        for (InviteDoctorItem doctorItem : doctors) {
            if (doctorItem.getStatus() == 1) {
                acceptCount++;
            }
        }
        return acceptCount;
    }

    /**
     * Showadd "0" hides and disables the plus button, "1" shows and enables it, and any other
     * value leaves it visible but disabled.
     */
    private void updateBtnInvite(InviteDoctor inviteDoctor) {
//隐藏+号
        mInvite.setVisibility("0".equals(inviteDoctor.getShowadd()) ? View.INVISIBLE : View.VISIBLE);
        mInvite.setEnabled("1".equals(inviteDoctor.getShowadd()));
    }


    /**
     * Button type "1" confirms the list, "2" opens the invite screen through the same button, and
     * anything else hides the button and shows the status row instead; the button text is set in
     * every case.
     */
    private void setBtnConfirmStatus(InviteDoctor inviteDoctor) {
/**
 0:纯文字
 1:可确认
 2:可邀请
 */
        if ("1".equals(inviteDoctor.getButtontype())) {
            //确认
            mBtnConfirm.setEnabled(hasDoctorAccepeted(inviteDoctor.getDoctors()));
            // Even when disabled, the listener is attached, so it takes effect as soon as a later
            // reload enables the button.
            mBtnConfirm.setOnClickListener(confirmClickListener);
            ((ViewGroup) statusTextView.getParent()).setVisibility(View.GONE);
            mBtnConfirm.setVisibility(View.VISIBLE);
        } else if ("2".equals(inviteDoctor.getButtontype())) {
            mBtnConfirm.setEnabled(true);
            mBtnConfirm.setOnClickListener(inviteClickListener);
            ((ViewGroup) statusTextView.getParent()).setVisibility(View.GONE);
            mBtnConfirm.setVisibility(View.VISIBLE);

        } else {
            mBtnConfirm.setVisibility(View.GONE);
            ((ViewGroup) statusTextView.getParent()).setVisibility(View.VISIBLE);
        }
        // Set after the branch, so a hidden button still carries the latest text.
        mBtnConfirm.setText(inviteDoctor.getButtonstring());
    }

    /**
     * True as soon as one non-host doctor has status 1; a list holding only the host, or an empty
     * list, gives false.
     */
    private boolean hasDoctorAccepeted(List<InviteDoctorItem> doctors) {
        boolean result = true;
        for (InviteDoctorItem item : doctors) {
            if (item.getIshost().equals("1")) {
                //剔除医生本身状态
                continue;
            }

            if (item.getStatus() == 1) {
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Shared by the plus button and by the bottom button in type "2", and it hands the invite
     * screen the current rows so it can see who is already listed.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent(v.getContext(), InviteDoctorActivity.class);
            intent.putExtra("servicedetailid", servicedetailid);
            intent.putParcelableArrayListExtra("data", organizeDoctorAdapter.getList());
            startActivityForResult(intent, REQ_DOCTOR_LIST);
        }
    };


    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);

            // Lists every accepted doctor plus the host, each followed by "、"; the substring below
            // cuts off the last separator, so two names A and B read "A、B".
            StringBuilder messageBuilder = new StringBuilder("确定将名单发给患者吗?\n医生名单:");
            for (InviteDoctorItem doctor : organizeDoctorAdapter.getList()) {
                if (1 == doctor.getStatus() || "1".equals(doctor.getIshost())) {
                    messageBuilder.append(doctor.getName()).append("、");
                }
            }

            new AlertDialog.Builder(v.getContext(), R.style.dialog_with_two_button_theme)
                    .setTitle("温馨提示")
                    .setMessage(messageBuilder.substring(0, messageBuilder.length() - 1))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            // Dismissed first so the confirm dialog is closed before doConfirm
                            // shows the progress dialog.
                            doConfirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    /**
     * Colors only the character right after "(", so for a count of 2 the text "会诊医生服务名单(2人/3人）"
     * gets just its "2" in the theme color; a count of 0 stays plain.
     */
    private void updateSelectCountText(int acceptedCount) {
        String baseTips = "会诊医生服务名单(";
        String tips = String.format("%s%s人/3人）", baseTips, acceptedCount);
        if (acceptedCount == 0) {
            inviteDoctorNum.setText(tips);
        } else {
            SpannableString spannableString = new SpannableString(tips);
            spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.theme_color, getTheme())), baseTips.length(),
                    baseTips.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inviteDoctorNum.setText(spannableString);
        }
    }

    /**
     * Routed through addSubscription so the confirm request is tracked like the reloads.
     */
    private void doConfirm() {
        addSubscription(confirm());
    }

    /**
     * Opens the patient's info screen for the service detail id; a null or empty id makes the tap
     * do nothing.
     */
    static class InfoClickListener implements View.OnClickListener {
        private String serviceDetailId;

        void setServiceDetailId(String serviceDetailId) {
            this.serviceDetailId = serviceDetailId;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (!TextUtils.isEmpty(serviceDetailId))
                v.getContext().startActivity(new Intent(v.getContext(), PatientInfoActivity.class)
                        .putExtra("servicedetailid", serviceDetailId));
        }
    }

    /**
     * Reloads when an incoming notification type matches either consultation type in msgTypes; the
     * other callbacks are left empty.
     */
    private IMMessageManager.OnIMMessageListener onIMMessageListener = new IMMessageManager.OnIMMessageListener() {
        String[] msgTypes = new String[]{
                IMConsulationMessageType.MSG_TYPE_20_74,
                IMConsulationMessageType.MSG_TYPE_20_75
        };

        @Override
        public void onNotify(String msgId, String sessionId, String type) {
            if (IMMessageUtil.checkHaveType(type, msgTypes)) {
                addSubscription(loadData());
            }
        }

        @Override
        public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {

        }

        @Override
        public void onPollMessage(boolean hasOfflineMessage) {

        }
    };
}
