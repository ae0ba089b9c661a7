/*
 * Runs a doctor's chat with one patient for one service order. It reads the conversation from
 * intent extras or, for notice and VIEW-intent entries, from a server lookup. It then fills a list
 * adapter from the local message database and keeps it current from IM callbacks. IM listener
 * callbacks, send results and pull-down paging are turned into uiHandler messages, with
 * firstHistoryMsgIndex as the shared cursor for loading older pages. Text, emoticons, images,
 * video, cards and hold-to-record voice clips are added to the list first and then handed to
 * IMMessageManager. The service status, taken from the entry data and rechecked with the server on
 * each resume, decides whether input, order actions, the timed call button and a closing prompt
 * appear.
 */
package com.peldenia.dt.pages.im;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.DialogUtils;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMConversationManager;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.IMNotificationManager;
import com.torbevio.im.IMUnreadMessageManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.IMCardEntity;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.entity.SystemMessage;
import com.torbevio.im.service.IMService;
import com.torbevio.im.service.IMServiceHelper;
import com.torbevio.im.utils.IMMessageUtil;
import com.torbevio.im.withdraw.IMWithDrawResponseObserver;
import com.torbevio.im.withdraw.IWithDrawListener;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ChatDao;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.api.TipsDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.ConsultResultEntity;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.PatientInfoItemEntity;
import com.peldenia.dt.entities.ServiceDetail;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.chat.BackCallPatient;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.answer.AnswerDetailActivity;
import com.peldenia.dt.pages.doctor.IntroduceActivity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.pages.home.AcceptGuidancedActivity;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.im.i.IChatPresenter;
import com.peldenia.dt.pages.im.i.IChatView;
import com.peldenia.dt.pages.im.impl.ChatPresenter;
import com.peldenia.dt.pages.im.redpackage.IRedPackageController;
import com.peldenia.dt.pages.im.redpackage.RedPackageCallBack;
import com.peldenia.dt.pages.im.redpackage.RedPackageController;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.pages.patient.ReservationAddActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.pages.visit.VisitPlanActivity;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.view.emogrid.EmoGridView;
import com.peldenia.dt.view.emogrid.Emoparser;
import com.peldenia.dt.widgets.ToolPopupItem;
import com.peldenia.dt.widgets.TopAutoRefreshListView;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.peldenia.utils.VideoUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.share.CustomShareBoard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 和患者聊天界面
 */
public class ChatActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnTouchListener,
        IMMessageManager.OnIMMessageListener, IMMessageManager.OnMessageHandlerCallback,
        SensorEventListener, TopAutoRefreshListView.OnTopRefreshListener, EasyPermissions.PermissionCallbacks,
        IChatView {
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * 消息发送状态更新标识
     */
    private static final int MSG_UPDATE_MSG_SEND_STATUS = 0x01;
    /**
     * The uiHandler message codes work out to 1, 5, 16, 17, 18 and 19, so they are distinct. Each
     * case in the handler callback keys on exactly one of them.
     */
    private static final int MSG_LOAD_FIRST = MSG_UPDATE_MSG_SEND_STATUS + 4;
    private static final int MSG_ON_PULL_DOWN_FINISHED = MSG_LOAD_FIRST + 11;
    private static final int MSG_HANDLE_OFFLINE_MESSAGE = MSG_ON_PULL_DOWN_FINISHED + 1;
    private static final int MSG_HANDLE_NEW_MESSAGE = MSG_HANDLE_OFFLINE_MESSAGE + 1;
    private static final int MSG_HANDLE_NOTIFY = MSG_HANDLE_NEW_MESSAGE + 1;
    /**
     * A full history page is 20 messages. A page shorter than that means the database held no
     * older messages, so pull-down refresh is turned off.
     */
    private static final int MSG_LIMIT_COUNT = 20;// 往前加载条数
    /**
     * Entry modes come from the IS_FROM extra or query parameter. Any value other than
     * FROM_NORMAL_BUNDLE sends onCreate down the server-lookup path and is then stored as
     * FROM_NOTICE, which makes onStart and onResume skip their supplements.
     */
    public static final int FROM_NOTICE = 4106;// 来自通知
    public static final int FROM_NORMAL_BUNDLE = 4107;// 来自正常通用Bundle
    /**
     * Set as quikAnserType by initDataFromOrderIdResult for server-loaded entries; back() compares
     * quikAnserType against it when choosing how to leave.
     */
    private static final int RETURN_MIAN = 8193;

    /**
     * Extra keys written by buildArgs and read back in onCreate on the FROM_NORMAL_BUNDLE path.
     */
    public static final String ARG_SESSION_ID = "arg_session_id";
    public static final String ARG_TO_ID = "arg_to_id";
    public static final String ARG_SERVICE_ID = "arg_service_id";
    public static final String ARG_PATIENT_ID = "arg_patient_id";
    public static final String ARG_PATIENT_NAME = "arg_patient_name";
    public static final String ARG_PATIENT_SEX = "arg_patient_sex";
    public static final String ARG_PATIENT_AGE = "arg_patient_age";
    public static final String ARG_PATIENT_PHOTO = "arg_patient_photo";
    public static final String ARG_SERVICE_STATUS = "arg_service_status";
    public static final String ARG_SERVICE_TYPE = "arg_service_type";
    public static final String ARG_RETURN_VISIT_FLAG = "arg_return_visit_flag";
    public static final String ARG_ORDER_ID = "arg_order_id";
    public static final String ARG_IS_CHAT = "arg_is_chat";
    public static final String ARG_PHONE_START_TIME = "arg_phone_start_time";
    public static final String ARG_AGENT_ID = "agentid";
    public static final String ARG_RECIPE = "recipe";
    public static final String ARG_ENTITY = "entity";
    /**
     * Y position of the ACTION_DOWN on the record button. A later move more than 150 px above it
     * switches the recording into cancel mode.
     */
    private float downY;

    /**
     * Static, so it reflects whichever chat page last ran onStart or onStop. MSG_HANDLE_NOTIFY
     * reads it to decide whether the closing prompt can be shown now.
     */
    public static boolean isFront() {
        return isFront;
    }

    private static boolean isFront = false;

    /**
     * Created in onCreate on the main thread. IM callbacks, send results and history loads post to
     * it, so the matching adapter work runs on that thread.
     */
    public Handler uiHandler = null;
    /**
     * Keeps the over-length toast to one per crossing: it is set when the trimmed text reaches
     * 1000 characters and cleared once the text is back under that.
     */
    private boolean textSizeLock = false;
    /**
     * 来自哪个界面
     */
    private int isFromWhere = FROM_NORMAL_BUNDLE;// 通过绑定的信息进来

    /**
     * Keys shared by extras and VIEW-intent query parameters: IS_FROM holds an entry-mode integer,
     * and SERVICE_ID holds the service detail id used for the server lookup.
     */
    public static final String IS_FROM = "IS_FROM";
    public static final String SERVICE_ID = "SERVICE_ID";
    /**
     * Form field name under which the patient id is sent in the patient base info request.
     */
    public static final String PATIENT_INFO_RID = "rid";

    /**
     * Conversation fields start empty and are filled either from extras in onCreate or from the
     * server in initDataFromOrderIdResult. sessionId also keys the draft and call-countdown
     * preferences.
     */
    private String sessionId = "";
    private String toId = "";
    private String serviceId = "";
    private String patientId = "";
    private String patientName = "";
    private String patientSex = "";
    private String patientAge = "";
    private String patientPhoto = "";
    private String serviceStatus = "";
    private String serviceType = "";
    private String orderId = "";
    /**
     * The value "1" marks a return visit. It changes the title suffix, the call endpoint, the
     * finished-bar wording and the type passed to the confirm page.
     */
    private String returnVisitFlag = "";
    /**
     * Formatted into the phone and video tip row that initContent adds.
     */
    private String phone_start_time = "";
    /**
     * Filled from patient info. "0" and "1" pick the follow-up target in onClick, and any other
     * value, including the empty start value, makes that button do nothing.
     */
    private String mIsarranged = "";
    /**
     * Only the value "1" shows the electronic prescription entry. It is null when the extras did
     * not carry it, which is why initContentView checks for null.
     */
    private String recipe = "";
    private View call_phone_lay;
    private TextView call_phone_text;
    private ImageView call_phone_img;
    private View netStateLayout;
    private LinearLayout mInputPanelContainer;

    /**
     * Created in initContent. Its time is set to each sent message's time, and back() and
     * buildResult return it to the caller.
     */
    private SessionEntity sessionEntity;

    private ChatAdapter adapter = null;

    /**
     * Seconds recorded so far. recordRunnable adds 0.15 on each 150 ms tick, and the value is
     * truncated to whole seconds when the clip is sent.
     */
    private float recodeTime = 0.0f; // 录音的时间
    /**
     * Last amplitude read from the recorder. setDialogImage maps it onto one of the volume images.
     */
    private double voiceValue = 0.0; // 麦克风获取的音量值
    private ToolPopupItem mMenuPatientHistory;
    private ToolPopupItem mMenuFinishOrder;
    private ToolPopupItem mMenuReturnOrder;
    private ToolPopupItem mMenuFollowUpComplete;
    /**
     * Follow-up plan id from patient info. The attending-nurse button passes it on only when it is
     * non-empty.
     */
    private String mFlowupid;
    /**
     * True while the finger is more than 150 px above the press point. A release in this state
     * cancels the recording instead of sending it.
     */
    private boolean moveState = false;
    /**
     * True while a recording press is active. It is cleared on release, in onStop, and by
     * recordRunnable when the 60 s limit is hit.
     */
    private boolean pressState = false;
    /**
     * The lock is set on the first press and cleared only 500 ms after release. A second press
     * inside that window leaves pressState false, so no recording starts.
     */
    private boolean pressStateLock = false;// 防止手抖导致录音
    /**
     * Path of the clip being recorded. It is set on press, and cleared once the clip has been
     * stopped and sent.
     */
    private String mAudioSavePath = null;
    private MessageEntity mRecMsg;// 当前正在接收的消息
    private RecordManager mRecordManager = null;

    private IMService imService;
    private IMServiceHelper imServiceHelper = new IMServiceHelper();
    private IMDBManager imdbManager;
    /**
     * The latest page read by loadHistoryMessage. It is assigned just before MSG_LOAD_FIRST or
     * MSG_ON_PULL_DOWN_FINISHED is posted, and those handler cases read it.
     */
    private List<MessageEntity> historyMsg;

    private InputMethodManager inputMethodManager;
    private PopupWindow menuPopupWindow;
    private TopAutoRefreshListView refreshListView;
    private EditText messageEdit = null;
    private TextView sendBtn = null;
    private Button recordAudioBtn = null;
    private ImageView keyboardInputImg = null;
    private ImageView audioInputImg = null;
    private ImageView addPhotoBtn = null;
    private ImageView addEmoBtn = null;
    private EmoGridView emoGridView = null;
    private View addOthersPanelView = null;
    private View unreadMessageNotifyView = null;
    private MessageTextWatcher mTextWatcher = new MessageTextWatcher();
    /**
     * Paging cursor passed to the history query. The value -1 means no page has been loaded yet;
     * the first query receives it, and onTopRefresh does nothing while it holds.
     */
    private double firstHistoryMsgIndex = -1;
    private boolean textChanged = false;
    private String takePhotoSavePath = "";
    /**
     * Starts at -1. back() builds its session result only while this is not 130.
     */
    private int operateType = -1;
    /**
     * Set when a close notice for this service arrives. onStartSupplement shows the closing prompt
     * for it and then clears it.
     */
    private boolean mIsOver = false;
    /**
     * Lets listDataSetObserver scroll to the bottom on the first data change only; later changes
     * leave the scroll position alone.
     */
    private boolean isFirstLoad = true;

    /**
     * Drives the red-packet views attached in initContentView. Its callbacks forward to
     * chatPresenter with the current orderId.
     */
    private IRedPackageController controller;
    private IChatPresenter chatPresenter;

    /**
     * Recording limits in seconds: a clip under 1 s is discarded on release, and at 60 s
     * recordRunnable stops the recording and sends it.
     */
    private final static int MIN_RECORD_TIME = 1;
    private final static int MAX_RECORD_TIME = 60000 / 1000; // 最长录音时间，秒
    /**
     * Text limit shared by sendText and the watcher. sendText sends only when the raw length is at
     * most 1000; the watcher disables the send button once the trimmed length reaches 1000.
     */
    private static final int MAX_TEXT_LENGTH = 1000;
    /**
     * Read from the "doctorQuikAnswer" extra, which gives 0 when the key is absent, or set to
     * RETURN_MIAN by the server path. back() uses it to choose between reopening MainActivity and
     * setting a plain result.
     */
    private int quikAnserType = -1;
    /**
     * 从列表初始化聊天界面
     *
     * @param entity
     */
    public static Bundle buildArgs(DoctorUpcomingEntiry entity) {
        Bundle args = new Bundle();
        // Session ids join the agent id and the service detail id with "&". For example, agent
        // "a1" and service "s9" give "a1&s9". generateSessionId builds the same form for
        // server-loaded entries.
        String sessionId = entity.getAgentid() + "&" + entity.getServicedetailid();
        args.putString(ChatActivity.ARG_ORDER_ID, entity.getOrderid());
        args.putString(ChatActivity.ARG_SESSION_ID, sessionId);
        args.putString(ChatActivity.ARG_TO_ID, entity.getAgentid());
        args.putString(ChatActivity.ARG_PATIENT_ID, entity.getPatientid());
        args.putString(ChatActivity.ARG_SERVICE_ID, entity.getServicedetailid());
        args.putString(ChatActivity.ARG_PATIENT_NAME, entity.getPatientname());
        args.putString(ChatActivity.ARG_PATIENT_SEX, entity.getPatientsex());
        args.putString(ChatActivity.ARG_PATIENT_AGE, entity.getPatientage());
        args.putString(ChatActivity.ARG_PATIENT_PHOTO, entity.getPatientphoto());
        args.putString(ChatActivity.ARG_SERVICE_STATUS, entity.getStatus());
        // The service type comes from getCode in this overload. The other overload and the server
        // path take it from the catalog code.
        args.putString(ChatActivity.ARG_SERVICE_TYPE, entity.getCode());
        // The return-visit flag is copied as given here. No start time or recipe is put, so
        // onCreate reads those keys as null.
        args.putString(ChatActivity.ARG_RETURN_VISIT_FLAG, entity.getIscreatebyself());
        args.putString(ChatActivity.ARG_IS_CHAT, entity.getIschat());

        return args;
    }

    /**
     * 从最近联系人初始化聊天界面
     *
     * @param entity
     */
    public static Bundle buildArgs(PatientMessageItemEntity entity) {
        Bundle args = new Bundle();
        String sessionId = entity.getAgentid() + "&" + entity.getServicedetailid();
        args.putString(ChatActivity.ARG_ORDER_ID, entity.getOrderid());
        args.putString(ChatActivity.ARG_SESSION_ID, sessionId);
        args.putString(ChatActivity.ARG_TO_ID, entity.getAgentid());
        args.putString(ChatActivity.ARG_PATIENT_ID, entity.getPatientid());
        args.putString(ChatActivity.ARG_SERVICE_ID, entity.getServicedetailid());
        args.putString(ChatActivity.ARG_PATIENT_NAME, entity.getPatientname());
        args.putString(ChatActivity.ARG_PATIENT_SEX, entity.getPatientsex());
        args.putString(ChatActivity.ARG_PATIENT_AGE, entity.getPatientage());
        args.putString(ChatActivity.ARG_PATIENT_PHOTO, entity.getPatientphoto());
        args.putString(ChatActivity.ARG_SERVICE_STATUS, entity.getStatus());
        args.putString(ChatActivity.ARG_SERVICE_TYPE, entity.getCatalogcode());
        args.putString(ChatActivity.ARG_IS_CHAT, entity.getIschat());
        args.putString(ChatActivity.ARG_PHONE_START_TIME, entity.getStarttime());
        args.putString(ChatActivity.ARG_RECIPE, entity.getRecipe());

        // Here the flag is derived: catalog code "followupnopackage" gives "1", and anything else
        // gives "0".
        if ("followupnopackage".equals(entity.getCatalogcode())) {
            args.putString(ChatActivity.ARG_RETURN_VISIT_FLAG, "1");
        } else {
            args.putString(ChatActivity.ARG_RETURN_VISIT_FLAG, "0");
        }
        return args;
    }

    /**
     * Non-null only while the 30 s post-call countdown runs. The call button ignores taps until
     * onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;

    private View.OnClickListener callPhoneClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // While a countdown is running, a tap does nothing. Otherwise the keyboard is closed
            // and a confirmation dialog offers to place the call.
            if (countDownTimer == null) {
                inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                showPromptDialog("提示", getResources().getString(R.string.call_phone_success_msg), "我要拨打", "点错了", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Return visits call through the backcallpatient endpoint, using the agent
                        // id from patient info. Other services use the phone assistant request
                        // keyed by serviceId.
                        if ("1".equals(returnVisitFlag)) {
                            handleFreeCallPhone();
                        } else {
                            handleCallPhone();
                        }
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                    }
                }, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, because onCreateSupplement and the red-packet setup in initContentView both
        // use chatPresenter and controller.
        initParams();
        Bundle args = getIntent().getExtras();
        String servicedetailid = null;
        // Entry mode from the IS_FROM extra, defaulting to the normal bundle path.
        isFromWhere = getIntent().getIntExtra(IS_FROM, FROM_NORMAL_BUNDLE);
        // A VIEW intent overrides the mode and the service id from its query. IS_FROM must then be
        // present and parse as an integer.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                isFromWhere = Integer.parseInt(uri.getQueryParameter(IS_FROM));
                servicedetailid = uri.getQueryParameter(SERVICE_ID);
            }
        }
        // On the bundle path, intent extras replace the saved state when present. With neither,
        // every field keeps its empty default.
        if (isFromWhere == FROM_NORMAL_BUNDLE) {
            if (args != null) {
                savedInstanceState = args;
            }
            if (savedInstanceState != null) {
                sessionId = savedInstanceState.getString(ARG_SESSION_ID);
                toId = savedInstanceState.getString(ARG_TO_ID);
                serviceId = savedInstanceState.getString(ARG_SERVICE_ID);
                patientId = savedInstanceState.getString(ARG_PATIENT_ID);
                patientName = savedInstanceState.getString(ARG_PATIENT_NAME);
                patientSex = savedInstanceState.getString(ARG_PATIENT_SEX);
                patientAge = savedInstanceState.getString(ARG_PATIENT_AGE);
                patientPhoto = savedInstanceState.getString(ARG_PATIENT_PHOTO);
                serviceStatus = savedInstanceState.getString(ARG_SERVICE_STATUS);
                serviceType = savedInstanceState.getString(ARG_SERVICE_TYPE);
                orderId = savedInstanceState.getString(ARG_ORDER_ID);
                returnVisitFlag = savedInstanceState.getString(ARG_RETURN_VISIT_FLAG);
                phone_start_time = savedInstanceState.getString(ARG_PHONE_START_TIME);
                recipe = savedInstanceState.getString(ARG_RECIPE);
                // An absent key yields 0 here.
                quikAnserType = savedInstanceState.getInt("doctorQuikAnswer");
                isFromWhere = FROM_NORMAL_BUNDLE;
            }
        }
        /**
         * 取消对应的服务通知
         */
        IMNotificationManager.getInstances(this).cancelAll();
        imdbManager = IMDBManager.getInstance();
        mRecordManager = RecordManager.getInstance();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every case runs on the main thread. The callback returns false, so the Handler's own
        // handleMessage still runs afterwards; that method has no body of its own here.
        uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_MSG_SEND_STATUS:
                        if (msg.obj != null) {
                            showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                        }
                        // After a send result, the paging cursor is seeded if no page exists yet.
                        // The last row is used when there are two or more rows, and row 0
                        // otherwise.
                        if (firstHistoryMsgIndex == -1) {
                            Object firstItem = null;
                            if (adapter.getCount() > 1) {
                                firstItem = adapter.getItem(adapter.getCount() - 1);
                            } else {
                                firstItem = adapter.getItem(0);
                            }
                            MessageEntity item = (MessageEntity) firstItem;
                            if (item != null) {
                                firstHistoryMsgIndex = item.getIndex();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case MSG_LOAD_FIRST:
                        if (historyMsg != null && !historyMsg.isEmpty()) {
                            addItems(historyMsg);
                            // A page under 20 means the database is exhausted. For example, 12
                            // loaded messages disable pull-down, while exactly 20 keep it enabled.
                            if (historyMsg.size() < MSG_LIMIT_COUNT) {
                                refreshListView.setTopRefreshEnable(false);
                            }
                            scrollToBottomListItem();
                        } else {
                            refreshListView.setTopRefreshEnable(false);
                        }
                        break;
                    case MSG_ON_PULL_DOWN_FINISHED:
                        if (historyMsg != null && !historyMsg.isEmpty()) {
                            // Older messages are prepended, and the adapter returns a count of
                            // extra rows it inserted. Selecting the page size plus that count
                            // keeps the previously top row in view; for example, 20 messages and 3
                            // extra rows select row 23.
                            int timeItemCount = adapter.addItem(true, historyMsg);
                            adapter.notifyDataSetChanged();
                            refreshListView.setSelection(historyMsg.size() + timeItemCount);
                            if (historyMsg.size() < MSG_LIMIT_COUNT) {
                                refreshListView.setTopRefreshEnable(false);
                            }
                        } else {
                            refreshListView.setTopRefreshEnable(false);
                        }
                        break;
                    case MSG_HANDLE_OFFLINE_MESSAGE:
                        // The offline and new-message cases take the session's pending list from
                        // IMUnreadMessageManager when the handler runs, not at the moment the
                        // callback fired.
                        List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
                        if (msgList != null && !msgList.isEmpty()) {
                            LogUtil.i(TAG, "ChatActivity handleMessage 收到" + msgList.size() + "条未读消息");
                            handleOfflineMessage(msgList);
                        }
                        break;
                    case MSG_HANDLE_NEW_MESSAGE:
                        List<MessageEntity> pendingMsgs = IMUnreadMessageManager.getInstance().pop(sessionId);
                        if (pendingMsgs != null && !pendingMsgs.isEmpty()) {
                            handleNewMessage(pendingMsgs);
                        }
                        break;
                    case MSG_HANDLE_NOTIFY:
                        String type = (String) msg.obj;
                        // The closing prompt appears only while the page is in front. Otherwise
                        // mIsOver, already set by onNotify, defers it to onStartSupplement.
                        if ((IMMessageType.MSG_TYPE_20_21.equals(type)) && isFront) {
                            showPromptDialog("提示", getResources().getString(R.string.patient_finish_consult_msg), "确定", "", new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    hidePromptDialog();
                                    ChatActivity.this.finish();
                                }
                            }, null, false);
                            mIsOver = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        /**
         * 注册消息接收监听
         */
        IMMessageManager.getInstance().registerNotify(this);
        // Receives send success, failure and timeout for this page's messages. onDestroy sets the
        // callback back to null.
        IMMessageManager.getInstance().setOnMessageHandlerCallback(this);

        /**
         * 当录音播放完成后，相对应的动画也播放完成
         */
        RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {
            @Override
            public void onAudioComplete(String path) {
                adapter.stopVoicePlayAnim(path);
            }
        });

        /**
         * Sensor相关数据
         */
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Proximity sensor. onSensorChanged hands its distance and maximum range to RecordManager;
        // the listener is registered in onResume and unregistered in onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // The adapter is created inside initContentView, so the data-set observer can only be
        // registered after that call.
        initContentView();
        regitsterObserver();
        // Normal entries load at once. The others first fetch the service detail, and that
        // request's onFinish runs the three supplements.
        if (isFromWhere == FROM_NORMAL_BUNDLE) {
            onCreateSupplement();
        } else {
            String orderId;
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                orderId = servicedetailid;
            } else {
                orderId = getIntent().getStringExtra(SERVICE_ID);
            }
            LogDebug.d("FROM_NOTICE ID:" + orderId);
            // Stored as FROM_NOTICE so that onStart and onResume skip their supplements; the
            // request's onFinish runs them instead.
            isFromWhere = FROM_NOTICE;
            loadInitDataFromService(orderId);
        }
    }

    /**
     * A new intent does not reuse this instance. The page finishes and restarts with the new
     * intent. One that names a conversation carries no state from the previous one; one that names
     * none reopens this conversation, with its own extras laid over this one's.
     */
    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // The current page finishes before the replacement starts. A data uri, or an
        // ARG_SESSION_ID or SERVICE_ID extra, counts as naming a conversation. Only an intent with
        // none of these inherits this page's extras.
        finish();
        Intent next = new Intent(intent);
        if (intent.getData() == null && !intent.hasExtra(ARG_SESSION_ID) && !intent.hasExtra(SERVICE_ID)) {
            next.putExtras(getIntent()).putExtras(intent);
        }
        startActivity(next);
    }

    /**
     * Shared setup for both entry paths, run once the conversation fields are known. It requests
     * the red packet, sets up the header and menus by status, then shows the first history page.
     */
    private void onCreateSupplement() {
        chatPresenter.loadRedPkg(orderId);
        initContent();
        loadFirst();
    }

    /**
     * Creates the presenter and a red-packet controller. The controller's callbacks read orderId
     * only when they fire, so they see the value set later in onCreate or by the server lookup.
     */
    private void initParams() {
        chatPresenter = new ChatPresenter(this);

        controller = new RedPackageController(new RedPackageCallBack() {
            @Override
            public void clickOpenRedPkg(ObjectAnimator animator) {
                chatPresenter.loadOpenRedPkg(animator, orderId);
            }

            @Override
            public void shareRedPkg() {
                chatPresenter.shareRedPkg(orderId);
            }

            @Override
            public void dismissRedPkg() {
                // Records the dismissal per logged-in user and order. showRedPkg then shows only
                // the small packet for that order.
                PrefUtils.putBoolean(ChatActivity.this, "DISMISS_PKG" + CacheManager.getInstance().getLoginUserId() + orderId, true);
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.chat_activity, null);
    }

    // 当网络情况改变时
    @Override
    protected void actionWhenConnectChanged(boolean isConnected) {
        super.actionWhenConnectChanged(isConnected);
        // The offline banner is visible only while there is no connection.
        netStateLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    private void regitsterObserver() {
        if (adapter != null) {
            adapter.registerDataSetObserver(listDataSetObserver);
        }
    }

    private void unRegisterObserver() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(listDataSetObserver);
        }
    }

    /**
     * Marks the session's pending unread messages as read in the database on a worker thread. It
     * then reads the first history page synchronously and posts MSG_LOAD_FIRST to show it.
     */
    private void loadFirst() {
        final int unreadMessageCount = IMUnreadMessageManager.getInstance().getUnreadMessageCount(sessionId);
        if (unreadMessageCount > 0) {
            // The pending list is taken on the calling thread; only the per-message database
            // writes run on the new thread.
            final List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (msgList != null && !msgList.isEmpty()) {
                        LogUtil.i(TAG, "ChatActivity loadFirst: 收到 " + msgList.size() + "条未读消息");
                        for (MessageEntity msg : msgList) {
                            IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 1);
                        }
                    }
                }
            }).start();
        }
        historyMsg = null;
        historyMsg = loadHistoryMessage();
        uiHandler.sendEmptyMessage(MSG_LOAD_FIRST);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Chat notifications are suppressed while a chat page is in front. onStop turns them back
        // on.
        isFront = true;
        /**
         * 设置不在提示消息
         */
        IMChatManager.getInstance().setShowNotifyOnPage(false);
        if (isFromWhere == FROM_NORMAL_BUNDLE) {
            onStartSupplement();
        }
    }

    /**
     * Shows messages that arrived while the page was stopped, then the closing prompt if a close
     * notice came in meanwhile. Finally it reapplies the patient portrait to the adapter.
     */
    private void onStartSupplement() {
        final List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
        if (msgList != null && !msgList.isEmpty()) {
            handleNewMessage(msgList);
        }
        if (mIsOver) {
            showPromptDialog("提示", getResources().getString(R.string.patient_finish_consult_msg), "确定", "", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    hidePromptDialog();
                    ChatActivity.this.finish();
                }
            }, null, false);
            mIsOver = false;
        }
        adapter.setOtherPortrait(patientPhoto);
    }

    @Override
    protected void onResume() {
        /**
         * 注册earphone
         */
        if (mRecordManager != null) {
            // The headset receiver is registered before super.onResume and unregistered before
            // super.onPause, so it is only active while the page is resumed.
            mRecordManager.registEarphoneReceiver(this);// 注册耳机插拔监听
        }
        super.onResume();
        if (isFromWhere == FROM_NORMAL_BUNDLE) {
            onResumeSupplement();
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Asks the server for the service status on each resume, so a service that was closed
        // elsewhere switches the page to the finished layout.
        handlerCheckStatus();// 检查一下咨询的状态
    }

    private void onResumeSupplement() {
        // Refreshes the follow-up data used by the attending-nurse button and the agent id used
        // for return-visit calls.
        getPatientInfo();

        String title = patientName;
        // Return visits get their suffix first; otherwise the service type picks it. For example,
        // type "phone" turns name N into "N[电话]", and an unknown type leaves the bare name.
        if ("1".equals(returnVisitFlag)) {
            title = title + "[回访]";
        } else if ("specialty".equals(serviceType)) {
            title = title + "[图文]";
        } else if ("phone".equals(serviceType)) {
            title = title + "[电话]";
        } else if ("video".equals(serviceType)) {
            title = title + "[视频]";
        } else if ("guidance".equals(serviceType)) {
            title = title + "[快答]";
        } else if ("teamservice".equals(serviceType)) {
            title = title + "[图文]";
        }

        setMyActionBarTitle(title);
    }

    @Override
    protected void onPause() {
        /**
         * 注销earphone
         */
        if (mRecordManager != null) {
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
        mSensorManager.unregisterListener(this);
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        isFront = false;
        /**
         * 设置显示消息
         */
        IMChatManager.getInstance().setShowNotifyOnPage(true);
        // A recording interrupted by leaving the page is discarded rather than sent. Its pending
        // tick and its dialog are removed as well.
        if (pressState) {
            pressState = false;
            pressStateLock = false;
            uiHandler.removeCallbacks(recordRunnable);
            mRecordManager.cancelRecord();
            if (mRecordDialog != null && mRecordDialog.isShowing()) {
                mRecordDialog.dismiss();
            }
        }
        // Playback stops and its list animation resets, so a voice clip does not keep playing
        // behind another page.
        if (mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
            adapter.stopVoicePlayAnim();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate so the IM and record managers drop this page.
        // The countdown is cancelled so its ticks stop updating the views.
        IMMessageManager.getInstance().unRegisterNotify(this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(null);
        RecordManager.getInstance().removeOnAudioCompleteListener();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unRegisterObserver();
        controller.dismissRedPkg();
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int viewId = v.getId();
        switch (viewId) {
            /** 从手机相册中选择照片 **/
            case R.id.select_photo_btn:
                selectPicFromAlbum();
                break;
            /** 从照相机中选择照片 **/
            case R.id.take_photo_btn:
                // Camera and video both go through a permission check. If permission is already
                // granted the capture starts at once; otherwise onPermissionsGranted starts it.
                requestOpenCamera();
                break;
            case R.id.take_video_btn:
                requestOpenVideo();
                break;
            // The keyboard layout is restored first. The chosen template returns through
            // REQ_CODE_REPLY_TEMP and replaces the input text.
            case R.id.show_template_btn:
                showKeyboard();
                Intent i = new Intent();
                i.setClass(this, ReplyTempActivity.class);
                startActivityForResult(i, REQ_CODE_REPLY_TEMP);
                break;
            case R.id.reserved_service_btn:
                Intent reservedIntent = new Intent(this, ReservationAddActivity.class);
                reservedIntent.putExtra("patientName", patientName);
                reservedIntent.putExtra("patientRid", patientId);
                reservedIntent.putExtra("patientAgentId", toId);
                startActivity(reservedIntent);
                break;
            case R.id.attending_nurse_service_btn:
                Intent visitIntent = new Intent();
                // mIsarranged from patient info picks the target. "0" opens the template picker;
                // "1" opens the plan, native when followUrl is empty and web otherwise. Before
                // patient info arrives, the tap does nothing.
                if ("0".equals(mIsarranged)) {
                    ComponentName componentName = new ComponentName(this, FollowUpTemplateActivity.class);
                    visitIntent.setComponent(componentName);
                    visitIntent.putExtra("arg_name", patientName);
                    visitIntent.putExtra("arg_patient_id", patientId);
                    visitIntent.putExtra("arg_agent_id", toId);
                    visitIntent.putExtra("arg_avatar", patientPhoto);
                    visitIntent.putExtra("arg_age", patientAge);
                    visitIntent.putExtra("arg_gender", patientSex);
                    visitIntent.putExtra("has_service", hasService);
                    visitIntent.putExtra("activity_from", "2");
                    startActivity(visitIntent);
                } else if ("1".equals(mIsarranged)) {
                    visitIntent.putExtra("arg_name", patientName);
                    visitIntent.putExtra("arg_age", patientAge);
                    visitIntent.putExtra("arg_agent_id", toId);
                    visitIntent.putExtra("arg_avatar", patientPhoto);
                    visitIntent.putExtra("arg_gender", patientSex);
                    visitIntent.putExtra("arg_patient_id", patientId);
                    visitIntent.putExtra("has_service", hasService);
                    visitIntent.putExtra("activity_from", "2");
                    visitIntent.putExtra("has_service", hasService);
                    if (!TextUtils.isEmpty(mFlowupid)) {
                        visitIntent.putExtra("arg_followup_id", mFlowupid);
                    }

                    if (TextUtils.isEmpty(followUrl)) {
                        ComponentName componentName = new ComponentName(this, VisitPlanActivity.class);
                        visitIntent.setComponent(componentName);
                    } else {
                        ComponentName componentName = new ComponentName(this, FollowUpWebActivity.class);
                        visitIntent.putExtra("URL", followUrl);
                        visitIntent.setComponent(componentName);
                    }
                    startActivity(visitIntent);
                }
                break;
            case R.id.referral_btn:
                Intent referralIntent = new Intent(this, IntroduceActivity.class);
                referralIntent.putExtra("type", "doctor");
                referralIntent.putExtra("arg_agent_id", toId);
                referralIntent.putExtra("doctoruserid", CacheManager.getInstance().getLoginUserId());
                referralIntent.putExtra("patient_id", patientId);
                startActivityForResult(referralIntent, REQ_CODE_REFERRAL);
                break;
            case R.id.elec_pres_btn:
                // Every "img" in the host string becomes "www". The path ends with the patient id
                // and the service id.
                String network_hospital = "http://img.clinic.example/";
                network_hospital = network_hospital.replace("img", "www");
                String urlString = network_hospital + "network_hospital/#!/editpresrc/add/" + patientId + "/" + serviceId;
                ShareWebViewActivity.startWeb(this, urlString);
                break;
            case R.id.voice_btn:
                // Switches to hold-to-talk mode: the text field, panels and emoticon button are
                // hidden. Clearing the text also makes the watcher swap the send button back for
                // the add button.
                inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                messageEdit.setVisibility(View.GONE);
                audioInputImg.setVisibility(View.GONE);
                recordAudioBtn.setVisibility(View.VISIBLE);
                keyboardInputImg.setVisibility(View.VISIBLE);
                emoGridView.setVisibility(View.GONE);
                addOthersPanelView.setVisibility(View.GONE);
                addEmoBtn.setVisibility(View.GONE);
                // 把文字清空
                messageEdit.setText("");
                break;
            case R.id.show_keyboard_btn:
                showKeyboard();
                break;
            case R.id.message_text:
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                emoGridView.setVisibility(View.GONE);
                break;
            case R.id.show_emo_btn:
                // The emoticon grid toggles and the add panel closes, so at most one of the two
                // panels is open after the tap.
                inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                if (emoGridView.getVisibility() == View.GONE) {
                    emoGridView.setVisibility(View.VISIBLE);
                } else if (emoGridView.getVisibility() == View.VISIBLE) {
                    emoGridView.setVisibility(View.GONE);
                }
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                scrollToBottomListItem();
                break;
            case R.id.send_message_btn:
                sendText();
                break;
            case R.id.show_add_photo_btn:
                // The add panel toggles with the same exclusivity. Opening it also hides the
                // keyboard.
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                } else if (addOthersPanelView.getVisibility() == View.GONE) {
                    addOthersPanelView.setVisibility(View.VISIBLE);
                    inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                }
                if (emoGridView != null && emoGridView.getVisibility() == View.VISIBLE) {
                    emoGridView.setVisibility(View.GONE);
                }

                scrollToBottomListItem();
                break;
            default:
                break;
        }
    }

    private void showKeyboard() {
        /** 展示键盘 **/
        recordAudioBtn.setVisibility(View.GONE);
        keyboardInputImg.setVisibility(View.GONE);
        messageEdit.setVisibility(View.VISIBLE);
        audioInputImg.setVisibility(View.VISIBLE);
        addEmoBtn.setVisibility(View.VISIBLE);
    }

    private static final int REQ_CODE_REPLY_TEMP = 33;
    private static final int REQ_CODE_REFERRAL = 37;
    private static final int REQ_CODE_RESERVED_SERVICE = 35;
    private static final int REQ_CODE_ATTENDING_NURSE_SERVICE = 36;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share API as well, before the request code is examined.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_REPLY_TEMP:
                // Each OK branch reads from data. The reply-template case also expects data to
                // carry extras.
                if (resultCode == RESULT_OK) {
                    String resultReplyTemp = data.getExtras().getString("result_reply_temp");
                    CharSequence text = Emoparser.getInstance(this).emoCharsequence(resultReplyTemp);
                    messageEdit.setText(text);
                }
                break;
            case REQ_CODE_RESERVED_SERVICE:
                if (resultCode == RESULT_OK) {
                    sendText(data.getStringExtra("revisitDapeText"));
                    showToast("已添加预约备忘", Toast.LENGTH_SHORT);
                }
                break;
            case REQ_CODE_ATTENDING_NURSE_SERVICE:
                if (resultCode == RESULT_OK) {
                    sendText(data.getStringExtra("revisitDapeText"));
                    showToast("已添加随访备忘", Toast.LENGTH_SHORT);
                }
                break;
            case REQ_CODE_REFERRAL:
                if (resultCode == RESULT_OK) {
                    // The referral page returns the chosen doctor as a serializable card, which is
                    // sent as a card message.
                    IMCardEntity card = (IMCardEntity) data.getExtras().getSerializable("doctor");
                    sendCard(card);
                }
                break;
            case REQ_CODE_TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    String uri = data.getStringExtra("com.jmolsmobile.extraoutputfilename");
                    // Duration is in seconds. A clip under 1 s is rejected with a toast; longer
                    // ones are sent with a thumbnail taken from VideoUtil.
                    int time = VideoUtil.getDuration(uri);// 单位为秒
                    // 如果视频获取的时长小于1s则提示录制视频太短
                    if (time < 1) {
                        showToast("录制的视频太短!", Toast.LENGTH_SHORT);
                    } else {
                        Bitmap thumbnail = VideoUtil.getThumbnail(uri);
                        sendVideo(uri, time, thumbnail);
                    }
                }
                break;
            case REQ_CODE_TAKE_PHOTO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // cameraPhotoPath was stored when the camera was launched from
                    // selectPicFromCamera.
                    sendImage(cameraPhotoPath);
                }
                break;
            case REQ_CODE_PATIENT_INFO:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                break;
            case REQ_CODE_REFUND_ORDER:
                // A refund confirmed on the reason page sets the refund operate type as the result
                // and closes the chat.
                if (resultCode == RESULT_OK) {
                    buildResult(Constants.CHAT_OPERATE_TYPE_REFUND);
                    finish();
                }
                break;
            case PickConfig.PICK_REQUEST_CODE:
                // Only the first picked path is sent, since the picker was opened in single-pick
                // mode.
                if (data != null) {
                    ArrayList<String> pick = data.getStringArrayListExtra("extra_string_array_list");
                    if (pick != null && pick.size() >= 1) {
                        LogDebug.d(pick.get(0));
                        sendImage(pick.get(0));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before back() finishes the page.
        saveDraftsMessage();
        back();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without the record permission, a press only requests it. A grant starts nothing,
                // so the next press is the one that records.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    EasyPermissions.requestPermissions(this, "请打开录音权限", RC_RECORD_PERM, Manifest.permission.RECORD_AUDIO);

                } else {
                    recodeTime = 0.0f;
                    downY = event.getY();
                    // Within 500 ms of the last release the lock is still set and pressState stays
                    // false, so the check below starts no recording.
                    if (!pressStateLock) {
                        pressState = true;
                        pressStateLock = true;
                    }
                    v.setPressed(true);
                    // Recording needs a sound file. If none is returned, nothing starts even
                    // though the button shows as pressed.
                    File audioFile = StorageUtil.getSoundFile(getApplicationContext());
                    if (pressState && audioFile != null) {
                        mAudioSavePath = audioFile.getAbsolutePath();
                        mRecordManager.startRecord(mAudioSavePath);
                        // The first tick comes 150 ms after the press, and each tick adds 0.15 s
                        // to recodeTime.
                        uiHandler.postDelayed(recordRunnable, 150);
                        showVoiceDialog(0);
                    }
                }


                break;
            case MotionEvent.ACTION_UP:
                // The lock is released 500 ms after lifting, whichever branch below runs.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pressStateLock = false;
                    }
                }, 500);
                if (pressState) {
                    pressState = false;
                    uiHandler.removeCallbacks(recordRunnable);
                    v.setPressed(false);
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    // No send happens here once the time has passed the 60 s limit; only the swipe
                    // state is reset.
                    if (recodeTime > MAX_RECORD_TIME) {
                        moveState = false;
                        break;
                    }
                    voiceValue = 0.0;
                    // 手指在控件内松开
                    if (!moveState) {
                        // 时间太短
                        if (recodeTime < MIN_RECORD_TIME) {
                            // Under 1 s, the clip is dropped and the "too short" dialog is shown,
                            // then dismissed 1 s later.
                            mRecordManager.cancelRecord();

                            showVoiceDialog(2);

                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mRecordDialog.isShowing()) {
                                                mRecordDialog.dismiss();
                                            }

                                        }
                                    });

                                }
                            }, 1000);
                        } else {
                            // A kept clip is sent with its length in whole seconds; for example,
                            // 3.45 s gives 3.
                            mRecordManager.stopRecord();
                            sendAudio(mAudioSavePath, (int) recodeTime);
                            mAudioSavePath = null;
                        }
                    } else {

                        // Released while swiped up, so the recording is cancelled and nothing is
                        // sent.
                        mRecordManager.cancelRecord();

                    }
                    moveState = false;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressStateLock && pressState) {
                    float moveY = event.getY();
                    // Screen Y grows downward. For example, a press at 400 and a move to 230 give
                    // -170, which enters cancel mode; moving back within 150 px leaves cancel mode
                    // again.
                    if (moveY - downY < -150) {
                        moveState = true;
                        showVoiceDialog(1);
                    } else {
                        moveState = false;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }


    private Thread mRecordThread;

    /**
     * Ticks every 150 ms while recording. At 60 s it stops and sends through recordHandler; before
     * that it samples the amplitude and has recordHandler redraw. It stops rescheduling once
     * recording ends or the limit is reached.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            recodeTime += 0.15;
            if (mRecordManager.isRecording()) {
                if (recodeTime >= MAX_RECORD_TIME) {
                    pressState = false;
                    recordHandler.sendEmptyMessage(0);
                } else {
                    // The amplitude is sampled only while pressed and not in cancel mode. A
                    // RuntimeException from the recorder is read as 0.
                    if (pressState && !moveState) {
                        try {
                            voiceValue = mRecordManager.getAmplitude();
                        } catch (RuntimeException e) {
                            LogUtil.e(TAG, "RuntimeException");
                            voiceValue = 0.0;
                        }
                        //最后10秒 还没有录制完成提示
                        if (recodeTime > MAX_RECORD_TIME - 10) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = MAX_RECORD_TIME
                                    - (int) recodeTime;
                            recordHandler.sendMessage(msg);
                        } else {
                            recordHandler.sendEmptyMessage(1);
                        }


                    }
                    uiHandler.postDelayed(this, 150);
                }


            }
        }
    };


    /**
     * Sends the input only when its raw length is at most 1000; otherwise nothing happens. The
     * message appears in the list before it is handed to IMMessageManager. Saving the now-empty
     * draft removes the stored one.
     */
    private void sendText() {
        String content = messageEdit.getText().toString();
        if (content.length() <= MAX_TEXT_LENGTH) {
            MessageEntity msg = IMMessageUtil.obtainTextMessage(this, toId, serviceId, content);
            if (msg != null) {
                addItem(msg);
                messageEdit.setText("");
                scrollToBottomListItem();
                sessionEntity.setTime(msg.getTime());
                IMMessageManager.getInstance().sendText(msg);
            }
            saveDraftsMessage();
        }
    }

    /**
     * Sends the given text without touching the input field or the draft.
     */
    private void sendText(String content) {
        MessageEntity msg = IMMessageUtil.obtainTextMessage(this, toId, serviceId, content);
        if (msg != null) {
            addItem(msg);
            scrollToBottomListItem();
            sessionEntity.setTime(msg.getTime());
            IMMessageManager.getInstance().sendText(msg);
        }
    }

    private void sendConsultText(String content, String disease) {
        MessageEntity msg = IMMessageUtil.obtainConclusionTextMessage(this, toId, serviceId, content, disease);
        if (msg != null) {
            addItem(msg);
            scrollToBottomListItem();
            sessionEntity.setTime(msg.getTime());
            IMMessageManager.getInstance().sendText(msg);
        }
    }

    /**
     * Follows the same order as text: the message is shown in the list first, then sent through
     * IMMessageManager.sendCard.
     */
    private void sendCard(IMCardEntity cardEntity) {
        LogUtil.d(TAG, "ChatActivity sendCard: " + cardEntity);
        MessageEntity msg = IMMessageUtil.obtainCardMessage(this, toId, serviceId, cardEntity);
        if (msg != null) {
            addItem(msg);
            scrollToBottomListItem();
            sessionEntity.setTime(msg.getTime());
            IMMessageManager.getInstance().sendCard(msg);
        }
    }

    /**
     * The local path is stored on the entity and the session time updated before the image is
     * handed to IMMessageManager.
     */
    private void sendImage(String path) {
        MessageEntity messageEntity = IMMessageUtil.obtainImageMessage(this, toId, serviceId, path, "");
        if (messageEntity != null) {
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            sessionEntity.setTime(messageEntity.getTime());
            IMMessageManager.getInstance().sendImage(messageEntity, false);
        }
    }

    /**
     * Copies the stream into outFile in 4096-byte chunks. It returns true only when every chunk
     * has been written and flushed; a failure while closing the output is logged without changing
     * the result.
     */
    private boolean write2SDCard(File outFile, InputStream inputStream) {
        boolean writeResult = false;
        // 将图片写到SD卡中
        OutputStream output = null;
        try {
            output = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];// 缓冲地址
            int length;
            while ((length = inputStream.read(buffer)) != -1) {// 边读边写
                output.write(buffer, 0, length);
            }
            output.flush();
            writeResult = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return writeResult;
    }

    /**
     * Writes the thumbnail as a PNG to a temp file, so the message carries both the bitmap and its
     * path. A null thumbnail or a failed write shows a failure toast and sends nothing.
     */
    private void sendVideo(String path, int time, Bitmap cover) {
        if (cover == null) {
            showToast("发送失败...", Toast.LENGTH_SHORT);
        } else {
            File outFile = StorageUtil.getTempFile(getApplicationContext());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cover.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            boolean flag = write2SDCard(outFile, isBm);
            if (!flag) {
                showToast("发送失败...", Toast.LENGTH_SHORT);
            } else {
                MessageEntity messageEntity = IMMessageUtil.obtainVideoMessage(this, toId, serviceId, path, "", time, cover, outFile.getAbsolutePath());
                if (messageEntity != null) {
                    addItem(messageEntity);
                    scrollToBottomListItem();
                    messageEntity.setPath(path);
                    messageEntity.setPlayTime(time);
                    messageEntity.setThumbnail(cover);
                    messageEntity.setThumbnailPath(outFile.getAbsolutePath());
                    sessionEntity.setTime(messageEntity.getTime());
                    IMMessageManager.getInstance().sendVideo(messageEntity, false);
                }

            }
        }
    }

    /**
     * Drops the record dialog so the next recording builds a fresh one, then sends the clip with
     * its whole-second length.
     */
    private void sendAudio(String path, int time) {
        if (mRecordDialog != null) {
            mRecordDialog.dismiss();
            mRecordDialog = null;
        }
        MessageEntity messageEntity = IMMessageUtil.obtainAudioMessage(this, toId, serviceId, path, "", time);
        if (messageEntity != null) {
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            messageEntity.setPlayTime(time);
            sessionEntity.setTime(messageEntity.getTime());
            IMMessageManager.getInstance().sendAudio(messageEntity, false);
        }
    }

    /**
     * Maps the amplitude onto one of nine images using strict range bounds. A value exactly on a
     * boundary, such as 600.0, leaves the current image unchanged, and anything above 12000 shows
     * the last image.
     */
    private void setDialogImage() {
        if (voiceValue < 600.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_01);
        } else if (voiceValue > 600.0 && voiceValue < 1200) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_02);
        } else if (voiceValue > 1200.0 && voiceValue < 1800) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_03);
        } else if (voiceValue > 1800.0 && voiceValue < 3000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_04);
        } else if (voiceValue > 3000.0 && voiceValue < 4000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_05);
        } else if (voiceValue > 4000.0 && voiceValue < 5000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 9000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_08);
        } else if (voiceValue > 9000.0 && voiceValue < 12000) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_09);
        } else if (voiceValue > 12000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_09);
        }
    }

    /**
     * Main-thread handler for recordRunnable. Message 0 stops and sends the clip at the limit, 1
     * redraws the volume image, and 2 also shows the seconds left from msg.obj.
     */
    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRecordManager.stopRecord();
                    sendAudio(mAudioSavePath, (int) recodeTime);
                    mAudioSavePath = null;
                    break;
                case 1:
                    setDialogImage();
                    break;
                case 2:
                    setDialogImage();
                    mTvRecordDialogTxt.setText("您还可以说" + msg.obj + "秒");
                    break;
                default:
                    break;
            }
        }
    };
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private float mSensorDistance;
    private Dialog mRecordDialog;
    private TextView mTvRecordDialogTxt;
    private ImageView mIvRecVolume;

    /**
     * Builds the full-screen dialog once and reuses it until sendAudio drops it. Flag 0 is the
     * recording state, 1 the red cancel state and 2 the too-short state; any other flag just
     * re-shows the dialog.
     */
    private void showVoiceDialog(int flag) {
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(this, R.style.DialogStyle);
            mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mRecordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRecordDialog.setContentView(R.layout.record_dialog);
            mIvRecVolume = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            mTvRecordDialogTxt = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
        }
        switch (flag) {
            case 0:
                mIvRecVolume.setBackgroundResource(R.drawable.record_animate_01);
                mTvRecordDialogTxt.setTextColor(Color.parseColor("#ffffff"));
                mTvRecordDialogTxt.setText("松开手指可停止录音");
                break;
            case 1:

                mIvRecVolume.setBackgroundResource(R.drawable.record_cancel);
                mTvRecordDialogTxt.setTextColor(Color.parseColor("#ff5230"));
                mTvRecordDialogTxt.setText("向上滑动可取消录音");
                break;
            case 2:

                mIvRecVolume.setBackgroundResource(R.drawable.record_short);
                mTvRecordDialogTxt.setTextColor(Color.parseColor("#ffffff"));
                mTvRecordDialogTxt.setText("录音时间太短");

                break;
            default:
                break;
        }

        mTvRecordDialogTxt.setTextSize(14);
        VdsAgent.showDialog(mRecordDialog);
    }

    private void initContentView() {

        setMyImageViewRight(R.drawable.ic_common_more);

        call_phone_lay = findViewById(R.id.call_phone_lay);
        call_phone_img = (ImageView) findViewById(R.id.call_phone_img);
        call_phone_text = (TextView) findViewById(R.id.call_phone_text);

        // The menu must exist before initContent and setServiceStatusFinished change its items'
        // visibility.
        initMenuPopupWindowIfNeeded();

        refreshListView = (TopAutoRefreshListView) findViewById(R.id.message_list);

        refreshListView.setCacheColorHint(Color.WHITE);
        refreshListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshListView.setDivider(null);
        // Touching the list closes both panels and the keyboard. Returning false lets the list
        // still scroll.
        refreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emoGridView.getVisibility() == View.VISIBLE) {
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        refreshListView.setOnTopRefreshListener(this);
        adapter = new ChatAdapter(new LinkedList<Object>(), this, mRecordManager);
        listDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (isFirstLoad) {
                    scrollToBottomListItem();
                    isFirstLoad = false;
                }
            }
        };
        adapter.setWithDrawListener(iWithDrawListener);
        refreshListView.setAdapter(adapter);
        adapter.setOtherDefaultResPortrait(R.drawable.default_patient_portrait);
        adapter.setMineDefaultResPortrait(R.drawable.default_doctor_portrait);

        emoGridView = (EmoGridView) findViewById(R.id.emo_gridview);
        emoGridView.setOnEmoGridViewItemClick(new EmoGridView.OnEmoGridViewItemClick() {

            @Override
            public void onItemClick(int facesPos, int viewIndex) {
                // 每页最后一个为删除键
                int deleteId = (viewIndex + 1) * 20;
                // The delete key sits at (page + 1) * 20, clamped to the emoticon count. For
                // example, page 0 gives 20, and page 2 with 45 emoticons gives 45.
                if (deleteId > Emoparser.getInstance(ChatActivity.this).getResIdList().length) {
                    deleteId = Emoparser.getInstance(ChatActivity.this).getResIdList().length;
                }
                if (deleteId == facesPos) {
                    String msgContent = messageEdit.getText().toString();
                    if (!msgContent.isEmpty()) {
                        // Delete removes everything from the last "[" to the end. Without a "[",
                        // the text is only re-parsed and stays the same; the cursor then moves to
                        // the end.
                        if (msgContent.contains("[")) {
                            msgContent = msgContent.substring(0, msgContent.lastIndexOf("["));
                        }
                        CharSequence pharse = Emoparser.getInstance(ChatActivity.this).emoCharsequence(msgContent);
                        messageEdit.setText(pharse);
                        Editable edtable = messageEdit.getText();
                        int position = edtable.length();
                        // 将光标移至文字末尾
                        Selection.setSelection(edtable, position);

                    }
                } else {
                    int resId = Emoparser.getInstance(ChatActivity.this).getResIdList()[facesPos];
                    CharSequence pharse = (CharSequence) Emoparser.getInstance(ChatActivity.this).getIdPhraseMap().get(resId);
                    pharse = Emoparser.getInstance(ChatActivity.this).emoCharsequence(pharse);

                    // The phrase goes in at the cursor, or is appended when there is no cursor or
                    // it sits at the end.
                    int startIndex = messageEdit.getSelectionStart();
                    Editable edit = messageEdit.getEditableText();
                    // 判断光标位置
                    if (startIndex < 0 || startIndex >= edit.length()) {
                        if (pharse != null) {
                            edit.append(pharse);
                        }
                    } else {
                        if (pharse != null) {
                            edit.insert(startIndex, pharse);
                        }
                    }
                }
            }
        });
        emoGridView.setAdapter();
        mInputPanelContainer = (LinearLayout) findViewById(R.id.panel_container);

        sendBtn = (TextView) findViewById(R.id.send_message_btn);
        recordAudioBtn = (Button) findViewById(R.id.record_voice_btn);
        audioInputImg = (ImageView) findViewById(R.id.voice_btn);

        messageEdit = (EditText) findViewById(R.id.message_text);
        // Focusing the input scrolls to the newest message and closes both panels.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottomListItem();
                    if (emoGridView.getVisibility() == View.VISIBLE) {
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }

                }
            }
        });
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forces the keyboard open on each touch. The scroll is delayed 400 ms, so it runs
                // after the layout has had time to change.
                boolean shown = inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                if (shown) {
                    if (emoGridView.getVisibility() == View.VISIBLE) {
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottomListItem();
                    }
                }, 400);

                return false;
            }
        });
        keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
        addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
        addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);
        addOthersPanelView = findViewById(R.id.add_others_panel);

        View takePhotoBtn = findViewById(R.id.take_photo_btn);
        View takeVideoBtn = findViewById(R.id.take_video_btn);
        View takeCameraBtn = findViewById(R.id.select_photo_btn);
        View showTemplateBtn = findViewById(R.id.show_template_btn);
        View reservedServiceBtn = findViewById(R.id.reserved_service_btn);
        View attendingNurseServiceBtn = findViewById(R.id.attending_nurse_service_btn);
        View referralBtn = findViewById(R.id.referral_btn);
        // The prescription entry is shown and wired only when recipe is "1"; otherwise it is
        // hidden.
        if (recipe != null && recipe.equals("1")) {
            findViewById(R.id.elec_pres_view).setVisibility(View.VISIBLE);
            View openElecBtn = findViewById(R.id.elec_pres_btn);
            openElecBtn.setOnClickListener(this);
        } else {
            findViewById(R.id.elec_pres_view).setVisibility(View.GONE);
        }
        takePhotoBtn.setOnClickListener(this);
        takeCameraBtn.setOnClickListener(this);
        takeVideoBtn.setOnClickListener(this);
        showTemplateBtn.setOnClickListener(this);
        reservedServiceBtn.setOnClickListener(this);
        attendingNurseServiceBtn.setOnClickListener(this);
        referralBtn.setOnClickListener(this);
        messageEdit.setOnClickListener(this);
        keyboardInputImg.setOnClickListener(this);
        audioInputImg.setOnClickListener(this);
        // The record button is driven by touch rather than click, and this page's onTouch handles
        // it.
        recordAudioBtn.setOnTouchListener(this);
        sendBtn.setOnClickListener(this);
        addPhotoBtn.setOnClickListener(this);
        addEmoBtn.setOnClickListener(this);
        messageEdit.addTextChangedListener(mTextWatcher);
        netStateLayout = findViewById(R.id.net_state_layout);
        controller.initRedPkg(this, getMyRootView());
    }

    @Override
    public void clickMyLeftView() {
        saveDraftsMessage();
        back();
    }

    /**
     * Drafts are stored per session under "drafts:" plus sessionId. Empty input removes the key,
     * so no stale draft is restored later.
     */
    private void saveDraftsMessage() {
        String text = messageEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            PrefUtils.putString(this, "drafts:" + sessionId, text);
        } else {
            PrefUtils.remove(this, "drafts:" + sessionId);
        }
    }

    @Override
    public void clickMyRightView() {
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        // Puts the popup's right edge one margin inside the icon's right edge. For example, a 300
        // px popup, a 48 px icon and a 32 px margin give an offset of -284.
        int xoff = (int) (menuPopupWindow.getWidth() - getImageViewRight().getWidth() + getResources().getDimension(R.dimen.activity_vertical_margin));
        VdsAgent.showAsDropDown(menuPopupWindow, getImageViewRight(), -xoff, 0);
    }

    private DataSetObserver listDataSetObserver;
    private Sensor sensor = null;
    private SensorManager sensorManager = null;

    /**
     * Sets up the header, menu items and input panel from returnVisitFlag and serviceStatus, where
     * "1" is handled as active and "2" as finished. Active non-return services also get a tip row
     * at position 0, chosen by service type. The method ends by setting up the call button and
     * restoring the draft.
     */
    private void initContent() {
        sessionEntity = new SessionEntity();

        // One service type hides the history item; its click handler checks the same type.
        mMenuPatientHistory.setVisibility("sogou".equals(serviceType) ? View.GONE : View.VISIBLE);

        if ("1".equals(returnVisitFlag)) {
            // Return visits with status "2" show the finish bar with their own wording. Any other
            // status opens the input and the follow-up complete item.
            if (serviceStatus.equals("2")) {
                ((TextView) findViewById(R.id.tips_top_finish)).setText("回访结束");
                setServiceStatusFinished();
            } else {
                mInputPanelContainer.setVisibility(View.VISIBLE);
                mMenuFollowUpComplete.setVisibility(View.VISIBLE);
            }
        } else {
            // For other services, statuses other than "1" and "2" change nothing here, leaving the
            // layout defaults in place.
            if (serviceStatus.equals("1")) {
                mInputPanelContainer.setVisibility(View.VISIBLE);
                mMenuFinishOrder.setVisibility(View.VISIBLE);
                mMenuReturnOrder.setVisibility(View.VISIBLE);

                SystemMessage systemMessage;
                if ("specialty".equals(serviceType)) {// 图文
                    systemMessage = new SystemMessage();
                    systemMessage.setContent(TipsDao.getServiceSpecialty(getApplicationContext()));
                    adapter.addSystemItem(systemMessage, 0);
                } else if ("phone".equals(serviceType) || "video".equals(serviceType)) {// 电话/视频
                    systemMessage = new SystemMessage();
                    // The phone and video tip is a format string filled with phone_start_time.
                    systemMessage.setContent(String.format(TipsDao.getServicePhone(getApplicationContext()), phone_start_time));
                    adapter.addSystemItem(systemMessage, 0);
                } else if ("teamservice".equals(serviceType)) {// 团队服务
                    systemMessage = new SystemMessage();
                    systemMessage.setContent(TipsDao.getServiceTeam(getApplicationContext()));
                    adapter.addSystemItem(systemMessage, 0);
                } else if ("guidance".equals(serviceType)) {// 快速回答
                    systemMessage = new SystemMessage();
                    systemMessage.setContent(TipsDao.getServiceGuidance(getApplicationContext()));
                    adapter.addSystemItem(systemMessage, 0);
                } else if ("freeservice".equals(serviceType) || "sogou".equals(serviceType)) {//免费义诊
                    systemMessage = new SystemMessage();
                    systemMessage.setContent(TipsDao.getServiceFreeClinic(getApplicationContext()));
                    adapter.addSystemItem(systemMessage, 0);
                } else if ("onlineclinic".equals(serviceType)) {
                    systemMessage = new SystemMessage();
                    systemMessage.setContent(TipsDao.getServiceOnlineClinic(getApplicationContext()));
                    adapter.addSystemItem(systemMessage, 0);
                }
            } else if (serviceStatus.equals("2")) {
                setServiceStatusFinished();
            }
        }

        // The call button appears for phone services and return visits with status "1". The saved
        // end time survives leaving the page: saved as T+30000 and reopened at T+12000, it resumes
        // with 18000 ms left. A past or missing end time (-1) shows the idle button.
        if (serviceType.equals("phone") || "1".equals(returnVisitFlag)) {
            if (serviceStatus.equals("1")) {
                call_phone_lay.setVisibility(View.VISIBLE);
                call_phone_lay.setOnClickListener(callPhoneClickListener);
                long time = getPhoneCallEndCountdownTime();
                if (System.currentTimeMillis() < time) {
                    setPhoneCallIng(time - System.currentTimeMillis());
                } else {
                    setPhoneCall();
                }
            }
        }
        setDraftsMessage();
    }

    /**
     * Builds the popup menu once and reuses it afterwards. Its items start with the layout's
     * visibility, and initContent and setServiceStatusFinished toggle them.
     */
    private void initMenuPopupWindowIfNeeded() {
        if (menuPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_chat_menus, null);
            mMenuPatientHistory = (ToolPopupItem) view.findViewById(R.id.menu_patient_history);
            mMenuFinishOrder = (ToolPopupItem) view.findViewById(R.id.menu_finish_order);
            mMenuReturnOrder = (ToolPopupItem) view.findViewById(R.id.menu_return_order);
            mMenuFollowUpComplete = (ToolPopupItem) view.findViewById(R.id.menu_follow_up_complete);
            mMenuPatientHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismissMenuPopupWindow();
                    if (!"sogou".equals(serviceType)) {
                        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                        startPatientInfoActivity();
                    }
                }
            });
            mMenuFinishOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismissMenuPopupWindow();

                    // Finishing needs confirmation. The positive button dismisses the dialog and
                    // calls handleFinishConsult.
                    DialogUtils.showPromptDialog(ChatActivity.this, "提示", "是否结束此次咨询？", "结束", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                    handleFinishConsult();
                                    hidePromptDialog();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                    hidePromptDialog();
                                }
                            }, true);
                }
            });
            mMenuReturnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Refund opens the reason page. Its OK result is handled as
                    // REQ_CODE_REFUND_ORDER in onActivityResult.
                    Intent in1 = new Intent(ChatActivity.this, CancelReasonActivity.class);
                    Bundle args = CancelReasonActivity.buildArgs(orderId);
                    in1.putExtras(args);
                    startActivityForResult(in1, REQ_CODE_REFUND_ORDER);
                }
            });
            mMenuFollowUpComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismissMenuPopupWindow();
                    // This item uses the same confirmation and the same finish request as ending a
                    // consult.
                    DialogUtils.showPromptDialog(ChatActivity.this, "提示", "是否结束此次咨询？", "结束", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                    handleFinishConsult();
                                    hidePromptDialog();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                    hidePromptDialog();
                                }
                            }, true);
                }
            });
            // 150 dp converted for the screen density; for example, 300 px at density 2.0. Focus,
            // a background and outside touch together let a tap elsewhere close the popup.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            menuPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopupWindow.setFocusable(true);
            menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            menuPopupWindow.setOutsideTouchable(true);
        }
    }

    private void dismissMenuPopupWindow() {
        if (menuPopupWindow != null) {
            menuPopupWindow.dismiss();
        }
    }

    /**
     * Finished layout: input and order actions are hidden and the finish bar is shown. The call
     * area becomes INVISIBLE rather than GONE, so it keeps its space.
     */
    private void setServiceStatusFinished() {
        mInputPanelContainer.setVisibility(View.GONE);
        mMenuReturnOrder.setVisibility(View.GONE);
        mMenuFinishOrder.setVisibility(View.GONE);
        mMenuFollowUpComplete.setVisibility(View.GONE);
        findViewById(R.id.layout_top_finish).setVisibility(View.VISIBLE);
        call_phone_lay.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the busy icon and a seconds countdown; 18000 ms starts near "18s" and counts down once
     * a second. On finish it restores the idle button and clears countDownTimer, so taps work
     * again.
     */
    private void setPhoneCallIng(long time) {
        call_phone_img.setImageResource(R.drawable.call_phone_ing_free);
        call_phone_text.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogDebug.d(">>>" + millisUntilFinished);
                call_phone_text.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setPhoneCall();
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private void setPhoneCall() {
        call_phone_img.setImageResource(R.drawable.call_phone_free);
        call_phone_text.setVisibility(View.INVISIBLE);
    }

    /**
     * End time of the call countdown, stored under the bare sessionId. It reads -1 when none is
     * saved.
     */
    private long getPhoneCallEndCountdownTime() {
        return PrefUtils.getLong(getApplicationContext(), sessionId, -1);
    }

    private void setPhoneCallEndCountdownTime(long time) {
        PrefUtils.putLong(getApplicationContext(), sessionId, time);
    }

    /**
     * Puts a saved draft back into the input, which also runs the text watcher.
     */
    private void setDraftsMessage() {
        String drafts = PrefUtils.getString(this, "drafts:" + sessionId);
        if (!TextUtils.isEmpty(drafts)) {
            messageEdit.setText(drafts);
        }
    }

    public void startPatientInfoActivity() {
        Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(), patientId);
        startActivity(intent);
    }

    /**
     * 各种权限定义
     */
    private static final int RC_CAMERA_PERM = 31;
    /**
     * RC_SET_PERM is used only for the settings page opened from onPermissionsDenied.
     */
    private static final int RC_VIDEO_PERM = 32;
    private static final int RC_RECORD_PERM = 33;
    private static final int RC_SET_PERM = 37;

    /**
     * 授权回调
     *
     * @param requestCode  权限码
     * @param permissions  权限名称
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestOpenCamera() {
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA)) {
            selectPicFromCamera();
        } else {
            EasyPermissions.requestPermissions(this, "获取拍照权限", RC_CAMERA_PERM,
                    Manifest.permission.CAMERA);
        }
    }

    private void requestOpenVideo() {
        // Video needs camera, microphone and storage together. If any one is missing, a single
        // request asks for all three.
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            selectPicFromVideo();
        } else {
            EasyPermissions.requestPermissions(this, "获取录制视频权限",
                    RC_VIDEO_PERM,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only camera and video requests continue after a grant.
        if (requestCode == RC_VIDEO_PERM) {
            selectPicFromVideo();
        } else if (requestCode == RC_CAMERA_PERM) {
            selectPicFromCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial offers a shortcut to this app's system settings page.
        Snackbar.make(getMyContentView(), "前往设置打开权限", Snackbar.LENGTH_SHORT)
                .setAction("前往设置", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, RC_SET_PERM);
                    }
                }).show();
    }

    private static final int REQ_CODE_TAKE_VIDEO = 48;
    /**
     * Capture request codes work out to 48 for video and 49 for the camera photo; both results
     * come back in onActivityResult.
     */
    private static final int REQ_CODE_TAKE_PHOTO_FROM_CAMERA = REQ_CODE_TAKE_VIDEO + 1;
    private String cameraPhotoPath;

    /**
     * 拍照
     */
    public void selectPicFromCamera() {
        // Keeps the path returned by the launcher, because the camera result is read from that
        // path.
        cameraPhotoPath = ActivityUtils.startTakePicActivity(this, REQ_CODE_TAKE_PHOTO_FROM_CAMERA);
    }

    /**
     * 录制视频
     */
    private void selectPicFromVideo() {
        // The output file comes from StorageUtil. The result returns under REQ_CODE_TAKE_VIDEO,
        // carrying its own output path extra.
        ActivityUtils.startVideoCaptureActivity(this, 30, StorageUtil.getVideoFile(this).getAbsolutePath(), REQ_CODE_TAKE_VIDEO);
    }

    private static final int REQ_CODE_PATIENT_INFO = 51;
    private static final int REQ_CODE_REFUND_ORDER = REQ_CODE_PATIENT_INFO + 1;

    /**
     * Picks the right-hand button from the trimmed text. 1 to 999 characters show an enabled send
     * button; 1000 or more show it disabled and toast once; empty or whitespace-only text brings
     * back the add button.
     */
    private class MessageTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit keeps the list scrolled to the newest message.
            scrollToBottomListItem();
            String content = s.toString();
            int length = content.trim().length();

            if (content.trim().length() > 0 && length < MAX_TEXT_LENGTH) {
                sendBtn.setVisibility(View.VISIBLE);
                addPhotoBtn.setVisibility(View.GONE);
                sendBtn.setBackgroundResource(R.drawable.default_right_angle_btn_bg);
                textSizeLock = false;
            } else if (length >= MAX_TEXT_LENGTH) {
                if (!textSizeLock) {
                    textSizeLock = true;
                    VdsAgent.showToast(Toast.makeText(getBaseContext(), "对不起，你输入的文字过多，超过了1000", Toast.LENGTH_SHORT));
                }
                sendBtn.setBackgroundResource(R.drawable.btn_send_msg_disable);
                sendBtn.setVisibility(View.VISIBLE);
                addPhotoBtn.setVisibility(View.GONE);
            } else {
                addPhotoBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * 选择图片
     */
    private void selectPicFromAlbum() {
        // Single-pick album picker with three columns. Its result arrives in onActivityResult
        // under PickConfig.PICK_REQUEST_CODE.
        new PickConfig.Builder(this)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .spanCount(3)
                .toolbarColor(R.color.colorPrimary)
                .build();
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return bitmap;
    }

    /**
     * 通过Uri获取图片路径
     *
     * @param selectedImage 图片的路径
     * @return
     */
    private String getPathFromUri(Uri selectedImage) {
        String result = null;
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (null != cursor) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex); // 图片文件路径
            cursor.close();
            if (picturePath != null && !picturePath.equals("null")) {
                result = picturePath;
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                result = file.getAbsolutePath();
            }
        }

        return result;
    }

    /**
     * Posted so the selection runs after the current work, once newly added rows are in the
     * adapter.
     */
    private void scrollToBottomListItem() {
        if (refreshListView != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setSelection(adapter.getCount() + 1);
                }
            });
        }

    }

    /**
     * Appends the messages one by one and refreshes once. A null or empty list changes nothing.
     */
    private void addItems(List<MessageEntity> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            for (MessageEntity msg : msgList) {
                adapter.addItem(msg);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void addItem(MessageEntity msg) {
        adapter.addItem(msg);
        adapter.notifyDataSetChanged();
    }

    private void addItem(boolean fromStart, List<MessageEntity> historyMsgInfo) {
        adapter.addItem(fromStart, historyMsgInfo);
        adapter.notifyDataSetChanged();
    }

    private void clearItem() {
        adapter.clearItem();
        adapter.notifyDataSetChanged();
    }

    private void updateMsgSendStatus(String oldMsgId, MessageEntity msg, int status) {
        adapter.updateMessageSendState(oldMsgId, msg, status);
    }

    /**
     * 收到通知，患者的状态，是否关闭
     *
     * @param msgId
     * @param serviceId
     * @param type
     */
    @Override
    public void onNotify(String msgId, String serviceId, String type) {
        // Only notices for this page's service are handled. A close notice sets mIsOver at once,
        // so the prompt can still be shown later if the page is not in front now.
        if (this.serviceId.equals(serviceId)) {
            if (IMMessageType.MSG_TYPE_20_21.equals(type)) {
                mIsOver = true;
            }
            Message message = uiHandler.obtainMessage(MSG_HANDLE_NOTIFY);
            message.obj = type;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * The session and type it receives are not used; the handler reads this page's own session
     * from the unread manager.
     */
    @Override
    public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
        /** 收到新消息 **/
        uiHandler.sendEmptyMessage(MSG_HANDLE_NEW_MESSAGE);
    }

    @Override
    public void onPollMessage(boolean hasOfflineMessage) {
        if (hasOfflineMessage) {
            /** 收到未读消息 **/
            uiHandler.sendEmptyMessage(MSG_HANDLE_OFFLINE_MESSAGE);
        }
    }

    /**
     * Synchronous database read of up to 20 messages for the logged-in user and session,
     * positioned by the cursor. A non-empty result makes element 0's index the next cursor; an
     * empty or null result keeps the old one.
     */
    private List<MessageEntity> loadHistoryMessage() {

        List<MessageEntity> messageEntities = imdbManager
                .queryHistoryMessage(CacheManager.getInstance().getLoginUserId(), sessionId, 0, MSG_LIMIT_COUNT,
                        firstHistoryMsgIndex);
        if (messageEntities != null && !messageEntities.isEmpty()) {
            firstHistoryMsgIndex = messageEntities.get(0).getIndex();
        }
        return messageEntities;

    }

    /**
     * Marks this session's in-progress messages as failed in the database, closes the keyboard and
     * stops the countdown before finishing.
     */
    private void back() {
        imdbManager.updateMessageProgressToFailed(CacheManager.getInstance().getLoginUserId(), sessionId);
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // With operateType other than 130, the result carries the session id, the service type and
        // the session entity.
        if (operateType != 130) {
            Intent i = new Intent();
            i.putExtra("result_chat_session_id", sessionId);
            i.putExtra("result_chat_service_type", serviceType);
            i.putExtra("result_chat_session_entity", sessionEntity);
            setResult(RESULT_OK, i);
        } else {
            if (quikAnserType == AcceptGuidancedActivity.QUIK_ANSER_TYPE) {
                Intent startIntent = new Intent(this, MainActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else if (quikAnserType == RETURN_MIAN) {
                Intent startIntent = new Intent(this, MainActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else if (quikAnserType == AnswerDetailActivity.QUIK_ANSER_TYPE) {
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    /**
     * Same result as back(), plus the operate type. It is set for finishing and for refunds just
     * before the page closes.
     */
    private void buildResult(int optType) {
        Intent result = new Intent();
        result.putExtra("result_chat_session_id", sessionId);
        result.putExtra("result_chat_service_type", serviceType);
        result.putExtra("result_chat_operate_type", optType);
        result.putExtra("result_chat_session_entity", sessionEntity);
        setResult(RESULT_OK, result);
    }

    /**
     * Marks each polled message as read, appends it at the end of the list and scrolls down.
     */
    private void handleOfflineMessage(List<MessageEntity> recMsgList) {
        for (MessageEntity recMsg : recMsgList) {
            IMDBManager.getInstance().updateMessageReadStatus(recMsg.getMsgId(), 1);
        }
        // 添加入列表
        addItems(recMsgList);
        scrollToBottomListItem();
    }

    /**
     * 收到当前界面新消息
     *
     * @param recMsgs
     */
    private void handleNewMessage(List<MessageEntity> recMsgs) {
        // Messages are marked read before they are shown, and they are appended at the end, not
        // prepended.
        for (MessageEntity recMsg : recMsgs) {
            IMDBManager.getInstance().updateMessageReadStatus(recMsg.getMsgId(), 1);
        }
        addItem(false, recMsgs);
        scrollToBottomListItem();
        // Seeds the cursor on first arrival: row 1 when there are two or more rows, else row 0. A
        // row that is not a message leaves the cursor at -1.
        if (firstHistoryMsgIndex == -1) {
            Object firstItem = null;
            if (adapter.getCount() > 1) {
                firstItem = adapter.getItem(1);
            } else {
                firstItem = adapter.getItem(0);
            }
            if (!(firstItem instanceof MessageEntity)) {
                return;
            }
            MessageEntity item = (MessageEntity) firstItem;
            firstHistoryMsgIndex = item.getIndex();
        }
    }

    /**
     * Return-visit call: asks the server on the io scheduler, using the agent id from patient
     * info. Only iswillcall 1 starts the 30 s countdown, and the server's message is toasted
     * whenever a response arrives.
     */
    private void handleFreeCallPhone() {
        /**
         * 回访打电话
         */
        showLoadingView();
        addSubscription(ChatDao.backcallpatient(agentid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<BackCallPatient>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
            }

            @Override
            public void onNext(BackCallPatient backCallPatient) {
                hideLoadingView();
                if (backCallPatient.iswillcall == 1) {
                    handleCallPhoneAction();
                }
                ToastUtils.makeText(getApplicationContext(), backCallPatient.message);
            }
        }));
    }

    /**
     * Phone-service call request keyed by serviceId. Code "000" starts the countdown, and
     * handleCallPhoneResult turns the code into a toast.
     */
    private void handleCallPhone() {
        /**
         * 电话咨询打电话
         */
        showLoadingView();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("servicedetailid", serviceId);
        httpPost(Config.getServerBaseUrl() + "/app/v1/tool", "dphoneassistant", params, EmptyEntity.class,
                new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String code,
                                          ResponseParams<EmptyEntity> response) {
                        super.onSuccess(code, response);
                        if ("000".equals(response.getCode())) {
                            handleCallPhoneAction();
                        }
                        handleCallPhoneResult(response);
                    }
                });
    }

    /**
     * Stores now + 30000 ms as the countdown end, so reopening the page resumes it, then starts
     * the 30 s countdown.
     */
    private void handleCallPhoneAction() {
        long phoneCallEndTime = System.currentTimeMillis() + 30 * 1000;
        setPhoneCallEndCountdownTime(phoneCallEndTime);
        setPhoneCallIng(30 * 1000);
        hideLoadingView();
    }

    /**
     * Posts the order and service ids to the finish endpoint. Each response goes to
     * handleFinishConsultResult; a network failure only hides the loading view.
     */
    private void handleFinishConsult() {
        /**
         * 医生主动结束服务
         */
        showLoadingView();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        params.put("servicedetailid", serviceId);
        httpPost(Config.getServerBaseUrl() + "/app/v1/duser", "servicefinish",
                params, ConsultResultEntity.class,
                new HttpResponseHandler<ResponseParams<ConsultResultEntity>>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(
                            String code,
                            ResponseParams<ConsultResultEntity> response) {
                        super.onSuccess(code, response);
                        handleFinishConsultResult(response);
                    }
                });
    }

    private void handleCallPhoneResult(
            ResponseParams<EmptyEntity> responseParams) {
        hideLoadingView();
        // "000" is success. Any other 4-character code shows the server's message, a 5-character
        // code shows a generic server error, and other lengths show nothing.
        if ("000".equals(responseParams.getCode())) {
            showToast(getString(R.string.call_phone_success_msg), Toast.LENGTH_LONG);
        } else if (responseParams.getCode().length() == 4) {
            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
        } else if (responseParams.getCode().length() == 5) {
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    private void handleFinishConsultResult(
            ResponseParams<ConsultResultEntity> responseParams) {
        hideLoadingView();
        // On success, the confirm page gets type "visit" for return visits (the service type
        // otherwise) plus the price from the response. The result is set before the page finishes;
        // error codes are shown as in handleCallPhoneResult.
        if ("000".equals(responseParams.getCode())) {
            ConsultResultEntity resultEntity = responseParams.getObj();
            String type = serviceType;
            // 跳转
            if ("1".equals(returnVisitFlag)) {// 回访
                type = "visit";
            }

            Intent intent = new Intent(this, ConsultConfirmActivity.class);
            Bundle extras = ConsultConfirmActivity.buildArgs(serviceId,
                    patientId, patientName, type,
                    resultEntity.getPrice());
            intent.putExtras(extras);
            startActivity(intent);
            buildResult(Constants.CHAT_OPERATE_TYPE_FINISH);
            finish();
        } else if (responseParams.getCode().length() == 4) {
            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
        } else if (responseParams.getCode().length() == 5) {
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    private void handleServiceRefundResult(
            ResponseParams<EmptyEntity> responseParams) {
        hideLoadingView();
        if ("000".equals(responseParams.getCode())) {
            showToast("退单成功", Toast.LENGTH_SHORT);
            buildResult(Constants.CHAT_OPERATE_TYPE_REFUND);
            finish();
        } else if (responseParams.getCode().length() == 4) {
            showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
        } else if (responseParams.getCode().length() == 5) {
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 发送成功
     *
     * @param originalId  原始编号
     * @param messageInfo
     */
    @Override
    public void onSendSuccess(String originalId, MessageEntity messageInfo) {
        // Success passes status 18 to the adapter, and both failure paths pass 19. The list
        // refresh then runs on uiHandler, which also seeds the paging cursor.
        updateMsgSendStatus(originalId, messageInfo, 18);
        uiHandler.sendEmptyMessage(MSG_UPDATE_MSG_SEND_STATUS);
    }

    /**
     * 发送出错
     *
     * @param messageInfo 消息
     * @param throwable
     */
    @Override
    public void onSendFailed(MessageEntity messageInfo, Throwable throwable) {
        // Failure and timeout post the same handler message, differing only in the toast text.
        updateMsgSendStatus(messageInfo.getMsgId(), messageInfo, 19);
        LogUtil.e(TAG, "ChatActivity onSendFailed:" + throwable);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送失败";
        uiHandler.sendMessage(message);
    }

    /**
     * 发送超时
     *
     * @param messageInfo
     */
    @Override
    public void onSendTimeout(MessageEntity messageInfo) {
        updateMsgSendStatus(messageInfo.getMsgId(), messageInfo, 19);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送超时";
        uiHandler.sendMessage(message);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The proximity reading and the sensor's maximum range go to RecordManager.changeToMode.
        mSensorDistance = event.values[0];
        mRecordManager.changeToMode(mSensorDistance, mSensor.getMaximumRange());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust RecordManager's volume and are still passed on to the default key
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRecordManager.raiseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRecordManager.lowerVolume();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopRefresh() {
        // Acts only after a first page exists. The page is read synchronously,
        // MSG_ON_PULL_DOWN_FINISHED inserts it, and the refresh header is closed right away.
        if (firstHistoryMsgIndex != -1) {
            historyMsg = null;
            historyMsg = loadHistoryMessage();
            uiHandler.sendEmptyMessage(MSG_ON_PULL_DOWN_FINISHED);
            refreshListView.onTopRefreshFinished();
        }
    }

    /**
     * 获取患者的基本信息
     */
    private void getPatientInfo() {
        // Fetches the follow-up fields and the agent id. Until this succeeds, mIsarranged stays
        // empty and agentid keeps its previous value.
        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(ChatActivity.PATIENT_INFO_RID, patientId);
        Type typeEntity = new TypeToken<PatientInfoItemEntity>() {
        }.getType();
        httpPost(url, "patientbasemessage", hashMap, typeEntity, new HttpResponseHandler<ResponseParams<PatientInfoItemEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(ResponseParams<PatientInfoItemEntity> data) {
                super.onSuccess(data);
                if (data.getCode().equals("000")) {
                    PatientInfoItemEntity item = data.getObj();
                    /**
                     * 是否需要安排回访
                     */
                    mIsarranged = item.getIsarranged();

                    /**
                     * 随访计划的ID
                     */
                    mFlowupid = item.getFlowupid();
                    /**
                     * 是否已安排随访
                     */
                    hasService = item.getHasservice();
                    followUrl = item.getUrl();
                    agentid = item.getAgentid();
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    private String hasService;
    private String followUrl = "";
    private String agentid = "";

    /**
     * 检查咨询的状态,已经关闭了，需要显示对应的state
     */
    private void handlerCheckStatus() {
        // Skipped when serviceId is empty. Only status "2" is acted on: it is stored and the
        // finished layout shown, while other statuses leave the page unchanged.
        if (!TextUtils.isEmpty(serviceId)) {
            addSubscription(OrderDao.dservicedetail(serviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<ServiceDetail>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(ServiceDetail serviceDetail) {
                    if (serviceDetail.getStatus().equals("2")) {
                        serviceStatus = serviceDetail.getStatus();
                        setServiceStatusFinished();
                    }
                }
            }));
        }
    }

    /**
     * Looks up the service detail for notice and VIEW-intent entries. Its onFinish runs the
     * create, start and resume supplements, which onStart and onResume skip for these entries.
     */
    private void loadInitDataFromService(String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("servicedetailid", orderId);
        Type type = new TypeToken<ServiceDetail>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/service", "dservicedetail", hashMap, type, new HttpResponseHandler<ResponseParams<ServiceDetail>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                onCreateSupplement();
                onStartSupplement();
                onResumeSupplement();
            }

            @Override
            public void onSuccess(ResponseParams<ServiceDetail> data) {
                super.onSuccess(data);
                if (data.getCode().equals("000")) {
                    ServiceDetail detail = data.getObj();
                    initDataFromOrderIdResult(detail);
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A null detail shows an error and finishes the page. Otherwise the fields are filled as on
     * the bundle path, with the session id built as agent id, "&", service detail id. Catalog code
     * "followupnopackage" gives return-visit flag "1", and anything else an empty flag.
     */
    private void initDataFromOrderIdResult(ServiceDetail data) {
        if (data == null) {
            ToastUtils.makeText(getApplicationContext(), "系统异常！");
            finish();
            return;
        }
        sessionId = generateSessionId(data);
        toId = data.getAgentid();
        serviceId = data.getServicedetailid();
        patientId = data.getPatientid();
        patientName = data.getPatientname();
        patientSex = data.getPatientsex();
        patientAge = data.getPatientage();
        patientPhoto = data.getPatientphoto();
        serviceStatus = data.getStatus();
        serviceType = data.getCatalogcode();
        orderId = data.getOrderid();
        returnVisitFlag = data.getCatalogcode().equals("followupnopackage") ? "1" : "";

        quikAnserType = RETURN_MIAN;
    }

    /**
     * A successful withdraw only refreshes the list; errors are ignored.
     */
    private IMWithDrawResponseObserver responseWithDraw(String msgId) {
        return new IMWithDrawResponseObserver(msgId, this) {
            @Override
            public void sendMsgSuccess(MessageEntity messageEntity) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void sendMsgError(String oldMsgId) {

            }
        };
    }

    /**
     * Adapter hook for withdrawing a message. The request runs on the io scheduler and reports
     * back on the main thread.
     */
    private IWithDrawListener iWithDrawListener = new IWithDrawListener() {
        @Override
        public void withDraw(MessageEntity msg) {
            addSubscription(IMConversationManager.getInstance().withdraw(ChatActivity.this, msg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseWithDraw(msg.getMsgId())));
        }
    };

    private String generateSessionId(ServiceDetail data) {
        return new StringBuffer().append(data.getAgentid()).append("&").append(data.getServicedetailid()).toString();
    }

    @Override
    protected void initParam() {
        super.initParam();

    }


    /**
     * If the opening animation has played under 1500 ms, it repeats 3 more times and the packet
     * opens when it ends; otherwise it stops and opens at once. For example, a response at 800 ms
     * waits for the repeats.
     */
    @Override
    public void showOpenRedPkgSuccess(ObjectAnimator animator, final String money) {
        if (animator.getCurrentPlayTime() < 1500) {
            animator.setRepeatCount(3);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    controller.openRedPkg(money);
                }
            });
        } else {
            animator.cancel();
            controller.openRedPkg(money);
        }
    }

    /**
     * The small packet is shown once a dismissal has been recorded for this user and order by the
     * controller's dismiss callback.
     */
    @Override
    public void showRedPkg() {
        if (PrefUtils.getBoolean(this, "DISMISS_PKG" + CacheManager.getInstance().getLoginUserId() + orderId)) {
            controller.showSmallRedPkg();
        } else {
            controller.showRedPkg();
        }
    }

    private AlertDialog progressDialog;

    @Override
    public void showLoadingDialog() {
        // Each call replaces progressDialog, so hideLoadingDialog dismisses only the latest
        // dialog.
        progressDialog = DialogUtils.progressIndeterminateDialog(this);
    }

    @Override
    public void hideLoadingDialog() {
        DialogUtils.dismiss(progressDialog);
    }

    @Override
    public void showSharePanel(String title, String photo, String content, String url) {
        // The share board is shown at the bottom of the window. Only a successful share reports
        // back to the presenter with orderId.
        UMImage umphoto = new UMImage(this, photo);
        CustomShareBoard shareBoard = new CustomShareBoard(this,
                title,
                content,
                umphoto,
                url, false, true);
        shareBoard.setOnShareResultListener(new CustomShareBoard.OnShareResultListener() {
            @Override
            public void success(String platform, String resultCode) {
                chatPresenter.shareSuccess(orderId);
            }

            @Override
            public void fail(String platform, String resultCode) {

            }

            @Override
            public void cancel(String platform, String resultCode) {

            }
        });
        View decorView = getWindow().getDecorView();
        VdsAgent.showAtLocation(shareBoard, decorView, Gravity.BOTTOM, 0, 0);
    }
}
