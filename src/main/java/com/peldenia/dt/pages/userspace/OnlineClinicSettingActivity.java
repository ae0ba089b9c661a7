/*
 * Lets a doctor switch the online clinic service on or off and edit its price, syncing each change
 * with the server and reporting it back to the calling screen. The service entity arrives under
 * "serviceItem" and is passed on to OnlineClinicPriceSetting, which this screen launches with
 * request code 1000. Switching on posts the switch, saves the returned price to preferences and
 * opens the price screen. That screen's result, or the saved price if it was left by back, then
 * fills item and the price row. Submitting posts the price and limit and finishes with isOpen "1"
 * and the price, while switching off returns isOpen "0".
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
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
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.entities.UserServiceProDuctOpen;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.UpdateServiceInfoEntity;
import com.peldenia.dt.entities.req.UpdateServiceSwitchEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;

/**
 * 在线门诊的
 *
 */

public class OnlineClinicSettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code for OnlineClinicPriceSetting, used for both the switch-on launch and the edit
     * launch; onActivityResult tells them apart through isModify.
     */
    private static final int ACTIVITY_DOC_SERVICE_FINISH = 1000;
    /**
     * Compared against the result code, not the request code, in onActivityResult.
     */
    public static final int IMAGE = 3;
    private DoctorPreServiceProductEntity item;
    /**
     * True when the price screen was opened from the price row to edit, false when it was opened
     * right after switching on; it decides whether backing out of that screen loads the saved
     * price.
     */
    private boolean isModify = false;
    private CheckBox mCheckBox;
    private LinearLayout mPriceLayout;
    private LinearLayout mSettingLayout;
    private Button mButton;
    private TextView mPriceText;

    @Override
    protected View setMyContentView() {

        return getLayoutInflater().inflate(R.layout.activity_online_clinic_setting, null);
    }
    @Override
    protected void initParam() {
        super.initParam();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            item = (DoctorPreServiceProductEntity) args.getSerializable("serviceItem");
        }
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("在线门诊");
        mCheckBox = (CheckBox) findViewById(R.id.mTogBtn);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
        mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mButton = (Button) findViewById(R.id.tijiao);
        mButton.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        mPriceLayout.setOnClickListener(this);

        /****** 已开通的情况 ********/
        if (item.getIsopen().equals("1")) {
            mCheckBox.setChecked(true);
            if (!TextUtils.isEmpty(item.getPrice())) {
                mPriceText.setText(item.getPrice() + "元/次");
            } else {
                mPriceText.setText(item.getSprice() + "元/次");
            }
        } else {
            mSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // A result set earlier by a switch-off stays in effect, so backing out still returns
        // isOpen "0".
        super.onBackPressed();
        finish();
    }

    /**
     * Sends isOpen ("1" or "0") with the service's sid and code. The success handler branches on
     * the checkbox state when the response arrives, not on isOpen.
     */
    private void obtainUpdateSwitchFromServer(final String isOpen) {
        UpdateServiceSwitchEntity reqEntity = new UpdateServiceSwitchEntity();
        reqEntity.setSid(item.getSid());
        reqEntity.setIsopen(isOpen);
        reqEntity.setCode(item.getCode());
        Type listType = new TypeToken<UserServiceProDuctOpen>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "serviceproductopen", reqEntity, listType,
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
                        // Only code "000" counts as success; any other code shows the server
                        // message and leaves the checkbox as the user toggled it.
                        if (data.getCode().equals("000")) {
                            UserServiceProDuctOpen entity = data.getObj();
                            if(entity != null && item != null) {
                                // The response sid replaces item's, so the later modify request
                                // and the price screen use the sid returned by the server.
                                item.setSid(entity.getSid());
                            }
                            if (mCheckBox.isChecked()) {
                                if (entity != null) {
                                    // The price screen is launched without ARG_ADVISORY_PRICE, so
                                    // it positions itself from this saved value.
                                    PrefUtils.putString(OnlineClinicSettingActivity.this, OnlineClinicPriceSetting.PRE_SAVED_PRICE, entity.getPrice());
                                }
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("serviceItem", item);
                                Intent startIntent = new Intent(OnlineClinicSettingActivity.this, OnlineClinicPriceSetting.class);
                                startIntent.putExtras(mBundle);
                                // The result is handled in onActivityResult with isModify false,
                                // as set by the switch click.
                                startActivityForResult(startIntent, ACTIVITY_DOC_SERVICE_FINISH);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("isOpen", "0");
                                // The result is recorded, but the screen stays open.
                                setResult(RESULT_OK, intent);
                                mSettingLayout.setVisibility(View.GONE);
                                mButton.setVisibility(View.GONE);
                            }
                        } else {
                            showToast(data.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        super.onFailure(volleyError);
                        // Switching off hides the settings before the request is sent; a network
                        // failure undoes that by rechecking the box and showing them again. A
                        // failed switch-on is not reverted.
                        if ("0".equals(isOpen)) {
                            mCheckBox.setChecked(true);
                            displayInfo(true);
                        }
                    }
                });
    }

    private void obtainUpdateServiceInfo() {
        // Sends item's current price, which onActivityResult set from the price screen, together
        // with its sid and limit.
        UpdateServiceInfoEntity reqEntity = new UpdateServiceInfoEntity(item.getSid(), item.getPrice(), item.getLimitnum());
        Type listType = new TypeToken<EmptyEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "serviceproductmodifynew", reqEntity, listType,
                new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
                    public void onSuccess(String code, ResponseParams<EmptyEntity> data) {
                        super.onSuccess(code, data);
                        if (data.getCode().equals("000")) {
                            // Saving the submitted price lets the next switch-on or price screen
                            // start from it.
                            PrefUtils.putString(OnlineClinicSettingActivity.this, OnlineClinicPriceSetting.PRE_SAVED_PRICE, item.getPrice());
                            Intent intent = new Intent();
                            // The result tells the caller that the service is open and gives its
                            // price in yuan as a string.
                            intent.putExtra("isOpen", "1");
                            intent.putExtra("price", item.getPrice());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showToast(data.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        super.onFailure(volleyError);
                    }
                });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("serviceItem", item);
        switch (v.getId()) {
            case R.id.mTogBtn: // 在线门诊
                // The request direction follows the new checked state of the switch.
                isModify = false;
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    obtainUpdateSwitchFromServer("1");
                } else {
                    obtainUpdateSwitchFromServer("0");
                    // The settings are hidden at once, before the server answers; onFailure shows
                    // them again.
                    displayInfo(false);
                }
                break;
            case R.id.price_layout: // 修改价格
                // The edit launch passes the current price, so the price screen starts there
                // instead of at the saved price.
                isModify = true;
                Intent startIntent = new Intent(OnlineClinicSettingActivity.this, OnlineClinicPriceSetting.class);
                startIntent.putExtra(OnlineClinicPriceSetting.ARG_ADVISORY_PRICE, item.getPrice());
                startIntent.putExtras(mBundle);
                startActivityForResult(startIntent, ACTIVITY_DOC_SERVICE_FINISH);
                break;
            case R.id.tijiao:
                obtainUpdateServiceInfo();
                break;
        }
    }

    /**
     * Shows or hides the price row, the settings and the submit button together.
     */
    private void displayInfo(boolean isDisplay) { // 是否显示信息
        if (isDisplay) {
            mPriceLayout.setVisibility(View.VISIBLE);
            mSettingLayout.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        } else {
            mPriceLayout.setVisibility(View.GONE);
            mSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 3 is handled for any request: the "image" string minus its last
        // character is shown with 元, e.g. "1000" → "100元". An empty string leaves the text alone.
        switch (resultCode) {
            case IMAGE:
                String string = data.getStringExtra("image");
                if (string.length() > 0)
                    mPriceText.setText(string.substring(0, string.length() - 1) + "元");
                break;
        }
        switch (requestCode) {
            case ACTIVITY_DOC_SERVICE_FINISH:
                // No data means the price screen was left by back, since only its finish button
                // sets a result.
                if (data == null) {
                    // After switching on, the saved price from the switch response fills item and
                    // the row, and the settings are shown; backing out of an edit changes nothing.
                    if (!isModify) {
                        String advisoryPriceStr = PrefUtils.getString(OnlineClinicSettingActivity.this, OnlineClinicPriceSetting.PRE_SAVED_PRICE);
                        try {
                            // A saved price that is not a plain integer, e.g. "100.00", throws
                            // here and leaves item and the text unchanged, but the section is
                            // still shown.
                            int advisoryPrice = Integer.parseInt(advisoryPriceStr);
                            item.setPrice(String.valueOf(advisoryPrice));
                            mPriceText.setText(String.valueOf(advisoryPrice) + "元/次");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        displayInfo(true);
                    }
                } else {
                    // The price screen returns tens of yuan, so 15 becomes 150, is stored on item
                    // as "150" and is shown as 150元/次. A missing extra gives 0.
                    int advisoryPrice = data.getIntExtra(OnlineClinicPriceSetting.ARG_ADVISORY_PRICE, 0);
                    int price = advisoryPrice * 10;
                    item.setPrice(String.valueOf(price));
                    mPriceText.setText(String.valueOf(price) + "元/次");
                    displayInfo(true);
                }
                break;
        }
    }
}
