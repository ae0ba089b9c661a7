/*
 * Runs a one-to-one chat screen with a doctor: it reads the session and peer ids from the intent,
 * fills a ChatAdapter-backed list with pages of history from the local message database, and
 * appends incoming, offline and outgoing messages. Every send path (text, emoji text, album or
 * camera photo, video, hold-to-record voice) builds a MessageEntity, adds it to the list, scrolls
 * to the bottom and then hands it to IMMessageManager. IM callbacks send what-codes to uiHandler,
 * which pops this session's unread queue, marks those messages read and updates the adapter.
 * firstHistoryMsgIndex is the shared paging anchor between the first load, pull-down paging and
 * the first send or receive. When opened from a notice, doctor details are first fetched over HTTP
 * and the rest of setup runs when that request finishes.
 */
package com.peldenia.dt.pages.im;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMConversationManager;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.IMNotificationManager;
import com.torbevio.im.IMUnreadMessageManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.IMCardEntity;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.service.IMService;
import com.torbevio.im.service.IMServiceHelper;
import com.torbevio.im.utils.IMMessageUtil;
import com.torbevio.im.withdraw.IMWithDrawResponseObserver;
import com.torbevio.im.withdraw.IWithDrawListener;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorGetInfoEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GetInfoEntity;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.view.emogrid.EmoGridView;
import com.peldenia.dt.view.emogrid.Emoparser;
import com.peldenia.dt.widgets.TopAutoRefreshListView;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.peldenia.utils.VideoUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DoctorChatActivity extends BaseActionBarActivity
        implements View.OnClickListener, View.OnTouchListener, IMMessageManager.OnIMMessageListener, IMMessageManager.OnMessageHandlerCallback, SensorEventListener,TopAutoRefreshListView.OnTopRefreshListener
                ,EasyPermissions.PermissionCallbacks {
    /**
     * Extras keys read in onCreate and written by buildArgs; back() returns its own result keys.
     */
    public static final String ARG_ENTITY = "arg_entity";
    public static final String ARG_SESSION_ID = "arg_session_id";
    public static final String ARG_TO_ID = "arg_to_id";
    public static final String ARG_DOCTOR_NAME = "arg_doctor_name";
    public static final String ARG_DOCTOR_PORTRAIT = "arg_doctor_portrait";

    /**
     * What-values for the IS_FROM extra; any value other than FROM_DEFAULT takes the loadDoctor
     * path in onCreate and skips the id check.
     */
    public static final int FROM_NOTICE = 0x100A;
    public static final int FROM_DEFAULT = 0x100B;
    public static final String IS_FROM = "IS_FROM";
    private static final String TAG = DoctorChatActivity.class.getSimpleName();
    private int isFromWhere = FROM_DEFAULT;
    /**
     * Set when the trimmed text reaches 1000 characters so the too-long toast shows once per
     * crossing; cleared again once the text is back under the limit.
     */
    private boolean textSizeLock = false;
    private String sessionId = "";
    private String toId = "";
    private String doctorPortrait ="";
    private String doctorName = "";
    /**
     * Created in onCreate on the main thread, so it runs on the main looper; list changes from IM
     * callbacks and history loads all go through its what-codes.
     */
    public Handler uiHandler = null;
    private TopAutoRefreshListView refreshListView;
    private ChatAdapter adapter = null;

    private LayoutInflater mInflater;
    private Dialog mRecordDialog;

    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    private AudioManager mAudioManager;
    /**
     * Last proximity reading, passed with the sensor's maximum range to
     * RecordManager.changeToMode.
     */
    private float mSensorDistance;

    /**
     * Recording length in seconds, counted by recordRunnable in 0.15 steps rather than read from a
     * clock; reset on each ACTION_DOWN and after a send.
     */
    private float recodeTime = 0.0f;
    /**
     * Last amplitude from the recorder; setDialogImage maps it to one of the volume images.
     */
    private double voiceValue = 0.0;
    /**
     * True while the finger is more than 150 px above where it went down; a release in that state
     * cancels the recording instead of sending it.
     */
    private boolean moveState = false;
    private static final int MAX_RECORD_TIME = 60;      // 最长录制时间，单位秒，0为无时间限制
    private static final int MIN_RECORD_TIME = 1;       // 最短录制时间，单位秒，0为无时间限制，建议设为1
    /**
     * True only while a recording started by the current press is running; recordRunnable clears
     * it at the time limit so the later ACTION_UP does not send a second time.
     */
    private boolean pressState = false;
    /**
     * Set on press and cleared 500 ms after release; a press inside that window leaves pressState
     * false, so no recording starts.
     */
    private boolean pressStateLock = false;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP; a DOWN that finds it still true means
     * the last press never got an UP, so the leftover recording is cancelled first.
     */
    private boolean recordLockUp = false;
    private Thread mRecordThread;
    private float downY;
    /**
     * File of the recording in progress, chosen on ACTION_DOWN and cleared once the audio message
     * is sent.
     */
    private String mAudioSavePath = null;
    private RecordManager mRecordManager = null;
    private MessageEntity mRecMsg;

    private InputMethodManager inputMethodManager;
    private IMDBManager imdbManager;
    private IMService imService;
    private IMServiceHelper imServiceHelper = new IMServiceHelper();
    private EditText messageEdit = null; /* the id "message_text" bannd EditText */
    private TextView sendBtn = null;
    private Button recordAudioBtn = null;
    private ImageView keyboardInputImg = null;
    private ImageView audioInputImg = null;
    private ImageView addPhotoBtn = null;
    private ImageView addEmoBtn = null;
    private EmoGridView emoGridView = null;

    private View addOthersPanelView = null;
    private View unreadMessageNotifyView = null;

    /**
     * 对应于消息输入框上边的一些按钮(选择照片/拍照/录音)的container
     */
    private LinearLayout mInputPanelContainer;

    private FriendShowItemEntity entity;

    private MessageTextWatcher mTextWatcher = new MessageTextWatcher();

    /**
     * Paging anchor: -1 means no anchor yet. Each history query passes it and then moves it to the
     * index of the first entry returned; onTopRefresh does nothing while it is still -1.
     */
    private double firstHistoryMsgIndex = -1;
    private boolean textChanged = false;
    private ImageView mIvRecVolume;
    private TextView mTvRecordDialogTxt;
    /**
     * Handoff between the history loader and uiHandler: it is filled just before MSG_LOAD_FIRST or
     * MSG_ON_PULL_DOWN_FINISHED is sent and read in the handler.
     */
    private List<MessageEntity> historyMsg;
    /**
     * Page size for history queries; a page with fewer rows than this turns pull-down refresh off,
     * since there is nothing older to fetch.
     */
    private static final int MSG_LIMIT_COUNT = 20;
    /**
     * A uiHandler what-code, not a count; its value must stay distinct from the other MSG_ codes
     * handled in the same switch.
     */
    private static final int MSG_LOAD_FIRST = 5;
    private DataSetObserver listDataSetObserver;
    /**
     * Request codes for onActivityResult; the permission codes below are only ever passed to
     * EasyPermissions or the settings screen.
     */
    private static final int REQ_CODE_TAKE_VIDEO = 0x30;
    private static final int REQ_CODE_TAKE_PHOTO_FROM_CAMERA = 0x31;
    private static final int REQ_CODE_DOCTOR_INFO = 0x33;

    private static final int RC_CAMERA_PERM = 0x1f;
    private static final int RC_VIDEO_PERM = 0x20;

    private static final int RC_SET_PERM = 0x25;

    private String cameraPhotoPath;
    private Uri photoUri;
    private String takePhotoSavePath = "";
    private static final int MSG_UPDATE_MSG_SEND_STATUS = 1;
    private static final int MSG_ON_PULL_DOWN_FINISHED = 0x10;
    private View netStateLayout;
    private static final int MSG_HANDLE_OFFLINE_MESSAGE = 0x11;
    private static final int MSG_HANDLE_NEW_MESSAGE = 0x12;
    /**
     * Static, so it is shared by all instances; true between onStart and onStop and exposed
     * through isFront().
     */
    private static boolean isFront=false;
    /**
     * Lets the data-set observer scroll to the bottom only on the first change after it is
     * registered.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on its own because a missing extra must default to FROM_DEFAULT, even when the
        // intent carries no other extras.
        isFromWhere = getIntent().getIntExtra(IS_FROM, DoctorChatActivity.FROM_DEFAULT);
        // Intent extras replace the restored state, so after the activity is recreated the values
        // still come from the intent whenever it has extras.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            savedInstanceState = args;
        }
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getString(ARG_SESSION_ID);
            toId = savedInstanceState.getString(ARG_TO_ID);
            doctorName = savedInstanceState.getString(ARG_DOCTOR_NAME);
            doctorPortrait = savedInstanceState.getString(ARG_DOCTOR_PORTRAIT);
            entity = savedInstanceState.getParcelable(ARG_ENTITY);
        }
        // Only the default entry requires both ids. Without them setup is skipped, leaving
        // uiHandler, the adapter and the views unset; the notice entry goes ahead and fetches the
        // doctor by toId.
        if (isFromWhere == DoctorChatActivity.FROM_DEFAULT && (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(toId))) {
            Log.e(TAG, "ChatActivity onCreate require args [sessionId,toId]");
        } else {
            mInflater = LayoutInflater.from(this);
            imdbManager = IMDBManager.getInstance();
            mRecordManager = RecordManager.getInstance();
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_UPDATE_MSG_SEND_STATUS:
                            if (msg.obj != null) {
                                showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                            }

                            // The first sent message sets the anchor when there was no history: it
                            // takes the row at adapter position 1 when there is more than one row,
                            // otherwise position 0, and casts it to MessageEntity.
                            if (firstHistoryMsgIndex == -1) {
                                MessageEntity item = null;
                                if (adapter.getCount() > 1) {
                                    item = (MessageEntity) adapter.getItem(1);
                                } else {
                                    item = (MessageEntity) adapter.getItem(0);
                                }
                                firstHistoryMsgIndex = item.getIndex();

                            }

                            adapter.notifyDataSetChanged();
                            break;
                        // First page: rows are appended in the order returned and the view is
                        // scrolled to the end. Example: 12 rows returned is fewer than 20, so
                        // pull-down is turned off.
                        case MSG_LOAD_FIRST:
                            if (historyMsg != null && !historyMsg.isEmpty()) {
                                addItems(historyMsg);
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
                                // Prepends the older page; the return value counts the time rows
                                // added with it. Selecting page size plus that count keeps the
                                // earlier top message in place. Example: 20 messages and 3 time
                                // rows give selection 23.
                                int timeItemCount=adapter.addItem(true,historyMsg);
                                adapter.notifyDataSetChanged();
                                refreshListView.setSelection(historyMsg.size()+timeItemCount);
                                if (historyMsg.size() < MSG_LIMIT_COUNT) {
                                    refreshListView.setTopRefreshEnable(false);
                                }
                            } else {
                                refreshListView.setTopRefreshEnable(false);
                            }
                            break;
                        // Offline and new-message paths both drain this session's unread queue, so
                        // a message appears only once even if both what-codes are queued.
                        case MSG_HANDLE_OFFLINE_MESSAGE:
                            List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
                            if (msgList != null && !msgList.isEmpty()) {
                                Log.i(TAG, "DoctorChatActivity handleMessage 收到"+msgList.size()+"条未读消息");
                                handleOfflineMessage(msgList);
                            }
                            break;
                        case MSG_HANDLE_NEW_MESSAGE:
                            List<MessageEntity> msgList2 = IMUnreadMessageManager.getInstance().pop(sessionId);
                            if (msgList2 != null && !msgList2.isEmpty()) {
                                handleNewMessage(msgList2);
                            }
                            break;
                    }
                    // Returning false lets the Handler's own handleMessage run after this
                    // callback; here that adds nothing.
                    return false;
                }
            });
            // This activity is the message listener and the send-result callback until onDestroy
            // clears both.
            IMMessageManager.getInstance().registerNotify(this);
            IMMessageManager.getInstance().setOnMessageHandlerCallback(this);
            // When playback of a voice file ends, only that file's row stops its play animation.
            RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {
                @Override
                public void onAudioComplete(String path) {
                    adapter.stopVoicePlayAnim(path);
                }
            });
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The proximity sensor is registered in onResume and released in onPause; its readings
            // switch the audio output mode.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            initContentView();
            // The default entry finishes setup right away; the notice entry runs the same steps
            // from loadDoctor's onFinish.
            if (isFromWhere == FROM_DEFAULT) {
                onCreateSupplement();
            } else {
                loadDoctor(toId);
            }
        }
    }

    /**
     * The order matters: initContent sets the title, portrait and draft; the observer is
     * registered before loadFirst fills the list, so that the first change scrolls to the bottom.
     */
    private void onCreateSupplement() {
        initContent();
        regitsterObserver();

        loadFirst();
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.doctor_chat_activity, null);
    }

    /**
     * The observer is created once and reused; it is attached only when the adapter already
     * exists.
     */
    private void regitsterObserver() {
        if (listDataSetObserver == null) {
            listDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(isFirstLoad){
                        scrollToBottomListItem();
                        isFirstLoad = false;
                    }
                }
            };
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(listDataSetObserver);
        }

    }

    private void unRegisterObserver() {
        if (adapter != null && listDataSetObserver != null) {
            adapter.unregisterDataSetObserver(listDataSetObserver);
        }
    }

    /**
     * Unread messages found here are popped and marked read on a worker thread but not appended;
     * the rows shown come from the history query that follows.
     */
    private void loadFirst() {
        int unreadMessageCount = IMUnreadMessageManager.getInstance().getUnreadMessageCount(sessionId);
        if (unreadMessageCount > 0) {
            final List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
            if (msgList != null && !msgList.isEmpty()) {
                Log.i(TAG,"ChatActivity loadFirst: 收到 "+msgList.size()+"条未读消息");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (MessageEntity msg : msgList) {
                            IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 1);
                        }
                    }
                }).start();
            }
        }
        // History is queried on the calling thread; the result reaches the list only through
        // MSG_LOAD_FIRST on uiHandler.
        historyMsg = null;
        historyMsg = loadHistoryMessage();
        uiHandler.sendEmptyMessage(MSG_LOAD_FIRST);

        // A second pop catches messages queued since the first one. It is posted after
        // MSG_LOAD_FIRST on the same queue, so these rows go after the history page.
        final List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
        if (msgList != null && !msgList.isEmpty()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleNewMessage(msgList);
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // While the page is in front, pending IM notifications are cleared and the chat manager is
        // told not to raise new ones; onStop turns them back on.
        isFront=true;

        IMNotificationManager.getInstances(this).cancelAll();
        IMChatManager.getInstance().setShowNotifyOnPage(false);
        if (isFromWhere == FROM_DEFAULT) {
            onStartSupplement();
        }
    }

    private void onStartSupplement() {

    }


    @Override
    protected void onResume() {
        // The earphone receiver is registered before super.onResume and removed in onPause, so the
        // two calls stay paired across each resume and pause.
        if (mRecordManager != null) {
            mRecordManager.registEarphoneReceiver(this);
        }
        super.onResume();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (isFromWhere == FROM_DEFAULT) {
            onResumeSupplement();
        }
    }


    private void onResumeSupplement() {

    }

    @Override
    protected void onPause() {
        if (mRecordManager != null) {
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onStop() {
        // Leaving the page ends any recording or playback: the record tick is removed, the dialog
        // closed and the play animations stopped, so nothing runs while the page is hidden.
        if (mRecordThread != null) {
            mRecordThread.interrupt();
            mRecordManager.cancelRecord();
        }
        if (mRecordManager.isRecording()) {
            uiHandler.removeCallbacks(recordRunnable);
            pressState = false;
            mRecordManager.cancelRecord();
            if (mRecordDialog != null && mRecordDialog.isShowing()) {
                mRecordDialog.dismiss();
            }
        }
        if (mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
            adapter.stopVoicePlayAnim();
        }
        adapter.stopVoicePlayAnim();
        isFront=false;
        IMChatManager.getInstance().setShowNotifyOnPage(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the listener registrations made in onCreate, so IM callbacks and audio completion
        // no longer reach a destroyed activity.
        IMMessageManager.getInstance().unRegisterNotify(this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(null);
        RecordManager.getInstance().removeOnAudioCompleteListener();
        unRegisterObserver();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Voice mode hides the keyboard, text box, emoji grid and extra panel and shows the
            // hold-to-record button. Clearing the text makes the watcher hide Send and show the
            // add button.
            case R.id.voice_btn:
                inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                messageEdit.setVisibility(View.GONE);
                audioInputImg.setVisibility(View.GONE);
                recordAudioBtn.setVisibility(View.VISIBLE);
                keyboardInputImg.setVisibility(View.VISIBLE);
                emoGridView.setVisibility(View.GONE);
                addOthersPanelView.setVisibility(View.GONE);
                addEmoBtn.setVisibility(View.GONE);
                messageEdit.setText("");
                break;
            case R.id.show_keyboard_btn:
                recordAudioBtn.setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);
                break;
            // Tapping the text box closes the emoji grid and the extra panel; the keyboard itself
            // is raised by the text box's touch listener.
            case R.id.message_text:
                /* show keyboard and hide the emoGridView and addOthersPanelView */
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                emoGridView.setVisibility(View.GONE);
                break;
            case R.id.send_message_btn:
                sendText();
                break;
            // Toggles the photo/video panel. Opening it hides the keyboard, and the emoji grid is
            // closed in both cases, so at most one of the two panels is ever open.
            case R.id.show_add_photo_btn:
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                } else if (addOthersPanelView.getVisibility() == View.GONE) {
                    addOthersPanelView.setVisibility(View.VISIBLE);
                    /*
                     * hide the keyboard
                     */
                    inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                }
                /*
                 * hide the emoGridView
                 */
                if (emoGridView != null && emoGridView.getVisibility() == View.VISIBLE) {
                    emoGridView.setVisibility(View.GONE);
                }
                scrollToBottomListItem();
                break;
            // Toggles the emoji grid after hiding the keyboard and closes the photo panel, so the
            // two never show together.
            case R.id.show_emo_btn:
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
            case R.id.select_photo_btn:
                selectPicFromAlbum();
                break;
            case R.id.take_photo_btn:
                requestOpenCamera();
                break;
            case R.id.take_video_btn:
                requestOpenVideo();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_TAKE_VIDEO:
                // The recorded file path comes back as a string extra. A duration under 1 is
                // rejected before a thumbnail is made, and a thumbnail that cannot be made is
                // handled in sendVideo.
                if (resultCode == RESULT_OK) {
                    String uri = data.getStringExtra("com.jmolsmobile.extraoutputfilename");
                    int time = VideoUtil.getDuration(uri);
                    if (time < 1) {
                        showToast("录制的视频太短!", Toast.LENGTH_SHORT);
                        return;
                    }
                    Bitmap thumbnail = VideoUtil.getThumbnail(uri);
                    sendVideo(uri, time, thumbnail);
                }
                break;
            case REQ_CODE_TAKE_PHOTO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Sends the path saved by selectPicFromCamera when the camera was launched;
                    // the result intent is not read.
                    sendImage(cameraPhotoPath);
                }
                break;
            case PickConfig.PICK_REQUEST_CODE:
                if (data != null) {
                    ArrayList<String> pick = data.getStringArrayListExtra("extra_string_array_list");
                    // Only the first picked path is sent, since the picker is set to single pick.
                    if (pick != null && pick.size() >= 1) {
                        LogDebug.d(pick.get(0));
                        sendImage(pick.get(0));
                    }
                }
                break;

            case REQ_CODE_DOCTOR_INFO:
                //删除好友后返回，则退出聊天页面。同时将该强制删除好友的结果返回列表页面。
                if(resultCode == RESULT_OK && data != null) {
                    boolean isDeleteOK = data.getBooleanExtra("DELETE_OK", false);
                    if (isDeleteOK){
                        Intent intent = new Intent();
                        intent.putExtra("DELETE_OK", isDeleteOK);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied for
        // the request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before back() finishes the activity, so the text is still in the box
        // when it is read.
        saveDraftsMessage();
        back();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch ((event.getAction())) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN with recordLockUp still set means no UP arrived for the last press;
                    // its recording is cancelled and both press flags are reset so this press can
                    // start fresh.
                    if(recordLockUp) {
                        pressState = false;
                        pressStateLock = false;
                        mRecordManager.cancelRecord();
                    }
                    recordLockUp = true;
                    recodeTime = 0.0f;
                    downY = event.getY();
                    // If the 500 ms lock from the last release is still set, pressState stays
                    // false and the recording below does not start.
                    if (!pressStateLock) {
                        pressState = true;
                        pressStateLock = true;
                    }
                    v.setPressed(true);
                    File audioFile = com.peldenia.utils.StorageUtil.getSoundFile(getBaseContext());
                    if (pressState && audioFile != null) {
                        mAudioSavePath = audioFile.getAbsolutePath();
                        mRecordManager.startRecord(mAudioSavePath);
                        // recordRunnable first runs after 150 ms and then re-posts itself every
                        // 150 ms until removed or until the time limit is reached.
                        uiHandler.postDelayed(recordRunnable, 150);
                        showVoiceDialog(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    recordLockUp = false;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pressStateLock = false;
                        }
                    },500);
                    // Acts only if this press started a recording. After the 60 s limit pressState
                    // is already false, so the auto-sent clip is not sent again.
                    if (pressState == true) {
                        pressState = false;
                        uiHandler.removeCallbacks(recordRunnable);
                        v.setPressed(false);
                        if (mRecordDialog.isShowing()) {
                            mRecordDialog.dismiss();
                        }
                        voiceValue = 0.0;
                        if (!moveState) {
                            // The 0.15 s ticks decide the length. Example: 6 ticks give 0.9 s,
                            // which is under 1, so the clip is discarded and the too-short dialog
                            // shows for 1 s. 7 ticks give 1.05 s, which is sent as 1 after the int
                            // cast.
                            if (recodeTime < MIN_RECORD_TIME) {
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
                                mRecordManager.stopRecord();
                                sendAudio(mAudioSavePath, (int) recodeTime);
                                mAudioSavePath = null;
                                recodeTime = 0.0f;
                            }
                        } else {
                            mRecordManager.cancelRecord();
                        }
                        moveState = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    recordLockUp = true;
                    if (pressStateLock && pressState) {
                        float moveY = event.getY();

                        // Screen y grows downward, so a difference below -150 means the finger
                        // moved more than 150 px up; moving back within range clears moveState
                        // again.
                        if ((moveY - downY) < -150) {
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
        } catch (Exception e) {
            ToastUtils.makeText(this,"录音权限被禁用，请在设置中开打权限!");
        }
        // Returns false so the button keeps its normal touch handling; the pressed state is still
        // set by hand above.
        return false;
    }

    public static boolean isFront(){
        return isFront;
    }

    private Runnable recordRunnable = new Runnable() {
        public void run() {
            // Adds one tick's length per run, so recodeTime tracks how many ticks have run rather
            // than real elapsed time.
            recodeTime += 0.15;
            if (mRecordManager.isRecording()) {
                // At 60 s the press is ended here and message 0 makes recordHandler stop and send;
                // returning skips the re-post, so the ticks stop.
                if (MAX_RECORD_TIME > 0 && recodeTime >= MAX_RECORD_TIME) {
                    pressState = false;
                    recordHandler.sendEmptyMessage(0);
                    return;
                }
                if (pressState && !moveState) {
                    try {
                        voiceValue = mRecordManager.getAmplitude();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "RuntimeException");
                        voiceValue = 0.0;
                    }
                    // In the last 10 s each tick shows the seconds left. Example: recodeTime 52.35
                    // gives 60 - 52 = 8.
                    if (MAX_RECORD_TIME > 0 && recodeTime > MAX_RECORD_TIME - 10) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = MAX_RECORD_TIME - (int) recodeTime;
                        recordHandler.sendMessage(msg);

                    } else {

                        recordHandler.sendEmptyMessage(1);
                    }

                }
            }
            uiHandler.postDelayed(this, 150);
        }
    };

    /**
     * Runs the record ticks' results on the thread that created the activity: 0 stops and sends at
     * the limit, 1 updates the volume image, 2 also shows the seconds left.
     */
    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 达到最长录音时间，自动结束并发送
                    mRecordManager.stopRecord();
                    sendAudio(mAudioSavePath, (int) recodeTime);
                    mAudioSavePath = null;
                    recodeTime = 0.0f;
                    break;
                case 1: // 正常录音中，更新录音图片
                    setDialogImage();
                    break;
                case 2: // 即将到达最大的录音时间
                    setDialogImage();
                    mTvRecordDialogTxt.setText("您还可以说" + msg.obj + "秒");
                    break;
                default:
                    break;
            }
        }
    };

    private void sendText() {
        String content = messageEdit.getText().toString();
        // Text longer than 1000 characters is not sent and stays in the box. Empty text is not
        // filtered here; the watcher hides the Send button when the trimmed text is empty.
        if (content.length() <= 1000) {
            MessageEntity msg = IMMessageUtil.obtainTextMessage(this, toId, "", content);
            if (msg != null) {
                addItem(msg);
                messageEdit.setText("");
                scrollToBottomListItem();
                IMMessageManager.getInstance().sendText(msg);
            }
            // After a send the box is empty, so this removes the stored draft for the session.
            saveDraftsMessage();
        }
    }

    private void sendCard(IMCardEntity cardEntity) {
        Log.d(TAG, "ChatActivity sendCard: "+cardEntity);
        MessageEntity msg = IMMessageUtil.obtainCardMessage(this, toId, "", cardEntity);
        if (msg != null) {
            addItem(msg);
            scrollToBottomListItem();
            IMMessageManager.getInstance().sendCard(msg);
        }
    }

    private void sendImage(String path) {
        MessageEntity messageEntity = IMMessageUtil.obtainImageMessage(this, toId, "", path, "");
        if (messageEntity != null) {
            // The row is added before the hand-off so it shows at once; its send state is updated
            // later through onSendSuccess, onSendFailed or onSendTimeout.
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            IMMessageManager.getInstance().sendImage(messageEntity, false);
        }
    }

    /**
     * Copies the stream in 4 KB chunks and returns true only after every chunk is written and
     * flushed; the output file is closed in finally, and the input stream is left to the caller.
     */
    private boolean write2SDCard(File outFile, InputStream inputStream) {
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, length);
            }
            fileOutput.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void sendVideo(String path, int time, Bitmap cover) {
        if(cover==null){
            showToast("发送失败...", Toast.LENGTH_SHORT);
        }else{
            File outFile = StorageUtil.getTempFile(getApplicationContext());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The encoded bytes are
            // written to a temp file whose path travels with the message as the thumbnail path.
            cover.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            boolean flag = write2SDCard(outFile, isBm);
            if (!flag) {
                showToast("发送失败...", Toast.LENGTH_SHORT);
            } else {
                MessageEntity messageEntity = IMMessageUtil.obtainVideoMessage(this, toId, "", path, "", time, cover, outFile.getAbsolutePath());
                if (messageEntity != null) {
                    addItem(messageEntity);
                    scrollToBottomListItem();
                    messageEntity.setPath(path);
                    messageEntity.setPlayTime(time);
                    messageEntity.setThumbnail(cover);
                    messageEntity.setThumbnailPath(outFile.getAbsolutePath());
                    IMMessageManager.getInstance().sendVideo(messageEntity, false);
                }
            }
        }
    }

    private void sendAudio(String path, int time) {
        // The dialog is dismissed and dropped, so the next press builds a new one through
        // showVoiceDialog.
        if (mRecordDialog != null) {
            mRecordDialog.dismiss();
            mRecordDialog = null;
        }
        MessageEntity messageEntity = IMMessageUtil.obtainAudioMessage(this, toId, "", path, "", time);
        if (messageEntity != null) {
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            messageEntity.setPlayTime(time);
            IMMessageManager.getInstance().sendAudio(messageEntity, false);
        }
    }

    /**
     * Maps the amplitude to nine images in rising bands. Example: 2500 falls between 1800 and
     * 3000, so record_animate_04 is shown; anything above 12000 uses the last image.
     */
    private void setDialogImage() {
        if (voiceValue < 600.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_01);
        } else if (voiceValue > 600.0 && voiceValue < 1200.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_02);
        } else if (voiceValue > 1200.0 && voiceValue < 1800.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_03);
        } else if (voiceValue > 1800.0 && voiceValue < 3000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_04);
        } else if (voiceValue > 3000.0 && voiceValue < 4000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_05);
        } else if (voiceValue > 4000.0 && voiceValue < 5000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 9000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_08);
        } else if (voiceValue > 9000.0 && voiceValue < 12000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_09);
        } else if (voiceValue > 12000.0) {
            mIvRecVolume.setBackgroundResource(R.drawable.record_animate_09);
        }
    }

    private void showVoiceDialog(int flag) {
        // The dialog is built once and reused; flag 0 is recording, 1 is release-to-cancel and 2
        // is too short, each setting its own image, text colour and text.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(this, R.style.DialogStyle);
            mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mRecordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
        }
        mTvRecordDialogTxt.setTextSize(14);
        mRecordDialog.show();
    }

    private void initContentView() {

        setMyTextViewRight("医生信息");

        /***************************************** the view of messages listview ****************************************************/
        refreshListView = (TopAutoRefreshListView) findViewById(R.id.message_list);
        refreshListView.setCacheColorHint(Color.WHITE);
        refreshListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshListView.setDivider(null);
        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the message list closes the emoji grid and extra panel and hides the
                // keyboard; returning false lets the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emoGridView.getVisibility() == View.VISIBLE) { /* 如果点击了获取焦点所以隐藏keyboard视为已取消操作 */
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }
                    /*
                     * hide the keyboard
                     */

                    inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                }
                return false;
            }
        });

        refreshListView.setOnTopRefreshListener(this);
        // The adapter starts empty and holds both message rows and other rows, which is why
        // handleNewMessage checks the row type before casting.
        adapter = new ChatAdapter(new LinkedList<Object>(), this, mRecordManager);
        refreshListView.setAdapter(adapter);
        adapter.setWithDrawListener(iWithDrawListener);
        adapter.setOtherDefaultResPortrait(R.drawable.default_doctor_portrait);
        adapter.setMineDefaultResPortrait(R.drawable.default_doctor_portrait);

        /***************************************** the view of emoGridView ****************************************************/
        emoGridView = (EmoGridView) findViewById(R.id.emo_gridview);
        emoGridView.setOnEmoGridViewItemClick(new EmoGridView.OnEmoGridViewItemClick() {
            @Override
            public void onItemClick(int facesPos, int viewIndex) {
                // Each grid page holds 20 slots, and the slot at (page + 1) × 20 is the delete
                // key, capped at the total emoji count. Example: with 35 emojis, page 0 deletes at
                // 20 and page 1 at 35.
                int deleteId = (++viewIndex) * 20;
                if (deleteId > Emoparser.getInstance(DoctorChatActivity.this).getResIdList().length) {
                    deleteId = Emoparser.getInstance(DoctorChatActivity.this).getResIdList().length;
                }
                if (deleteId == facesPos) {
                    String msgContent = messageEdit.getText().toString();
                    if (!msgContent.isEmpty()) {
                        // Delete removes everything from the last '[' to the end, so one emoji
                        // token goes per tap, or a plain '[' typed by the user. The rest is parsed
                        // back into emoji spans and the cursor moves to the end.
                        if (msgContent.contains("[")) {
                            msgContent = msgContent.substring(0, msgContent.lastIndexOf("["));
                        }
                        CharSequence pharse = Emoparser.getInstance(DoctorChatActivity.this).emoCharsequence(msgContent);
                        messageEdit.setText(pharse);
                        Editable edtable = messageEdit.getText();
                        int position = edtable.length();
                        Selection.setSelection(edtable, position);

                    }
                } else {
                    // The tapped slot's resource id is looked up as a phrase and turned into an
                    // emoji span, then inserted at the cursor, or appended when the cursor is
                    // missing or at the end.
                    int resId = Emoparser.getInstance(DoctorChatActivity.this).getResIdList()[facesPos];
                    CharSequence pharse = Emoparser.getInstance(DoctorChatActivity.this).getIdPhraseMap().get(resId);
                    pharse = Emoparser.getInstance(DoctorChatActivity.this).emoCharsequence(pharse);
                    int startIndex = messageEdit.getSelectionStart();
                    Editable edit = messageEdit.getEditableText();
                    if (startIndex < 0 || startIndex >= edit.length()) {
                        if (pharse != null)
                            edit.append(pharse);
                    } else {
                        if (pharse != null)
                            edit.insert(startIndex, pharse);
                    }
                }
            }
        });
        emoGridView.setAdapter();

        mInputPanelContainer = (LinearLayout) findViewById(R.id.panel_container);

        /***************************************** the view of messageEdit ****************************************************/
        sendBtn = (TextView) findViewById(R.id.send_message_btn);
        recordAudioBtn = (Button) findViewById(R.id.record_voice_btn);
        audioInputImg = (ImageView) findViewById(R.id.voice_btn);
        messageEdit = (EditText) findViewById(R.id.message_text);
        // Focusing the text box scrolls to the newest message and closes the emoji grid and extra
        // panel.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottomListItem(); /* 当输入框获取焦点时将list滚动到最后一条 */
                    if (emoGridView.getVisibility() == View.VISIBLE) { /* 如果点击了获取焦点所以隐藏keyboard视为已取消操作 */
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
                boolean shown = inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                if (shown) {
                    if (emoGridView.getVisibility() == View.VISIBLE) { /* 如果点击了获取焦点所以隐藏keyboard视为已取消操作 */
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }
                    // The scroll waits 400 ms so it runs after the keyboard has resized the
                    // window; scrolling at once would be undone by the resize.
                    new Handler().postDelayed(new Runnable() { /* 加个小小的延时使在该View的I键盘被弹出前就将该View能做的效果完成如滚动到最后一条 */
                        @Override
                        public void run() {
                            scrollToBottomListItem();
                        }
                    }, 400);
                }
                return false;
            }
        });
        keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
        addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
        addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);

        addOthersPanelView = findViewById(R.id.add_others_panel);

        View takePhotoBtn = findViewById(R.id.take_photo_btn);
        View takeVideoBtn = findViewById(R.id.take_video_btn);
        // This is the album button; onClick tells them apart by view id, not by this local name.
        View takeCameraBtn = findViewById(R.id.select_photo_btn);
        takePhotoBtn.setOnClickListener(this);
        takeCameraBtn.setOnClickListener(this);
        takeVideoBtn.setOnClickListener(this);

        messageEdit.setOnClickListener(this);
        keyboardInputImg.setOnClickListener(this);
        audioInputImg.setOnClickListener(this);
        recordAudioBtn.setOnTouchListener(this);
        sendBtn.setOnClickListener(this);
        addPhotoBtn.setOnClickListener(this);
        addEmoBtn.setOnClickListener(this);
        messageEdit.addTextChangedListener(mTextWatcher);

        netStateLayout = findViewById(R.id.net_state_layout);
    }

    @Override
    public void clickMyLeftView() {
        // The draft is saved and back() sets the chat result before the base class handles the
        // left action.
        saveDraftsMessage();
        back();
        super.clickMyLeftView();
    }

    /**
     * Drafts are kept per session under "drafts:" plus the session id; empty text removes the key
     * rather than storing an empty string.
     */
    private void saveDraftsMessage() {
        String text = messageEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            PrefUtils.putString(this,"drafts:"+sessionId,text);
        }else {
            PrefUtils.remove(this,"drafts:"+sessionId);
        }
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        Intent intent = new Intent(this, DoctorInfoActivity_.class);
        Bundle args = DoctorInfoActivity_.args(entity, 1);
        intent.putExtras(args);
        startActivityForResult(intent,REQ_CODE_DOCTOR_INFO);
    }

    @Override
    protected void actionWhenConnectChanged(boolean isConnected) {
        super.actionWhenConnectChanged(isConnected);
        // The offline banner is shown only while there is no connection.
        netStateLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }
    private void initContent() {
        // Falls back to a generic title when there is no doctor name; the saved draft, if any, is
        // put into the input box here.
        setMyActionBarTitle(TextUtils.isEmpty(doctorName) ? "会话" : doctorName);
        adapter.setOtherPortrait(doctorPortrait);
        mInputPanelContainer.setVisibility(View.VISIBLE);
        setDraftsMessage();
    }

    private void setDraftsMessage(){
        String drafts = PrefUtils.getString(this,"drafts:"+sessionId);
        if (!TextUtils.isEmpty(drafts)){
            messageEdit.setText(drafts);
        }
    }

    private void requestOpenCamera(){
        // Starts the camera at once when the permission is already held; otherwise the request
        // result comes back through onPermissionsGranted or onPermissionsDenied with
        // RC_CAMERA_PERM.
        if(EasyPermissions.hasPermissions(getApplicationContext(),Manifest.permission.CAMERA)){
            selectPicFromCamera();
        }else {
            EasyPermissions.requestPermissions(this,"获取拍照权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }
    private void requestOpenVideo(){
        // Video needs camera, microphone and storage together; if any one is missing, all three
        // are requested under RC_VIDEO_PERM.
        if(EasyPermissions.hasPermissions(getApplicationContext(),Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            selectPicFromVideo();
        }else {
            EasyPermissions.requestPermissions(this,"获取录制视频权限", RC_VIDEO_PERM, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-runs the action that asked for permission, chosen by its request code.
        if(requestCode == RC_CAMERA_PERM){
            selectPicFromCamera();
        }else if(requestCode == RC_VIDEO_PERM){
            selectPicFromVideo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Offers a shortcut to this app's system settings page; the RC_SET_PERM result falls to
        // the default case in onActivityResult.
        Snackbar.make(getMyContentView(),"前往设置打开权限",Snackbar.LENGTH_SHORT).setAction("前往设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                i.setData(uri);
                startActivityForResult(i, RC_SET_PERM);
            }
        }).show();
    }

    private void selectPicFromCamera() {
        // The returned path is kept so the REQ_CODE_TAKE_PHOTO_FROM_CAMERA result knows which file
        // to send.
        cameraPhotoPath = ActivityUtils.startTakePicActivity(this, REQ_CODE_TAKE_PHOTO_FROM_CAMERA);
    }
    private void selectPicFromVideo(){
        ActivityUtils.startVideoCaptureActivity(this,30, StorageUtil.getVideoFile(this).getAbsolutePath(),REQ_CODE_TAKE_VIDEO);
    }
    private void selectPicFromAlbum() {
        // The pick result comes back under PickConfig.PICK_REQUEST_CODE, where only the first path
        // is used.
        new PickConfig.Builder(this)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .spanCount(3)
                .toolbarColor(R.color.colorPrimary)
                .build();
    }

    /**
     * Returns null when the image cannot be decoded; the failure is only logged.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return bitmap;
    }

    private String getPathFromUri(Uri selectedImage) {
        String result = null;
        // With no cursor the URI path is used as a file path if the file exists. Otherwise the
        // DATA column of the first row is read, and a null value or the literal text "null" gives
        // no path.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor == null) {
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                result = file.getAbsolutePath();
            }
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                result = null;
            } else {
                result = picturePath;
            }
        }
        return result;
    }

    private void scrollToBottomListItem() {
        if (refreshListView != null) {
            // Posting delays the scroll until the current work on the queue, such as the adapter's
            // re-layout, is done; selecting the position equal to the row count aims past the last
            // row.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setSelection(adapter.getCount());
                }
            });
        }
    }

    private void addItems(List<MessageEntity> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            // Rows are added one by one and the list is notified once at the end, so only a single
            // redraw happens.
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

    private void addItem(boolean fromStart,List<MessageEntity> historyMsgInfo) {
        adapter.addItem(fromStart,historyMsgInfo);
        adapter.notifyDataSetChanged();
    }

    private void clearItem() {
        adapter.clearItem();
        adapter.notifyDataSetChanged();
    }

    private void updateMsgSendStatus(String oldMsgId, MessageEntity msg, int status) {
        adapter.updateMessageSendState(oldMsgId, msg, status);
    }

    public static Bundle buildArgs(FriendShowItemEntity entity) {
        Bundle args = new Bundle();
        // The session id is the doctor user id with '&' appended, and the peer id is the bare user
        // id. Example: user id "d42" gives session "d42&" and toId "d42".
        String sessionId = entity.getDoctoruserid() + "&";
        args.putString(ARG_SESSION_ID, sessionId);
        args.putString(ARG_TO_ID, entity.getDoctoruserid());
        args.putString(ARG_DOCTOR_NAME, entity.getName());
        args.putString(ARG_DOCTOR_PORTRAIT, entity.getPhoto());
        args.putParcelable(ARG_ENTITY, entity);
        return args;
    }

    @Override
    public void onNotify(String msgId, String sessionId, String type) {
        // The sessionId parameter hides the field and is compared with toId. Only this notify type
        // from the current doctor opens the dialog, and confirming it closes the chat.
        if (type.equals(IMMessageType.MSG_TYPE_20_31) && sessionId.equals(toId)) {
            showPromptDialog("消息", doctorName + "医生开启了好友验证，你还不是他(她)的好友。请发送好友验证请求，通过验证后，才能聊天。", "确认", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePromptDialog();
                    finish();
                }
            }, null, false);
        }
    }

    @Override
    public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
        // The arguments are not used; the handler pops only this page's session queue, so messages
        // for other sessions stay queued.
        uiHandler.sendEmptyMessage(MSG_HANDLE_NEW_MESSAGE);
    }

    @Override
    public void onPollMessage(boolean hasOfflineMessage) {
        if (hasOfflineMessage) {
            uiHandler.sendEmptyMessage(MSG_HANDLE_OFFLINE_MESSAGE);
        }
    }

    private List<MessageEntity> loadHistoryMessage() {
        // Fetches up to 20 messages for the logged-in user and this session from offset 0 relative
        // to the anchor; the first returned entry's index becomes the next anchor.
        List<MessageEntity> messageEntities=imdbManager.queryHistoryMessage(CacheManager.getInstance().getLoginUserId(),sessionId,0,MSG_LIMIT_COUNT,firstHistoryMsgIndex);
        if(messageEntities!= null && ! messageEntities.isEmpty()){
            firstHistoryMsgIndex=messageEntities.get(0).getIndex();
        }
        return messageEntities;
    }

    private class MessageTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            scrollToBottomListItem(); /* 输入内容变化时将list滚动到最后一条 */
            String content = s.toString();
            // Uses trimmed length: 1 to 999 enables Send, 1000 or more keeps Send visible with a
            // disabled look and toasts once, and blank text shows the add button instead. Example:
            // three spaces trim to 0.
            int length = content.trim().length();
            if (content.trim().length() > 0 && length < 1000) {
                sendBtn.setVisibility(View.VISIBLE);
                addPhotoBtn.setVisibility(View.GONE);
                sendBtn.setBackgroundResource(R.drawable.default_right_angle_btn_bg);
                textSizeLock = false;
            } else if (length >= 1000) {
                if (!textSizeLock) {
                    textSizeLock = true;
                    Toast.makeText(getBaseContext(), "对不起，你输入的文字过多，超过了1000", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onSendSuccess(String originalId, MessageEntity msg) {

        // The original id finds the local row, since the confirmed message may carry another id;
        // success passes one status code, while failure and timeout share another.
        updateMsgSendStatus(originalId, msg, 18);
        uiHandler.sendEmptyMessage(MSG_UPDATE_MSG_SEND_STATUS);
    }

    @Override
    public void onSendFailed(MessageEntity msg, Throwable throwable) {
        // The message's own id finds the row; the text in the handler message is shown as a toast
        // before the list is refreshed.
        updateMsgSendStatus(msg.getMsgId(), msg, 19);
        Log.e(TAG, "ChatActivity onSendFailed:" + throwable);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送失败";
        uiHandler.sendMessage(message);
    }

    @Override
    public void onSendTimeout(MessageEntity msg) {
        updateMsgSendStatus(msg.getMsgId(), msg, 19);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送超时";
        uiHandler.sendMessage(message);
    }

    private void back() {
        // Messages of this session still in progress are marked failed in the database before
        // leaving. The result carries the session id, entity and click position that the caller
        // passed in.
        imdbManager.updateMessageProgressToFailed(CacheManager.getInstance().getLoginUserId(), sessionId);
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        int clickItem = getIntent().getIntExtra("req_code_click_item", -1);
        Intent i = new Intent();
        i.putExtra("result_chat_session_id", sessionId);
        i.putExtra("result_chat_entity",entity);
        i.putExtra("req_code_click_item", clickItem);
        setResult(RESULT_OK, i);
        finish();
    }

    private IWithDrawListener iWithDrawListener = new IWithDrawListener() {
        @Override
        public void withDraw(MessageEntity msg) {
            // The withdraw request runs on the io scheduler and its result on the main thread; the
            // subscription goes to the base class through addSubscription.
            addSubscription(IMConversationManager.getInstance().withdraw(DoctorChatActivity.this, msg)
                    .subscribeOn(Schedulers.io()) // 网络请求线程
                    .observeOn(AndroidSchedulers.mainThread())//ui线程
                    .subscribe(responseWithDraw(msg.getMsgId())));
        }
    };

    private IMWithDrawResponseObserver responseWithDraw(String msgId){
        return new IMWithDrawResponseObserver(msgId,this){
            @Override
            public void sendMsgSuccess(MessageEntity messageEntity) {
                // On success the list is redrawn to show the withdrawn state; on error nothing
                // changes.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void sendMsgError(String oldMsgId) {

            }
        };
    }

    private void handleOfflineMessage(List<MessageEntity> recMsgList) {
        for (MessageEntity recMsg : recMsgList) {
            // Marks each message read in the database before it is shown, then appends the rows
            // one by one.
            IMDBManager.getInstance().updateMessageReadStatus(recMsg.getMsgId(), 1);
        }
        addItems(recMsgList);
        scrollToBottomListItem();
    }

    private void handleNewMessage(List<MessageEntity> recMsgs) {
        for (MessageEntity recMsg : recMsgs) {
            IMDBManager.getInstance().updateMessageReadStatus(recMsg.getMsgId(), 1);
        }
        // Appends the rows, then sets the paging anchor if none exists yet. The chosen row is
        // checked with instanceof, because position 0 or 1 may not hold a message.
        addItem(false,recMsgs);
        scrollToBottomListItem();

        if (firstHistoryMsgIndex == -1) {
            Object firstItem = null;
            if (adapter.getCount() > 1) {
                firstItem=adapter.getItem(1);
            } else {
                firstItem=adapter.getItem(0);
            }
            if(firstItem instanceof MessageEntity) {
                MessageEntity item = (MessageEntity) firstItem;
                firstHistoryMsgIndex = item.getIndex();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mSensorDistance = event.values[0];
        Log.v("tag", "--> " + mSensorDistance + " | " + mSensor.getMaximumRange());
        // RecordManager picks the audio output from the distance compared with the sensor's
        // maximum range.
        mRecordManager.changeToMode(mSensorDistance, mSensor.getMaximumRange());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onTopRefresh() {
        // Without an anchor there is nothing to page from. Otherwise the page loads on this
        // thread, the rows go in through MSG_ON_PULL_DOWN_FINISHED, and the spinner is closed at
        // once.
        if (firstHistoryMsgIndex != -1) {
            historyMsg = null;
            historyMsg = loadHistoryMessage();
            uiHandler.sendEmptyMessage(MSG_ON_PULL_DOWN_FINISHED);
            refreshListView.onTopRefreshFinished();
        }
    }

    private void loadDoctor(String toId) {
        GetInfoEntity entity=new GetInfoEntity();
        entity.setRid(toId);
        // Asks the server for the doctor's base info by user id; while the request runs, the
        // loading view covers the page.
        httpPost(Config.getServerUrlPrefix()+"/app/v1/duser", "doctorbaseinfobyuserid", entity,DoctorGetInfoEntity.class,new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                // Runs the setup deferred in onCreate, together with the supplements that onStart
                // and onResume skipped for this entry, whatever the request's outcome.
                onCreateSupplement();
                onStartSupplement();
                onResumeSupplement();
            }

            @Override
            public void onSuccess(String code, ResponseParams<DoctorGetInfoEntity> response) {
                super.onSuccess(code, response);
                // Only the code "000" is taken as success; any other code shows the server's
                // message and leaves the intent's values as they are.
                if ("000".equals(response.getCode())) {
                    setContent(response.getObj());
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
    }


    private void setContent(DoctorGetInfoEntity obj){
        // The portrait and the name come from the response (a push carries the sender's id, not
        // always his name), and so does the doctor that 医生信息 opens; the session values still
        // come from the intent.
        doctorPortrait=obj.getPhoto();
        // An empty name in the response keeps the name from the intent.
        if (!TextUtils.isEmpty(obj.getName())) {
            doctorName = obj.getName();
        }
        entity = new FriendShowItemEntity();
        entity.setRid(obj.getRid());
        entity.setDoctoruserid(obj.getDoctoruserid());
        entity.setName(doctorName);
        entity.setPhoto(doctorPortrait);
    }
}
