/*
 * Shows a follow-up web page in a WebView and adds native actions around it: viewing the patient,
 * completing or cancelling the follow-up, starting a chat, picking files and recording a video.
 * The page address and the follow-up, patient and agent ids come from intent extras. initView
 * loads the page and, in parallel, fetches the plan (planEntity) from the server; the popup menu
 * and finishPlan both depend on that plan. File picks and video recordings leave a pending
 * callback in a field, start another activity, and complete that callback in onActivityResult.
 * Leaving the screen goes through backToActivityFrom, which routes by the "activity_from" code.
 */
package com.peldenia.dt.pages.visit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.req.DoctorSendAskToPatientEntity;
import com.peldenia.dt.entities.visit.PlanEntity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.pages.patient.ShowPatientInfoActivity;
import com.peldenia.dt.widgets.ToolPopupItem;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadVideoResponse;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.zxy.jsbridge.LeleyBridge;
import com.zxy.jsbridge.LeleyJsBridge;
import com.zxy.jsbridge.core.JsBridgeWebChromeClient;
import com.zxy.jsbridge.core.JsCallback;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 随访按钮 h5
 */
public class FollowUpWebActivity extends BaseActionBarActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Intent extra key for the page address that initView loads.
     */
    public static final String URL = "URL";
    /**
     * One request code shared by every file-chooser path; onActivityResult tells the old and new
     * callbacks apart by which field is non-null.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    WebView webView;
    private String url;
    /**
     * Pending single-Uri callback from the pre-Lollipop openFileChooser overloads; it is set
     * before the chooser opens and cleared once a value has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser; when it is set, onActivityResultAboveL
     * handles the result.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Routing code read by backToActivityFrom: "1" returns a result, "2" to "4" reopen a specific
     * screen, and anything else, null included, goes to PatientCaseActivity.
     */
    private String from;
    private String patientId;
    private String agentId;
    private String followupId;
    /**
     * Rebuilt on every click of the right toolbar icon, so item visibility follows the latest
     * planEntity.
     */
    private PopupWindow mPopupWindow;
    private int widthPx;
    private String rid;
    /**
     * Null until getPlanFromServer succeeds; the popup shows all items while it is null, and
     * finishPlan refuses to run without it.
     */
    private PlanEntity planEntity;
    private boolean isTeam;
    private String hasService;
    private String avatar;
    private String name;
    private String age;
    private String gender;
    /**
     * Request code for the video capture activity; its result leads to uploadVisitVideo.
     */
    private int REQ_CODE_TAKE_VIDEO = 11;
    /**
     * EasyPermissions request code for the camera, audio and storage group; only this code starts
     * recording in onPermissionsGranted.
     */
    private static final int RC_VIDEO_PERM = 32;
    /**
     * Used when opening the app settings page after a denial; onActivityResult has no branch for
     * it, so coming back does not retry recording.
     */
    private static final int RC_SET_PERM = 37;

    @Override
    protected View setMyContentView() {
        // Inflated with no parent; the base activity places this view.
        return getLayoutInflater().inflate(R.layout.activity_follow_up_web, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        url = getIntent().getStringExtra(URL);
        from = getIntent().getStringExtra("activity_from");
        followupId = getIntent().getStringExtra("arg_followup_id");
        hasService = getIntent().getStringExtra("has_service");

        avatar = getIntent().getStringExtra("arg_avatar");
        name = getIntent().getStringExtra("arg_name");
        age = getIntent().getStringExtra("arg_age");
        gender = getIntent().getStringExtra("arg_gender");
        patientId = getIntent().getStringExtra("arg_patient_id");
        agentId = getIntent().getStringExtra("arg_agent_id");
        rid = getIntent().getStringExtra("arg_rid");
        isTeam = getIntent().getBooleanExtra("arg_is_team", false);

        // Every server call here is keyed on the follow-up id, so the screen closes straight away
        // when the extra is missing or empty.
        if (TextUtils.isEmpty(followupId)) {
            showToast("followupId出错，请检查", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void clickMyLeftView() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Web history is unwound first, and the screen is left only when the WebView has nowhere to go
     * back to, so the toolbar back button and the hardware back key behave the same.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            backToActivityFrom();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // Despite its id, the bottom button starts a chat service with the patient.
        findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat();
            }
        });

        // Hands this class to the JS bridge; openRecorderVideo carries the bridge annotation and
        // is how the page asks for a video recording.
        LeleyBridge.getInstance().clazz(FollowUpWebActivity.class).inject();
        webView = (WebView) findViewById(R.id.webView);
        // The chrome client sets the title, switches the menu on or off, and serves file-input
        // requests from the page.
        webView.setWebChromeClient(new MyWebChromeClient(this));
        // The page is always fetched from the network, while app cache and DOM storage stay
        // enabled for what the page stores itself.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);

        // Each non-null link is loaded in this same WebView and true is returned, so navigation
        // never leaves the app and builds the history that back() walks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        LogDebug.d(url);
        webView.loadUrl(url);
        // Runs alongside the page load; until it returns, the menu and finishPlan have no plan to
        // work with.
        getPlanFromServer();
    }

    /**
     * Called only when the page title is exactly "随访计划"; it shows the more icon and the bottom
     * button group with its divider line.
     */
    private void showMenuView() {
        setMyImageViewRight(R.drawable.ic_common_more);
        showMyRightView();
        findViewById(R.id.ll_btn_group).setVisibility(View.VISIBLE);
        findViewById(R.id.v_group_line).setVisibility(View.VISIBLE);

    }

    /**
     * Used for every other page title, so sub-pages show neither the toolbar menu nor the chat
     * button.
     */
    private void hideMenuView() {
        hideMyRightView();
        findViewById(R.id.ll_btn_group).setVisibility(View.GONE);
        findViewById(R.id.v_group_line).setVisibility(View.GONE);
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        // The popup must exist before it is anchored below the right icon, so it is rebuilt on
        // each click.
        getPopWindow();
        VdsAgent.showAsDropDown(mPopupWindow, getImageViewRight(), 0, 0);
    }

    // 获取弹出窗口
    private void getPopWindow() {
        // 获取自定义布局文件的视图
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.visit_plan_fun_pop_window, null);

        // Screen width in pixels sets the popup width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        widthPx = dm.widthPixels;
        // The popup takes 2/4.5 of the screen width; for example, 1080 px gives 1080 * 2 / 4.5 =
        // 480 px.
        int popupWinWidth = (int) (widthPx * 2.0 / 4.5);
        ToolPopupItem tpiPatientInfo = (ToolPopupItem) popupWindow.findViewById(R.id.tpi_patient_info);
        ToolPopupItem tpiFinishFollowup = (ToolPopupItem) popupWindow.findViewById(R.id.tpi_finish_followup);
        ToolPopupItem tpiCancelFollowup = (ToolPopupItem) popupWindow.findViewById(R.id.tpi_cancel_followup);
        tpiPatientInfo.setOnClickListener(this);
        tpiFinishFollowup.setOnClickListener(this);
        tpiCancelFollowup.setOnClickListener(this);

        // A plan marked over ("1") leaves only the patient-info item; with no plan loaded yet, or
        // one not over, all three items show.
        if (planEntity != null && "1".equals(planEntity.getIsover())) {
            tpiCancelFollowup.setVisibility(View.GONE);
            tpiFinishFollowup.setVisibility(View.GONE);
            tpiPatientInfo.setVisibility(View.VISIBLE);
        } else {
            tpiCancelFollowup.setVisibility(View.VISIBLE);
            tpiFinishFollowup.setVisibility(View.VISIBLE);
            tpiPatientInfo.setVisibility(View.VISIBLE);
        }

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        mPopupWindow = new PopupWindow(popupWindow, popupWinWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        mPopupWindow.setFocusable(true);
        // 设置允许在外点击消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // File-chooser results are handled here; the video capture result is handled in the branch
        // below.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing is waiting when neither callback is set, so a stray result is ignored.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // A cancelled pick or a missing intent gives null, so the old-style callback is still
            // completed rather than left pending.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The Lollipop callback is checked first, so if both were somehow set, only the array
            // callback would receive the result here.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else if (requestCode == REQ_CODE_TAKE_VIDEO) {
            // Only a successful recording is uploaded; on cancel the page's stored jsCallback is
            // never called.
            if (resultCode == Activity.RESULT_OK) {
                uploadVisitVideo(intent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Guards against a result arriving after the callback has already been used.
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Any outcome other than RESULT_OK leaves results null, which tells the page that nothing
        // was chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-selection arrives as ClipData, and every item's Uri is collected.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string, when present, replaces the array; for example, three clip items
                // plus a data string give a one-element result.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is always completed, even with null, and then cleared so the next file
        // input starts fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    public void onClick(View v) {
        // Handles the three popup items; the popup is dismissed after any click, whatever the
        // item.
        switch (v.getId()) {
            case R.id.tpi_patient_info:
                // Opens the patient case screen for this patient and passes on the routing code.
                Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(), patientId, from);
                startActivity(intent);
                break;
            case R.id.tpi_finish_followup:
                // Completing is confirmed on the left button "确定"; the right button only closes
                // the dialog.
                showPromptDialog("完成随访",
                        "完成随访后，患者将不能再上传任何资料，请确定所有的随访计划已经结束。确定要完成随访吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishPlan();
                                hidePromptDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePromptDialog();
                            }
                        });
                break;
            case R.id.tpi_cancel_followup:
                // The button order is reversed here: the left "点错了" just closes, and the right
                // "确定" cancels the plan.
                showPromptDialog("取消随访", "取消随访将不再保存本次随访的数据，确定要取消吗？", "点错了", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPlan();
                        hidePromptDialog();
                    }
                });
                break;
            default:
                break;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Posts the follow-up id as "followid" to the dplancancel action; the loading view covers the
     * request from onStart to onFinish.
     */
    private void cancelPlan() {
        if (TextUtils.isEmpty(followupId)) {
            showToast("获取当前随访安排失败，请稍后再试", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("followid", followupId);
        String serverUrlPrefix = Config.getServerUrlPrefix();
        httpPost(serverUrlPrefix + "app/v1/followup", "dplancancel",
                paramsMap, Object.class,
                new HttpResponseHandler<ResponseParams<Object>>() {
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
                    public void onSuccess(String requestId, ResponseParams<Object> responseParams) {
                        super.onSuccess(requestId, responseParams);
                        // Code "000" means success and leaves the screen by the usual route; any
                        // other code shows the server's message and stays.
                        if ("000".equals(responseParams.getCode())) {
                            showToast("该随访已取消", Toast.LENGTH_SHORT);
                            backToActivityFrom();
                        } else {
                            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Needs the loaded plan's service detail id as well as the follow-up id, so it fails with a
     * toast if getPlanFromServer has not succeeded yet.
     */
    private void finishPlan() {
        if (TextUtils.isEmpty(followupId) || planEntity == null || TextUtils.isEmpty(planEntity.getServicedetailid())) {
            showToast("获取当前随访安排失败，请稍后再试", Toast.LENGTH_SHORT);
            return;
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The request's rid field is filled with followupId.
        paramsMap.put("rid", followupId);
        paramsMap.put("servicedetailid", planEntity.getServicedetailid());

        String serverUrlPrefix = Config.getServerUrlPrefix();
        httpPost(serverUrlPrefix + "app/v1/followup", "dplancomplete",
                paramsMap, Object.class,
                new HttpResponseHandler<ResponseParams<Object>>() {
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
                    public void onSuccess(String requestId, ResponseParams<Object> responseParams) {
                        super.onSuccess(requestId, responseParams);
                        // As with cancelling, only code "000" counts as done and triggers the
                        // return route.
                        if ("000".equals(responseParams.getCode())) {
                            showToast("该随访已结束", Toast.LENGTH_SHORT);
                            backToActivityFrom();
                        } else {
                            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Fetches the plan with the dmainlist action under the key "flowupid", with no loading view,
     * so the page stays usable while it loads.
     */
    private void getPlanFromServer() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("flowupid", followupId);

        String serverUrlPrefix = Config.getServerUrlPrefix();
        httpPost(serverUrlPrefix + "app/v1/followup", "dmainlist",
                paramsMap, new TypeToken<PlanEntity>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<PlanEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(String requestId, ResponseParams<PlanEntity> responseParams) {
                        super.onSuccess(requestId, responseParams);
                        // Only the presence of obj is checked: a missing plan closes the screen,
                        // and otherwise the stored plan feeds the menu and finishPlan.
                        planEntity = responseParams.getObj();
                        if (planEntity == null) {
                            showToast("获取当前随访安排失败，请稍后再试", Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });
    }

    /**
     * "1" returns RESULT_OK with the has_service value and finishes; "2", "3" and "4" start
     * ChatActivity, ShowPatientInfoActivity or PatientCaseActivity with CLEAR_TOP and SINGLE_TOP,
     * which brings an existing instance forward and clears the activities above it, this one
     * included.
     */
    private void backToActivityFrom() {
        if ("1".equals(from)) {
            Intent data = new Intent();
            data.putExtra("arg_has_service", hasService);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if ("2".equals(from)) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("has_service", hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if ("3".equals(from)) {
            Intent intent = new Intent(this, ShowPatientInfoActivity.class);
            intent.putExtra("has_service", hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if ("4".equals(from)) {
            Intent intent = new Intent(this, PatientCaseActivity.class);
            intent.putExtra("has_service", hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PatientCaseActivity.class);
            intent.putExtra("has_service", hasService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Both the patient and agent ids are required, since the originateservice request is built
     * from them.
     */
    private void chat() {
        if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(agentId)) {
            showToast("no patientId or agentId ", Toast.LENGTH_SHORT);
            return;
        }
        DoctorSendAskToPatientEntity req = new DoctorSendAskToPatientEntity();
        req.setPatientid(patientId);
        req.setAgentid(agentId);
        String serverUrlPrefix = Config.getServerUrlPrefix();
        httpPost(serverUrlPrefix + "app/v1/duser", "originateservice", req,
                DoctorUpcomingEntiry.class,
                new HttpResponseHandler<ResponseParams<DoctorUpcomingEntiry>>() {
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
                    public void onSuccess(String requestId, ResponseParams<DoctorUpcomingEntiry> data) {
                        super.onSuccess(requestId, data);
                        // On success with a returned entity, the chat opens as service type "22"
                        // and chat type 1, waiting for a result under
                        // DOCTOR_SEND_MESSAGE_TO_PATIENT; a null entity does nothing.
                        if (data.getCode().equals("000")) {
                            DoctorUpcomingEntiry de = data.getObj();
                            if (de != null) {
                                Bundle b = ChatActivity.buildArgs(de);
                                b.putString("arg_service_type", "22");
                                b.putInt("inChatType", 1);
                                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                                intent.putExtras(b);
                                startActivityForResult(intent, Constants.DOCTOR_SEND_MESSAGE_TO_PATIENT);
                            }
                        } else {
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });

    }

    /**
     * webview clent
     */
    public class MyWebChromeClient extends JsBridgeWebChromeClient {
        public MyWebChromeClient(Context context) {
            super(context);
        }

        /**
         * The page title becomes the action bar title, and an exact match on "随访计划" decides
         * whether the menu and bottom buttons show.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setMyActionBarTitle(title);
            if (title.equals("随访计划")) {
                showMenuView();
            } else {
                hideMenuView();
            }
        }

        /**
         * These three overloads serve older WebView versions; each stores the single-Uri callback
         * and opens an any-type GET_CONTENT chooser, ignoring acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        // android 4.1
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        // android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The Lollipop+ path stores the array callback; returning true promises that a value
            // will be delivered later through onActivityResultAboveL.
            mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }

    /**
     * Reads the output path from the capture result and checks that the file exists before
     * uploading.
     */
    private void uploadVisitVideo(Intent intent) {
        String path = intent.getStringExtra("com.jmolsmobile.extraoutputfilename");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtils.makeText(getApplicationContext(), "文件不存在~");
            return;
        }
        HttpRequest.uploadFollowupVideo(new File(path), new FileUploadTask.ProgressVideoListener() {
            @Override
            public void onPreExecute() {
                showLoadingView();
            }

            @Override
            public void onSuccess(UploadVideoResponse videoResponse) {
                ToastUtils.makeText(getApplicationContext(), "视频上传成功~");
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("path", videoResponse.getVname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsCallback.invokeJsCallback(jsCallback, true, resultJson, null);
            }

            @Override
            public void onProgressUpdate(Integer progress) {
            }

            @Override
            public void onError(String msg) {
                hideLoadingView();
                JsCallback.invokeJsCallback(jsCallback, false, null, "视频上传失败~");
            }

            @Override
            public void onFinish() {
                hideLoadingView();
            }
        });
    }

    /**
     * Holds the page's callback across the permission and capture round trips; each new request
     * from the page overwrites it.
     */
    private JsCallback jsCallback;

    /**
     * Called by the page through the bridge; the callback is stored after requestOpenVideo, but
     * the capture result only arrives later in onActivityResult, so jsCallback is set by then.
     */
    @LeleyJsBridge
    public void openRecorderVideo(WebView view, JSONObject jsonObject, JsCallback callback) {
        requestOpenVideo();
        jsCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_VIDEO_PERM) {
            selectPicFromVideo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial, a Snackbar offers to open this app's settings page; the page has to ask again
        // after permissions change.
        Snackbar.make(getMyContentView(), "前往设置打开权限", Snackbar.LENGTH_SHORT)
                .setAction("前往设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, RC_SET_PERM);
                    }
                }).show();
    }

    private void requestOpenVideo() {
        // Camera, audio and storage must all be granted before capture starts; otherwise they are
        // requested under RC_VIDEO_PERM.
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            selectPicFromVideo();
        } else {
            EasyPermissions.requestPermissions(this, "获取录制视频权限", RC_VIDEO_PERM, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void selectPicFromVideo() {
        // Starts the capture activity writing to the file from StorageUtil; its result returns
        // under REQ_CODE_TAKE_VIDEO to onActivityResult.
        ActivityUtils.startVideoCaptureActivity(this, 90, StorageUtil.getVideoFile(this).getAbsolutePath(), REQ_CODE_TAKE_VIDEO);
    }
}
