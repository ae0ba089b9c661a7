/*
 * Group chat screen that shows a team's stored message history and sends text, emoji, image, video
 * and voice messages to the group through the IM message manager. onCreate finds the group in one
 * of two ways: from a serialized TeamItem in the intent, or from a group id that
 * loadInitDataFromService resolves on the server, in which case the create, start and resume steps
 * are deferred until that request finishes. History is read from the local IM database in pages of
 * MSG_LIMIT_COUNT, with firstHistoryMsgIndex as the paging cursor, and unread messages are popped
 * from the unread queue for sessionId. IM callbacks and list updates go through uiHandler's
 * callback. Voice recording is driven by the press, move and lock flags together with
 * recordRunnable, which ticks every 150 ms and reports to recordHandler.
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
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.IMNotificationManager;
import com.torbevio.im.IMUnreadMessageManager;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.team.TeamHome;
import com.peldenia.dt.entities.team.TeamItem;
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

/**
 * Serves as the click listener for the input-bar buttons, the IM receive and send callback target,
 * the proximity-sensor listener, the list's pull-from-top listener and the EasyPermissions
 * callback, so registration and unregistration of each role follow the activity lifecycle.
 */
public class GroupChatActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnTouchListener,
        IMMessageManager.OnIMMessageListener, IMMessageManager.OnMessageHandlerCallback
        , SensorEventListener, TopAutoRefreshListView.OnTopRefreshListener,EasyPermissions.PermissionCallbacks {

    /**
     * Keys written only by buildArgs; onCreate reads the group from the "team" extra, and
     * ARG_TEAM_HOME_ENTITY is the key read from a TEAM_PREVIEW result.
     */
    public static final String ARG_SESSION_ID = "arg_session_id";
    public static final String ARG_TO_ID = "arg_to_id";
    public static final String ARG_DOCTOR_NAME = "arg_doctor_name";
    public static final String ARG_DOCTOR_PORTRAIT = "arg_doctor_portrait";
    public static final String ARG_ENTITY = "arg_entity";
    public static final String ARG_TEAM_HOME_ENTITY="arg_team_home_entity";

    /**
     * IS_FROM selects how onCreate finds the group: FROM_NORMAL_BUNDLE, the default, reads a
     * serialized TeamItem; any other value takes the notice path and reads the GROUP_ID string
     * instead.
     */
    public static final String IS_FROM ="IS_FROM";
    public static final String GROUP_ID = "GROUP_ID";
    public static final int FROM_NORMAL_BUNDLE =0x100B;
    public static final int FROM_NOTICE = 0x100A;

    private static final String TAG = GroupChatActivity.class.getSimpleName();

    /**
     * Team types switched on in showGroupSelectedWindow to choose which popup menu is shown; type
     * 4 is also handled there as a literal.
     */
    public static final int GROUP_TYPE_NORAML=1;
    public static final int GROUP_TYPE_VISIT=2;
    public static final int GROUP_TYPE_CONSULT=3;

    /**
     * Decides whether the setup helpers run directly from the lifecycle methods or only after the
     * server lookup in loadInitDataFromService.
     */
    private int isFromWhere =FROM_NORMAL_BUNDLE;


    private static final int REQ_CODE_DOCTOR_INFO = 0x33;
    /**
     * Result code from the team screen; onActivityResult echoes RESULT_OK to this activity's
     * caller and finishes.
     */
    public static final int REQ_CODE_QUIT_TEAM = 0x34;//退出群组


    /**
     * Message what-codes for uiHandler's callback; they must stay distinct from
     * MSG_UPDATE_MSG_SEND_STATUS, MSG_HANDLE_OFFLINE_MESSAGE, MSG_HANDLE_NEW_MESSAGE and
     * MSG_ON_PULL_DOWN_FINISHED, which are declared further down.
     */
    private static final int MSG_LOAD_FIRST = 5;

    /**
     * Permission request codes: the camera and video codes are matched in onPermissionsGranted,
     * and RC_SET_PERM is the request code used when opening the app's settings page.
     */
    private static final int RC_CAMERA_PERM = 0x1f;
    private static final int RC_VIDEO_PERM = 0x20;
    private static final int RC_SET_PERM = 0x25;


    private TopAutoRefreshListView refreshListView;
    private View netStateLayout;
    /**
     * Seconds of the current recording, advanced by 0.15 on each 150 ms tick of recordRunnable and
     * reset to zero on each new press and after each send.
     */
    private float recodeTime = 0.0f;
    /**
     * Latest microphone amplitude, mapped to a volume image by setDialogImage.
     */
    private double voiceValue = 0;
    /**
     * Y position of the finger at ACTION_DOWN; ACTION_MOVE compares against it to detect the
     * upward cancel gesture.
     */
    private float downY;
    /**
     * True while the finger is more than 150 px above downY; releasing in that state cancels the
     * recording instead of sending it.
     */
    private boolean moveState = false;
    /**
     * True while a recording press is active; it is set only if pressStateLock was clear at
     * ACTION_DOWN.
     */
    private boolean pressState = false;
    /**
     * Set at ACTION_DOWN and cleared 500 ms after ACTION_UP, so a new press arriving within that
     * window does not set pressState and does not start a recording.
     */
    private boolean pressStateLock = false;
    /**
     * Path of the sound file being recorded, handed to sendAudio and then cleared.
     */
    private String mAudioSavePath = null;
    private IMDBManager imdbManager;
    private RecordManager mRecordManager = null;
    private EditText messageEdit = null;
    private TextView sendBtn = null;
    private Button recordAudioBtn = null;
    private ImageView keyboardInputImg = null;
    private ImageView audioInputImg = null;
    private ImageView addPhotoBtn = null;
    private ImageView addEmoBtn = null;
    private boolean isFront;
    private EmoGridView emoGridView = null;
    private InputMethodManager inputMethodManager;
    private View addOthersPanelView = null;
    private LinearLayout mInputPanelContainer;
    private MessageTextWatcher mTextWatcher = new MessageTextWatcher();


    /**
     * Paging cursor for history: -1 means nothing is loaded yet, and otherwise it holds the index
     * of the first entity of the most recent page. It is passed to the database query as the point
     * to page back from, and onTopRefresh does nothing while it is -1.
     */
    private double firstHistoryMsgIndex = -1;
    /**
     * Last page returned by loadHistoryMessage, read later by uiHandler's callback when it handles
     * MSG_LOAD_FIRST or MSG_ON_PULL_DOWN_FINISHED.
     */
    private List<MessageEntity> historyMsg;
    /**
     * groupId with an "&" appended, e.g. rid 42 gives groupId "g42" and session "g42&"; it keys
     * the unread queue, the history query and the saved draft.
     */
    private String sessionId = "";
    /**
     * Built lazily by showVoiceDialog and dropped by sendAudio, so the next recording builds a new
     * dialog.
     */
    private Dialog mRecordDialog;
    private Thread mRecordThread;
    private ImageView mIvRecVolume;
    private TextView mTvRecordDialogTxt;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Created in onCreate with callback, so the messages posted from IM callbacks, loadFirst and
     * onTopRefresh are all handled in that switch.
     */
    public Handler uiHandler = null;
    /**
     * Keeps the "too much text" toast to one showing per crossing of MAX_TEXT_LENGTH; it is
     * cleared once the text is valid again.
     */
    private boolean textSizeLock = false;
    private TeamItem team;
    private GroupAdapter adapter = null;
    /**
     * Scrolls to the newest message on the first adapter change only, then clears isFirstLoad so
     * later changes keep the user's scroll position.
     */
    private DataSetObserver listDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (isFirstLoad) {
                scrollToBottomListItem();
                isFirstLoad = false;
            }
        }
    };
    private boolean isFirstLoad = true;
    /**
     * Touching the message list hides the emoji grid, the attachment panel and the keyboard; it
     * returns false so the list still receives the touch and scrolls.
     */
    private View.OnTouchListener refreshTouchListener = new View.OnTouchListener() {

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
    };
    /**
     * Emoji grid pages hold 20 slots, and the slot at (viewIndex + 1) * 20 acts as delete. That
     * bound is clamped to the emoji count: with 45 emojis, page 2 gives 60, clamped to 45. When
     * facesPos equals that bound, the tap deletes; otherwise the emoji's phrase is inserted.
     */
    private EmoGridView.OnEmoGridViewItemClick faceGridViewItemClick = new EmoGridView.OnEmoGridViewItemClick() {
        @Override
        public void onItemClick(int facesPos, int viewIndex) {

            // Example: on page 0 the bound is 20 and on page 1 it is 40, so facesPos 20 on page 0
            // deletes.
            int deleteId = (viewIndex + 1) * 20;
            if (deleteId > Emoparser.getInstance(GroupChatActivity.this).getResIdList().length) {
                deleteId = Emoparser.getInstance(GroupChatActivity.this).getResIdList().length;
            }
            if (deleteId == facesPos) {
                String msgContent = GroupChatActivity.this.messageEdit.getText().toString();
                if (!msgContent.isEmpty()) {
                    // Delete cuts the text back to its last "[", which removes the final emoji
                    // phrase together with anything typed after it. With no "[" the text is only
                    // re-parsed and stays the same.
                    if (msgContent.contains("[")) {
                        msgContent = msgContent.substring(0, msgContent.lastIndexOf("["));
                    }
                    // The remaining text is re-parsed into emoji spans and the cursor is moved to
                    // the end.
                    CharSequence pharse = Emoparser.getInstance(GroupChatActivity.this).emoCharsequence(msgContent);
                    GroupChatActivity.this.messageEdit.setText(pharse);
                    Editable edtable = GroupChatActivity.this.messageEdit.getText();
                    int position = edtable.length();
                    Selection.setSelection(edtable, position);
                }
            } else {
                // Maps the grid position to a resource id and then to its phrase, and turns that
                // phrase into a span for display.
                int resId = Emoparser.getInstance(GroupChatActivity.this).getResIdList()[facesPos];
                CharSequence pharse = Emoparser.getInstance(GroupChatActivity.this).getIdPhraseMap().get(resId);
                pharse = Emoparser.getInstance(GroupChatActivity.this).emoCharsequence(pharse);
                int startIndex = GroupChatActivity.this.messageEdit.getSelectionStart();
                Editable edit = GroupChatActivity.this.messageEdit.getEditableText();//获取EditText的文字
                // A cursor that is missing or at the very end appends the phrase; a cursor
                // anywhere else inserts the phrase at that position.
                if (startIndex < 0 || startIndex >= edit.length()) {
                    if (pharse != null) {
                        edit.append(pharse);
                    }
                } else {
                    if (pharse != null)
                        edit.insert(startIndex, pharse);    // 光标所在位置插入文字
                }
            }
        }
    };
    /**
     * 获取录音相对线程.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {

            // At MAX_RECORD_TIME (60) it clears pressState and asks recordHandler to stop and
            // send, and it returns without rescheduling itself.
            recodeTime += 0.15;
            if (mRecordManager.isRecording()) {
                // max record time reached, stop and send
                if (recodeTime >= GroupChatActivity.MAX_RECORD_TIME) {
                    pressState = false;
                    recordHandler.sendEmptyMessage(0);
                    return;
                }
                // update the volume indicator
                if (pressState && !moveState) {
                    // Reading the amplitude can throw while the recorder is not in a readable
                    // state; the tick then treats the volume as silence.
                    try {
                        voiceValue = mRecordManager.getAmplitude();
                    } catch (RuntimeException ex) {
                        Log.e(TAG, "RuntimeException");
                        voiceValue = 0.0;
                    }

                    // In the final ten seconds it sends a countdown: at recodeTime 52.3 the
                    // message carries 60 - 52 = 8. Before that it only refreshes the volume image.
                    if (recodeTime > 50) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = GroupChatActivity.MAX_RECORD_TIME - ((int) recodeTime);
                        recordHandler.sendMessage(msg);
                    } else {
                        recordHandler.sendEmptyMessage(1);
                    }

                }
            }
            // Reschedules itself on every tick that is not at the limit, whether or not the
            // recorder is recording, so only removeCallbacks in the touch-up handlers or in onStop
            // stops it.
            uiHandler.postDelayed(this, 150);
        }
    };
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_UPDATE_MSG_SEND_STATUS:
                    // obj carries the toast text set by onSendFailed or onSendTimeout; on success
                    // it is null and no toast is shown.
                    if (msg.obj != null) {
                        showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                    }

                    // If no history had been loaded, the cursor is taken from the adapter's second
                    // item when there is one, otherwise from its first, so that pulling down works
                    // after the first send.
                    if (firstHistoryMsgIndex == -1) {
                        MessageEntity item;
                        if (adapter.getCount() > 1) {
                            item = (MessageEntity) adapter.getItem(1);
                        } else {
                            item = (MessageEntity) adapter.getItem(0);
                        }
                        firstHistoryMsgIndex = item.getIndex();
                    }


                    adapter.notifyDataSetChanged();

                    break;
                case MSG_LOAD_FIRST:
                    // An empty first page, or one shorter than MSG_LIMIT_COUNT, means there is
                    // nothing older to load, so pull-to-refresh is switched off.
                    if (historyMsg == null || historyMsg.isEmpty()) {
                        refreshListView.setTopRefreshEnable(false);
                    } else {
                        addItems(historyMsg);
                        if (historyMsg.size() < MSG_LIMIT_COUNT) {
                            refreshListView.setTopRefreshEnable(false);
                        }
                        scrollToBottomListItem();
                    }
                    break;
                case MSG_ON_PULL_DOWN_FINISHED:
                    if (historyMsg == null || historyMsg.isEmpty()) {
                        refreshListView.setTopRefreshEnable(false);
                    } else {
                        // Older messages are prepended, and addItem returns how many time items it
                        // inserted. Selecting timeItemCount + page size keeps the row that was on
                        // top in view: 20 messages with 3 time items select position 23.
                        int timeItemCount = adapter.addItem(true, historyMsg);
                        adapter.notifyDataSetChanged();
                        refreshListView.setSelection(timeItemCount + historyMsg.size());
                        if (historyMsg.size() < MSG_LIMIT_COUNT) {
                            refreshListView.setTopRefreshEnable(false);
                        }
                    }
                    break;
                case MSG_HANDLE_OFFLINE_MESSAGE:
                    // Both unread cases pop the queued messages for this session, so each message
                    // is delivered once. Offline batches are marked read on the main thread, and
                    // new ones on a worker thread.
                    List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
                    if (msgList != null && !msgList.isEmpty()) {
                        Log.i(TAG, "DoctorChatActivity handleMessage 收到" + msgList.size() + "条未读消息");
                        handleOfflineMessage(msgList);
                    }
                    break;
                case MSG_HANDLE_NEW_MESSAGE:
                    msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
                    if (msgList != null && !msgList.isEmpty()) {
                        handleNewMessage(msgList);
                    }
                    break;
                default:
                    break;
            }
            // Returning false means the Handler's own handleMessage is also invoked after this
            // callback.
            return false;
        }
    };



    /**
     * Passes the team under "team" and sets no IS_FROM, so onCreate takes the normal path.
     */
    public static void startChatActivity(Context context, TeamItem team){
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("team", team);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the normal path the intent extras replace the restored state, so the team from the
        // launching intent is preferred over saved state; groupId becomes "g" plus the team's rid.
        Bundle args = getIntent().getExtras();
        isFromWhere = getIntent().getIntExtra(IS_FROM,FROM_NORMAL_BUNDLE);
        if(isFromWhere == FROM_NORMAL_BUNDLE){
            if (args != null){
                savedInstanceState = args;
            }
            if(savedInstanceState != null){
                team = (TeamItem) savedInstanceState.getSerializable("team");
                if (team != null) {
                    groupId = String.format("g%s", team.getRid());
                    sessionId = String.format("%s&", groupId);
                    teamname = team.getTeamname();
                }
            }

        }else{
            //通知跳转来的ID是    GROUP_ID
            String groupId =  getIntent().getStringExtra(GROUP_ID);
            // On the notice path only the group id is known, so the team is fetched from the
            // server and the rest of the setup runs in that request's onFinish.
            LogDebug.d("FROM_NOTICE ID:" + groupId);
            isFromWhere = FROM_NOTICE;
            loadInitDataFromService(groupId);


        }

        imdbManager = IMDBManager.getInstance();
        mRecordManager = RecordManager.getInstance();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // uiHandler must exist before the IM callbacks are registered, because onReceiveMessage
        // and the send callbacks post to it.
        uiHandler = new Handler(callback);
        IMMessageManager.getInstance().registerNotify(this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(this);

        //监听语音播放完成状态.
        RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {
            @Override
            public void onAudioComplete(String path) {
                adapter.stopVoicePlayAnim(path);
            }
        });

        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor feeds onSensorChanged, which lets RecordManager switch its mode
        // when the phone is near the face.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Views and the adapter must exist before onCreateSupplement, which restores the draft and
        // fills the list; the notice path calls it later from loadInitDataFromService.
        initContentView();
        if(isFromWhere== FROM_NORMAL_BUNDLE){
            onCreateSupplement();
        }


    }


    /**
     * Needs sessionId and the views to be ready. The observer is registered before loadFirst so
     * the first page triggers the scroll to the bottom, and any messages still queued are then
     * popped and appended.
     */
    private void onCreateSupplement(){
        // Falls back to the generic "conversation" title when the team has no name.
        setMyActionBarTitle(TextUtils.isEmpty(teamname) ? "会话" : teamname);
        initContent();
        regitsterObserver();
        loadFirst();
        List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
        if (msgList != null && !msgList.isEmpty()) {
            handleNewMessage(msgList);
        }
    }


    @Override
    protected View setMyContentView() {
      // Supplies the layout to the base class, which is expected to install it before
      // initContentView looks up the views.
      return LayoutInflater.from(this).inflate(R.layout.group_chat_activity, null);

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
     * Unread messages waiting for this session are popped and marked read (status 1) on a worker
     * thread. The list itself is filled from the database page, not from the popped messages.
     */
    private void loadFirst() {
        int unreadMessageCount = IMUnreadMessageManager.getInstance().getUnreadMessageCount(sessionId);
        if (unreadMessageCount > 0) {
            final List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
            if (msgList != null && !msgList.isEmpty()) {
                Log.i(TAG, "ChatActivity loadFirst: 收到 " + msgList.size() + "条未读消息");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (MessageEntity msg : msgList)
                            IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 1);
                    }
                }).start();
            }
        }
        historyMsg = null;
        historyMsg = loadHistoryMessage();
        // The page is applied in uiHandler's callback on the next loop pass rather than here.
        uiHandler.sendEmptyMessage(MSG_LOAD_FIRST);
    }

    /**
     * While the chat is in front, notifications are cleared and suppressed for this page; onStop
     * turns them back on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isFront = true;
        IMNotificationManager.getInstances(this).cancelAll();
        IMChatManager.getInstance().setShowNotifyOnPage(false);
        if(isFromWhere==FROM_NORMAL_BUNDLE){
            onStartSupplement();
        }
    }


    /**
     * Picks up messages that arrived while the activity was stopped, since onReceiveMessage only
     * posts while it is registered.
     */
    private void onStartSupplement(){
        List<MessageEntity> msgList = IMUnreadMessageManager.getInstance().pop(sessionId);
        if (msgList != null && !msgList.isEmpty()) {
            handleNewMessage(msgList);
        }
    }

    /**
     * The earphone receiver and proximity listener are registered here and released in onPause, so
     * each registration is paired with one removal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mRecordManager != null) {
            mRecordManager.registEarphoneReceiver(this);
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        if(isFromWhere== FROM_NORMAL_BUNDLE){
            onResumeSupplement();

        }
    }


    /**
     * Empty hook; the notice path still calls it from onFinish alongside the other supplements.
     */
    private void onResumeSupplement(){}


    @Override
    protected void onPause() {
        super.onPause();
        if (mRecordManager != null) {
            mRecordManager.unregistEarphoneReceiver(this);
        }
        mSensorManager.unregisterListener(this);
    }

    /**
     * Leaving mid-press would strand the recording, so onStop cancels it, resets the press flags
     * and the ticker so the next press starts clean, and stops any voice playback.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mRecordThread != null) {
            mRecordThread.interrupt();
            mRecordManager.cancelRecord();
        }
        if (pressState) {
            pressState = false;
            moveState = false;
            pressStateLock = false;
            uiHandler.removeCallbacks(recordRunnable);
            if (mRecordDialog != null && mRecordDialog.isShowing()) {
                mRecordDialog.dismiss();
            }
            if (mRecordManager.isRecording()) {
                mRecordManager.cancelRecord();
            }
        }
        if (mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
        }
        isFront = false;
        IMChatManager.getInstance().setShowNotifyOnPage(true);
    }

    /**
     * Unregisters from the IM manager, audio listener and adapter before teardown, and clears both
     * handlers so queued messages and delayed runnables do not touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        IMMessageManager.getInstance().unRegisterNotify(GroupChatActivity.this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(null);
        RecordManager.getInstance().removeOnAudioCompleteListener();
        unRegisterObserver();
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        recordHandler.removeCallbacksAndMessages(null);
    }


    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.select_photo_btn:
                selectPicFromAlbum();
                break;
            case R.id.take_photo_btn:
                requestOpenCamera();
                break;
            case R.id.take_video_btn:
                requestOpenVideo();
                break;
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
            case R.id.message_text:
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                emoGridView.setVisibility(View.GONE);
                break;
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
            case R.id.send_message_btn:
                sendText();
                break;
            case R.id.show_add_photo_btn:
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case REQ_CODE_TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    // The recorder returns the output path in this extra; a clip whose duration is
                    // under 1 gets a "video too short" toast and is not sent.
                    String uri = data.getStringExtra("com.jmolsmobile.extraoutputfilename");
                    int time = VideoUtil.getDuration(uri);
                    if (time < 1) {
                        showToast("录制的视频太短!", Toast.LENGTH_SHORT);
                        break;
                    }
                    Bitmap thumbnail = VideoUtil.getThumbnail(uri);
                    sendVideo(uri, time, thumbnail);
                }
                break;
            case REQ_CODE_TAKE_PHOTO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Uses the path stored when the camera was launched, because the camera result
                    // carries no path.
                    sendImage(cameraPhotoPath);
                }
                break;

            case REQ_CODE_DOCTOR_INFO:
                if (resultCode == RESULT_OK && data != null) {
                    // Closes the chat when the detail screen reports that the group was deleted.
                    boolean isDeleteOK = data.getBooleanExtra("DELETE_OK", false);
                    if (isDeleteOK) {
                        finish();
                    }
                }
                break;
            case REQ_CODE_QUIT_TEAM:
                if (resultCode == RESULT_OK) {
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
                break;
            case MODIFY_TEAM_NAME:
                if (resultCode == RESULT_OK && data != null) {
                    String teamName = data.getStringExtra("reqTeamName");
                    if (team != null) {
                        team.setTeamname(teamName);
                    }
                    setMyActionBarTitle(teamName);
                }
                break;
            case MODIFY_TEAM_DES:
                // The description, photo, background and price results are applied whenever data
                // is present, without checking resultCode.
                if (data != null) {
                    String teamDes = data.getStringExtra("reqTeamDes");
                    if (team != null) {
                        team.setDesc(teamDes);
                    }
                }
                break;
            case MODIFY_TEAM_PHOTO:
                if (data != null) {
                    String teamAvatar = data.getStringExtra("argTeamAvatar");
                    if (team != null) {
                        team.setPname(teamAvatar);
                    }
                }
                break;
            case MODIFY_TEAM_BACKGROUD:
                if (data != null) {
                    String teamBackground = data.getStringExtra("req_team_background");
                    if (team != null) {
                        team.setBackground(teamBackground);
                    }
                }
                break;
            case TEAM_PREVIEW:
                if (data != null) {
                    TeamHome entity = (TeamHome) data.getSerializableExtra(ARG_TEAM_HOME_ENTITY);
                    if (entity != null) {
                        teamname = entity.name;
                        team.setTeamname(entity.name);
                        setMyActionBarTitle(teamname);
                        team.setBackground(entity.background);
                        team.setDesc(entity.desc);
                    }
                }
                break;
            case MODIFY_TEAM_INFO:
                if (resultCode == RESULT_OK && data != null) {
                    // Replaces the whole team object and refreshes the title, with the same
                    // fallback as onCreateSupplement.
                    TeamItem teamItem = (TeamItem) data.getExtras().getSerializable("team");
                    if (teamItem != null) {
                        team = teamItem;
                        teamname = team.teamname;
                        setMyActionBarTitle(TextUtils.isEmpty(teamname) ? "会话" : teamname);
                    }
                }
                break;
            case ACTIVITY_MODIFY_TEAM_PRICE:
                if (data != null) {
                    String modifyTeamPrice = data.getStringExtra("arg_team_price");
                    team.setPrice(modifyTeamPrice);
                }
                break;

            case PickConfig.PICK_REQUEST_CODE:
                // The picker returns paths in a string list; only the first one is sent, and an
                // empty result returns early.
                if (data == null)
                    return;
                ArrayList<String> pick = data.getStringArrayListExtra("extra_string_array_list");
                if (pick == null || pick.size() < 1) {
                    return;
                }
                LogDebug.d(pick.get(0));
                sendImage(pick.get(0));
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        saveDraftsMessage();
        back();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recodeTime = 0.0f;
                    downY = event.getY();
                    if (!pressStateLock) {
                        pressState = true;
                        pressStateLock = true;
                    }
                    v.setPressed(true);
                    File audioFile = StorageUtil.getSoundFile(getApplicationContext());//文件夹录音
                    if (pressState && audioFile != null) {
                        mAudioSavePath = audioFile.getAbsolutePath();
                        mRecordManager.startRecord(mAudioSavePath);
                        uiHandler.postDelayed(recordRunnable, 150);
                        showVoiceDialog(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The lock is released 500 ms after lifting, which blocks a quick second press
                    // from starting a new recording too soon.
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
                        voiceValue = 0;
                        if (!moveState) {
                            // Under one second the file is discarded and "too short" is shown for
                            // 1 s. Otherwise the length is truncated to whole seconds, so 3.45 s
                            // is sent as 3.
                            if (recodeTime < 1f) {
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
                                recodeTime = 0;
                            }
                        } else {
                            mRecordManager.cancelRecord();
                        }
                        moveState = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // slide up and cancel record
                    if (pressStateLock && pressState) {
                        float moveY = event.getY();

                        // Y grows downward, so a difference below -150 means the finger is more
                        // than 150 px above where it went down.
                        if (moveY - downY < -150) {
                            moveState = true;
                            showVoiceDialog(1);
                        } else {
                            moveState = false;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtils.makeText(this, "录音权限被禁用，请在设置中开打权限!");
        }

        return false;
    }


    private void sendText() {
        // Only text of at most MAX_TEXT_LENGTH characters is sent, and longer text stays in the
        // box. The message is appended to the list before the network send, and its state is
        // updated later through onSendSuccess, onSendFailed or onSendTimeout.
        String content = messageEdit.getText().toString();
        if (content.length() <= GroupChatActivity.MAX_TEXT_LENGTH) {
            MessageEntity msg = IMMessageUtil.obtainGroupTextMessage(GroupChatActivity.this, groupId, "", content);
            if (msg != null) {
                addItem(msg);
                messageEdit.setText("");
                scrollToBottomListItem();
                IMMessageManager.getInstance().sendText(msg);
            }
            // Clearing the box first makes this remove the stored draft.
            saveDraftsMessage();
        }
    }


    private void sendImage(String path) {
        // Like the other senders, it shows the message in the list at once and hands it to the IM
        // manager with false as the second argument.
        MessageEntity messageEntity = IMMessageUtil.obtainGroupImageMessage(GroupChatActivity.this, groupId, "", path, "");
        if (messageEntity != null) {
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            IMMessageManager.getInstance().sendImage(messageEntity, false);
        }
    }

    /**
     * Copies the stream to outFile in 4 KB chunks and returns true only after the whole copy is
     * written and flushed. Any IOException returns false. The output stream is closed here; the
     * input stream is left to the caller.
     */
    private boolean write2SDCard(File outFile, InputStream inputStream) {
        boolean flag = false;
        OutputStream output = null;
        try {
            output = new FileOutputStream(outFile);
            byte buffer[] = new byte[4 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    private void sendVideo(String path, int time, Bitmap cover) {


        // A null thumbnail, or a failure to write it, shows a "send failed" toast and sends
        // nothing.
        if (cover == null) {
            showToast("发送失败...", Toast.LENGTH_SHORT);
        } else {
            File outFile = StorageUtil.getTempFile(getApplicationContext());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; the PNG bytes are written to
            // a temp file whose path travels with the message.
            cover.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            boolean flag = write2SDCard(outFile, isBm);
            if (!flag) {
                showToast("发送失败...", Toast.LENGTH_SHORT);
            } else {
                MessageEntity messageEntity = IMMessageUtil.obtainGroupVideoMessage(GroupChatActivity.this, groupId, "", path, "", time, cover, outFile.getAbsolutePath());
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

        // Dismissing and discarding the dialog here makes showVoiceDialog build a new one for the
        // next recording.
        if (mRecordDialog != null) {
            mRecordDialog.dismiss();
            mRecordDialog = null;
        }

        // time is whole seconds, already truncated by the caller.
        MessageEntity messageEntity = IMMessageUtil.obtainGroupAudioMessage(GroupChatActivity.this, groupId, "", path, "", time);
        if (messageEntity != null) {
            addItem(messageEntity);
            scrollToBottomListItem();
            messageEntity.setPath(path);
            messageEntity.setPlayTime(time);
            IMMessageManager.getInstance().sendAudio(messageEntity, false);
        }

    }


    private void setDialogImage() {
        // Maps amplitude to nine image steps, e.g. 1500 falls in 1200 to 1800 and shows image 03.
        // A value exactly on a bound, such as 600 or 1200, matches no branch and leaves the
        // previous image.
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

    /**
     * flag 0 shows the recording state, 1 the red cancel state after sliding up, and 2 the
     * "recording too short" state; any other flag only re-shows the dialog as it was.
     */
    private void showVoiceDialog(int flag) {
        // build a dialog
        if (mRecordDialog == null) {
            // The dialog and its two views are built once and reused until sendAudio clears the
            // dialog.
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

        if (mRecordDialog instanceof Dialog) {
            VdsAgent.showDialog(mRecordDialog);
        } else {
            mRecordDialog.show();
        }

    }

    private void initContentView() {
        setMyImageViewRight(R.drawable.ic_common_more);
        // The adapter starts with an empty LinkedList; history and new messages are added later
        // through addItem and addItems.
        refreshListView = (TopAutoRefreshListView) findViewById(R.id.message_list);
        refreshListView.setCacheColorHint(Color.WHITE);
        refreshListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshListView.setDivider(null);
        refreshListView.setOnTouchListener(refreshTouchListener);
        refreshListView.setOnTopRefreshListener(this);


        adapter = new GroupAdapter(new LinkedList<Object>(), this, mRecordManager);

        refreshListView.setAdapter(adapter);
        emoGridView = (EmoGridView) findViewById(R.id.emo_gridview);
        emoGridView.setOnEmoGridViewItemClick(faceGridViewItemClick);
        emoGridView.setAdapter();

        mInputPanelContainer = (LinearLayout) findViewById(R.id.panel_container);
        sendBtn = (TextView) findViewById(R.id.send_message_btn);
        // The send, camera, video and album views get their own listeners here, which replace any
        // earlier listener set on those views.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                sendText();
            }
        });

        recordAudioBtn = (Button) findViewById(R.id.record_voice_btn);
        // Same hold-to-talk gesture as the activity's onTouch, attached to the record button that
        // voice_btn reveals.
        recordAudioBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            recodeTime = 0.0f;
                            downY = event.getY();
                            if (!pressStateLock) {
                                pressState = true;
                                pressStateLock = true;
                            }
                            v.setPressed(true);
                            File audioFile = StorageUtil.getSoundFile(getApplicationContext());//文件夹录音
                            if (pressState && audioFile != null) {
                                mAudioSavePath = audioFile.getAbsolutePath();
                                mRecordManager.startRecord(mAudioSavePath);
                                uiHandler.postDelayed(recordRunnable, 150);
                                showVoiceDialog(0);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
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
                                voiceValue = 0;
                                if (!moveState) {
                                    if (recodeTime < 1f) {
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
                                        sendAudio(mAudioSavePath, ((int) recodeTime));
                                        mAudioSavePath = null;
                                        recodeTime = 0;
                                    }
                                } else {
                                    mRecordManager.cancelRecord();
                                }
                                moveState = false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // slide up and cancel record
                            if (pressStateLock && pressState) {
                                float moveY = event.getY();

                                if (moveY - downY < -150) {
                                    moveState = true;
                                    showVoiceDialog(1);
                                } else {
                                    moveState = false;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.makeText(v.getContext(), "录音权限被禁用，请在设置中开打权限!");
                }
                return false;
            }
        });
        audioInputImg = (ImageView) findViewById(R.id.voice_btn);
        audioInputImg.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.message_text);
        // Gaining focus closes the emoji grid and the attachment panel so the keyboard takes their
        // place.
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
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                emoGridView.setVisibility(View.GONE);
            }
        });

        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forces the keyboard open. When that succeeds, the panels are closed and the list
                // scrolls to the bottom after 400 ms, once the keyboard has resized the layout. It
                // returns false so the edit text still places the cursor.
                boolean bool = inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                if (bool) {
                    if (emoGridView.getVisibility() == View.VISIBLE) {
                        emoGridView.setVisibility(View.GONE);
                    }
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottomListItem();
                        }
                    }, 400);
                }

                return false;
            }
        });
        messageEdit.addTextChangedListener(mTextWatcher);
        keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
        keyboardInputImg.setOnClickListener(this);

        addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
        addPhotoBtn.setOnClickListener(this);

        addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);
        addEmoBtn.setOnClickListener(this);
        addOthersPanelView = findViewById(R.id.add_others_panel);
        View takePhotoBtn = findViewById(R.id.take_photo_btn);
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                requestOpenCamera();
            }
        });
        View takeVideoBtn = findViewById(R.id.take_video_btn);
        takeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                requestOpenVideo();
            }
        });

        View takeCameraBtn = findViewById(R.id.select_photo_btn);
        takeCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                selectPicFromAlbum();
            }
        });
        netStateLayout = findViewById(R.id.net_state_layout);


    }

    @Override
    public void clickMyLeftView() {
        saveDraftsMessage();
        back();
    }

    /**
     * Drafts are stored per session under "drafts:" plus sessionId; empty text removes the key
     * instead of storing an empty string.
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
        super.clickMyRightView();
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        showGroupSelectedWindow(getImageViewRight());
    }

    /**
     * Chooses the popup by team type and shows it below the anchor, shifted left by the popup
     * width plus 16 dp minus the action-bar height. With width 300 px, density 3 and bar height
     * 168 px: 300 + 48 - 168 = 180, so xoff is -180.
     */
    private void showGroupSelectedWindow(View v) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Type 1 opens the visit popup, 2 the consult popup, 3 the normal popup and 4 the
        // consultation popup; any other type shows nothing.
        switch (team.getTeamType()) {
            case GROUP_TYPE_NORAML:
                GroupVisitPopWindow groupVisitPowWindow = new GroupVisitPopWindow(this, team);
                groupVisitPowWindow.update();
                int visitShift = (int) (groupVisitPowWindow.getWidth() + 16 * dm.density - getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                int visitXoff = -visitShift;
                if (groupVisitPowWindow instanceof PopupWindow) {
                    VdsAgent.showAsDropDown((PopupWindow) groupVisitPowWindow, v, visitXoff, 0);
                } else {
                    groupVisitPowWindow.showAsDropDown(v, visitXoff, 0);
                }
                break;
            case GROUP_TYPE_VISIT:
                GroupConsultPopWindow groupPowWindow = new GroupConsultPopWindow(this, team);
                groupPowWindow.update();
                int consultShift = (int) (groupPowWindow.getWidth() + 16 * dm.density - getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                int consultXoff = -consultShift;
                if (groupPowWindow instanceof PopupWindow) {
                    VdsAgent.showAsDropDown((PopupWindow) groupPowWindow, v, consultXoff, 0);
                } else {
                    groupPowWindow.showAsDropDown(v, consultXoff, 0);
                }
                break;

            case GROUP_TYPE_CONSULT:

                GroupNormalPopWindow groupNormalPopWindow = new GroupNormalPopWindow(this, team);
                groupNormalPopWindow.update();
                int normalShift = (int) (groupNormalPopWindow.getWidth() + 16 * dm.density - getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                int normalXoff = -normalShift;
                if (groupNormalPopWindow instanceof PopupWindow) {
                    VdsAgent.showAsDropDown((PopupWindow) groupNormalPopWindow, v, normalXoff, 0);
                } else {
                    groupNormalPopWindow.showAsDropDown(v, normalXoff, 0);
                }

                break;
            case 4:
                ConsultationPopWindow consultationPopWindow = new ConsultationPopWindow(this, team);
                consultationPopWindow.update();
                int consultationShift = (int) (consultationPopWindow.getWidth() + 16 * dm.density - getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                int consultationXoff = -consultationShift;
                if (consultationPopWindow instanceof PopupWindow) {
                    VdsAgent.showAsDropDown((PopupWindow) consultationPopWindow, v, consultationXoff, 0);
                } else {
                    consultationPopWindow.showAsDropDown(v, consultationXoff, 0);
                }
                break;
            default:
                break;
        }

    }


    @Override
    protected void actionWhenConnectChanged(boolean isConnected) {
        super.actionWhenConnectChanged(isConnected);
        netStateLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }


    private void initContent() {
        // Setting the draft text fires MessageTextWatcher, so the send button appears for a
        // restored draft.
        mInputPanelContainer.setVisibility(View.VISIBLE);
        setDraftsMessage();
    }

    private void setDraftsMessage() {
        String drafts = PrefUtils.getString(this, "drafts:" + sessionId);
        if (!TextUtils.isEmpty(drafts)) {
            messageEdit.setText(drafts);
        }
    }


    private void requestOpenCamera() {
        // With the permission already granted the camera opens at once; otherwise the request
        // result comes back through onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA)) {
            selectPicFromCamera();
        } else {
            EasyPermissions.requestPermissions(this, "获取拍照权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);

        }
    }

    private void requestOpenVideo() {
        // Video needs camera, microphone and storage permissions together; if any is missing, all
        // three are requested under RC_VIDEO_PERM.
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            selectPicFromVideo();
        } else {
            EasyPermissions.requestPermissions(this, "获取录制视频权限", RC_VIDEO_PERM, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_CAMERA_PERM) {

            selectPicFromCamera();
        } else if (requestCode == RC_VIDEO_PERM) {

            selectPicFromVideo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Snackbar.make(getMyContentView(), "前往设置打开权限", Snackbar.LENGTH_SHORT).setAction("前往设置", new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                localIntent.setData(uri);
                startActivityForResult(localIntent, RC_SET_PERM);

            }
        }).show();
    }

    /**
     * Path returned when the camera is launched, read back when REQ_CODE_TAKE_PHOTO_FROM_CAMERA
     * returns.
     */
    private String cameraPhotoPath;

    private void selectPicFromCamera() {
        cameraPhotoPath = ActivityUtils.startTakePicActivity(GroupChatActivity.this, REQ_CODE_TAKE_PHOTO_FROM_CAMERA);
    }

    private void selectPicFromVideo() {
        // Records into a fresh video file; the path actually recorded is read from the result
        // extra in onActivityResult.
        ActivityUtils.startVideoCaptureActivity(this, 30, StorageUtil.getVideoFile(this).getAbsolutePath(), REQ_CODE_TAKE_VIDEO);
    }

    private void selectPicFromAlbum() {
        // Single-pick picker with three columns; its result arrives under
        // PickConfig.PICK_REQUEST_CODE.
        new PickConfig.Builder(this)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .spanCount(3)
                .toolbarColor(R.color.colorPrimary)
                .build();

    }

    private String getPathFromUri(Uri selectedImage) {
        String picturePath = null;


        // Reads the "_data" column of the first row. A null path or the literal string "null"
        // gives null. With no cursor, the URI's path is used if a file exists there.
        Cursor cursor = getContentResolver().query(
                selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath != null && !picturePath.equals("null")) {
                return picturePath;
            } else {
                return null;
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        return picturePath;
    }


    private void scrollToBottomListItem() {
        if (refreshListView != null) {
            // Posted so the selection is applied after the adapter change has been processed on
            // the main thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setSelection(adapter.getCount());
                }
            });
        }
    }


    /**
     * Adds each message and then notifies once, so the list redraws once per batch.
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

    /**
     * fromStart true prepends, as when paging older history; false appends new messages.
     */
    private void addItem(boolean fromStart, List<MessageEntity> historyMsgInfo) {
        adapter.addItem(fromStart, historyMsgInfo);
        adapter.notifyDataSetChanged();
    }

    private void updateMsgSendStatus(String oldMsgId, MessageEntity msg, int status) {
        // Only the message and status reach the adapter; oldMsgId is not used.
        adapter.updateMessageSendState(msg, status);
    }

    /**
     * Builds a one-to-one chat bundle whose session id is the doctor's user id followed by "&".
     */
    public static Bundle buildArgs(FriendShowItemEntity entity) {
        Bundle args = new Bundle();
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

    }


    @Override
    public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
        uiHandler.sendEmptyMessage(MSG_HANDLE_NEW_MESSAGE);
    }

    @Override
    public void onPollMessage(boolean hasOfflineMessage) {
        if (hasOfflineMessage) uiHandler.sendEmptyMessage(MSG_HANDLE_OFFLINE_MESSAGE);
    }

    /**
     * MAX_RECORD_TIME is in the same seconds as recodeTime; MAX_TEXT_LENGTH bounds both sendText
     * and the send-button state.
     */
    private static final int MAX_RECORD_TIME = 60;
    private static final int MIN_RECORD_TIME = 1;
    private static final int MAX_TEXT_LENGTH = 1000;

    /**
     * Request codes 1000 to 1005 for the team edit screens, each one more than MODIFY_TEAM_NAME.
     */
    public static final int MODIFY_TEAM_NAME = 0x3e8;
    public static final int MODIFY_TEAM_DES = MODIFY_TEAM_NAME + 1;
    public static final int MODIFY_TEAM_PHOTO = MODIFY_TEAM_NAME + 2;
    public static final int MODIFY_TEAM_BACKGROUD = MODIFY_TEAM_NAME + 3;
    public static final int TEAM_PREVIEW = MODIFY_TEAM_NAME + 4;  //跳转到群详情标识
    public static final int MODIFY_TEAM_INFO = MODIFY_TEAM_NAME + 5;
    /**
     * Page size for history queries; a page shorter than this ends pull-to-refresh.
     */
    private static final int MSG_LIMIT_COUNT = 20;
    private static final int MSG_UPDATE_MSG_SEND_STATUS = 0x01;
    private static final int MSG_HANDLE_OFFLINE_MESSAGE = 17;
    /**
     * Works out to 16, which keeps it distinct from the other uiHandler what-codes (1, 5, 17 and
     * 18).
     */
    private static final int MSG_ON_PULL_DOWN_FINISHED = MSG_LIMIT_COUNT - 4;
    private static final int MSG_HANDLE_NEW_MESSAGE = 18;
    private static final int REQ_CODE_TAKE_PHOTO_FROM_CAMERA = 0x31;
    public static final int ACTIVITY_MODIFY_TEAM_PRICE = 3000;
    private static final int REQ_CODE_TAKE_VIDEO = 0x30;//记录视频


    /**
     * "g" plus the team rid; used when building outgoing group messages.
     */
    private String groupId;
    private String teamname;



     private class MessageTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                    Toast toast = Toast.makeText(GroupChatActivity.this.getBaseContext(),
                            "对不起，你输入的文字过多，超过了" + MAX_TEXT_LENGTH, Toast.LENGTH_SHORT);
                    if(toast instanceof Toast){
                        VdsAgent.showToast(toast);
                    }else{
                        toast.show();
                    }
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
     * Built on the thread that creates the activity, so it runs on the main thread. what 0 stops
     * and sends at the time limit, 1 refreshes the volume image, and 2 also shows the "you can
     * still speak N seconds" countdown.
     */
    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRecordManager.stopRecord();
                    sendAudio(mAudioSavePath, (int) recodeTime);
                    mAudioSavePath = null;
                    recodeTime = 0.0f;
                    break;
                case 1:
                    setDialogImage();
                    break;
                case 2:
                    setDialogImage();
                    mTvRecordDialogTxt.setText(String.format("您还可以说%s秒", msg.obj));
                    break;
            }
        }
    };


    private List<MessageEntity> loadHistoryMessage() {
        // Reads up to MSG_LIMIT_COUNT group messages for the logged-in user before the cursor,
        // then moves the cursor to the index of the first entity returned; an empty or null result
        // leaves the cursor unchanged.
        List<MessageEntity> messageEntities = imdbManager.queryGroupHistoryMessage(CacheManager.getInstance().getLoginUserId(), sessionId, 0, MSG_LIMIT_COUNT, firstHistoryMsgIndex);
        if (messageEntities != null && !messageEntities.isEmpty()) {
            firstHistoryMsgIndex = messageEntities.get(0).getIndex();
        }

        return messageEntities;
    }


    private void back() {
        inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

        // If the caller passed req_click_item, it is returned with RESULT_OK so the caller can
        // tell which item opened this chat.
        int clickItem = getIntent().getIntExtra("req_click_item", -1);

        if (clickItem != -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("req_click_item", clickItem);
            setResult(RESULT_OK, resultIntent);
        }

        finish();
    }


    private void handleOfflineMessage(List<MessageEntity> recMsgList) {
        //下面是更新数据库状态.
        for (MessageEntity recMsg : recMsgList) {
            IMDBManager.getInstance().updateMessageReadStatus(recMsg.getMsgId(), 1);
        }

        //然后下面是更新界面.
        addItems(recMsgList);
        scrollToBottomListItem();
    }

    private void handleNewMessage(final List<MessageEntity> recMsgs) {
        // The read-status writes run on a worker thread, while the list update stays on the
        // calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (MessageEntity msg : recMsgs)
                    IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 1);
            }
        }).start();
        addItem(false, recMsgs);
        scrollToBottomListItem();
        // If there was no history, the cursor is seeded from the adapter (its second item, or its
        // first when only one exists) so that pulling down can page back from there.
        if (firstHistoryMsgIndex == -1) {
            MessageEntity item;
            if (adapter.getCount() > 1) {
                item = (MessageEntity) adapter.getItem(1);
            } else {
                item = (MessageEntity) adapter.getItem(0);
            }
            firstHistoryMsgIndex = item.getIndex();
        }
    }


    @Override
    public void onSendSuccess(String originalId, MessageEntity msg) {
        // Updates the adapter with status 18 on the calling thread, then has uiHandler refresh the
        // list without a toast.
        updateMsgSendStatus(originalId, msg, 18);
        uiHandler.sendEmptyMessage(MSG_UPDATE_MSG_SEND_STATUS);
    }


    @Override
    public void onSendFailed(MessageEntity msg, Throwable throwable) {

        // Marks the message with status 19 and passes "send failed" as the toast text for
        // uiHandler's callback.
        updateMsgSendStatus(msg.getMsgId(), msg, 19);
        Log.e(TAG, "ChatActivity onSendFailed:" + throwable);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送失败";
        uiHandler.sendMessage(message);
    }


    @Override
    public void onSendTimeout(MessageEntity msg) {
        // Same as onSendFailed but with "send timed out" as the toast text.
        updateMsgSendStatus(msg.getMsgId(), msg, 19);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_MSG_SEND_STATUS);
        message.obj = "发送超时";
        uiHandler.sendMessage(message);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The distance reading and the sensor's maximum range are passed to RecordManager, which
        // decides the audio mode.
        float mSensorDistance = sensorEvent.values[0];
        Log.v("tag", String.format("--> %s | %s", mSensorDistance, mSensor.getMaximumRange()));
        mRecordManager.changeToMode(mSensorDistance, mSensor.getMaximumRange());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust playback through RecordManager, and the event still goes to super so
        // the default handling also runs.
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
        if (firstHistoryMsgIndex != -1) {
            historyMsg = null;
            historyMsg = loadHistoryMessage();
            uiHandler.sendEmptyMessage(MSG_ON_PULL_DOWN_FINISHED);
            refreshListView.onTopRefreshFinished();
        }
    }


    private void loadInitDataFromService(String groupId) {
        // Removes every "g" from the id to get the rid, e.g. "g42" becomes "42", and posts it as
        // "rid" to the team endpoint.
        String rid = groupId.replace("g", "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rid", rid);

        Type type = new TypeToken<TeamItem>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteambaseinfo",
                hashMap,
                type,
                new HttpResponseHandler<ResponseParams<TeamItem>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    // Runs the create, start and resume steps deferred from the notice path; they
                    // rely on groupId and sessionId having been set by
                    // initDataFromGroupItemResult.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                        onCreateSupplement();
                        onStartSupplement();
                        onResumeSupplement();
                    }

                    @Override
                    public void onSuccess(ResponseParams<TeamItem> data) {
                        super.onSuccess(data);
                        // Only code "000" is treated as success; any other code closes the screen
                        // and shows the server's message.
                        if (data.getCode().equals("000")) {
                            initDataFromGroupItemResult(data.getObj());
                        } else {
                            finish();
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                        finish();
                    }
                });

    }


    /**
     * A null team closes the screen with a "system error" toast; otherwise the team, group id,
     * session id and name are derived the same way onCreate derives them on the normal path.
     */
    private void initDataFromGroupItemResult(TeamItem team) {
        if (team == null) {
            ToastUtils.makeText(getApplicationContext(), "系统异常！");
            finish();
        } else {
            this.team = team;
            groupId = "g" + team.getRid();
            sessionId = groupId + "&";
            teamname = team.getTeamname();

        }
    }

}
