/*
 * Lets a doctor pick one of their patients, shown in expandable groups, and refer that patient to
 * another doctor whose user id comes from the launching intent. Groups and patients are read from
 * a local PatientDao. When no patients are stored locally, the page downloads the group list,
 * stores any new groups, then downloads the patient list and stores any new patients. addDoctor
 * then rebuilds the groupData and childData lists, which the nested adapter holds by reference.
 * Tapping a patient row posts a referral request, and the page closes once the server accepts it.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.entity.IMCardEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.TimeEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlsoPatientActivity extends BaseActionBarActivity {

    private ExpandableListView exListView;

    private PatientExpandableAdapter adapter;

    /**
     * One map per group, with keys groupId, groupName, childCount and (once the group has a
     * patient) expanded; the adapter reads groupName and childCount.
     */
    private ArrayList<HashMap<String, Object>> groupData = new ArrayList<>();

    /**
     * Parallel to groupData: entry i holds the patients of group i, so the two lists must always
     * be cleared and filled together.
     */
    private List<List<FriendShowItemEntity>> childData = new ArrayList<List<FriendShowItemEntity>>();

    private IMCardEntity entity;

    private List<FriendShowItemEntity> items;

    /**
     * Sent as the time field of the patient-list request; it is never changed here, so every
     * request carries "-1".
     */
    private String time = "-1";

    private PatientDao mDao;

    private List<FriendItemEntity> mPatientFriendItemEntities;

    private List<GroupItemEntity> groupItems = new ArrayList<GroupItemEntity>();

    private String destdoctoruserid;

    /**
     * Passed both to the DAO constructor and to every patient query, so only records stored under
     * type "1" are read or written.
     */
    private static final String DOCTOR_TYPE = "1";

    public static final String TAG_ENTITY = "entity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Patients already cached locally are shown without any network call; the server is
        // contacted only when the local query returns nothing.
        mDao = new PatientDao(this, DOCTOR_TYPE);
        items = mDao.patientQueryAll(DOCTOR_TYPE);
        if (items.size() > 0) {
            addDoctor();
        } else {
            obtainDataFromServerGroup();
        }
    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // If the intent has no extras, destdoctoruserid stays null and referral requests are
            // sent without a destination doctor.
            destdoctoruserid = bundle.getString("destDoctorUserId");
        }
    }
    /**
     * Fetches the doctor's patient list, merges it into the local store, then rebuilds the groups
     * and attaches a fresh adapter. It is only reached after the group list has been handled, so
     * patients can be matched to stored groups.
     */
    private void obtainDataFromServerList() {
        TimeEntity entity = new TimeEntity();
        entity.setTime(time);

        httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
                "patientfriendslist",
                entity, new TypeToken<List<FriendItemEntity>>(){}.getType(),
                new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
                    public void onSuccess(String statusCode,
                                          ResponseParams<List<FriendItemEntity>> response) {
                        super.onSuccess(statusCode, response);
                        // The string "000" is the only response code treated as success; any other
                        // code just shows the server message.
                        if ("000".equals(response.getCode())) {
                            mPatientFriendItemEntities = response.getObj();
                            if (mPatientFriendItemEntities == null) {
                                if (AlsoPatientActivity.this != null) {
                                    addDoctor();
                                    adapter = new PatientExpandableAdapter(AlsoPatientActivity.this, groupData, childData);
                                    exListView.setAdapter(adapter);
                                    hideLoadingView();
                                }
                            } else {
                                // The local patients are queried again on each pass, so a patient
                                // saved earlier in this loop counts as existing. If one rid
                                // appears twice in the response, it is saved only once.
                                for (FriendItemEntity item : mPatientFriendItemEntities) {
                                    boolean isExit = true;
                                    List<FriendShowItemEntity> patientShowItems = mDao.patientQueryAll(DOCTOR_TYPE);
                                    for (FriendShowItemEntity pitem : patientShowItems) {
                                        // Patients are matched by rid only; an existing record is
                                        // left as it is even when the server sends changed fields.
                                        if (item.getRid().equals(pitem.getRid())) {
                                            isExit = false;
                                        }
                                    }
                                    if (isExit) {
                                        mDao.patientSave(item, DOCTOR_TYPE);
                                    }
                                }
                            }
                            // Runs after a non-empty list is merged, so the lists are rebuilt from
                            // the database rather than from the response. Patients whose group id
                            // matches no stored group are therefore not shown.
                            addDoctor();
                            adapter = new PatientExpandableAdapter(AlsoPatientActivity.this, groupData, childData);
                            exListView.setAdapter(adapter);
                            hideLoadingView();
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * First of the two downloads: it stores the patient groups, then calls
     * obtainDataFromServerList in both success branches, so patients are always loaded after their
     * groups.
     */
    private void obtainDataFromServerGroup() {

        httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup",
                "patientgrouplist", null,
                new TypeToken<List<GroupItemEntity>>(){}.getType(),
                new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {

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
                    public void onSuccess(String statusCode,
                                          ResponseParams<List<GroupItemEntity>> response) {
                        super.onSuccess(statusCode, response);
                        if ("000".equals(response.getCode())) {
                            List<GroupItemEntity> mPatientGroupItemEntities = response.getObj();
                            if (mPatientGroupItemEntities == null) {
                                // An empty (null) group payload still goes on to load patients;
                                // those patients show only under groups already stored.
                                obtainDataFromServerList();
                            } else {
                                // When exactly one group is stored locally, every group from the
                                // server is saved without a duplicate check. With any other count,
                                // only groups whose rid is not yet stored are saved.
                                int llyRefferalGroupId = mDao.groupQueryAll().size();
                                if (llyRefferalGroupId == 1) {
                                    for (GroupItemEntity item : mPatientGroupItemEntities) {
                                        mDao.saveGroup(item);
                                    }
                                } else {
                                    for (GroupItemEntity item : mPatientGroupItemEntities) {
                                        boolean isExit = true;
                                        List<GroupItemEntity> groups = mDao.groupQueryAll();
                                        for (GroupItemEntity pitem : groups) {
                                            // A match counts either as the same object or as an
                                            // equal rid, so a server group whose rid is already
                                            // stored is skipped.
                                            if (pitem.getRid() == item.getRid()
                                                    || pitem.getRid().equals(item.getRid())) {
                                                isExit = false;
                                            }
                                        }
                                        if (isExit) {
                                            mDao.saveGroup(item);
                                        }
                                    }

                                }

                                obtainDataFromServerList();
                            }
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });

    }

    /**
     * 医生将患者转介到另一位医生
     */
    private void obtainDataFromDreferralPatientToDoctor(SendMessageForPatientEntity params) {

        // Sends the patient's rid and agent id together with the destination doctor id; the
        // response body is parsed as a plain Object and not read.
        httpPost(
                Config.getServerUrlPrefix() + "app/v1/urela",
                "dreferralpatienttodoctor", params, Object.class,
                new HttpResponseHandler<ResponseParams<Object>>() {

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
                    public void onSuccess(String statusCode, ResponseParams<Object> response) {
                        super.onSuccess(statusCode, response);
                        if ("000".equals(response.getCode())) {
                            if ("000".equals(response.getCode())) {
                                showToast("转介成功！", Toast.LENGTH_SHORT);
                                // Closing the page on success means a doctor refers one patient
                                // per visit; on failure the page stays open so another row can be
                                // tapped.
                                finish();
                            } else {
                                showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                finish();
                            }
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("患者选择");
        exListView = (ExpandableListView) findViewById(R.id.also_doctor_list_view);
        exListView.setGroupIndicator(null);
        // The adapter receives the activity's own groupData and childData lists, so later clear
        // and refill calls in addDoctor change the same lists it reads.
        adapter = new PatientExpandableAdapter(this, groupData, childData);
        exListView.setAdapter(adapter);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.also_doctor_activity, null);
    }

    /**
     * 分组的Adapter
     */
    public class PatientExpandableAdapter extends BaseExpandableListAdapter {

        private Context context = null;

        private ArrayList<HashMap<String, Object>> groupData = null;

        private List<List<FriendShowItemEntity>> childData = null;

        private LayoutInflater mInflater;

        public PatientExpandableAdapter(Context context,
                                        ArrayList<HashMap<String, Object>> groupData,
                                        List<List<FriendShowItemEntity>> childData) {
            this.context = context;
            this.groupData = groupData;
            this.childData = childData;
            if (context != null) {
                mInflater = LayoutInflater.from(context);
            }
        }

        /**
         * Copies the contents into the lists the adapter already holds, rather than replacing
         * them, so the activity's references still point at the displayed data. A null argument
         * leaves the lists unchanged.
         */
        public void updateList(ArrayList<HashMap<String, Object>> groupData,
                               ArrayList<ArrayList<FriendShowItemEntity>> childData) {
            if (groupData != null && childData != null) {
                this.groupData.clear();
                this.childData.clear();
                this.groupData.addAll(groupData);
                this.childData.addAll(childData);
            }
        }

        @Override
        public Object getChild(int arg0, int arg1) {
            return null;
        }

        /**
         * Numbers the children across all groups in order. Example: with groups of sizes 3 and 2,
         * child 1 of group 1 gets id 3 + 1 = 4.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            long id = 0;
            for (int i = 0; i < groupPosition; i++) {
                id += childData.get(i).size();
            }
            return id + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view=null;
            ChildViewHolder holder;
            // convertView is ignored and a new row is inflated on every call, so nothing from a
            // previous patient carries over into the row.
            view=mInflater.inflate(R.layout.patient_main_list_item1, parent, false);
            holder = new ChildViewHolder();
            holder.image = (AsyncCircleImageView) view.findViewById(R.id.patient_item_photo);
            holder.text = (TextView) view.findViewById(R.id.patient_main_name);
            holder.sex = (TextView) view.findViewById(R.id.patient_age_sex);
            holder.type = (TextView) view.findViewById(R.id.patient_type);

            // For an empty group the inflated row is returned blank and with no click listener.
            if (childData.get(groupPosition).size() > 0) {
                FriendShowItemEntity item = childData.get(groupPosition).get(childPosition);
                holder.text.setText(item.getName());
                holder.type.setText(item.getRemark());
                // Only the male marker picks the boy style; any other value, including an empty
                // one, uses the girl style. Both styles show the age followed by the year suffix.
                if (item.getSex().equals("男")) {
                    holder.sex.setText(item.getAge() + "岁");
                    holder.sex.setBackgroundResource(R.drawable.boy_box_image);
                    holder.sex.setTextColor(getResources().getColor(R.color.boy_box_color));
                } else {
                    holder.sex.setText(item.getAge() + "岁");
                    holder.sex.setBackgroundResource(R.drawable.gril_box_image);
                    holder.sex.setTextColor(getResources().getColor(R.color.girl_box_color));
                }
                setWebImageViewAvatar(holder.image, item.getPhoto());
                // Each row gets its own listener holding its patient, so a tap refers exactly the
                // patient shown in that row.
                view.setOnClickListener(new ClickListener(item));
            }
            return view;
        }

        public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl){

            webImageView.loadImageFromURL(avatarUrl,R.drawable.default_list_user_portrait_ic);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads the size of childData at the same index, so this fails if childData has fewer
            // entries than groupData.
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            // Group rows are recycled: the holder is stored in the view tag on first inflation and
            // read back on reuse, so findViewById runs once per row view.
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.doctor_main_head_list_item, parent, false);
                holder = new GroupViewHolder();
                holder.image= (ImageView) convertView.findViewById(R.id.doctor_main_imageView);
                holder.groupName = (TextView) convertView.findViewById(R.id.doctor_main_head);
                holder.childCount = (TextView) convertView.findViewById(R.id.doctor_main_count);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            int[] groupIndicator={R.drawable.group_item_right_image,R.drawable.group_item_down_image};
            // Index 1 (the down arrow) is used while the group is expanded, and index 0 (the right
            // arrow) while it is collapsed.
            holder.image.setBackgroundResource( groupIndicator[isExpanded?1:0]);
            holder.groupName.setText(groupData.get(groupPosition).get("groupName").toString());
            // childCount is stored as an Integer, so toString gives its number, followed by the
            // people suffix.
            holder.childCount.setText(groupData.get(groupPosition).get("childCount").toString()+"人");

            return convertView;

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 分组布局
         */
        class GroupViewHolder {
            ImageView image = null;

            TextView groupName=null;

            TextView childCount=null;
        }

        /**
         * 联系人布局
         */
        class ChildViewHolder {
            TextView text = null;

            AsyncCircleImageView image = null;

            TextView type = null;

            TextView sex = null;
        }

        /**
         * Turns a tap on a patient row into a referral request for that patient, using the
         * destination doctor id read in initParam.
         */
        class ClickListener implements View.OnClickListener {
            FriendShowItemEntity itemEntity = null;

            public ClickListener(FriendShowItemEntity itemEntity) {
                this.itemEntity = itemEntity;
            }

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                SendMessageForPatientEntity item = new SendMessageForPatientEntity();
                item.setRid(itemEntity.getRid());
                item.setAgentid(itemEntity.getAgentid());
                item.setDestdoctoruserid(destdoctoruserid);
                obtainDataFromDreferralPatientToDoctor(item);
            }
        }
    }

    /**
     * 页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the shared CountUtil instance, which pairs the two
        // calls for this activity.
        CountUtil.getInstance().OnPauseCount(this);
    }

    /**
     * 页面重新运行
     */
    @Override
    protected void onResume() {
        super.onResume();
        CountUtil.getInstance().OnResumeCount(this);

    }

    /**
     * 添加数据
     */
    private void addDoctor() {
        // Both lists are cleared first, so calling this again (as both download paths do) rebuilds
        // the groups rather than adding to them.
        groupData.clear();
        childData.clear();
        items = mDao.patientQueryAll(DOCTOR_TYPE);
        // i is the index of the group added in this pass, which keeps the map and child list it
        // updates in step with each other.
        int i = 0;
        List<GroupItemEntity> groupItem = mDao.groupQueryAll();
        for (GroupItemEntity gitem : groupItem) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("groupId", gitem.getRid());
            map.put("groupName", gitem.getGroupname());
            map.put("childCount", 0);

            groupData.add(map);
            ArrayList<FriendShowItemEntity> list = new ArrayList<FriendShowItemEntity>();
            childData.add(list);
            // Every patient is checked against every group. Example: with groups A and B and
            // patients in A, A and B, group A ends with childCount 2 and group B with 1.
            for (FriendShowItemEntity item : items) {
                // A patient whose group id matches no group appears in no group.
                if (item.getGroupid().equals(gitem.getRid())) {
                    childData.get(i).add(item);
                    // The count is read back as an Integer, incremented and stored again, so
                    // childCount always equals the size of that group's child list.
                    Integer count = (Integer) groupData.get(i).get("childCount") + 1;
                    groupData.get(i).put("childCount", count);
                    groupData.get(i).put("expanded", false);
                }
            }
            i++;
        }
    }

}
