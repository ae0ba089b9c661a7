/*
 * Shows the user's groups so they can pick people to invite to a team or pick patients to share
 * with a team. Each time the screen resumes it shows a loading view and posts for the group list.
 * It merges that list into local storage through the DAO, then posts for the friend list, replaces
 * the stored friends, and finally binds the stored groups to the list view. The two requests are
 * chained: the friend request starts only after the group request returns code "000", and the list
 * is bound only after the friend request returns "000". Tapping the search bar or a group opens
 * the next screen, carrying along the team id, the mode flag and the team item.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteGroupsActivity extends BaseActionBarActivity {
    private ListView mGroupsLV;
    private LinearLayout mSearchLL;
    private TextView mPromptTV;

    /**
     * Holds the last friend list from the server, whether or not it is null; it is only read
     * inside the friend request's success handler.
     */
    private List<FriendItemEntity> doctorItems;
    /**
     * Every group held in local storage after the merge; this list, not the raw response, feeds
     * the adapter.
     */
    private List<GroupItemEntity> groupItems;

    private List<GroupItemEntity> mGroups;
    private GroupsAdapter mGroupsAdapter;
    private List<String> mRelaids = new ArrayList<String>();
    /**
     * Created in initParam with "2" in invite mode and "1" in share mode, so the groups read and
     * written here depend on the mode.
     */
    private PatientDao mDao;
    /**
     * Taken from the "createTeam" extra and passed on unchanged to the contacts screen;
     * getStringExtra returns null when the extra is absent, replacing this empty default.
     */
    private String inviteType = "";
    private TeamItem teamItem;

    private String mTeamID;
    public static final String ARG_TEAM_ID = "arg_team_id";

    public static final String ARG_IS_INVITE = "arg_is_invite";
    /**
     * Stays true when the launching intent carries no ARG_IS_INVITE extra, so invite mode is the
     * default.
     */
    private boolean mIsInvite = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once at creation refreshes groups and friends whenever the
        // user comes back from the search or contacts screen.
        obtainDataFromServerGroup();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(
                R.layout.team_invite_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        if (getIntent() != null) {
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
            inviteType = getIntent().getStringExtra("createTeam");
            mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE, true);
            teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
        }
        // The mode flag set just above picks the DAO argument, so the extras must be read first.
        if (mIsInvite) {
            mDao = new PatientDao(this,"2");
        } else {
            mDao = new PatientDao(this,"1");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        ActivityManager.getInstance().pushOneActivity(this);
        if (mIsInvite) {
            setMyActionBarTitle("邀请好友");
        } else {
            setMyActionBarTitle("向团队分享患者");
        }
        // Keeps the soft keyboard hidden on entry; search happens on a separate screen.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        // Only share mode changes the prompt; invite mode keeps the layout's own text.
        if (!mIsInvite) {
            mPromptTV.setText("从患者分组选择");
        }
    }

    private void setListener() {
        mSearchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InviteGroupsActivity.this, InviteSearchActivity.class);
                intent.putExtra(ARG_IS_INVITE,mIsInvite);
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                intent.putExtra("team_item",teamItem);
                // The team item is read again from the launching intent and put under the same
                // key, so the extra ends up holding what that intent held.
                TeamItem teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
                intent.putExtra("team_item",teamItem);
                startActivity(intent);
            }
        });

        mGroupsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped group's rid is sent as "arg_group_id", so the contacts screen can
                // tell which group was chosen.
                GroupItemEntity entity = (GroupItemEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(InviteGroupsActivity.this, InviteDoctorContactsActivity.class);
                intent.putExtra(ARG_IS_INVITE,mIsInvite);
                intent.putExtra(ARG_TEAM_ID, mTeamID);
                TeamItem teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
                intent.putExtra("team_item",teamItem);
                intent.putExtra("createTeam", inviteType);
                intent.putExtra("arg_group_id", entity.getRid());
                startActivity(intent);
            }
        });
    }

    public void setWebImageViewAvatar(AsyncCircleImageView webImageView,
                                      String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl,
                R.drawable.default_list_user_portrait_ic);
    }

    private void obtainDataFromServerGroup() {
        showLoadingView();
        String url = Config.getServerUrlPrefix() + "app/v1/urgroup";
        // No form parameters are sent; the TypeToken carries the generic list type so the response
        // body can be parsed into GroupItemEntity objects.
        httpPost(url, "doctorgrouplistv1", (Map<String, String>) null,
                new TypeToken<List<GroupItemEntity>>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // On a network failure only the loading view is hidden; no adapter is
                        // built, so any list already shown stays.
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String code,
                                          ResponseParams<List<GroupItemEntity>> response) {
                        super.onSuccess(code, response);
                        // "000" is the success code; any other code shows the server's message and
                        // ends the chain here without fetching friends.
                        if (response.getCode().equals("000")) {
                            List<GroupItemEntity> responseGroupItems = response.getObj();
                            if (responseGroupItems != null) {
                                List<GroupItemEntity> localGroupItems = mDao.groupQueryAll();
                                // Indexes stored groups by rid so each response group can be
                                // checked directly; if two stored groups share a rid, the later
                                // one wins.
                                Map<String,GroupItemEntity> groupItemEntityMap = new HashMap<String, GroupItemEntity>();
                                for (GroupItemEntity entity : localGroupItems){
                                    groupItemEntityMap.put(entity.getRid(),entity);
                                }
                                // Groups already stored by rid are updated and new ones are saved;
                                // stored groups missing from the response are left in place, not
                                // deleted.
                                for (GroupItemEntity entity : responseGroupItems){
                                    if (groupItemEntityMap.containsKey(entity.getRid())){
                                        mDao.groupUpdate(entity);
                                    } else {
                                        mDao.saveGroup(entity);
                                    }
                                }
                            }
                            // Re-read even when the response list was null, so the screen still
                            // shows whatever groups are stored.
                            groupItems = mDao.groupQueryAll();
                            obtainDataFromListServer();
                        } else {
                            Toast.makeText(
                                    getBaseContext(),
                                    response.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                            hideLoadingView();
                        }
                    }
                });
    }

    /**
     * 获取好友列表并保存到本地，然后显示分组
     */
    private void obtainDataFromListServer() {
        // Second step of the chain, started only from the group request's success branch.
        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "doctorfriendslistv1", (Map<String, String>) null,
                new TypeToken<List<FriendItemEntity>>() {}.getType(),
                new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the loading view when the request finishes, the point at which the
                        // chained load is over.
                        hideLoadingView();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        hideLoadingView();
                    }


                    @Override
                    public void onSuccess(String code,
                                          ResponseParams<List<FriendItemEntity>> response) {
                        super.onSuccess(code, response);

                        if (response.getCode().equals("000")) {
                            doctorItems = response.getObj();
                            if (doctorItems != null) {
                                // Clears all stored entries before saving, so storage mirrors the
                                // response; when the response list is null nothing is cleared.
                                mDao.patientDeleteAll();
                                for (FriendItemEntity item : doctorItems) {
                                    // Names are upper-cased first, and each one gets a first
                                    // letter and a pinyin key; getName() must not be null here.
                                    String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
                                    // An empty pinyin gets "#" as first letter and "~~" as key;
                                    // '~' comes after every letter in ASCII, so these keys compare
                                    // after lettered ones.
                                    if (pingYin.length() == 0) {
                                        item.setFirstChar("#");
                                        item.setPinYin("~~");
                                    } else {
                                        item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
                                        // A one-letter pinyin is doubled, for example "a" gives
                                        // the key "AA" and the first letter "A", so every key has
                                        // at least two characters.
                                        if (pingYin.length() == 1) {
                                            item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
                                        } else {
                                            item.setPinYin(pingYin.toUpperCase());
                                        }
                                    }
                                    // Friends are always saved with "2", whatever mode the DAO was
                                    // created with.
                                    mDao.patientSave(item, "2");
                                }
                            }
                            // Binds the list even when the friend list was null, using the groups
                            // gathered by the first request.
                            loadGroup();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    response.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void loadGroup() {
        // Builds a new adapter on each successful reload, replacing the previous one instead of
        // updating it.
        mGroupsAdapter = new GroupsAdapter(groupItems, this);
        mGroupsLV.setAdapter(mGroupsAdapter);
    }

    private class GroupsAdapter extends AdapterBase<GroupItemEntity> {

        protected GroupsAdapter(List<GroupItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list view has no recycled row to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_invite_doctors_item,
                        parent, false);
            }

            TextView group = obtainViewFromViewHolder(convertView, R.id.tv_group);
            View divider = obtainViewFromViewHolder(convertView, R.id.divider);
            // The last row hides its divider; with three groups, position 2 has none while
            // positions 0 and 1 show one.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                // Recycled rows may come from the last position, so the divider must be shown
                // again explicitly.
                divider.setVisibility(View.VISIBLE);
            }

            GroupItemEntity entity = getItem(position);
            group.setText(entity.getGroupname());

            return convertView;
        }
    }
}
