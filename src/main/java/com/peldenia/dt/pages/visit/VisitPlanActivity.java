/*
 * Shows one follow-up plan as a timeline list of steps fetched from the server by follow-up id,
 * and lets the doctor open a step's detail, start a chat, or finish or cancel the plan from a
 * popup menu. initParam reads the intent extras and initView wires the pull-to-refresh list to the
 * adapter. onCreate then requests the plan, and a successful reply stores planEntity and hands its
 * steps to setStepList, which refreshes the list. The chat result updates hasService, and
 * backToActivityFrom carries that value back to whichever screen the "from" extra names.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.req.DoctorSendAskToPatientEntity;
import com.peldenia.dt.entities.visit.PlanEntity;
import com.peldenia.dt.entities.visit.StepItemEntity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.pages.patient.ShowPatientInfoActivity;
import com.peldenia.dt.widgets.ToolPopupItem;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 随访计划
 */
public class VisitPlanActivity extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Intent extra naming the caller; its value, one of the FROM_ constants below, picks the route
     * taken by backToActivityFrom.
     */
    public static final String ARG_PAGE_FROM = "activity_from";
    public static final String ARG_FOLLOWUP_ID = "arg_followup_id";
    /**
     * Any other or missing "from" value is treated like FROM_PATINET_INFO, since both return to
     * PatientCaseActivity.
     */
    public static final String FROM_DO_ARRANGE = "1";
    public static final String FROM_DO_CHAT = "2";
    public static final String FROM_PATINET_TAG = "3";
    public static final String FROM_PATINET_INFO = "4";

    public static final String ARG_PATIENT_ID = "arg_patient_id";
    public static final String ARG_IS_TEAM = "arg_is_team";
    public static final String ARG_AGENT_ID = "arg_agent_id";
    public static final String ARG_TEAM_ID = "arg_team_id";
    public static final String ARG_RID = "arg_rid";

    public static final String ARG_NAME = "arg_name";
    public static final String ARG_AGE = "arg_age";
    public static final String ARG_GENDER = "arg_gender";
    public static final String ARG_AVATAR = "arg_avatar";
    public static final String ARG_TAG = "arg_tag";
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_HAS_SERVICE = "has_service";

    /**
     * Holds the ARG_PAGE_FROM extra; it is read only when leaving the screen.
     */
    private String from;
    private String followupId;
    /**
     * Starts as the caller's ARG_HAS_SERVICE extra, is overwritten to "0" or "1" after a chat
     * returns, and is passed back on exit.
     */
    private String hasService;
    private String agentId;
    private String patientId;
    private boolean isTeam;

    /**
     * Created in initParam, so it exists before initView attaches it to the list.
     */
    private MyAdapter adapter;
    /**
     * Lazily created by getStepList and replaced as a whole by setStepList; never read directly,
     * so it is never seen as null.
     */
    private List<StepItemEntity> stepList;


    private ListView listView;
    private PullToRefreshListView pullToRefreshListView;
    private Button buttonFinish;

    private PopupWindow mPopupWindow;//右上角部分
    private int widthPx;
    private ToolPopupItem tpiPatientInfo;
    private ToolPopupItem tpiFinishFollowup;
    private ToolPopupItem tpiCancelFollowup;
    /**
     * Last plan returned by the server; null until the first successful load. The popup menu,
     * finishPlan and tag updates all depend on it.
     */
    private PlanEntity planEntity;

    /**
     * Row views are cached in adapter fields rather than per row, so setContent must run right
     * after getView has reassigned them for the same row.
     */
    private class MyAdapter extends BaseAdapter {

        private TextView textViewStep;
        private TextView textViewTitle;
        private TextView textViewException;
        private RelativeLayout boxDesc;
        private TextView textViewDesc;

        private TextView tvPlanDate;
        private View timeLine;

        @Override
        public int getCount() {
            return getStepList().size();
        }

        @Override
        public Object getItem(int position) {
            return getStepList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; the lookups below still run on every call
            // because the views are not tagged on the row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.visitplan_list_item_layout_1, null);
            }

            textViewStep = (TextView) convertView.findViewById(R.id.textView_step);
            textViewTitle = (TextView) convertView.findViewById(R.id.tv_visit_plan_title);
            textViewException = (TextView) convertView.findViewById(R.id.tv_visit_plan_exception);
           boxDesc =  (RelativeLayout) convertView.findViewById(R.id.box_desc);
            textViewDesc = (TextView) convertView.findViewById(R.id.textView_desc);
            tvPlanDate = (TextView) convertView.findViewById(R.id.tv_plan_date);
            timeLine = convertView.findViewById(R.id.time_line);

            // A new listener is set on each bind so that it captures the current position; tapping
            // opens FollowupDetailActivity with that step as a Serializable extra.
            boxDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VisitPlanActivity.this, FollowupDetailActivity.class);
                    intent.putExtra("STEP", (Serializable) getStepList().get(position));
                    startActivity(intent);
                }
            });

            setContent(getStepList().get(position));
            return convertView;
        }

        /**
         * Fills the cached views from one step; a null step leaves the row as it was last bound.
         */
        private void setContent(StepItemEntity stepItemEntity){
            if(stepItemEntity != null){
                String step = stepItemEntity.getStep();
                // Step "0" shows a fixed label instead of the number; every other step value is
                // shown as is.
                if("0".equals(step)){
                    textViewStep.setText("首");
                }else {
                    textViewStep.setText(step);
                }
                textViewTitle.setText(stepItemEntity.getTitle());
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // exception marker is shown.
                if("1".equals(stepItemEntity.getIsexception())){
                    textViewException.setVisibility(View.VISIBLE);
                }else {
                    textViewException.setVisibility(View.INVISIBLE);
                }
                textViewDesc.setText(stepItemEntity.getDesc());
                tvPlanDate.setText(stepItemEntity.getDate());

                // The filled or unfilled marker is appended after the description text set just
                // above, so that setText must come first or the marker would be wiped.
                if ("1".equals(stepItemEntity.getIsfilled())) {
                    planDesc(textViewDesc, true);
                } else {
                    planDesc(textViewDesc, false);
                }
                // 如果desc为空，隐藏
                if (TextUtils.isEmpty(stepItemEntity.getDesc())) {
                    boxDesc.setVisibility(View.GONE);
                } else {
                    boxDesc.setVisibility(View.VISIBLE);
                }
                //有附件则显示
                if("1".equals(stepItemEntity.getHasstuff()) || !TextUtils.isEmpty(stepItemEntity.getDesc())){
                    boxDesc.setVisibility(View.VISIBLE);
                }else {
                    boxDesc.setVisibility(View.GONE);
                }
                // 横线
                if (stepItemEntity.equals(getStepList().get(getStepList().size() - 1))) {
                    timeLine.setVisibility(View.GONE);
                } else {
                    timeLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public List<StepItemEntity> getStepList() {
        if(stepList==null){
            stepList = new ArrayList<>();
        }
        return stepList;
    }
    /**
     * Ignores null and any list equal to the current one, so a reload with unchanged steps
     * triggers no redraw. Otherwise it swaps the reference and notifies the adapter if it already
     * exists.
     */
    public void setStepList(List<StepItemEntity> mStepList){
        if(mStepList != null && !getStepList().equals(mStepList)){
            this.stepList = mStepList;
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.visit_plan_activity,null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        from = getIntent().getStringExtra(ARG_PAGE_FROM);
        followupId = getIntent().getStringExtra(ARG_FOLLOWUP_ID);
        hasService = getIntent().getStringExtra(ARG_HAS_SERVICE);
        patientId = getIntent().getStringExtra(ARG_PATIENT_ID);
        agentId = getIntent().getStringExtra(ARG_AGENT_ID);
        isTeam = getIntent().getBooleanExtra(ARG_IS_TEAM,false);
        if(TextUtils.isEmpty(followupId)){
            showToast("followupId出错，请检查",Toast.LENGTH_SHORT);
            finish();
        }
        adapter = new MyAdapter();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("随访计划");
        setMyImageViewRight(R.drawable.ic_common_more);
        showMyRightView();
        buttonFinish = (Button) findViewById(R.id.button_finish);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = pullToRefreshListView.getRefreshableView();
        // Both divider calls together remove the separators so the rows' own time-line views form
        // the connector.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.selector_none);
        listView.setAdapter(adapter);
        pullToRefreshListView.setClickable(true);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getPlanFromServer();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//进入聊天
                chat();
            }
        });
    }

    @Override
    public void clickMyLeftView() {
        backToActivityFrom();
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        getPopWindow();
        mPopupWindow.showAsDropDown(getImageViewRight(), 0, 0);
    }

    /**
     * Builds the menu popup. Its width is 2/4.5 of the screen width; for a 1080 px wide screen,
     * 1080 * 2 / 4.5 = 480 px.
     */
    private void getPopWindow() {
        final View layout = LayoutInflater.from(this).inflate(R.layout.visit_plan_fun_pop_window, null);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 获取屏幕的宽度
        widthPx = metrics.widthPixels;
        // 设置popupWindow的宽高
        int width = (int) ((float) widthPx * 2 / 4.5);

        tpiPatientInfo = (ToolPopupItem) layout.findViewById(R.id.tpi_patient_info);
        tpiFinishFollowup = (ToolPopupItem) layout.findViewById(R.id.tpi_finish_followup);
        tpiCancelFollowup = (ToolPopupItem) layout.findViewById(R.id.tpi_cancel_followup);

        tpiPatientInfo.setOnClickListener(this);
        tpiFinishFollowup.setOnClickListener(this);
        tpiCancelFollowup.setOnClickListener(this);
        // A plan with isover "1" offers only patient info; while planEntity is still null or the
        // plan is running, all three items show.
        if (planEntity != null && "1".equals(planEntity.getIsover())) {
            // 已完成随访计划
            tpiCancelFollowup.setVisibility(View.GONE);
            tpiFinishFollowup.setVisibility(View.GONE);
            tpiPatientInfo.setVisibility(View.VISIBLE);
        } else {
            // 进行中
            tpiCancelFollowup.setVisibility(View.VISIBLE);
            tpiFinishFollowup.setVisibility(View.VISIBLE);
            tpiPatientInfo.setVisibility(View.VISIBLE);
        }
        // Focusable, a background drawable and outside-touchable are set together so that a touch
        // outside the popup closes it.
        mPopupWindow = new PopupWindow(layout, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tpi_patient_info:
                Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(), patientId, from);
                startActivity(intent);
                break;
            case R.id.tpi_finish_followup:
                // In this dialog the first button confirms: it calls finishPlan and then closes
                // the dialog, while the second only closes it.
                showPromptDialog("完成随访", "完成随访后，患者将不能再上传任何资料，请确定所有的随访计划已经结束。确定要完成随访吗？", "确定", "取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finishPlan();
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                });

                break;
            case R.id.tpi_cancel_followup:
                // The button order here is reversed: the first button only closes the dialog, and
                // the second calls cancelPlan.
                showPromptDialog("取消随访", "取消随访将不再保存本次随访的数据，确定要取消吗？", "点错了", "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelPlan();
                        hidePromptDialog();
                    }
                });
                break;
        }
        if(mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//拦截返回键按键
            backToActivityFrom();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the plan as soon as the screen is created. The request's onFinish touches
        // pullToRefreshListView, so the view must be set up by then.
        getPlanFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT){//从聊天返回
            int chatOperateType = data.getIntExtra("result_chat_operate_type",0);
            if(Constants.CHAT_OPERATE_TYPE_FINISH == chatOperateType){//结束随访
                hasService = "0";
            }else {
                hasService = "1";
            }
        }else if(requestCode == Constants.CHANGE_TAG){
            if(resultCode == Activity.RESULT_OK) {//修改标签
                planEntity.setTag(data.getStringExtra(ARG_TAG));
            }
        }
    }

    private void getPlanFromServer() {
        // Sends followupId under the key "flowupid", and the reply is parsed into a PlanEntity
        // through a Gson TypeToken.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("flowupid", followupId);
        Type type = new TypeToken<PlanEntity>() {
        }.getType();

        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        String action = "dmainlist";
        httpPost(url, action, map, type, new HttpResponseHandler<ResponseParams<PlanEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-down spinner on every outcome, because onFinish runs after both a
                // success and a failure.
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PlanEntity> response) {
                super.onSuccess(code, response);

                planEntity = response.getObj();
                // A reply without a plan object closes the screen with a toast, since no steps or
                // menu state can be shown.
                if (planEntity != null) {
                    setStepList(planEntity.getSteps());
                } else {
                    showToast("获取当前随访安排失败，请稍后再试",Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }
    //取消随访
    private void cancelPlan(){
        if(TextUtils.isEmpty(followupId)){
            showToast("获取当前随访安排失败，请稍后再试",Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("followid", followupId);
        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        String action = "dplancancel";
        httpPost(url, action, map, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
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
                // "000" is the success code checked by every request here; any other code shows
                // the server's message and keeps the screen open.
                if("000".equals(response.getCode())){
                    showToast("该随访已取消",Toast.LENGTH_SHORT);
                    backToActivityFrom();
                }else {
                    showToast(response.getMsg(),Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Completes the plan, which needs followupId and the loaded plan's servicedetailid, so it
     * refuses to run before getPlanFromServer has succeeded. followupId is sent under the key
     * "rid".
     */
    private void finishPlan() {
        if(TextUtils.isEmpty(followupId) || planEntity == null || TextUtils.isEmpty(planEntity.getServicedetailid())){
            showToast("获取当前随访安排失败，请稍后再试",Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("rid", followupId);
        map.put("servicedetailid", planEntity.getServicedetailid());
        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        String action = "dplancomplete";
        httpPost(url, action, map, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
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
                if("000".equals(response.getCode())){
                    showToast("该随访已结束",Toast.LENGTH_SHORT);
                    backToActivityFrom();
                }else {
                    showToast(response.getMsg(),Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Starts a service conversation with the patient, which needs both the patientId and agentId
     * extras.
     */
    private void chat(){
        if(TextUtils.isEmpty(patientId) || TextUtils.isEmpty(agentId)){
            showToast("no patientId or agentId ",Toast.LENGTH_SHORT);
            return;
        }
        DoctorSendAskToPatientEntity paramsBean = new DoctorSendAskToPatientEntity();
        paramsBean.setPatientid(patientId);
        paramsBean.setAgentid(agentId);

        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        String action = "originateservice";
        httpPost(url,action, paramsBean, DoctorUpcomingEntiry.class,new  HttpResponseHandler<ResponseParams<DoctorUpcomingEntiry>>() {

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
            public void onSuccess(String code, ResponseParams<DoctorUpcomingEntiry> data) {
                super.onSuccess(code, data);
                // On "000" with a returned object, ChatActivity is opened for result with service
                // type "22" and chat type 1. The request code lets onActivityResult update
                // hasService; a "000" reply without an object does nothing.
                if (data.getCode().equals("000")) {
                    DoctorUpcomingEntiry de = data.getObj();
                    if(de!= null){
                        Bundle args = ChatActivity.buildArgs(de);
                        args.putString("arg_service_type", "22");
                        args.putInt("inChatType", 1);
                        Intent intent = new Intent(VisitPlanActivity.this, ChatActivity.class);
                        intent.putExtras(args);
                        startActivityForResult(intent, Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT);
                    }

                }else {
                    showToast(data.getMsg(),Toast.LENGTH_SHORT);
                }
            }

        });
    }
    /**
     * Leaves the screen according to "from". The arrange caller gets hasService as a result under
     * "arg_has_service" and this screen finishes. The other callers are relaunched with CLEAR_TOP
     * and SINGLE_TOP, which brings an existing instance of the target to the front and clears the
     * activities above it.
     */
    private void backToActivityFrom(){
        if(FROM_DO_ARRANGE.equals(from)){//待随访
            Intent intent = new Intent();
            intent.putExtra("arg_has_service",hasService);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else if(FROM_DO_CHAT.equals(from)){
            Intent intent = new Intent(this,ChatActivity.class);
            intent.putExtra(ARG_HAS_SERVICE,hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(FROM_PATINET_TAG.equals(from)){
            Intent intent = new Intent(this,ShowPatientInfoActivity.class);
            intent.putExtra(ARG_HAS_SERVICE,hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(FROM_PATINET_INFO.equals(from)){
            Intent intent = new Intent(this,PatientCaseActivity.class);
            intent.putExtra(ARG_HAS_SERVICE,hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this,PatientCaseActivity.class);
            intent.putExtra(ARG_HAS_SERVICE,hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
    /**
     * Appends a space and a coloured status marker to text already set on the view, so each bind
     * must set the text first or the markers would pile up.
     */
    private void planDesc(TextView tvPlanDesc, boolean isEdit) {
        SpannableString spanString;
        ForegroundColorSpan span;
        if (isEdit) {
            spanString = new SpannableString("(已填写)");
            span = new ForegroundColorSpan(getResources().getColor(R.color.visit_plan_item_has_edit));
        } else {
            spanString = new SpannableString("(未填写)");
            span = new ForegroundColorSpan(getResources().getColor(R.color.visit_plan_item_not_edit));
        }
        // 设置部分字体颜色
        spanString.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPlanDesc.append(" ");
        tvPlanDesc.append(spanString);
    }
}
