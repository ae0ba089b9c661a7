/*
 * Shows one team patient's header, follow-up status and tags, and offers patient actions through a
 * drop-down menu. initViewLocal reads the patient from the "DATA" parcelable and the team from the
 * "TEAMID" extra, fills the header, and posts a "dteampatientinfo" request. The shared response
 * handler reveals the page and hands the returned TeamVisitArrange to setData. setData stores url,
 * mIsarranged, mFlowupid and hasService, and arrangeVisit and launchVisit branch on those fields,
 * so the menu acts on the last successful response. onResume repeats the request on each return
 * after the first, so the arranged state is fresh after child screens close.
 */
package com.peldenia.dt.pages.patient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.TeamVisitArrange;
import com.peldenia.dt.entities.req.DoctorSendAskToPatientEntity;
import com.peldenia.dt.entities.team.TeamPatientEntity;
import com.peldenia.dt.pages.doctor.IntroduceActivity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.pages.visit.VisitPlanActivity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.tag.TagGroup;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ShowPatientInfoActivity extends BaseActionBarActivity{
    public static final String ARG_KEY1 = "item";
    public static final String ARG_AGENT_ID = "agentid";
    public static final String ARG_HAS_SERVICE = "has_service";
    public static final String PATIENT_INFO_RID = "rid";

    private View root_view;
    private AsyncCircleImageView head_image;
    private TextView user_name;
    private TextView text_sex;
    private TextView visit_arrage;
    private TextView text_desc_title;
    private TextView text_desc_detail;
    private TagGroup tag_group_select;
    private TextView text_time;
    private TextView do_visit_arrage;

    private String mFlowupid;
    /**
     * Starts at "0", so before any response arrives arrangeVisit opens the template picker.
     * setData then replaces it with the server's isarrange value.
     */
    private String mIsarranged = "0";
    private String shareid;
    private String rid;
    private String photo;
    private String age;
    private String sex;
    private String name;
    private String relaid;
    private String hasService;
    private String url;
    private String agentId;
    private String mTeamId;
    /**
     * initViewLocal already sends the first request, so onResume skips its first call and
     * refreshes on every later one.
     */
    private boolean isFirst = true;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.show_patient_info_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        CountUtil.getInstance().OnStartCount(this);
        initViewLocal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirst){
            getVisitArragent(mTeamId,rid,agentId);
        }
        isFirst = false;
    }


    private void initViewLocal() {
        setMyActionBarTitle("患者标签");
        setMyImageViewRight(R.drawable.ic_common_more);
        head_image = (AsyncCircleImageView) findViewById(R.id.head_image);
        root_view = findViewById(R.id.root_view);
        // Only a successful response makes this visible again. After onFailure the body stays
        // hidden and only the action bar shows.
        root_view.setVisibility(View.INVISIBLE);
        user_name = (TextView) findViewById(R.id.user_name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        visit_arrage = (TextView) findViewById(R.id.visit_arrage);
        text_time = (TextView) findViewById(R.id.text_time);
        do_visit_arrage = (TextView) findViewById(R.id.do_visit_arrage);
        text_desc_title = (TextView) findViewById(R.id.text_desc_title);
        text_desc_detail = (TextView) findViewById(R.id.text_desc_detail);
        tag_group_select = (TagGroup) findViewById(R.id.tag_group_select);

        mTeamId = getIntent().getStringExtra("TEAMID");

        // The value is used at once with no null check, so the launching intent must carry a
        // "DATA" TeamPatientEntity or the screen fails here.
        TeamPatientEntity temp = getIntent().getParcelableExtra("DATA");
        rid = temp.getRid();
        agentId = temp.getAgentid();
        shareid = temp.getShareid();
        name = temp.getName();
        sex = temp.getSex();
        age = temp.getAge();
        photo = temp.getPhoto();
        // rid, agentId and shareid must be set first, because getVisitArragent reads shareid from
        // the field rather than from a parameter.
        getVisitArragent(mTeamId,rid,agentId);
        do_visit_arrage.setOnClickListener(mOnClickListener);
        setWebImageViewAvatar(head_image, temp.getPhoto());
        user_name.setText(temp.getName());
        text_sex.setText(temp.getAge() + "岁");
        // Any value other than "男", including null or an empty string, gets the female box and
        // colour.
        if ("男".equals(temp.getSex())) {
            text_sex.setBackgroundResource(R.drawable.boy_box_image);
            text_sex.setTextColor(getResources().getColor(R.color.blue_01));
        } else {
            text_sex.setBackgroundResource(R.drawable.gril_box_image);
            text_sex.setTextColor(getResources().getColor(R.color.red_s1));
        }
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        showMenu();
    }

    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_patient_portrait);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the most recent menu is held in popWindow, so only that one is dismissed when the
        // screen pauses.
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }


    private void showMenu() {
        //实例化标题栏弹窗
        popWindow = new PatientInfoPopWindow(this);
        popWindow.showAsDropDown(getImageViewRight(), 0, 0);
    }

    PatientInfoPopWindow popWindow;

    /**
     * An inner class, so its clicks can call the activity's private navigation methods. onClick
     * dismisses the window after every tap, including unknown ids.
     */
    public class PatientInfoPopWindow extends PopupWindow implements View.OnClickListener {
        private FragmentActivity context;

        public PatientInfoPopWindow(FragmentActivity context) {
            super(context);
            this.context = context;
            initOptions(context);
            initView(context);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_launch_visit:
                    launchVisit();
                    break;

                case R.id.group_arrange_visit:
                    arrangeVisit();
                    break;

                case R.id.group_introduce_doctor:
                    introduceDoctor();
                    break;

                case R.id.group_health_file:
                    goHealthFile();
                    break;

                case R.id.group_patient_tag:
                    goPatientTag();
                    break;
                default:
                    break;
            }
            dismiss();
        }

        private void initOptions(FragmentActivity context) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 140 dp converted to pixels; at a density of 2.0 the width is 280 px.
            int pxWight = (int) (140 * dm.density);
            setWidth(pxWight);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置可以获取焦点
            setFocusable(true);
            // 设置点击弹窗外部可关闭
            setOutsideTouchable(true);
            // 更新状态
            update();
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);//color:透明
            setBackgroundDrawable(dw);
        }

        private void initView(Activity context) {
            // Inflated without a parent; the window size comes from initOptions, not from the
            // layout root.
            View view = LayoutInflater.from(context).inflate(R.layout.patient_info_pop_window, null);
            view.findViewById(R.id.group_launch_visit).setOnClickListener(this);
            view.findViewById(R.id.group_arrange_visit).setOnClickListener(this);
            view.findViewById(R.id.group_introduce_doctor).setOnClickListener(this);
            view.findViewById(R.id.group_health_file).setOnClickListener(this);
            view.findViewById(R.id.group_patient_tag).setOnClickListener(this);
            setContentView(view);
        }
    }


    /**
     * 初始化整体数据
     */
    private void setData(final TeamVisitArrange obj) {
        if (obj != null) {
            url = obj.getUrl();
            mIsarranged = obj.isarrange;
            //设置已安排的随访数据
            if (obj.isarrange.equals("1")) {
                do_visit_arrage.setVisibility(View.GONE);
                visit_arrage.setText(obj.followupname);
                text_time.setText(obj.currentstep);
            } else {
                do_visit_arrage.setVisibility(View.VISIBLE);
                visit_arrage.setText("");
                text_time.setText("");
            }
            // Both values feed later actions: mFlowupid is sent by arrangeVisit in the edit
            // branch, and hasService decides whether launchVisit asks for confirmation.
            mFlowupid = obj.getFlowupid();
            hasService = obj.getHasservice();
            // A null or empty list hides the group but keeps its space. Otherwise every tag is
            // shown and marked checked.
            if (obj.tags != null && obj.tags.size() > 0) {
                tag_group_select.setVisibility(View.VISIBLE);
                LogDebug.d(">>>" + obj.tags + "  " + obj.tags.size());
                tag_group_select.setTags(obj.tags);
                tag_group_select.setAllCheck();
            } else {
                tag_group_select.setVisibility(View.INVISIBLE);
            }
            // The title uses the name taken from the intent, not from the response.
            text_desc_title.setText(String.format("医生对%s的描述", name));
        }
    }

    private void getVisitArragent(final String teamid, final String patientid, final String agentid) {
        // This local url shadows the field url, which setData fills with the follow-up web
        // address.
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        HashMap<String, String> map = new HashMap<String, String>();
        Type type = new TypeToken<TeamVisitArrange>() {
        }.getType();
        map.put("patientid", patientid);
        map.put("teamid", teamid);
        map.put("agentid", agentid);
        map.put("shareid", shareid);
        // The result is parsed with the TeamVisitArrange type and sent to the shared response
        // handler below. Both the first load and each refresh use it.
        httpPost(url, "dteampatientinfo", map, type, response);
    }

    /**
     * One handler instance is reused for every refresh. "000" is the success code. Any other code
     * still reveals the page with the intent data and shows the server message.
     */
    private HttpResponseHandler response = new HttpResponseHandler<ResponseParams<TeamVisitArrange>>() {
        @Override
        public void onSuccess(String url, ResponseParams<TeamVisitArrange> responseParams) {
            super.onSuccess(url, responseParams);
            LogDebug.d(">>>" + responseParams);
            hideLoadingView();
            root_view.setVisibility(View.VISIBLE);
            if ("000".equals(responseParams.getCode())) {
                setData(responseParams.getObj());
            } else {
                ToastUtils.makeText(getBaseContext(),responseParams.getMsg());
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            super.onFailure(error);
            hideLoadingView();
        }
    };

    /**
     * Only do_visit_arrage uses this listener, and it takes the same path as the menu's arrange
     * item.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.do_visit_arrage:
                    arrangeVisit();
                    break;

                default:
                    break;
            }
        }
    };


    private void goHealthFile() {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        // The patient's rid is passed under the "item" key.
        args.putString("item", rid);
        intent.setClass(this, CaseDetailsActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void goPatientTag() {
        Intent intent = new Intent(this, PatientTagActivity.class);
        intent.putExtra("SHAREID", shareid);
        intent.putExtra("TEAMID", mTeamId);
        startActivity(intent);
    }

    private void introduceDoctor() {
        Intent intent = new Intent();
        intent.setClass(this, IntroduceActivity.class);
        intent.putExtra("type", "doctor");
        intent.putExtra("arg_agent_id", agentId);
        // The same rid is passed as both doctoruserid and patient_id.
        intent.putExtra("doctoruserid", rid);//代表doctoruserid
        intent.putExtra("patient_id", rid);
        startActivityForResult(intent, 0);
    }

    private void arrangeVisit() {
        Intent intent = new Intent();
        // "0" opens the template picker with team flags for a new plan. "1" edits the existing
        // plan. Any other value starts nothing.
        if ("0".equals(mIsarranged)) {
            ComponentName componentName=new ComponentName(ShowPatientInfoActivity.this,FollowUpTemplateActivity.class);
            intent.setComponent(componentName);
            intent.putExtra("arg_name", name);
            intent.putExtra("arg_patient_id", rid);
            intent.putExtra("arg_agent_id", agentId);
            intent.putExtra("arg_avatar", photo);
            intent.putExtra("arg_age", age);
            intent.putExtra("arg_gender", sex);
            intent.putExtra("arg_is_team",true);
            intent.putExtra("arg_team_id", mTeamId);
            intent.putExtra("has_service", hasService);
            intent.putExtra("activity_from", "3");//activity_from 从哪个入口进入到该活动
            startActivity(intent);
        } else if ("1".equals(mIsarranged)) {
            //修改随访
            intent.putExtra("arg_name", name);
            intent.putExtra("arg_age", age);
            intent.putExtra("arg_agent_id", agentId);
            intent.putExtra("arg_avatar", photo);
            intent.putExtra("arg_gender", sex);
            intent.putExtra("arg_patient_id", rid);
            intent.putExtra("has_service", hasService);
            intent.putExtra("activity_from", "3");//activity_from 从哪个入口进入到该活动
            // The follow-up id is added only when setData received a non-empty one.
            if (!TextUtils.isEmpty(mFlowupid))
                intent.putExtra("arg_followup_id", mFlowupid);
            // With no url from the server the native plan screen opens. Otherwise the web screen
            // opens with that address under "URL".
            if (TextUtils.isEmpty(url)) {
                ComponentName componentName=new ComponentName(ShowPatientInfoActivity.this,VisitPlanActivity.class);
                intent.setComponent(componentName);
            } else {
                ComponentName componentName=new ComponentName(ShowPatientInfoActivity.this,FollowUpWebActivity.class);
                intent.setComponent(componentName);
                intent.putExtra("URL", url);
            }
            startActivity(intent);
        }
    }

    private void launchVisit() {
        // Only "0" asks for confirmation first. Any other value, including null before the first
        // response, sends the request at once.
        if ("0".equals(hasService)) {
            showPromptDialog("提示!", "你确定向'" + name + "'发起回访？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent before the dialog is hidden; its own loading view
                    // appears from onStart.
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

    /**
     * Posts the patient and agent ids as "originateservice". The loading view is shown in onStart
     * and hidden in onFinish, whatever the outcome.
     */
    private void obtainSendAsk() {
        DoctorSendAskToPatientEntity entity = new DoctorSendAskToPatientEntity();
        entity.setPatientid(rid);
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
            public void onSuccess(String url, ResponseParams<DoctorUpcomingEntiry> result) {
                super.onSuccess(url, result);
                // A "000" code with a null obj opens nothing and shows no message.
                if (result.getCode().equals("000")) {
                    DoctorUpcomingEntiry de = result.getObj();
                    if (de != null) {
                        Bundle args = ChatActivity.buildArgs(de);
                        // The chat is opened with service type "22" and inChatType 1. Its result
                        // comes back under Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT.
                        args.putString("arg_service_type", "22");
                        args.putInt("inChatType", 1);
                        Intent intent = new Intent(ShowPatientInfoActivity.this, ChatActivity.class);
                        intent.putExtras(args);
                        startActivityForResult(intent, Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT);
                    }

                } else {
                    showToast(result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

}
