/*
 * Lets a user switch the phone consultation service on or off and edit its price, call length and
 * online hours, sending each change through MyServiceDao.serviceReservationCallOpen. The service
 * entity arrives in the intent, seeds isopen, price and time, and is forwarded in mBundle to
 * DocPhoneServiceSettingActivity, whose result updates price and the price label. Toggling sends a
 * status request at once when the entity has an sid; otherwise checking only opens the price
 * screen and shows the form. The submit button and the save choice in onBackPressed send the same
 * request from the current fields, and the back path compares those fields with the entity to skip
 * the prompt when nothing changed.
 */
package com.peldenia.dt.pages.userspace;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.DialogUtils;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.MyServiceDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

/**
 * 电话咨询设置
 */
public class PhoneServiceSettingActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request code that pairs the launch in settingRlphonePrice with its branch in
     * onActivityResult.
     */
    private static final int ACTIVITY_PHONE_PRICE_SETTING = 2000;
    private LinearLayout mSettingLayout;
    private LinearLayout mPriceLayout;
    private TextView mPriceText;
    private Button mButton;
    private EditText mEtOnlineTime;
    private CheckBox mMTogBtn;
    private RadioGroup mRgPhoneService;
    /**
     * Selected call length in minutes as a string: "5", "10", "15" or "20" when set from the radio
     * group, though getCkeckId can also store the entity's raw value.
     */
    private String time;

    /**
     * Service state sent to the server: "1" means open and anything else is treated as closed. The
     * toggle listener rewrites it on every change.
     */
    String isopen = "";
    /**
     * Holds only the serviceItem entity, so each launch of the price screen receives it as extras.
     */
    private Bundle mBundle;
    /**
     * Set only by the cancel choice of the back prompt, so the status request it triggers closes
     * the activity whether it succeeds or fails.
     */
    private boolean closeWindow=false;
    /**
     * True only while onError sets the toggle back, so the listener skips its request logic for
     * that programmatic change.
     */
    private boolean revertingToggle=false;

    private DoctorPreServiceProductEntity item;
    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = getIntent().getExtras();
        mBundle = new Bundle();
        if (bundle != null) {
            // The entity also supplies the baseline values that onBackPressed compares the form
            // against.
            item = ((DoctorPreServiceProductEntity) bundle.getSerializable("serviceItem"));
            isopen = item.getIsopen();
            mBundle.putSerializable("serviceItem", item);
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_phone_service_setting_activity, null);
    }

    @Override
    public void clickMyLeftView() {
        onBackPressed();
    }

    /**
     * Back on an open service takes one of three paths. With the label still "未设置" it asks for a
     * price: confirm opens the price screen, and cancel closes the service and leaves once the
     * request ends. With price, time and online time all equal to the entity's values it just
     * finishes. Otherwise it asks whether to save. A closed service finishes directly.
     */
    @Override
    public void onBackPressed() {
        if ("1".equals(isopen)) {
            if ("未设置".equals(mPriceText.getText().toString())) {
                DialogUtils.showPromptDialog(this, "提示", "请设置价格", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        dialogInterface.dismiss();
                        settingRlphonePrice(item.getPrice());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        dialogInterface.dismiss();
                        isopen = "0";
                        closeWindow = true;
                        requestServerForChangeStatus(false);
                    }
                }, true);
            } else if(price.equals(item.getPrice())&&time.equals(item.getServicedesc())&&mEtOnlineTime.getText().toString().equals(TextUtils.isEmpty(item.getOnlinetime()) ? "" : item.getOnlinetime())){
                finish();
            }else {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存本次编辑?").setCancelable(false)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            dialogInterface.dismiss();
                            requestServerCommitData();
                        }
                    }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    VdsAgent.onClick(this, dialogInterface, i);
                    dialogInterface.dismiss();
                    finish();
                }
            }).show();
        }}else {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("电话咨询");
        mMTogBtn = (CheckBox) findViewById(R.id.mTogBtn);
        mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mRgPhoneService = (RadioGroup) findViewById(R.id.rg_phone_service);
        mButton = (Button) findViewById(R.id.tijiao);
        mEtOnlineTime = (EditText) findViewById(R.id.et_online_time);
        // The box is set before its listener is attached, so the initial state sends no request.
        mMTogBtn.setChecked("1".equals(isopen));

        // Each radio button maps to a call length, and an unknown id leaves time as it was.
        mRgPhoneService.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                VdsAgent.onCheckedChanged(this, radioGroup, i);
                switch (i) {
                    case R.id.rb_time_1:
                        time = "5";
                        break;
                    case R.id.rb_time_2:
                        time = "10";
                        break;
                    case R.id.rb_time_3:
                        time = "15";
                        break;
                    case R.id.rb_time_4:
                        time = "20";
                        break;
                    default:
                        break;
                }
            }
        });

        mMTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                VdsAgent.onCheckedChanged(this, compoundButton, b);
                isopen = b ? "1" : "0";
                if (revertingToggle) {
                    return;
                }
                // With a non-empty sid the new state is sent at once. Without one, checking just
                // opens the price screen and reveals the form, and nothing is sent until submit.
                if (!TextUtils.isEmpty(item.getSid())) {
                    requestServerForChangeStatus(b);
                } else {
                    if (b) {
                        settingRlphonePrice(item.getPrice());
                    }
                    displayInfo(b);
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
     * Sends the current isopen together with the form values, and a blank price goes out as "0".
     */
    private void requestServerForChangeStatus(final boolean isChecked) {
        if (TextUtils.isEmpty(mEtOnlineTime.getText())) {
            mEtOnlineTime.setText("");
        }
        showLoadingView();
        this.addSubscription(MyServiceDao.serviceReservationCallOpen(isopen, time, TextUtils.isEmpty(price)?"0":price, mEtOnlineTime.getText().toString()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {
                hideLoadingView();
                if(closeWindow){
                    finish();
                }
            }

            @Override
            public void onNext(EmptyEntity said) {
                // Opening the service continues to the price screen, seeded with the current price
                // or "0".
                if (isChecked) {
                    settingRlphonePrice(TextUtils.isEmpty(price) ? "0" : price);
                }
                displayInfo(isChecked);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
                // On failure the form's visibility and the box are put back to their state before
                // the change.
                displayInfo(!isChecked);
                // Unchecking the box here runs the toggle listener again, which resets isopen but
                // sends no further status request.
                revertingToggle = true;
                mMTogBtn.setChecked(!isChecked);
                revertingToggle = false;
                ToastUtils.makeTextOnceShow(getApplicationContext(), "打开服务失败, 请重试");
                // onCompleted does not follow onError in an Rx subscription, so closeWindow is
                // checked here as well.
                if(closeWindow){
                    finish();
                }
            }
        }));
    }

    /**
     * Launches the price screen at step 1 with the given price and the entity. Its reply arrives
     * in onActivityResult under ACTIVITY_PHONE_PRICE_SETTING.
     */
    private void settingRlphonePrice(String price) {
        Intent intent = new Intent(this, DocPhoneServiceSettingActivity.class);
        intent.putExtra("arg_phone_advisory_price", price);
        intent.putExtra("arg_phone_step", 1);
        intent.putExtras(mBundle);
        startActivityForResult(intent, ACTIVITY_PHONE_PRICE_SETTING);
    }

    /**
     * Fills the form from the entity. For an open service the label shows "未设置" when the price is
     * empty or "0" and otherwise reads, for example, "30元". For a closed service the call length
     * falls back to 5 minutes. Click listeners are attached only after the form is filled.
     */
    private void initInterface() {
        price=item.getPrice();
        if ("1".equals(isopen)) {
            displayInfo(true);
            mPriceText.setText(TextUtils.isEmpty(item.getPrice()) ? "未设置" : ("0".equals(item.getPrice()) ? "未设置" : item.getPrice() + "元"));
            // The color goes gray only for an empty price, so a "0" price reads "未设置" yet keeps
            // the theme color.
            mPriceText.setTextColor(getResources().getColor(TextUtils.isEmpty(item.getPrice()) ? R.color.gray_9 : R.color.theme_color));
            mRgPhoneService.check(getCkeckId(item.getServicedesc()));
            mEtOnlineTime.setText(TextUtils.isEmpty(item.getOnlinetime()) ? "" : item.getOnlinetime());
        } else {
            mPriceText.setText("未设置");
            mRgPhoneService.check(getCkeckId(""));
            displayInfo(false);
        }
        mPriceLayout.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    /**
     * Returns the radio id for a call length and, as a side effect, stores that length in time,
     * with empty input becoming "5". An unmatched value such as "30" is kept in time while the
     * first button's id is returned.
     */
    private int getCkeckId(String time) {
        int rbId = R.id.rb_time_1;
        if (TextUtils.isEmpty(time)) {//默认第一个选项
            this.time = "5";
        } else {
            this.time = time;
        }
        switch (this.time) {
            case "5":
                rbId = R.id.rb_time_1;
                break;
            case "10":
                rbId = R.id.rb_time_2;
                break;
            case "15":
                rbId = R.id.rb_time_3;
                break;
            case "20":
                rbId = R.id.rb_time_4;
                break;
            default:
                break;
        }
        return rbId;
    }

    /**
     * The price row, the settings block and the submit button are always shown or hidden together.
     */
    private void displayInfo(boolean b) {
        if (b) {
            mPriceLayout.setVisibility(View.VISIBLE);
            mSettingLayout.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        } else {
            mPriceLayout.setVisibility(View.GONE);
            mSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    private String price;//价格

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is handled the same way, and only the presence of data decides the
        // branch.
        switch (requestCode) {
            case ACTIVITY_PHONE_PRICE_SETTING:
                LogDebug.i("price" + data);
                if (data != null) {
                    // A returned price of 30 sets price to "30" and the label to "30元" in the
                    // theme color. A missing or zero extra leaves the label showing the entity's
                    // price in gray.
                    int money = data.getIntExtra("arg_phone_advisory_price", 0);
                    // When money is 0, price falls back to item's price, as the label does.
                    price = money == 0 ? item.getPrice() : Integer.toString(money);
                    if (money == 0) {
                        mPriceText.setText(TextUtils.isEmpty(item.getPrice()) ? "未设置" : ("0".equals(item.getPrice()) ? "未设置" : item.getPrice() + "元"));
                    } else {
                        mPriceText.setText(price + "元");
                    }
                    mPriceText.setTextColor(getResources().getColor(money == 0 ? R.color.gray_9 : R.color.theme_color));
                } else {
                    // With no data, price keeps its previous value and only the label is reset
                    // from the entity.
                    mPriceText.setText(TextUtils.isEmpty(item.getPrice()) ? "未设置" : ("0".equals(item.getPrice()) ? "未设置" : item.getPrice() + "元"));
                    mPriceText.setTextColor(getResources().getColor(R.color.theme_color));
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.price_layout://电话价格
                // The price screen is seeded with the entity's price, not with a price picked
                // earlier in this session.
                settingRlphonePrice(item.getPrice());//电话咨询设置
                break;
            case R.id.tijiao:
                requestServerCommitData();
                break;
            default:
                break;
        }
    }

    /**
     * Commits the form, and the "未设置" label check stops a submit that has no price. On success the
     * activity finishes. On failure the error view appears, and clickButtonRetry rebuilds the form
     * from the entity.
     */
    private void requestServerCommitData() {
        // Online time is sent as text, which is empty when the field is blank.
        if (TextUtils.isEmpty(mEtOnlineTime.getText())) {
            mEtOnlineTime.setText("");
        }
        if(mPriceText.getText().toString().equals("未设置")){
            ToastUtils.makeTextOnceShow(this, "请设置咨询价格");
            return;
        }
        showLoadingView();
        this.addSubscription(MyServiceDao.serviceReservationCallOpen(isopen, time, TextUtils.isEmpty(price)?"0":price, mEtOnlineTime.getText().toString()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {
                hideLoadingView();
            }

            @Override
            public void onNext(EmptyEntity said) {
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
