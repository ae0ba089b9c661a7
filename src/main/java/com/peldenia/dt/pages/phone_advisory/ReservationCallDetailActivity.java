/*
 * Shows the detail of one phone order whose id comes in as an intent extra. onCreate reads the id,
 * builds the bar and views, asks OrderDao for the detail and sets RESULT_OK. An observer moves the
 * empty layout between states and hands each detail to setContent. setContent picks which sections
 * to show from the order status and from whether there is description text, call records or
 * attachments. Call records fill a vertical RecyclerView, and attachment names fill a four-column
 * picture grid whose items open an image pager; tapping the empty layout repeats the request with
 * the same id.
 */
package com.peldenia.dt.pages.phone_advisory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.phone.ReservePhoneOrderDetail;
import com.peldenia.dt.pages.phone_advisory.adapter.ReCallHisAdapter;
import com.peldenia.dt.pages.phone_advisory.adapter.ReCallPicAdapter;
import com.peldenia.dt.widgets.GridLayout;

import java.util.ArrayList;

public class ReservationCallDetailActivity extends BaseActivity {
    /**
     * Extra key used by both starters and by initParams, so both sides must use this same constant
     * or the id arrives empty and the screen closes.
     */
    private static final String ORDER_ID = "ORDER_ID";

    private LinearLayout mLayoutReCallTime;//时间
    private LinearLayout mLayoutReCallHistory;//通话记录
    private LinearLayout mLayoutReCallPatientInfo;//患者信息
    private LinearLayout mLayoutReCallDescription;//情况描述
    private LinearLayout mLayoutReCallPictures;//图片描述

    private TextView mTvReCallTimeTitle;
    private TextView mTvReCallTimeContent;
    private TextView mTvReCallHistoryTitle;
    private RecyclerView mListReCallHistory;

    private TextView mTvReCallPatientInfoTitle;
    private TextView mTvPatientName;
    private TextView mTvPatientGenderAge;

    private TextView mTvReCallDescriptionTitle;
    private TextView mTvReCallDescriptionDescription;

    private TextView mTvReCallPicturesTitle;
    private GridLayout mGridReCallPictures;

    private EmptyLayout mEmptyLayout;

    private ReCallHisAdapter hisAdapter;
    private ReCallPicAdapter picAdapter;
    /**
     * Set once in initParams and reused by every loadData call, including retries started from the
     * empty layout.
     */
    private String orderid;

    /**
     * Plain start with no result expected; the id is passed under ORDER_ID.
     */
    public static void startActivityByOrderId(Context context, String orderid) {
        context.startActivity(new Intent(context, ReservationCallDetailActivity.class)
                .putExtra(ORDER_ID, orderid));
    }

    /**
     * Starts the screen under the given request code; onCreate sets RESULT_OK as the result this
     * screen returns.
     */
    public static void startActivityByOrderId(Activity context, String orderid, int requestCode) {
        context.startActivityForResult(new Intent(context, ReservationCallDetailActivity.class)
                .putExtra(ORDER_ID, orderid), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_call_detail);
        // This order matters: initView needs the inflated layout, and loadData needs orderid from
        // initParams plus the views and adapters from initView.
        initParams();
        initBar();
        initView();
        loadData();
        // The result is set before any data arrives, so it does not depend on whether the request
        // succeeds.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initParams() {
        orderid = getIntent().getStringExtra(ORDER_ID);
        // A null or empty id closes the screen, since there is nothing to request.
        if (TextUtils.isEmpty(orderid)) {
            finish();
        }
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("预约电话详情");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * All view lookups come first, because the three init helpers at the end read these fields.
     */
    private void initView() {

        mLayoutReCallTime = (LinearLayout) findViewById(R.id.layout_reservation_call_time);
        mLayoutReCallHistory = (LinearLayout) findViewById(R.id.layout_reservation_call_history);
        mLayoutReCallPatientInfo = (LinearLayout) findViewById(R.id.layout_reservation_call_patient_info);
        mLayoutReCallDescription = (LinearLayout) findViewById(R.id.layout_reservation_call_description);
        mLayoutReCallPictures = (LinearLayout) findViewById(R.id.layout_reservation_call_pictures);

        mTvReCallTimeTitle = (TextView) findViewById(R.id.tv_reservation_call_time_title);
        mTvReCallTimeContent = (TextView) findViewById(R.id.tv_reservation_call_time_content);
        mTvReCallHistoryTitle = (TextView) findViewById(R.id.tv_reservation_call_history_title);
        mListReCallHistory = (RecyclerView) findViewById(R.id.list_reservation_call_history);

        mTvReCallPatientInfoTitle = (TextView) findViewById(R.id.tv_reservation_call_patient_info_title);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvPatientGenderAge = (TextView) findViewById(R.id.tv_patient_gender_age);

        mTvReCallDescriptionTitle = (TextView) findViewById(R.id.tv_reservation_call_description_title);
        mTvReCallDescriptionDescription = (TextView) findViewById(R.id.tv_reservation_call_description_description);

        mTvReCallPicturesTitle = (TextView) findViewById(R.id.tv_reservation_call_pictures_title);
        mGridReCallPictures = (GridLayout) findViewById(R.id.grid_reservation_call_pictures);

        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);


        initReCallHisModule();
        initPictureModule();
        initInterFace();
    }

    private void initInterFace() {
        mTvReCallTimeTitle.setText("预约时间：");
        mTvReCallHistoryTitle.setText("通话记录");
        mTvReCallPatientInfoTitle.setText("患者信息");
        mTvReCallDescriptionTitle.setText("情况描述");
        mTvReCallPicturesTitle.setText("上传资料(有助于医生对病情了解)");
        // Tapping the empty layout calls loadData again, which is the retry path after an error.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void initReCallHisModule() {
        // Starts empty; setContent replaces the rows once the detail arrives.
        hisAdapter = new ReCallHisAdapter(new ArrayList<com.peldenia.dt.entities.phone.PhonerecordsBean>());
        mListReCallHistory.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mListReCallHistory.setAdapter(hisAdapter);
    }

    private void initPictureModule() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The grid gets the screen width minus 60dp, split into four columns. For example, a
        // 1080px screen at density 3 leaves 1080 - 180 = 900px, so each picture is 225px wide; the
        // int cast truncates before the division.
        int screenWidth = (int) (displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 60, displayMetrics));
        int column = 4;
        int pictureWidth = screenWidth / column;
        picAdapter = new ReCallPicAdapter(new ArrayList<String>(), pictureWidth);
        mGridReCallPictures.setAdapter(picAdapter);
        mGridReCallPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager receives the adapter's current attachment-name list and opens at the
                // tapped position, with the count taken from the grid's adapter.
                Intent i = ImagePagerActivity.INTENT_PROVIDER
                        .provideIntent(parent.getContext(), new ImagePagerActivity.Data(
                                picAdapter.getData(), // array
                                position, // start position
                                parent.getAdapter().getCount(),
                                false, // don't need delete
                                BucketType.PRIVATE));
                startActivity(i);
            }
        });
    }

    private void loadData() {

        // The empty layout is set to type 2 while the request runs, then to 4 when the observable
        // completes or to 5 on error, after the base observer's onError has run.
        mEmptyLayout.setType(2);
        addSubscription(OrderDao.getreservationcalldetail(orderid).subscribe(
                new ResonseObserver<ReservePhoneOrderDetail>() {
                    @Override
                    public void onCompleted() {
                        mEmptyLayout.setType(4);
                    }

                    @Override
                    public void onNext(ReservePhoneOrderDetail rePhoneOrderDetail) {
                        setContent(rePhoneOrderDetail);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mEmptyLayout.setType(5);
                    }
                }
        ));

    }

    private void setContent(ReservePhoneOrderDetail rePhoneOrderDetail) {
        // A status of exactly "4" hides the reservation time and shows the call history; every
        // other status does the reverse.
        boolean orderPhone = "4".equals(rePhoneOrderDetail.getOrderstatus());
        mLayoutReCallTime.setVisibility(orderPhone ? View.GONE : View.VISIBLE);
        mLayoutReCallHistory.setVisibility(orderPhone ? View.VISIBLE : View.GONE);
        mLayoutReCallPatientInfo.setVisibility(View.VISIBLE);
        // The description and picture sections appear only when there is text or at least one
        // attachment; the patient section always shows.
        mLayoutReCallDescription.setVisibility(TextUtils.isEmpty(rePhoneOrderDetail
                .getConditiondesc()) ? View
                .GONE : View.VISIBLE);
        mLayoutReCallPictures.setVisibility(rePhoneOrderDetail.getAttaches() != null &&
                rePhoneOrderDetail.getAttaches().size() > 0 ? View.VISIBLE : View.GONE);
        // The status is matched by substring containment, so "0", "1" and "01" all show the
        // waiting text in the accent colour. Any other status, or none, shows the reservation
        // time in gray.
        if (rePhoneOrderDetail.getOrderstatus() != null && "01".contains(rePhoneOrderDetail.getOrderstatus())) {
            mTvReCallTimeContent.setTextColor(getResources().getColor(R.color.color_F5A623));
            mTvReCallTimeContent.setText("等待客服确定通话时间");
        } else {
            mTvReCallTimeContent.setText(rePhoneOrderDetail.getReservationtime());
            mTvReCallTimeContent.setTextColor(getResources().getColor(R.color.gray_3));
        }
        // Records are pushed only when the list is non-empty, so a null or empty list leaves the
        // adapter's earlier rows in place.
        if (rePhoneOrderDetail.getPhonerecords() != null && rePhoneOrderDetail.getPhonerecords().size() > 0) {
            hisAdapter.setDataAndNotify(rePhoneOrderDetail.getPhonerecords());
        }
        mTvPatientName.setText(rePhoneOrderDetail.getPatientname());
        // The age gets the 岁 suffix, so an age of 35 shows as "35岁".
        mTvPatientGenderAge.setText(String.format("%s岁", rePhoneOrderDetail.getPatientage()));
        // Only the exact value "男" selects the blue badge; any other value gets the red one.
        if (rePhoneOrderDetail.getPatientsex().equals("男")) {
            mTvPatientGenderAge.setBackgroundResource(R.drawable.boy_box_image);
            mTvPatientGenderAge.setTextColor(getResources().getColor(R.color.blue_01));
        } else {
            mTvPatientGenderAge.setBackgroundResource(R.drawable.gril_box_image);
            mTvPatientGenderAge.setTextColor(getResources().getColor(R.color.red_s));
        }
        mTvReCallDescriptionDescription.setText(rePhoneOrderDetail.getConditiondesc());
        // Only the attachment names reach the grid, and the same list later feeds the image pager
        // on a tap. An empty or null list leaves the previous pictures in place.
        if (rePhoneOrderDetail.getAttaches() != null && rePhoneOrderDetail.getAttaches().size() > 0) {
            ArrayList<String> attaches = new ArrayList<String>();
            for (ReservePhoneOrderDetail.AttachesBean attach : rePhoneOrderDetail.getAttaches()
                    ) {
                attaches.add(attach.getAttachname());
            }
            picAdapter.setDataAndNotify(attaches);
        }

    }


}
