/*
 * Shows the doctor's patients of one category as a letter-indexed list with checkboxes, and shares
 * the ticked patients with a team. On every resume it asks the server for the patient-list data
 * version. If the server's version is newer than the stored one, it downloads the list into the
 * local database and then saves the version. It then builds the rows from the local database,
 * filtered by the PATIENT_TYPE extra. The relaids of ticked patients live in mRelaids, which both
 * the adapter's click handlers and the finish button use; the finish button posts them with the
 * team id. A letter indicator jumps the list to the matching index row, and the header search bar
 * opens a search screen with the same extras.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.patient.PatientFriendEntity;
import com.peldenia.dt.entities.patient.PatientVersionEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.pages.patient.PatientMainFragment;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Activity for picking patients from an indexed list and sharing them with a team. The
 * ARG_IS_INVITE extra switches the contact rows to a layout that shows doctor fields instead.
 */
public class InvitePatientContactsActivity extends BaseActionBarActivity implements ListViewLetterIndicator.OnLetterSelectListener {

    /**
     * 是否为邀请
     */
    public static final String ARG_IS_INVITE = "arg_is_invite";
    /**
     * Intent extra key for the group id, which is passed on unchanged to the search screen.
     */
    public static final String ARG_GROUP_ID = "arg_group_id";
    /**
     * Intent extra key for the id of the team that receives the ticked patients.
     */
    public static final String ARG_TEAM_ID = "arg_team_id";

    /**
     * Overlay that shows the letter being touched on the indicator; it is hidden again when the
     * touch is cancelled.
     */
    private TextView mAlertTV;

    private ListView mContactLV;

    private ListViewLetterIndicator mListViewLT;

    //头部搜索条
    private LinearLayout mSearchLL;

    /**
     * Rows for the list: one index row (type 0) per distinct first pinyin character, plus one
     * contact row (type 1) per patient. They are sorted together so each index row leads its
     * group, and both the adapter and the letter handler read them by position.
     */
    private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();
    private GroupListViewAdapter mAdapter;

    private PatientDao mDao;
    private List<FriendItemEntity> mDataItems;
    private String mGroupID;
    private String mTeamID;

    //true:邀请 false:共享
    private boolean mIsInvite = true;

    /**
     * Relaids of the ticked patients; it outlives list rebuilds on resume, so getView re-checks
     * boxes from it, and it is the payload of the share request.
     */
    private List<String> mRelaids = new ArrayList<String>();//邀请标识Id（患者）
    private String inviteType = "";
    private String type;
    /**
     * Version reported by the version check, held until the downloaded list has been stored and
     * only then written to preferences.
     */
    private long mPendingPatientVersion;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_invite_or_share_activity, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so returning from the search or patient-info screens rebuilds
        // the list; ticks survive because they live in mRelaids.
        super.onResume();

        //请求服务器接口，存储数据到本地数据库,然后从数据库读取包装成相应的Adapter
        netGetPatients(mGroupID);
    }

    @Override
    protected void initParam() {
        super.initParam();

        // ARG_IS_INVITE defaults to true when absent, and PATIENT_TYPE later selects which local
        // patient query fills the list.
        if (getIntent() != null) {
            mGroupID = this.getIntent().getStringExtra(ARG_GROUP_ID);
            mIsInvite = this.getIntent().getBooleanExtra(ARG_IS_INVITE, true);
            inviteType = getIntent().getStringExtra("createTeam");
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
            type = getIntent().getStringExtra("PATIENT_TYPE");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        ActivityManager.getInstance().pushOneActivity(this);
        setMyActionBarTitle("向团队分享患者");
        // The right-hand action text works as the finish button and is handled in
        // clickMyTextViewRight.
        showMyRightText();
        setMyTextViewRight("完成");
        findView();
        setListener();
    }

    private void findView() {
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.team_invite_or_share_list_header, null);
        mSearchLL = (LinearLayout) header.findViewById(R.id.ll_search);
        mAlertTV = (TextView) findViewById(R.id.group_contact_tvAlert);
        mContactLV = (ListView) findViewById(R.id.group_contact_listView);
        mListViewLT = (ListViewLetterIndicator) findViewById(R.id.group_contact_liIndicator);
        // The search bar is a list header, so positions passed to setSelection are offset by
        // getHeaderViewsCount. It is added before any adapter is set, because ListView on older
        // Android releases rejects headers added after setAdapter.
        mContactLV.addHeaderView(header);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        // With nothing ticked, no request is made and only a hint toast is shown.
        if (mRelaids.isEmpty()) {
            showToast("请勾选后点击！",Toast.LENGTH_SHORT);
        } else {
            //分享给某个群组
            netSharePatient(mRelaids, mTeamID);
        }
    }

    private void setListener() {
        mListViewLT.setOnLetterSelectListener(this);
        //搜索框点击监听
        mSearchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvitePatientContactsActivity.this, InviteSearchActivity.class);
                intent.putExtra(ARG_IS_INVITE, mIsInvite);
                intent.putExtra(ARG_GROUP_ID, mGroupID);
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                // The team item from the launching intent is forwarded as a serializable extra, so
                // the search screen gets the same team context.
                TeamItem teamItem = (TeamItem) InvitePatientContactsActivity.this.getIntent().getSerializableExtra("team_item");
                intent.putExtra("team_item", teamItem);
                startActivity(intent);
            }
        });
    }

    public void netSharePatient(List<String> relaids, String teamId) {
        SharedPatientEntity params = new SharedPatientEntity();
        params.setRelaids(relaids);
        // Share request body: the ticked relaids, type "2" and the target team id.
        params.setType("2");
        params.setTeamid(teamId);

        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteampatientsshare", params, SharedPatientEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);

                // A code of "000" means success. The success screen then receives ARG_TEAM_TYPE
                // copied from this screen's intent, or 0 when it is absent; any other code shows
                // the server's message.
                if (response.getCode().equals("000")) {
                    Intent intent = new Intent(InvitePatientContactsActivity.this, PatientSharedSuccessActivity.class);
                    intent.putExtra("ARG_TEAM_TYPE", getIntent().getIntExtra("ARG_TEAM_TYPE", 0));
                    startActivity(intent);
                } else {
                    Toast.makeText(InvitePatientContactsActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }

    private void netGetPatients(String groupId) {
        // Loading goes entirely through the version check, which chooses between a server download
        // and the local database.
        checkVersionDataUpdate();
    }



    /**
     * 下面都是联系人数据加工及显示
     */
    @Override
    public void onLetterSelected(char s) {
        showIndexText(s);
        // Walks every row and selects each one-character row whose first character is at or below
        // the chosen letter; index rows have a one-character pinyin. Because the loop never stops
        // early, the last match wins. Example: with index rows A, C and F and the letter D, rows A
        // and C match, so the list lands on C, the nearest group at or before D.
        for (int i = 0; i < patientItems.size(); i++) {
            char iChar = patientItems.get(i).getPinYin().charAt(0);
            if (iChar <= s && patientItems.get(i).getPinYin().length() == 1) {
                mContactLV.setSelection(i + mContactLV.getHeaderViewsCount());
            }
        }
    }

    @Override
    public void onLetterCanceled() {
        hideIndexText();
    }

    private void hideIndexText() {
        mAlertTV.setVisibility(View.GONE);
        mAlertTV.setText("");
    }

    private void showIndexText(char s) {
        mAlertTV.setVisibility(View.VISIBLE);
        mAlertTV.setText(s + "");
    }

    /**
     * 构造联系人列表数据，且按照转码后的首字母升序排列
     */
    private void constructDataAndShow(List<FriendItemEntity> lists) {
        // Null or empty input only hides the list; the previous patientItems and adapter are left
        // as they were.
        if (lists == null || lists.size() == 0) {
            mContactLV.setVisibility(View.INVISIBLE);
            return;
        }
        // Collects the distinct first characters; each one becomes a single index row.
        HashSet<String> firstCharSet = new HashSet<String>();
        patientItems.clear();
        for (FriendItemEntity entity : lists) {
            firstCharSet.add(entity.getPinYin().charAt(0) + "");//加入到firstCharSet中，利用HashSet的Set特性，自动去重
            // Contact row: it carries the FriendItemEntity that getView reads, the full pinyin
            // used for sorting, and the entity's first character.
            PatientItem item = new PatientItem();
            item.setData(entity);
            item.setPinYin(entity.getPinYin());//pinYin
            item.setFirstPinYinChar(entity.getFirstChar());
            item.setItemType(1);//代表联系人类型
            patientItems.add(item);
        }

        for (String index : firstCharSet) {
            PatientItem item = new PatientItem();
            item.setPinYin(index);
            // The "~" group is labelled "#". Since '~' sorts after the letters, that group ends up
            // at the bottom of the list.
            if (index.equalsIgnoreCase("~")) {
                item.setFirstPinYinChar("#");
            } else {
                item.setFirstPinYinChar(index);
            }
            item.setItemType(0);//代表索引类型
            patientItems.add(item);
        }
        // Case-insensitive order puts an index row ahead of its contacts because a shorter prefix
        // sorts first, for example "Z" before "ZHANG". Ties such as "abc" against "ABC" fall back
        // to case-sensitive order, so "ABC" comes first.
        Collections.sort(patientItems, new Comparator<PatientItem>() {
            @Override
            public int compare(PatientItem lhs, PatientItem rhs) {
                /**
                 * 忽略字母大小写，按照首字母升序排列
                 */
                int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
                if (res == 0) {
                    /**
                     * 如果前后相等正序排列
                     */
                    res = lhs.getPinYin().compareTo(rhs.getPinYin());
                }
                return res;
            }
        });

        if (patientItems == null || patientItems.size() == 0) {
            mContactLV.setVisibility(View.INVISIBLE);
            return;
        }
        // A fresh adapter is created on each rebuild, over the same patientItems list that the
        // outer class keeps.
        mAdapter = new GroupListViewAdapter(patientItems, InvitePatientContactsActivity.this);
        mContactLV.setVisibility(View.VISIBLE);
        mContactLV.setAdapter(mAdapter);
    }


    /**
     * 加载图像
     */
    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
        // Loads the avatar from its URL, with the default portrait drawable as the placeholder and
        // fallback image.
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
    }

    /**
     * Adapter with two row kinds over patientItems. Type 0 rows show only a letter; type 1 rows
     * show a patient (or doctor fields in invite mode) with a checkbox whose state is backed by
     * mRelaids.
     */
    private class GroupListViewAdapter extends AdapterBase<PatientItem> {
        public GroupListViewAdapter(List<PatientItem> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public int getItemViewType(int position) {
            // The type is read from patientItems, the list this adapter was built with: 0 for
            // index rows, 1 for contact rows.
            if (patientItems == null || patientItems.size() == 0) return 0;
            return patientItems.get(position).getItemType();
        }

        //返回Item view类型（2种）
        @Override
        public int getViewTypeCount() {
            if (patientItems == null && patientItems.size() == 0) return 0;
            // Reporting two types lets ListView recycle index rows and contact rows separately, so
            // a recycled convertView always matches the row's type.
            return 2;
        }

        /**
         * 提供两种类型的项目视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PatientItem patientItem = getItem(position);
            int itemType = patientItem.getItemType();
            final CheckBox box;
            // A layout is inflated only when there is no view to recycle. The contact layout
            // depends on mIsInvite, and the view ids looked up below must exist in the chosen
            // layout.
            if (convertView == null) {
                switch (itemType) {
                    case 0:
                        convertView = getLayoutInflater().inflate(R.layout.team_invite_or_share_list_index_item, parent, false);
                        break;
                    case 1:
                        if (mIsInvite) {
                            convertView = getLayoutInflater().inflate(R.layout.team_invite_search_item, parent, false);
                        } else {
                            convertView = getLayoutInflater().inflate(R.layout.team_share_patient_list_item, parent, false);
                        }
                        break;
                    default:
                        break;
                }
            }
            final RelativeLayout content = obtainViewFromViewHolder(convertView, R.id.rl_content);
            // For contact rows this entity supplies the text, the avatar URL and the relaid used
            // for selection.
            final FriendItemEntity item = (FriendItemEntity) patientItem.getData();
            switch (itemType) {
                case 0:
                    final TextView index = obtainViewFromViewHolder(convertView, R.id.patient_main_index_tvName);
                    index.setText(patientItem.getFirstPinYinChar());
                    break;
                case 1:
                    // The invite layout shows doctor name, hospital and department, and tapping
                    // its avatar opens the doctor profile.
                    if (mIsInvite) {
                        //邀请界面代码
                        box = obtainViewFromViewHolder(convertView, R.id.doctor_item_check);
                        final AsyncCircleImageView avatar = obtainViewFromViewHolder(convertView, R.id.doctor_contact_portrait);
                        final TextView name = obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
                        final TextView hospital = obtainViewFromViewHolder(convertView, R.id.doctor_item_hospital);
                        final TextView department = obtainViewFromViewHolder(convertView, R.id.doctor_item_department);
                        setWebImageViewAvatar(avatar, item.getPhoto());
                        name.setText(item.getName());
                        hospital.setText(item.getHospname());
                        department.setText(item.getDeptname());

                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(InvitePatientContactsActivity.this, DoctorInfoActivity_.class);
                                intent.putExtra("rid", item.getRid());
                                intent.putExtra("name", item.getName());
                                intent.putExtra("doctorUserId", item.getDoctoruserid());
                                intent.putExtra("photo", item.getPhoto());
                                startActivity(intent);
                            }
                        });

                    } else {
                        //分享界面
                        box = obtainViewFromViewHolder(convertView, R.id.patient_item_check);
                        final TextView type = obtainViewFromViewHolder(convertView, R.id.patient_type);
                        final TextView name = obtainViewFromViewHolder(convertView, R.id.patient_main_name);
                        final AsyncCircleImageView avatar = obtainViewFromViewHolder(convertView, R.id.patient_item_photo);
                        final TextView gender = obtainViewFromViewHolder(convertView, R.id.patient_age_sex);

                        type.setText(item.getRemark());
                        name.setText(item.getName());
                        // Sex "男" gets the boy styling and any other value gets the girl styling;
                        // both show the age followed by "岁".
                        if (item.getSex().equals("男")) {
                            gender.setText(item.getAge() + "岁");
                            gender.setBackgroundResource(R.drawable.boy_box_image);
                            gender.setTextColor(getResources().getColor(R.color.boy_box_color));
                        } else {
                            gender.setText(item.getAge() + "岁");
                            gender.setBackgroundResource(R.drawable.gril_box_image);
                            gender.setTextColor(getResources().getColor(R.color.girl_box_color));
                        }

                        setWebImageViewAvatar(avatar, item.getPhoto());
                        // Tapping the avatar opens the patient profile with the patient's details
                        // and isIn set to "1", started for a result with request code 0.
                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(InvitePatientContactsActivity.this, PatientInfoActivity_.class);
                                intent.putExtra("rid", item.getRid());
                                intent.putExtra("name", item.getName());
                                intent.putExtra("sex", item.getSex());
                                intent.putExtra("age", item.getAge());
                                intent.putExtra("agentid", item.getAgentid());
                                intent.putExtra("isIn","1");
                                intent.putExtra("photo",item.getPhoto());
                                startActivityForResult(intent, 0);
                            }
                        });
                    }

                    // The checkbox has already toggled by the time this runs, so its new state
                    // decides whether the relaid is added or removed.
                    box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (box.isChecked()) {
                                mRelaids.add(item.getRelaid());
                            } else {
                                if (mRelaids.contains(item.getRelaid())) {
                                    mRelaids.remove(item.getRelaid());
                                }
                            }
                        }
                    });
                    // A tap anywhere else on the row toggles the box by hand and keeps mRelaids in
                    // step with it.
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (box.isChecked()) {
                                box.setChecked(false);
                                if (mRelaids.contains(item.getRelaid())) {
                                    mRelaids.remove(item.getRelaid());
                                }
                            } else {
                                box.setChecked(true);
                                mRelaids.add(item.getRelaid());
                            }
                        }
                    });

                    // A recycled row may still show a previous patient's tick, so the box is
                    // always reset from mRelaids.
                    if (mRelaids.contains(item.getRelaid())) {
                        box.setChecked(true);
                    } else {
                        box.setChecked(false);
                    }
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    /**
     * Decides between a server fetch and the local database by comparing the stored patient-list
     * version with the server's. The loading view shown here is hidden when loading ends or fails.
     */
    private void checkVersionDataUpdate() {
        showLoadingView();

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Asks for the data version of type "1", which is compared below against the stored
        // patient-list version.
        hashMap.put("type", "1");

        httpPost(Config.getServerUrlPrefix() + "app/v1/urv", "getdataversion", hashMap, new TypeToken<PatientVersionEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<PatientVersionEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // Set when a list download starts, so this request's onFinish leaves the loading view
            // up and getPatientList's onFinish hides it instead.
            private boolean fetching;

            @Override
            public void onFinish() {
                super.onFinish();
                if (!fetching) {
                    hideLoadingView();
                }
            }

            @Override
            public void onSuccess(String testStr, ResponseParams<PatientVersionEntity> response) {
                super.onSuccess(testStr, response);
                if (response.getCode().equals("000")) {
                    LogDebug.d(response.getData());
                    // The stored version defaults to -1 when none was saved, so on first use any
                    // server version of 0 or more triggers a download. Example: stored 5 and
                    // server 7 means a download with 7 held pending; stored 5 and server 5 means a
                    // local load.
                    long currentPatientListVersion = PrefUtils.getLong(getApplication(), PatientMainFragment.getPatientVersionName(), -1L);
                    LogDebug.d("患者版本号：" + currentPatientListVersion + " " + (response.getObj() != null ? response.getObj().getVersion() : ""));
                    if (response.getObj() != null && response.getObj().getVersion() > currentPatientListVersion) {
                        // The new version is written only after the list has been saved.
                        fetching = true;
                        mPendingPatientVersion = response.getObj().getVersion();
                        getPatientList();
                    } else {
                        loadPatientFromLocal();
                    }
                } else {
                    // On an error code only a warning is logged; no list is loaded, and the view
                    // keeps whatever it showed before.
                    LogDebug.w("患者列表更新失败");
                }
            }
        });
    }

    private void getPatientList() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Requests the full patient friend list with no parameters.
        httpPost(Config.getServerUrlPrefix() + "app/v2/duser", "patientfriends", hashMap, new TypeToken<List<PatientFriendEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<PatientFriendEntity>>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String testStr, ResponseParams<List<PatientFriendEntity>> response) {
                super.onSuccess(testStr, response);
                if (response.getCode().equals("000")) {
                    List<PatientFriendEntity> list = response.getObj();
                    // A missing or empty list stores nothing and leaves the saved version
                    // unchanged, so the next version check downloads again; no rows are loaded in
                    // that case.
                    if (list != null && list.size() > 0) {
                        Patient2Dao pa = new Patient2Dao(getApplicationContext());
                        pa.insertPaitentFriendList(list);
                        // The version is written only after the insert. If anything fails before
                        // this line, the old version stays and the next resume fetches the list
                        // again.
                        PrefUtils.putLong(getBaseContext(), PatientMainFragment.getPatientVersionName(), mPendingPatientVersion);
                        loadPatientFromLocal();
                    }
                } else {
                    LogDebug.w("患者列表请求失败");
                }
            }
        });
    }

    private void loadPatientFromLocal() {
        // Hides the loading view itself, because this method is also reached straight from the
        // version check, where onFinish skips hiding only when a download was started.
        hideLoadingView();
        Patient2Dao patient2Dao = new Patient2Dao(getApplicationContext());
        List<PatientEntity> patientEntityList = null;
        // PATIENT_TYPE selects the local query: "followup", "surgery", "consult" or "other". Any
        // other value leaves the list null, and the list view is hidden.
        switch (type) {
            case "followup":
                patientEntityList = patient2Dao.getVisitPatient();
                break;
            case "surgery":
                patientEntityList = patient2Dao.getSurgeryPatient();
                break;
            case "consult":
                patientEntityList = patient2Dao.getConsultPatient();
                break;
            case "other":
                patientEntityList = patient2Dao.getOtherPatient();
                break;
        }
        if (patientEntityList != null) {
            List<FriendItemEntity> friendItemEntityList = new ArrayList<FriendItemEntity>();
            for (PatientEntity patientEntity : patientEntityList) {
                // Each stored patient is converted to a FriendItemEntity, the shape that
                // constructDataAndShow and the rows read.
                FriendItemEntity friendItemEntity = FriendItemEntity.parseToPatientEntity(patientEntity);
                friendItemEntityList.add(friendItemEntity);
            }
            mDataItems = friendItemEntityList;
            constructDataAndShow(mDataItems);
        } else {
            mContactLV.setVisibility(View.INVISIBLE);
        }
    }



}
