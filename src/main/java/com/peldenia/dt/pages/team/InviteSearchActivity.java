/*
 * Lets the user search locally stored records by name, tick some of them, and either invite them
 * to a team or share them with a team as patients, depending on a boolean intent flag. `initParam`
 * reads the flag and the group and team ids from the intent and creates the matching DAO. Each
 * change to the search text runs `query`, which loads matches, removes duplicates by rid and
 * rebuilds the list adapter. The adapter's checkboxes add and remove relaid strings in `mRelaids`.
 * The action bar's right-hand text posts that list with the team id and, on a "000" response code,
 * opens a success screen that receives the caller's "team_item" extra.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.team.SharedPatientEntity;
import com.peldenia.dt.entities.team.TeamInviteMember;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteSearchActivity extends BaseActionBarActivity {

    private EditText mSearchET;

    private ListView mSearchLV;

    private TextView mSearchResultTV;

    private LinearLayout mPromptLL;

    /**
     * Created only in invite mode; the share mode uses `patient2Dao` instead, so each mode touches
     * just one of the two DAOs.
     */
    private PatientDao mDao;

    public final static String ARG_IS_INVITE = "arg_is_invite";
    public final static String ARG_GROUP_ID = "arg_group_id";
    public final static String ARG_TEAM_ID = "arg_team_id";
    /**
     * Defaults to true, so a missing intent or missing extra leaves the screen in invite mode.
     */
    private boolean mIsInvite = true;
    /**
     * When null or empty, invite searches are not narrowed to a group (see `query`).
     */
    private String mGroupID;
    private String mTeamID;

    /**
     * Holds the rows the adapter currently shows; `query` replaces it or refills it on every
     * non-empty search.
     */
    private List<FriendItemEntity> mSearchItems = new ArrayList<>();
    /**
     * Selected relaid values, which are what gets posted. Nothing clears this list when the search
     * text changes, so ticks made under one search term stay selected and are still sent after the
     * user searches for something else.
     */
    private List<String> mRelaids = new ArrayList<>();

    @Override
    protected View setMyContentView() {
        // Inflated with no parent; the base activity decides how the returned view is attached.
        return getLayoutInflater().inflate(com.peldenia.dt.R.layout.team_search_activity, null);
    }

    private Patient2Dao patient2Dao;

    @Override
    protected void initView() {
        super.initView();
        ActivityManager.getInstance().pushOneActivity(this);

        // `mIsInvite` is filled from the intent by `initParam`; until that has run it holds its
        // default of true.
        if (mIsInvite) {
            setMyActionBarTitle("邀请成员");
        } else {
            setMyActionBarTitle("向团队分享患者");
        }
        findView();
        setListener();
    }

    private void findView() {
        mSearchET = (EditText) findViewById(R.id.search_edittext);
        mSearchLV = (ListView) findViewById(R.id.search_list_view);
        mSearchResultTV = (TextView) findViewById(R.id.search_over);
        mPromptLL = (LinearLayout) findViewById(R.id.ll_prompt);
    }

    @Override
    public void clickMyTextViewRight() {
        // Nothing is posted until at least one row is ticked; the mode flag then picks which
        // endpoint receives the selection and team id.
        if (mRelaids.isEmpty()) {
            showToast("请勾选后点击！", Toast.LENGTH_SHORT);
        } else {
            if (mIsInvite) {
                netInviteMember(mRelaids, mTeamID);
            } else {
                netSharePatient(mRelaids, mTeamID);
            }
        }
    }

    @Override
    protected void initParam() {
        super.initParam();

        if (getIntent() != null) {
            mIsInvite = getIntent().getBooleanExtra(ARG_IS_INVITE, true);
            mGroupID = getIntent().getStringExtra(ARG_GROUP_ID);
            mTeamID = getIntent().getStringExtra(ARG_TEAM_ID);
        }
        // Only the DAO for the current mode is created, so the search branches in `query` must
        // test the same flag.
        if (mIsInvite) {
            mDao = new PatientDao(this, "2");
        } else {
             patient2Dao = new Patient2Dao(getApplicationContext());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running the search on resume refreshes the rows with current database contents while
        // keeping the typed text and the ticks held in `mRelaids`.
        if (mSearchET.getText() == null) return;
        String text = mSearchET.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            query(text);
        }
    }

    private void setListener() {
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke triggers a full database query and a new adapter; there is no
                // debounce.
                query(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty text hides the list, the prompt, the no-result message and the right-hand action, so
     * nothing can be posted without a visible list.
     */
    private void query(CharSequence s) {
        // 获取编辑框里的内容
        if (!s.toString().equals("")) {

            // In invite mode the search covers all records when no group id was passed, and only
            // the given group otherwise.
            if (mIsInvite) {
                if (TextUtils.isEmpty(mGroupID)) {
                    mSearchItems = mDao.patientQueryAll("2", s.toString());
                } else {
                    mSearchItems = mDao.patientQueryAllByNameGroup("2", mGroupID, s.toString());

                }
            } else {
                // Share mode converts each `PatientEntity` into a `FriendItemEntity`, so the
                // adapter handles a single row type in both modes.
                List<FriendItemEntity> entityList = new ArrayList<>();

                List<PatientEntity> patientList = patient2Dao.patientQueryByName(s.toString());

                for (PatientEntity t : patientList){

                    FriendItemEntity patient = FriendItemEntity.parseToPatientEntity(t);
                    entityList.add(patient);
                }

                mSearchItems = entityList;


            }
            // Drop duplicate entries with the same rid
            Map<String, FriendItemEntity> tempList = new HashMap<>();

            for (FriendItemEntity friendItemEntity : mSearchItems) {
                tempList.put(friendItemEntity.getRid(), friendItemEntity);
            }
            // The same list object is emptied and refilled rather than replaced.
            mSearchItems.clear();
            mSearchItems.addAll(tempList.values());
            // The right-hand action text is set to "完成" only while there are results; with none, a
            // no-result message shows instead.
            if (mSearchItems.size() > 0) {
                setMyTextViewRight("完成");
                mSearchResultTV.setVisibility(View.GONE);
                mSearchLV.setVisibility(View.VISIBLE);
                mPromptLL.setVisibility(View.VISIBLE);

                // A new adapter is built for each search instead of updating the existing one.
                mAdapter = new SearchListViewAdapter(mSearchItems, this);
                mSearchLV.setAdapter(mAdapter);

            } else {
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

    /**
     * 适配器
     */
    private SearchListViewAdapter mAdapter;

    /**
     * Binds result rows in the mode's layout. Each checkbox's state comes from `mRelaids`, so a
     * recycled row shows the right tick for its own item.
     */
    private class SearchListViewAdapter extends AdapterBase<FriendItemEntity> {

        public SearchListViewAdapter(List<FriendItemEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Recycled views are reused as-is. This works because every `getView` call runs in a
            // single mode and always inflates the layout for that mode.
            if (convertView == null) {
                if (mIsInvite) {
                    convertView = getLayoutInflater().inflate(com.peldenia.dt.R.layout.team_invite_search_item, viewGroup, false);
                } else {
                    convertView = getLayoutInflater().inflate(com.peldenia.dt.R.layout.team_share_patient_list_item, viewGroup, false);
                }
            }

            // Fetched through the base adapter's view-holder helper, so child lookups are not
            // repeated on reused rows.
            RelativeLayout rl_content = (RelativeLayout) obtainViewFromViewHolder(convertView, R.id.rl_content);
            final FriendItemEntity item = getItem(position);


            // Final so the click listeners below can read and toggle this row's checkbox.
            final CheckBox box;

            if (mIsInvite) {//邀请成员
                box = (CheckBox) obtainViewFromViewHolder(convertView, R.id.doctor_item_check);
                AsyncCircleImageView photo = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id.doctor_contact_portrait);
                TextView name = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
                TextView hosp = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_hospital);
                TextView dect = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_department);

                setWebImageViewAvatar(photo, item.getPhoto());
                name.setText(item.getName());
                // Hospital and department are joined with a space in one view; the department view
                // looked up above is not filled here.
                hosp.setText(item.getHospname() + " " + item.getDeptname());

                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent(InviteSearchActivity.this, DoctorInfoActivity_.class);
                        intent.putExtra("rid", item.getRid());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("doctorUserId", item.getDoctoruserid());
                        intent.putExtra("photo", item.getPhoto());
                        startActivityForResult(intent, REQUEST_DOC);
                    }
                });
            } else {//向团队分享患者
                box = (CheckBox) obtainViewFromViewHolder(convertView, R.id.patient_item_check);
                TextView typeTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_type);
                TextView nameTV = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_main_name);
                AsyncCircleImageView photoAsCI = (AsyncCircleImageView) obtainViewFromViewHolder(convertView, R.id.patient_item_photo);
                TextView sexAge = (TextView) obtainViewFromViewHolder(convertView, R.id.patient_age_sex);

                typeTV.setText(item.getRemark());
                nameTV.setText(item.getName());
                // Uses `equals` on the sex value, so `getSex()` must not be null. Both branches
                // show the age with "岁"; only the background and text colour differ between the
                // two values.
                if (item.getSex().equals("男")) {
                    sexAge.setText(item.getAge() + "岁");
                    sexAge.setBackgroundResource(R.drawable.boy_box_image);
                    sexAge.setTextColor(getResources().getColor(R.color.boy_box_color));
                } else {
                    sexAge.setText(item.getAge() + "岁");
                    sexAge.setBackgroundResource(R.drawable.gril_box_image);
                    sexAge.setTextColor(getResources().getColor(R.color.girl_box_color));
                }

                setWebImageViewAvatar(photoAsCI, item.getPhoto());
                // Tapping the avatar opens patient details with `isIn` set to "1". The result
                // comes back with `REQUEST_PATIENT`.
                photoAsCI.setOnClickListener(new View.OnClickListener() {
                             @Override
                             @Instrumented
                             public void onClick(View v) {
                                 VdsAgent.onClick(this, v);
                                 Intent patientInfoIntent = new Intent(InviteSearchActivity.this, PatientInfoActivity_.class);
                                 patientInfoIntent.putExtra("rid", item.getRid());
                                 patientInfoIntent.putExtra("name", item.getName());
                                 patientInfoIntent.putExtra("sex", item.getSex());
                                 patientInfoIntent.putExtra("age", item.getAge());
                                 patientInfoIntent.putExtra("agentid", item.getAgentid());
                                 patientInfoIntent.putExtra("isIn", "1");
                                 patientInfoIntent.putExtra("photo", item.getPhoto());
                                 startActivityForResult(patientInfoIntent, REQUEST_PATIENT);
                             }
                         }

                );

            }

            // Selection is tracked by relaid, while duplicates were removed by rid.
            box.setChecked(mRelaids.contains(item.getRelaid()));
            // On Android a checkbox has already toggled itself by the time its click listener
            // runs, so `isChecked()` here is the new state and is mirrored into `mRelaids`.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (box.isChecked()) {
                        // Adds without checking for an existing entry, unlike the removal branch,
                        // which checks before it removes.
                        mRelaids.add(item.getRelaid());
                    } else {
                        if (mRelaids.contains(item.getRelaid())) {
                            mRelaids.remove(item.getRelaid());
                        }
                    }
                }
            });
            // Tapping anywhere on the row flips the checkbox in code. `setChecked` does not fire
            // the checkbox's click listener, so this handler updates `mRelaids` itself.
            rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (box.isChecked()) {
                        box.setChecked(false);
                        if (mRelaids.contains(item.getRelaid())) {
                            // `List.remove(Object)` removes only the first matching relaid.
                            mRelaids.remove(item.getRelaid());
                        }
                    } else {
                        box.setChecked(true);
                        mRelaids.add(item.getRelaid());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 向团队分享患者
     */
    public void netSharePatient(List<String> relaids, String teamid) {
        // Builds the request body from the selected relaids, type "2" and the team id. It is sent
        // to the "dteampatientsshare" method under the team endpoint.
        SharedPatientEntity entity = new SharedPatientEntity();
        entity.setRelaids(relaids);
        entity.setType("2");
        entity.setTeamid(teamid);
        String url = "app/v1/team";
        String method = "dteampatientsshare";
        httpPost(Config.getServerUrlPrefix() + url, method, entity, SharedPatientEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading view shown here is hidden in `onFinish`.
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Object> entity) {
                super.onSuccess(entity);
                // Only the code "000" counts as success. Any other code shows the server's message
                // in a toast, and the screen stays open.
                if (entity.getCode().equals("000")) {
                    Intent intent = new Intent(InviteSearchActivity.this, PatientSharedSuccessActivity.class);
                    // The success screen receives the same "team_item" extra this activity was
                    // started with. It may be null if the caller did not supply one.
                    TeamItem teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
                    intent.putExtra("team_item", teamItem);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(InviteSearchActivity.this, entity.getMsg(), Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // `onFinish` hides the loading view shown in `onStart`.
                hideLoadingView();
            }
        });
    }

    /**
     * Loads the avatar, falling back to the default portrait.
     */
    public void setWebImageViewAvatar(AsyncCircleImageView commentUserPhotoWIV, String photo) {
        // The default portrait resource is passed along with the URL for the image view to fall
        // back on.
        commentUserPhotoWIV.loadImageFromURL(photo, R.drawable.default_list_user_portrait_ic);
    }


    /**
     * 邀请成员
     */
    public void netInviteMember(List<String> relaids, String teamid) {
        // Builds the request body from the selected relaids and team id. It is sent to the
        // "dteammembersinvite" method of the same team endpoint used for sharing.
        TeamInviteMember entity = new TeamInviteMember();
        entity.setRelaids(relaids);
        entity.setTeamid(teamid);
        String url = "app/v1/team";
        String method = "dteammembersinvite";
        httpPost(Config.getServerUrlPrefix() + url, method, entity, EmptyEntity.class, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }


            @Override
            public void onSuccess(ResponseParams<Object> entity) {
                super.onSuccess(entity);
                if (entity.getCode().equals("000")) {
                    // The target screen depends on `mIsInvite`. The share branch also forwards the
                    // caller's integer "ARG_TEAM_TYPE" extra, which defaults to 0.
                    Intent intent = new Intent();

                    if (mIsInvite) {

                        intent = new Intent(InviteSearchActivity.this, DoctorInvitedSuccessActivity.class);
                    } else {
                        intent = new Intent(InviteSearchActivity.this, PatientSharedSuccessActivity.class);
                        intent.putExtra("ARG_TEAM_TYPE", getIntent().getIntExtra("ARG_TEAM_TYPE", 0));
                    }
                    // As with sharing, the caller's "team_item" extra is passed on to the success
                    // screen unchanged.
                    TeamItem teamItem = (TeamItem) getIntent().getSerializableExtra("team_item");
                    intent.putExtra("team_item", teamItem);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(InviteSearchActivity.this, entity.getMsg(), Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading view shown in `onStart`.
                hideLoadingView();
            }
        });
    }

    /**
     * Request codes used when opening doctor details and patient details from a row avatar.
     */
    private static final int REQUEST_DOC = 1;
    private static final int REQUEST_PATIENT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than `RESULT_OK` are ignored. For the two known request codes nothing is
        // done, and any other code with `RESULT_OK` is only logged as a warning.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DOC:
                case REQUEST_PATIENT:
                    break;
                default:
                    LogDebug.w("未知信息");
                    break;
            }
        }
    }


}
