/*
 * Shows one real-time phone consultation order: it reads an order id from the launching Intent,
 * fetches the order detail through OrderDao, and fills in the price, the comment block and a list
 * of call records. requestServer runs from initView and again from the error view's retry. Its
 * onNext stores the entity in detailEntity and the record list in detailEntities, which
 * ListAdapter reads by position. The commit button opens a confirmation dialog whose positive
 * choice calls finishOrder; that call needs detailEntity from a successful load and closes the
 * screen when the server accepts it. DetailHolder caches the four text views of each list row.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ChatDao;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ConsultResultEntity;
import com.peldenia.dt.entities.order.RealTimePhoneDetailEntity;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealPhoneOrderDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
    private TextView rlphoneTvMoney;
    private ImageView rlphoneIvRules;
    private LinearLayout rlphoneComment;
    private AppCompatRatingBar rlphoneRating;
    private TextView rlphoneTvComment;
    private RecyclerView rlphoneRecycleview;
    private Button rlphoneBtnCommit;
    private static final String ORDER_ID = "orderid";
    private String orderid = "";
    /**
     * Starts empty so getItemCount returns 0 before the first response. onNext replaces this
     * reference rather than filling the list, so the adapter always reads whichever list the last
     * response held.
     */
    List<RealTimePhoneDetailEntity.PhonerecordsBean> detailEntities = new ArrayList<>();
    /**
     * Last loaded order detail. It stays null until onNext runs, and finishOrder does nothing
     * while it is null.
     */
    private RealTimePhoneDetailEntity detailEntity;
    private ListAdapter listAdapter;

    /**
     * Callers must pass a non-empty order id, because initParam finishes the activity when the
     * ORDER_ID extra is empty or absent.
     */
    public static void startActivityByOrderId(Context ctx, String orderid) {
        ctx.startActivity(new Intent(ctx, RealPhoneOrderDetailActivity.class).putExtra(ORDER_ID, orderid));
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_real_phone_order_detail, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        orderid = getIntent().getStringExtra(ORDER_ID);
        // Without an id there is nothing to request, so the screen closes at once.
        if (TextUtils.isEmpty(orderid)) {
            finish();
        }
    }

    @Override
    protected void clickButtonRetry() {
        hideErrorView();
        requestServer();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("咨询详情");
        rlphoneTvMoney = (TextView) findViewById(R.id.rlphone_tv_money);
        rlphoneIvRules = (ImageView) findViewById(R.id.rlphone_iv_rules);
        rlphoneComment = (LinearLayout) findViewById(R.id.rlphone_comment);
        rlphoneRating = (AppCompatRatingBar) findViewById(R.id.rlphone_rating);
        rlphoneTvComment = (TextView) findViewById(R.id.rlphone_tv_comment);
        rlphoneRecycleview = (RecyclerView) findViewById(R.id.rlphone_recycleview);
        rlphoneBtnCommit = (Button) findViewById(R.id.rlphone_btn_commit);
        rlphoneIvRules.setOnClickListener(this);
        rlphoneBtnCommit.setOnClickListener(this);
        // The adapter is attached before requestServer runs, so the notifyDataSetChanged call in
        // onNext refreshes a bound list.
        listAdapter = new ListAdapter();
        rlphoneRecycleview.setLayoutManager(new LinearLayoutManager(this));
        rlphoneRecycleview.setHasFixedSize(false);
        rlphoneRecycleview.buildDrawingCache(false);
        rlphoneRecycleview.setAdapter(listAdapter);

        requestServer();
    }

    /**
     * Shows the loading view, subscribes to the detail request and registers the subscription with
     * addSubscription. Both onCompleted and onError hide the loading view; onError first passes
     * the error to the observer's own onError and then shows the error view.
     */
    private void requestServer() {
        showLoadingView();
        addSubscription(OrderDao.rlphoneservicedetail(orderid)
                .subscribe(new ResonseObserver<RealTimePhoneDetailEntity>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(RealTimePhoneDetailEntity realTimePhoneDetailEntity) {
                        detailEntity = realTimePhoneDetailEntity;
                        rlphoneTvMoney.setText(realTimePhoneDetailEntity.getPrice());
                        // The list reference is swapped before notifyDataSetChanged, so the
                        // adapter's recount uses the new records.
                        detailEntities = realTimePhoneDetailEntity.getPhonerecords();
                        listAdapter.notifyDataSetChanged();
                        // A null comment object means the order has no rating yet, so the comment
                        // block is hidden. When a comment exists, the commit button is hidden and
                        // the score string is parsed into the rating bar; for example, "4.5" shows
                        // four and a half stars.
                        if (realTimePhoneDetailEntity.getComments() == null) {
                            rlphoneComment.setVisibility(View.GONE);
                        } else {
                            rlphoneBtnCommit.setVisibility(View.GONE);
                            rlphoneComment.setVisibility(View.VISIBLE);
                            rlphoneRating.setRating(Float.parseFloat(realTimePhoneDetailEntity.getComments().getScore()));
                            rlphoneTvComment.setText(realTimePhoneDetailEntity.getComments().getContent());
                        }
                        // The service status then sets the commit button again: "1" hides it and
                        // "0" shows it. Any other value leaves whatever the comment branch set.
                        // Because this check runs after the comment branch, an order with status
                        // "0" still shows the button even when it has a comment.
                        if (realTimePhoneDetailEntity.getServicestatus().equals("1")) {
                            rlphoneBtnCommit.setVisibility(View.GONE);
                        } else if (realTimePhoneDetailEntity.getServicestatus().equals("0")) {
                            rlphoneBtnCommit.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        showErrorView();
                    }
                }));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rlphone_iv_rules:
                WebViewConfig config = new WebViewConfig().setUrl(Config.getPhoneRule()).setNeedShare(false);
                ShareWebViewActivity.startWeb(this, config);
                break;
            case R.id.rlphone_btn_commit:
                // Cancel only dismisses the dialog; only the positive button reaches finishOrder.
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setMessage("确定要结束本次咨询?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                finishOrder();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sends servicefinish with the service order detail id and the service detail id taken from
     * detailEntity. On success it shows a toast and closes the activity. On error it hides the
     * loading view, shows the error view and a one-time failure toast. Retrying from that error
     * view reloads the detail; it does not repeat the finish call.
     */
    private void finishOrder() {
        if (detailEntity != null) {
            showLoadingView();
            addSubscription(ChatDao.servicefinish(detailEntity.getServiceorderdetailid(), detailEntity.getServicedetailid())
                    .subscribe(new ResonseObserver<ConsultResultEntity>() {
                        @Override
                        public void onCompleted() {
                            hideLoadingView();
                        }

                        @Override
                        public void onNext(ConsultResultEntity consultResultEntity) {
                            ToastUtils.makeText(getApplicationContext(), "已结束咨询");
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideLoadingView();
                            showErrorView();
                            ToastUtils.makeTextOnceShow(getApplicationContext(), "提交订单失败");
                        }
                    }));
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's current detailEntities field and uses
     * getLayoutInflater.
     */
    public class ListAdapter extends RecyclerView.Adapter<DetailHolder> {

        @Override
        public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailHolder(getLayoutInflater().inflate(R.layout.real_phone_order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DetailHolder holder, int position) {
            // Each row shows the doctor price with the yuan suffix, a 1-based index, the start
            // time formatted through DateUtils.DATE_FORMAT_10, and the talk time in minutes and
            // seconds.
            RealTimePhoneDetailEntity.PhonerecordsBean bean = detailEntities.get(position);
            // talktime holds a count of seconds as a string. For example, "125" gives 125 / 60 = 2
            // and 125 % 60 = 5, which is shown as 2分5秒.
            long talkTime = Long.parseLong(bean.getTalktime());
            holder.mOrderMoney.setText(bean.getDoctorprice() + "元");
            // Adding 1 to position makes the numbering start at 1.
            holder.mOrderNumList.setText(String.valueOf(position + 1) + ".");
            holder.mOrderStartTime.setText(DateUtils.DATE_FORMAT_10.get().format(new Date(bean.getStarttime())));
            holder.mOrderUseTime.setText(talkTime / 60 + "分" + talkTime % 60 + "秒");
        }

        @Override
        public int getItemCount() {
            return detailEntities.size();
        }
    }

    /**
     * Looks up the four row views once, when the row is inflated, so onBindViewHolder only has to
     * set their text.
     */
    private static class DetailHolder extends RecyclerView.ViewHolder {
        public TextView mOrderNumList;
        public TextView mOrderStartTime;
        public TextView mOrderUseTime;
        public TextView mOrderMoney;

        public DetailHolder(View itemView) {
            super(itemView);
            mOrderNumList = (TextView) itemView.findViewById(R.id.order_num_list);
            mOrderStartTime = (TextView) itemView.findViewById(R.id.order_start_time);
            mOrderUseTime = (TextView) itemView.findViewById(R.id.order_use_time);
            mOrderMoney = (TextView) itemView.findViewById(R.id.order_money);
        }
    }
}
