/*
 * Lets the user build a follow-up filter and submit it to a result screen. It collects start
 * month, age bracket, gender and template through dialogs, and two flags through switches.
 * initView looks up the views and resets the FollowUpFilterEntity. It then builds the date and
 * gender dialogs at once, while the age and template dialogs are built only when their network
 * lists arrive, so those two can still be null. Dialog callbacks write straight into the shared
 * entity field. The submit button copies the switch states into the entity and starts the result
 * activity; a returned IS_FINISH result closes this screen as well.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.FollowUpDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.TemplateListEntity;
import com.peldenia.dt.entities.visit.FollowUpAgeBracket;
import com.peldenia.dt.entities.visit.FollowUpFilterEntity;
import com.peldenia.dt.widgets.picker.FollowUpDatePicker;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访筛选
 */

public class FollowUpFilterActivity extends BaseActionBarActivity implements View.OnClickListener {
    private LinearLayout llFollowUpBeginDate;
    private LinearLayout llFollowUpPatientAge;
    private LinearLayout llFollowUpPatientGender;
    private LinearLayout llFollowUpTemplate;
    private TextView tvDateSelectStatus;
    private TextView tvAgeSelectStatus;
    private TextView tvGenderSelectStatus;
    private TextView tvTemplateSelectStatus;
    private Switch swFollowUpIsException;
    private Switch swFollowUpOverdue;
    private Button btnFollowUpFilter;
    /**
     * The date and gender dialogs always exist after initView; ageOptions and templateOptions stay
     * null until their request succeeds, so every use of them checks for null.
     */
    private MaterialDialog beginDatePicker, ageOptions, genderOptions, templateOptions;
    /**
     * Holds the filter being built; reset replaces it with a new object, and the dialog callbacks
     * still write into the new one because they read the field each time.
     */
    private FollowUpFilterEntity followUpFilterEntity;
    private static final int NOT_FINISH = 504;
    /**
     * Result code that, when returned by the result activity, makes this filter screen finish too.
     */
    private static final int IS_FINISH = 505;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_follow_up_filter, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("筛选");
        showMyLeftView();
        setMyTextViewRight("重置");

        llFollowUpBeginDate = (LinearLayout) findViewById(R.id.ll_follow_up_begin_date);
        llFollowUpPatientAge = (LinearLayout) findViewById(R.id.ll_follow_up_patient_age);
        llFollowUpPatientGender = (LinearLayout) findViewById(R.id.ll_follow_up_patient_gender);
        llFollowUpTemplate = (LinearLayout) findViewById(R.id.ll_follow_up_template);


        tvDateSelectStatus = (TextView) findViewById(R.id.tv_date_select_status);
        tvAgeSelectStatus = (TextView) findViewById(R.id.tv_age_select_status);
        tvGenderSelectStatus = (TextView) findViewById(R.id.tv_gender_select_status);
        tvTemplateSelectStatus = (TextView) findViewById(R.id.tv_template_select_status);

        swFollowUpIsException = (Switch) findViewById(R.id.sw_follow_up_is_exception);
        swFollowUpOverdue = (Switch) findViewById(R.id.sw_follow_up_overdue);

        btnFollowUpFilter = (Button) findViewById(R.id.btn_follow_up_filter);


        llFollowUpBeginDate.setOnClickListener(this);
        llFollowUpPatientAge.setOnClickListener(this);
        llFollowUpPatientGender.setOnClickListener(this);
        llFollowUpTemplate.setOnClickListener(this);
        btnFollowUpFilter.setOnClickListener(this);


        // Must run after the findViewById calls, because reset writes to the status text views and
        // switches; the entity must also exist before any dialog callback can fire.
        initFilterEntity();
        initDatePicker();
        initAgePicker();
        initGenderPicker();
        initTemplatePicker();
    }

    /**
     * 重置筛选实体
     */
    private void initFilterEntity() {
        followUpFilterEntity = new FollowUpFilterEntity();
        // An empty string means the criterion is not chosen; both flags start at "0", which
        // matches an unchecked switch.
        followUpFilterEntity.setStartmonth("");
        followUpFilterEntity.setIsexception("0");
        followUpFilterEntity.setIsoverdue("0");
        followUpFilterEntity.setAge("");
        followUpFilterEntity.setTemplateid("");
        followUpFilterEntity.setSex("");

        tvDateSelectStatus.setText("未选择");
        tvAgeSelectStatus.setText("未选择");
        tvGenderSelectStatus.setText("未选择");
        tvTemplateSelectStatus.setText("未选择");

        // The switches are cleared because their state is copied into the entity only on submit,
        // so a checked switch would otherwise survive a reset.
        swFollowUpIsException.setChecked(false);
        swFollowUpOverdue.setChecked(false);
    }

    /**
     * 重置
     */
    @Override
    public void clickMyTextViewRight() {
        LogDebug.i("重置");
        // The right action-bar text acts as reset, restoring the entity, the labels and the
        // switches to their initial state.
        initFilterEntity();
    }

    /**
     * 初始化随访模板
     */
    private void initTemplatePicker(){
        // Fetches the user's templates asynchronously; the dialog is created inside onNext, so
        // tapping the template row before the response arrives does nothing.
        addSubscription(FollowUpDao.mytemplatelist()
                .subscribe(new ResonseObserver<List<TemplateListEntity>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        List<TemplateListEntity> ls = new ArrayList<TemplateListEntity>();
                        // A failed request is turned into an empty list, so the user still gets
                        // the empty-list toast and an empty dialog instead of no dialog.
                        onNext(ls);
                    }


                    @Override
                    public void onNext(final List<TemplateListEntity> templateListEntities) {
                        ArrayList<String> templates = new ArrayList<>();
                        // A null or empty list shows a toast, but the dialog is still built with
                        // no items.
                        if (null != templateListEntities && templateListEntities.size() > 0) {
                            for(TemplateListEntity temp : templateListEntities){
                                templates.add(temp.getName());
                            }
                        }else{
                            ToastUtils.makeTextOnceShow(getBaseContext(),"随访列表为空");
                        }
                        templateOptions = new MaterialDialog.Builder(FollowUpFilterActivity.this)
                                .title("选择随访模板")
                                .items(templates)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        tvTemplateSelectStatus.setText(text);
                                        // The names were added in list order, so the tapped index
                                        // maps back to the same entity; tapping the third name,
                                        // for example, stores the third entity's tid.
                                        followUpFilterEntity.setTemplateid(templateListEntities.get(which).getTid());
                                    }
                                }).build();
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );



    }


    /**
     * 初始化患者性别
     */
    private void initGenderPicker() {
        ArrayList<String> genders = new ArrayList<>();
        genders.add("男");
        genders.add("女");

        genderOptions = new MaterialDialog.Builder(this)
                .title("选择性别")
                .items(genders)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The code is the position plus one: the first item gives "1" and the
                        // second gives "2".
                        followUpFilterEntity.setSex(String.valueOf(which + 1));
                        tvGenderSelectStatus.setText(text);
                        return true;
                    }
                })
                .positiveColor(getResources().getColor(R.color.background_tab_pressed))
                .positiveText("选择")
                .build();

    }

    /**
     * 初始化datepicker
     */
    private void initDatePicker() {
        beginDatePicker = new MaterialDialog.Builder(this)
                .customView(R.layout.followup_date_picker, false)
                .title("随访开始时间")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The picker is read from the custom view only when the user confirms, so
                        // cancelling leaves the previous start month unchanged.
                        FollowUpDatePicker followUpDatePicker = (FollowUpDatePicker) dialog.getCustomView().findViewById(R.id.follow_up_date_picker);
                        String selectDate = followUpDatePicker.getSelectDate();
                        tvDateSelectStatus.setText(selectDate);
                        followUpFilterEntity.setStartmonth(selectDate);
                    }
                })
                .build();
    }

    /**
     * 初始化患者年龄
     */
    private void initAgePicker() {
        // Fetches the age brackets; unlike the template list, an empty or failed result leaves
        // ageOptions null.
        addSubscription(FollowUpDao.dfollowupagebracket()
                .subscribe(new ResonseObserver<List<FollowUpAgeBracket>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        List<FollowUpAgeBracket> ls = new ArrayList<FollowUpAgeBracket>();
                        // The empty list makes onNext return early, so no age dialog is created
                        // and the age row stays inert.
                        onNext(ls);
                    }


                    @Override
                    public void onNext(final List<FollowUpAgeBracket> followUpAgeBrackets) {
                        if (null == followUpAgeBrackets || followUpAgeBrackets.size() == 0) {
                            return;
                        }

                        ArrayList<String> ages = new ArrayList<>();
                        for(FollowUpAgeBracket temp : followUpAgeBrackets){
                            ages.add(temp.getName());
                        }

                        ageOptions = new MaterialDialog.Builder(FollowUpFilterActivity.this)
                                .title("选择年龄段")
                                .items(ages)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        tvAgeSelectStatus.setText(text);
                                        // Stores the bracket's value rather than the name shown,
                                        // looked up by the same index the names were built with.
                                        followUpFilterEntity.setAge(followUpAgeBrackets.get(which).getValue());
                                    }
                                }).build();
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.ll_follow_up_begin_date:
                beginDatePicker.show();
                break;
            case R.id.ll_follow_up_patient_age:
                // 年龄段未加载成功时弹窗尚未创建
                if (ageOptions != null) {
                    ageOptions.show();
                }
                break;
            case R.id.ll_follow_up_patient_gender:
                genderOptions.show();
                break;
            case R.id.ll_follow_up_template:
                // 模板列表请求返回前弹窗尚未创建
                if (templateOptions != null) {
                    templateOptions.show();
                }
                break;
            case R.id.btn_follow_up_filter:
                // Submit reads the switch states as "1" or "0" and passes the whole entity to the
                // result screen, whose reply is handled in onActivityResult.
                if(null != followUpFilterEntity){
                    followUpFilterEntity.setIsexception(swFollowUpIsException.isChecked() ? "1" : "0");
                    followUpFilterEntity.setIsoverdue(swFollowUpOverdue.isChecked() ? "1" : "0");

                    Intent intent = FollowUpResultActivity.startFollowUpResultActivity(this, followUpFilterEntity);
                    startActivityForResult(intent, 505);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; any result other than IS_FINISH leaves this screen open
        // with the filter unchanged.
        switch (resultCode) {
            case IS_FINISH:
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the back key is pressed while any dialog is visible, all dialogs are dismissed and
        // the event is consumed, so back closes the dialog instead of the screen; the two
        // network-built dialogs are null-checked.
        if (keyCode == KeyEvent.KEYCODE_BACK && (beginDatePicker.isShowing()
                || (ageOptions != null && ageOptions.isShowing())
                || genderOptions.isShowing()
                || (templateOptions != null && templateOptions.isShowing()))) {
            beginDatePicker.dismiss();
            if (ageOptions != null) {
                ageOptions.dismiss();
            }
            if (templateOptions != null) {
                templateOptions.dismiss();
            }
            genderOptions.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
