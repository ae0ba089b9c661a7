/*
 * Lets the user search local contacts and either invite doctors into a team or share patients with
 * it, chosen by the boolean intent extra read in initParam, which also picks the PatientDao key.
 * Each keystroke queries the DAO, collapses rows with the same rid, and rebuilds the list adapter.
 * Ticking rows adds or removes their relaid in mRelaids, which persists across searches. The right
 * action-bar text then posts mRelaids with the team id to the invite or share endpoint, and a
 * success response opens a confirmation screen.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;
import com.peldenia.dt.entities.team.TeamInviteMember;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索联系人并邀请医生加入团队，或向团队分享患者
 */
public class InviteOrShareSearchActivity extends BaseActionBarActivity {

    private EditText mSearchET;
    private ListView mSearchLV;
    private LinearLayout mPromptLL;
    private TextView mSearchTV;
    private TextView mSearchResultTV;

    /**
     * Defaults to invite mode when the intent lacks the extra; it decides the title, the DAO key,
     * the row layout and which request is sent.
     */
    private boolean mIsInvite = true; //是否是在邀请
    public final static String ARG_IS_INVITE = "arg_is_invite";
    public final static String ARG_GROUP_ID = "arg_group_id";
    public final static String ARG_TEAM_ID = "arg_team_id";
    private String mGroupID;
    private String mTeamID; //目标团队ID
    private SearchListViewAdapter mAdapter;
    private PatientDao mDao;
    /**
     * Replaced by the DAO result on every non-empty keystroke, then deduplicated in place and
     * handed to a new adapter.
     */
    private List<FriendItemEntity> mSearchItems = new ArrayList<>();
    /**
     * Selected relaids shared by the adapter's click handlers and clickMyTextViewRight; it is not
     * cleared when the query changes, so ticks made under an earlier query are still submitted.
     */
    private List<String> mRelaids = new ArrayList<>();

    @Override
    protected View setMyContentView() {
        // Inflating with a null root means the layout's root LayoutParams are not resolved against
        // a parent here.
        return getLayoutInflater().inflate(R.layout.team_search_activity, null);
    }

    /**
     * The title reads mIsInvite, so it matches the intent only if initParam has already run.
     */
    @Override
    protected void initView() {
        super.initView();
        if (mIsInvite) {
            setMyActionBarTitle("邀请成员");
        } else {
            setMyActionBarTitle("向团队分享患者");
        }

        findView();
        setListener();
    }

    private void findView() {
        //界面控件
        mSearchET= (EditText)findViewById(R.id.search_edittext);
        mSearchLV= (ListView)findViewById(R.id.search_list_view);
        mSearchResultTV= (TextView)findViewById(R.id.search_over);
        mPromptLL = (LinearLayout)findViewById(R.id.ll_prompt);
    }

    //点击TextViewRight时，提交邀请或分享请求
    @Override
    public void clickMyTextViewRight(){
        // Stops with a prompt when nothing is ticked, so an empty list is never sent.
        if(mRelaids.isEmpty()){
            showToast("请勾选后点击！",Toast.LENGTH_SHORT);
            return;
        }
        if(mIsInvite){
            netInviteMember(mRelaids,mTeamID);
        }else{
            netSharePatient(mRelaids,mTeamID);
        }
    }

    @Override
    protected void initParam() {
        super.initParam();
        // With no intent, the defaults stay: invite mode and null group and team ids.
        if(getIntent()!=null) {
            mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE,true);
            mGroupID = getIntent().getStringExtra(ARG_GROUP_ID);
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
        }
        // The DAO gets "2" in invite mode and "1" otherwise, the same keys that onTextChanged
        // passes to patientQueryAll.
        if(mIsInvite){
            mDao = new PatientDao(this,"2");
        }else{
            mDao = new PatientDao(this,"1");
        }
    }

    private void setListener()
    {
        //搜索框中的文本变化时，及时获取搜索结果
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exactly empty string counts as empty; a single space still runs a query.
                if(!s.toString().equals(""))
                {
                    //搜索数据库，获取查询结果
                    if(mIsInvite){
                        mSearchItems=mDao.patientQueryAll("2",s.toString());
                    }else{
                        mSearchItems=mDao.patientQueryAll("1",s.toString());
                    }

                    // Collapses rows that share a rid, with the last row winning; for rows with
                    // rids A, B, A the list becomes two items, holding the second A. HashMap
                    // iteration order replaces the DAO's order.
                    Map<String,FriendItemEntity> setItem=new HashMap<>();
                    for(FriendItemEntity item:mSearchItems){
                        setItem.put(item.getRid(),item);
                    }
                    // Clears and refills the list the DAO returned, so mSearchItems keeps its
                    // identity but now holds the deduplicated values.
                    mSearchItems.clear();
                    mSearchItems.addAll(setItem.values());
                    if(mSearchItems.size()>0)
                    {
                        //设置文本"完成"
                        setMyTextViewRight("完成");
                        //隐藏显示"搜索完成"的TextView
                        mSearchResultTV.setVisibility(View.GONE);
                        //显示搜索结果的ListView
                        mSearchLV.setVisibility(View.VISIBLE);
                        //设置"提示"条目可见
                        mPromptLL.setVisibility(View.VISIBLE);
                        // A fresh adapter per keystroke; checkbox states survive because getView
                        // rebuilds them from mRelaids.
                        mAdapter=new SearchListViewAdapter(mSearchItems,InviteOrShareSearchActivity.this);
                        mSearchLV.setAdapter(mAdapter);
                    }
                    else
                    {
                        //不显示"完成"
                        hideMyRightText();
                        //显示"搜索完成"的字眼
                        mSearchResultTV.setVisibility(View.VISIBLE);
                        //隐藏搜索结果的ListView
                        mSearchLV.setVisibility(View.GONE);

                        // With no matches, the prompt strip and the right text are hidden, so
                        // nothing can be submitted from an empty result.
                        mPromptLL.setVisibility(View.GONE);
                    }

                }
                else
                {
                    //不显示"完成"
                    hideMyRightText();

                    //隐藏搜索结果的ListView
                    mSearchLV.setVisibility(View.GONE);
                    //设置"提示"条目不可见
                    mPromptLL.setVisibility(View.GONE);

                    //隐藏显示"搜索完成"的TextView
                    mSearchResultTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Sends the ticked relaids with type "2" and the team id to the team endpoint under
     * "dteampatientsshare"; loading view is shown on start and hidden on finish.
     */
    public void netSharePatient(List<String> relaids,String teamId){
        SharedPatientEntity params=new SharedPatientEntity();
        params.setRelaids(relaids);
        params.setType("2");
        params.setTeamid(teamId);

        String url= Config.getServerUrlPrefix()+"app/v1/team";
        httpPost(url, "dteampatientsshare", params, SharedPatientEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);
                // Only the code "000" opens the share success screen; any other code shows the
                // server's message as a toast.
                if(response.getCode().equals("000")){
                    Intent intent=new Intent(InviteOrShareSearchActivity.this, PatientSharedSuccessActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(InviteOrShareSearchActivity.this,response.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }
    
    /**
     * Posts the ticked relaids and team id under "dteammembersinvite", with the same loading and
     * response-code handling as netSharePatient.
     */
    public void netInviteMember(List<String> relaids,String teamId){
        TeamInviteMember params=new TeamInviteMember();
        params.setRelaids(relaids);
        params.setTeamid(teamId);

        String url= Config.getServerUrlPrefix()+"app/v1/team";
        httpPost(url, "dteammembersinvite", params, EmptyEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);
                if(response.getCode().equals("000")){
                    // The empty Intent is always replaced, since one of the two branches below
                    // assigns the target screen.
                    Intent intent= new Intent();
                        if(mIsInvite){
                            intent=new Intent(InviteOrShareSearchActivity.this,DoctorInvitedSuccessActivity.class);
                        }else{
                            intent=new Intent(InviteOrShareSearchActivity.this,PatientSharedSuccessActivity.class);
                        }
                    // Forwards the "team_item" extra this activity was started with; if it is
                    // absent, null is put.
                    TeamItem teamItem= (TeamItem) getIntent().getSerializableExtra("team_item");
                    intent.putExtra("team_item",teamItem);
                    startActivity(intent);
                }else{
                    Toast.makeText(InviteOrShareSearchActivity.this,response.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }
    //匹配查找框中的ListView的Adapter
    private class SearchListViewAdapter extends AdapterBase<FriendItemEntity>
    {
        public SearchListViewAdapter(List<FriendItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        /**
         * Rows are inflated once per recycled view, using the doctor layout in invite mode and the
         * patient layout otherwise, then every field and listener is reset for the current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //初始化列表项视图
            if (convertView == null) {
                if(mIsInvite){
                    convertView = getLayoutInflater().inflate(
                            R.layout.team_invite_search_item, parent, false);
                }else{
                    convertView = getLayoutInflater().inflate(
                            R.layout.team_share_patient_list_item, parent, false);
                }
            }
            // rl_content is looked up in both layouts; clicking it toggles the row's selection.
            RelativeLayout relativeLayout=obtainViewFromViewHolder(convertView,R.id.rl_content);

            CheckBox mCheckBox;
            final FriendItemEntity item=getItem(position);
            if(!mIsInvite){
                mCheckBox= obtainViewFromViewHolder(convertView,R.id.patient_item_check);
                TextView mType=obtainViewFromViewHolder(convertView,R.id.patient_type);
                TextView mPatientName=obtainViewFromViewHolder(convertView,R.id.patient_main_name);
                final AsyncCircleImageView mHeader = obtainViewFromViewHolder(convertView, R.id.patient_item_photo);
                TextView mAge=obtainViewFromViewHolder(convertView,R.id.patient_age_sex);
                mType.setText(item.getRemark());
                mPatientName.setText(item.getName());
                // Only the exact value "男" gets the boy styling; any other sex, including an empty
                // one, gets the girl style.
                if(item.getSex().equals("男"))
                {
                    mAge.setText(item.getAge()+"岁");
                    mAge.setBackgroundResource(R.drawable.boy_box_image);
                    mAge.setTextColor(getResources().getColor(R.color.boy_box_color));
                }
                else
                {
                    mAge.setText(item.getAge() + "岁");
                    mAge.setBackgroundResource(R.drawable.gril_box_image);
                    mAge.setTextColor(getResources().getColor(R.color.girl_box_color));
                }
                setWebImageViewAvatar(mHeader,item.getPhoto());

                // Tapping the avatar opens the patient detail with the row's fields; "isIn" is
                // passed as "1" and request code 0 is used.
                mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(InviteOrShareSearchActivity.this,PatientInfoActivity_.class);
                        intent.putExtra("rid",item.getRid());
                        intent.putExtra("name",item.getName());
                        intent.putExtra("sex",item.getSex());
                        intent.putExtra("age",item.getAge());
                        intent.putExtra("agentid",item.getAgentid());
                        intent.putExtra("isIn","1");
                        intent.putExtra("photo",item.getPhoto());
                        startActivityForResult(intent,0);
                    }
                });

            }else{
                mCheckBox= obtainViewFromViewHolder(convertView,R.id.doctor_item_check);
                final AsyncCircleImageView mHeader = obtainViewFromViewHolder(convertView, R.id.doctor_contact_portrait);
                TextView mDoctorName=obtainViewFromViewHolder(convertView,R.id.doctor_item_name);
                TextView mDoctorHospital=obtainViewFromViewHolder(convertView,R.id.doctor_item_hospital);
                TextView mDoctorDepart=obtainViewFromViewHolder(convertView,R.id.doctor_item_department);

                setWebImageViewAvatar(mHeader,item.getPhoto());
                mDoctorName.setText(item.getName());
                mDoctorHospital.setText(item.getHospname());
                mDoctorDepart.setText(item.getDeptname());
                // In invite mode the avatar opens the doctor detail, passing rid, name, doctor
                // user id and photo.
                mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(InviteOrShareSearchActivity.this,DoctorInfoActivity_.class);
                        intent.putExtra("rid", item.getRid());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("doctorUserId", item.getDoctoruserid());
                        intent.putExtra("photo", item.getPhoto());
                        startActivity(intent);
                    }
                });
            }


            // Final copy so both click listeners below can read the row's checkbox.
            final CheckBox box=mCheckBox;
            // Recycled rows carry the previous item's check state, so it is reset from mRelaids on
            // every bind.
            box.setChecked(mRelaids.contains(item.getRelaid()));
            // A CheckBox toggles itself before its click listener runs, so isChecked here is
            // already the new state; the contains checks keep mRelaids free of duplicates.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(box.isChecked()){
                        if(!mRelaids.contains(item.getRelaid())) mRelaids.add(item.getRelaid());
                    }else{
                        if(mRelaids.contains(item.getRelaid())){
                            mRelaids.remove(item.getRelaid());
                        }
                    }
                }
            });
            // setChecked does not fire the checkbox's click listener, so the row handler flips the
            // box and updates mRelaids itself.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(box.isChecked()){
                        box.setChecked(false);
                        if(mRelaids.contains(item.getRelaid())){
                            mRelaids.remove(item.getRelaid());
                        }
                    }else{
                        box.setChecked(true);
                        if(!mRelaids.contains(item.getRelaid())) mRelaids.add(item.getRelaid());
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Loads the avatar from the URL, with the default portrait drawable passed alongside.
     */
    public void setWebImageViewAvatar(AsyncCircleImageView webImageView,String avatarUrl)
    {
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
    }
}
