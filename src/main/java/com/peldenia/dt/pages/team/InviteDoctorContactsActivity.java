/*
 * Shows a pinyin-sorted, letter-indexed contact list with a checkbox on each row, and sends the
 * ticked ids to the server; the ARG_IS_INVITE extra chooses between inviting doctors into a team
 * and sharing patients with it. On every resume netGetDoctors reads the group's contacts from
 * PatientDao and builds pinyin keys for them. constructDataAndShow then adds one index row per
 * first letter, sorts everything and hands it to GroupListViewAdapter. Ticked ids live in
 * mRelaids: the adapter reads it when binding rows, and the 完成 button submits it. A separate chain
 * checks a server patient-list version, downloads patients when it is newer and fills the same
 * list from Patient2Dao.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.patient.PatientFriendEntity;
import com.peldenia.dt.entities.patient.PatientVersionEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;
import com.peldenia.dt.entities.team.TeamInviteMember;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.pages.patient.PatientMainFragment;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 邀请或移交 医生/患者联系人列表
 */

public class InviteDoctorContactsActivity extends BaseActionBarActivity implements ListViewLetterIndicator
        .OnLetterSelectListener {
    private static final String TAG = InviteDoctorContactsActivity.class.getSimpleName();

    /**
     * Extra keys, reused when forwarding the same values to InviteSearchActivity so the search
     * screen runs in the same mode for the same group and team.
     */
    public static final String ARG_GROUP_ID = "arg_group_id";
    public static final String ARG_TEAM_ID = "arg_team_id";
    public static final String ARG_IS_INVITE = "arg_is_invite";
    private LinearLayout mSearchLL;
    private String mGroupID;
    private String mTeamID;
    /**
     * Contacts from the most recent load, before index rows are added; replaced on each load.
     */
    private List<FriendItemEntity> mDataItems;
    private PatientDao mDao;
    private TextView mAlertTV;
    private ListView mContactLV;
    private ListViewLetterIndicator mListViewLT;
    private GroupListViewAdapter mAdapter;
    /**
     * Combined list of index rows (type 0) and contact rows (type 1) in sorted order. It is
     * cleared and rebuilt in place by constructDataAndShow, and the adapter's constructor receives
     * this same list object.
     */
    private ArrayList<PatientItem> patientItems = new ArrayList<>();
    /**
     * True shows doctor rows and submits an invite; false shows patient rows and submits a share.
     * It is read both in getView and in clickMyTextViewRight.
     */
    private boolean mIsInvite = true;
    /**
     * Relaids of ticked rows. Nothing here clears it, so ticks survive the reload that runs on
     * each onResume. getView uses it to restore checkbox state on recycled rows.
     */
    private List<String> mRelaids = new ArrayList<>();
    /**
     * Value of the PATIENT_TYPE extra; loadPatientFromLocal switches on it to choose which
     * Patient2Dao query to run.
     */
    private String type;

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
        super.onResume();
        // Reloading on each resume rebuilds the adapter from the database, so contacts changed
        // while another screen was on top show up; ticks in mRelaids are kept.
        netGetDoctors(mGroupID);
    }

    @Override
    protected void initParam() {
        super.initParam();
        if (getIntent() != null) {
            mGroupID = getIntent().getStringExtra(ARG_GROUP_ID);
            // Without this extra the screen defaults to invite mode.
            mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE, true);
            // Only forwarded to DoctorInvitedSuccessActivity as the createTeam extra after a
            // successful invite.
            inviteType = getIntent().getStringExtra("createTeam");
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
            type=getIntent().getStringExtra("PATIENT_TYPE");
        }
        // The DAO is created here so that it exists before onResume calls netGetDoctors.
        mDao = new  PatientDao(this,"2");
    }

    @Override
    protected void initView() {
        super.initView();
        // Registers this screen with the app-wide ActivityManager stack, which other screens can
        // use to close it.
        ActivityManager.getInstance().pushOneActivity(this);
        setMyActionBarTitle("邀请成员");
        showMyRightText();
        // The right-hand text acts as the submit button; clickMyTextViewRight handles the tap.
        setMyTextViewRight("完成");
        findView();
        setListener();
    }

    private void findView() {
        // The search bar sits in a list header instead of the activity layout, so it scrolls with
        // the rows; mSearchLL must be looked up on the header view, not through findViewById.
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.team_invite_or_share_list_header,
                null);
        mSearchLL = (LinearLayout) header.findViewById(R.id.ll_search);
        mAlertTV = (TextView) findViewById(R.id.group_contact_tvAlert);
        mContactLV = (ListView) findViewById(R.id.group_contact_listView);
        mListViewLT = (ListViewLetterIndicator) findViewById(R.id.group_contact_liIndicator);
        // The header is added here, before netGetDoctors calls setAdapter in onResume; older
        // Android versions allow addHeaderView only before an adapter is set.
        mContactLV.addHeaderView(header);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        // An empty selection is stopped here with a toast, so neither request is sent with no ids.
        if (mRelaids.isEmpty()) {
            showToast("请勾选后点击！", Toast.LENGTH_SHORT);
        }else if (mIsInvite) {
            // Invite mode submits through the invite request, share mode through the share request.
            netInviteMember(mRelaids, mTeamID);
        } else {
            netSharePatient(mRelaids, mTeamID);
        }
    }
    /**
     * 添加事件监听器
     */
    private void setListener() {
        mListViewLT.setOnLetterSelectListener(this);
        mSearchLL.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The search screen gets the same mode, group, team and team_item extras, so it
                // can submit the same kind of request.
                Intent intent = new Intent(InviteDoctorContactsActivity.this, InviteSearchActivity.class);
                intent.putExtra(ARG_IS_INVITE, mIsInvite);
                intent.putExtra(ARG_GROUP_ID, mGroupID);
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                // team_item is passed through unchanged from this activity's own intent, and may
                // be null if the caller did not supply it.
                TeamItem item = (TeamItem) getIntent().getSerializableExtra("team_item");
                intent.putExtra("team_item",item);
                startActivity(intent);
            }
        });
    }

    /**
     * 移交或共享 => 发起请求，移交 或者 共享 病人
     */
    public void netSharePatient(List<String> ids, String mTeamID) {
        SharedPatientEntity params = new SharedPatientEntity();
        params.setRelaids(ids);
        // The share request always sends type "2" together with the ticked relaids and the team
        // id.
        params.setType("2");
        params.setTeamid(mTeamID);
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        httpPost(url, "dteampatientsshare", params, SharedPatientEntity.class,
                new HttpResponseHandler<ResponseParams<Object>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(ResponseParams<Object> objectResponseParams) {
                        super.onSuccess(objectResponseParams);
                        // The code "000" marks success and opens the shared-success screen. Any
                        // other code shows the server's msg as a toast, and the user stays here
                        // with the ticks intact.
                        if (objectResponseParams.getCode().equals("000")) {
                            Intent intent = new Intent(InviteDoctorContactsActivity.this, PatientSharedSuccessActivity
                                    .class);
                            startActivity(intent);
                        } else {
                            Toast toast=Toast.makeText(InviteDoctorContactsActivity.this, objectResponseParams.getMsg(), Toast
                                    .LENGTH_SHORT);
                            // makeText returns a Toast, so the instanceof test is true and the
                            // toast is always shown through VdsAgent.showToast.
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish hides the loading view shown in onStart.
                        hideLoadingView();
                    }
                }
        );

    }

    /**
     * 邀请成员
     */
    public void netInviteMember(List<String> ids, String mTeamID) {
        TeamInviteMember params = new TeamInviteMember();
        params.setRelaids(ids);
        params.setTeamid(mTeamID);
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        // Posts to the same team endpoint as sharing, but with the dteammembersinvite method and
        // no type field.
        httpPost(url, "dteammembersinvite", params, EmptyEntity.class,
                new HttpResponseHandler<ResponseParams<Object>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(ResponseParams<Object> objectResponseParams) {
                        super.onSuccess(objectResponseParams);
                        if (objectResponseParams.getCode().equals("000")) {
                            Intent intent = new Intent(InviteDoctorContactsActivity.this, DoctorInvitedSuccessActivity
                                    .class);
                            // team_item and inviteType are carried on to the success screen so it
                            // knows which team the invite was for and how this flow was entered.
                            TeamItem item = (TeamItem) getIntent().getSerializableExtra("team_item");
                            intent.putExtra("team_item",item);
                            intent.putExtra("createTeam",inviteType);
                            startActivity(intent);
                        } else {
                            Toast toast=Toast.makeText(InviteDoctorContactsActivity.this, objectResponseParams.getMsg(), Toast
                                    .LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }
                }
        );
    }

    /**
     * 验证版本后更新
     */
    private void netGetPatients(String groupId) {
        // Only delegates to the version check; the groupId argument is not used.
        checkVersionDataUpdate();
    }
    /**
     * Empty unless the caller passed a createTeam extra.
     */
    private String inviteType = "";
    /**
     * Server version seen by checkVersionDataUpdate, held until getPatientList saves a non-empty
     * list. Only then is it written to preferences, so a failed or empty download is retried on
     * the next check.
     */
    private long mPendingPatientVersion;

    /**
     * 获取该团队的所有同事(医生)
     */
    private void netGetDoctors(String groupid) {
        // Loads the group's contacts of kind "2" from the local database; no network request is
        // made for doctors.
        List<FriendShowItemEntity> friends = mDao.patientQueryAllByGroup("2", groupid);

        List<FriendItemEntity> friendItemEntityList = new ArrayList<FriendItemEntity>();

        for (FriendShowItemEntity entity : friends) {
            FriendItemEntity friendItemEntity = new FriendItemEntity();

            friendItemEntity.setTime(entity.getTime());
            friendItemEntity.setRid(entity.getRid());
            friendItemEntity.setName(entity.getName());
            friendItemEntity.setAgentid(entity.getAgentid());
            friendItemEntity.setRelaid(entity.getRelaid());
            friendItemEntity.setPhoto(entity.getPhoto());
            friendItemEntity.setAge(entity.getAge());
            friendItemEntity.setSex(entity.getSex());
            // Pinyin is taken from the upper-cased name, and its first character becomes both the
            // row's sort key and its index letter.
            String pingYin = PinyinUtil.getInstance().getPingYin(entity.getName().toUpperCase());
            if (TextUtils.isEmpty(pingYin)) {
                // A name with no pinyin gets "#" as its display letter and "~~" as its key. '~'
                // sorts after every letter, so these rows end up below Z under a "~" index row.
                friendItemEntity.setFirstChar("#");
                friendItemEntity.setPinYin("~~");
            } else {
                friendItemEntity.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
                // Index rows use a one-character key such as "A". Doubling a one-character pinyin
                // to "AA" keeps it from tying with its index row and makes it sort just after it,
                // so every contact row has a key of at least two characters.
                if (pingYin.length() == 1) {
                    //如果只有一个拼音，则拼音需要添加两次，用于处理排序
                    friendItemEntity.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
                } else {
                    friendItemEntity.setPinYin(pingYin.toUpperCase());
                }
            }

            friendItemEntityList.add(friendItemEntity);
        }

        mDataItems = friendItemEntityList;
        // A new adapter is built on every load and constructDataAndShow then fills it, so rows
        // from an earlier load are never mixed in.
        mAdapter = new GroupListViewAdapter(patientItems, InviteDoctorContactsActivity.this);
        mContactLV.setAdapter(mAdapter);
        constructDataAndShow(mDataItems);

    }

    /**
     * 选择字母，跳转
     */
    @Override
    public void onLetterSelected(char s) {
        showIndexText(s);
        // Only index rows have one-character keys, so only they match. The loop does not stop at
        // the first hit, so the last index at or before the letter wins. With index rows A, C and
        // F, choosing D selects A, then C, and ends on C.
        for (int i = 0; i < patientItems.size(); i++) {
            char iChar = patientItems.get(i).getPinYin().charAt(0);
            if (iChar <= s && patientItems.get(i).getPinYin().length() == 1) {
                mContactLV.setSelection(i);
            }
        }
    }

    /**
     * 清除右侧指示条
     */
    @Override
    public void onLetterCanceled() {
        hideIndexText();
    }

    /**
     * 隐藏 屏幕中间的提示字母
     */
    private void hideIndexText() {
        mAlertTV.setVisibility(View.GONE);
        mAlertTV.setText("");
    }

    /**
     * Shows the chosen letter in the large overlay in the middle of the screen; hideIndexText
     * clears it when the finger lifts.
     */
    private void showIndexText(char s) {
        mAlertTV.setVisibility(View.VISIBLE);
        mAlertTV.setText(s + "");
    }

    /**
     * 创建数据，并显示
     */
    private void constructDataAndShow(List<FriendItemEntity> lists) {
        // A null or empty list clears patientItems and returns, so no rows from an earlier
        // call stay in place.
        if (lists == null || lists.size() == 0) {
            patientItems.clear();
            return;
        }
        // A set, so each distinct first character produces exactly one index row, however many
        // contacts share it.
        HashSet<String> firstCharSet = new HashSet<String>();
        //首先清楚原来的数据
        patientItems.clear();

        for (FriendItemEntity item : lists) {
            // The key's first character is used rather than getFirstChar, so no-pinyin contacts
            // group under '~' instead of '#'.
            firstCharSet.add(String.valueOf(item.getPinYin().charAt(0)));//新增不重复的首字母

            com.peldenia.dt.entities.PatientItem patientItem = new com.peldenia.dt.entities.PatientItem();
            patientItem.setData(item);
            patientItem.setPinYin( item.getPinYin());
            patientItem.setFirstPinYinChar(item.getFirstChar());
            patientItem.setItemType(1);//设置展示类型为item
            patientItems.add(patientItem);//添加实体
        }

        // Index rows get no data object, only a one-character key and a display letter, and are
        // placed by the sort that follows.
        for (String index : firstCharSet) {
            com.peldenia.dt.entities.PatientItem patientItem = new com.peldenia.dt.entities.PatientItem();
            patientItem.setPinYin( index);
            // The "~" group is labelled "#" on screen, matching the letter stored on its contact
            // rows.
            if (index.equalsIgnoreCase("~")) {
                patientItem.setFirstPinYinChar("#");
            } else {
                patientItem.setFirstPinYinChar(index);
            }
            patientItem.setItemType(0);//设置展示类型为index
            patientItems.add(patientItem);//加入到集合中
        }

        //集合排序
        Collections.sort(patientItems, new Comparator<PatientItem>() {
            @Override
            public int compare(PatientItem lhs, PatientItem rhs) {
                // Keys are compared ignoring case first, with a case-sensitive tie-break. For
                // example "A" sorts before "AA", "AA" before "AB", and "AB" before "B", which puts
                // each index row directly above its contacts.
                int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
                if (res == 0) {
                    // 如果忽略大小写相等，比较大小写
                    res = lhs.getPinYin().compareTo(rhs.getPinYin());
                }

                return res;
            }
        });

        // addData copies the sorted rows into the adapter's own list, which getItemViewType reads,
        // so it must run before notifyDataSetChanged redraws the list.
        mAdapter.addData(patientItems);
        mAdapter.notifyDataSetChanged();
    }

    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {

        // Both doctor and patient avatars use the doctor portrait as the image shown while loading
        // or when the URL cannot be loaded.
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_doctor_portrait);

    }

    /**
     * Binds two kinds of rows: letter headers and contact rows with a checkbox. Contact rows use a
     * doctor or a patient layout depending on mIsInvite.
     */
    private class GroupListViewAdapter extends AdapterBase<PatientItem> {
        /**
         * This field hides the activity field of the same name; it is a separate copy filled only
         * by addData.
         */
        private ArrayList<PatientItem> patientItems = new ArrayList<>();

        public GroupListViewAdapter(List<PatientItem> dataList, Context context) {
            super(dataList, context);
        }

        /**
         * Clears before copying, so a repeated call replaces the rows instead of adding to them.
         */
        public void addData(ArrayList<PatientItem> items) {
            patientItems.clear();
            patientItems.addAll(items);//填充

        }

        /**
         * 获取item类型的总数，这里是俩类型 。一个是分割线的index 一个是名称item
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * 根据item的类型展示 index或item
         */
        @Override
        public int getItemViewType(int position) {
            // Returns 0 for index rows and 1 for contact rows, which matches the two types
            // declared in getViewTypeCount. ListView therefore only hands back a recycled view of
            // the same type.
            return patientItems.get(position).getItemType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            com.peldenia.dt.entities.PatientItem patientItem = getItem(position);
            int itemType = patientItem.getItemType();

            // A layout is inflated only when nothing is recycled. Because mIsInvite is fixed for
            // the screen, a recycled contact view already has the right doctor or patient layout.
            if (convertView == null) {
                switch (itemType) {
                    case 0:
                        convertView = getLayoutInflater().inflate(R.layout.team_invite_or_share_list_index_item,
                                parent, false);

                        break;
                    case 1:
                        if (mIsInvite) {
                            convertView = getLayoutInflater().inflate(R.layout.team_invite_search_item,
                                    parent, false);
                        } else {
                            convertView = getLayoutInflater().inflate(R.layout.team_share_patient_list_item,
                                    parent, false);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Looked up for both row types but used only by contact rows, as the tap target for
            // the whole row.
            final RelativeLayout content = (RelativeLayout) obtainViewFromViewHolder(convertView,R.id.rl_content);
            // Null for index rows, which have no data; it is read only in the contact-row branch.
            final FriendItemEntity item = (FriendItemEntity) patientItem.getData();
            switch (itemType) {
                case 0:
                    TextView index = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_main_index_tvName);
                    index.setText(patientItem.getFirstPinYinChar());

                    break;
                case 1:
                    CheckBox check = null;
                    if (mIsInvite) {
                        check = (CheckBox) obtainViewFromViewHolder(convertView, R.id.doctor_item_check);
                        AsyncCircleImageView avatar = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id
                                .doctor_contact_portrait);
                        TextView name = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
                        TextView hospital = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_hospital);
                        TextView department = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_department);

                        setWebImageViewAvatar(avatar, item.getPhoto());
                        name.setText(item.getName());
                        hospital.setText(item.getHospname());
                        department.setText(item.getDeptname());

                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                Intent intent = new Intent(InviteDoctorContactsActivity.this, DoctorInfoActivity_ .class);
                                intent.putExtra("rid", item.getRid());
                                intent.putExtra("name",item.getName());
                                intent.putExtra("doctorUserId",item.getDoctoruserid());
                                intent.putExtra("photo",item.getPhoto());
                                startActivity(intent);
                            }
                        });

                        // A final copy is needed so that the anonymous listeners below can read
                        // the checkbox.
                        final CheckBox box = check;
                        // By the time this runs, the checkbox has already toggled itself, so
                        // isChecked gives the new state. Ticking adds the relaid and unticking
                        // removes it.
                        check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (box.isChecked()) {
                                    //将选中的医生加入
                                    mRelaids.add(item.getRelaid());
                                } else {
                                    if (mRelaids.contains(item.getRelaid())) {
                                        //如果存在，就删除
                                        mRelaids.remove(item.getRelaid());
                                    }
                                }
                            }
                        });

                        // A tap anywhere on the row toggles the checkbox by hand and updates
                        // mRelaids the same way the checkbox listener does.
                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (box.isChecked()) {
                                    //取消选中，将医生删除
                                    box.setChecked(false);
                                    if (mRelaids.contains(item.getRelaid())) {
                                        //如果存在，就删除
                                        mRelaids.remove(item.getRelaid());
                                    }
                                } else {
                                    //选中，将医生加入
                                    box.setChecked(true);
                                    mRelaids.add(item.getRelaid());

                                }
                            }
                        });


                    } else {
                        check = (CheckBox) obtainViewFromViewHolder(convertView, R.id.patient_item_check);
                        TextView type = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_type);
                        TextView name = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_main_name);
                        AsyncCircleImageView avatar = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id
                                .patient_item_photo);
                        TextView gender = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_age_sex);

                        type.setText(item.getRemark());
                        name.setText(item.getName());

                        // Only the exact value "男" selects the boy styling; any other value,
                        // including an empty one, gets the girl styling. Both show the age
                        // followed by 岁.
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

                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                Intent intent = new Intent(InviteDoctorContactsActivity.this, PatientInfoActivity_
                                        .class);
                                intent.putExtra("rid", item.getRid());
                                intent.putExtra("name", item.getName());
                                intent.putExtra("sex", item.getSex());
                                intent.putExtra("age", item.getAge());
                                intent.putExtra("agentid", item.getAgentid());
                                intent.putExtra("isIn", "1");
                                intent.putExtra("photo", item.getPhoto());
                                // Started for a result with isIn set to "1"; no onActivityResult
                                // is defined here, but onResume reloads the list when this screen
                                // returns.
                                startActivityForResult(intent, 0);
                            }
                        });
                        final CheckBox box = check;
                        check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (box.isChecked()) {
                                    //将选中的患者加入
                                    mRelaids.add(item.getRelaid());
                                } else {
                                    if (mRelaids.contains(item.getRelaid())) {
                                        //如果存在，就删除
                                        mRelaids.remove(item.getRelaid());
                                    }
                                }
                            }
                        });

                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (box.isChecked()) {
                                    //取消选中，将患者删除
                                    box.setChecked(false);
                                    if (mRelaids.contains(item.getRelaid())) {
                                        //如果存在，就删除
                                        mRelaids.remove(item.getRelaid());
                                    }
                                } else {
                                    //选中，将患者加入
                                    box.setChecked(true);
                                    mRelaids.add(item.getRelaid());

                                }
                            }
                        });
                    }
                    // Recycled views still carry the previous row's check state and listeners.
                    // Syncing the checkbox to mRelaids here keeps the ticks correct while
                    // scrolling.
                    if (mRelaids.contains(item.getRelaid())) {
                        check.setChecked(true);
                    } else {
                        check.setChecked(false);
                    }

                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    /**
     * 检查患者列表更新
     */
    private void checkVersionDataUpdate() {
        // The loading view stays up through the version request; it is hidden by getPatientList's
        // onFinish or by loadPatientFromLocal.
        showLoadingView();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", "1");
        String url = Config.getServerUrlPrefix() + "app/v1/urv";
        Type type = new TypeToken<PatientVersionEntity>() {
        }.getType();
        httpPost(url, "getdataversion", hashMap, type, new HttpResponseHandler<ResponseParams<PatientVersionEntity>>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PatientVersionEntity> objectResponseParams) {
                super.onSuccess(code, objectResponseParams);
                // The stored version defaults to -1, so any server version of 0 or more counts as
                // newer when none has been saved yet. A newer version triggers a download; an
                // equal or older one, or a missing obj, goes straight to the local database.
                if (objectResponseParams.getCode().equals("000")) {
                    LogDebug.d(objectResponseParams.getData());
                    //从配置文件中获取本地存储的患者列表版本号
                    long currentPatientListVersion = PrefUtils.getLong(getApplication(),
                            PatientMainFragment.getPatientVersionName(), -1);
                    LogDebug.d("患者版本号：" + currentPatientListVersion + " " + (objectResponseParams.getObj() != null ? String.valueOf(objectResponseParams.getObj().getVersion()) : ""));
                    if (objectResponseParams.getObj() != null && objectResponseParams.getObj().getVersion() >
                            currentPatientListVersion) {
                        // The new version is kept here and stored only after the download
                        // saves a non-empty list.
                        mPendingPatientVersion = objectResponseParams.getObj().getVersion();
                        getPatientList();
                    } else {
                        loadPatientFromLocal();
                    }

                } else {
                    LogDebug.w("患者列表更新失败");
                }
            }

            ;

        });
    }


    private void getPatientList() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Sends an empty parameter map; the server's patientfriends method returns the full
        // patient list.
        String url = Config.getServerUrlPrefix() + "app/v2/duser";
        Type type = new TypeToken<List<PatientFriendEntity>>() {
        }.getType();
        httpPost(url, "patientfriends", hashMap, type, new HttpResponseHandler<ResponseParams<List<PatientFriendEntity>>>() {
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
            public void onSuccess(String code, ResponseParams<List<PatientFriendEntity>> objectResponseParams) {
                super.onSuccess(code, objectResponseParams);
                if (objectResponseParams.getCode().equals("000")) {
                    List<PatientFriendEntity> list = objectResponseParams.getObj();
                    // An empty or missing list saves nothing and leaves both the stored version
                    // and the screen unchanged.
                    if (list != null && list.size() > 0) {
                        Patient2Dao pa = new Patient2Dao(getApplicationContext());
                        pa.insertPaitentFriendList(list);
                        // The new version is stored only after the insert, so an interrupted save
                        // does not mark the list as current.
                        PrefUtils.putLong(getBaseContext(),
                                PatientMainFragment.getPatientVersionName(),
                                mPendingPatientVersion);
                        loadPatientFromLocal();
                    }


                } else {
                    LogDebug.w("患者列表请求失败");
                }
            }

            ;
        });
    }

    private void loadPatientFromLocal() {
        // Ends the loading view for the path where no download was needed.
        hideLoadingView();
        Patient2Dao patient2Dao = new Patient2Dao(getApplicationContext());
        List<PatientEntity> patientEntityList=null;
        // Switching on a String throws NullPointerException if it is null, so this path needs the
        // PATIENT_TYPE extra. A value other than the four listed leaves the list null and the
        // screen unchanged.
        switch (type){
            case "followup":
                patientEntityList=patient2Dao.getVisitPatient();
                break;
            case "surgery":
                patientEntityList=patient2Dao.getSurgeryPatient();
                break;
            case "consult":
                patientEntityList=patient2Dao.getConsultPatient();
                break;
            case "other":
                patientEntityList=patient2Dao.getOtherPatient();
                break;
        }
        if (patientEntityList!=null){
            List<FriendItemEntity> friendItemEntityList=new ArrayList<FriendItemEntity>();

            for(PatientEntity patientEntity : patientEntityList){
                FriendItemEntity friendItemEntity=FriendItemEntity.parseToPatientEntity(patientEntity);
                friendItemEntityList.add(friendItemEntity);
            }
            mDataItems=friendItemEntityList;
            // Rebuilds the adapter exactly as netGetDoctors does, so the patient rows replace
            // whatever was shown before.
            mAdapter = new GroupListViewAdapter(patientItems, InviteDoctorContactsActivity.this);
            mContactLV.setAdapter(mAdapter);
            constructDataAndShow(mDataItems);

        }

    }



}
