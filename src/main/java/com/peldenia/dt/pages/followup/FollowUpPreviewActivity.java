/*
 * Shows a follow-up template's steps as a numbered list under a header with the template name, and
 * lets the user go on to set up the plan. initParam reads the patient, team and template extras.
 * initView builds the list and, when a template was passed, loads its steps from the server. Each
 * load posts the template id and, on a success code, replaces the rows and shows the continue
 * button; on any other code it hides the button. The button forwards the same patient and template
 * extras to FollowUpSettingActivity.
 */
package com.peldenia.dt.pages.followup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.PreviewTemplateEntity;
import com.peldenia.dt.entities.TemplateListEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预览模版.<br>
 */
public class FollowUpPreviewActivity extends BaseActionBarActivity implements
        PullListView.IListViewListener {

    /**
     * Intent keys shared with the other follow-up pages; several of these strings match the ones
     * CreateSuccessActivity reads and writes.
     */
    public final static String ARG_NAME = "arg_name";
    public final static String ARG_AGE = "arg_age";
    public final static String ARG_AVATAR = "arg_avatar";
    public final static String ARG_GENDER = "arg_gender";
    public final static String ARG_PATIENT_ID = "arg_patient_id";
    public final static String ARG_AGENT_ID = "arg_agent_id";
    public final static String ARG_FOLLOWUP_ID = "arg_followup_id";
    public final static String ARG_TAG = "arg_tag";
    public final static String ARG_PAGE_FROM = "activity_from";
    public final static String ARG_TEAM_ID = "arg_team_id";
    public final static String ARG_IS_TEAM = "arg_is_team";

    public static final String ARG_HAS_SERVICE = "has_service";

    private PullListView listView;
    private PreviewAdapter adapter;
    /**
     * Created empty and later cleared and refilled in place, so the same object handed to the
     * adapter keeps holding the current rows.
     */
    private List<PreviewTemplateEntity> list = new ArrayList<>();
    private String id;
    private String title;
    private TextView titleText;
    private View headerView;
    private Button button;

    private String avatar;

    private String name;

    private String age;

    private String patientId;

    private String agentId;

    private String gender;

    private String from;

    private boolean isTeam;

    private String teamId;

    private String hasService;

    private TemplateListEntity templateListEntity;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.followup_preview_activity, null);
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

        from = getIntent().getStringExtra(ARG_PAGE_FROM);

        isTeam = getIntent().getBooleanExtra(ARG_IS_TEAM, false);
        teamId = getIntent().getStringExtra(ARG_TEAM_ID);
        // A null template leaves id unset, so initView starts no load and a pull to refresh only
        // stops the spinner.
        templateListEntity = (TemplateListEntity) getIntent().getSerializableExtra("FollowUpTemplate");
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("预览模板");
        headerView = getLayoutInflater().inflate(R.layout.followup_preview_header, null);
        button = (Button) findViewById(R.id.button);
        listView = (PullListView) findViewById(R.id.list_view);
        titleText = (TextView) headerView.findViewById(R.id.title);
        // Only pull to refresh is enabled; the list has no further pages, so onLoadMore does
        // nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setPullListener(this);
        listView.setDividerHeight(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(FollowUpPreviewActivity.this,
                        FollowUpSettingActivity.class);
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

                // The template is forwarded too, so the setting page works on the same template
                // that was previewed.
                intent.putExtra("FollowUpTemplate",templateListEntity);

                startActivity(intent);
            }
        });
        adapter = new PreviewAdapter(list, this);
        // The header is added before setAdapter so it sits above the step rows.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        if (templateListEntity != null) {
            id = templateListEntity.getTid();
            title = templateListEntity.getName();
            titleText.setText(title);
            loadServerData();
        }
    }

    private void loadServerData() {
        HashMap<String, String> params = new HashMap<>();
        // Asks the server for the steps of one template, identified by tid; the reply is parsed as
        // a list of preview steps.
        params.put("tid", id);
        String url = Config.getServerUrlPrefix() + "app/v1/template";
        Type type = new TypeToken<List<PreviewTemplateEntity>>() {
        }.getType();
        httpPost(url, "previewtemplate", params, type,
                new HttpResponseHandler<ResponseParams<List<PreviewTemplateEntity>>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    // Ends the refresh spinner and hides the loading view shown in onStart.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listView.stopRefresh();
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String tag,
                                          ResponseParams<List<PreviewTemplateEntity>> responseParam) {
                        super.onSuccess(tag, responseParam);
                        // Only the code 000 counts as success. On success the old rows are
                        // replaced by the reply's rows, or by none if the reply has no object, and
                        // the button appears. Any other code leaves the rows as they were and
                        // hides the button.
                        if ("000".equals(responseParam.getCode())) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.clear();
                            if (responseParam.getObj() != null) {
                                list.addAll(responseParam.getObj());
                            }

                            adapter.notifyDataSetChanged();

                            button.setVisibility(View.VISIBLE);
                        }else{
                            button.setVisibility(View.GONE);
                        }
                    }

                });
    }

    @Override
    public void onRefresh() {
        // With no template id there is nothing to reload, so the spinner is stopped at once.
        if (!TextUtils.isEmpty(id)) {
            loadServerData();
        } else {
            listView.stopRefresh();
        }

    }

    @Override
    public void onLoadMore() {
    }

    public class PreviewAdapter extends AdapterBase<PreviewTemplateEntity> {

        public PreviewAdapter(List<PreviewTemplateEntity> mDataList, Context context) {
            super(mDataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and otherwise inflates a new one; the
            // child views are looked up again on every call.
            convertView = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.followup_preview_list_item, parent, false);
            TextView step = (TextView) convertView.findViewById(R.id.textView_step);
            TextView title = (TextView) convertView.findViewById(R.id.textView_title);
            TextView desc = (TextView) convertView.findViewById(R.id.textView_desc);
            View line = convertView.findViewById(R.id.step_line);
            // Reads the activity's list field directly.
            PreviewTemplateEntity templateEntity = list == null ? null : list.get(position);
            if (templateEntity != null) {
                title.setText(templateEntity.getName());
                desc.setText(templateEntity.getDesc());
                // The first step is labelled with the character for first, and later steps with
                // their index, so positions 0, 1 and 2 show that character, 1 and 2.
                if (position == 0) {
                    step.setText("首");
                } else {
                    step.setText(position + "");
                }
                // The connector line is hidden on the last row only: with three steps, position 2
                // gives 3, which equals the size.
                if (list.size() == position + 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                // Both branches set the visibility, so a recycled row never keeps the previous
                // row's description state.
                if (TextUtils.isEmpty(templateEntity.getDesc())) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

}
