/*
 * Shows the doctor's contacts as an expandable list grouped by contact group, and lets the user
 * tap one either to refresh that contact or to send a referral to a patient. onCreate reads the
 * launch extras and requests the group list. That response saves new groups through PatientDao and
 * chains the contact-list request, whose response saves new contacts and calls addDoctor to
 * rebuild groupData and childData from the DAO before installing a fresh DoctorExpandableAdapter.
 * A tap goes through ClickListener, which fills the shared entity field; in referral mode
 * getDoctorInfo adds department and title, then the referral send returns entity to the caller and
 * finishes.
 */
package com.peldenia.dt.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.torbevio.im.entity.IMCardEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.DoctorGetInfoEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GetInfoEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.ReferralPateintGroupsetEntity;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.TimeEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqResultEntity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The network callbacks and the inner adapter share this activity's fields: groupData and
 * childData are the same list objects the adapter renders, and entity is built on a tap and read
 * by the later referral callbacks.
 */
public class AlsoDoctorActivity extends BaseActionBarActivity {
    /**
     * Card for the most recently tapped contact; getDoctorInfo adds dept and title to it, and the
     * referral callback returns it in the result intent.
     */
    private IMCardEntity entity;
    /**
     * Extra key under which the result intent carries entity back to the caller.
     */
    public static final String TAG_ENTITY = "entity";
    private PatientDao mDao;
    private List<FriendShowItemEntity> items;
    private List<FriendItemEntity> doctorItems;
    /**
     * Parallel to childData: the map at index i holds groupId, groupName, childCount and possibly
     * expanded for the group whose contacts sit at childData index i.
     */
    private ArrayList<HashMap<String, Object>> groupData = new ArrayList<>();
    private ArrayList<List<FriendShowItemEntity>> childData = new ArrayList<>();
    private DoctorExpandableAdapter adapter;
    private ExpandableListView exListView;
    /**
     * Sent as the time field in both list requests; no code shown assigns it after this
     * initializer.
     */
    private String time = "-1";
    private List<GroupItemEntity> groupItems = new ArrayList<>();
    /**
     * Referral identifiers from the extras; onCreate sends the referral request only when all
     * three are non-null.
     */
    private String orderid,serviceDetaild,destDoctorUserId;
    /**
     * Read from the extras "inToDitails" and "inToChat"; a value of 1 in either switches taps to
     * the referral path. Both are 0 when the keys are absent.
     */
    private int inToDetails = 0, inToChat = 0;
    /**
     * patientAgentId must be non-null for a tap to start a referral; rid is the value sent in the
     * referral message, not the tapped contact's rid.
     */
    private String patientAgentId,rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras every string here stays null and both ints stay 0, so no referral request
        // is made and taps take the doctor-info path.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            orderid = b.getString("orderid");
            serviceDetaild = b.getString("serviceDetaild");
            destDoctorUserId = b.getString("destDoctorUserId");
            inToDetails = b.getInt("inToDitails");
            inToChat = b.getInt("inToChat");
            patientAgentId = b.getString("agentid");
            rid = b.getString("rid");
        }
        // The DAO is opened with "2", and the contact queries below pass the same "2".
        mDao = new PatientDao(this, "2");
        // This initial snapshot is replaced by addDoctor, which queries the DAO again.
        items = mDao.patientQueryAllDistinct("2");
        // Starts the chain: group list, then contact list, then the list rebuild.
        obtainDataFromServerGroup();
        CountUtil.getInstance().OnStartCount(this);

        if(orderid!=null && serviceDetaild!=null && destDoctorUserId!=null){
            obtainDataFromReferralDoctor();
        }

    }

    @Override
    protected View setMyContentView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = null;
        view = inflater.inflate(R.layout.also_doctor_activity, null);
        return view;
    }

    /**
     * Fetches the stranger list and stores each entry whose rid is not already stored; it does not
     * rebuild the adapter.
     */
    private void obtainDataFromStrangsPersonList() {
        TimeEntity entity = new TimeEntity();
        entity.setTime(time);
        Type typeEntity = new TypeToken<List<FriendItemEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "doctorstrangerlist", entity, typeEntity, new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
            public void onSuccess(String statusCode, ResponseParams<List<FriendItemEntity>> strangsData) {
                super.onSuccess(statusCode, strangsData);
                // "000" is the success code; any other code shows the server's message instead.
                if (strangsData.getCode().equals("000")) {// 成功
                    if (strangsData.getObj() != null) {
                        for (FriendItemEntity fItem : strangsData.getObj()) {
                            boolean isExit = true;
                            // The stored strangers are read again for each incoming entry, and the
                            // scan keeps going after a match, so it only records whether any
                            // stored rid matched.
                            for (FriendShowItemEntity item : mDao.getStrangsPersonAll().values()) {
                                if (fItem.getRid().equals(item.getRid())) {
                                    isExit = false;
                                }
                            }
                            if (isExit) {
                                mDao.saveStrangsPerson(fItem);
                            }
                        }
                    }
                } else {
                    Toast.makeText(AlsoDoctorActivity.this, strangsData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Fetches the contact list, stores contacts not yet in the DAO, then rebuilds the list from
     * the DAO.
     */
    private void obtainDataFromListServer() {
        TimeEntity entity = new TimeEntity();
        entity.setTime(time);
        Type typeEntity = new TypeToken<List<FriendItemEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "doctorfriendslistv1", entity, typeEntity, new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
            public void onSuccess(String statusCode, ResponseParams<List<FriendItemEntity>> fdata) {
                super.onSuccess(statusCode, fdata);
                if (fdata.getCode().equals("000")) {// 成功
                    doctorItems = fdata.getObj();
                    // A null payload still triggers a rebuild, so the list shows whatever the DAO
                    // already holds.
                    if (doctorItems == null) {
                        if (AlsoDoctorActivity.this != null) {
                            addDoctor();
                            adapter = new DoctorExpandableAdapter(AlsoDoctorActivity.this, groupData, childData);
                            exListView.setAdapter(adapter);
                        }

                    } else {
                        for (FriendItemEntity item : doctorItems) {
                            boolean isExit = true;
                            // The stored contacts are queried again for each incoming item, so a
                            // save made earlier in this loop is seen by later items.
                            for (FriendShowItemEntity pitem : mDao.patientQueryAll("2")) {
                                if (item.getRid().equals(pitem.getRid())) {
                                    isExit = false;
                                }
                            }
                            if (isExit) {
                                mDao.patientSave(item, "2");
                            }
                        }
                        // A new adapter instance replaces the previous one; it wraps the same
                        // groupData and childData lists that addDoctor just refilled.
                        addDoctor();
                        adapter = new DoctorExpandableAdapter(AlsoDoctorActivity.this, groupData, childData);
                        exListView.setAdapter(adapter);
                    }
                } else {
                    if (AlsoDoctorActivity.this != null) {
                        Toast.makeText(AlsoDoctorActivity.this, fdata.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * First request of the loading chain. On a success code it always moves on to
     * obtainDataFromListServer, whether or not the payload is null. On an error code or a network
     * failure the chain stops, and the view keeps the adapter set in initView.
     */
    private void obtainDataFromServerGroup() {
        HashMap<String, String> hashMapParam = new HashMap<String, String>();
        Type typeEntity = new TypeToken<List<GroupItemEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urgroup", "doctorgrouplist", hashMapParam, typeEntity, new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {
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
            public void onSuccess(String statusCode, ResponseParams<List<GroupItemEntity>> groupData) {
                super.onSuccess(statusCode, groupData);
                if (groupData.getCode().equals("000")) {// 成功
                    groupItems = groupData.getObj();
                    if (groupItems == null) {
                        obtainDataFromListServer();
                    } else {
                        // When the DAO holds exactly two groups, every server group is saved with
                        // no duplicate check. Otherwise only groups whose rid matches no stored
                        // group are saved. For example, with stored rids a, b, c and server rids
                        // b, d, only d is saved.
                        if (mDao.groupQueryAll().size() == 2) {
                            for (GroupItemEntity item : groupItems) {
                                mDao.saveGroup(item);
                            }
                        } else {
                            for (GroupItemEntity item : groupItems) {
                                boolean isExit = true;
                                for (GroupItemEntity pitem : mDao.groupQueryAll()) {
                                    // The reference check matches identical rid objects, including
                                    // two null rids, before equals is called.
                                    if (pitem.getRid() == item.getRid() || pitem.getRid().equals(item.getRid())) {
                                        isExit = false;
                                    }
                                }
                                if (isExit) {
                                    mDao.saveGroup(item);
                                }
                            }
                        }
                        obtainDataFromListServer();
                    }
                } else {
                    Toast.makeText(AlsoDoctorActivity.this, groupData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });

    }

    //点击查看医生信息
    private void obtainDataFromServer(final String rid) {
        // Requests one contact's base message by rid. The single result goes through the same
        // save-if-new and rebuild steps as the contact-list response.
        GetInfoEntity entity = new GetInfoEntity();
        entity.setRid(rid);
        Type typeEntity = new TypeToken<FriendItemEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "doctorbasemessage", entity, typeEntity, new HttpResponseHandler<ResponseParams<FriendItemEntity>>() {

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
            public void onSuccess(String statusCode, ResponseParams<FriendItemEntity> fdata) {
                super.onSuccess(statusCode, fdata);
                if (fdata.getCode().equals("000")) {// 成功
                    // Wrapping the single object in a one-element list lets the list-handling
                    // branch below process it unchanged.
                    doctorItems = fdata.getObj() == null ? null : Collections.singletonList(fdata.getObj());
                    if (doctorItems == null) {
                        if (AlsoDoctorActivity.this != null) {
                            addDoctor();
                            adapter = new DoctorExpandableAdapter(AlsoDoctorActivity.this, groupData, childData);
                            exListView.setAdapter(adapter);
                        }

                    } else {
                        for (FriendItemEntity item : doctorItems) {
                            boolean isExit = true;
                            for (FriendShowItemEntity pitem : mDao.patientQueryAll("2")) {
                                if (item.getRid().equals(pitem.getRid())) {
                                    isExit = false;
                                }
                            }
                            if (isExit) {
                                mDao.patientSave(item, "2");
                            }
                        }
                        addDoctor();
                        adapter = new DoctorExpandableAdapter(AlsoDoctorActivity.this, groupData, childData);
                        exListView.setAdapter(adapter);
                    }
                } else {
                    if (AlsoDoctorActivity.this != null) {
                        Toast.makeText(AlsoDoctorActivity.this, fdata.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    private void obtainDataFromReferralDoctor() {
        // Sends the order id, target doctor user id and service detail id. A success response
        // changes nothing on screen; only an error code shows the message.
        ReferralPateintGroupsetEntity rEntity = new ReferralPateintGroupsetEntity();
        rEntity.setOrderid(orderid);
        rEntity.setDestdoctoruserid(destDoctorUserId);
        rEntity.setServicedetailid(serviceDetaild);
        Type typeEntity = new TypeToken<List<GroupItemEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/service", "referraldoctor", rEntity, DoctorGetInfoEntity.class, new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {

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
            public void onSuccess(String statusCode, ResponseParams<DoctorGetInfoEntity> data) {
                super.onSuccess(statusCode, data);
                if (data.getCode().equals("000")) {// 成功

                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * 转介信息传送
     * @param agentid
     * @param destdoctoruserid
     */
    private void obtainDataFromDreferralDoctorToPatient (String agentid,final String destdoctoruserid) {
        // The rid sent is the one from the launch extras, and agentid is the patient agent id
        // passed in by the click path.
        SendMessageForPatientEntity rEntity = new SendMessageForPatientEntity();
        rEntity.setRid(rid);
        rEntity.setAgentid(agentid);
        rEntity.setDestdoctoruserid(destdoctoruserid);
        Type typeEntity = new TypeToken<GetSpecialtyReqResultEntity>() {}.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urela", "dreferraldoctortopatient", rEntity, typeEntity, new HttpResponseHandler<ResponseParams<GetSpecialtyReqResultEntity>>() {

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
            public void onSuccess(String statusCode, ResponseParams<GetSpecialtyReqResultEntity> data) {
                super.onSuccess(statusCode, data);
                if (data.getCode().equals("000")) {// 成功
                    // The payload's result string "false" means the message was not sent; any
                    // other value is reported as sent. A success code is assumed to come with a
                    // non-null payload.
                    if(data.getObj().getResult().equals("false")){
                        showToast("发送转介信息失败！", Toast.LENGTH_SHORT);
                    }else {
                        showToast("已发送信息给患者！", Toast.LENGTH_SHORT);

                    }
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
                // The result is set and the screen finishes after every response that reaches
                // onSuccess, whatever its code. A network failure only shows a toast and leaves
                // the screen open.
                setResult(RESULT_OK, new Intent().putExtra(TAG_ENTITY, entity));
                finish();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * 获取医生信息
     * @param rid
     */
    private void getDoctorInfo (String rid, final String doctoruserid) {
        // Calls the same doctorbasemessage action as obtainDataFromServer but parses the reply as
        // DoctorGetInfoEntity, to get department and title.
        GetInfoEntity entity = new GetInfoEntity();
        entity.setRid(rid);
        Type typeEntity = new TypeToken<DoctorGetInfoEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "doctorbasemessage", entity, typeEntity, new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {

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
            public void onSuccess(String statusCode, ResponseParams<DoctorGetInfoEntity> data) {
                super.onSuccess(statusCode, data);
                if (data.getCode().equals("000")) {// 成功
                    DoctorGetInfoEntity doctorGetInfoEntity = data.getObj();
                    if (doctorGetInfoEntity != null) {
                        // entity is non-null here because ClickListener.onClick assigns it before
                        // calling getDoctorInfo.
                        AlsoDoctorActivity.this.entity.setDept(doctorGetInfoEntity.getDept());
                        AlsoDoctorActivity.this.entity.setTitle(doctorGetInfoEntity.getTitle());

                        // The referral message is sent only when doctor info came back; a missing
                        // payload or an error code shows a failure toast instead.
                        obtainDataFromDreferralDoctorToPatient (patientAgentId, doctoruserid);
                    } else {
                        showToast("转介患者失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast("转介患者失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void initView() {
        // Installs an adapter over the still-empty shared lists, so the view has an adapter before
        // any response arrives. The default group indicator is removed because getGroupView draws
        // its own arrow.
        super.initView();
        setMyActionBarTitle("医生选择");
        CountUtil.getInstance().OnEventCount(AlsoDoctorActivity.this, "process_patient_doctor");
        exListView = (ExpandableListView) findViewById(R.id.also_doctor_list_view);
        exListView.setGroupIndicator(null);
        adapter = new DoctorExpandableAdapter(this, groupData, childData);
        exListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume event to CountUtil; onPause does the same for pause, matching the
        // start count made in onCreate.
        CountUtil.getInstance().OnResumeCount(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountUtil.getInstance().OnPauseCount(this);
    }

    /**
     * Rebuilds the adapter's data from the DAO: for each stored group it appends a map and an
     * empty child list at the same index, then adds every stored contact whose groupid equals the
     * group's rid. Contacts whose groupid matches no group are not shown. Example: groups A and B,
     * with contacts in A, A and B, give childCount 2 at index 0 and 1 at index 1.
     */
    private void addDoctor() {
        // Clearing in place keeps the same list objects the adapter holds, so the adapter sees the
        // new contents.
        groupData.clear();
        childData.clear();
        items = mDao.patientQueryAll("2");
        int i = 0;
        List<GroupItemEntity> groupItem = mDao.groupQueryAll();
        for (GroupItemEntity gitem : groupItem) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("groupId", gitem.getRid());
            map.put("groupName", gitem.getGroupname());
            map.put("childCount", 0);
            groupData.add(map);
            ArrayList<FriendShowItemEntity> list = new ArrayList();
            childData.add(list);
            for (FriendShowItemEntity item : items) {
                if (item.getGroupid().equals(gitem.getRid())) {
                    childData.get(i).add(item);
                    Integer count = (Integer) groupData.get(i).get("childCount") + 1;
                    groupData.get(i).put("childCount", count);
                    // expanded is written only for groups that gain at least one contact; empty
                    // groups keep just the three initial keys.
                    groupData.get(i).put("expanded", false);
                }
            }
            // i tracks the index of the map and list appended in this pass, so childData.get(i)
            // always matches the current group.
            i++;
        }
    }

    /**
     * Adapter over the parallel group maps and contact lists. Groups are shown with a name and a
     * member count, and contacts with name, hospital and avatar. Each contact row gets a
     * ClickListener that calls back into the activity's request methods.
     */
    public class DoctorExpandableAdapter extends BaseExpandableListAdapter {
        private Context context = null;
        private ArrayList<HashMap<String, Object>> groupData = null;
        private ArrayList<List<FriendShowItemEntity>> childData = null;
        private LayoutInflater mInflater;

        /**
         * The constructor keeps references to the given lists rather than copies, so changes the
         * activity makes to them show in this adapter. The inflater is created only for a non-null
         * context.
         */
        public DoctorExpandableAdapter(Context context, ArrayList<HashMap<String, Object>> groupData, ArrayList<List<FriendShowItemEntity>> childData) {
            this.context = context;
            this.groupData = groupData;
            this.childData = childData;
            if (context != null) {
                mInflater = LayoutInflater.from(context);
            }
        }

        /**
         * Replaces the contents of the held lists in place, keeping the same list objects. If
         * either argument is null, nothing changes.
         */
        public void updateList(ArrayList<HashMap<String, Object>> groupData, ArrayList<ArrayList<FriendShowItemEntity>> childData) {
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

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            long id = 0;
            for (int i = 0; i < groupPosition; i++) {
                id = id + childData.size();
            }
            return id + childPosition;
        }

        public void setWebImageViewAvatar(AsyncCircleImageView webImageView,
                                          String avatarUrl) {
            // Loads the avatar from the URL, with the default portrait drawable supplied alongside
            // it.
            webImageView
                    .loadImageFromURL(avatarUrl,
                            R.drawable.default_list_user_portrait_ic);

        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            // A new row is inflated and its views cached in a holder tag only when no recycled
            // view is passed in; recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.doctor_also_list_item, parent, false);
                holder.image = (AsyncCircleImageView) convertView.findViewById(R.id.doctor_contact_portrait);
                holder.text = (TextView) convertView.findViewById(R.id.doctor_item_name);
                holder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
                holder.type = (TextView) convertView.findViewById(R.id.doctor_item_infocount);
                holder.tvDepartment = (TextView) convertView.findViewById(R.id.doctor_item_department);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Rows are bound only when the group has contacts.
            if (childData.get(groupPosition).size() > 0) {
                FriendShowItemEntity item = childData.get(groupPosition).get(childPosition);
                holder.text.setText(item.getName());
                holder.tvHospital.setText(item.getHospname());
                // A new listener is attached at every bind, so a recycled row always acts on the
                // contact it currently shows.
                convertView.setOnClickListener(new ClickListener(item));
                setWebImageViewAvatar(holder.image, item.getPhoto());
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's child count is the size of its list in childData, which addDoctor kept
            // equal to that group's childCount value.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                // Without an inflater and without a recycled view, no holder exists, nothing is
                // bound and null is returned.
                if (mInflater != null) {
                    convertView = mInflater.inflate(R.layout.doctor_main_head_list_item, parent, false);
                    holder = new GroupViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.doctor_main_imageView);
                    holder.groupName = (TextView) convertView.findViewById(R.id.doctor_main_head);
                    holder.childCount = (TextView) convertView.findViewById(R.id.doctor_main_count);
                    convertView.setTag(holder);
                }
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The index is 1 when the group is expanded, giving the down image, and 0 when
                // collapsed, giving the right-pointing image.
                int[] groupIndicator = {R.drawable.group_item_right_image, R.drawable.group_item_down_image};
                int groupI = isExpanded ? 1 : 0;// 判断是否expand
                holder.image.setBackgroundResource(groupIndicator[groupI]);
                holder.groupName.setText(groupData.get(groupPosition).get("groupName").toString());
                // The stored count is shown followed by the character 人, so a group with 3
                // contacts shows "3人".
                holder.childCount.setText(groupData.get(groupPosition).get("childCount").toString() + "人");
            }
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
         * Captures one contact at bind time and turns a tap into either a referral or a refresh of
         * that contact's data.
         */
        class ClickListener implements View.OnClickListener {
            FriendShowItemEntity itemEntity = null;

            public ClickListener(FriendShowItemEntity itemEntity) {
                this.itemEntity = itemEntity;
            }

            @Override
            public void onClick(View v) {
                // Each tap builds a new card with type 1 and overwrites the previous one; later
                // callbacks read this field rather than a local copy.
                entity = new IMCardEntity();
                entity.setId(itemEntity.getDoctoruserid());
                entity.setRid(itemEntity.getRid());
                entity.setName(itemEntity.getName());
                entity.setUrl(itemEntity.getPhoto());
                entity.setType(1);
                entity.setHospital(itemEntity.getHospname());

                //转介病人界面
                if (inToDetails == 1 || inToChat == 1) {
                    // In referral mode a tap does nothing unless both the patient agent id and the
                    // contact's doctoruserid are non-null.
                    if(patientAgentId!=null){
                        if (itemEntity.getDoctoruserid() != null) {
                            getDoctorInfo(itemEntity.getRid(), itemEntity.getDoctoruserid());
                        }
                    }
                } else {
                    // Outside referral mode the tap re-requests the contact's base data, which
                    // saves it if new and rebuilds the list.
                    obtainDataFromServer(itemEntity.getRid());
                }
            }

        }

        /**
         * Caches the group row's arrow image, name and count views so a recycled row skips
         * findViewById.
         */
        class GroupViewHolder {
            ImageView image = null;
            TextView groupName = null;
            TextView childCount = null;
        }


        /**
         * Caches the contact row's views. Only name, hospital and avatar are bound in
         * getChildView.
         */
        class ChildViewHolder {
            TextView text = null;
            AsyncCircleImageView image = null;
            TextView type = null;
            TextView tvHospital = null;
            TextView tvDepartment = null;
        }

    }
}
