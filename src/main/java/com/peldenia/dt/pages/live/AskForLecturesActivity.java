/*
 * Builds a form for requesting a live lecture with three inputs: a title capped at 60 characters,
 * an audience type chosen from a list fetched from the server, and a start time picked in a popup
 * with date and time wheels. initView wires the click listeners and at once posts a getliveobject
 * request, whose reply fills the parallel memberNames and memberTypes arrays and preselects the
 * first entry. Confirming the popup checks the pick against the clock snapshot taken when the
 * popup opened. setResultDate then shows a readable label and stores a compact
 * year-month-day-hour-minute string in selectTimeParams. commitResult sends the title, type code
 * and time string as a createchannel request, and the success dialog's button closes the screen.
 */
package com.peldenia.dt.pages.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.LecturesMemberEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.widgets.picker.LecturesDatePicker;
import com.peldenia.dt.widgets.picker.LecturesTimePicker;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AskForLecturesActivity extends BaseActionBarActivity {
    private EditText lecturesTitle;
    private TextView lecturesMember;
    private RelativeLayout lecturesMemberClick;
    private InputMethodManager imm;
    private RelativeLayout lecturesDateClick;
    private TextView lecturesDate;
    /**
     * Popup content inflated once in initView and reused by every opening of the time picker; its
     * pickers and buttons are looked up from it again each time.
     */
    private View DatePickPopupWindow;
    private TextView popOK;
    private TextView popCancel;
    private LecturesDatePicker datePicker;
    private LecturesTimePicker timePicker;
    private PopupWindow pw;
    private Button submitBtn;
    private Calendar calendar;
    /**
     * The current* fields hold the clock at the moment the popup last opened, while the select*
     * fields hold the pending choice, updated live by the picker listeners and read when the pick
     * is confirmed.
     */
    private int currentHour;
    private int currentMinute;
    private int currentDay;
    private int selectHour;
    private int selectDay;
    private int selectMinute;

    private String selectTime;

    private String lecturesDateString;
    private static final int MAX_TEXT_NUMBER = 60;
    private String weekString;

    /**
     * Both months are 1-based (Calendar.MONTH + 1); a selectMonth of 0 means no month has been set
     * yet.
     */
    private int currentMonth;
    private int selectMonth;

    /**
     * Type code of the chosen audience, sent as livetype; memberTypes[i] and memberNames[i]
     * describe the same server entry.
     */
    private String memberParmas;
    private String[] memberTypes;
    private String[] memberNames;
    /**
     * Stays empty until a time is confirmed, and commitResult refuses to submit while it is empty.
     */
    private String selectTimeParams = "";
    private static final int ONE_HOUR_SECOND = 60 * 60 * 1000;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.ask_for_lectures_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("申请讲座");
        lecturesTitle = (EditText) findViewById(R.id.edit_lectures_title);
        lecturesMember = (TextView) findViewById(R.id.lectures_member);
        lecturesMemberClick = (RelativeLayout) findViewById(R.id.member_click);
        lecturesDateClick = (RelativeLayout) findViewById(R.id.date_click);
        lecturesDate = (TextView) findViewById(R.id.lectures_date);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        lecturesMemberClick.setOnClickListener(lecturesMemberListener);
        submitBtn.setOnClickListener(submitListener);
        lecturesDateClick.setOnClickListener(lecturesDateListener);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        DatePickPopupWindow = View.inflate(this, R.layout.lectures_date_popup_window, null);
        // The length filter trims typed or pasted text to MAX_TEXT_NUMBER characters as it is
        // entered.
        lecturesTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_NUMBER)});
        // Audience types are requested as soon as the views exist, so the member chooser has names
        // and codes to show.
        getLiveObject();
    }

    private void getLiveObject() {
        String url = Config.getServerBaseUrl() + "/app/v1/dlive";
        // No parameters are passed beyond the action name.
        HashMap<String, String> mapparama = null;
        httpPost(url, "getliveobject", mapparama, new TypeToken<List<LecturesMemberEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<LecturesMemberEntity>>>() {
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
            public void onSuccess(String code, ResponseParams<List<LecturesMemberEntity>> responseData) {
                super.onSuccess(code, responseData);
                // Only a 000 code with at least one entry refills the arrays; any other reply
                // leaves the arrays, the label and memberParmas as they were.
                if ("000".equals(code)&&responseData.getObj().size()>0) {
                    memberTypes = new String[responseData.getObj().size()];
                    memberNames = new String[responseData.getObj().size()];
                    for (int i = 0; i < responseData.getObj().size(); i++) {
                        memberNames[i] = responseData.getObj().get(i).getTypename();
                    }
                    // The first entry is preselected, so a submission made without opening the
                    // chooser still sends a type code.
                    lecturesMember.setText(String.valueOf(memberNames[0]));
                    for (int i = 0; i < responseData.getObj().size(); i++) {
                        memberTypes[i] = responseData.getObj().get(i).getType();
                    }
                    memberParmas = String.valueOf(memberTypes[0]);
                }
            }
        });
    }

    private View.OnClickListener lecturesMemberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding the keyboard and moving focus off the title keeps the keyboard from staying
            // open behind the dialog.
            imm.hideSoftInputFromWindow(lecturesTitle.getWindowToken(), 0);
            lecturesTitle.clearFocus();
            lecturesMemberClick.requestFocus();
            AlertDialog.Builder listDialog =
                    new AlertDialog.Builder(AskForLecturesActivity.this);
            listDialog.setTitle("请选择");
            // The highlighted row starts at index 0 on each opening; tapping a row copies its name
            // to the label and the matching code into memberParmas.
            listDialog.setSingleChoiceItems(memberNames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lecturesMember.setText(memberNames[which]);
                    memberParmas = memberTypes[which];
                    dialog.dismiss();
                }
            });
            // A null listener means cancel only closes the dialog and keeps the current choice.
            listDialog.setNegativeButton("取消", null);
            listDialog.show();
        }
    };

    private View.OnClickListener lecturesDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imm.hideSoftInputFromWindow(lecturesTitle.getWindowToken(), 0);
            // Each opening takes a fresh clock snapshot. The current* fields feed the past-time
            // check in pickListener, and calendar supplies the year in setResultDate. The
            // selection resets to today at 0:00, except the month, which keeps the reused
            // picker's last value once one exists.
            calendar = Calendar.getInstance();
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            if (selectMonth == 0) {
                selectMonth = calendar.get(Calendar.MONTH) + 1;
            }
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            selectDay = currentDay;
            currentMinute = calendar.get(Calendar.MINUTE);
            selectHour = 0;
            selectMinute = 0;
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectTime = selectHour + "点" + (selectMinute < 10 ? "0" + selectMinute : selectMinute) + "分";
            // The listeners are re-attached on every opening because the views come from the same
            // reused layout.
            datePicker = (LecturesDatePicker) DatePickPopupWindow.findViewById(R.id.dp_test);
            timePicker = (LecturesTimePicker) DatePickPopupWindow.findViewById(R.id.tp_test);
            popOK = (TextView) DatePickPopupWindow.findViewById(R.id.tv_ok);
            popCancel = (TextView) DatePickPopupWindow.findViewById(R.id.tv_cancel);
            datePicker.setOnChangeListener(dateOnchanghelistener);
            timePicker.setOnChangeListener(timeOnchanghelistener);
            // Focusable, plus a non-null background with outside touches enabled, lets a tap
            // outside the popup dismiss it.
            pw = new PopupWindow(DatePickPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(true);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.showAtLocation(getMyContentView(), Gravity.NO_GRAVITY, 0, Gravity.END);
            popOK.setOnClickListener(pickListener);
            popCancel.setOnClickListener(canclePickListener);
        }
    };
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commitResult();
        }
    };
    private View.OnClickListener canclePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pw.dismiss();
        }
    };
    private View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The wheels are read directly, so hour, minute and day are current even if no wheel
            // was moved; the month still comes from selectMonth.
            selectHour = timePicker.getHourOfDay();
            selectMinute = timePicker.getMinute();
            selectDay = datePicker.getDay();
            // Only a pick on today's day number is checked against the clock, and any other day is
            // accepted as is. Example: opened at 14:30, picking 14:30 or 14:10 is rejected, while
            // 14:31 or 15:00 is accepted.
            if (selectDay == currentDay) {
                if (selectHour >= currentHour && (!(selectHour == currentHour && selectMinute <= currentMinute))) {
                    // The label uses unpadded numbers, e.g. month 3, day 7, 9:05 shows as
                    // 3月7日9时5分.
                    lecturesDateString = selectMonth + "月" + selectDay + "日" + selectHour + "时" + selectMinute + "分";
                    setResultDate(lecturesDateString);
                    pw.dismiss();
                }else{
                    // A rejected pick also closes the popup and leaves the previous label and
                    // selectTimeParams unchanged.
                    Toast.makeText(getApplicationContext(), "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
                    pw.dismiss();
                }
            } else {
                lecturesDateString = selectMonth + "月" + selectDay + "日" + selectHour + "时" + selectMinute + "分";
                setResultDate(lecturesDateString);
                pw.dismiss();
            }
        }
    };

    private LecturesDatePicker.OnChangeListener dateOnchanghelistener = new LecturesDatePicker.OnChangeListener() {

        @Override
        public void onChange(int month, int day, int week) {
            // Date wheel changes update day and month immediately, and the weekday text is kept in
            // weekString.
            selectDay = day;
            selectMonth = month;
            weekString = LecturesDatePicker.getDayOfWeekCN(week);
        }
    };
    private LecturesTimePicker.OnChangeListener timeOnchanghelistener = new LecturesTimePicker.OnChangeListener() {

        @Override
        public void onChange(int hourOfDay, int minute) {
            // Minutes below 10 get a leading zero in selectTime, e.g. 9 and 5 give 9点05分.
            selectTime = hourOfDay + "点" + (minute < 10 ? "0" + minute : minute) + "分";
            selectHour = hourOfDay;
            selectMinute = minute;
        }
    };

    private void setResultDate(String date) {
        lecturesDate.setText(date);
        // The year comes from the calendar snapshot taken by lecturesDateListener, which must have
        // run before this method.
        int year = calendar.get(Calendar.YEAR);
        // Padding to two digits gives the string a fixed width: month 3, day 7, 9:05 become 03,
        // 07, 09, 05 and are appended to the year as 03070905.
        String selectm = selectMonth < 10 ? "0" + String.valueOf(selectMonth) : String.valueOf(selectMonth);
        String selectd = selectDay < 10 ? "0" + String.valueOf(selectDay) : String.valueOf(selectDay);
        String selecth = selectHour < 10 ? "0" + String.valueOf(selectHour) : String.valueOf(selectHour);
        String selectmi = selectMinute < 10 ? "0" + String.valueOf(selectMinute) : String.valueOf(selectMinute);
        // a January date picked in December belongs to the next year
        if (currentMonth == 12 && selectMonth == 1) {
            year = year + 1;
            selectTimeParams = year + selectm + selectd + selecth + selectmi;
        } else {
            selectTimeParams = year + selectm + selectd + selecth + selectmi;
        }
    }

    private void commitResult() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The title is checked after trimming, so whitespace alone is rejected, but the untrimmed
        // text is what gets sent.
        if (TextUtils.isEmpty(lecturesTitle.getText().toString().trim())) {
            ToastUtils.makeText(this, "直播标题不能为空");
        } else {
            if(TextUtils.isEmpty(selectTimeParams)){
                ToastUtils.makeText(this, "请选择直播时间");
            }else{
                map.put("livetitle", lecturesTitle.getText().toString());
                // This is the code from the chooser, or the first loaded type if the chooser was
                // never opened.
                map.put("livetype", memberParmas);
                map.put("starttime", selectTimeParams);
                String url = Config.getServerBaseUrl() + "/app/v1/dlive";
                httpPost(url, "createchannel", map, new TypeToken<EmptyEntity>() {
                }.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
                    public void onSuccess(String code, ResponseParams<EmptyEntity> responseData) {
                        super.onSuccess(code, responseData);
                        // Code 000 shows a prompt whose button finishes the activity; any other
                        // code shows the server's message as a toast.
                        if ("000".equals(code)) {
                            showPromptDialog("创建成功", "请用电脑登陆edu.example上传教材,客服人员将尽快与你联系", "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else {
                           ToastUtils.makeText(AskForLecturesActivity.this,responseData.getMsg());
                        }
                    }
                });
            }
        }
    }

}
