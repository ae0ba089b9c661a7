/*
 * Shows one patient history record passed in the intent under "history": the date, hospital,
 * department and content go into text views, and its pictures go into a grid. Tapping a picture
 * opens a full-screen pager at that picture. Tapping the time row opens a year-month-day wheel
 * dialog, which is built once in onCreate and reused. The picked date is written into the shared
 * Calendar and shown, formatted, in the time view.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.norrivia.android.library.fresco.BucketType;
import com.peldenia.utils.DateUtils;
import com.norrivia.base.ui.Bar;
import com.norrivia.consulation.entities.PatientHistory;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.R;

import java.util.Calendar;

public class PatientHistoryModifyActivity extends AppCompatActivity {

    private static final String TAG = PatientHistoryModifyActivity.class.getSimpleName();

    private TextView mTimeTextView;
    private TextView mHospitalEditText;
    private TextView mDepartmentEditText;
    private TextView mContentEditText;
    private GridView mPictureGridView;
    private PictureAdapter mAdapter;
    private Calendar mCalendar;
    private TimePickerDialog datePickerDialog;
    private PatientHistory mPatientHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_history_add);
        // Null when the extra is absent, so every later use of mPatientHistory is guarded.
        mPatientHistory = getIntent().getParcelableExtra("history");
        mTimeTextView = ((TextView) findViewById(R.id.text_time));
        mHospitalEditText = ((TextView) findViewById(R.id.edit_hospital));
        mDepartmentEditText = ((TextView) findViewById(R.id.edit_department));
        mContentEditText = ((TextView) findViewById(R.id.edit_content));
        mPictureGridView = ((GridView) findViewById(R.id.grid_view));

        Bar bar = new Bar(this);
        bar.setTitle("诊断史详情");
        bar.setNavigationOnClickListener(mBackListener);
        mPictureGridView.setOnItemClickListener(mPictureListener);
        findViewById(R.id.line_time).setOnClickListener(mDateListener);
        mCalendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        // The range runs from about a century ago up to the current moment, so a future date can't
        // be picked, and the wheel opens on today. The picked value comes back through
        // mDateSetListener.
        datePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(mDateSetListener)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setCyclic(false)
                .setTitleStringId("就诊日期")
                .setMinMillseconds(now - 3144960000000L)//约100年
                .setMaxMillseconds(now)
                .setCurrentMillseconds(now)
                .setThemeColor(getResources().getColor(R.color.theme_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.color_666666))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.theme_color))
                .setWheelItemTextSize(12)
                .build();
        // Without a record the fields keep whatever text the layout gives them.
        if(mPatientHistory != null) {
            mTimeTextView.setText(mPatientHistory.getDate());
            mHospitalEditText.setText(mPatientHistory.getHospital());
            mDepartmentEditText.setText(mPatientHistory.getDepartment());
            mContentEditText.setText(mPatientHistory.getContent());
        }
        mAdapter = new PictureAdapter();
        // The record's picture list must be non-null here. Its entries are added to the adapter's
        // own list, so the grid and the click handler both read from mAdapter.getPictures().
        if(mPatientHistory != null && mPatientHistory.getPictures().size() != 0)
            mAdapter.getPictures().addAll(mPatientHistory.getPictures());
        mPictureGridView.setAdapter(mAdapter);
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    private AdapterView.OnItemClickListener mPictureListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // Only positions that map to a stored picture open the pager; a tap on any cell at or
            // past the list size does nothing.
            if(position < mAdapter.getPictures().size()) {
                // Passes the whole picture list, the tapped index as the start position, and the
                // list size as the count.
                startActivity(ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent.getContext(),
                        new ImagePagerActivity.Data(mAdapter.getPictures(), position, mAdapter.getPictures().size(), false, BucketType.PRIVATE)));
            }
        }
    };

    private View.OnClickListener mDateListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            TimePickerDialog dialog = datePickerDialog;
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Both branches show the same dialog under the tag "date_picker"; the else branch
            // routes the DialogFragment through the analytics agent.
            if (!(dialog instanceof DialogFragment)) {
                dialog.show(fragmentManager, "date_picker");
            } else {
                VdsAgent.showDialogFragment((DialogFragment) dialog, fragmentManager, "date_picker");
            }
        }
    };
    public static final int REQUEST_CODE_PREVIEW = 0X01;
    private OnDateSetListener mDateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            // Reuses the single mCalendar instance, so it always holds the last picked date before
            // the value is formatted for display.
            mCalendar.setTimeInMillis(millseconds);
            String time = DateUtils.DATE_FORMAT_5.get().format(mCalendar.getTime());
            mTimeTextView.setText(time);
        }
    };

}
