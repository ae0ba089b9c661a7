/*
 * Lets the user search a patient list handed over in the launching intent by name, then either
 * return the chosen patient to the caller or, after a confirmation dialog, post a referral of that
 * patient to another doctor. initParam reads the intent extras; initView inflates the layout,
 * binds the views and attaches the row-click and text-change listeners. Each text change filters
 * the in-memory patients list, drops duplicate rids and installs a fresh adapter in mAdapter,
 * which the row-click listener then reads from. The operate extra decides whether a row click
 * returns the patient or starts the referral request.
 */
package com.peldenia.dt.pages.patient;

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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.intro.TeamAndGroupPatient;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientIntroSearchActivity extends BaseActionBarActivity {
    /**
     * Intent extra keys that initParam reads; callers must use these constants so the values are
     * found.
     */
    public static final String TYPE = "type";
    public static final String RID = "rid";
    public static final String OPERATE = "opeate";
    public static final String DOCTOR_USERID = "doctoruserid";
    public static final String PATIENT = "patient";
    /**
     * Values for the OPERATE extra; a missing extra falls back to OPERATE_INTRODUCE.
     */
    public static final int OPERATE_CHOOSE = 100;
    public static final int OPERATE_INTRODUCE = 101;
    private Patient2Dao patient2Dao;
    /**
     * Source for every search, read from the PATIENT extra; it stays null if the extra is absent,
     * and searchTeamPatient then returns no results.
     */
    private ArrayList<TeamAndGroupPatient> patients;
    private EditText mSearchET;
    private ListView mSearchLV;
    /**
     * Rebuilt on each non-empty search that has results, so a row position always indexes the
     * latest filtered list.
     */
    private SearchListViewAdapter mAdapter;
    private TextView mSearchResultTV;
    private LinearLayout mPromptLL;
    private List<String> mRelaids = new ArrayList<String>();
    /**
     * Replaced by the list searchTeamPatient returns on every non-empty keystroke.
     */
    private List<FriendItemEntity> mSearchItems = new ArrayList<FriendItemEntity>();

    private int operate;
    private String type;
    private String rid;
    /**
     * Target doctor of a referral, also forwarded to the patient detail page opened from an
     * avatar.
     */
    private String doctoruserid;

    private String mTeamID;

    /**
     * 设置页面
     */
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_search_activity, null);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择患者");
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
                // The position is resolved against mAdapter, the adapter installed by the latest
                // search, since rows only show after a search has set it.
                final FriendItemEntity itemEntity = mAdapter.getItem(position);
                if (operate == PatientIntroSearchActivity.OPERATE_INTRODUCE) {
                    // Introduce mode: the referral is only sent once the user confirms in this
                    // dialog; the second listener just closes it.
                    showPromptDialog("介绍患者", "是否介绍'" + itemEntity.getName() + "'患者给该医生？", "要介绍", "点错了", new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            hidePromptDialog();
                            // The request carries the tapped patient's rid and agentid together
                            // with the doctor id from the intent.
                            final SendMessageForPatientEntity item = new SendMessageForPatientEntity();
                            item.setRid(itemEntity.getRid());
                            item.setAgentid(itemEntity.getAgentid());
                            item.setDestdoctoruserid(doctoruserid);
                            obtainDataFromDreferralPatientToDoctor(item);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            hidePromptDialog();
                        }
                    });

                } else if (operate == OPERATE_CHOOSE) {
                    // Choose mode: the launching intent is reused as the result, and the caller
                    // reads patientRid, patientName and patientAgentId from it.
                    Intent intent = getIntent();
                    intent.putExtra("patientRid", itemEntity.getRid());
                    intent.putExtra("patientName", itemEntity.getName());
                    intent.putExtra("patientAgentId", itemEntity.getAgentid());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Posts the referral with the action name dreferralpatienttodoctor and shows a loading view
     * from start to finish. A response code of "000" shows a success toast and closes the page;
     * any other code shows the server message and leaves the page open so another patient can be
     * picked.
     */
    private void obtainDataFromDreferralPatientToDoctor(SendMessageForPatientEntity params) {
        httpPost(Config.getServerUrlPrefix() + "app/v1/urela", "dreferralpatienttodoctor", params, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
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
            public void onSuccess(String content, ResponseParams<Object> response) {
                super.onSuccess(content, response);
                if ("000".equals(response.getCode())) {
                    if ("000".equals(response.getCode())) {
                        showToast("转介成功！", Toast.LENGTH_SHORT);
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
    protected void initParam() {
        super.initParam();
        type = getIntent().getStringExtra(TYPE);
        rid = getIntent().getStringExtra(RID);
        // With no OPERATE extra the page behaves as the introduce flow.
        operate = getIntent().getIntExtra(OPERATE, PatientIntroSearchActivity.OPERATE_INTRODUCE);
        doctoruserid = getIntent().getStringExtra(DOCTOR_USERID);
        // The extra must be a serializable ArrayList of TeamAndGroupPatient, or this cast fails.
        patients = (ArrayList<TeamAndGroupPatient>) getIntent().getSerializableExtra(PATIENT);
        // The DAO is created only when type is exactly "2".
        if (!"1".equals(type) && "2".equals(type)) {
            patient2Dao = new Patient2Dao(getApplicationContext());
        }
    }

    private void setListener() {

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Clearing the text hides the list, the prompt and the no-result text alike, so an
                // empty query never runs a search.
                if (!arg0.toString().equals("")) {
                    mSearchItems = searchTeamPatient(arg0.toString());
                    // Remove duplicate patients by rid
                    Map<String, FriendItemEntity> setItem = new HashMap<String, FriendItemEntity>();
                    for (FriendItemEntity item : mSearchItems) {
                        setItem.put(item.getRid(), item);
                    }
                    mSearchItems.clear();
                    mSearchItems.addAll(setItem.values());
                    // Results show the list and the prompt; no results show only the no-result
                    // text.
                    if (mSearchItems.size() > 0) {
                        mSearchResultTV.setVisibility(View.GONE);
                        mSearchLV.setVisibility(View.VISIBLE);
                        mPromptLL.setVisibility(View.VISIBLE);
                        mAdapter = new SearchListViewAdapter(mSearchItems, PatientIntroSearchActivity.this);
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

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Copies each patient whose name contains the query as a substring (case-sensitive) into a new
     * FriendItemEntity with the fields the list rows and the click handlers use. Returns an empty
     * list when patients is null or nothing matches.
     */
    private List<FriendItemEntity> searchTeamPatient(String name) {
        FriendItemEntity item = null;
        List<FriendItemEntity> itemEntities = new ArrayList<FriendItemEntity>();
        if (patients != null)
            for (TeamAndGroupPatient patient : patients) {
                if (patient.getName().contains(name)) {
                    item = new FriendItemEntity();
                    item.setRid(patient.getRid());
                    item.setName(patient.getName());
                    item.setRemark(patient.getRemark());
                    item.setPhoto(patient.getPhoto());
                    item.setAge(patient.getAge());
                    item.setSex(patient.getSex());
                    item.setAgentid(patient.getAgentid());
                    itemEntities.add(item);
                }
            }
        return itemEntities;
    }

    /**
     * Loads the avatar from its URL, with the default portrait drawable as the placeholder image.
     */
    public void setWebImageViewAvatar(final AsyncCircleImageView webImageView, final String imageUrl) {
        webImageView.loadImageFromURL(imageUrl, R.drawable.default_list_user_portrait_ic);
    }

    /**
     * Binds filtered patients into doctor_contact_item rows: the remark goes in the hospital slot,
     * sex and age in the department slot.
     */
    private class SearchListViewAdapter extends AdapterBase<FriendItemEntity> {

        public SearchListViewAdapter(List<FriendItemEntity> listItemEntity, Context context) {
            super(listItemEntity, context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.doctor_contact_item, viewGroup, false);

                viewHolder.image = (AsyncCircleImageView) view.findViewById(R.id.doctor_contact_portrait);
                viewHolder.text = (TextView) view.findViewById(R.id.doctor_item_name);
                viewHolder.tvHospital = (TextView) view.findViewById(R.id.doctor_item_hospital);
                viewHolder.type = (TextView) view.findViewById(R.id.doctor_item_infocount);
                viewHolder.tvDepartment = (TextView) view.findViewById(R.id.doctor_item_department);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            final FriendItemEntity item = getItem(i);
            if (item != null) {

                viewHolder.text.setText(item.getName());
                viewHolder.tvHospital.setText(item.getRemark());
                // Shows sex, a tab, then age followed by 岁; sex "M" with age 30 gives "M\t30岁".
                viewHolder.tvDepartment.setText(item.getSex() + "\t" + item.getAge() + "岁");
                setWebImageViewAvatar(viewHolder.image, item.getPhoto());
                // The listener is set again on every bind, so a recycled row's avatar opens the
                // patient it currently shows. An avatar tap opens details, while a tap elsewhere
                // on the row goes to the row-click handler.
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Passes the patient's fields and the target doctor id to the detail page,
                        // with isIn set to "1".
                        Intent intent = new Intent(PatientIntroSearchActivity.this, PatientInfoActivity_.class);
                        intent.putExtra("rid", item.getRid());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("agentid", item.getAgentid());
                        intent.putExtra("isIn", "1");
                        intent.putExtra("sex", item.getSex());
                        intent.putExtra("doctoruserid", doctoruserid);
                        intent.putExtra("age", item.getAge());
                        intent.putExtra("photo", item.getPhoto());
                        startActivityForResult(intent, 0);
                    }
                });
            }
            return view;
        }

        /**
         * Caches a row's child views so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            AsyncCircleImageView image;
            TextView text;
            TextView tvHospital;
            TextView tvDepartment;
            TextView type;
        }
    }
}
