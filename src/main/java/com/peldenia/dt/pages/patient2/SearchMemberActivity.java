/*
 * Search screen that filters saved patients by name as the user types. Depending on the "type"
 * extra, it either opens the tapped patient's case page or returns that patient to the caller.
 * initParam reads the type and builds the adapter, and initView binds that same adapter to the
 * list, so initParam has to run first. Each text change queries PatientDao, replaces the adapter's
 * list and toggles between the list and the no-result text. onItemClick reads the tapped row from
 * that same adapter by position.
 */
package com.peldenia.dt.pages.patient2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.pages.patient.PatientCaseActivity;

import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor type passes the type check but runs empty branches, so for it typing and tapping
 * change nothing.
 */
public class SearchMemberActivity extends BaseDtActivity implements AdapterView.OnItemClickListener {

    /**
     * 通讯录搜索
     */
    public static final String TYPE_PATIENT_SHOW = "TYPE_PATIENT";

    /**
     * 选择患者搜索
     */
    public static final String TYPE_PATIENT_SELECT = "TYPE_PATIENT_SELECT";

    /**
     * 医生搜索
     */
    public static final String TYPE_DOCTOR_SHOW = "TYPE_DOCTOR";

    /**
     * Extra key under which the chosen patient, converted to a PatientEntity, is returned to the
     * caller.
     */
    public static final String DATA = "DATA";

    /**
     * Callers must pass one of the three type constants' values under this key, for example
     * "TYPE_PATIENT" for the address-book search, not the constant's name.
     */
    public static final String ARG_TYPE = "type";
    public static final String ARG_IS_PATIENT = "isPatient";

    private SearchListViewAdapter mAdapter;
    private EditText mSearchEdit;
    private ListView mListView;
    private TextView mTextView;
    private InputMethodManager inputMethodManager;
    private RelativeLayout mRootLayout;
    /**
     * Stays null when the intent has no extras; null matches no type, so every text change and tap
     * only logs the error.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString(ARG_TYPE);
        }

        // An unknown or missing type does not close the screen; it is only logged here and again
        // on each keystroke or tap.
        if (!TYPE_PATIENT_SHOW.equals(type) && !TYPE_PATIENT_SELECT.equals(type) && !TYPE_DOCTOR_SHOW.equals(type)) {
            LogDebug.e("type 错误");
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The adapter starts with no list; the first text change gives it one through setDataList.
        mAdapter = new SearchListViewAdapter(null, this);

    }

    @Override
    protected void initView() {
        super.initView();
        // These lookups need the layout from setMyContentView to be in place already.
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mSearchEdit = (EditText) findViewById(R.id.patient_search_edittext);
        mListView = (ListView) findViewById(R.id.patient_search_list_view);
        TextView mCloseBtn = (TextView) findViewById(R.id.patient_search_finish);
        mTextView = (TextView) findViewById(R.id.search_over);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                back();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TYPE_PATIENT_SHOW.equals(type) || TYPE_PATIENT_SELECT.equals(type)) {
                    List<PatientItem> patientEntityList = new ArrayList<>();
                    // Empty text skips the query, so clearing the field gives an empty list and
                    // shows the no-result text instead of keeping old matches.
                    if (!TextUtils.isEmpty(s)) {
                        // The query runs on the UI thread on every keystroke; typing "Li" runs it
                        // once for "L" and once for "Li".
                        patientEntityList.addAll(PatientDao.patientQueryByName2(SearchMemberActivity.this, s.toString()));
                    }
                    // Only one of the two views is visible at a time: any match shows the list,
                    // and zero matches show the text.
                    if (patientEntityList.size() > 0) {
                        mTextView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mTextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    // The list is replaced before notifyDataSetChanged so the ListView redraws
                    // from the new results.
                    mAdapter.setDataList(patientEntityList);
                    mAdapter.notifyDataSetChanged();
                } else if (TYPE_DOCTOR_SHOW.equals(type)) {
                } else {
                    LogDebug.e("type 错误");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_search_activity, getMyRootView(), false);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (TYPE_PATIENT_SHOW.equals(type)) {
            /**
             * 通讯录搜索跳转页面
             */
            PatientItem entity = mAdapter.getItem(position);
            // This screen stays on the back stack under the case page, so going back returns to
            // the search.
            Intent intent = PatientCaseActivity.getStartIntentForCreate(parent.getContext(), entity.getRelaid());
            startActivity(intent);
        } else if (TYPE_PATIENT_SELECT.equals(type)) {
            /**
             * 选择患者搜索，返回所选患者
             */
            PatientItem entity = mAdapter.getItem(position);
            Intent intent = new Intent();
            // The caller gets a PatientEntity under DATA, not the PatientItem the list holds.
            intent.putExtra(DATA, PatientEntity.convertItem(entity));
            setResult(RESULT_OK, intent);
            finish();
            // Passing zero for both animations closes the screen with no transition.
            overridePendingTransition(0, 0);

        } else if (TYPE_DOCTOR_SHOW.equals(type)) {
        } else {
            LogDebug.e("type 错误");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a child screen is passed on with no data and this screen closes; any
        // other result code is ignored.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            back();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through back() so the keyboard is hidden before finishing.
        back();
    }

    private void back() {
        // The window token of the edit text is needed to hide the keyboard; done before finish so
        // it does not stay over the previous screen.
        inputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0); //隐藏键盘
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Has an effect only on KitKat or later; earlier versions get no padding. It needs
     * mRootLayout, which is set in initView.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setPadding(int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootLayout.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Binds each PatientItem from the search results to one row layout.
     */
    static class SearchListViewAdapter extends AdapterBase<PatientItem> {

        private ResizeOptions options;

        SearchListViewAdapter(List<PatientItem> dataList, Context context) {
            super(dataList, context);
            // One 48x48 dp resize setting, made once and used for every avatar request.
            options = ResizeOptionsUtils.createWithDP(context, 48, 48);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused; each view below is set in both branches so a reused row keeps no
            // state from its previous patient.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_list_group_item_new, parent, false);
            }

            PatientItem item = getDataList().get(position);

            // The new-patient badge shows only when isnew is exactly 1.
            convertView.findViewById(R.id.user_new).setVisibility(1 == item.getIsnew() ? View.VISIBLE : View.GONE);
            SimpleDraweeView img_patient_icon_one = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
            FrescoImageLoader.displayImagePublic(img_patient_icon_one, item.getAvatar(), options, options);

            TextView text_patient_name_one = (TextView) convertView.findViewById(R.id.user_name);
            // Names over six characters are cut to six plus an ellipsis: a nine-character name
            // shows its first six followed by "…". Null or empty names fall through to the else
            // branch.
            if (!TextUtils.isEmpty(item.getName()) && item.getName().length() > 6) {
                text_patient_name_one.setText(String.format("%s…", item.getName().substring(0, 6)));
            } else {
                text_patient_name_one.setText(item.getName());
            }

            TextView text_patient_gender_one = (TextView) convertView.findViewById(R.id.user_gender);
            // The gender view is enabled only for gender "1"; any other value, null included,
            // disables it. Its text is the age.
            text_patient_gender_one.setEnabled("1".equals(item.getGender()));
            text_patient_gender_one.setText(item.getAge());


            TextView hint = (TextView) convertView.findViewById(R.id.hint);

            // The remark line is shown with its text when present, otherwise removed from the
            // layout.
            if (!TextUtils.isEmpty(item.getRemark())) {
                hint.setVisibility(View.VISIBLE);
                hint.setText(item.getRemark());
            } else {
                hint.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
