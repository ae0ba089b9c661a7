/*
 * Shows the logged-in user's follow-up templates in a pull-to-refresh list and starts the next
 * step for a patient. Patient and team details come in as intent extras and are forwarded
 * unchanged: to FollowUpPreviewActivity with the tapped template, or to AddTemplateActivity from
 * the button. loadServerData fills the list field that TemplateAdapter reads directly, then
 * switches between the list and the empty layout.
 */
package com.peldenia.dt.pages.followup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.TemplateListEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.pages.visit.AddTemplateActivity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowUpTemplateActivity extends BaseActionBarActivity implements
        PullListView.IListViewListener {
    /**
     * Keys for the intent extras passed along the follow-up screens; FollowUpSettingActivity reads
     * the same constants, so renaming a value breaks every reader of the old key.
     */
    public static final String ARG_HAS_SERVICE = "has_service";
    public static final String ARG_AVATAR = "arg_avatar";
    public static final String ARG_NAME = "arg_name";
    public static final String ARG_AGE = "arg_age";
    public static final String ARG_GENDER = "arg_gender";
    public static final String ARG_PATIENT_ID = "arg_patient_id";
    public static final String ARG_AGENT_ID = "arg_agent_id";
    public static final String ARG_IS_TEAM = "arg_is_team";
    public static final String ARG_TEAM_ID = "arg_team_id";
    public static final String ARG_TAG = "arg_tag";
    public static final String TEMPLATE = "FollowUpTemplate";
    public static final String ARG_FOLLOWUP_ID = "arg_followup_id";
    public static final String ARG_PAGE_FROM = "activity_from";
    private String hasService;
    private String avatar;
    private String name;
    private String age;
    private String gender;
    private String patientId;
    private String agentId;
    private String teamId;
    private boolean isTeam;
    private String from;
    private LinearLayout layout;
    private Button button;
    private PullListView listView;
    private View headerView;
    private TextView departmentText;
    /**
     * Filled in place by loadServerData; the adapter is built on this same object, so clearing and
     * refilling it is what updates the rows.
     */
    private List<TemplateListEntity> list = new ArrayList<TemplateListEntity>();
    private TemplateAdapter adapter;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.followup_template_activity,
                null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        hasService = getIntent().getStringExtra(ARG_HAS_SERVICE);
        avatar = getIntent().getStringExtra(ARG_AVATAR);
        name = getIntent().getStringExtra(ARG_NAME);
        age = getIntent().getStringExtra(ARG_AGE);
        gender = getIntent().getStringExtra(ARG_GENDER);
        patientId = getIntent().getStringExtra(ARG_PATIENT_ID);
        agentId = getIntent().getStringExtra(ARG_AGENT_ID);
        teamId = getIntent().getStringExtra(ARG_TEAM_ID);
        isTeam = getIntent().getBooleanExtra(ARG_IS_TEAM, false);
        from = getIntent().getStringExtra(ARG_PAGE_FROM);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择随访模板");
        // The header shows the department of the cached login user and is added to the list before
        // setAdapter.
        headerView = getLayoutInflater().inflate(
                R.layout.followup_template_header, null);
        layout = (LinearLayout) findViewById(R.id.empty_layout);
        listView = (PullListView) findViewById(R.id.list_view);
        button = (Button) findViewById(R.id.button);
        departmentText = (TextView) headerView.findViewById(R.id.department);
        // Only pull-to-refresh is enabled; loading more is off, which matches the empty
        // onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setPullListener(this);
        listView.setDividerHeight(0);
        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
        if (userEntity != null) {
            departmentText.setText(userEntity.getDeptname());
        }
        adapter = new TemplateAdapter(list, this);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leads to template creation with the patient and team values; unlike the item
                // click, the page-from value is not passed on.
                Intent intent = new Intent(FollowUpTemplateActivity.this, AddTemplateActivity.class);
                intent.putExtra(ARG_NAME, name);
                intent.putExtra(ARG_PATIENT_ID, patientId);
                intent.putExtra(ARG_AGENT_ID, agentId);
                intent.putExtra(ARG_AVATAR, avatar);
                intent.putExtra(ARG_AGE, age);
                intent.putExtra(ARG_GENDER, gender);
                intent.putExtra(ARG_HAS_SERVICE, hasService);
                intent.putExtra(ARG_IS_TEAM, isTeam);
                intent.putExtra(ARG_TEAM_ID, teamId);
                startActivity(intent);
            }
        });
        loadServerData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first two rows are the list's headers
                if (position > 1) {
                    Intent intent = new Intent(FollowUpTemplateActivity.this, FollowUpPreviewActivity.class);
                    // Subtracting 2 maps the row to the template list, so row 2 opens list.get(0).
                    intent.putExtra(TEMPLATE, (Serializable) list.get(position - 2));
                    intent.putExtra(ARG_NAME, name);
                    intent.putExtra(ARG_PATIENT_ID, patientId);
                    intent.putExtra(ARG_AGENT_ID, agentId);
                    intent.putExtra(ARG_AVATAR, avatar);
                    intent.putExtra(ARG_AGE, age);
                    intent.putExtra(ARG_GENDER, gender);
                    intent.putExtra(ARG_HAS_SERVICE, hasService);
                    intent.putExtra(ARG_IS_TEAM, isTeam);
                    intent.putExtra(ARG_TEAM_ID, teamId);
                    intent.putExtra(ARG_PAGE_FROM, from);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to this page while the button is visible, so the list reflects
        // the server's current templates.
        if (button.getVisibility() == View.VISIBLE) {
            loadServerData();
        }
    }

    private void loadServerData() {
        // Posts the mytemplatelist action to app/v1/template with no parameters; the TypeToken
        // makes the response parse into a List of TemplateListEntity.
        httpPost(Config.getServerUrlPrefix() + "app/v1/template", "mytemplatelist", null, new TypeToken<List<TemplateListEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<TemplateListEntity>>>() {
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
            public void onFailure(VolleyError error) {
                // On failure the list is shown and the empty layout hidden, so the rows from the
                // last load stay visible.
                super.onFailure(error);
                listView.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String url, ResponseParams<List<TemplateListEntity>> response) {
                super.onSuccess(url, response);
                // For code "000" the list is cleared and refilled, and an empty or null body shows
                // the empty layout instead. For example, 3 templates show 3 rows, while 0
                // templates show the empty layout. Other codes keep the old rows, as on failure.
                if ("000".equals(response.getCode())) {
                    if (list == null) {
                        list = new ArrayList<TemplateListEntity>();
                    }
                    list.clear();
                    if (response.getObj() != null) {
                        list.addAll(response.getObj());
                        if (response.getObj().size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The pull indicator stops at once rather than when the request ends; the loading view
        // shown in onStart covers the wait.
        listView.stopRefresh();
        loadServerData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Builds one row per template from the outer list field, reusing convertView when the list
     * hands one back.
     */
    public class TemplateAdapter extends AdapterBase<TemplateListEntity> {

        public TemplateAdapter(List<TemplateListEntity> mDataList, Context context) {
            super(mDataList, context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.followup_template_list_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            View line = convertView.findViewById(R.id.doctor_item_divider);
            // ListView wraps the adapter once headers are added, so position here counts templates
            // only, starting at 0.
            final TemplateListEntity entity = list == null ? null : list.get(position);
            if (entity != null) {
                title.setText(entity.getName());
                // The subtitle is the template's desc followed by a fixed suffix.
                content.setText(entity.getDesc() + "次使用");
                Log.d(TAG, position + "");
                // Hides the divider on the last row: with 3 templates, position 2 matches because
                // size 3 equals 2 + 1.
                if (list.size() == (position + 1)) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }
}
