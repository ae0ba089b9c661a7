/*
 * Lets the user pick doctors from a paged, filterable doctor list and send them an invitation for
 * one service detail id. One shared DoctorListParams drives every fetch. Filter picks, search
 * results, pull-to-refresh and the empty-layout retry set pageIndex to 0 and call loadData, while
 * load-more relies on mObserver's onCompleted having advanced it. Selections live in
 * DoctorListAdapter, and its check callback copies them into the horizontal SelectDoctorAdapter
 * strip, whose delete buttons write back to the adapter's map. Doctors passed in through the
 * "data" extra start out selected, and the invite button confirms before posting only new or
 * previously rejected doctors.
 */
package com.norrivia.consultation.dt.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.base.view.PopupWindow24Compat;
import com.norrivia.base.view.divider.DividerItemDecoration;
import com.norrivia.consulation.api.DoctorDao;
import com.norrivia.consulation.entities.Department;
import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consulation.entities.DoctorListParams;
import com.norrivia.consulation.entities.Sort;
import com.norrivia.consulation.ui.doctor.FilterDepartmentPopWindow;
import com.norrivia.consulation.ui.doctor.IntegratedFilterPopWindow;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.EntrustInviteDoctor;
import com.norrivia.consultation.dt.entities.InviteDoctorItem;
import com.norrivia.consultation.dt.ui.entrust.OrganizeDoctorActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class InviteDoctorActivity extends BaseActivity {

    /**
     * Query state shared by every loading path; pageIndex 0 means the result replaces the list,
     * and any higher value means it is appended.
     */
    private final DoctorListParams params = new DoctorListParams();
    /**
     * The two filter checkboxes that checkedChangeListener keeps mutually exclusive.
     */
    private final int[] checkBoxIds = {R.id.text_filter_integrated, R.id.text_filter_department};
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyLayout mEmptyLayout;
    private DoctorListAdapter<Doctor> mAdapter;
    private RecyclerView mRecyclerView;
    private CheckBox mFilterIntegrated;
    private CheckBox mFilterDepartment;
    private IntegratedFilterPopWindow mFilterIntegratedPopWindow;
    private FilterDepartmentPopWindow mFilterDepartmentPopWindow;
    private RecyclerView mRecyclerViewSelectDoctor;
    private SelectDoctorAdapter mSelectDoctorAdapter;
    private String servicedetailid;
    /**
     * Existing invitees from the "data" extra; when the extra is absent this stays null, and a
     * successful invite then opens OrganizeDoctorActivity instead of returning a result.
     */
    private ArrayList<InviteDoctorItem> selectInviteDoctors;
    /**
     * Built from selectInviteDoctors by convert(), so it holds only the non-host, non-rejected
     * invitees.
     */
    private ArrayList<Doctor> selectDoctors;
    private TextView mDoctorInvite;
    private Dialog mDialog;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a sort updates the checkbox label, closes the popup and restarts from the
            // first page with the sort id.
            Sort sort = (Sort) parent.getAdapter().getItem(position);
            mFilterIntegrated.setText(sort.getName());
            mFilterIntegratedPopWindow.dismiss();

            params.pageIndex = 0;
            params.sort = sort.getId();
            loadData();
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(InviteDoctorActivity.class.getSimpleName(), "onCheckedChanged(buttonView="
                    + buttonView + ", isChecked=" + isChecked + ")");
            // Unchecking the other box fires this listener again with isChecked false, and that
            // call closes the other box's popup.
            if (isChecked) {
                for (int checkBoxId : checkBoxIds) {
                    if (checkBoxId != buttonView.getId()) {
                        ((CheckBox) findViewById(checkBoxId)).setChecked(false);
                    }
                }
            }
            // Runs for both checks and unchecks, so each popup opens or closes to match its
            // checkbox.
            onFilterCheckedChanged(buttonView.getId(), isChecked);
        }
    };
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Handles one page request; onNext and onError read pageIndex before onCompleted increments
     * it, so their page-0 checks refer to the page that was just requested.
     */
    private Observer<? super List<Doctor>> mObserver = new ResonseObserver<List<Doctor>>() {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // A failed first page shows the error state (type 1) and stops the spinner; a failed
            // later page only marks load-more as failed, so the rows already shown stay visible.
            if (params.pageIndex == 0) {
                mEmptyLayout.setType(1);
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.loadMoreFail();
            }
        }

        @Override
        public void onCompleted() {
            // Runs only after a successful page, so after an error a retry asks for the same page
            // again.
            params.pageIndex++;
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNext(List<Doctor> list) {
            if (params.pageIndex == 0) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData(list);
            }
            // A short page ends paging: with a page size of 20, a page of 12 items calls
            // loadMoreEnd and no further load-more requests follow.
            if (list.size() < params.pageSize) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
            // The empty state (type 5) appears only when the very first page has no items.
            if (list.size() == 0 && params.pageIndex == 0) {
                mEmptyLayout.setType(5);
            } else {
                mEmptyLayout.dismiss();
            }
        }
    };
    private View.OnClickListener mEmptyLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches back to the loading state (type 2) that onCreate also shows, then retries.
            mEmptyLayout.setType(2);
            loadData();
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            params.pageIndex = 0;
            loadData();
        }
    };

    /**
     * Fetches the next page using the pageIndex that onCompleted already advanced.
     */
    private BaseQuickAdapter.RequestLoadMoreListener mRequestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            loadData();
        }
    };

    private PopupWindow.OnDismissListener mFilterIntegratedPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Keeps the checkbox in step when the popup closes by any route, such as a tap outside
            // it.
            mFilterIntegrated.setChecked(false);
        }
    };

    private AdapterView.OnItemClickListener mDepartmentFilterListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mFilterDepartmentPopWindow.dismiss();
            Department department = (Department) parent.getAdapter().getItem(position);
            mFilterDepartment.setText(department.getName());

            params.pageIndex = 0;
            params.departmentId = department.getRid();
            loadData();
        }
    };
    private PopupWindow.OnDismissListener mFilterDepartmentDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mFilterDepartment.setChecked(false);
        }
    };

    private View.OnClickListener mSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search screen's answer comes back through onActivityResult with request code 1.
            startActivityForResult(new Intent("com.norrivia.SEARCH_DOCTOR")
                    .putExtra("code", params.code), 1);
            // Passing 0 and 0 turns off the transition animation.
            overridePendingTransition(0, 0);
        }
    };

    private DoctorListAdapter.OnCheckedChangeListener onCheckedChangeListener = new DoctorListAdapter.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged() {
            // Rebuilds the strip from the adapter's current selection each time, so the strip
            // always mirrors the adapter.
            mSelectDoctorAdapter.getList().clear();
            mSelectDoctorAdapter.getList().addAll(mAdapter.getSelectDoctors());
            mSelectDoctorAdapter.notifyDataSetChanged();
            setDoctorInviteTextStatus();
        }
    };

    private SelectDoctorAdapter.DeleteOnClickListener deleteOnClickListener = new SelectDoctorAdapter.DeleteOnClickListener() {
        @Override
        public void delete(String doctorid) {
            // The adapter's map is the selection source; removing the id there and refreshing
            // unchecks that doctor in the main list.
            mAdapter.getSelectDoctorMap().remove(doctorid);
            mAdapter.notifyDataSetChanged();
            setDoctorInviteTextStatus();
        }
    };

    private View.OnClickListener inviteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            invite();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);

        Bar bar = new Bar(this);
        bar.setTitle("选择会诊医生");
        bar.setNavigationOnClickListener(mBackListener);
        bar.setMenu(R.drawable.ic_doctor_search, getResources().getColor(R.color.theme_color), mSearchListener);

        servicedetailid = getIntent().getStringExtra("servicedetailid");
        selectInviteDoctors = getIntent().getParcelableArrayListExtra("data");
        // Must run after selectInviteDoctors is read, because convert() reads that field.
        selectDoctors = convert();

        mDoctorInvite = (TextView) findViewById(R.id.doctor_invite);
        mDoctorInvite.setOnClickListener(inviteOnClickListener);
        mFilterIntegrated = (CheckBox) findViewById(R.id.text_filter_integrated);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mFilterDepartment = (CheckBox) findViewById(R.id.text_filter_department);
        mRecyclerViewSelectDoctor = (RecyclerView) findViewById(R.id.recycler_view_select);
        mFilterIntegrated.setOnCheckedChangeListener(checkedChangeListener);
        mFilterDepartment.setOnCheckedChangeListener(checkedChangeListener);

        mFilterIntegratedPopWindow = new IntegratedFilterPopWindow(this, itemClickListener);
        mFilterIntegratedPopWindow.setOnDismissListener(mFilterIntegratedPopWindowDismissListener);

        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        // The adapter reports every selection change through onCheckedChangeListener.
        mAdapter = new DoctorListAdapter<Doctor>(onCheckedChangeListener);
        mAdapter.setOnLoadMoreListener(mRequestLoadMoreListener);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ResourcesCompat.getDrawable(getResources(),
                R.drawable.drawable_decoration_1, getTheme()), 2);
        dividerItemDecoration.setLeftMargin((int) getResources().getDimension(R.dimen.dp_70));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyLayout.setOnLayoutClickListener(mEmptyLayoutListener);
        // Shows the loading state until the first page arrives in mObserver.
        mEmptyLayout.setType(2);

        mFilterDepartmentPopWindow = new FilterDepartmentPopWindow(this, mDepartmentFilterListener);
        mFilterDepartmentPopWindow.setOnDismissListener(mFilterDepartmentDismissListener);

        mSelectDoctorAdapter = new SelectDoctorAdapter(deleteOnClickListener);
        mRecyclerViewSelectDoctor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration dividerItemDecorationSelectDoctor = new DividerItemDecoration(ResourcesCompat.getDrawable(getResources(),
                R.drawable.drawable_decoration_1, getTheme()), 2);
        // Pre-selects only when invitees were passed in. The strip and the adapter's selection get
        // the filtered doctors, while both adapters also receive the full invitee list, including
        // hosts and rejected members.
        if (selectInviteDoctors != null && selectInviteDoctors.size() > 0) {
            mSelectDoctorAdapter.getList().clear();
            mSelectDoctorAdapter.getList().addAll(selectDoctors);
            mSelectDoctorAdapter.notifyDataSetChanged();
            mSelectDoctorAdapter.addSelectInviteDoctor(selectInviteDoctors);

            mAdapter.addSelectDoctor(selectDoctors);
            mAdapter.addSelectInviteDoctor(selectInviteDoctors);
            setDoctorInviteTextStatus();
        }
        mRecyclerViewSelectDoctor.addItemDecoration(dividerItemDecorationSelectDoctor);
        mRecyclerViewSelectDoctor.setAdapter(mSelectDoctorAdapter);


        // First fetch with default params; pageIndex starts at the value set by DoctorListParams.
        loadData();

    }

    /**
     * The button looks enabled whenever the strip is non-empty, which matches the early return in
     * invite().
     */
    private void setDoctorInviteTextStatus() {
        if (mSelectDoctorAdapter.getList().size() > 0) {
            mDoctorInvite.setTextColor(ContextCompat.getColor(this, R.color.invite_doctor_enable));
            ViewCompat.setBackground(mDoctorInvite, ContextCompat.getDrawable(this, R.drawable.bg_invite_doctor_enable));
        } else {
            mDoctorInvite.setTextColor(ContextCompat.getColor(this, R.color.invite_doctor_disable));
            ViewCompat.setBackground(mDoctorInvite, ContextCompat.getDrawable(this, R.drawable.bg_invite_doctor_disable));
        }
    }

    /**
     * Keeps invitees that are not hosts (ishost "1") and not rejected (status 2). For example, a
     * host, a status-2 member and a status-0 member yield one Doctor. Each id is turned into a
     * String so it matches Doctor ids.
     */
    private ArrayList<Doctor> convert() {
        ArrayList<Doctor> doctors = new ArrayList<>();
        if (selectInviteDoctors != null) {
            for (InviteDoctorItem inviteDoctorItem : selectInviteDoctors) {
                if (!"1".equals(inviteDoctorItem.getIshost()) && inviteDoctorItem.getStatus() != 2) {
                    Doctor doctor = new Doctor();
                    doctor.setDoctorid(String.valueOf(inviteDoctorItem.getDoctorid()));
                    doctor.setName(inviteDoctorItem.getName());
                    doctor.setHeadphoto(inviteDoctorItem.getHeadphoto());
                    doctors.add(doctor);
                }
            }
        }
        return doctors;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search result applies its code; the list then restarts from the first
        // page.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            params.code = data.getStringExtra("code");
            params.pageIndex = 0;
            loadData();
        }
    }

    private void loadData() {
        // Registering through addSubscription ties the request to the activity, and its results go
        // to mObserver.
        addSubscription(DoctorDao.doctorlist(params).subscribe(mObserver));
    }

    private void onFilterCheckedChanged(int id, boolean isChecked) {
        if (id == R.id.text_filter_integrated) {
            onFilterIntegratedCheckChanged(isChecked);
        } else if (id == R.id.text_filter_department) {
            onFilterDepartmentCheckChanged(isChecked);
        }
    }

    private void onFilterIntegratedCheckChanged(boolean isChecked) {
        Log.d(getClass().getSimpleName(), "onFilterIntegratedCheckChanged(isChecked=" + isChecked + ")");
        if (mFilterIntegratedPopWindow.isShowing() && !isChecked) {
            mFilterIntegratedPopWindow.dismiss();
        } else if (!mFilterIntegratedPopWindow.isShowing() && isChecked) {
            // Both popups drop down from the parent of mFilterIntegrated, which is the shared
            // filter bar.
            PopupWindow24Compat.showAsDropDown(mFilterIntegratedPopWindow, (View) mFilterIntegrated.getParent());
        }
    }

    private void onFilterDepartmentCheckChanged(boolean isChecked) {
        if (isChecked && !mFilterDepartmentPopWindow.isShowing()) {
            PopupWindow24Compat.showAsDropDown(mFilterDepartmentPopWindow, (View) mFilterIntegrated.getParent());
        } else if (!isChecked && mFilterDepartmentPopWindow.isShowing()) {
            mFilterDepartmentPopWindow.dismiss();
        }
    }

    private boolean checkIsRejectMember(InviteDoctorItem inviteDoctorItem) {
        // Status 2 marks a rejected member, the same value convert() filters out.
        return inviteDoctorItem != null && inviteDoctorItem.getStatus() == 2;
    }

    private void invite() {
        // Does nothing when no doctor is selected.
        if (mSelectDoctorAdapter.getList().size() == 0) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(InviteDoctorActivity.this, R.style.dialog_with_two_button_theme);
        builder.setMessage("确定邀请所选择医生加入会诊？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doInvite();
                    }
                })
                .setNegativeButton("再考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void doInvite() {
        // This progress dialog is closed in entrustObserver's onNext or onError.
        mDialog = DialogUtils.progressIndeterminateDialog(this);
        EntrustInviteDoctor entrustInviteDoctor = new EntrustInviteDoctor();
        entrustInviteDoctor.setServicedetailid(servicedetailid);
        List<Integer> members = new ArrayList<>();
        for (Doctor doctor : mSelectDoctorAdapter.getList()) {
            InviteDoctorItem inviteDoctorItem = mAdapter.getSelectInviteDoctorMap().get(doctor.getDoctorid());
            // Sends doctors with no invite record (newly picked) or a rejected one. Current
            // invitees in any other state are left out: strip entries A (new), B (status 2) and C
            // (other status) send [A, B].
            if (checkIsRejectMember(inviteDoctorItem) || inviteDoctorItem == null) {
                // Doctor ids are sent as integers, so each id must parse as an int.
                members.add(Integer.parseInt(doctor.getDoctorid()));
            }
        }
        entrustInviteDoctor.setMembers(members);
        addSubscription(ConsultationDao.querydoctors(entrustInviteDoctor).subscribe(entrustObserver));
    }

    /**
     * All the handling happens in onNext; onCompleted does nothing.
     */
    private ResonseObserver<Object> entrustObserver = new ResonseObserver<Object>() {


        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(Object response) {
            // On success the activity always finishes after either opening the organize screen or
            // returning RESULT_OK to its caller.
            DialogUtils.dismiss(mDialog);
            if (selectInviteDoctors == null) { //跳到医生设置
                startActivity(OrganizeDoctorActivity.startIntent(InviteDoctorActivity.this, servicedetailid));
            } else { //标识成功
                setResult(RESULT_OK);
            }
            finish();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // On failure the screen and its selection stay in place so the user can try again.
            DialogUtils.dismiss(mDialog);
        }
    };

}
