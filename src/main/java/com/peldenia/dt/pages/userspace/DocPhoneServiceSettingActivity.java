/*
 * Lets a doctor pick a phone consultation price on a seek bar whose positions are multiples of a
 * step, 15 unless the caller passes ARG_PHONE_STEP. onCreate reads the step, the previous price
 * (from the intent, else from saved preferences) and the "serviceItem" product. settingDefault
 * then bounds the bar by the product's start and end prices, and the previous price moves the bar.
 * On finish, the chosen position times the step goes back to the caller as an int under
 * ARG_PHONE_ADVISORY_PRICE.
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

/**
 * 功能：设置电话咨询金额
 *
 */
public class DocPhoneServiceSettingActivity extends BaseActivity {
    /**
     * Preference key read only when the intent brings no price.
     */
    public static final String PRE_SAVED_PRICE = "com.peldenia.dt.phone.saved.price";

    public static final String ARG_PHONE_STEP = "arg_phone_step";
    /**
     * Read as a String extra on entry but returned as an int extra on finish.
     */
    public static final String ARG_PHONE_ADVISORY_PRICE = "arg_phone_advisory_price";

    private DoctorPreServiceProductEntity doctorPreServiceProduct;

    //避免用户没有传递步长
    private int defaultStep = 15;

    /**
     * Price to preselect, as text; parsed as a double before use.
     */
    private String modifyPrice;

    private DiscreteSeekBar dsAdvisoryPrice;
    private SeekBarHint sbhAdvisoryPrice;

    private TextView btnFinish;
    private TextView tvSettingPrice;
    /**
     * Carries only the delayed popup, so onPause can clear everything on it.
     */
    private final Handler popupHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userspace_myservice_phone_setting);

        // Runs before defaultStep is read from the intent; the transformer reads the field on each
        // call, so the later value still applies.
        initWidget();

        Intent intent = getIntent();
        if (intent != null) {
            modifyPrice = intent.getStringExtra(ARG_PHONE_ADVISORY_PRICE);
            // Falls back to 15 when the extra is absent.
            defaultStep = intent.getIntExtra(ARG_PHONE_STEP,15);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorPreServiceProduct = (DoctorPreServiceProductEntity) bundle.getSerializable("serviceItem");
        }
        // Needs defaultStep and the product set above; the preselect below comes after it so the
        // position is applied against the new range.
        settingDefault();

        //展示历史设置的金额
        if (TextUtils.isEmpty(modifyPrice)) {
            modifyPrice = PrefUtils.getString(this,PRE_SAVED_PRICE);
        }
        if (!TextUtils.isEmpty(modifyPrice)) {
            try {
                // A non-numeric price throws here and the bar keeps the position set earlier.
                double dPrice = Double.parseDouble(modifyPrice);
                String interval = doctorPreServiceProduct.getPriceinterval();
                int intervalInt = Integer.parseInt(interval);
                // Progress is the price divided by the step, truncated. For example, 45 / 15 = 3
                // and 50 / 15 = 3. If doctorPreServiceProduct is null, the exception is caught and
                // the progress stays as it was.
                int priceProgress = (int) (dPrice / defaultStep);
                sbhAdvisoryPrice.setProgress(priceProgress);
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
                // Runs 200 ms after resume; onPause removes this post if it has not run yet.
                sbhAdvisoryPrice.showPopup();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        popupHandler.removeCallbacksAndMessages(null);
        // isShown is false if the bar or any ancestor is not visible, so the popup is hidden only
        // for a bar on screen.
        if (sbhAdvisoryPrice != null && sbhAdvisoryPrice.isShown()) {
            sbhAdvisoryPrice.hidePopup();
        }
    }

    private void settingDefault() {
        if (doctorPreServiceProduct != null) {
            String startPrice = doctorPreServiceProduct.getSprice();
            String endPrice = doctorPreServiceProduct.getEprice();
            String interval = doctorPreServiceProduct.getPriceinterval();
            try {
                int startPriceInt = Integer.parseInt(startPrice);
                int endPriceInt = Integer.parseInt(endPrice);
                int intervalInt = Integer.parseInt(interval);
                // The range is in units of the step, as the display and the result are, whatever
                // the interval. Integer division. For example, start 15, end 300 and step 15 give
                // a range of 1..20.
                int priceStartProgress = (startPriceInt + defaultStep - 1) / defaultStep;
                int priceEndProgress = endPriceInt / defaultStep;

                dsAdvisoryPrice.setMin(priceStartProgress);
                dsAdvisoryPrice.setMax(priceEndProgress);
                sbhAdvisoryPrice.setRange(priceStartProgress, priceEndProgress);
                sbhAdvisoryPrice.setStep(defaultStep);

                dsAdvisoryPrice.setProgress(1);
                String advisoryDesc = tvSettingPrice.getText().toString();
                // The description's layout text serves as a format template, filled with the
                // product's start and end price strings.
                advisoryDesc = String.format(advisoryDesc, doctorPreServiceProduct.getSprice(), doctorPreServiceProduct.getEprice());
                tvSettingPrice.setText(advisoryDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initWidget() {
        dsAdvisoryPrice = (DiscreteSeekBar) findViewById(R.id.ds_advisory_price);
        sbhAdvisoryPrice = (SeekBarHint) findViewById(R.id.sbh_advisory_price);

        // Initial position before any range is known; settingDefault and the preselected price
        // override it when they succeed.
        dsAdvisoryPrice.setProgress(4);

        btnFinish = (TextView) findViewById(R.id.tv_btn_finish);

        dsAdvisoryPrice.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Displays each position as a price: position 4 with step 15 reads as 60.
                return defaultStep *value;
            }
        });

        tvSettingPrice = (TextView) findViewById(R.id.tv_setting_price_desc);

        //点击完成
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Turns the chosen position back into a price, e.g. position 4 times step 15 gives
                // 60.
                int advisoryPrice = sbhAdvisoryPrice.getDisplayProgress();
                advisoryPrice *= defaultStep;

                Intent intent = new Intent();
                intent.putExtra(ARG_PHONE_ADVISORY_PRICE, advisoryPrice);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
