/*
 * Lets a doctor switch a free consultation service on or off and edit its start date, end date and
 * daily patient limit, then posts those settings to the server. onCreate reads the service item
 * from the intent extras, and setContent fills three text views from it and copies each shown
 * value into the old* fields; onBackPressed compares the current text with those values to decide
 * whether to ask about saving. Clicks go through onClick: the toggle posts only an open flag, the
 * submit button validates all three fields, the date rows open pickers, and the people row starts
 * another activity whose result updates the limit text. Both save paths end in the one-argument
 * commitFreeService, whose callback either updates the panel or finishes the activity, depending
 * on whether an open flag was sent.
 */
package com.peldenia.dt.pages.userspace;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.entities.FreeServiceClinicsetting;
import com.peldenia.dt.entities.UserServiceProDuctOpen;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.DateUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 医生图文义诊设置界面
 * 
 */
public class ObligationServiceSettingActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Open/closed toggle; its checked state decides whether a back press prompts at all.
     */
    private CheckBox mCheckBox;
    private LinearLayout llSettingLayout, llStartDate, llEndDate, llLimitPeople;
    private TextView tvStartDate, tvEndDate, tvLimitPeople;
    /**
     * Shown in tvEndDate when there is no end date; commitFreeService turns it back into an empty
     * end date before posting.
     */
    private final String endDateShow = "不限日期";
    /**
     * Inclusive bounds on the daily limit, checked only when the full settings are submitted.
     */
    private final int minPeopleCount = 1, maxPeopleCount = 99;
    private Button mButton;
    // 当前选择的服务
    private DoctorPreServiceProductEntity item;
    // 选择时间的dialog用的tag
    public static final String DATEPICKER_TAG = "datepicker";
    // 选择截止时间的dialog用的tag
    public static final String DATA_CHOOSE_DIALOG = "data_choose_dialog";
    // 意诊人数请求码
    private static final int ACTIVITY_OBLIGATION_COUNT_PEOPLE_RESULT = 1000;
    // 如果是关闭服务，那么结束当前页面
    private boolean isCloseService = false;
    /**
     * Text of the three views as loaded from item, so that onBackPressed can tell whether anything
     * was edited.
     */
    private String oldStartDate = "", oldEndDate = "", oldLimitPeople = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // item is read before setContent, which fills the views from it; with no extras item stays
        // null and setContent leaves the views empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = (DoctorPreServiceProductEntity)bundle.getSerializable("serviceItem");
        }
        super.onCreate(savedInstanceState);
        setContent();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_obligation_setting_activity, null);
    }

    @Override
    public void onBackPressed() {
        // Current view text, compared below with the old* values to detect unsaved edits.
        String starDateStr = tvStartDate.getText().toString();
        String endDateStr = tvEndDate.getText().toString();
        String limitPeopleStr = tvLimitPeople.getText().toString();
        // Only an open service can prompt; with the toggle off, back behaves normally.
        if (mCheckBox.isChecked()) {
            // Checks the item's stored dates, not the text views: if the saved record has neither
            // date, no period was ever set, so the dialog offers to go set one or to leave, and
            // leaving closes the service.
            if (TextUtils.isEmpty(item.getStartdate()) && TextUtils.isEmpty(item.getEnddate())) {
                DialogUtils.showPromptDialog(this, "消息", "您还没有设置日期哟~\n确定要返回吗？", "去设置", "直接返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The first button only dismisses the dialog, so the user stays on
                                // the page to pick dates.
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface arg0, int arg1) {
                                VdsAgent.onClick(this, arg0, arg1);
                                arg0.dismiss();
                                // Posts isopen "0" with no dates; isCloseService makes the success
                                // callback return RESULT_OK and finish instead of just hiding the
                                // panel.
                                FreeServiceClinicsetting freeServiceClinicsetting = new FreeServiceClinicsetting();
                                freeServiceClinicsetting.setIsopen("0");
                                freeServiceClinicsetting.setSid(item.getSid());
                                commitFreeService(freeServiceClinicsetting);
                                isCloseService = true;
                            }
                        }, false);
            } else {
                // If the text is unchanged, for example oldLimitPeople "5人" and the view still
                // "5人", there is nothing to save; picking 6 gives "6人" and the save prompt
                // appears.
                if (starDateStr.equals(oldStartDate) && endDateStr.equals(oldEndDate) && limitPeopleStr.equals(oldLimitPeople)) {
                    super.onBackPressed();
                } else {
                    DialogUtils.showPromptDialog(this, "提示", "是否保存本次编辑", "保存", "不保存", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            // Saving goes through the validating commitFreeService; it sends no
                            // isopen, so on success the callback finishes the page.
                            commitFreeService();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface arg0, int arg1) {
                            VdsAgent.onClick(this, arg0, arg1);
                            arg0.dismiss();
                            // Not saving finishes without posting anything.
                            ObligationServiceSettingActivity.this.finish();
                        }
                    }, false);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finds the views, sends every clickable one to onClick, then fills the views from item. Each
     * displayed value is also stored in its old* field, so an untouched screen compares equal on
     * back.
     */
    private void setContent() {
        mCheckBox = (CheckBox)findViewById(R.id.mTogBtn);
        llSettingLayout = (LinearLayout)findViewById(R.id.ll_setting_layout);
        llStartDate = (LinearLayout)findViewById(R.id.ll_start_date);
        llEndDate = (LinearLayout)findViewById(R.id.ll_end_date);
        llLimitPeople = (LinearLayout)findViewById(R.id.ll_every_people_count);

        tvStartDate = (TextView)findViewById(R.id.tv_start_date);
        tvEndDate = (TextView)findViewById(R.id.tv_end_date);
        tvLimitPeople = (TextView)findViewById(R.id.tv_limit_people_count);
        mButton = (Button)findViewById(R.id.tijiao);
        mButton.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        llStartDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
        llLimitPeople.setOnClickListener(this);
        if (item != null) {
            // isopen "1" shows the panel and checks the toggle; any other value hides the panel
            // and leaves the toggle in its layout default.
            if (item.getIsopen().equals("1")) {
                displayInfo(true);
                mCheckBox.setChecked(true);
            } else {
                displayInfo(false);
            }

            if (!TextUtils.isEmpty(item.getStartdate())) {
                Date newDate;
                String fmDate = "";
                try {
                    // Dates arrive as epoch-millisecond strings and are formatted with
                    // DateUtil.getYYYYMMDD; if parsing fails, fmDate stays "", so both the view
                    // and the old value are left empty.
                    newDate = new Date(Long.parseLong(item.getStartdate()));
                    fmDate = DateUtil.getYYYYMMDD(newDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oldStartDate = fmDate;
                tvStartDate.setText(fmDate);
            }
            if (!TextUtils.isEmpty(item.getEnddate())) {
                Date newDate;
                String fmDate = "";
                try {
                    newDate = new Date(Long.parseLong(item.getEnddate()));
                    fmDate = DateUtil.getYYYYMMDD(newDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oldEndDate = fmDate;
                tvEndDate.setText(fmDate);
            } else if (TextUtils.isEmpty(item.getEnddate()) && !TextUtils.isEmpty(item.getStartdate())) {
                oldEndDate = endDateShow;
                tvEndDate.setText(endDateShow);
            }
            // The limit is shown with a one-character "人" suffix; later code strips exactly the
            // last character to get the number back, so the suffix must stay one character long.
            if (!TextUtils.isEmpty(item.getLimitnum())) {
                oldLimitPeople = item.getLimitnum() + "人";
                tvLimitPeople.setText(item.getLimitnum() + "人");
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("图文义诊");
    }

    @Override
    public void clickMyLeftView() {
        // The action bar's left button goes through the same unsaved-edit checks as the back key.
        onBackPressed();
    }

    /**
     * 检查截至时间是否比当前时间早
     */
    private boolean checkEndDate(String endDate) {
        // An empty end date (open-ended) passes. Otherwise the text is parsed as midnight of that
        // day, and the check fails only when now is more than 24 hours past it: an end date of
        // today passes all day, while yesterday fails from just after today's midnight. Text that
        // cannot be parsed also fails.
        boolean isYes = true;
        if (!TextUtils.isEmpty(endDate)) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date endDateObj;
            try {
                endDateObj = mDateFormat.parse(endDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return false;
            }
            long endStemp = endDateObj.getTime();
            long currStem = System.currentTimeMillis();
            if (currStem - endStemp > 24 * 60 * 60 * 1000) isYes = false;
        }
        return isYes;
    }

    /**
     * 提交义诊设置接口调用
     */
    private void commitFreeService() {
        // All three views must be filled. endDateShow becomes an empty end date, the end date must
        // not be in the past, and the limit must be within minPeopleCount..maxPeopleCount before
        // anything is posted.
        String startStr = tvStartDate.getText().toString();
        String endStr = tvEndDate.getText().toString();
        String limitPeopleStr = tvLimitPeople.getText().toString();
        // 所有选项都已选择
        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr) && !TextUtils.isEmpty(limitPeopleStr)) {
            if (endStr.equals(endDateShow)) {
                endStr = "";
            }
            if (!checkEndDate(endStr)) {
                ToastUtils.makeTextOnceShow(this, "亲～截止日期应是今天或今天以后");
            } else {
                // 去掉后面的人
                limitPeopleStr = limitPeopleStr.substring(0, limitPeopleStr.length() - 1);
                Integer peopleCount = Integer.parseInt(limitPeopleStr);
                if (peopleCount >= minPeopleCount && peopleCount <= maxPeopleCount) {
                    // A full save sets no isopen; the success callback relies on that to finish
                    // the page.
                    FreeServiceClinicsetting fscSetting = new FreeServiceClinicsetting();
                    fscSetting.setSid(item.getSid());
                    // The start and end dates are sent as the displayed date text, not as the
                    // epoch values item was loaded with.
                    fscSetting.setStartdate(startStr);
                    fscSetting.setEnddate(endStr);
                    fscSetting.setLimitnum(limitPeopleStr);
                    commitFreeService(fscSetting);
                } else {
                    ToastUtils.makeTextOnceShow(this, "保存失败，超出"+"每日人数"+"选择范围（" + minPeopleCount + "-" + maxPeopleCount + "）");
                }
            }
        } else {
            // 需要提示
            ToastUtils.makeText(getBaseContext(), "保存失败~所有选项都要选择哟！");
        }
    }

    /**
     * Posts the given setting to the duser endpoint under the action "servicefreeclinicsetting",
     * showing the loading view from onStart until onFinish. Whether the request carried isopen
     * decides how both the success and the failure branches react.
     */
    private void commitFreeService(final FreeServiceClinicsetting freeServiceClinicsetting) {
        Type listType = new TypeToken<EmptyEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "servicefreeclinicsetting", freeServiceClinicsetting, listType,
                new HttpResponseHandler<ResponseParams<UserServiceProDuctOpen>>() {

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
                    public void onSuccess(String code, ResponseParams<UserServiceProDuctOpen> data) {
                        super.onSuccess(code, data);
                        // "000" is the success code. An isopen value marks a toggle request: the
                        // panel follows the toggle and, for a close started from the back dialog,
                        // the activity returns RESULT_OK and finishes. Without isopen it was a
                        // full save, so the page finishes.
                        if (data.getCode().equals("000")) {
                            if (!TextUtils.isEmpty(freeServiceClinicsetting.getIsopen())) {
                                if (mCheckBox.isChecked()) {
                                    displayInfo(true);
                                } else {
                                    displayInfo(false);
                                }
                                if (isCloseService) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        } else {
                            // When the server rejects a toggle request, the checkbox is reverted:
                            // a sent "0" means the user had just unchecked it, so it is checked
                            // again, and a sent "1" unchecks it. The server's message is shown
                            // either way.
                            if (!TextUtils.isEmpty(freeServiceClinicsetting.getIsopen())) {
                                mCheckBox.setChecked("0".equals(freeServiceClinicsetting.getIsopen()));
                            }
                            showToast(data.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // A network failure reverts the toggle the same way, with a fixed message.
                        if (!TextUtils.isEmpty(freeServiceClinicsetting.getIsopen())) {
                            mCheckBox.setChecked("0".equals(freeServiceClinicsetting.getIsopen()));
                        }
                        showToast("保存失败~网络出现了问题！", Toast.LENGTH_SHORT);
                    }
                });
    }

    /*
     * 弹出截止时间框
     */
    private void showDateChooseDialog() {
        // The end date offers a choice: a specific date opens showDatePicker on tvEndDate, while
        // the open-ended option writes the same text as endDateShow, which commitFreeService later
        // maps to an empty end date.
        ObligationDateChoose odChoose = new ObligationDateChoose();
        ObligationDateChoose.OnItemClick onItemClick = new ObligationDateChoose.OnItemClick() {

            @Override
            public void specificDateClick() {
                showDatePicker(tvEndDate);
            }

            @Override
            public void foreverClick() {
                tvEndDate.setText("不限日期");
            }
        };
        odChoose.setOnItemClick(onItemClick);
        FragmentManager fm = getSupportFragmentManager();
        // A DialogFragment is shown through VdsAgent.showDialogFragment; otherwise the dialog's
        // own show is used. showDatePicker shows its dialog the same way.
        if (odChoose instanceof DialogFragment) {
            VdsAgent.showDialogFragment((DialogFragment) odChoose, fm, DATA_CHOOSE_DIALOG);
        } else {
            odChoose.show(fm, DATA_CHOOSE_DIALOG);
        }
    }

    /**
     * Opens a date picker limited to this year and next, preset to the date already in tvShowDate,
     * and checks each choice before writing it: the date must not be before today, and the start
     * must not be after the end.
     */
    private void showDatePicker(final TextView tvShowDate) {
        DateTimePicker.OnDateTimeChangedListener onDateTCListener = new DateTimePicker.OnDateTimeChangedListener() {

            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, long timeInMillis) {
                // Zero-pads month and day, so month 3 and day 7 become "03" and "07", giving the
                // dash-separated text that checkEndDate and the preset code below parse.
                String MONTH;
                if (month < 10) {
                    MONTH = "0" + month;
                } else {
                    MONTH = "" + month;
                }
                String DAY;
                if (day < 10) {
                    DAY = "0" + day;
                } else {
                    DAY = "" + day;
                }
                String dateStr = year + "-" + MONTH + "-" + DAY;
                String firstDate = tvStartDate.getText().toString();
                String secoundDate = tvEndDate.getText().toString();
                long sDateTime = DateUtil.getDateTime(dateStr);
                Calendar mDate = Calendar.getInstance();
                long nowDateTime = mDate.getTime().getTime();
                // Today's date is formatted and parsed back to get a date-only value; the branches
                // below reject diffTime > 0 with the "today or later" message, so a positive value
                // is what marks a chosen date before today.
                long nowNoMMDD = DateUtil.getDateTime((DateUtil.getYYYYMMDD(nowDateTime)));
                long diffTime = DateUtil.countLongTimes(nowNoMMDD, sDateTime);
                // 点击的是截至日期
                if (tvShowDate.getId() == R.id.tv_end_date) {
                    if (diffTime > 0) {
                        ToastUtils.makeText(getBaseContext(), "亲～截止日期应是今天或今天以后");
                    } else if (TextUtils.isEmpty(firstDate)) {
                        tvShowDate.setText(dateStr);
                        // 日期差大于等于0表示正确，小于0表示错误
                    } else if (DateUtil.countTimes(dateStr, firstDate) >= 0) {
                        tvShowDate.setText(dateStr);
                    } else {
                        ToastUtils.makeText(getBaseContext(), "亲～截止日期应大于开始日期");
                    }
                } else {
                    if (diffTime > 0) {
                        ToastUtils.makeText(getBaseContext(), "亲～开始日期应是今天或今天以后");
                    } else if (TextUtils.isEmpty(secoundDate)) {
                        tvShowDate.setText(dateStr);
                        // 日期差大于等于0表示正确，小于0表示错误
                    } else if (DateUtil.countTimes(secoundDate, dateStr) >= 0) {
                        tvShowDate.setText(dateStr);
                    } else {
                        ToastUtils.makeText(getBaseContext(), "亲～开始日期应小于截止日期");
                    }
                }
            }
        };
        Calendar mDate = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newDateInstance(true);
        datePickerDialog.setOnDateTimeChangedListener(onDateTCListener);
        // Only the current year and the next one can be picked.
        datePickerDialog.setYearRange(mDate.get(Calendar.YEAR), mDate.get(Calendar.YEAR) + 1);
        datePickerDialog.setNow();
        String txtDate = tvShowDate.getText().toString();
        // Preset only when the text splits into three dash-separated parts. The month is reduced
        // by 1 because Calendar months start at zero. Text such as endDateShow has no dash, so the
        // picker stays at now.
        if (!TextUtils.isEmpty(txtDate)) {
            String[] times = txtDate.split("-");
            if (times.length == 3) {
                String year = times[0];
                String month = times[1];
                String day = times[2];
                mDate.set(Calendar.YEAR, Integer.valueOf(year));
                mDate.set(Calendar.MONTH, Integer.valueOf(month) - 1);
                mDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
                datePickerDialog.setTimeDetail(mDate.getTimeInMillis());
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        if (datePickerDialog instanceof DialogFragment) {
            VdsAgent.showDialogFragment((DialogFragment) datePickerDialog, fm, DATEPICKER_TAG);
        } else {
            datePickerDialog.show(fm, DATEPICKER_TAG);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bundle bundle = new Bundle();
        bundle.putSerializable("serviceItem", item);
        // Each clickable view registered in setContent lands in one case here.
        switch (v.getId()) {
            case R.id.mTogBtn:
                // The listener runs after the click has flipped the box, so isChecked is the new
                // state; isopen "1" or "0" is posted for it, and the panel only changes after the
                // server accepts.
                CheckBox box = (CheckBox)v;
                if (box.isChecked()) {
                    FreeServiceClinicsetting freeServiceClinicsetting = new FreeServiceClinicsetting();
                    freeServiceClinicsetting.setIsopen("1");
                    freeServiceClinicsetting.setSid(item.getSid());
                    commitFreeService(freeServiceClinicsetting);
                } else {
                    FreeServiceClinicsetting freeServiceClinicsetting = new FreeServiceClinicsetting();
                    freeServiceClinicsetting.setIsopen("0");
                    freeServiceClinicsetting.setSid(item.getSid());
                    commitFreeService(freeServiceClinicsetting);
                }
                break;
            // 提交按钮
            case R.id.tijiao:
                commitFreeService();
                break;
            case R.id.ll_start_date: // 起始日期
                showDatePicker(tvStartDate);
                break;
            case R.id.ll_end_date: // 截止日期
                showDateChooseDialog();
                break;
            // Strips the trailing "人" and passes the number as text, "" when nothing is set yet,
            // together with item to ObligationServiceSetting, started for the result handled in
            // onActivityResult.
            case R.id.ll_every_people_count:
                String jsonStr = tvLimitPeople.getText().toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
                }
                Intent startInent = new Intent(this, ObligationServiceSetting.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putSerializable("arg_obligation_item", item);
                dataBundle.putString("arg_obligation_people_count", jsonStr);
                startInent.putExtras(dataBundle);
                startActivityForResult(startInent, ACTIVITY_OBLIGATION_COUNT_PEOPLE_RESULT);
                break;
            default:
                break;
        }
    }

    /**
     * 如果是开启，那么显示，如果是关闭，那么隐藏
     * 
     * @param isShow
     */
    private void displayInfo(boolean isShow) {
        // The settings panel and the submit button are always shown or hidden together.
        if (isShow) {
            // 显示
            llSettingLayout.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        } else {
            // 隐藏
            llSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_OBLIGATION_COUNT_PEOPLE_RESULT: // 意诊人数返回结果操作
                // Any non-null result data is applied whatever the resultCode. A missing extra
                // gives 0, shown as "0人", which submit then rejects as outside 1..99. The panel is
                // also shown.
                if (data != null) {
                    int obligationPeopleCount = data.getIntExtra("arg_obligation_people_count", 0);
                    tvLimitPeople.setText(String.valueOf(obligationPeopleCount) + "人");
                    displayInfo(true);
                }
                break;
            default:
                break;
        }
    }
}
