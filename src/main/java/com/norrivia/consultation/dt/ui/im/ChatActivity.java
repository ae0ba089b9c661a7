/*
 * Doctor-side chat screen built on ConsulationChatActivity. startIntent picks DOCTOR_HOST or
 * DOCTOR by comparing the host doctor id with the logged-in account, and passes room name, group
 * id, service id, role, menu flag and top-time values as extras. loadDataFromNotify instead
 * fetches the consultation item for a service id and sets the same fields, then calls loadData.
 * The class also supplies the account id and name, one lazily created ChatAdapter, and navigation
 * to the patient and team screens for the current serviceId.
 */
package com.norrivia.consultation.dt.ui.im;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrivia.base.account.AccountHelper;
import com.norrivia.base.api.ResonseObserver;
import com.peldenia.dt.api.MessageDao;
import com.norrivia.consultation.dt.entities.ConsultationItem;
import com.norrivia.consulation.im.BaseConsultationChatAdapter;
import com.norrivia.consulation.im.ConsulationChatActivity;
import com.norrivia.consulation.message.ConsultationMemberActivity;
import com.norrivia.consulation.ui.Role;
import com.norrivia.consultation.dt.ui.patient.ConsultationActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会诊聊天
 */
public class ChatActivity extends ConsulationChatActivity {
    private ChatAdapter adapter;


    public static Intent startIntent(Context context, String roomName, String
            groupId, String serviceId, String doctorid, boolean statusvalue, int timeset, String timestring) {

        String currentUserId = AccountHelper.getInstance().getAccountManager()
                .getAccount().getId();
        String roleType;
        // Example: if doctorid equals the account id the role is DOCTOR_HOST; any other value,
        // including null (which becomes "null"), gives DOCTOR.
        if (String.valueOf(doctorid).equals(currentUserId)) {
            roleType = Role.DOCTOR_HOST.name();
        } else {
            roleType = Role.DOCTOR.name();
        }

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("room_name", roomName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("ROLE_TYPE", roleType);

        intent.putExtra("MENU_VISIBLE", statusvalue);
        intent.putExtra("TOP_TIME_SET", timeset);
        intent.putExtra("TOP_TIME_TIPS", timestring);

        return intent;

    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    protected void loadDataFromNotify(String serviceId) {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the fields and views are updated on the UI thread.
        addSubscription(MessageDao.dconclusionone
                (serviceId).subscribeOn(Schedulers
                .io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver
                        <ConsultationItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ConsultationItem
                                               consultationItem) {
                        // The fields are filled before loadData is called, so the load sees the
                        // group and role from this item; errors go to ResonseObserver's default
                        // onError.
                        initDataFromNotify(consultationItem);
                        loadData();
                    }

                }));
    }


    protected void initDataFromNotify(ConsultationItem consultationItem) {
        groupid = consultationItem.getGroupid();
        roomName = consultationItem.getPatientname();
        mTimeSet = consultationItem.getTimeset();
        mTimeString = consultationItem.getTimestring();

        // Uses the same rule as startIntent: the role is DOCTOR_HOST only when the host user id
        // equals the logged-in account id.
        if (String.valueOf(consultationItem.getHostuserid()).equals(getCurrentUserId
                ())) {
            mRole = Role.DOCTOR_HOST;
        } else {
            mRole = Role.DOCTOR;
        }

        //根据服务类型和状态判断菜单是否显示
        if (consultationItem.getServicename().equals("consultation")) {
            // The menu shows for "consultation" only at status 1 and for "consultationgroup" only
            // at status 2; for any other service name the flag keeps its previous value.
            if (consultationItem.getStatus() == 1) {
                meunIsvisable = true;
            } else {
                meunIsvisable = false;
            }
        } else if (consultationItem.getServicename().equals
                ("consultationgroup")) {
            if (consultationItem.getStatus() == 2) {
                meunIsvisable = true;
            } else {
                meunIsvisable = false;
            }
        }
    }

    @Override
    protected int getMsgFromType() {
        return 1;
    }

    @Override
    protected String getCurrentUserId() {
        return AccountHelper.getInstance().getAccountManager().getAccount().getId();
    }

    @Override
    protected String getCurrentName() {
        return AccountHelper.getInstance().getAccountManager().getAccount().getName();
    }

    @Override
    protected BaseConsultationChatAdapter getChatAdapter() {

        // Created on first call and reused afterwards, so every call returns the same adapter
        // instance.
        if (adapter == null) {
            adapter = new ChatAdapter(this, getCurrentUserId());
        }
        return adapter;
    }

    @Override
    public void showPatient(View view) {
        // Passes the current serviceId under "service_id" to the patient consultation screen.
        startActivity(new Intent(this,
                ConsultationActivity.class).putExtra("service_id", serviceId));
    }

    @Override
    public void showTeam(View view) {
        startActivity(ConsultationMemberActivity.startIntent(this, serviceId));
    }


}
