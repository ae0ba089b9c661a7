/*
 * Lets a doctor switch the real-time phone service on or off and edit its per-minute price and
 * service description. initParam reads the DoctorPreServiceProductEntity from the "serviceItem"
 * extra together with its open flag; initView binds the views and the switch listener, and then
 * initInterface fills them in. Toggling the switch either calls the server, when the item already
 * has a sid, or only updates the layout. Turning the service on opens
 * DocPhoneServiceSettingActivity for a price, and the result comes back through onActivityResult
 * into price and mPriceText. The commit button, or choosing to save in the back-press dialog,
 * sends isopen, the ids, the description and the price through saverlphone.
 */
package com.peldenia.dt.pages.userspace;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.http.ResultResponse;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.MyServiceDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.entities.UserServiceProDuctOpen;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.UpdateServiceSwitchEntity;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RealTimePhoneSettingActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request code that links settingRlphonePrice to its branch in onActivityResult.
     */
    private static final int ACTIVITY_PHONE_PRICE_SETTING = 2000;
    private CheckBox mMTogBtn;
    private LinearLayout mSettingLayout;
    private LinearLayout mPriceLayout;
    private TextView mPriceText;
    private TextView mTvServiceInstruction;
    private EditText mEtOnlineTime;
    private Button mButton;

    private DoctorPreServiceProductEntity item;
    /**
     * Holds the item again so the price screen receives the same "serviceItem" extra through
     * putExtras.
     */
    private Bundle mBundle;

    @Override
    protected void initParam() {
        super.initParam();
        // isopen is set only when extras are present. Otherwise it stays "" and the screen starts
        // with the switch off.
        Bundle b = getIntent().getExtras();
        mBundle = new Bundle();
        if (b!=null) {
            item = (DoctorPreServiceProductEntity) b.getSerializable("serviceItem");
            isopen = item.getIsopen();
            mBundle.putSerializable("serviceItem", item);
        }
    }
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_real_time_phone_setting_activity, null);
    }

    @Override
    public void clickMyLeftView() {
        onBackPressed();
    }

    private String settingPrice = "";

    @Override
    public void onBackPressed() {

        // When the service is open, the screen closes directly only if both the price and the
        // description text still match the loaded item; any change brings up a dialog asking
        // whether to save. TextUtils.equals treats two nulls as equal, so a price that was never
        // set does not count as a change. When the service is off, the screen closes without
        // asking.
        if ("1".equals(isopen)) {
            if (TextUtils.equals(price, item.getPrice()) && mEtOnlineTime.getText().toString().equals(item.getServicedesc())) {
                finish();
            } else {
                new AlertDialog.Builder(RealTimePhoneSettingActivity.this)
                        .setTitle("提示")
                        .setMessage("是否保存本次编辑?")
                        .setCancelable(false)
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                // Saving goes through the same commit path as the button. With the
                                // price still unset, it only shows the reminder toast and the
                                // screen stays open.
                                requestServerCommitData();
                            }
                        })
                        .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("实时电话服务");
        mMTogBtn = (CheckBox) findViewById(R.id.mTogBtn);
        mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);

        mPriceText = (TextView) findViewById(R.id.price_text);

        mEtOnlineTime = (EditText) findViewById(R.id.et_online_time);
        mTvServiceInstruction = (TextView) findViewById(R.id.tv_service_instruction);
        mButton = (Button) findViewById(R.id.tijiao);

        //开关
        mMTogBtn.setChecked(TextUtils.equals("1", isopen));
        //开关监听
        mMTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);

                // isopen follows the switch before any other check, including while
                // mRevertingSwitch is set, so reverting the switch also restores isopen.
                isopen = isChecked ? "1" : "0";
                if (mRevertingSwitch) return;
                // An item with a sid already exists on the server, so the change goes through
                // requestServerForChangeStatus. Without a sid the change stays local until commit,
                // and switching on goes straight to the price screen with the item's price.
                if (!TextUtils.isEmpty(item.getSid())) {
                    requestServerForChangeStatus(isChecked);
                } else {
                    if (isChecked) settingRlphonePrice(item.getPrice());
                    displayInfo(isChecked);
                }
            }

        });
        initInterface();
    }

    @Override
    protected void clickButtonRetry() {
        super.clickButtonRetry();
        hideErrorView();
        initInterface();
    }

    /**
     * "1" means open and "0" means closed; the value is "" when no extras were passed. Both the
     * switch request and the save send this value.
     */
    String isopen = "";

    /**
     * True only while the failure branch of requestServerForChangeStatus restores the switch.
     */
    private boolean mRevertingSwitch;

    /**
     * Sends the new isopen value with the item's sid, running the call on the io scheduler and
     * delivering results on the main thread. A response code of "000" counts as success: opening
     * then launches the price screen with the price the server returned, and the layout follows
     * the new state. Any other code shows the layout for the old state, flips the switch back
     * under the guard and shows a failure toast.
     */
    private void requestServerForChangeStatus(final boolean isOpen) {


        UpdateServiceSwitchEntity entity = new UpdateServiceSwitchEntity();
        entity.setIsopen(isopen);
        entity.setSid(item.getSid());

        showLoadingView();
        addSubscription(MyServiceDao.serviceproductopen(entity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<ResultResponse<UserServiceProDuctOpen>>() {
            @Override
            public void onCompleted() {
                hideLoadingView();
            }

            @Override
            public void onNext(ResultResponse<UserServiceProDuctOpen> userServiceProDuctOpenResultResponse) {
                if (userServiceProDuctOpenResultResponse.code.equals("000")) {
                    UserServiceProDuctOpen data = userServiceProDuctOpenResultResponse.t;
                    if (isOpen) settingRlphonePrice(data.getPrice());
                    displayInfo(isOpen);
                } else {
                    displayInfo(!isOpen);
                    // Changing the checked state fires the change listener again. That resets
                    // isopen but sends no request while the switch is being restored.
                    mRevertingSwitch = true;
                    // Sets the switch to the opposite of the requested state.
                    mMTogBtn.setChecked(isOpen ? false : true);
                    mRevertingSwitch = false;
                    ToastUtils.makeTextOnceShow(getApplicationContext(), "打开服务失败, 请重试");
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

    /**
     * Passes the given price, step 1 and mBundle to the price screen. Its result arrives in
     * onActivityResult under ACTIVITY_PHONE_PRICE_SETTING.
     */
    private void settingRlphonePrice(String price) {
        Intent intent = new Intent(this, DocPhoneServiceSettingActivity.class);
        intent.putExtra("arg_phone_advisory_price", price);
        intent.putExtra("arg_phone_step", 1);
        intent.putExtras(mBundle);
        startActivityForResult(intent, ACTIVITY_PHONE_PRICE_SETTING);
    }


    /**
     * Price sent on save. It starts from the item in initInterface and is replaced by the price
     * screen's result; onBackPressed compares it with item.getPrice() to detect edits.
     */
    private String price;

    /**
     * Resets price from the item, then fills in the price and description only when the service is
     * open. A closed service shows the unset label "未设置", which requestServerCommitData treats as
     * having no price. Click listeners are attached here, so each retry attaches them again.
     */
    private void initInterface() {
        price = item.getPrice();
        if (TextUtils.equals("1", isopen)) {
            displayInfo(true);

            // An empty price shows "未设置" in gray_9; otherwise, for example, "3" shows "3元/分钟" in
            // theme_color.
            mPriceText.setText(TextUtils.isEmpty(item.getPrice()) ? "未设置" : (item.getPrice() + "元/分钟"));
            mPriceText.setTextColor(getResources().getColor(TextUtils.isEmpty(item.getPrice()) ? R.color.gray_9 : R.color.theme_color));
            mEtOnlineTime.setText(item.getServicedesc());

        } else {
            mPriceText.setText("未设置");
            displayInfo(false);
        }
        mTvServiceInstruction.setOnClickListener(this);
        mPriceLayout.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    /**
     * Shows or hides the price row, the description block and the commit button together.
     */
    private void displayInfo(boolean isShow) {
        if (isShow) {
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
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled price screen leaves both price and its label unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

            case ACTIVITY_PHONE_PRICE_SETTING:  //设置电话服务的价格后回调
                LogDebug.i("price" + data);
                if (data != null) {
                    // The price comes back as an int extra with a default of 0, and 0 is shown as
                    // unset, so a later commit asks for a price. For example, 5 sets price to "5"
                    // and the label to "5元/分钟".
                    int money = data.getIntExtra("arg_phone_advisory_price", 0);
                    price = Integer.toString(money);
                    mPriceText.setText(money == 0 ? "未设置" : (price + "元/分钟"));
                    mPriceText.setTextColor(getResources().getColor(money == 0 ? R.color.gray_9 : R.color.theme_color));
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The price row reopens the price screen with the item's loaded price, not the edited
            // one.
            case R.id.price_layout:
                settingRlphonePrice(item.getPrice());
                break;
            case R.id.tv_service_instruction: //服务说明
                ShareWebViewActivity.startWeb(this, item.getServiceinstruction());
                break;
            case R.id.tijiao:
                requestServerCommitData();
                break;
        }
    }

    /**
     * The unset-price label blocks saving and shows a toast. Otherwise the method sends isopen,
     * rid, sid, the description text and price to saverlphone. Success closes the screen; failure
     * shows the error view, whose retry reruns initInterface and resets price from the item.
     */
    private void requestServerCommitData() {
        if (TextUtils.isEmpty(mEtOnlineTime.getText())) {
            mEtOnlineTime.setText("");
        }
        if (mPriceText.getText().toString().equals("未设置")) {
            ToastUtils.makeTextOnceShow(this, "请设置咨询价格");
        } else {
            showLoadingView();
            addSubscription(MyServiceDao.saverlphone(isopen, item.getRid(), item.getSid(), mEtOnlineTime.getText().toString(), price)
                    .subscribe(new ResonseObserver<EmptyEntity>() {
                        @Override
                        public void onCompleted() {
                            hideLoadingView();
                        }

                        @Override
                        public void onNext(EmptyEntity emptyEntity) {
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideLoadingView();
                            showErrorView();
                        }
                    }));
        }
    }
}
