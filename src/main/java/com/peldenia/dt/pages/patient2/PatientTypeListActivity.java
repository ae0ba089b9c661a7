/*
 * Shows patients from the local database in a list, with a slide-in panel of patient tags for
 * filtering. initView binds MyAdapter to the list and builds the filter panel, which is inflated
 * once and added hidden to the root view. The action bar's right icon animates the panel in, and
 * its cancel controls animate it out. Tags arrive asynchronously from PatientDao.getTags; choosing
 * one reloads the list with that tag's patients through obtainDataFromListLocalDB, while confirm
 * and onResume reload every patient. Tapping a row opens PatientCaseActivity for that patient.
 */
package com.peldenia.dt.pages.patient2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 介绍： 患者类型列表
 */
public class PatientTypeListActivity extends BaseActionBarActivity {


    private ListView list_view;
    /**
     * Backing list for MyAdapter; each reload replaces this reference rather than refilling it, so
     * the adapter must be handed the new list every time.
     */
    private List<PatientEntity> listPatients = new ArrayList<PatientEntity>();
    private RelativeLayout filterView;
    private MyAdapter adapter;
    private ListView labelList;
    private TextView textViewCancel;
    private TextView textViewConfirm;
    private TextView text_type;
    /**
     * Read from the PATIENT_TYPE extra and turned into the filter panel's heading by
     * getPatientType.
     */
    private String type;//类型
    /**
     * Read from the "REFERRALID" intent extra.
     */
    private String referralId;
    public static final String PATIENT_TYPE = "PATIENT_TYPE";//类型
    public static final String TYPE_CONSULT = "consult";//类型  咨询
    public static final String TYPE_SURGERY = "surgery";//类型  手术
    public static final String TYPE_FOLLOWUP = "followup";//类型  随访
    public static final String TYPE_OTHER = "other";//类型  其他
    public static final String TYPE_REFERRALID = "TYPE_OTHER_TYPE";


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_type_list_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        type = getIntent().getStringExtra(PATIENT_TYPE);
        referralId = getIntent().getStringExtra("REFERRALID");

    }

    /**
     * Resets the list to all patients and binds a fresh MyAdapter. obtainDataFromListLocalDB runs
     * first because it writes into the current adapter, which must already exist; the new adapter
     * then takes the list it just loaded.
     */
    private void clearPreconditions() {
        obtainDataFromListLocalDB("");
        adapter = new MyAdapter(listPatients, PatientTypeListActivity.this);
        list_view.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        super.initView();
        list_view = (ListView) findViewById(R.id.list_view);
        setMyActionBarTitle("患者列表");
        setMyImageViewRight(R.drawable.ic_patient_filter);
        adapter = new MyAdapter(listPatients, PatientTypeListActivity.this);
        list_view.setAdapter(adapter);
        initFilterView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every patient each time the screen resumes, so a tag filter chosen earlier is
        // not kept after leaving and coming back.
        obtainDataFromListLocalDB("");
    }

    /**
     * The right action-bar image set in initView is the filter icon; tapping it slides the panel
     * in.
     */
    public void clickMyRightView() {
        super.clickMyRightView();
        showFilterView();
    }

    /**
     * Makes the panel visible as the slide-in starts and dims its background to half-transparent
     * black (alpha 0x7f) only once the animation has ended.
     */
    private void showFilterView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setBackgroundColor(0x7f000000);
            }
        });
        filterView.startAnimation(animation);
    }

    /**
     * An empty gid loads every patient; any other value loads only the patients with that tag id.
     * The current list is cleared first, so if getPatients throws SQLException the cleared list is
     * what reaches the adapter and no rows are shown. adapter must be non-null here, so this may
     * run only after initView has created it.
     */
    private void obtainDataFromListLocalDB(final String gid) {
        listPatients.clear();
        if (TextUtils.isEmpty(gid)) {
            try {
                listPatients = PatientDao.getPatients(getApplicationContext());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            listPatients = PatientDao.getPatientsByTagId(getApplicationContext(), gid);
        }
        adapter.setDataList(listPatients);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors showFilterView: the dim is removed as soon as the slide-out starts, and the panel
     * becomes GONE only at the end, after which it no longer takes touches.
     */
    private void hideFilterView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
            }
        });
        filterView.startAnimation(animation);
    }

    /**
     * setTagAdapter is started before labelList is looked up. This works because its results are
     * delivered on the main thread through observeOn, so they cannot arrive until this method has
     * returned on that same thread.
     */
    private void initFilterView() {
        setTagAdapter();
        filterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.patient_patient_filter,
                null);
        textViewCancel = (TextView) filterView.findViewById(R.id.textView_cancel);
        textViewConfirm = (TextView) filterView.findViewById(R.id.textView_confirm);
        text_type = (TextView) filterView.findViewById(R.id.text_type);
        labelList = (ListView) filterView.findViewById(R.id.listView);
        text_type.setText(getPatientType(type));
        // Stays hidden until the filter icon is tapped; it is attached to the activity's root
        // view.
        filterView.setVisibility(View.GONE);
        getMyRootView().addView(filterView);
        // Tapping the lay_cancle area closes the panel, the same as the cancel text.
        filterView.findViewById(R.id.lay_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFilterView();
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFilterView();
            }
        });
        textViewConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm drops any tag filter and shows all patients again before the panel
                // closes.
                clearPreconditions();
                hideFilterView();
            }
        });
    }

    /**
     * 获取类型
     */
    private String getPatientType(String type) {
        // Maps the type key to its label and appends "患者". For example, "surgery" gives "手术患者"; a
        // key that matches none of the four constants leaves the label empty, so only "患者" is
        // returned.
        String typeSting = "";
        switch (type) {
            case TYPE_CONSULT:
                typeSting = "咨询";
                break;
            case TYPE_SURGERY:
                typeSting = "手术";
                break;
            case TYPE_FOLLOWUP:
                typeSting = "随访";
                break;
            case TYPE_OTHER:
                typeSting = "其他";
                break;
        }
        return typeSting + "患者";
    }


    /**
     * Loads the tags on an IO thread and handles them on the main thread, registering the
     * subscription through addSubscription. hideLoadingView runs on completion and on error alike.
     */
    private void setTagAdapter() {
        addSubscription(PatientDao.getTags(PatientTypeListActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(
                            List<PatientTagItem> patientTagItems) {
                        // Drops tags of type 1 from the list in place. After each removal i steps
                        // back, so the element that shifted into slot i is checked too: with
                        // [A(type 1), B], A is removed at i=0, i becomes -1, and the next pass
                        // checks B at index 0.
                        for (int i = 0; i < patientTagItems.size(); i++) {
                            if (patientTagItems.get(i).type == 1) {
                                patientTagItems.remove(i);
                                i--;
                            }
                        }
                        // When no tags remain, the label list keeps whatever adapter it already
                        // had.
                        if (patientTagItems != null && patientTagItems.size() > 0) {
                            TagAdapter adapter = new TagAdapter(patientTagItems);
                            labelList.setAdapter(adapter);
                        }
                    }
                }));
    }

    /**
     * Adapter for the filter panel's tag list; each row shows the tag name and its count in
     * parentheses, so a num of 5 shows "(5)".
     */
    private class TagAdapter extends BaseAdapter {
        private List<PatientTagItem> tagList;
        private TextView textViewTag;
        private TextView textViewNumber;
        private RelativeLayout relativeLayout;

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
            // Recycled rows are reused as they are. The click listener is replaced on every bind,
            // so a recycled row opens the tag it now shows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.patient_tag_list_item, null);
            }
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bg);
            textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            textViewNumber = (TextView) convertView.findViewById(R.id.textView_number);
            final PatientTagItem entity = tagList.get(position);
            textViewTag.setText(entity.tagname);
            textViewNumber.setText("(" + entity.num + ")");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a tag closes the panel and reloads the list with only that tag's
                    // patients.
                    hideFilterView();
                    obtainDataFromListLocalDB(entity.tagid);
                }
            });
            return convertView;
        }
    }

    public class MyAdapter extends AdapterBase<PatientEntity> {

        protected MyAdapter(List<PatientEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.patient_type_list_item, parent,
                        false);
            }
            AsyncCircleImageView patient_item_photo = (AsyncCircleImageView) obtainViewFromViewHolder(
                    convertView, R.id.patient_item_photo);
            TextView patient_main_name = (TextView) obtainViewFromViewHolder(convertView,
                    R.id.patient_main_name);
            TextView patient_main_time = (TextView) obtainViewFromViewHolder(convertView,
                    R.id.patient_main_time);
            TextView patient_age_sex = (TextView) obtainViewFromViewHolder(convertView,
                    R.id.patient_age_sex);
            ImageView image_new = (ImageView) obtainViewFromViewHolder(convertView,
                    R.id.image_new);
            final PatientEntity entity = getDataList().get(position);
            patient_main_name.setText(entity.getName());
            setWebImageViewAvatar(patient_item_photo, entity.getPhoto());
            // A patient without a time gets empty text, so a recycled row does not keep the
            // previous patient's time.
            if (entity.getTime() != null) {
                String timeString = DateUtil.getAnswerTimeDisplay(entity.getTime());
                patient_main_time.setText(timeString);
            } else {
                patient_main_time.setText("");
            }
            // An isNew of 1 shows the new badge. INVISIBLE rather than GONE keeps the badge's
            // space, so the row layout does not shift.
            if (entity.getIsNew() == 1) {
                image_new.setVisibility(View.VISIBLE);
            } else {
                image_new.setVisibility(View.INVISIBLE);
            }
            patient_age_sex.setText(entity.getAge());
            // A sex of "1" gets the boy box style; any other value gets the girl style. Both
            // branches set the background and the text colour, so a recycled row is fully
            // restyled.
            if (entity.getSex().equals("1")) {
                patient_age_sex.setBackgroundResource(R.drawable.boy_box_image);
                patient_age_sex.setTextColor(getResources().getColor(R.color.boy_box_color));
            } else {
                patient_age_sex.setBackgroundResource(R.drawable.gril_box_image);
                patient_age_sex.setTextColor(getResources().getColor(R.color.girl_box_color));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the case screen for this row's patient, identified by its rId.
                    Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(),
                            entity.getrId());
                    startActivity(intent);
                }
            });
            return convertView;

        }

        /**
         * Passes the default portrait drawable along with the avatar URL to the image view's
         * loader.
         */
        public void setWebImageViewAvatar(AsyncCircleImageView webImageView,
                                          String avatarUrl) {
            webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
        }

    }
}
