/*
 * Lets the doctor pick an online clinic consultation price on a slider and returns the pick to the
 * activity that started it. onCreate reads the incoming price and service entity, binds the views,
 * bounds the slider from the entity, and then positions it. The position comes from the incoming
 * price or, when there is none, from the price last saved under PRE_SAVED_PRICE. A hint popup over
 * the slider is posted 200 ms after each resume and is cancelled and hidden on pause. The finish
 * button returns the slider position as an int extra under ARG_ADVISORY_PRICE.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.widgets.SeekBarHint;
import com.peldenia.dt.widgets.discreteseekbar.DiscreteSeekBar;

import dt.peldenia.com.basemodule.util.PrefUtils;

/**
 * 在线门诊 设置价格界面
 */

public class OnlineClinicPriceSetting extends AppCompatActivity {

    /**
     * Key for the current price as a string in the start intent, and for the chosen position as an
     * int in the result intent; the two uses carry different types.
     */
    public static final String ARG_ADVISORY_PRICE = "arg_advisory_price";
    /**
     * Preferences key that OnlineClinicSettingActivity also writes after a successful switch-on or
     * price update, giving this screen a fallback start price.
     */
    public final static String PRE_SAVED_PRICE = "com.peldenia.dt.saved.price";
    private DiscreteSeekBar dsAdvisoryPrice;
    private TextView tvAdvisoryDesc;
    private TextView tvAdvisoryTitle;
    private TextView btnFinish;
    private SeekBarHint sbhAdvisoryPrice;
    /**
     * Price string from the start intent, or from preferences when the intent has none; it is only
     * read during onCreate.
     */
    private String modifyPrice;
    private final Handler popupHandler = new Handler();
    /**
     * Kept as one instance so that onPause can remove exactly the callback that onResume posted.
     */
    private final Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            sbhAdvisoryPrice.showPopup();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_clinic_price_setting);

        initParams();
        initView();
        settingDefault();

        // The intent price wins over the saved price; an empty or missing intent value falls back
        // to preferences.
        if(TextUtils.isEmpty(modifyPrice))
            modifyPrice = PrefUtils.getString(this, PRE_SAVED_PRICE);
        if(!TextUtils.isEmpty(modifyPrice)) {
            try {
                // A price in yuan becomes a slider position by dividing by 10 and truncating, e.g.
                // "125" → 12.5 → 12, which shows as 120. A non-numeric string throws, is only
                // logged, and leaves the slider where settingDefault put it.
                int priceProgress = (int) (Double.parseDouble(modifyPrice) / 10);
                sbhAdvisoryPrice.setProgress(priceProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Service entity passed under "serviceItem"; when it is null, settingDefault does nothing.
     */
    private DoctorPreServiceProductEntity doctorPreServiceProduct;

    private void initParams() {
        Intent dataIntent = getIntent();
        if(dataIntent != null) {
            modifyPrice = dataIntent.getStringExtra(ARG_ADVISORY_PRICE);
        }
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null) {
            doctorPreServiceProduct = (DoctorPreServiceProductEntity) dataBundle.getSerializable("serviceItem");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延迟显示价格提示弹窗
        popupHandler.postDelayed(showPopupRunnable, 200);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable keeps showPopup from running after the activity has
        // paused, e.g. when the screen is left within 200 ms of resuming.
        popupHandler.removeCallbacks(showPopupRunnable);
        // Hides the popup only when the hint view exists and is on screen.
        if(sbhAdvisoryPrice != null && sbhAdvisoryPrice.isShown())
            sbhAdvisoryPrice.hidePopup();
    }

    private void settingDefault() {
        if (doctorPreServiceProduct != null) {
            String startPrice = doctorPreServiceProduct.getSprice(); // 起始价格
            String endPrice = doctorPreServiceProduct.getEprice();  //  结束价格
            String interval = doctorPreServiceProduct.getPriceinterval(); // 价格间隔
            int priceStartProgress, priceEndProgress, intervalInt;
            // All three strings are parsed before any view is touched, so a non-integer start, end
            // or interval skips the whole block and the bar and texts keep their layout values.
            try {
                int startPriceInt = Integer.parseInt(startPrice);
                int endPriceInt = Integer.parseInt(endPrice);
                intervalInt = Integer.parseInt(interval);
                // The range is in units of 10 yuan, as the display, the /10 in onCreate and the
                // caller's ×10 are, whatever the interval. Start rounds up and end rounds down, so
                // the range stays inside the allowed prices. Example: sprice 15, eprice 200 give
                // units 2 to 20, which display as 20 to 200.
                priceStartProgress = (int) Math.ceil(startPriceInt / 10f); // 向上取整
                priceEndProgress = endPriceInt / 10;
                // The bar and the hint receive the same bounds.
                dsAdvisoryPrice.setMin(priceStartProgress);
                dsAdvisoryPrice.setMax(priceEndProgress);
                sbhAdvisoryPrice.setRange(priceStartProgress, priceEndProgress);
                sbhAdvisoryPrice.setStep(10);
                dsAdvisoryPrice.setProgress(1);
                String advisoryDesc = tvAdvisoryDesc.getText().toString();
                // The layout's own text serves as the format template and is filled with the raw
                // start and end price strings from the entity.
                advisoryDesc = String.format(advisoryDesc, doctorPreServiceProduct.getSprice(), doctorPreServiceProduct.getEprice());
                tvAdvisoryDesc.setText(advisoryDesc);
                String advisoryTitle = tvAdvisoryTitle.getText().toString();
                // A missing doctor title is replaced by an empty string, so the title never reads
                // as null.
                advisoryTitle = String.format(advisoryTitle, TextUtils.isEmpty(doctorPreServiceProduct.getDoctortitle()) ? "" : doctorPreServiceProduct.getDoctortitle());
                tvAdvisoryTitle.setText(advisoryTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        dsAdvisoryPrice = (DiscreteSeekBar)findViewById(R.id.ds_advisory_price);
        sbhAdvisoryPrice = (SeekBarHint)findViewById(R.id.sbh_advisory_price);
        btnFinish = (TextView)findViewById(R.id.tv_btn_finish);
        dsAdvisoryPrice.setNumericTransformer(new  DiscreteSeekBar.NumericTransformer(){

            @Override
            public int transform(int value) {
                // 内部步长为1，显示时换算为价格
                return value * 10;
            }


        });
        tvAdvisoryDesc = (TextView)findViewById(R.id.tv_advisory_desc);
        tvAdvisoryTitle = (TextView)findViewById(R.id.tv_advisory_title);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The returned value is a slider position, not yuan; OnlineClinicSettingActivity
                // multiplies it by 10 to get the price.
                int advisoryPrice = sbhAdvisoryPrice.getDisplayProgress();

                Intent resultIntent = new Intent();
                resultIntent.putExtra(ARG_ADVISORY_PRICE, advisoryPrice);
                // Only this path sets a result; leaving by back returns no data, and the caller
                // handles that case differently.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

    }



}
