/*
 * Shows the detail of one order, identified by the rid extra, and loads it once the views are
 * bound. obtainOrderDetail fetches the order on an IO thread through OrderDao and delivers it on
 * the main thread. There a "000" response is stored and drawn by refreshUI, other codes only toast
 * their message, and an error shows the error view, whose retry button repeats the request.
 * refreshUI fills the service name, status, price and the optional info rows. It shows the rating
 * and comment block only for services other than live and llyvideo.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrivia.http.ResultResponse;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.OrderDetailEntity;

import dt.peldenia.com.basemodule.util.ToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新的订单详情界面
 *
 */

public class OrderDetailNewActivity extends BaseActionBarActivity {
    private static String TAG = OrderDetailNewActivity.class.getSimpleName();
    private TextView tvServiceName;
    private TextView tvPatientName;
    private TextView tvStatus;
    private TextView tvTotalPrice;
    private TextView tvOrderId;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvComment;
    private AppCompatRatingBar ratingBar;
    private String rid;
    private OrderDetailEntity mOrderDetailEntity;

    /**
     * Static entry point; rid is the only extra this screen reads.
     */
    public static void startActivityWithRid(Context context, String rid) {
        Intent startIntent = new Intent(context, OrderDetailNewActivity.class);
        startIntent.putExtra("rid", rid);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_order_detail_new, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        Intent startIntent = getIntent();
        if (startIntent != null) {
            rid = startIntent.getStringExtra("rid");
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("订单详情");
        tvServiceName = (TextView) findViewById(R.id.order_detail_service_name);
        tvStatus = (TextView) findViewById(R.id.order_detail_order_state);
        tvPatientName = (TextView) findViewById(R.id.order_detail_patient_name);
        tvTotalPrice = (TextView) findViewById(R.id.order_detail_price_total);
        tvOrderId = (TextView) findViewById(R.id.order_detail_order_id);
        tvStartTime = (TextView) findViewById(R.id.order_detail_start_time);
        tvEndTime = (TextView) findViewById(R.id.order_detail_end_time);
        tvComment = (TextView) findViewById(R.id.order_detail_comment);
        ratingBar = (AppCompatRatingBar)findViewById(R.id.order_detail_rating);
        // The request needs rid, so initParam must have run before initView.
        obtainOrderDetail();
    }

    private void obtainOrderDetail() {
        // An empty or missing rid sends no request and shows no loading view, leaving the fields
        // empty.
        if(!TextUtils.isEmpty(rid)) {
            showLoadingView();
            Subscription subscription = OrderDao.dorderdetaillist(rid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResonseObserver<ResultResponse<OrderDetailEntity>>() {
                        @Override
                        public void onCompleted() {
                            hideLoadingView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideLoadingView();
                            showErrorView();
                        }

                        @Override
                        public void onNext(ResultResponse<OrderDetailEntity> entityResultResponse) {
                            if(entityResultResponse != null) {
                                if("000".equals(entityResultResponse.code)) {
                                    mOrderDetailEntity = entityResultResponse.t;
                                    refreshUI();
                                } else {
                                    if(entityResultResponse.msg != null) {
                                        ToastUtils.makeTextOnceShow(OrderDetailNewActivity.this, entityResultResponse.msg);
                                    }
                                }
                                // Any non-null response clears an earlier error view, whether or
                                // not its code was "000".
                                hideErrorView();
                            }
                        }
                    });
            // The subscription is handed to the base activity rather than kept here.
            addSubscription(subscription);
        }
    }

    @Override
    protected void clickButtonRetry() {
        // Retry repeats the whole fetch with the same rid.
        obtainOrderDetail();
    }

    private void refreshUI() {
        if (mOrderDetailEntity != null) {
            String serviceCode = mOrderDetailEntity.getServicecode();
            boolean isRTService = false;   //是否是直播（live）或在线门诊（llyvideo）

            if ("live".equals(serviceCode) || "llyvideo".equals(serviceCode)) {
                isRTService = true;
            }

            tvServiceName.setText(mOrderDetailEntity.getServicename());
            String statusStr = getStatusText(mOrderDetailEntity.getServicestatus());
            // The color depends only on whether the raw status string equals "1", so "01" gets the
            // in-progress text but the gray color.
            tvStatus.setTextColor(getResources().getColor(getStatusColor(mOrderDetailEntity.getServicestatus())));

            if (TextUtils.isEmpty(statusStr)) {
                tvStatus.setText("");
                // INVISIBLE rather than GONE keeps the status's space in the layout when the code
                // has no label.
                tvStatus.setVisibility(View.INVISIBLE);
            } else {
                tvStatus.setText(statusStr);
                tvStatus.setVisibility(View.VISIBLE);
            }

            // An empty price shows 0.00元; otherwise the server string is used as is, with 元
            // appended.
            if (TextUtils.isEmpty(mOrderDetailEntity.getPrice())) {
                tvTotalPrice.setText("0.00元");
            } else {
                tvTotalPrice.setText(String.format("%s元", mOrderDetailEntity.getPrice()));
            }
            if (!isRTService) {

                // 评价
                String score = mOrderDetailEntity.getScore();
                String doctorComments = mOrderDetailEntity.getComment();
                tvComment.setText(doctorComments);
                if(!TextUtils.isEmpty(score)) {
                    // The score string is parsed as a float, e.g. "4.5" gives four and a half
                    // stars; an empty score leaves the bar's rating unchanged.
                    ratingBar.setRating(Float.valueOf(score));
                }
                // Which comment box shows depends only on the comment text, not on the score.
                if(TextUtils.isEmpty(doctorComments)) {
                    findViewById(R.id.order_detail_box_comment).setVisibility(View.GONE);
                    findViewById(R.id.order_detail_box_no_comment).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.order_detail_box_comment).setVisibility(View.VISIBLE);
                    findViewById(R.id.order_detail_box_no_comment).setVisibility(View.GONE);
                }

            } else {
                // Live and llyvideo orders show neither comment box.
                findViewById(R.id.order_detail_box_comment).setVisibility(View.GONE);
                findViewById(R.id.order_detail_box_no_comment).setVisibility(View.GONE);
            }


            setOrderItemText(tvPatientName,  "就诊人：", mOrderDetailEntity.getPatientname());
            setOrderItemText(tvOrderId, "订单号：", mOrderDetailEntity.getOrderno());
            setOrderItemText(tvStartTime, "下单时间：", mOrderDetailEntity.getOrderdate());
            setOrderItemText(tvEndTime, "完成时间：", mOrderDetailEntity.getEndtime());


        }
    }

    /**
     * Hides the row for an empty or null value; otherwise it shows the label plus the value, e.g.
     * 订单号：12345.
     */
    private void setOrderItemText(TextView textView, String prefixText, String value) {
        if(TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
            textView.setText("");
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(prefixText + value);
        }
    }

    private String getStatusText(String serviceStatus) {
        String statusStr;
        // Status codes 0 to 4 map to fixed labels; any other number yields an empty string, which
        // refreshUI turns into an invisible status.
        int state = Integer.parseInt(serviceStatus);
        switch (state) {
            case 0:
                statusStr = "未开始";
                break;
            case 1:
                statusStr = "进行中";
                break;
            case 2:
                statusStr = "已完成";
                break;
            case 3:
                statusStr = "已退单";
                break;
            case 4:
                statusStr = "已结算";
                break;
            default:
                statusStr = "";
        }
        return  statusStr;
    }

    @ColorRes
    private int getStatusColor(String serviceStatus) {
        // Only status "1" gets the theme color; every other value, including unknown ones, is
        // gray.
        return "1".equals(serviceStatus) ? R.color.theme_color : R.color.gray_3;
    }

}
