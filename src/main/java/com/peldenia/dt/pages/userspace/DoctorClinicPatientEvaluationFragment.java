/*
 * Shows a doctor's patient evaluations as a percentage bar and a pull-to-refresh list. newInstance
 * stores the doctor id in the arguments, and onCreateView reads it back, builds the views and
 * adapter, and wires the pull handlers. Each pull builds a request entity and calls setEvalution,
 * whose success callback passes the response object to updateUI. Responses posted to mHandler by
 * the net controller reach updateUI the same way. The mIsLoad flag, set by the pull handlers
 * before each request, decides whether updateUI appends to the shared item list or replaces it.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.PatientEvalutionReqEntity;
import com.peldenia.dt.entities.PatientValuationEntity;
import com.peldenia.dt.entities.PatientValuationListEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.base.BaseResponseParams;
import com.peldenia.dt.net.OwnHomePageNetController;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生诊所 ── 患者评价
 */
@Deprecated
public class DoctorClinicPatientEvaluationFragment extends BaseFragment {

    private static final String TAG = DoctorClinicPatientEvaluationFragment.class.getSimpleName();

    /**
     * Argument key written by newInstance and read in onCreateView.
     */
    private static final String DOCTOR_ID = "hid";
    private static final String TARGET_REFRESH = "refresh";

    private String doctorId;

    private TextView percentView;
    private ProgressBar barView;

    private Context mContext;
    private ListView mListView;
    private PatientValuationListAdapter mAdapter;
    /**
     * The adapter is built over this same list object, so clearing or adding to it and then
     * calling notifyDataSetChanged is what refreshes the rows.
     */
    private List<PatientValuationListEntity> items = new ArrayList<PatientValuationListEntity>();
    /**
     * True means the next successful response is appended and false means it replaces the list; it
     * starts true, so a first response simply fills the empty list.
     */
    private boolean mIsLoad = true;
    private PullToRefreshListView pullRefListView;
    private OwnHomePageNetController model;

    public static DoctorClinicPatientEvaluationFragment newInstance(String hid) {
        DoctorClinicPatientEvaluationFragment fragment = new DoctorClinicPatientEvaluationFragment();

        Bundle args = new Bundle();
        args.putString(DOCTOR_ID, hid);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both refresh indicators are stopped before the response is inspected, so a failed response
     * still ends the spinner; returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SUC:
                    pullRefListView.onPullUpRefreshComplete();
                    pullRefListView.onPullDownRefreshComplete();
                    // Unchecked cast: a message with MSG_SUC but another object type fails here
                    // with ClassCastException.
                    BaseResponseParams<PatientValuationEntity> response = (BaseResponseParams<PatientValuationEntity>) msg.obj;
                    if (response.getCode().equals("000")) {
                        updateUI(response.getObj());
                    } else {
                        Toast toast = Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Unlike the one-argument overload, this one also resets doctorId and always replaces the
     * list, whatever mIsLoad holds.
     */
    public void updateUI(String hid, PatientValuationEntity data) {
        if (data != null) {
            doctorId = hid;
            if (data.getPercent() != null && !"".equals(data.getPercent())) {
                // The percent string must be a whole number: "87" gives progress 87 and text
                // "87%", while "87.5" throws NumberFormatException; null or empty falls through to
                // 0 and "0 %".
                barView.setProgress(Integer.parseInt(data.getPercent()));
                percentView.setText(data.getPercent() + "%");
            } else {
                barView.setProgress(0);
                percentView.setText("0 %");
            }
            if (data.getData() != null) {
                items.clear();
                items.addAll(data.getData());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared by both response paths, and it depends on onCreateView having run, since barView,
     * percentView and mAdapter are assigned there.
     */
    public void updateUI(PatientValuationEntity data) {
        if (data != null) {
            if (data.getPercent() != null && !"".equals(data.getPercent())) {
                barView.setProgress(Integer.parseInt(data.getPercent()));
                percentView.setText(data.getPercent() + "%");
            } else {
                barView.setProgress(0);
                percentView.setText("0 %");
            }
            if (data.getData() != null) {
                // For example, with 15 rows shown a pull-up keeps mIsLoad true and the next 15 are
                // added for 30 rows, while a pull-down sets it false so the list is cleared and
                // refilled.
                if (!mIsLoad) {
                    items.clear();
                }
                items.addAll(data.getData());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fragment 回调接口
     */
    public interface onFragmentListener {
        void onLoadPatientEvaluation(String targetId, String doctorId, String time);
    }

    private onFragmentListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_clinic_pinglun_fragment, container, false);
        // Without arguments doctorId stays null, the ownership check below is then false, and the
        // requests carry a null id.
        if (getArguments() != null) {
            doctorId = getArguments().getString(DOCTOR_ID);
        }

        pullRefListView = (PullToRefreshListView) view.findViewById(R.id.clinicPingLunList);
        pullRefListView.setPullLoadEnabled(true);
        mListView = pullRefListView.getRefreshableView();
        pullRefListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty list never triggers a request here; the indicator is just closed.
                if (items.size() > 0) {
                    PatientEvalutionReqEntity data = new PatientEvalutionReqEntity(doctorId, "15", "-1", "first");
                    // Set before the request so that the response replaces the current rows rather
                    // than being appended.
                    mIsLoad = false;
                    setEvalution(data);
                } else {
                    pullRefListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsLoad = true;
                if (items == null) {
                    items = new ArrayList<PatientValuationListEntity>();
                }
                if (items.size() != 0) {
                    // The last row's time is sent with "load", so each pull-up request is keyed to
                    // the last item currently shown.
                    String time = items.get(items.size() - 1).getTime();
                    PatientEvalutionReqEntity data = new PatientEvalutionReqEntity(doctorId, "15", time, "load");
                    setEvalution(data);
                } else {
                    // Because both handlers skip an empty list, the list first gets rows only
                    // through a public updateUI call.
                    pullRefListView.onPullUpRefreshComplete();
                }
            }
        });

        UserEntity cacheUser = CacheManager.getInstance().getLoginUser();
        boolean isShowUserFullName = false;
        // Full names are shown only when the logged-in user's id equals doctorId; a null doctorId
        // makes this false.
        if (cacheUser.getUserid().equals(this.doctorId)) {
            isShowUserFullName = true;
        } else {
            isShowUserFullName = false;
        }
        mAdapter = new PatientValuationListAdapter(items, mContext, isShowUserFullName);
        percentView = (TextView) view.findViewById(R.id.chiniceBaifenBi);
        barView = (ProgressBar) view.findViewById(R.id.cliniceProgressBar);

        mListView.setAdapter(mAdapter);
        // The controller is given mHandler, which is how its responses reach the MSG_SUC branch
        // above.
        model = new OwnHomePageNetController(mHandler, getActivity(), getTag());
        return view;
    }

    /**
     * onFinish and onSuccess both close the indicators, so a request that fails without reaching
     * onSuccess still stops the spinner; code "000" updates the UI and any other code shows the
     * server message.
     */
    public void setEvalution(PatientEvalutionReqEntity params) {
        // 接口
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "mypatientevaluation", params, PatientValuationEntity.class, new HttpResponseHandler<ResponseParams<PatientValuationEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullRefListView.onPullUpRefreshComplete();
                pullRefListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PatientValuationEntity> response) {
                super.onSuccess(code, response);
                pullRefListView.onPullUpRefreshComplete();
                pullRefListView.onPullDownRefreshComplete();
                if (response.getCode().equals("000")) {
                    updateUI(response.getObj());
                } else {
                    Toast toast = Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }
        });
    }
}
