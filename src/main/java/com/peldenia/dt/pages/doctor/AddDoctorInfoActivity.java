/*
 * Shows a doctor's profile and, depending on the relation, lets the user add the doctor, open a
 * chat, view shared patients, change the doctor's group or delete the friendship. initParam reads
 * rid and doctorUserId from the launching extras and opens a PatientDao. initView scans locally
 * stored doctors for one with the same user id, recording it in friendItem, then binds the views
 * through setContent. onCreate sends the doctorbasemessage request: its success handler stores the
 * profile in item and fills the header, and its finish handler chooses which controls to show. The
 * shared item field then gates chat, deletion and grouping in the click handlers and the menu.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.DoctorAddFriendEntity;
import com.peldenia.dt.entities.DoctorGetInfoEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GetInfoEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqEntity;
import com.peldenia.dt.pages.common.SelectPatientGroupActivity;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.pages.userspace.DoctorHomePageActivity;
import com.peldenia.dt.utils.DensityUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 加号好友之前的医生相信介绍</br>
 */
public class AddDoctorInfoActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Extras key for the relation id; it becomes the rid field that is sent to the profile request
     * and used for local lookups when grouping.
     */
    public static final String ARG_RID       = "rid";
    /**
     * Extras key for the doctor's user id, matched against stored doctors and against the
     * logged-in user.
     */
    public static final String ARG_DOCTOR_USER_ID = "doctorUserId";

    private TextView           mDoctor, mName, mMainDoctor, mOffice;
    private LinearLayout       mClinicLayout, mPatientLayou, mSettingLayou;
    private Button              mAddFriendButton, mButton;
    /**
     * Set only from a successful profile response; until then the delete prompt text shows "null"
     * in its place.
     */
    private String             name;
    private View               mDoctorGroupSettingRule;
    private AsyncCircleImageView mImageViewl;
    private PatientDao         mDao;
    /**
     * Server profile; null until a "000" response carries an object. A non-empty relaid on it is
     * treated as an existing relation.
     */
    private DoctorGetInfoEntity item;
    private LayoutInflater     mInflater;
    private Map<String, FriendShowItemEntity> items;
    private String             rid, doctorUserId;
    private boolean            isFriend = false;
    /**
     * Last stored doctor whose user id equals doctorUserId; it is passed to the local delete after
     * the server confirms deletion.
     */
    private FriendShowItemEntity friendItem;
    /**
     * Built on first use in showMenuPopupWindow and reused after that.
     */
    private MenuPopupWindow    mMenuPopupWindow;

    /**
     * Request code for the chat screen; onActivityResult forwards the chat session id only for
     * this code.
     */
    private static final int   REQ_CODE_OPEN_CHAT = 1;// 打开聊天


    /**
     * The response callbacks use views found in setContent, so those views must be bound before
     * the callbacks run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtainDataFromServer();

    }

    /**
     * Binds the views, routes their clicks to this activity's onClick and hides every
     * relation-dependent control, leaving the profile response's finish handler to reveal the
     * right set.
     */
    private void setContent() {
        mInflater = LayoutInflater.from(this);
        mClinicLayout = (LinearLayout) findViewById(R.id.doctor_info_tdzs);
        mPatientLayou = (LinearLayout) findViewById(R.id.doctor_info_zjbr);
        mName = (TextView) findViewById(R.id.doctor_info_doctor_name);
        mDoctor = (TextView) findViewById(R.id.doctor_info_doctor_level);
        mOffice = (TextView) findViewById(R.id.doctor_info_doctor_office);
        mMainDoctor = (TextView) findViewById(R.id.patient_info_doctor_mdoctor);
        mImageViewl = (AsyncCircleImageView) findViewById(R.id.doctor_info_head_image);
        mAddFriendButton = (Button) findViewById(R.id.doctor_add_friend);
        mSettingLayou = (LinearLayout) findViewById(R.id.doctor_info_fzsz);
        mDoctorGroupSettingRule = findViewById(R.id.doctor_info_fzsz_rule);

        mClinicLayout.setOnClickListener(this);
        mPatientLayou.setOnClickListener(this);
        mAddFriendButton.setOnClickListener(this);
        mSettingLayou.setOnClickListener(this);

        mAddFriendButton.setVisibility(View.GONE);
        mPatientLayou.setVisibility(View.GONE);
        findViewById(R.id.divider2).setVisibility(View.GONE);
        mSettingLayou.setVisibility(View.GONE);
        mDoctorGroupSettingRule.setVisibility(View.GONE);

    }

    public void setWebImageViewAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
        	url = Config.getOSSImageBaseUrl()+url;
        }
    }

    /**
     * With no extras, rid and doctorUserId stay null: the profile request then sends a null rid,
     * and grouping later shows the "not in your friends" toast.
     */
    @Override
    protected void initParam() {
        super.initParam();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rid = bundle.getString(ARG_RID);
            doctorUserId = bundle.getString(ARG_DOCTOR_USER_ID);
        }
        mDao = new PatientDao(this, "2");
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("医生详情");

        // Entries with a null doctoruserid are skipped, and a null doctorUserId never matches
        // because equals(null) is false. If two entries match, the later one wins.
        List<FriendShowItemEntity> allDoctors = mDao.doctorQueryAll("2");
        if (allDoctors != null && allDoctors.size() > 0) {
            for (FriendShowItemEntity entity : allDoctors) {
                if (allDoctors != null) {
                    if (entity.getDoctoruserid() != null) {
                        if (entity.getDoctoruserid().equals(doctorUserId)) {
                            friendItem = entity;
                            isFriend = true;
                        }
                    }
                }
            }
        }

        // Runs after the scan, so friendItem and isFriend are already settled when the views are
        // bound.
        setContent();

    }

    /**
     * The right-hand action bar text only reads "更多" after the finish handler finds a relaid, and
     * it opens the delete menu anchored under itself.
     */
    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        showMenuPopupWindow(getTextViewRight());
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.doctor_add_info_activity, null);
    }

    /**
     * The menu is built once, its width and height set to fixed dp sizes converted by DensityUtil.
     * Those sizes replace the fill-parent width and wrap-content height that the constructor set.
     */
    private void showMenuPopupWindow(View view) {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new MenuPopupWindow(AddDoctorInfoActivity.this, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The menu closes before any action, so the confirmation dialog opened next is
                    // not stacked under it.
                    mMenuPopupWindow.dismiss();
                    switch (v.getId()) {
                        case R.id.consult_finish_delete:
                            // Only the delete button does anything; the other two buttons share
                            // this listener but are hidden and fall to default.
                            showPromptDialog("提示!", "你确定将'" + name + "'删除？", "确定", "取消", new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    obtainDataFromDelete();// 删除好友
                                }
                            }, new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    hidePromptDialog();
                                }
                            });

                            break;

                        default:
                            break;
                    }
                }
            });
            int witdh = DensityUtil.dip2px(this, 80);
            int height = DensityUtil.dip2px(this, 65);
            mMenuPopupWindow.setWidth(witdh);
            mMenuPopupWindow.setHeight(height);
        }
        if (mMenuPopupWindow instanceof PopupWindow) {
            VdsAgent.showAsDropDown((PopupWindow)mMenuPopupWindow, view);
        } else {
            mMenuPopupWindow.showAsDropDown(view);
        }
    }

    // 显示菜单item
    private class MenuPopupWindow extends PopupWindow {

        private View mMenuView;
        private Button mConsultFinishBtn;
        private Button mConsultFinishAdd;
        private Button mConsultFinishBlackList;

        /**
         * Inflates through mInflater, which setContent assigns, so the menu can only be built
         * after setContent has run. Only the delete button is shown; add and blacklist are hidden
         * but still wired to the same listener.
         */
        private MenuPopupWindow(Context context, View.OnClickListener onClickListener) {
            super(context);
            mMenuView = mInflater.inflate(
                    R.layout.doctor_info_more_show_popup_main, null);
            mConsultFinishBtn = (Button) mMenuView
                    .findViewById(R.id.consult_finish_delete);
            mConsultFinishAdd = (Button) mMenuView.findViewById(R.id.consult_finish_add);
            mConsultFinishBlackList = (Button) mMenuView
                    .findViewById(R.id.consult_finish_addBlackList);

            mConsultFinishAdd.setVisibility(View.GONE);
            mConsultFinishBlackList.setVisibility(View.GONE);
            mConsultFinishBtn.setVisibility(View.VISIBLE);

            setContentView(mMenuView);
            this.setWidth(LayoutParams.FILL_PARENT);
            this.setHeight(LayoutParams.WRAP_CONTENT);

            // Focusable together with the background drawable below, so the popup takes focus and
            // key input while it is open.
            this.setFocusable(true);

            mConsultFinishBtn.setOnClickListener(onClickListener);
            mConsultFinishAdd.setOnClickListener(onClickListener);
            mConsultFinishBlackList.setOnClickListener(onClickListener);

            // 白色背景
            ColorDrawable dw = new ColorDrawable(Color.WHITE);
            this.setBackgroundDrawable(dw);

            // 菜单视图消费所有触摸事件
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        }
    }

    /**
     * Does nothing while item is null; otherwise it sends the profile's relaid as the rid. On
     * "000" it removes the local record through friendItem, then finishes with RESULT_OK. Code
     * "2045" also finishes with RESULT_OK but shows the server message. Any other code only shows
     * the message and keeps the screen open.
     */
    private void obtainDataFromDelete() {
        GetSpecialtyReqEntity condition = new GetSpecialtyReqEntity();
        if (item != null) {
            condition.setRid(item.getRelaid());
            httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctortodoctorfrienddelete", condition,
                    Object.class,new HttpResponseHandler<ResponseParams<Object>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The confirmation dialog is closed when the request starts, so the
                            // loading view is not left behind it.
                            hidePromptDialog();
                            showLoadingView();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(String status, ResponseParams<Object> response) {
                            super.onSuccess(status, response);
                            if (response.getCode().equals("000")) {
                                mDao.patientDeleteByRid(friendItem);
                                showToast("删除成功！", Toast.LENGTH_SHORT);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                if ("2045".equals(response.getCode())) {

                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
            );
        }
    }
    /**
     * Posts the rid from the launching intent. Success fills item and the header views, and the
     * finish handler reads item to choose the visible controls.
     */
    private void obtainDataFromServer() {
        GetInfoEntity condition = new GetInfoEntity();
        condition.setRid(rid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorbasemessage", condition, DoctorGetInfoEntity.class,
                new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();

                        // Viewing yourself hides the add button and the shared-patients row,
                        // whatever the profile says.
                        if (!TextUtils.isEmpty(doctorUserId) && doctorUserId.equals(CacheManager.getInstance().getLoginUserId())) {
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            mAddFriendButton.setVisibility(View.GONE);
                            mPatientLayou.setVisibility(View.GONE);
                            showToast("用户自己", Toast.LENGTH_SHORT);
                        } else {

                            // Example: relaid "15" shows the "更多" menu, the shared-patients and
                            // grouping rows, and turns the button into "发送信息". An empty or missing
                            // relaid, or a null item after a failed request, leaves only the
                            // "添加好友" button.
                            if (item != null && !TextUtils.isEmpty(item.getRelaid())) {
                                setMyTextViewRight("更多");
                                findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                mAddFriendButton.setVisibility(View.VISIBLE);
                                mPatientLayou.setVisibility(View.VISIBLE);
                                mSettingLayou.setVisibility(View.VISIBLE);
                                mDoctorGroupSettingRule.setVisibility(View.VISIBLE);
                                mAddFriendButton.setText("发送信息");
                            } else {
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                mAddFriendButton.setVisibility(View.VISIBLE);
                                mPatientLayou.setVisibility(View.GONE);
                                mSettingLayou.setVisibility(View.GONE);
                                mDoctorGroupSettingRule.setVisibility(View.GONE);
                                mAddFriendButton.setText("添加好友");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String status, final ResponseParams<DoctorGetInfoEntity> response) {
                        super.onSuccess(status, response);
                        // Any other code leaves item null, so the finish handler shows the
                        // add-friend layout, and tapping the button then shows the network toast
                        // instead of a dialog.
                        if (response.getCode().equals("000")) {
                            item = response.getObj();

                            if (item != null) {

                                name = item.getName();
                                mName.setText(item.getName());
                                mMainDoctor.setText(item.getHospital());
                                mOffice.setText(item.getDept());
                                mDoctor.setText(item.getTitle());
                                mImageViewl.loadImageFromURL(item.getPhoto());

                            }

                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }

                    }
                });
    }

    /**
     * Any RESULT_OK from a child screen is passed on as RESULT_OK, so the caller can refresh after
     * grouping or viewing patients.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }

        // For the chat screen, this later setResult replaces the earlier one: the caller receives
        // result code 1 together with the chat session id, and this screen closes.
        if (requestCode == REQ_CODE_OPEN_CHAT && resultCode == RESULT_OK) {
            String sessionId = data.getStringExtra("result_chat_session_id");

            Intent intent = new Intent();
            intent.putExtra("result_chat_session_id", sessionId);
            setResult(REQ_CODE_OPEN_CHAT, intent);
            finish();
        }

    }

    /**
     * Posts only doctorUserId. On "000" with an object, it rebuilds the local record: it deletes
     * by rid, stores the doctor through patientStrangsFromFriend, sets RESULT_OK and finishes. The
     * "请求已发送!" toast follows on every "000", whether or not an object came back. Code "2044" means
     * a request is already pending.
     */
    private void addBlackListToFriend() {
        Map<String, String> conditions = new HashMap<String, String>();
        conditions.put("doctoruserid", doctorUserId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctortofriendaddbyuserid", conditions, DoctorAddFriendEntity.class,
                new HttpResponseHandler<ResponseParams<DoctorAddFriendEntity>>() {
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
                    public void onSuccess(String status, ResponseParams<DoctorAddFriendEntity> response) {
                        super.onSuccess(status, response);
                        if (response.getCode().equals("000")) {
                            DoctorAddFriendEntity entity = response.getObj();
                            if (entity != null) {
                                // The local entity is filled from the response through addDoctor
                                // before it is removed and stored again.
                                FriendShowItemEntity doctor = new FriendShowItemEntity();
                                doctor.addDoctor(entity);
                                mDao.patientDeleteByRid(doctor);
                                mDao.patientStrangsFromFriend(doctor);
                                setResult(RESULT_OK);
                                hideLoadingView();
                                finish();
                            }

                            {
                                Toast toast = Toast.makeText(AddDoctorInfoActivity.this, "请求已发送!", Toast.LENGTH_SHORT);
                                if (!(toast instanceof Toast)) {
                                    toast.show();
                                } else {
                                    VdsAgent.showToast(toast);
                                }
                            }
                        } else {
                            if ("2044".equals(response.getCode())) {
                                {
                                    showToast("已添加过该医生好友，请等待确认！", Toast.LENGTH_SHORT);
                                }
                            } else {
                                showToast(response.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.doctor_info_tdzs:
                // The home page receives the doctor's user id under the "ID" extra.
                Intent intent2 = new Intent(getBaseContext(), DoctorHomePageActivity.class);
                intent2.putExtra("ID", doctorUserId);
                startActivity(intent2);
                break;
            case R.id.doctor_info_zjbr:

                Bundle args = new Bundle();
                args.putString("destDoctorUserId", doctorUserId);

                // Request code 0 has no branch of its own in onActivityResult; only its RESULT_OK
                // is passed on.
                startActivityForResult(new Intent(AddDoctorInfoActivity.this, AlsoPatientActivity.class).putExtras(args), 0);
                break;

            case R.id.doctor_info_fzsz:

                Bundle bundle4 = new Bundle();

                // Grouping needs rid. A friend outside the blacklist (group id "-3") opens the
                // group picker; a blacklisted one shows the blacklist toast.
                if (rid != null) {
                    FriendShowItemEntity temp = mDao.patientQueryByRid(rid);

                    if (!"-3".equals(temp.getGroupid()) && item != null) {
                        // The relaid comes from the server profile, so grouping also requires the
                        // profile to have loaded.
                        Bundle args1 = SelectPatientGroupActivity.buildArg(rid, null, item.getRelaid(), 2, "2");
                        startActivityForResult(new Intent(this, SelectPatientGroupActivity.class).putExtras(args1), 0);
                    } else {
                        showToast("该好友在黑名单中不能分组！", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast("该好友不存在你的好友中！", Toast.LENGTH_SHORT);
                }

                break;
            //打开聊天
            case R.id.doctor_add_friend:
                // Without a profile there is nothing to build either a chat target or a
                // confirmation prompt from.
                if (item == null) {
                    showToast("未获取到医生基本信息,请检查网络", Toast.LENGTH_SHORT);
                    return;
                }

                // Related doctors open a chat; the chat target is built from the server profile,
                // not from the local friendItem.
                if (item != null && !TextUtils.isEmpty(item.getRelaid())) {
                    FriendShowItemEntity doctor = new FriendShowItemEntity();
                    doctor.setDoctoruserid(item.getDoctoruserid());
                    doctor.setName(item.getName());
                    doctor.setPhoto(item.getPhoto());
                    doctor.setHospname(item.getHospital());
                    doctor.setRid(item.getRid());
                    Intent intent = new Intent(AddDoctorInfoActivity.this, DoctorChatActivity.class);
                    Bundle bundle = DoctorChatActivity.buildArgs(doctor);
                    intent.putExtras(bundle);
                    // Started for a result so that onActivityResult can pass the chat session id
                    // back to this screen's caller.
                    startActivityForResult(intent, REQ_CODE_OPEN_CHAT);

                } else {
                    // The request is sent only after confirmation, and the dialog is hidden after
                    // the request has been started.
                    showPromptDialog("提示!", "你确定将'" + item.getName() + "'加为好友？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            addBlackListToFriend();
                            hidePromptDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            hidePromptDialog();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }
}
