/*
 * Loads a doctor's verification profile from the server, lets the user edit it, and submits it
 * back for audit. initView wires the listeners, creates the main-thread Handler and calls
 * obtainUserInfo. That response is kept as mUserEntityInfoOld and cloned into mUserEntityInfo, and
 * refreshUI fills the views from the clone. Editor, picker and camera results come back through
 * onActivityResult into the clone, the views or the certificate path fields. Submitting validates
 * the form, then chains uploadImage, uploadPractiseImage and commitUserInfo, where each step
 * starts the next only on success, and ends with a chat-service login before the result is shown.
 */
package com.peldenia.dt.pages.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.view.widget.AsyncImageView;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.network.IMCallBack;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.pages.home.EditTextActivity;
import com.peldenia.dt.pages.image.ImageShow;
import com.peldenia.dt.pages.image.ImageShowImpl;
import com.peldenia.dt.pages.register.NewRegisterSuccessActivity;
import com.peldenia.dt.pages.userspace.SettingAboutWeShow;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.utils.ActivityUtils;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

/**
 * 医生认证
 */

public class DoctorIdentifyActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request codes for startActivityForResult. One switch in onActivityResult handles every code,
     * so these must stay distinct from the camera and gallery codes below.
     */
    private static final int REQ_SUMMARY = 10;
    private static final int REQ_SKILLED = 11;
    public static final int REQ_PERSON = 12;
    //choose image
    private static final int PICK_QUALIFY = 1;
    /**
     * PICK_QUALIFY and PICK_PRACTISE are stored in currPick just before a full-screen preview
     * opens. The ImageShow listener then knows which certificate a cleared result belongs to; 0
     * means no preview is pending.
     */
    private static final int PICK_PRACTISE = 2;
    /**
     * Request code for the runtime camera permission prompt; it is only compared in
     * onRequestPermissionsResult.
     */
    private static final int REQ_CAMERA_PERMISSION = 101;
    /**
     * There is one camera code and one gallery code per certificate, so the result handler can
     * tell both the certificate and the image source from the request code alone.
     */
    private static final int REQ_QUALIFY_CAMERA = 53;
    private static final int REQ_QUALIFY_GALLERY = 54;
    private static final int REQ_PRACTISE_CAMERA = 55;
    private static final int REQ_PRACTISE_GALLERY = 56;

    /**
     * 页面刷新
     */
    private static final int MSG_WHAT_REFRESH_UI = 21;

    private AsyncCircleImageView ivAvatar;
    private TextView tvDoctorName;
    private TextView tvDoctorTitle;
    private TextView tvHospital;
    private TextView tvDepartment;
    private TextView tvDescSummary;
    private TextView tvDescSkilled;
    private TextView tvTip;
    private EditText etQualify;
    private EditText etPractise;
    private EditText etIdCard;
    private AsyncImageView ivQualify;
    private AsyncImageView ivPractise;

    /** 用户信息返回对象 */
    private UserEntityInfo mUserEntityInfo;
    /** 原始数据的用户信息返回对象 */
    private UserEntityInfo mUserEntityInfoOld;

    /**
     * Set in onCreate to 48 density-independent pixels converted for this display, e.g. 144 px at
     * a density of 3.0.
     */
    private int dp48;
    /**
     * Holds PICK_QUALIFY, PICK_PRACTISE or 0; the preview listener reads it and then resets it to
     * 0.
     */
    private int currPick;
    /**
     * Message filled by checkIdCarNum. An empty string means the number passed; any other text is
     * shown as a toast by checkCommit.
     */
    private String idCardValidate;
    /**
     * Set by refreshUI when the server copy's status is "1". While it is true, the submit button,
     * the certificate images and the text fields only show the "under audit" toast.
     */
    private boolean isAuditing;

    /**
     * A non-empty URL means the certificate image is already on the server, either from the loaded
     * profile or from a finished upload. A non-empty path means a local image that was picked or
     * photographed but not yet uploaded. onClick tests the URL before the path.
     */
    private String qualifyFileUrl;
    private String practiseFileUrl;
    private String qualifyFilePath;
    private String practiseFilePath;

    /**
     * Created in initHandler before obtainUserInfo runs, because the success callback posts
     * MSG_WHAT_REFRESH_UI to it.
     */
    private Handler mHandler;

    private InputMethodManager mInputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so getResources() is available; the value does not depend on
        // the layout.
        dp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    @Override
    protected View setMyContentView() {
        // Inflated with no parent; the base activity decides where the returned view is attached.
        return getLayoutInflater().inflate(R.layout.activity_doctor_identify, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("医生认证");
        setMyTextViewRight("提交");
        ivAvatar = (AsyncCircleImageView) findViewById(R.id.doc_identify_iv_avatar);
        ivQualify = (AsyncImageView) findViewById(R.id.iv_qualify_certificate);
        ivPractise = (AsyncImageView) findViewById(R.id.iv_practise_certificate);
        tvTip = (TextView) findViewById(R.id.doc_identify_tv_tip);
        tvDoctorName = (TextView) findViewById(R.id.doc_identify_tv_name);
        tvDoctorTitle = (TextView) findViewById(R.id.doc_identify_tv_title);
        tvHospital = (TextView) findViewById(R.id.doc_identify_tv_hospital);
        tvDepartment = (TextView) findViewById(R.id.doc_identify_tv_dept);
        tvDescSummary = (TextView) findViewById(R.id.tv_desc_summary);
        tvDescSkilled = (TextView) findViewById(R.id.tv_desc_skilled);
        etQualify = (EditText) findViewById(R.id.doc_identify_input_qualify);
        etPractise = (EditText) findViewById(R.id.doc_identify_input_practise);
        etIdCard = (EditText) findViewById(R.id.doc_identify_input_idcard);
        // Every tappable view goes to the single onClick below, which switches on the view id.
        tvTip.setOnClickListener(this);
        ivQualify.setOnClickListener(this);
        ivPractise.setOnClickListener(this);
        etQualify.setOnClickListener(this);
        etPractise.setOnClickListener(this);
        etIdCard.setOnClickListener(this);
        findViewById(R.id.doc_identify_item_header).setOnClickListener(this);
        findViewById(R.id.doc_identify_item_summary).setOnClickListener(this);
        findViewById(R.id.doc_identify_item_skilled).setOnClickListener(this);
        // Touches on the root layout reach onTouch, which hides the soft keyboard on ACTION_DOWN.
        findViewById(R.id.doc_identify_root).setOnTouchListener(this);
        // The listener and imageShow fields are initialised when the object is constructed, so
        // both are non-null here. Registering now ensures preview results reach the listener.
        imageShow.registerListener(listener);

        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        etQualify.clearFocus();

        // Must come before obtainUserInfo, whose success callback sends a message through
        // mHandler.
        initHandler();

        obtainUserInfo();
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the creating thread's looper, so refreshUI
        // runs on the thread that ran initView.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WHAT_REFRESH_UI:
                        refreshUI();
                        break;
                }
            }
        };
    }

    /**
     * 获取用户信息
     */
    private void obtainUserInfo() {
        // Same URL as commitUserInfo; only the second argument differs ("ddatauditinglist" here,
        // "ddatauditing" there).
        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        String uirCode = "ddatauditinglist";
        // The anonymous TypeToken subclass captures the UserEntityInfo type so the response can be
        // parsed into it.
        Type responseType = new TypeToken<UserEntityInfo>() {
        }.getType();
        httpPost(url, uirCode, null, responseType, new HttpResponseHandler<ResponseParams<UserEntityInfo>>() {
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
            public void onSuccess(String code, ResponseParams<UserEntityInfo> response) {
                super.onSuccess(code, response);
                // Only code "000" with a non-null object counts as success; every other outcome,
                // including onFailure, closes the screen.
                if ("000".equals(response.getCode()) && response.getObj() != null) {
                    mUserEntityInfoOld = response.getObj();
                    List<String> qlist = mUserEntityInfoOld.getMedicalphoto();
                    List<String> plist = mUserEntityInfoOld.getHospitalphoto();
                    // A missing, empty or blank photo list is replaced by a one-element list
                    // holding "". refreshUI then always finds element 0 and takes its branch that
                    // sets the URL field to "" and clears the local path. Arrays.asList gives a
                    // fixed-size list, but commitUserInfo replaces it with a new ArrayList rather
                    // than adding to it.
                    if (qlist == null || qlist.size() == 0 || TextUtils.isEmpty(qlist.get(0))) {
                        qlist = Arrays.asList("");
                        mUserEntityInfoOld.setMedicalphoto(qlist);
                    }
                    if (plist == null || plist.size() == 0 || TextUtils.isEmpty(plist.get(0))) {
                        plist = Arrays.asList("");
                        mUserEntityInfoOld.setHospitalphoto(plist);
                    }

                    // All edits go to the clone, while mUserEntityInfoOld keeps the server status
                    // read by refreshUI and onClick. If cloning throws, mUserEntityInfo stays null
                    // and refreshUI returns at once.
                    try {
                        mUserEntityInfo = (UserEntityInfo) mUserEntityInfoOld.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_UI);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                finish();
            }
        });
    }

    @Override
    public void clickMyTextViewRight() {
        // The audit check runs first, so a profile under audit gets only the audit toast and never
        // a validation toast.
        if (checkIsAuditing()) {
            return;
        }
        if (!checkCommit()) {
            return;
        }

        showPromptDialog(null, "是否确认提交你的认证资料", "确认", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before commit. commit skips everything when
                // mUserEntityInfo is null, so in that case nothing else runs.
                showLoadingView();
                commit();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 设置右侧提交按钮能否点击
     */
    private void setTextRightClickble(boolean clickble) {
        // Toggled off at each step of the submit chain and back on at each failure exit and in
        // commitUserInfo's onFinish. This blocks a second submission while uploads are running.
        getTextViewRight().setClickable(clickble);
    }

    /**
     * 提交资料到服务器
     */
    private void commit() {
        if (mUserEntityInfo != null) {
            setTextRightClickble(false);
            // The three typed values are copied into the clone before uploading, because
            // commitUserInfo sends the clone as it stands.
            mUserEntityInfo.setIdcard(etIdCard.getText().toString());
            mUserEntityInfo.setQualcertno(etQualify.getText().toString());
            mUserEntityInfo.setPraceertno(etPractise.getText().toString());
            uploadImage();
        }
    }

    /**
     * 上传资质证书图片
     */
    private void uploadImage() {
        showLoadingView();
        setTextRightClickble(false);
        // An empty path means there is no new local image. The upload is skipped and
        // qualifyFileUrl keeps the server URL it got from refreshUI, or "" if the image was
        // cleared in the preview.
        if (TextUtils.isEmpty(qualifyFilePath)) {
            uploadPractiseImage();
        } else {
            HttpRequest.uploadCertificate(new File(qualifyFilePath), new FileUploadTask.ProgressImageListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Integer progress) {

                }

                // On either error exit the chain stops here. The loading view is hidden and the
                // button is re-enabled, so the user can submit again and restart from this step.
                @Override
                public void onError(String msg) {
                    ToastUtils.makeTextOnceShow(DoctorIdentifyActivity.this, "资格证书上传失败~");
                    hideLoadingView();
                    setTextRightClickble(true);
                }

                @Override
                public void onSuccess(UploadResponse list) {

                    // The first entry of pname becomes the certificate's URL and the chain moves
                    // on. An empty or missing list is handled the same way as an upload error.
                    if (list != null && list.pname != null && list.pname.size() > 0) {
                        qualifyFileUrl = list.pname.get(0);
                        uploadPractiseImage();
                    } else {
                        ToastUtils.makeTextOnceShow(DoctorIdentifyActivity.this, "资格证书上传失败~");
                        hideLoadingView();
                        setTextRightClickble(true);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }

    }

    /**
     * 上传执业证书图片
     */
    private void uploadPractiseImage() {
        showLoadingView();
        setTextRightClickble(false);
        // Same pattern as uploadImage: no local path means the existing practiseFileUrl is kept
        // and the profile is submitted directly.
        if (TextUtils.isEmpty(practiseFilePath)) {
            commitUserInfo();
        } else {
            HttpRequest.uploadCertificate(new File(practiseFilePath), new FileUploadTask.ProgressImageListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Integer progress) {

                }

                @Override
                public void onError(String msg) {
                    ToastUtils.makeTextOnceShow(DoctorIdentifyActivity.this, "执业证书上传失败~");
                    hideLoadingView();
                    setTextRightClickble(true);
                }

                @Override
                public void onSuccess(UploadResponse list) {

                    // The upload has succeeded only when pname has at least one entry; its first
                    // element is stored before the final submit.
                    if (list != null && list.pname != null && list.pname.size() > 0) {
                        practiseFileUrl = list.pname.get(0);
                        commitUserInfo();
                    } else {
                        ToastUtils.makeTextOnceShow(DoctorIdentifyActivity.this, "执业证书上传失败~");
                        hideLoadingView();
                        setTextRightClickble(true);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }


    }

    /**
     * 提交用户信息到服务器
     */
    private void commitUserInfo() {
        // Null URLs are turned into "" so each photo list always has exactly one string element.
        // For example, a profile with only a practice certificate sends [""] and [url].
        if (qualifyFileUrl == null) {
            qualifyFileUrl = "";
        }
        if (practiseFileUrl == null) {
            practiseFileUrl = "";
        }
        // Fresh single-element lists replace the ones loaded from the server, so the URLs gathered
        // by the upload chain are the ones sent.
        List<String> qlist = new ArrayList<>();
        qlist.add(qualifyFileUrl);
        mUserEntityInfo.setMedicalphoto(qlist);

        List<String> plist = new ArrayList<>();
        plist.add(practiseFileUrl);
        mUserEntityInfo.setHospitalphoto(plist);
        // Both flags are set to "1". Status "1" is the value refreshUI and onClick treat as under
        // audit.
        mUserEntityInfo.setIsneedaudit("1");
        mUserEntityInfo.setStatus("1");
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "ddatauditing", mUserEntityInfo, UserEntityInfo.class, new HttpResponseHandler<ResponseParams<UserEntityInfo>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
                setTextRightClickble(false);
                getTextViewRight().setClickable(false);
            }

            // onFinish re-enables the button whether the request succeeded or failed.
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                getTextViewRight().setClickable(true);
                setTextRightClickble(true);
            }

            @Override
            public void onSuccess(String code, ResponseParams<UserEntityInfo> response) {
                super.onSuccess(code, response);
                // On code "000" the app logs in to the chat service with the cached login user's
                // ids, the edited name and the token stored under "sp_token". The dialog or toast
                // appears only after that login succeeds.
                if ("000".equals(response.getCode())) {
                    UserEntity userEntity = CacheManager.getInstance().getLoginUser();
                    String token = PrefUtils.getString(DoctorIdentifyActivity.this, "sp_token");
                    IMChatManager.getInstance().login(userEntity.getUserid(), mUserEntityInfo.getName(), userEntity.getUid(), token, new IMCallBack() {
                        @Override
                        public void onSuccess() {
                            if ("1".equals(mUserEntityInfo.getIsneedaudit())) {
                                showCommitSuccessDialog();
                            } else {
                                showToast("资料已修改成功", Toast.LENGTH_SHORT);
                                finish();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        // If the chat login fails, only a toast is shown and the screen stays
                        // open, even though the profile was already accepted by the server.
                        @Override
                        public void onFailed(int code, String msg) {
                            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // Any other server code shows the server's own message; the data on the screen
                    // is kept.
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }

        });
    }

    /**
     * 检查资料是否正在审核中，审核中则提示
     */
    private boolean checkIsAuditing() {
        // Returns true and shows a toast when the profile is under audit. Callers return early on
        // true.
        if (isAuditing) {
            ToastUtils.makeTextOnceShow(this, "资料正在审核中");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // orig is a fresh clone of the server copy with the clone's current summary and skills
        // copied in, and it is passed to EditTextActivity. It is built on every click, whichever
        // view was tapped, and stays null if cloning throws.
        UserEntityInfo orig = null;
        try {
            orig = (UserEntityInfo) mUserEntityInfoOld.clone();
            orig.setGoodat(mUserEntityInfo.getGoodat());
            orig.setInformation(mUserEntityInfo.getInformation());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        switch (id) {
            case R.id.doc_identify_tv_tip:
                // The support screen opens only for status "1" or "2", which are the two statuses
                // where refreshUI shows the tip text.
                if (mUserEntityInfoOld != null && ("1".equals(mUserEntityInfoOld.getStatus())
                        || "2".equals(mUserEntityInfoOld.getStatus()))) {
                    startActivity(new Intent(this, SettingAboutWeShow.class));
                }
                break;
            case R.id.doc_identify_item_header:
                Intent intent = NewRegisterSuccessActivity.getModifyDataIntent(DoctorIdentifyActivity.this);
                // The result comes back under REQ_PERSON; only the displayed views are updated
                // from it.
                startActivityForResult(intent, REQ_PERSON);
                break;
            case R.id.doc_identify_item_summary:
                // The editor gets the clone's current text; the edited text returns under
                // REQ_SUMMARY in the "arg_out_content" extra.
                startActivityForResult(EditTextActivity.getStartIntentToIdentify(this, "我的简介", 500, mUserEntityInfo.getInformation(), orig), REQ_SUMMARY);
                break;
            case R.id.doc_identify_item_skilled:
                startActivityForResult(EditTextActivity.getStartIntentToIdentify(this, "我的擅长", 100, mUserEntityInfo.getGoodat(), orig), REQ_SKILLED);
                break;
            case R.id.doc_identify_input_qualify:
            case R.id.doc_identify_input_practise:
            // Clicking a field only shows the audit toast. Typing itself is blocked by the
            // setFocusable(false) calls in refreshUI.
            case R.id.doc_identify_input_idcard:
                checkIsAuditing();
                break;
            case R.id.iv_qualify_certificate:
                if (checkIsAuditing()) {
                    return;
                }

                // URL first: a server image opens the preview; with no URL and no local path the
                // picker menu opens; otherwise the local file is previewed. For example, after a
                // gallery pick with no server image, the path is set, so the second tap previews
                // it.
                if (!TextUtils.isEmpty(qualifyFileUrl)) {
                    currPick = PICK_QUALIFY;
                    showBigNetImage(qualifyFileUrl);
                } else if (TextUtils.isEmpty(qualifyFilePath)) {
                    showPopupMenu(v);
                } else {
                    currPick = PICK_QUALIFY;
                    showBigImage(qualifyFilePath);
                }
                break;
            case R.id.iv_practise_certificate:
                if (checkIsAuditing()) {
                    return;
                }

                if (!TextUtils.isEmpty(practiseFileUrl)) {
                    currPick = PICK_PRACTISE;
                    showBigNetImage(practiseFileUrl);
                } else if (TextUtils.isEmpty(practiseFilePath)) {
                    showPopupMenu(v);
                } else {
                    currPick = PICK_PRACTISE;
                    showBigImage(practiseFilePath);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to imageShow first, then matched against this screen's own
        // request codes.
        imageShow.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SUMMARY:
                // Only RESULT_OK updates the clone and the label; a cancelled editor leaves both
                // unchanged.
                if (resultCode == RESULT_OK) {
                    mUserEntityInfo.setInformation(data.getStringExtra("arg_out_content"));
                    tvDescSummary.setText(mUserEntityInfo.getInformation());
                }
                break;
            case REQ_SKILLED:
                if (resultCode == RESULT_OK) {
                    mUserEntityInfo.setGoodat(data.getStringExtra("arg_out_content"));
                    tvDescSkilled.setText(mUserEntityInfo.getGoodat());
                }
                break;
            case REQ_PERSON:
                // Only the extras that are present replace the displayed text. The avatar is
                // reloaded from the extra in all cases, falling back to the default portrait.
                // mUserEntityInfo itself is not changed here.
                if (resultCode == RESULT_OK && data != null) {
                    String name = data.getStringExtra("doctorName");
                    String title = data.getStringExtra("doctorTitle");
                    String hospital = data.getStringExtra("doctorHospital");
                    String dept = data.getStringExtra("doctorDept");
                    String avatar = data.getStringExtra("doctorPhoto");
                    if (name != null) {
                        tvDoctorName.setText(name);
                    }
                    if (title != null) {
                        tvDoctorTitle.setText(title);
                    }
                    if (hospital != null) {
                        tvHospital.setText(hospital);
                    }
                    if (dept != null) {
                        tvDepartment.setText(dept);
                    }
                    ivAvatar.loadImageFromURL(avatar, R.drawable.default_doctor_portrait);
                }
                break;
            // The target path was stored by chooseFromCamera before the camera opened, so success
            // only has to display it. On cancel, any file at that path is deleted and the path is
            // cleared, so checkQualify no longer counts it.
            case REQ_QUALIFY_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(qualifyFilePath)) {
                        String uriStr = Uri.fromFile(new File(qualifyFilePath)).toString();
                        ivQualify.loadImageFromURL(BucketType.NONE, uriStr, R.drawable.ic_add_certificate);
                    } else {
                        Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    File file = new File(qualifyFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    qualifyFilePath = "";
                }
                break;
            case REQ_QUALIFY_GALLERY:
                // Gallery results are read whenever data is present, with no resultCode check. An
                // empty or missing list returns without changing anything, and the path is the
                // first selected entry.
                if (data != null) {
                    ArrayList<String> resList = data.getStringArrayListExtra("extra_string_array_list");
                    if (resList == null || resList.size() == 0) {
                        return;
                    }
                    qualifyFilePath = resList.get(0);
                    if (qualifyFilePath == null) {
                        Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String uriStr = Uri.fromFile(new File(qualifyFilePath)).toString();
                    ivQualify.loadImageFromURL(BucketType.NONE, uriStr, R.drawable.ic_add_certificate);
                }
                break;
            case REQ_PRACTISE_CAMERA:
                // Same handling as the qualification camera result, applied to the practice
                // certificate's path and image view.
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(practiseFilePath)) {
                        String uriStr = Uri.fromFile(new File(practiseFilePath)).toString();
                        ivPractise.loadImageFromURL(BucketType.NONE, uriStr, R.drawable.ic_add_certificate);
                    } else {
                        Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    File file = new File(practiseFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    practiseFilePath = "";
                }
                break;
            case REQ_PRACTISE_GALLERY:
                // Same handling as the qualification gallery result, applied to the practice
                // certificate.
                if (data != null) {
                    ArrayList<String> resList = data.getStringArrayListExtra("extra_string_array_list");
                    if (resList == null || resList.size() == 0) {
                        return;
                    }
                    practiseFilePath = resList.get(0);
                    if (practiseFilePath == null) {
                        Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String uriStr = Uri.fromFile(new File(practiseFilePath)).toString();
                    ivPractise.loadImageFromURL(BucketType.NONE, uriStr, R.drawable.ic_add_certificate);
                }
                break;
        }
    }

    /**
     * Launches the screen with no extras; everything shown is fetched by obtainUserInfo.
     */
    public static void startActivityNormal(Context context) {
        Intent intent = new Intent(context, DoctorIdentifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ///< 点击空白区域，收起输入键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus != null) {
                mInputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

        return false;
    }

    // 刷新UI
    private void refreshUI() {
        // Returns when the clone was never created, for example because clone() threw in
        // obtainUserInfo.
        if (mUserEntityInfo == null) {
            return;
        }

        String status = mUserEntityInfo.getStatus();
        // The tip is shown only for status "1" or "2" on the edited copy; any other or empty
        // status hides it and clears its text.
        if (mUserEntityInfoOld == null || TextUtils.isEmpty(status)) {
            tvTip.setVisibility(View.GONE);
            tvTip.setText("");
        } else {
            if ("1".equals(status)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(Html.fromHtml("资料正在审核中，如需联系客服，<u>请点击这里</u>"));
            } else if ("2".equals(status)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(Html.fromHtml("资料审核未通过，如需联系客服，<u>请点击这里</u>"));
            } else {
                tvTip.setVisibility(View.GONE);
                tvTip.setText("");
            }
        }

        // Each null field is shown as an empty string, so values left over from an earlier refresh
        // are cleared.
        if (mUserEntityInfo.getName() != null) {
            tvDoctorName.setText(mUserEntityInfo.getName());
        } else {
            tvDoctorName.setText("");
        }
        if (mUserEntityInfo.getTitlename() != null) {
            tvDoctorTitle.setText(mUserEntityInfo.getTitlename());
        } else {
            tvDoctorTitle.setText("");
        }
        if (mUserEntityInfo.getHospname() != null) {
            tvHospital.setText(mUserEntityInfo.getHospname());
        } else {
            tvHospital.setText("");
        }
        if (mUserEntityInfo.getDepartname() != null) {
            tvDepartment.setText(mUserEntityInfo.getDepartname());
        } else {
            tvDepartment.setText("");
        }
        if (mUserEntityInfo.getInformation() != null) {
            tvDescSummary.setText(mUserEntityInfo.getInformation());
        } else {
            tvDescSummary.setText("");
        }
        if (mUserEntityInfo.getGoodat() != null) {
            tvDescSkilled.setText(mUserEntityInfo.getGoodat());
        } else {
            tvDescSkilled.setText("");
        }
        if (mUserEntityInfo.getIdcard() != null) {
            etIdCard.setText(mUserEntityInfo.getIdcard());
        } else {
            etIdCard.setText("");
        }
        if (mUserEntityInfo.getQualcertno() != null) {
            etQualify.setText(mUserEntityInfo.getQualcertno());
        } else {
            etQualify.setText("");
        }
        if (mUserEntityInfo.getPraceertno() != null) {
            etPractise.setText(mUserEntityInfo.getPraceertno());
        } else {
            etPractise.setText("");
        }
        ivAvatar.loadImageFromURL(mUserEntityInfo.getHeadphoto(), R.drawable.default_doctor_portrait);
        List<String> qlist = mUserEntityInfo.getMedicalphoto();
        List<String> plist = mUserEntityInfo.getHospitalphoto();
        // A non-empty list loads element 0 as a private server image and clears any local path, so
        // a stale local selection is dropped. After obtainUserInfo normalises the lists, this
        // branch is the one taken for lists from the server.
        if (qlist != null && qlist.size() > 0) {
            ivQualify.loadImageFromURL(BucketType.PRIVATE, qlist.get(0), R.drawable.ic_add_certificate);
            qualifyFileUrl = qlist.get(0);
            qualifyFilePath = "";
        } else {
            ivQualify.loadImageFromURL(BucketType.NONE,
                    String.format("res:///%s", R.drawable.ic_add_certificate), R.drawable.ic_add_certificate);
        }
        if (plist != null && plist.size() > 0) {
            ivPractise.loadImageFromURL(BucketType.PRIVATE, plist.get(0), R.drawable.ic_add_certificate);
            practiseFileUrl = plist.get(0);
            practiseFilePath = "";
        } else {
            ivPractise.loadImageFromURL(BucketType.NONE,
                    String.format("res:///%s", R.drawable.ic_add_certificate), R.drawable.ic_add_certificate);
        }
        // Audit state comes from the unedited server copy. Status "1" locks the three text fields,
        // and every other status unlocks them.
        if (mUserEntityInfoOld != null && "1".equals(mUserEntityInfoOld.getStatus())) {
            isAuditing = true;
            etIdCard.setFocusable(false);
            etQualify.setFocusable(false);
            etPractise.setFocusable(false);
        } else {
            isAuditing = false;
            etIdCard.setFocusable(true);
            etQualify.setFocusable(true);
            etPractise.setFocusable(true);
        }
    }

    /**
     * 填写资料监测（提交按钮不可点击）
     * @return boolean(true:可点击   false:不可点击)
     */
    private boolean checkCommit() {
        // The ID number is checked first, and only a valid number leads on to the certificates.
        // For example, a valid ID with an empty qualification number and no qualification image,
        // but a typed practice number, passes, because either certificate is enough.
        boolean isClickble = checkIdCarNum();
        if (!isClickble) {//身份证不能为空且要符合验证规则
            ToastUtils.makeTextOnceShow(this, idCardValidate);
            etIdCard.requestFocus();
        } else {
            isClickble = (checkQualify() || checkPractise());
            if (!isClickble) {//资格证书或执业证书资料有一个要填写
                ToastUtils.makeTextOnceShow(this, "请填写资格证书或执业证书资料~");
            }
        }
        return isClickble;
    }

    /**
     * 检查身份证号码
     */
    private boolean checkIdCarNum() {
        // Cleared first, so a stale message from an earlier check is never shown.
        // StringUtil.IDCardValidate returns "" for a valid number and a message otherwise; any
        // exception counts as invalid.
        idCardValidate = "";
        if (TextUtils.isEmpty(etIdCard.getText())) {
            idCardValidate = "请填写身份证号码~";
            return false;
        } else {
            String idCardNum = etIdCard.getText().toString();
            try {
                idCardValidate = StringUtil.IDCardValidate(idCardNum);
            } catch (Exception e) {
                idCardValidate = "身份证无效";
                return false;
            }
            if (!"".equals(idCardValidate)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 检查资格证
     */
    private boolean checkQualify() {
        // Counts as filled when the number field has text or a local image is waiting to be
        // uploaded. qualifyFileUrl is not part of this test.
        return !TextUtils.isEmpty(etQualify.getText()) || !TextUtils.isEmpty(qualifyFilePath);
    }

    /**
     * 检查执业证
     */
    private boolean checkPractise() {
        return !TextUtils.isEmpty(etPractise.getText()) || !TextUtils.isEmpty(practiseFilePath);
    }

    /**
     * 显示较大图片浏览
     */
    private void showBigImage(String path) {
        // Empty paths are ignored. The single local path is opened at index 0, and the preview's
        // result reaches the listener through currPick.
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            imageShow.showImages(this, paths, 0, 0);
        }
    }

    /**
     * 显示较大的网络图片
     */
    private void showBigNetImage(String url) {
        // Same as showBigImage, but the URL goes to showPublicImages with its own last argument.
        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(url);
            imageShow.showPublicImages(this, paths, 0, 1);
        }
    }

    /**
     * 图片选取菜单
     */
    private void showPopupMenu(final View v) {
        // The menu's item click decides between gallery and camera, and the anchor's id decides
        // which certificate's request code is used.
        PopupMenu popupMenu = new PopupMenu(this, v);
        getMenuInflater().inflate(R.menu.photo_menu, popupMenu.getMenu());
        final int id = v.getId();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_photo:
                        if (id == R.id.iv_qualify_certificate) {
                            chooseFromGallery(REQ_QUALIFY_GALLERY);
                        }
                        if (id == R.id.iv_practise_certificate) {
                            chooseFromGallery(REQ_PRACTISE_GALLERY);
                        }
                        break;
                    case R.id.action_camera:
                        if (id == R.id.iv_qualify_certificate) {
                            chooseFromCamera(REQ_QUALIFY_CAMERA);
                        }
                        if (id == R.id.iv_practise_certificate) {
                            chooseFromCamera(REQ_PRACTISE_CAMERA);
                        }
                        break;
                }
                // Returning false reports the item click as not consumed to PopupMenu.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * 显示提交结果
     */
    private void showCommitSuccessDialog() {
        super.showPromptDialog(
                "提交成功",
                "你的医生资料已经提交成功，客服人员将在1个工作日内认证",
                "确定", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                        finish();
                    }
                }, null, false);
    }

    /**
     * 相册选取图片
     */
    private void chooseFromGallery(int request_code) {
        // Single-pick gallery with three columns. The chosen path returns in onActivityResult
        // under request_code, in the "extra_string_array_list" extra.
        new PickConfig.Builder(this)
                .pickMode(PickConfig.MODE_SINGLE_PICK)//单选，选择模式
                .spanCount(3)                        //指定列数
                .toolbarColor(R.color.colorPrimary) //toolbar颜色
                .build(request_code);
    }

    /**
     * 相机拍照
     */
    private void chooseFromCamera(int request_code) {
        // Without the camera permission this only requests it, and nothing is launched; the user
        // must pick the camera option again after granting. With the permission, the file path is
        // stored before the result arrives, because the camera result handler reads it.
        if (checkPermission()) {
            if (request_code == REQ_QUALIFY_CAMERA) {
                qualifyFilePath = ActivityUtils.startTakePicActivity(DoctorIdentifyActivity.this, REQ_QUALIFY_CAMERA);
            } else if (request_code == REQ_PRACTISE_CAMERA) {
                practiseFilePath = ActivityUtils.startTakePicActivity(DoctorIdentifyActivity.this, REQ_PRACTISE_CAMERA);
            }
        }
    }

    private boolean checkPermission() {
        // Returns true only when CAMERA is already granted. Otherwise it starts the permission
        // request and returns false.
        int permissionCheck = ActivityCompat.checkSelfPermission(DoctorIdentifyActivity.this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //申请CAMERA权限
            ActivityCompat.requestPermissions(DoctorIdentifyActivity.this,
                    new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA_PERMISSION) {
            // Only a denial produces feedback. Granting does not relaunch the camera.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.makeTextOnceShow(this, "Camera授权失败");
            }
        }
    }

    /**
     * Both fields are initialised at construction, before initView registers the listener on
     * imageShow.
     */
    private ImageShow imageShow = new ImageShowImpl();
    private ImageShow.Listener listener = new ImageShow.Listener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onRes(ArrayList<String> pathList, int type) {
            switch (currPick) {
                case PICK_QUALIFY:
                    if (pathList == null || pathList.size() == 0) {
                        qualifyFileUrl = "";
                        qualifyFilePath = "";
                        ivQualify.loadImageFromURL(BucketType.NONE,
                                String.format("res:///%s", R.drawable.ic_add_certificate), R.drawable.ic_add_certificate);
                    }
                    break;
                case PICK_PRACTISE:
                    if (pathList == null || pathList.size() == 0) {
                        practiseFileUrl = "";
                        practiseFilePath = "";
                        ivPractise.loadImageFromURL(BucketType.NONE,
                                String.format("res:///%s", R.drawable.ic_add_certificate), R.drawable.ic_add_certificate);
                    }
                    break;
            }
            currPick = 0;
        }
    };

}
