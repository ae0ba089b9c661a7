/*
 * Lets a user type a phone number or another identifier and then either add a patient or look up a
 * doctor, with the mode chosen by the integer passed under TAG_INPUT_TYPE. initParam reads the
 * mode before initView runs, and initView sets the titles and then calls setContent to wire the
 * views. A tap on the button or on the right-hand text goes to submitPhone, which checks the input
 * and calls one of two HTTP requests. Doctor lookups end this screen with a "req" bundle holding
 * doctorUserId and rid. Patient adds open the case screen, or offer to send an invitation when the
 * server answers code "2002".
 */
package com.peldenia.dt.pages.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddFriendForSearchEntity;
import com.peldenia.dt.entities.AddPatientFriend;
import com.peldenia.dt.entities.DoctorAddFriendEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.PatiendAddFriendEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqUidEntity;
import com.peldenia.dt.pages.contact.ContactActivity;
import com.peldenia.dt.utils.StringUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Modes: 1 adds a patient by phone, 2 searches doctors by phone, 3 searches doctors by the
 * identifier named in the type-3 hint; any other value, including 0 when no extras arrive, does
 * nothing on submit.
 */
public class AddFriendForPhoneActivity extends BaseActionBarActivity {

    /**
     * 手机号码输入框
     */
    private EditText mPhone;
    /**
     * 完成按钮
     */
    private Button mButton;
    private InputMethodManager inputMethodManager;

    /**
     * 输入类型key值
     */
    public static final String TAG_INPUT_TYPE = "inputTypt";

    /**
     * 输入类型
     */
    private int inputType;
    /**
     * Set only by addPatient's success callback, from the server reply.
     */
    private PatiendAddFriendEntity pitem;
    private DoctorAddFriendEntity eitem;
    /**
     * Set only by obtainDataFromServer's success callback; its doctor user id and rid become this
     * screen's result.
     */
    private AddFriendForSearchEntity item;
    /**
     * 集合
     */
    private Map<String, FriendShowItemEntity> items;
    /**
     * 联系人页面请求码
     */
    private static final int RES_CONTACT = 2;
    /**
     * Created in initParam with the second argument "1"; used there once to load items.
     */
    private PatientDao mDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyContentView() {
        View view = getLayoutInflater().inflate(
                R.layout.patient_add_hand_activity, null);
        return view;
    }

    /**
     * Must run after initView has set the layout, because it looks up views by id and reads
     * inputType.
     */
    private void setContent() {
        mPhone = ((EditText) findViewById(R.id.patient_add_friend_num));
        mButton = ((Button) findViewById(R.id.patient_add_friend_button));
        switch (inputType) {
            case 3:
                mPhone.setHint("请输入乐医号");
                break;

            default:
                break;
        }
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                submitPhone();
            }
        });

        // Focusing and showing the keyboard is posted to run 300 ms later rather than done here at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFocus(mPhone);
            }
        }, 300);
    }

    /**
     * 确定发送
     */
    private void submitPhone() {
        // Types 1 and 2 need a non-empty value that also passes StringUtil.isPhoneRegular. Type 3
        // needs only a non-empty value, because it is not a phone number. Each failed check shows
        // a toast and returns before any request is sent.
        switch (inputType) {
            case 1:
                if (mPhone.getText().toString().length() == 0) {
                    showToast("请输入手机号码!", Toast.LENGTH_SHORT);
                    return;
                }
                if (!StringUtil.isPhoneRegular(mPhone.getText().toString())) {
                    showToast("请填写正确的号码！", Toast.LENGTH_SHORT);
                    return;
                }
                addPatient();
                break;
            case 2:
                if (mPhone.getText().toString().length() == 0) {
                    showToast("请输入手机号码!", Toast.LENGTH_SHORT);
                    return;
                }
                if (!StringUtil.isPhoneRegular(mPhone.getText().toString())) {
                    showToast("请填写正确的号码！", Toast.LENGTH_SHORT);
                    return;
                }
                obtainDataFromServer(mPhone.getText().toString());
                break;

            case 3:
                if (mPhone.getText().toString().length() == 0) {
                    showToast("请输入乐医号！", Toast.LENGTH_SHORT);
                    return;
                }
                obtainDataFromServer(mPhone.getText().toString());
                break;

            default:
                break;
        }

    }


    /**
     * 返回事件处理
     */
    private void back() {
        // Hides the soft keyboard through the focused view's window token before finishing, so the
        // keyboard does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(AddFriendForPhoneActivity.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        this.finish();
    }

    /**
     * 设置焦点
     */
    @SuppressLint("ServiceCast")
    private void setFocus(EditText edit_phone_no) {
        // Making the field focusable in touch mode lets requestFocus succeed, and showSoftInput
        // then opens the keyboard for it.
        edit_phone_no.setFocusableInTouchMode(true);
        edit_phone_no.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) edit_phone_no
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit_phone_no, 0);
    }

    /**
     * 网络交互
     */
    private void obtainDataFromServer(String uid) {
        // The entered text is sent as uid, so the same request handles a phone number (type 2) and
        // an identifier (type 3).
        GetSpecialtyReqUidEntity entity = new GetSpecialtyReqUidEntity();
        entity.setUid(uid);
        this.httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "searchdoctorbyplatformnoorphone", entity,
                AddFriendForSearchEntity.class, new HttpResponseHandler<ResponseParams<AddFriendForSearchEntity>>() {
                    @Override
                    public void onSuccess(String arg0, ResponseParams<AddFriendForSearchEntity> arg1) {
                        super.onSuccess(arg0, arg1);
                        // Only code "000" with a non-null object returns a result. For example,
                        // with doctoruserid "d1" and rid "r1", the caller gets RESULT_OK and an
                        // extra "req" holding doctorUserId=d1 and rid=r1, and this screen closes.
                        // Code "000" with a null object leaves the screen open and shows nothing.
                        if (arg1.getCode().equals("000")) {
                            item = arg1.getObj();
                            if (item != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("doctorUserId", item.getDoctoruserid());
                                bundle.putString("rid", item.getRid());
                                Intent intent = new Intent();
                                intent.putExtra("req", bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            showToast(arg1.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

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

                });
    }

    /**
     * 初始化参数
     */
    @Override
    protected void initParam() {
        // Runs before initView, so inputType is set before the titles and setContent use it.
        // Bundle.getInt returns 0 when the key is missing.
        super.initParam();
        mDao = new PatientDao(this, "1");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            inputType = bundle.getInt(TAG_INPUT_TYPE);
        }
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Loads the full map from the DAO once, when the screen opens.
        items = mDao.getStrangsPersonAll();
    }

    @Override
    protected void initView() {
        super.initView();
        this.setMyActionBarTitle("添加患者");
    	// This switch sets the title or right-hand text per type.
    	switch (inputType) {
            case 1:
                this.setMyTextViewRight("添加患者");
                break;
            case 2:
            	this.setMyActionBarTitle("添加医生");
            	break;

            case 3:
            	this.setMyActionBarTitle("添加医生");
                break;

            default:
                break;
        }
        // This runs after the switch for every type, so the final right-hand text is always the
        // one set here.
        this.setMyTextViewRight("完成");
        this.setContent();
    }

    @Override
    public void clickMyLeftView() {
        //返回事件处理
        back();
    }

    /**
     * In mode 1 the right-hand text acts as the submit button. In modes 2 and 3 it opens the
     * contact list instead, with add_patient set to false and RES_CONTACT as the request code, so
     * the reply can be told apart in onActivityResult.
     */
    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        //点击确定按钮
        if (inputType == 1) {
            submitPhone();
        } else if (inputType == 2
               ||  inputType == 3) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("add_patient", false);
            startActivityForResult(new Intent(this, ContactActivity.class).putExtras(bundle), RES_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In mode 2, any OK reply has its "req" bundle copied into this screen's result before the
        // request code is checked. The bundle has the same shape that obtainDataFromServer
        // returns.
        if (resultCode == Activity.RESULT_OK && inputType == 2) {
            Bundle bundle = data.getBundleExtra("req");
            Intent intent = new Intent();
            intent.putExtra("req", bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        // Trace for an OK reply to RES_CONTACT. Mode 2 keeps the forwarded bundle with RESULT_OK,
        // while mode 3 returns the bare code 1. Either way the screen then finishes.
        if (requestCode == RES_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // setResult(int) replaces both the code and the data, so it is skipped for type 2
                // to keep the bundle forwarded above.
                if (inputType != 2) {
                    setResult(1);
                }
                finish();
            }
        } else {
            // An OK reply under any other request code ends this screen with RESULT_OK and no
            // data.
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK);
                finish();
            }

        }

    }

    /**
     * Sends the phone number to the server as uid to add that patient. On code "000" with a
     * non-null object, it shows a toast and opens PatientCaseActivity for the returned patient id,
     * but this screen stays open.
     */
    private void addPatient() {
        AddPatientFriend entity = new AddPatientFriend();
        entity.setUid(mPhone.getText().toString());
        httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctortofriend", entity, PatiendAddFriendEntity.class, new HttpResponseHandler<ResponseParams<PatiendAddFriendEntity>>() {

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
            public void onSuccess(String state, ResponseParams<PatiendAddFriendEntity> data) {
                super.onSuccess(state, data);
                if (data.getCode().equals("000")) {
                    pitem = data.getObj();
                    if (pitem != null) {
                        showToast("添加成功", Toast.LENGTH_SHORT);
                        Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(),
                                pitem.getPatientid());
                        startActivity(intent);
                    }
                } else if (data.getCode().equals("2002")) {
                    showAddPatient(data.getObj());
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The first button hides the prompt and sends the invitation. The second button only hides the
     * prompt.
     */
    private void showAddPatient(final PatiendAddFriendEntity obj) {
        showPromptDialog("提醒", "对方尚未注册乐乐医，是否邀请患者注册。", "邀请","算了", new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                hidePromptDialog();
                invitePatient();
            }
        }, new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                hidePromptDialog();
            }
        });

    }

    /**
     * Sends the same phone number as uid in a plain map. Unlike the other requests, this one shows
     * no loading view.
     */
    private void invitePatient() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", mPhone.getText().toString());
        this.httpPost(Config.getServerUrlPrefix()+"/app/v2/duser", "invitepatient", params, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String state, ResponseParams<EmptyEntity> data) {
                super.onSuccess(state, data);
                // The check uses the state string passed to onSuccess, not the code inside the
                // response, so the "sent" toast depends only on state being "000".
                if ("000".equals(state)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "已发送邀请", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                Toast toast = Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }

        });

    }
}
