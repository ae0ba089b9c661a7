/*
 * Lets the user pick a doctor from a list handed in by the calling screen and introduce that
 * doctor to a patient. initParam reads the doctor list and the patient agent id from the launching
 * Intent. Each edit of the search box filters that list by name, removes duplicates and shows the
 * matches through a fresh adapter. Tapping a row opens a confirmation dialog, and confirming posts
 * the referral to the server. When the server accepts it, the screen returns the chosen doctor as
 * an IMCardEntity under the DOCTOR extra with RESULT_OK and closes.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.entity.IMCardEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.intro.TeamAndGroupDoctor;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqResultEntity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorIntroSearchActivity extends BaseActionBarActivity {
    private EditText mSearchET;
    private ListView mSearchLV;
    private TextView mSearchResultTV;
    /**
     * Holds the matches currently on screen; it is replaced by a new list on every non-empty edit
     * of the search box, not updated in place.
     */
    private List<FriendItemEntity> mSearchItems = new ArrayList<FriendItemEntity>();
    private SearchListViewAdapter mAdapter;
    private LinearLayout mPromptLL;
    private List<String> mRelaids = new ArrayList<String>();
    private String mTeamID;
    private PatientDao mDao;
    private String type;
    private String rid;
    private String doctoruserid;
    private ArrayList<TeamAndGroupDoctor> doctors;
    public static final String TYPE="type";
    public static final String RID="rid";
    public static final String DOCTOR_USERID="doctoruserid";
    /**
     * The same key is used for the incoming ArrayList of TeamAndGroupDoctor in initParam and for
     * the outgoing IMCardEntity in the result Intent.
     */
    public static final String DOCTOR="doctor";
    public static final String AGENT_ID="patientAgentId";
    private String patientAgentId;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_search_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择医生");
        findView();
        setListener();
    }


    private void findView() {
        mSearchET = (EditText) findViewById(R.id.search_edittext);
        mSearchLV = (ListView) findViewById(R.id.search_list_view);
        mSearchResultTV = (TextView) findViewById(R.id.search_over);
        mPromptLL = (LinearLayout) findViewById(R.id.ll_prompt);
        mSearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The row is read from mAdapter, which is rebuilt on every search, so position
                // always refers to the list currently shown.
                final FriendItemEntity itemEntity = mAdapter.getItem(position);
                showPromptDialog("介绍医生", "是否介绍'" + itemEntity.getName() + "'医生给该患者？", "要介绍", "点错了", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                        // The referral is sent only from the confirm button, using the patient
                        // agent id from the launching Intent and the tapped doctor's rid and user
                        // id.
                        obtainDataFromDreferralDoctorToPatient(itemEntity.getRid(), patientAgentId, itemEntity.getDoctoruserid(),itemEntity);
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                    }
                });
            }
        });

    }

    /**
     * 介绍医生接口
     */
    private void obtainDataFromDreferralDoctorToPatient(String rid,String agenid,String doctorId,final FriendItemEntity itemEntity) {

        // The request body carries the doctor's rid, the patient's agent id and the destination
        // doctor's user id; the server action is chosen by the "dreferraldoctortopatient" argument
        // next to the URL.
        SendMessageForPatientEntity rEntity = new SendMessageForPatientEntity();
        rEntity.setRid(rid);
        rEntity.setAgentid(agenid);
        rEntity.setDestdoctoruserid(doctorId);
        Type typeEntity = new TypeToken<GetSpecialtyReqResultEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urela", "dreferraldoctortopatient", rEntity, typeEntity, new HttpResponseHandler<ResponseParams<GetSpecialtyReqResultEntity>>() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading view is shown on start and hidden in onFinish, so the user cannot
                // act while the request is pending.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String response, ResponseParams<GetSpecialtyReqResultEntity> data) {
                super.onSuccess(response, data);
                // Code "000" means the call itself worked; the referral outcome is then read
                // separately from obj.result, where the string "false" means it was refused.
                if (data.getCode().equals("000")) {
                    if (data.getObj().getResult().equals("false")) {
                        showToast("发送转介信息失败！", Toast.LENGTH_SHORT);
                    } else {
                        showToast("已发送信息给患者！", Toast.LENGTH_SHORT);
                        Intent intent=new Intent();
                        // Builds a card for the chosen doctor from the tapped row, with type fixed
                        // at 1 and an empty title, for the caller to read from the result Intent.
                        IMCardEntity entity=new IMCardEntity();
                        entity.setUrl(itemEntity.getPhoto());
                        entity.setRid(itemEntity.getRid());
                        entity.setDept(itemEntity.getDeptname());
                        entity.setHospital(itemEntity.getHospname());
                        entity.setName(itemEntity.getName());
                        entity.setType(1);
                        entity.setId(itemEntity.getDoctoruserid());
                        entity.setTitle("");
                        intent.putExtra(DOCTOR,entity);
                        setResult(RESULT_OK,intent);
                        // Closing right after setResult hands the card back to the activity that
                        // started this screen.
                        finish();
                    }
                } else {
                    // A non-"000" code shows the server's own message instead of a fixed text.
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // Network or transport errors only show a toast; the screen stays open so the user
                // can try again.
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 在团队医生查询数据
     */
    private List<FriendItemEntity> searchTeamDoctor(String s) {

        // Builds a new list on each call, so the returned list can be cleared and refilled by the
        // caller without touching the source doctors.
        List<FriendItemEntity> itemEntities = new ArrayList<FriendItemEntity>();
        // If the caller passed no doctor list, every search returns an empty list and the screen
        // shows the no-result text.
        if (doctors!=null){
            for (TeamAndGroupDoctor doctor : doctors) {
                // Matching is a case-sensitive substring test on the name, and doctors flagged "1"
                // as the current user are skipped. For example, with "Li Ming" and "Li Hua" in the
                // list and the query "Li", both match unless one of them is the current user.
                if (doctor.getName().contains(s)&&!"1".equals(doctor.getIscurrentuser())) {
                    FriendItemEntity item = new FriendItemEntity();
                    item.setRid(doctor.getRid());
                    item.setName(doctor.getName());
                    item.setDoctoruserid(doctor.getDoctoruserid());
                    item.setDeptname(doctor.getDeptname());
                    item.setHospname(doctor.getHospname());
                    item.setPhoto(doctor.getPhoto());
                    itemEntities.add(item);
                }
            }
        }

        return itemEntities;
    }

    @Override
    protected void initParam() {
        super.initParam();
        type = getIntent().getStringExtra(TYPE);
        rid = getIntent().getStringExtra(RID);
        doctoruserid = getIntent().getStringExtra(DOCTOR_USERID);
        patientAgentId = getIntent().getStringExtra(AGENT_ID);
        // The cast is unchecked; the extra is expected to be an ArrayList of TeamAndGroupDoctor
        // stored under the DOCTOR key.
        doctors =(ArrayList<TeamAndGroupDoctor>)getIntent().getSerializableExtra(DOCTOR);

        // The PatientDao is created only when the type extra is "2".
        if ("2".equals(type)) {
            mDao = new PatientDao(this, "2");
        }
    }

    /**
     * 给界面添加监听事件
     */
    private void setListener() {
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searching runs on every character change; an empty box skips the search and
                // hides the list, the prompt and the no-result text.
                if (!s.toString().equals("")) {
                    mSearchItems = searchTeamDoctor(s.toString());
                    // de-duplicate results by rid
                    Map<String, FriendItemEntity> setItem = new HashMap<String, FriendItemEntity>();
                    for (FriendItemEntity item : mSearchItems) {
                        setItem.put(item.getRid(), item);
                    }
                    // The list is cleared before refilling because it is the same list that was
                    // just iterated to fill the map.
                    mSearchItems.clear();
                    mSearchItems.addAll(setItem.values());
                    // With matches, the list and prompt are shown and the no-result text is
                    // hidden. A new adapter is set each time rather than notifying the old one.
                    if (mSearchItems.size() > 0) {
                        mSearchResultTV.setVisibility(View.GONE);
                        mSearchLV.setVisibility(View.VISIBLE);
                        mPromptLL.setVisibility(View.VISIBLE);
                        mAdapter = new SearchListViewAdapter(mSearchItems, DoctorIntroSearchActivity.this);
                        mSearchLV.setAdapter(mAdapter);
                    } else {
                        // With no matches, only the no-result text stays visible and the
                        // action-bar right text is hidden.
                        hideMyRightText();
                        mSearchResultTV.setVisibility(View.VISIBLE);
                        mSearchLV.setVisibility(View.GONE);
                        mPromptLL.setVisibility(View.GONE);
                    }
                } else {
                    hideMyRightText();
                    mSearchLV.setVisibility(View.GONE);
                    mPromptLL.setVisibility(View.GONE);
                    mSearchResultTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * set web imageView avatar
     */
    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
        // Loads the avatar from the URL and shows the default portrait drawable as the
        // placeholder.
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
    }

    private class SearchListViewAdapter extends AdapterBase<FriendItemEntity> {

        public SearchListViewAdapter(List<FriendItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view and its holder are created only when no recycled view is passed in;
            // otherwise the holder is reused from the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.doctor_contact_item, parent, false);
                viewHolder.image = (AsyncCircleImageView) convertView.findViewById(R.id.doctor_contact_portrait);
                viewHolder.text = (TextView) convertView.findViewById(R.id.doctor_item_name);
                viewHolder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
                viewHolder.type = (TextView) convertView.findViewById(R.id.doctor_item_infocount);
                viewHolder.tvDepartment = (TextView) convertView.findViewById(R.id.doctor_item_department);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final FriendItemEntity item = getItem(position);
            if (item != null) {
                viewHolder.text.setText(item.getName());
                viewHolder.tvHospital.setText(item.getHospname());
                viewHolder.tvDepartment.setText(item.getDeptname());
                setWebImageViewAvatar(viewHolder.image, item.getPhoto());
                // The click listener is set again on every bind, so a recycled row always opens
                // the item it currently shows.
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Tapping the avatar opens the doctor detail screen with the rid, name,
                        // user id and photo. This is separate from the row tap, which starts the
                        // referral.
                        Intent intent = new Intent(DoctorIntroSearchActivity.this, DoctorInfoActivity_.class);
                        intent.putExtra("rid", item.getRid());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("doctorUserId", item.getDoctoruserid());
                        intent.putExtra("photo", item.getPhoto());
                        startActivity(intent);
                    }
                });

            }
            return convertView;
        }

        private class ViewHolder {
            AsyncCircleImageView image;
            TextView text;
            TextView tvHospital;
            TextView tvDepartment;
            TextView type;
        }
    }

}
