/*
 * Lets a doctor set a consultation price in steps of 10 and an order count from 1 to 99 with two
 * seek bars. onCreate reads the previous price and count from the intent, each falling back to
 * saved preferences, along with the "serviceItem" product. settingDefault sets the price range
 * from the product's start and end prices and sets the count range, and the previous values then
 * move the bars. On finish, both hints' display values go back to the caller as int extras under
 * ARG_ADVISORY_PRICE and ARG_ORDER_COUNT.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.widgets.SeekBarHint;
import com.peldenia.dt.widgets.discreteseekbar.DiscreteSeekBar;

import dt.peldenia.com.basemodule.base.BaseActivity;
import dt.peldenia.com.basemodule.util.PrefUtils;

public class DocServiceSetting extends BaseActivity {
    /**
     * Read as String extras on entry and returned as int extras on finish.
     */
    public static final String ARG_ADVISORY_PRICE = "arg_advisory_price";
    public static final String ARG_ORDER_COUNT = "arg_order_count";

    /**
     * Preference keys consulted only when the intent lacks the matching value.
     */
    public static final String PRE_SAVED_PRICE = "com.peldenia.dt.saved.price";
    public static final String PRE_SAVED_COUNT = "com.peldenia.dt.saved.count";

    private DoctorPreServiceProductEntity doctorPreServiceProduct;

    private String modifyPrice;
    private String modifyCount;

    private DiscreteSeekBar dsAdvisoryPrice;
    private DiscreteSeekBar dsOrderCount;

    private SeekBarHint sbhAdvisoryPrice;
    private SeekBarHint sbhOrderCount;

    private TextView btnFinish;
    private TextView tvAdvisoryDesc;
    /**
     * Holds only the delayed popup, which onPause clears.
     */
    private final Handler popupHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userspace_myservice_setting);

        initWidget();

        Intent intent = getIntent();
        if (intent != null) {
            modifyPrice = intent.getStringExtra(ARG_ADVISORY_PRICE);
            modifyCount = intent.getStringExtra(ARG_ORDER_COUNT);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorPreServiceProduct = (DoctorPreServiceProductEntity) bundle.getSerializable("serviceItem");
        }
        // Must come after the product is read, and before the preselects below so they are applied
        // against the ranges it sets.
        settingDefault();

        //展示历史设置的金额与次数
        if (TextUtils.isEmpty(modifyPrice)) {
            modifyPrice = PrefUtils.getString(this,PRE_SAVED_PRICE);
        }
        if (!TextUtils.isEmpty(modifyPrice)) {
            try {
                // Position is the price in tens, truncated: "35.5" gives 3, "40" gives 4.
                int priceProgress = (int) (Double.parseDouble(modifyPrice) / 10);
                sbhAdvisoryPrice.setProgress(priceProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(modifyCount)) {
            modifyCount = PrefUtils.getString(this,PRE_SAVED_COUNT);
        }
        //显示历史次数设置
        if (!TextUtils.isEmpty(modifyCount)) {
            try {
                // Parsed as a double and truncated, so "12.0" and "12.7" both give 12.
                Double dCount = Double.parseDouble(modifyCount);
                sbhOrderCount.setProgress(dCount.intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延迟显示气泡
        popupHandler.postDelayed(new Runnable() {
            public void run() {
                // Both popups appear 200 ms after resume; onPause removes this post if it has not
                // run.
                sbhAdvisoryPrice.showPopup();
                sbhOrderCount.showPopup();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        popupHandler.removeCallbacksAndMessages(null);
        if (sbhAdvisoryPrice != null && sbhAdvisoryPrice.isShown()) {
            sbhAdvisoryPrice.hidePopup();
        }
        if (sbhOrderCount != null && sbhOrderCount.isShown()) {
            sbhOrderCount.hidePopup();
        }
    }

    private void settingDefault() {
        // With no product, neither bar gets a range or starting position here.
        if (doctorPreServiceProduct != null) {
            String startPrice = doctorPreServiceProduct.getSprice();
            String endPrice = doctorPreServiceProduct.getEprice();
            String interval = doctorPreServiceProduct.getPriceinterval();
            // An unparsable start, end or interval string ends the block at once, so the order
            // count range is skipped as well.
            try {
                int startPriceInt = Integer.parseInt(startPrice);
                int endPriceInt = Integer.parseInt(endPrice);
                int intervalInt = Integer.parseInt(interval);
                // The range is in units of 10 yuan, as the price display and result are, whatever
                // the interval. The start is rounded up so the minimum is never below the start
                // price, and the end is rounded down. For example, start 25 and end 95 give a
                // range of 3..9.
                float temp = ((float)startPriceInt )/10;
                int priceStartProgress = (int) Math.ceil(temp);
                int priceEndProgress = endPriceInt / 10;

                dsAdvisoryPrice.setMin(priceStartProgress);
                dsAdvisoryPrice.setMax(priceEndProgress);
                sbhAdvisoryPrice.setRange(priceStartProgress, priceEndProgress);
                sbhAdvisoryPrice.setStep(10);


                // The count is in single units from 1 to 99; its bar has no transformer, so
                // positions display as plain numbers.
                sbhOrderCount.setRange(1, 99);
                sbhOrderCount.setStep(1);

                dsAdvisoryPrice.setProgress(1);
                dsOrderCount.setProgress(99);
                String advisoryDesc = tvAdvisoryDesc.getText().toString();
                // The description's layout text serves as a format template, filled with the
                // product's start and end price strings.
                advisoryDesc = String.format(advisoryDesc, doctorPreServiceProduct.getSprice(), doctorPreServiceProduct.getEprice());
                tvAdvisoryDesc.setText(advisoryDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initWidget() {
        dsAdvisoryPrice = (DiscreteSeekBar) findViewById(R.id.ds_advisory_price);
        dsOrderCount = (DiscreteSeekBar) findViewById(R.id.ds_order_count);

        sbhAdvisoryPrice = (SeekBarHint) findViewById(R.id.sbh_advisory_price);
        sbhOrderCount = (SeekBarHint) findViewById(R.id.sbh_order_count);

        btnFinish = (TextView) findViewById(R.id.tv_btn_finish);

        dsAdvisoryPrice.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Displays each position as a price: position 3 reads as 30.
                return value * 10;
            }
        });
        tvAdvisoryDesc = (TextView) findViewById(R.id.tv_advisory_desc);

        //点击完成
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Sent as getDisplayProgress returns it; this method applies no scaling of its
                // own.
                int advisoryPrice = sbhAdvisoryPrice.getDisplayProgress();
                // Sent as the displayed number, from 1 to 99 when the range was set.
                int orderCount = sbhOrderCount.getDisplayProgress();

                Intent intent = new Intent();
                intent.putExtra(ARG_ADVISORY_PRICE, advisoryPrice);
                intent.putExtra(ARG_ORDER_COUNT, orderCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
