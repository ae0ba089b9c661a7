/*
 * Lets a doctor pick team members for a consultation on one service detail and then submit it.
 * onCreate checks the intent extras, builds the views and loads the team; the first member
 * returned is kept as leader and the rest fill a selectable list. Each check change copies the
 * chosen doctors into a horizontal strip, and the invite button is enabled only while that strip
 * is not empty. Tapping invite posts the leader plus the chosen doctors and, on success, opens the
 * consultation message screen.
 */
package com.norrivia.consultation.dt.ui.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.MakeConsultation;
import com.norrivia.consultation.dt.entities.TeamMember;
import com.norrivia.consultation.dt.ui.DoctorListAdapter;
import com.norrivia.consultation.dt.ui.SelectDoctorAdapter;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 组织会诊
 */
public class OrganizeConsultationActivity extends BaseActivity {
    /**
     * Intent extra key for the service detail id; the patient is passed under the literal key
     * "patient".
     */
    private static final String SERVICEDETAIL_ID = "servicedetailid";

    public static Intent startIntent(Context context, String servicedetailid, Patient patient) {
        return new Intent(context, OrganizeConsultationActivity.class)
                .putExtra(SERVICEDETAIL_ID, servicedetailid)
                .putExtra("patient", patient);
    }

    private EmptyLayout emptyLayout;

    private Dialog mDialog;

    private String servicedetailid;

    private Patient patient;

    /**
     * Set from the first entry of the team list; stays null until a load returns more than one
     * member.
     */
    private Doctor leader;

    private RecyclerView memberRecyclerView;

    private TextView teamNameTextView;

    private DoctorListAdapter<Team2Doctor> memberAdapter;

    private SelectDoctorAdapter selectMemberAdapter;

    private RecyclerView selectedRecyclerView;

    private TextView mDoctorInvite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        servicedetailid = getIntent().getStringExtra(SERVICEDETAIL_ID);
        patient = getIntent().getParcelableExtra("patient");

        // Both extras are required, and the patient must have a non-empty rid because
        // makeConsultation sends that rid; otherwise the error is logged and the activity closes
        // before any layout is set.
        if (TextUtils.isEmpty(servicedetailid) || patient == null || TextUtils.isEmpty(patient.getRid())) {
            Log.e(getClass().getSimpleName(), "", new NullPointerException(String.format("servicedetailid(%s) patient(%s)", servicedetailid, patient)));
            finish();
            return;
        }

        setContentView(R.layout.activity_organize_consultation);

        initBar();

        initView();

        loadMember();
    }

    private void loadMember() {
        // Flattens the team list into single members, wraps each one as a Team2Doctor and collects
        // them back into one list, so the observer gets a single list in the order received. The
        // work runs on the io scheduler and the result arrives on the main thread.
        Subscription subscription = ConsultationDao.teammembers(servicedetailid)
                .flatMap(new Func1<List<TeamMember>, Observable<TeamMember>>() {
                    @Override
                    public Observable<TeamMember> call(List<TeamMember> teamMembers) {
                        return Observable.from(teamMembers);
                    }
                })
                .map(new Func1<TeamMember, Team2Doctor>() {
                    @Override
                    public Team2Doctor call(TeamMember teamMember) {
                        return new Team2Doctor(teamMember);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverSubscriber<List<Team2Doctor>>(memberResonseObserver) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // loading
                        emptyLayout.setType(2);
                    }
                });

        addSubscription(subscription);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("选择会诊医生");
        bar.setNavigationOnClickListener(backListener);
    }

    private void initView() {
        memberRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        memberRecyclerView.setHasFixedSize(true);

        View header = LayoutInflater.from(this).inflate(R.layout.layout_team_name, memberRecyclerView, false);

        teamNameTextView = (TextView) header.findViewById(R.id.text_team_name);

        memberAdapter = new DoctorListAdapter<>(memberCheckedListener);
        memberAdapter.setEnableLoadMore(false);
        // The header holds the team name, so the first row of the list is this header and not a
        // doctor.
        memberAdapter.addHeaderView(header);

        memberRecyclerView.setAdapter(memberAdapter);

        selectMemberAdapter = new SelectDoctorAdapter(deleteListener);

        selectedRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_select);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecyclerView.setAdapter(selectMemberAdapter);

        mDoctorInvite = (TextView) findViewById(R.id.doctor_invite);
        // Starts disabled; only setDoctorInviteTextStatus enables it, once at least one doctor is
        // selected.
        mDoctorInvite.setEnabled(false);
        mDoctorInvite.setOnClickListener(clickListener);

        emptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            makeConsultation();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            onBackPressed();
        }
    };

    private ResonseObserver<List<Team2Doctor>> memberResonseObserver = new ResonseObserver<List<Team2Doctor>>() {

        @Override
        public void onCompleted() {
            // Type 4 is set only when onNext found a leader; when the list was too short, the type
            // 3 set in onNext stays in place.
            if (leader != null) {
                emptyLayout.setType(4);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            emptyLayout.setType(1);
        }

        @Override
        public void onNext(List<Team2Doctor> memberInfo) {
            // 因为leader就是团队负责人，包括在list中，所以团队的人数要>1
            if (null != memberInfo && memberInfo.size() > 1) {
                //填充团队基本信息，名字等
                teamNameTextView.setText(memberInfo.get(0).getTeamname());
                // remove(0) takes the leader out and leaves only the other members for the
                // adapter; for example, a list of three gives one leader and two selectable rows.
                leader = memberInfo.remove(0);
                //list
                memberAdapter.setNewData(memberInfo);
            } else {
                // Covers a null list and a list that holds only the leader; leader stays null, so
                // onCompleted leaves this state.
                emptyLayout.setType(3);
            }
        }
    };

    private  DoctorListAdapter.OnCheckedChangeListener memberCheckedListener = new DoctorListAdapter.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged() {
            // Rebuilds the strip from the member adapter's current selection instead of patching
            // it, so the strip mirrors getSelectDoctors() at this moment.
            selectMemberAdapter.getList().clear();
            selectMemberAdapter.getList().addAll(memberAdapter.getSelectDoctors());
            selectMemberAdapter.notifyDataSetChanged();
            setDoctorInviteTextStatus();
        }
    };

    private SelectDoctorAdapter.DeleteOnClickListener deleteListener = new SelectDoctorAdapter.DeleteOnClickListener() {
        @Override
        public void delete(String doctorid) {
            // Unselects the doctor by id in the member adapter's selection map and redraws the
            // member list.
            memberAdapter.getSelectDoctorMap().remove(doctorid);
            memberAdapter.notifyDataSetChanged();
            setDoctorInviteTextStatus();
        }
    };

    /** 发起会诊 */
    private void makeConsultation() {
        // Builds the request from the patient rid as pid, this service detail id, no time, and the
        // member list from getSelectMembers.
        MakeConsultation makeConsultation = new MakeConsultation();
        makeConsultation.setPid(patient.getRid());
        makeConsultation.setServicedetailid(servicedetailid);
        makeConsultation.setTime(null);
        makeConsultation.setMembers(getSelectMembers());

        addSubscription(
                ConsultationDao.dmakeconsultation(makeConsultation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverSubscriber<EmptyEntity>(makeConsultationObserver) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The progress dialog opens when the request subscribes; each
                                // observer callback dismisses it.
                                mDialog = DialogUtils.progressIndeterminateDialog(OrganizeConsultationActivity.this);
                            }
                        })
        );
    }

    //设置选中的医生列表
    private ArrayList<MakeConsultation.Member> getSelectMembers() {
        // The leader always comes first with role "1", followed by each chosen doctor with "0";
        // for example, two selections give three entries. leader is set here because members can
        // only be selected after onNext has set it and filled the list.
        ArrayList<MakeConsultation.Member> users = new ArrayList<>(3);
        // 添加组织者信息
        users.add(new MakeConsultation.Member(leader.getDoctorid(), "1"));

        List<Doctor> memberItemList = selectMemberAdapter.getList();
        for (Doctor doctor : memberItemList) {
            users.add(new MakeConsultation.Member(doctor.getDoctorid(), "0"));
        }
        return users;
    }

    private ResonseObserver<EmptyEntity> makeConsultationObserver = new ResonseObserver<EmptyEntity>() {

        @Override
        public void onNext(EmptyEntity emptyEntity) {
            DialogUtils.dismiss(mDialog);

            //跳转到团队聊天页面
            Intent intent = new Intent(getApplicationContext(), ConsultationMessageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onCompleted() {
            // Also dismissed here so the dialog closes whether or not the stream delivered an
            // item.
            DialogUtils.dismiss(mDialog);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            DialogUtils.dismiss(mDialog);
        }
    };

    private void setDoctorInviteTextStatus() {
        // The only place that enables the invite button: it is enabled while the selected strip
        // holds at least one doctor.
        mDoctorInvite.setEnabled(selectMemberAdapter.getList().size() > 0);
    }

    /**
     * Adapts a TeamMember into the Doctor type that the list adapters take, and keeps the team
     * name for the header.
     */
    static class Team2Doctor extends Doctor {
        private String teamname;

        Team2Doctor(TeamMember teamMember) {
            setName(teamMember.getDoctorname());
            // Converted with String.valueOf so it matches the string ids used by deleteListener
            // and getSelectMembers.
            setDoctorid(String.valueOf(teamMember.getDoctorid()));
            setHeadphoto(teamMember.getHeadphoto());
            // The department comes from the sub-department name, and diseases are left null.
            setDeptname(teamMember.getSubdeptname());
            setDiseases(null);
            setGoodat(teamMember.getGoodat());
            setHospname(teamMember.getHospname());
            setTitle(teamMember.getTitlename());
            setTeamname(teamMember.getTeamname());
        }

        public String getTeamname() {
            return teamname;
        }

        public void setTeamname(String teamname) {
            this.teamname = teamname;
        }
    }
}
