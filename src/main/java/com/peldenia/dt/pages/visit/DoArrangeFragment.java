/*
 * Shows a team's follow-up plans of one type in a list, fetched by a POST to the followup endpoint
 * with method dfollowuplist. initView binds the views, wires the clicks, builds the adapter over
 * the shared visitListEntityList and then calls loadNetData. A successful response refills that
 * same list in place and calls notifyDataSetChanged, so the adapter and the row click handler
 * always read the same data. For type "1" an empty result hides the list and shows a web page with
 * a help button; other types keep the list visible. Tapping a row opens a native or web plan
 * screen, and an OK result for request 200 reloads the data.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.visit.VisitListEntity;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.ImageLoaderConfig;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 正在进行的
 */

public class DoArrangeFragment extends BaseDtFragment {
    /**
     * Argument key read in initView; its value is sent as the type parameter, and "1" switches on
     * the in-progress behaviour in the empty-state check and in row rendering.
     */
    public static final String ARG_TYPE = "arg_type";
    public static final String ARG_HAS_SERVICE = "arg_has_service";

    /**
     * Request code used by both row-tap launches; onActivityResult reloads only when this code
     * returns with RESULT_OK.
     */
    public static final  int REQ_RESULT_CODE =200;

    //随访计划 (1 正在进行的,3已经完成的)
    private ListView lvDoingVisit;
    /**
     * Owned by the fragment and handed to the adapter by reference, so clearing and refilling it
     * here changes what the adapter shows; the item click handler also indexes it by position.
     */
    private List<VisitListEntity> visitListEntityList = new ArrayList<>();
    private DoingVisitAdapter dvAdapter;

    //1(随访计划空容错html地址)
    private WebView wvFollowupEmput;
    //1(随访计划空容错点击链接)
    private Button btnFollowupHelp;
    //随访计划空容错的按钮容错
    private LinearLayout llBtnGroup;
    //随访计划空容错线
    private View vGroupLine;

    /**
     * Replaced in initView by the ARG_TYPE argument before any request or row binding reads it.
     */
    private String argType = "1";

    /**
     * Page loaded into the empty-state WebView when an in-progress request returns no plans.
     */
    public static final String FOLLOWUP_IS_EMPTY_ADDR = "http://m.clinic.example/static/view/followup/follow_up.html";

    /**
     * @return A new instance of fragment DoArrangeFragment.
     */
    public static DoArrangeFragment newInstance() {
        // Creates the fragment without arguments; initView and loadNetData read ARG_TYPE,
        // arg_teamid and the symptom id from getArguments, so the caller has to set them before
        // the view is created.
        return new DoArrangeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    protected View setMyContentView() {
        // Inflated without a parent; initView later looks up its child views by id.
        return LayoutInflater.from(getActivity()).inflate(R.layout.visit_arrange_doing,null);
    }

    @Override
    protected void initView() {
        super.initView();
        argType = getArguments().getString(ARG_TYPE);
        lvDoingVisit = (ListView) findViewById(R.id.lv_visit_doing);
        wvFollowupEmput = (WebView) findViewById(R.id.wv_followup_emput);
        btnFollowupHelp = (Button) findViewById(R.id.btn_followup_help);
        llBtnGroup = (LinearLayout) findViewById(R.id.ll_btn_group);
        vGroupLine = findViewById(R.id.v_group_line);

        // The help button is only visible in the empty state and opens FollowupHelpAcitivy.
        btnFollowupHelp.setOnClickListener(new View.OnClickListener(){

            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the instrumentation agent before handling it.
                VdsAgent.onClick(this, v);
                Intent startIntent = new Intent(getActivity(), FollowupHelpAcitivy.class);
                startActivity(startIntent);
            }
        });

        // Keeps navigation from links inside the empty-state page in this same WebView.
        wvFollowupEmput.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The adapter has to exist before loadNetData runs, because the success handler calls
        // notifyDataSetChanged on it.
        dvAdapter = new DoingVisitAdapter(visitListEntityList,getActivity());
        lvDoingVisit.setAdapter(dvAdapter);

        doArrangeOnClick();

        // First fetch; later fetches come only from onActivityResult.
        loadNetData();

    }

    /**
     * 显示随访计划为空提示页(服务端容错提示)
     * @param isNotEmput
     */
    private void displayIsFollowupEmput(boolean isNotEmput){
        // true shows the list and hides the web page, the button group and its divider line; false
        // does the reverse, so only one of the two states is visible at a time.
        if(isNotEmput){
            lvDoingVisit.setVisibility(View.VISIBLE);
            wvFollowupEmput.setVisibility(View.GONE);
            llBtnGroup.setVisibility(View.GONE);
            vGroupLine.setVisibility(View.GONE);
        }else{
            lvDoingVisit.setVisibility(View.GONE);
            wvFollowupEmput.setVisibility(View.VISIBLE);
            llBtnGroup.setVisibility(View.VISIBLE);
            vGroupLine.setVisibility(View.VISIBLE);
        }
    }

    private void doArrangeOnClick() {
        lvDoingVisit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position maps straight into the shared list because the adapter renders that
                // same list in the same order.
                VisitListEntity visitListEntity = visitListEntityList.get(position);

                Bundle argBundle = new Bundle();
                argBundle.putString("arg_agent_id", visitListEntity.getAgentid());
                // arg_followup_id and arg_rid below both carry the plan's getRid value.
                argBundle.putString("arg_followup_id", visitListEntity.getRid());
                argBundle.putString("arg_avatar", visitListEntity.getHeadphoto());
                argBundle.putString("arg_age", visitListEntity.getPatientage());
                argBundle.putString("arg_gender", visitListEntity.getPatientsex());
                argBundle.putString("arg_patient_id", visitListEntity.getPatientid());
                argBundle.putString("arg_name", visitListEntity.getPatientname());
                argBundle.putString("has_service",visitListEntity.getHasservice());
                /** 随访计划ID */
                argBundle.putString("arg_rid", visitListEntity.getRid());

                /** 随访计划来源 */
                argBundle.putString("activity_from", "1");

                // A plan with an empty url opens VisitPlanActivity with the bundle; any other plan
                // opens FollowUpWebActivity with the url under the "URL" extra plus the same
                // bundle.
                if(TextUtils.isEmpty(visitListEntity.getUrl())){
                    Intent startIntent = new Intent(getActivity(), VisitPlanActivity.class);
                    try {
                        startIntent.putExtras(argBundle);
                        getActivity().startActivityForResult(startIntent, REQ_RESULT_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent intent = new Intent(getActivity() ,FollowUpWebActivity.class);
                    intent.putExtra("URL" ,visitListEntity.getUrl());
                    intent.putExtras(argBundle);
                    startActivityForResult(intent, REQ_RESULT_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, leaves the list as it is.
        if(requestCode == REQ_RESULT_CODE && resultCode == Activity.RESULT_OK){
            //刷新网络数据
            loadNetData();
        }
    }


    /**
     * 查看网络数据
     */
    private void loadNetData(){
        // Sends three parameters: type from argType, teamid from arg_teamid, and symptomid under
        // the key defined in TeamFollowupActivity.
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("type" ,argType);
        paramHashMap.put("teamid", getArguments().getString("arg_teamid"));
        paramHashMap.put("symptomid", getArguments().getString(TeamFollowupActivity.FRAGMENT_SYMPOTOMID));
        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        LogUtil.i(url+"param type: "+argType + " && method: dfollowuplist");

        // Gson's TypeToken subclass captures List<VisitListEntity> as a runtime Type, which
        // httpPost receives for parsing the response body.
        Type typeEntity = new TypeToken<List<VisitListEntity>>() {
        }.getType();

        httpPost(url,
                "dfollowuplist",
                paramHashMap,
                typeEntity,new HttpResponseHandler<ResponseParams<List<VisitListEntity>>>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading view is shown here and hidden again in onFinish.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<List<VisitListEntity>> data) {
                super.onSuccess(data);
                LogUtil.i(data.toString());
                // Only code "000" counts as success; any other code shows the server message as a
                // toast and leaves the current list and view visibility unchanged.
                if(data.getCode().equals("000")){

                    List<VisitListEntity> visitListEntities = data.getObj();
                    // Cleared and refilled in place rather than replaced, because the adapter
                    // holds this same list object.
                    visitListEntityList.clear();
                    visitListEntityList.addAll(visitListEntities);
                    // Computed after the refill, so an empty obj list gives false; for type "1"
                    // that switches to the empty-state page.
                    boolean hasData = visitListEntityList.size()!=0;
                    showDoingFollowupEmput(argType,hasData);

                    dvAdapter.notifyDataSetChanged();
                }else {
                    ToastUtils.makeText(getActivity(), data.getMsg());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * 请求随访计划正在跟已完成并判断是否为空容错
     */
    private void showDoingFollowupEmput(String followupType,boolean hasData){

        // Worked cases: ("1", true) shows the list; ("1", false) shows the web page and loads
        // FOLLOWUP_IS_EMPTY_ADDR; ("3", false) still shows the list, which is empty.
        if(followupType.equals("1")){//正在进行的随访计划url

            if(hasData){
                displayIsFollowupEmput(true);
            }else{//加载空容错html地址
                displayIsFollowupEmput(false);
                wvFollowupEmput.loadUrl(FOLLOWUP_IS_EMPTY_ADDR);
            }
        }else{//完成的
            displayIsFollowupEmput(true);
        }
    }

    /**
     * Renders one row per plan, reusing recycled row views through a ViewHolder stored as the
     * view's tag.
     */
    class DoingVisitAdapter extends AdapterBase<VisitListEntity> {

        DisplayImageOptions options;
        private List<VisitListEntity> visitListEntityList;

        protected DoingVisitAdapter(List<VisitListEntity> dataList, Context context) {
            super(dataList, context);
            // Keeps the same list reference the fragment refills, so notifyDataSetChanged displays
            // the new data.
            visitListEntityList = dataList;
            options = ImageLoaderConfig.getDefaultPatientPortrait();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its six child views are looked up once; recycled rows take
            // them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.visit_arrange_doing_item, parent, false);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.head_image);
                holder.tvPersonName = (TextView) convertView.findViewById(R.id.patient_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.step_date);
                holder.tvAge = (TextView) convertView.findViewById(R.id.person_info);
                holder.tvMsg = (TextView) convertView.findViewById(R.id.follow_up_name);
                holder.tvMsgTimes = (TextView) convertView.findViewById(R.id.step_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VisitListEntity visitListEntity = visitListEntityList.get(position);
            if (visitListEntity != null) {
                // Falls back to default_patient_portrait for the avatar.
                holder.ivHead.loadImageFromURL(visitListEntity.getHeadphoto(), R.drawable.default_patient_portrait);
                // The name is set to an empty string when missing, so a recycled row does not keep
                // the previous patient's name.
                if (!TextUtils.isEmpty(visitListEntity.getPatientname())) {
                    holder.tvPersonName.setText(visitListEntity.getPatientname());
                }else{
                    holder.tvPersonName.setText("");
                }
                if (!TextUtils.isEmpty(visitListEntity.getPatientsex())) {
                    // The exact value 男 selects the boy_box_image background with blue_01 text;
                    // any other non-empty value gets gril_box_image with red_s1 text.
                    if("男".equals(visitListEntity.getPatientsex())){
                        holder.tvAge.setBackgroundResource(R.drawable.boy_box_image);
                        holder.tvAge.setTextColor(getContext().getResources().getColor(R.color.blue_01));
                    }else{
                        holder.tvAge.setBackgroundResource(R.drawable.gril_box_image);
                        holder.tvAge.setTextColor(getContext().getResources().getColor(R.color.red_s1));
                    }
                }
                if (!TextUtils.isEmpty(visitListEntity.getPatientage())) {
                    // Appends 岁 to the age, so an age of "45" is shown as "45岁".
                    holder.tvAge.setText(visitListEntity.getPatientage()+"岁");
                }
                // The date field is only touched when the current step date is non-empty; both
                // dates are parsed with the yyyy-MM-dd pattern.
                if (!TextUtils.isEmpty(visitListEntity.getCurrentstepdate())) {
                    String isNowDate = visitListEntity.getCurrentstepdate();
                    String endDate = visitListEntity.getEnddate();

                    Calendar target = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    Date currentStep = null;
                    Date endDateStep = null;
                    try {
                        currentStep = simpleDateFormat.parse(isNowDate);
                        // Set before the end date is parsed, so an empty end date keeps the step
                        // date; only a failed step-date parse leaves target at the current time.
                        target.setTimeInMillis(currentStep.getTime());
                        endDateStep = simpleDateFormat.parse(endDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /** 随访计划来源 argType(1进行中) */
                    if(argType.equals("1")){
                        String dateFormat = IMDateUtil.getDateToCH(target.getTimeInMillis());
                        if(dateFormat.equals("1")){
                            holder.tvDate.setText(isNowDate);
                        }else{
                            holder.tvDate.setText(dateFormat);
                        }
                    }else{
                        // For other types the end date is formatted by DateUtil.getDateCN and
                        // prefixed with 完成于.
                        String formatDate = DateUtil.getDateCN(endDateStep);
                        holder.tvDate.setText("完成于"+formatDate);
                    }
                }
                if (!TextUtils.isEmpty(visitListEntity.getFollowupname())) {
                    StringBuffer sbPlanName = new StringBuffer();
                    sbPlanName.append(visitListEntity.getFollowupname());
                    holder.tvMsg.setText(sbPlanName.toString());
                }
                // The step name is shown only for in-progress plans.
                if (!TextUtils.isEmpty(visitListEntity.getCurrentstep())) {
                    /** 随访计划来源 argType(1进行中) */
                    if(argType.equals("1")){
                        holder.tvMsgTimes.setText(visitListEntity.getCurrentstep());
                    }
                }
            }
            return convertView;
        }

        /**
         * Holds the row's six views, found once per inflated row.
         */
        class ViewHolder {
            public CircleImageView ivHead;
            public TextView tvPersonName; //患者名字
            public TextView tvDate; //随访日期
            public TextView tvAge; //患者年龄
            public TextView tvMsg; //当前计划名
            public TextView tvMsgTimes; //当前步骤
        }
    }

}
