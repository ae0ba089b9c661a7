/*
 * Lists the user's groups for one of two jobs, chosen by the ARG_IS_INVITE extra: inviting doctor
 * friends to a team, or sharing patients with it. initParam reads the team id, the mode and the
 * team item, and opens a PatientDao with code "2" for invite or "1" for share. Every onResume
 * fetches the groups and the friend list for the current mode from the server. Groups are merged
 * into the DAO and the list is rebuilt from all stored rows, while each friend fetch replaces the
 * stored friend rows. Tapping a group or the search bar opens InviteOrShareActivity or
 * InviteOrShareSearchActivity with the same team id, mode and team item. netInviteMember posts the
 * chosen relaids and opens DoctorInvitedSuccessActivity on success.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.team.TeamInviteMember;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/*
    Lists friend groups for inviting doctors to a team or sharing patients with a team
 */
public class InviteActivity extends BaseActionBarActivity {

    /**
     * The team passed in under "team_item". It is handed on to the search screen and the success
     * screen.
     */
    private TeamItem teamItem;
    // Remember that the team Id
    private String mTeamID;
    private LinearLayout mSearchLL;
    /**
     * Holds the server list only while it is merged. Afterwards it is replaced by every group
     * stored in the DAO, and that is the list the adapter shows.
     */
    private List<GroupItemEntity> mGroups;
    private ListView mGroupsLV;
    private GroupsAdapter mGroupsAdapter;
    /**
     * The last friend list received from the server. In share mode it holds patients, despite the
     * name.
     */
    private List<FriendItemEntity> doctorItems;
    private List<FriendShowItemEntity> items = new ArrayList<>();
    private TextView mPromptTV;
    /**
     * Filled by checkbox clicks in SearchListViewAdapter. Ticking a row adds its relaid and
     * unticking removes one copy of it.
     */
    private List<String> mRelaids = new ArrayList<String>();

    public static final String ARG_TEAM_ID = "arg_team_id";

    // true: invite doctor friends; false: share patients with the team
    private boolean mIsInvite = true;

    public static final String ARG_IS_INVITE = "arg_is_invite";

    /**
     * Opened in initParam with the mode code, so group and friend writes go to the store for the
     * current mode.
     */
    private PatientDao mDao;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume refreshes the list after the user returns from the group
        // or search screen. Each request in a pair shows the loading view on start and hides it on
        // finish, independently of the other request.
        if (mIsInvite) {
            netObtainDoctorGroups();
            netObtainDoctors();
        } else {
            netObtainPatientGroups();
            netObtainPatients();
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_invite_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();

        if (getIntent() != null) {
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
            // Defaults to invite mode when the extra is missing.
            mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE, true);
            teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
        }

        // Invite uses code "2" and share uses code "1". These are the same codes the friend
        // fetches pass to patientSave.
        if (mIsInvite) {
            mDao = new PatientDao(this, "2");
        } else {
            mDao = new PatientDao(this, "1");
        }

    }

    @Override
    protected void initView() {
        super.initView();
        if (mIsInvite) {
            setMyActionBarTitle("邀请好友");
        } else {
            setMyActionBarTitle("向团队分享患者");
        }

        // Keep the soft keyboard hidden when the page opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showMyRightText();

        findViews();
        setListener();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void findViews() {
        mGroupsLV = (ListView) findViewById(R.id.lv_groups);
        mSearchLL = (LinearLayout) findViewById(R.id.ll_search);
        mPromptTV = (TextView) findViewById(R.id.tv_prompt);
        // Share mode replaces the prompt text. Invite mode keeps the text from the layout.
        if (!mIsInvite) {
            mPromptTV.setText("从患者分组选择");
        }
    }

    private void setListener() {
        mSearchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes on the current mode, team id and team item, so the search screen works
                // against the same team and task.
                Intent intent = new Intent(InviteActivity.this, InviteOrShareSearchActivity.class);
                intent.putExtra(ARG_IS_INVITE, mIsInvite);
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                intent.putExtra("team_item", teamItem);
                startActivity(intent);
            }
        });
        mGroupsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The tapped row is read from the adapter, and its rid is passed on as
                // "arg_group_id" so the next screen knows which group to open.
                GroupItemEntity item = (GroupItemEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(InviteActivity.this, InviteOrShareActivity.class);
                intent.putExtra("arg_group_id", item.getRid());
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                intent.putExtra(ARG_IS_INVITE, mIsInvite);
                // Read again from the launching intent. It is the same extra that initParam stored
                // in teamItem.
                TeamItem team = (TeamItem) getIntent().getSerializableExtra("team_item");
                intent.putExtra("team_item", team);
                startActivity(intent);
            }
        });


    }

    /**
     * Shows one group name per recycled row, using obtainViewFromViewHolder to find the row's
     * views.
     */
    private class GroupsAdapter extends AdapterBase<GroupItemEntity> {

        protected GroupsAdapter(List<GroupItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_invite_doctors_item, parent, false);
            }
            TextView group = (TextView) obtainViewFromViewHolder(convertView, R.id.tv_group);
            View divider = obtainViewFromViewHolder(convertView, R.id.divider);
            // Only the last row hides its divider. For example, with 3 groups only position 2 has
            // none. The else branch is needed because a recycled view can arrive with its divider
            // already hidden.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            GroupItemEntity item = getItem(position);
            group.setText(item.getGroupname());
            return convertView;
        }
    }


    /*
    * Adapter for search results, one checkbox per friend to collect the selected relaids
    */
    private class SearchListViewAdapter extends AdapterBase<FriendShowItemEntity> {

        public SearchListViewAdapter(List<FriendShowItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_invite_search_item, parent, false);
            }

            final CheckBox check = (CheckBox) obtainViewFromViewHolder(convertView, R.id.doctor_item_check);
            AsyncCircleImageView avatar = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id.doctor_contact_portrait);
            TextView name = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
            TextView hospital = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_hospital);

            // Row data comes from the adapter's own list. The checkbox listener below closes over
            // this entity.
            final FriendShowItemEntity entity = getItem(position);

            setWebImageViewAvatar(avatar, entity.getPhoto());
            name.setText(entity.getName());
            hospital.setText(entity.getHospname());

            // A new listener is set on every bind, so a recycled checkbox acts on the entity now
            // shown in its row and not on an earlier one.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // By the time the click listener runs, isChecked already holds the new state,
                    // so true means the user has just ticked the box.
                    if (check.isChecked()) {
                        mRelaids.add(entity.getRelaid());
                    } else if (mRelaids.contains(entity.getRelaid())) {
                        mRelaids.remove(entity.getRelaid());
                    }
                }
            });

            return convertView;

        }
    }


    /**
     * Sends the relaids and the team id as the body of the "dteammembersinvite" action. Only a
     * response code of "000" opens the success screen. Any other code just ends with the loading
     * view hidden by onFinish.
     */
    public void netInviteMember(List<String> relaids, String teamId) {
        TeamInviteMember params = new TeamInviteMember();
        params.setRelaids(relaids);
        params.setTeamid(teamId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteammembersinvite", params, EmptyEntity.class,
                new HttpResponseHandler<ResponseParams<Object>>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);

                if (response.getCode().equals("000")) {
                    Intent intent = new Intent(InviteActivity.this, DoctorInvitedSuccessActivity.class);
                    intent.putExtra("team_item", teamItem);
                    TeamItem team = (TeamItem) getIntent().getSerializableExtra("team_item");
                    // This value is put last, so the success screen receives the team from the
                    // launching intent.
                    intent.putExtra("team_item", team);
                    startActivity(intent);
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
     * Fetches the doctor groups, adds or updates each one in the DAO, and then shows every stored
     * group. The adapter is rebuilt from the DAO even when the server sends no list, so groups
     * stored by earlier loads still appear.
     */
    private void netObtainDoctorGroups() {
        String url = Config.getServerUrlPrefix() + "app/v1/urgroup";

        httpPost(url, "doctorgrouplistv1", null, new TypeToken<List<GroupItemEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {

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
            public void onSuccess(String SuccessCode, ResponseParams<List<GroupItemEntity>> response) {
                super.onSuccess(SuccessCode, response);

                if (response.getCode().equals("000")) {
                    mGroups = response.getObj();

                    if (mGroups != null) {
                        // Update groups already stored, save new ones
                        for (GroupItemEntity item : mGroups) {
                            // isExit stays true when no stored group has the same rid, which marks
                            // the group as new. false means the stored row is updated instead.
                            // Every server group triggers a full query of the stored groups.
                            boolean isExit = true;
                            for(GroupItemEntity pitem : mDao.groupQueryAll()){
                                if((pitem.getRid() == item.getRid()) || pitem.getRid().equals(item.getRid())){
                                    isExit = false;
                                }
                            }

                            if(isExit){
                                mDao.saveGroup(item);  // Save group data
                            }else{
                                mDao.groupUpdate(item);
                            }

                        }
                    }

                    // Reloaded from the DAO so the list also shows groups saved by earlier loads,
                    // not just this response.
                    mGroups = mDao.groupQueryAll();
                    mGroupsAdapter = new GroupsAdapter(mGroups, InviteActivity.this);
                    mGroupsLV.setAdapter(mGroupsAdapter);

                } else {
                    // Any code other than "000" shows the server message as a toast and leaves the
                    // current list as it is.
                    VdsAgent.showToast(Toast.makeText(InviteActivity.this, response.getMsg(), Toast.LENGTH_SHORT));
                }
            }
        });
    }

    /**
     * Follows the same merge-then-reload flow as netObtainDoctorGroups, but uses the
     * "patientgrouplist" action and writes into the DAO opened with code "1".
     */
    private void netObtainPatientGroups() {
        String url = Config.getServerUrlPrefix() + "app/v1/urgroup";

        httpPost(url, "patientgrouplist", null, new TypeToken<List<GroupItemEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {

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
            public void onSuccess(String SuccessCode, ResponseParams<List<GroupItemEntity>> response) {
                super.onSuccess(SuccessCode, response);

                if (response.getCode().equals("000")) {
                    mGroups = response.getObj();

                    if (mGroups != null) {
                        // Update groups already stored, save new ones
                        for (GroupItemEntity item : mGroups) {
                            boolean isExit = true;
                            for(GroupItemEntity pitem : mDao.groupQueryAll()){
                                if((pitem.getRid() == item.getRid()) || pitem.getRid().equals(item.getRid())){
                                    isExit = false;
                                }
                            }

                            if(isExit){
                                mDao.saveGroup(item);  // Save group data
                            }else{
                                mDao.groupUpdate(item);
                            }

                        }
                    }

                    mGroups = mDao.groupQueryAll();
                    mGroupsAdapter = new GroupsAdapter(mGroups, InviteActivity.this);
                    mGroupsLV.setAdapter(mGroupsAdapter);

                } else {
                    VdsAgent.showToast(Toast.makeText(InviteActivity.this, response.getMsg(), Toast.LENGTH_SHORT));
                }
            }
        });
    }

    /**
     * Replaces the stored friend rows by deleting them all and then saving each doctor with type
     * "2". A null list leaves the stored rows as they are. An empty list clears them and saves
     * nothing.
     */
    private void netObtainDoctors() {
        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "doctorfriendslistv1", null, new TypeToken<List<FriendItemEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
            public void onSuccess(String SuccessCode, ResponseParams<List<FriendItemEntity>> response) {
                super.onSuccess(SuccessCode, response);

                if (response.getCode().equals("000")) {
                    doctorItems = response.getObj();
                    if (doctorItems != null) {

                        // The delete runs before the saves, so friends the server no longer
                        // returns do not stay in storage.
                        mDao.patientDeleteAll();

                        for (FriendItemEntity docItem : doctorItems) {
                            mDao.patientSave(docItem, "2");
                        }
                    }
                } else {
                    VdsAgent.showToast(Toast.makeText(InviteActivity.this, response.getMsg(), Toast.LENGTH_SHORT));
                }
            }
        });
    }

    /**
     * Does the same replacement as netObtainDoctors, but uses the "patientfriendslist" action and
     * saves each patient with type "1".
     */
    private void netObtainPatients() {
        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "patientfriendslist", null, new TypeToken<List<FriendItemEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
            public void onSuccess(String SuccessCode, ResponseParams<List<FriendItemEntity>> response) {
                super.onSuccess(SuccessCode, response);

                if (response.getCode().equals("000")) {
                    doctorItems = response.getObj();
                    if (doctorItems != null) {
                        mDao.patientDeleteAll();

                        for (FriendItemEntity docItem : doctorItems) {
                            mDao.patientSave(docItem, "1");
                        }
                    }
                } else {
                    VdsAgent.showToast(Toast.makeText(InviteActivity.this, response.getMsg(), Toast.LENGTH_SHORT));
                }
            }
        });
    }

    /**
     * Avatar loader for the search rows. It passes the avatar URL, together with the default list
     * portrait resource, to the image view's loadImageFromURL.
     */
    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
    }
}
