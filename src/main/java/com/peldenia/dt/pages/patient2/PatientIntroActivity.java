/*
 * Lets the user pick one patient from the local patient list, all patients or those with one tag,
 * and refer that patient to the doctor whose user id came in the "arg_doctoruserid" extra.
 * obtainDataFromListLocalDB turns PatientDao results into TeamAndGroupPatient items with pinyin
 * sort keys, and constructDataAndShow adds one header row per first letter, sorts, and hands the
 * rows to TeamDoctorAdapter. Tapping a row, or picking a patient in SearchMemberActivity, leads to
 * dreferralPatientToDoctor: a confirm dialog, then a "dreferralpatienttodoctor" POST that finishes
 * the activity on code "000". A filter panel, built once in initFilterView and opened by the
 * action bar's right button, lists tags loaded on an io thread; choosing a tag reloads the list by
 * tag id, and confirm reloads all patients.
 */
package com.peldenia.dt.pages.patient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.intro.TeamAndGroupPatient;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientIntroActivity extends BaseActionBarActivity implements ListViewLetterIndicator.OnLetterSelectListener {

    public static final String OPERATE = "operate";
    public static final int OPERATE_CHOOSE = 100;
    public static final int OPERATE_INTRODUCE = 101;

    /**
     * 查询参数，rid int
     * <br/>
     * 患者关联ID
     */
    public static final String RID = "rid";
    public static final String DOCTOR_USERID = "doctoruserid";
    /**
     * Used as the request parameter key whose value is fixed to "1".
     */
    public static final String TYPE = "type";

    private ProgressDialog progressDialog;
    private ListView listView;
    private ListViewLetterIndicator letterIndicator;
    private TextView tvAlert;
    private TeamDoctorAdapter adapter;
    /**
     * Destination doctor for the referral: sent as destdoctoruserid and passed on to the patient
     * info screen; null if the extra is missing.
     */
    private String doctoruserid;
    private String iscreator;
    private LinearLayout mSearchLL;
    /**
     * Rebuilt from the database on every obtainDataFromListLocalDB call.
     */
    private ArrayList<TeamAndGroupPatient> patients = new ArrayList<TeamAndGroupPatient>();
    /**
     * Patient rows and letter header rows in sorted order; onLetterSelected uses its indexes as
     * list positions, which holds because the adapter is built from this same list in the same
     * order.
     */
    private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_intro_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择患者");
        setMyImageViewRight(R.drawable.patient_list_filter);
        // Read from the "arg_doctoruserid" extra, not from the DOCTOR_USERID key.
        doctoruserid = getIntent().getStringExtra("arg_doctoruserid");
        listView = (ListView) findViewById(R.id.doctor_team_listView);
        letterIndicator = (ListViewLetterIndicator) findViewById(R.id.doctor_team_liIndicator);
        letterIndicator.setOnLetterSelectListener(this);
        tvAlert = (TextView) findViewById(R.id.doctor_team_tvAlert);
        //搜索
        mSearchLL = (LinearLayout)findViewById(R.id.ll_search);
        mSearchLL.setVisibility(View.VISIBLE);
        mSearchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getApplicationContext(), SearchMemberActivity.class);
                // The search screen returns the chosen PatientEntity under "DATA", which
                // onActivityResult handles.
                intent.putExtra("type", "TYPE_PATIENT_SELECT");
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
        // An empty gid loads every patient; the filter panel is added to the root view after the
        // list is shown.
        obtainDataFromListLocalDB("");
        initFilterView();
    }

    public static final int REQUEST_SEARCH = 1;
    private static final int REQ_CODE_DOCTOR_INFO = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK search result is handled; other request codes, such as the 0 used for
        // the patient info screen, fall to default and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SEARCH:
                    PatientEntity entity = data.getParcelableExtra("DATA");
                    // Only rid, agentid and name are copied, which is all the confirm dialog and
                    // the referral request read.
                    TeamAndGroupPatient patientEntity = new TeamAndGroupPatient();
                    patientEntity.setRid("" + entity.getrId());
                    patientEntity.setAgentid(entity.getAgentId());
                    patientEntity.setName(entity.getName());
                    dreferralPatientToDoctor(patientEntity);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLetterSelected(char s) {
        showIndexText(s);
        // Every header matching the test calls setSelection, so the last match wins: the header
        // for s, or else the nearest earlier letter. With headers A, C and F, choosing 'D' ends on
        // the C header. A header is the only item whose pinyin has length 1, because patient
        // pinyin is always at least two characters.
        for (int i = 0; i < patientItems.size(); i++) {
            char iChar = patientItems.get(i).getPinYin().charAt(0);
            // The "~" header of unparsed names never passes for an uppercase letter, because '~'
            // is above 'Z' in ASCII.
            if (iChar <= s && patientItems.get(i).getPinYin().length() == 1) {
                listView.setSelection(i);
            }
        }
    }

    @Override
    public void onLetterCanceled() {
        hideIndexText();
    }

    private void hideIndexText() {
        tvAlert.setVisibility(View.GONE);
        tvAlert.setText("");
    }

    private void showIndexText(char s) {
        tvAlert.setVisibility(View.VISIBLE);
        tvAlert.setText("" + s);
    }

    private void obtainDataFromListLocalDB(String gid) {
        List<PatientEntity> list = null;
        // TextUtils.isEmpty is true for both null and "", so either loads all patients; any other
        // value is treated as a tag id.
        if (TextUtils.isEmpty(gid)) {
            try {
                list = PatientDao.getPatients(getApplicationContext());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            list = PatientDao.getPatientsByTagId(getApplicationContext(), gid);
        }
        patients.clear();
        for (PatientEntity healthPatient : list) {
            TeamAndGroupPatient item = new TeamAndGroupPatient();
            // The name is uppercased before conversion; per the comment below, an empty result
            // means no pinyin could be parsed.
            String pinYin = PinyinUtil.getInstance().getPingYin(healthPatient.getName().toUpperCase());
            //取第一个字的拼音
            if (pinYin.length() == 0) {//解析不出拼音
                item.setFirstChar("#");
                // "~~" sorts after all letter keys, so unparsed names and their "#" header go to
                // the end of the list.
                item.setPinYin("~~");
            } else {
                // The first pinyin letter, uppercased, is the section the patient is shown under.
                item.setFirstChar(String.valueOf(pinYin.charAt(0)).toUpperCase());
                // A one-letter pinyin is doubled, for example "A" becomes "AA", so that length 1
                // stays unique to header rows; onLetterSelected depends on this.
                if (pinYin.length() == 1) {
                    item.setPinYin(pinYin.toUpperCase() + pinYin.toUpperCase());
                } else {
                    item.setPinYin(pinYin.toUpperCase());
                }
            }
            item.setRid(healthPatient.getrId() + "");
            item.setName(healthPatient.getName());
            item.setSex(healthPatient.getSex());
            item.setPhoto(healthPatient.getPhoto());
            item.setRemark(healthPatient.getRemark());
            item.setAge(healthPatient.getAge());
            item.setAgentid(healthPatient.getAgentId());
            patients.add(item);
        }
        constructDataAndShow(patients);
    }

    private void constructDataAndShow(List<TeamAndGroupPatient> lists) {
        // The set removes duplicates, so exactly one header is created for each distinct first
        // character of the sort keys.
        HashSet<String> firstCharSet = new HashSet<String>();
        patientItems.clear();
        for (TeamAndGroupPatient patient : lists) {
            // The header key comes from the sort key, not FirstChar, so "#" patients produce the
            // header key "~", which still sorts next to its "~~" rows.
            firstCharSet.add(String.valueOf(patient.getPinYin().charAt(0)));
            PatientItem item = new PatientItem();
            item.setData(patient);
            item.setPinYin(patient.getPinYin());
            item.setFirstPinYinChar(patient.getFirstChar());
            // Item type 1 is a patient row and 0 a header; these match getViewTypeCount's 2 and
            // the switches in getView.
            item.setItemType(1);
            patientItems.add(item);
        }
        for (String index : firstCharSet) {
            PatientItem item = new PatientItem();
            item.setPinYin(index);
            // The "~" header is shown as "#".
            if (index.equalsIgnoreCase("~")) {
                item.setFirstPinYinChar("#");
            } else {
                item.setFirstPinYinChar(index);
            }
            item.setItemType(0);
            patientItems.add(item);
        }
        // A case-insensitive comparison decides the order, and a case-sensitive comparison breaks
        // ties. A header key is a prefix of its patients' keys, so it sorts right before them, for
        // example "A" < "AN" < "AO" < "B".
        Collections.sort(patientItems, new Comparator<PatientItem>() {
            @Override
            public int compare(PatientItem lhs, PatientItem rhs) {
                int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
                if (res == 0) {
                    res = lhs.getPinYin().compareTo(rhs.getPinYin());
                }
                return res;
            }

        });
        // A new adapter is built on every reload, and addData copies patientItems into it.
        adapter = new TeamDoctorAdapter();
        adapter.addData(patientItems);
        listView.setAdapter(adapter);
    }

    private class TeamDoctorAdapter extends BaseAdapter {
        /**
         * A separate copy from the activity's patientItems, filled by addData.
         */
        private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();

        public TeamDoctorAdapter() {
        }

        public void addData(ArrayList<PatientItem> patientItems) {
            this.patientItems.clear();
            this.patientItems.addAll(patientItems);
        }

        @Override
        public int getCount() {
            return patientItems != null ? patientItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return patientItems != null ? patientItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The ListView hands getView only a convertView of the same type, so the holder found by
         * getTag matches the holder class chosen there.
         */
        @Override
        public int getItemViewType(int position) {
            PatientItem patientItem = patientItems.get(position);
            return patientItem.getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PatientItem patientItem = patientItems.get(position);
            int itemType = patientItem.getItemType();
            DoctorViewHolder doctorHolder = null;
            IndexViewHolder indexHolder = null;
            // A new row gets its layout and holder for its type, and the holder is stored as the
            // tag for reuse.
            if (convertView == null) {
                switch (itemType) {

                    case 0:
                        indexHolder = new IndexViewHolder();
                        convertView = LayoutInflater.from(PatientIntroActivity.this).inflate(R.layout.patient_main_list_index_item, parent, false);
                        indexHolder.text = (TextView) convertView.findViewById(R.id.patient_main_index_tvName);
                        convertView.setTag(indexHolder);
                        break;
                    case 1:
                        doctorHolder = new DoctorViewHolder();
                        convertView = LayoutInflater.from(PatientIntroActivity.this).inflate(R.layout.doctor_contact_item, parent, false);
                        doctorHolder.image = (AsyncCircleImageView) convertView.findViewById(R.id.doctor_contact_portrait);
                        doctorHolder.text = (TextView) convertView.findViewById(R.id.doctor_item_name);
                        doctorHolder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
                        doctorHolder.type = (TextView) convertView.findViewById(R.id.doctor_item_infocount);
                        doctorHolder.tvDepartment = (TextView) convertView.findViewById(R.id.doctor_item_department);
                        convertView.setTag(doctorHolder);
                        break;
                }
            } else {
                switch (itemType) {
                    case 0:
                        indexHolder = (IndexViewHolder) convertView.getTag();
                        break;
                    case 1:
                        doctorHolder = (DoctorViewHolder) convertView.getTag();
                        break;
                }
            }

            switch (itemType) {
                case 0:
                    indexHolder.text.setText((patientItem.getFirstPinYinChar()));
                    break;
                case 1:
                    final TeamAndGroupPatient item = (TeamAndGroupPatient) patientItem.getData();
                    doctorHolder.text.setText(item.getName());
                    doctorHolder.tvHospital.setText(item.getRemark());
                    String sex;
                    // Sex "1" shows 男; any other value shows 女.
                    if(item.getSex().equals("1")){
                        sex = "男";
                    }else{
                        sex = "女";
                    }
                    doctorHolder.tvDepartment.setText(sex + "\t" + item.getAge());
                    // Tapping the avatar opens the patient info screen with the patient's details,
                    // while tapping elsewhere on the row (set just below) starts the referral.
                    doctorHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            Intent intent = new Intent(PatientIntroActivity.this, PatientInfoActivity_.class);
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
                    // A new ClickListener is bound each time, so a recycled row refers the patient
                    // now at its position.
                    convertView.setOnClickListener(new ClickListener(item));
                    setWebImageViewAvatar(doctorHolder.image, item.getPhoto());
                    break;
            }
            return convertView;
        }

        class ClickListener implements View.OnClickListener {
            TeamAndGroupPatient itemEntity = null;

            public ClickListener(TeamAndGroupPatient doctorGroupEntity) {
                this.itemEntity = doctorGroupEntity;
            }

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dreferralPatientToDoctor(itemEntity);
            }

        }

        class IndexViewHolder {
            TextView text;
        }

        class DoctorViewHolder {
            AsyncCircleImageView image;
            TextView text;
            TextView tvHospital;
            TextView type;
            TextView tvDepartment;
        }

        /**
         * Uses default_list_user_portrait_ic as the default image for the URL load.
         */
        public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
            webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
        }
    }

    /**
     * The referral needs explicit confirmation: "要介绍" clears the dialog and sends the request, and
     * "点错了" only clears the dialog.
     */
    private void dreferralPatientToDoctor(final TeamAndGroupPatient itemEntity) {
        showPromptDialog("介绍患者", "是否介绍'" + itemEntity.getName() + "'患者给该医生？", "要介绍", "点错了", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
                SendMessageForPatientEntity item = new SendMessageForPatientEntity();
                item.setRid(itemEntity.getRid());
                item.setAgentid(itemEntity.getAgentid());
                // The destination is always the doctor id read from the launching intent,
                // whichever patient is chosen.
                item.setDestdoctoruserid(doctoruserid);
                obtainDataFromDreferralPatientToDoctor(item);
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
            }
        });
    }

    /**
     * 请求：rela方式：dreferralpatienttodoctor
     * <br/>
     */
    private void obtainDataFromDreferralPatientToDoctor(SendMessageForPatientEntity params) {
        // The request sends rid, agentid, destdoctoruserid and a fixed type of "1".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(RID, params.getRid());
        paramsMap.put("agentid", params.getAgentid());
        paramsMap.put("destdoctoruserid", params.getDestdoctoruserid());
        paramsMap.put(TYPE, "1");
        // Posted to the app/v2/urela path under the server prefix, with method name
        // "dreferralpatienttodoctor"; the response body is typed as Object because only code and
        // msg are read.
        httpPost(Config.getServerUrlPrefix() + "app/v2/urela", "dreferralpatienttodoctor", paramsMap, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading view is shown in onStart and hidden in onFinish, so it covers the
                // whole request.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String relaValue, ResponseParams<Object> response) {
                super.onSuccess(relaValue, response);
                // Code "000" shows a success toast and closes the screen; any other code shows the
                // server's msg and stays, so the user can pick again.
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

    private RelativeLayout filterView;
    private TextView text_type;
    private TextView textViewCancel;
    private TextView textViewConfirm;
    private ListView labelList;

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        showFilterView();
    }

    /**
     * Slides the panel in; it becomes visible when the animation starts, and the half-transparent
     * black backdrop (0x7F000000 ARGB) is added only when the animation ends.
     */
    private void showFilterView() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.filter_right_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                filterView.setBackgroundColor(0x7F000000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        filterView.startAnimation(anim);

    }

    private void initFilterView() {
        // Inflated once, hidden, and added to the root view, so showFilterView and hideFilterView
        // only change visibility and animation.
        filterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.patient_patient_filter, null);
        textViewCancel = (TextView) filterView.findViewById(R.id.textView_cancel);
        textViewConfirm = (TextView) filterView.findViewById(R.id.textView_confirm);
        text_type = (TextView) filterView.findViewById(R.id.text_type);
        labelList = (ListView) filterView.findViewById(R.id.listView);
        text_type.setText("");

        filterView.setVisibility(View.GONE);
        getMyRootView().addView(filterView);

        // Tapping the lay_cancle area and tapping the cancel text both close the panel without
        // changing the list.
        filterView.findViewById(R.id.lay_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideFilterView();
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideFilterView();
            }
        });

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirm clears any tag filter by reloading all patients.
                clearPreconditions();
                hideFilterView();
            }
        });

        // Tags are loaded on an io thread and delivered on the main thread; addSubscription
        // registers the subscription with the base activity.
        addSubscription(PatientDao.getTags(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<List<PatientTagItem>>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(final List<PatientTagItem> patientTagItems) {
                        //  把没有标签的删掉
                        for (int i = 0; i < patientTagItems.size(); i++){
                            if (patientTagItems.get(i).type == 1){
                                patientTagItems.remove(i);
                                i--;
                            }
                        }
                        // An adapter is set only if tags remain; otherwise the panel list has no
                        // adapter set here.
                        if (patientTagItems != null && patientTagItems.size() > 0) {
                            TagAdapter adapter = new TagAdapter(patientTagItems);
                            labelList.setAdapter(adapter);
                        }
                    }
                }));

    }

    /**
     * Resets the list to all patients.
     */
    private void clearPreconditions() {
        obtainDataFromListLocalDB("");
    }

    private class TagAdapter extends BaseAdapter {

        /**
         * Holds the list it was given as is, so getCount and getView read the filtered tags from
         * onNext.
         */
        private List<PatientTagItem> tagList;
        /**
         * These three fields are reassigned on every getView and hold the most recently bound
         * row's views.
         */
        private RelativeLayout relativeLayout;
        private TextView textViewTag;
        private TextView textViewNumber;

        public TagAdapter(List<PatientTagItem> patientTagItems) {
            this.tagList = patientTagItems;
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @Override
        public Object getItem(int position) {
            return tagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; recycled rows are rebound with findViewById on each
                // call.
                convertView = getLayoutInflater().inflate(R.layout.patient_tag_list_item, null);
            }
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bg);
            textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            textViewNumber = (TextView) convertView.findViewById(R.id.textView_number);

            final PatientTagItem entity = tagList.get(position);
            textViewTag.setText(entity.tagname);
            // The tag's num is shown in parentheses next to its name.
            textViewNumber.setText("(" + entity.num + ")");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Choosing a tag closes the panel and reloads the list with only patients
                    // carrying that tag id.
                    hideFilterView();
                    obtainDataFromListLocalDB(entity.tagid);
                }
            });

            return convertView;
        }
    }

    /**
     * 隐藏筛选器
     */
    private void hideFilterView() {
        // The reverse of showFilterView: the backdrop is cleared as the slide-out starts, and GONE
        // at the end keeps the hidden panel from taking touches.
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.filter_right_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        filterView.startAnimation(anim);
    }
}
