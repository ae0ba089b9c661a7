/*
 * Lets a user switch an image-and-text service on or off and edit its price and daily limit, then
 * save the result to the server. The service entity arrives in the launch extras as "serviceItem"
 * and is kept in item, which the UI, both server requests and DocServiceSetting all read or write.
 * Turning the switch on posts the open state, stores the server's price and limit in preferences,
 * then opens DocServiceSetting. onActivityResult copies the values it returns, or falls back to
 * the stored ones, into item and the labels. Submitting, or choosing save on back, posts item's
 * price and limit and finishes with a result.
 */
package com.peldenia.dt.pages.userspace;

import android.content.DialogInterface;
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
import com.norrivia.base.utils.DialogUtils;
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

public class SpecialtySettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code for every DocServiceSetting launch here, whether from the switch or from the
     * price or count rows.
     */
    private static final int ACTIVITY_DOC_SERVICE_FINISH = 1000;
    private CheckBox mCheckBox;
    private LinearLayout mPriceLayout, mCountLayout, mSettingLayout;
    private TextView mPriceText, mCountText;
    private Button mButton;
    /**
     * IMAGE and COUNT are compared against the result code, not the request code, in
     * onActivityResult.
     */
    public static final int IMAGE = 3;
    public static final int COUNT = 4;
    /**
     * Shared service entity; price and limit are kept as strings and compared as strings when
     * deciding hasChanged.
     */
    private DoctorPreServiceProductEntity item;
    /**
     * Set true when a price or count row opens the editor and false when the switch is tapped, so
     * a cancelled editor only reloads stored values after a switch.
     */
    private boolean isModify = false;//用于判断是否修改了图文服务
    private boolean hasChanged = false;//是否改变了图文服务的重要属性：价格，数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // item is read before super.onCreate, and setContent dereferences it at once, so a launch
        // without "serviceItem" fails there.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = (DoctorPreServiceProductEntity) bundle.getSerializable("serviceItem");
        }
        super.onCreate(savedInstanceState);
        setContent();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_specialty_setting_activity, null);
    }

    /**
     * The save prompt appears only when the service is switched on and price or limit differ from
     * the last saved or loaded values; otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        //保存修改的内容
        if (mCheckBox.isChecked() && hasChanged) {
            DialogUtils.showPromptDialog(this, "提示", "是否保存本次编辑", "保存", "不保存", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    // On success the save request itself finishes the activity; on a server error
                    // the screen stays open with a toast.
                    obtainUpdateServiceInfo();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    SpecialtySettingActivity.this.finish();
                }
            }, false);
        } else {
            super.onBackPressed();
        }
    }

    private void setContent() {
        mCheckBox = (CheckBox) findViewById(R.id.mTogBtn);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
        mCountLayout = (LinearLayout) findViewById(R.id.count_layout);
        mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mCountText = (TextView) findViewById(R.id.count_text);
        mButton = (Button) findViewById(R.id.tijiao);
        mButton.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        mPriceLayout.setOnClickListener(this);
        mCountLayout.setOnClickListener(this);
        // An open service shows its price, falling back to the sprice field when price is empty,
        // and its limit, falling back to 99 per day; a closed service hides the settings and
        // submit button.
        if (item.getIsopen().equals("1")) {
            mCheckBox.setChecked(true);
            if (!TextUtils.isEmpty(item.getPrice())) {
                mPriceText.setText(item.getPrice() + "元/次");
            } else {
                mPriceText.setText(item.getSprice() + "元/次");
            }
            if (!TextUtils.isEmpty(item.getLimitnum())) {
                mCountText.setText(item.getLimitnum() + "次/日");
            } else {
                mCountText.setText("99次/日");
            }
        } else {
            mSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("图文服务");
    }

    /**
     * Posts the service id and "1" or "0". Code "000" counts as success; any other code only shows
     * the server message.
     */
    private void obtainUpdateSwitchFromServer(String isOpen) {
        UpdateServiceSwitchEntity entity = new UpdateServiceSwitchEntity();
        entity.setSid(item.getSid());
        entity.setIsopen(isOpen);
        Type type = new TypeToken<UserServiceProDuctOpen>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "serviceproductopen", entity, type, new HttpResponseHandler<ResponseParams<UserServiceProDuctOpen>>() {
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
            public void onSuccess(String code, ResponseParams<UserServiceProDuctOpen> response) {
                super.onSuccess(code, response);
                if (response.getCode().equals("000")) {
                    // The checkbox state at response time decides the branch, not the value sent.
                    if (mCheckBox.isChecked()) {   //判断应该显示还是隐藏
                        UserServiceProDuctOpen userServiceProDuctOpen = response.getObj();
                        // Stores the server's price and limit so a cancelled editor can reload
                        // them in onActivityResult.
                        PrefUtils.putString(SpecialtySettingActivity.this, "com.peldenia.dt.saved.price", userServiceProDuctOpen.getPrice());
                        PrefUtils.putString(SpecialtySettingActivity.this, "com.peldenia.dt.saved.count", userServiceProDuctOpen.getLimitnum());
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("serviceItem", item);
                        Intent startIntent = new Intent(SpecialtySettingActivity.this, DocServiceSetting.class);
                        startIntent.putExtras(mBundle);
                        startActivityForResult(startIntent, ACTIVITY_DOC_SERVICE_FINISH);
                    } else {
                        // Closing reports isOpen "0" to the caller but leaves the activity open.
                        Intent intent = new Intent();
                        intent.putExtra("isOpen", "0");
                        setResult(RESULT_OK, intent);
                        mSettingLayout.setVisibility(View.GONE);
                        mButton.setVisibility(View.GONE);
                    }
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Sends item's current price and limit; on success clears hasChanged, stores the values in
     * preferences, returns isOpen, price and count, and finishes.
     */
    private void obtainUpdateServiceInfo() {
        UpdateServiceInfoEntity entity = new UpdateServiceInfoEntity(item.getSid(), item.getPrice(), item.getLimitnum());
        Type type = new TypeToken<EmptyEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "/app/v1/duser", "serviceproductmodifynew", entity, type, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
                super.onSuccess(code, response);
                if (response.getCode().equals("000")) {
                    hasChanged = false;
                    PrefUtils.putString(SpecialtySettingActivity.this, "com.peldenia.dt.saved.price", item.getPrice());
                    PrefUtils.putString(SpecialtySettingActivity.this, "com.peldenia.dt.saved.count", item.getLimitnum());
                    Intent intent = new Intent();
                    intent.putExtra("isOpen", "1");
                    intent.putExtra("price", item.getPrice());
                    intent.putExtra("count", item.getLimitnum());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every branch that opens DocServiceSetting passes the same serialized item alongside the
        // price and count extras.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("serviceItem", item);
        switch (v.getId()) {
            case R.id.mTogBtn:
                isModify = false;
                CheckBox box = (CheckBox) v;
                if (box.isChecked()) {
                    obtainUpdateSwitchFromServer("1");
                } else {
                    obtainUpdateSwitchFromServer("0");
                    // The settings are hidden at once when switching off, before the server
                    // replies.
                    displayInfo(false);
                }
                break;
            case R.id.price_layout:
                isModify = true;
                Intent startIntent = new Intent(SpecialtySettingActivity.this, DocServiceSetting.class);
                startIntent.putExtra("arg_advisory_price", item.getPrice());
                startIntent.putExtra("arg_order_count", item.getLimitnum());
                startIntent.putExtras(mBundle);
                startActivityForResult(startIntent, ACTIVITY_DOC_SERVICE_FINISH);
                break;
            case R.id.tijiao:
                obtainUpdateServiceInfo();
                break;
            case R.id.count_layout:
                isModify = true;
                Intent startIntent1 = new Intent(SpecialtySettingActivity.this, DocServiceSetting.class);
                startIntent1.putExtra("arg_advisory_price", item.getPrice());
                startIntent1.putExtra("arg_order_count", item.getLimitnum());
                startIntent1.putExtras(mBundle);
                startActivityForResult(startIntent1, ACTIVITY_DOC_SERVICE_FINISH);
            default:
                break;
        }
    }

    private void displayInfo(boolean isDisplay) {
        if (isDisplay) {
            mPriceLayout.setVisibility(View.VISIBLE);
            mCountLayout.setVisibility(View.VISIBLE);
            mSettingLayout.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        } else {
            mPriceLayout.setVisibility(View.GONE);
            mCountLayout.setVisibility(View.GONE);
            mSettingLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case IMAGE:
                String image = data.getStringExtra("image");
                if (image.length() > 0) {
                    // Drops the last character of the returned text and appends the unit, e.g.
                    // "30x" becomes "30元".
                    mPriceText.setText(image.substring(0, image.length() - 1) + "元");
                }
                break;
            case COUNT:
                String count = data.getStringExtra("count");
                if (count.length() > 0) {
                    mCountText.setText(count.substring(0, count.length() - 1) + "人");
                }
                break;
            default:
                break;
        }
        switch (requestCode) {
            case ACTIVITY_DOC_SERVICE_FINISH:
                // A null intent means the editor was cancelled; after a switch-on, the values
                // stored from the switch response are reloaded and the settings shown, while a
                // cancelled price or count edit changes nothing.
                if (data == null) {//data为空，则点击取消了
                    if (!isModify) {
                        String advisoryPriceStr = PrefUtils.getString(this, "com.peldenia.dt.saved.price");
                        String orderCountStr = PrefUtils.getString(this, "com.peldenia.dt.saved.count");
                        try {
                            // Parsing normalizes the stored text, e.g. "050" becomes "50"; a
                            // missing or non-numeric value is caught and item and labels stay as
                            // they were.
                            int advisoryPrice = Integer.parseInt(advisoryPriceStr);
                            int orderCount = Integer.parseInt(orderCountStr);
                            //无论如何更新数据
                            hasChanged = (!item.getPrice().equals(String.valueOf(advisoryPrice))
                                    || !item.getLimitnum().equals(String.valueOf(orderCount))
                            ) ? true : false;
                            item.setPrice(String.valueOf(advisoryPrice));
                            item.setLimitnum(String.valueOf(orderCount));
                            mPriceText.setText(String.valueOf(advisoryPrice) + "元/次");
                            mCountText.setText(String.valueOf(orderCount) + "次/日");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //data为空&&没有选中DocServiceSetting中的确定按钮，显示设置界面
                        displayInfo(true);
                    }
                } else {
                    int advisoryPrice = data.getIntExtra("arg_advisory_price", 0);
                    int orderCount = data.getIntExtra("arg_order_count", 0);
                    // The editor's price is scaled by ten before use, e.g. 6 returned becomes
                    // "60元/次".
                    advisoryPrice = advisoryPrice * 10;
                    //设置了新值，进行比较
                    hasChanged = hasChanged || (!item.getPrice().equals(String.valueOf(advisoryPrice))
                            || !item.getLimitnum().equals(String.valueOf(orderCount))
                    ) ? true : false;
                    item.setPrice(String.valueOf(advisoryPrice));
                    item.setLimitnum(String.valueOf(orderCount));
                    mPriceText.setText(String.valueOf(advisoryPrice) + "元/次");
                    mCountText.setText(String.valueOf(orderCount) + "次/日");
                    displayInfo(true);
                }
                break;
            default:
                break;
        }
    }
}
