/*
 * Backs a chat list view with one mixed list of rows: message entities, time-title markers, system
 * messages and marker strings. Batches of messages enter through the addItem overloads. These keep
 * only the accepted message types, skip duplicates, apply withdrawal notices and insert a
 * time-title row wherever IMDateUtil says a time gap needs one. getItemViewType classifies each
 * row from its display type, sender and payload, and getView inflates or reuses a layout for that
 * type and binds it through a per-type handler. Click listeners download audio or video on demand,
 * store the local path on the entity and in the database, and then play it. Audio playback state
 * lives in playMsgId, mPlayingPath and the path-to-animation map, so each redraw animates only the
 * playing row.
 */
package com.peldenia.dt.pages.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.chat.OnMessageContentLongClickListener;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.IMCardEntity;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.SystemMessage;
import com.torbevio.im.entity.TimeTileMessage;
import com.torbevio.im.utils.GsonUtil;
import com.torbevio.im.utils.IMDateUtil;
import com.torbevio.im.utils.IMMessageUtil;
import com.torbevio.im.withdraw.IWithDrawListener;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.pages.userspace.DoctorHomePageActivity;
import com.peldenia.dt.utils.BitmapUtils;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.view.emogrid.Emoparser;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.util.NetworkUtil;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rows live in AdapterBase's data list. The list-based addItem overloads cast that list to
 * LinkedList, so the list passed to the constructor must be a LinkedList or those calls throw
 * ClassCastException.
 */
public class ChatAdapter extends AdapterBase<Object> {
    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * Labels for a two-entry long-click menu: copy, and add as a reply template.
     */
    public static final CharSequence LONG_CLICK_OPERATION[] = {"复制","添加模板"};
    /**
     * -1 is the value of AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle these
     * rows. getView gives them an empty View and binds nothing.
     */
    public static final int MESSAGE_TYPE_INVALID = -1;
    /**
     * Types for rows the current user sent run from 0 to 5. Each value here is a distinct row
     * layout in getView.
     */
    public static final int MESSAGE_TYPE_MINE_TEXT = 0;
    public static final int MESSAGE_TYPE_MINE_IMAGE = 1;
    public static final int MESSAGE_TYPE_MINE_AUDIO = 2;
    public static final int MESSAGE_TYPE_MINE_VIDEO = 3;
    public static final int MESSAGE_TYPE_CONCLUSION_TEXT = 4;
    public static final int MESSAGE_TYPE_MINE_CARD = 5;
    //收到
    public static final int MESSAGE_TYPE_OTHER_TEXT = 16;
    /**
     * Received types are the sent type plus 16 for text, image, audio and video: 0→16, 1→17, 2→18,
     * 3→19. Card maps 5→21.
     */
    public static final int MESSAGE_TYPE_OTHER_IMAGE = 17;
    public static final int MESSAGE_TYPE_OTHER_AUDIO = 18;
    public static final int MESSAGE_TYPE_OTHER_VIDEO = 19;
    public static final int MESSAGE_TYPE_OTHER_CARD = 21;
    public static final int MESSAGE_TYPE_WITH_ELEC_PRES = 23;//电子处方
    public static final int MESSAGE_TYPE_WITH_DRAW= 25;//撤回消息
    public static final int MESSAGE_TYPE_WITH_RED_PACKAGE = 35;//红包领取消息
    /**
     * getViewTypeCount returns this value, and ListView requires every type from getItemViewType
     * other than -1 to be below it. The highest type used is 35, so 36 covers 0..35. Adding a
     * larger type means raising this value.
     */
    public static final int VIEW_TYPE_COUNT = 36;

    /**
     * These marker strings sit in the data list as plain String rows. getItemViewType recognises
     * them with equals.
     */
    public  static final String TAG_HISTORY_DIVIDER = "tag_history_divider";
    public  static final String TAG_SYSTEM_MSG = "tag_system_msg";
    /**
     * Types 32 to 34 are used for non-message rows: time titles, history dividers and system
     * notices.
     */
    public  static  final  int MESSAGE_TYPE_HISTORY_DIVIDER = 33;
    public  static  final  int MESSAGE_TYPE_SYSTEM_MSG = 34;
    public static final int MESSAGE_TYPE_TIME_TITLE = 32;

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Tells the shared handlers whether a message row is laid out as sent or received. Only
     * handleAudioMessage reads it, to decide whether to show the unread dot.
     */
    private enum Direction {
        OTHER,
        MINE
    }

    /**
     * Avatar URL used for every message not sent by the login user. An empty value leaves
     * loadImageFromURL with only the default drawable to fall back on.
     */
    private String mOtherPortrait = "";
    private RecordManager mRecordManager;
    /**
     * Local path last handed to RecordManager.startPlay, or "" when nothing is playing. palyVoice
     * compares it with the tapped message's path to tell a second tap (stop) from a new tap
     * (switch).
     */
    private String mPlayingPath = "";
    /**
     * Maps a played audio path to the AnimationDrawable of the row that started it, so
     * stopVoicePlayAnim(String) can stop that animation later. The volatile keyword covers only
     * the field reference, not updates inside the map.
     */
    private volatile HashMap<String, AnimationDrawable> mAudioPathAnimMap = new HashMap<>();

    private ReplyTempDao replyTempDao;

    /**
     * Message types the adapter accepts; IMMessageUtil.checkHaveType tests a message against this
     * array. MSG_TYPE_40_99 is included so withdrawal notices pass filterMessage and reach the
     * withdrawal step in addItem(boolean, List).
     */
    String msgTypes[] = {
            IMMessageType.MSG_TYPE_40_01,
            IMMessageType.MSG_TYPE_40_02,
            IMMessageType.MSG_TYPE_40_03,
            IMMessageType.MSG_TYPE_40_05,
            IMMessageType.MSG_TYPE_40_06,
            IMMessageType.MSG_TYPE_40_07,
            IMMessageType.MSG_TYPE_40_20,
            IMMessageType.MSG_TYPE_40_99
    };

    /**
     * Clipboard service looked up once, at construction.
     */
    private final ClipboardManager clipboard;

    /**
     * The context is kept for inflation, toasts, starting activities and dialog calls; getView
     * casts it to BaseActionBarActivity for the resend dialog. The RecordManager is shared with
     * the caller, which plays and stops audio.
     */
    protected ChatAdapter(List<Object> mDataList, Context context, RecordManager recordManager) {
        super(mDataList, context);
        mContext = context;
        mRecordManager = recordManager;
        inflater = LayoutInflater.from(context);
        replyTempDao = new ReplyTempDao(context);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setOtherPortrait(String otherPortrait) {
        mOtherPortrait = otherPortrait;
    }

    /**
     * Appends one live message at the end, then puts a time title directly before it if IMDateUtil
     * finds a large enough gap from the previous message. Messages of types outside msgTypes and
     * messages already in the list are ignored. This method does not call notifyDataSetChanged,
     * and any exception is logged and swallowed.
     */
    public void addItem(MessageEntity msg) {
        try {
            if (IMMessageUtil.checkHaveType(msg.getMsgType(), msgTypes)) {
                // contains() relies on MessageEntity.equals, so a message counts as present only
                // if it equals an existing entry.
                if (msg == null || getDataList().contains(msg)) {
                    LogUtil.d(TAG, "MessageAdapter addItem: already has this item.");
                    return;
                }
                getDataList().add(msg);
                int count = getCount();
                MessageEntity prevMsg = null;
                // After the append, the new message sits at index count-1, so the search for the
                // previous message starts at count-2. It skips time titles, system messages and
                // marker strings and stops at the nearest MessageEntity above.
                for (int i = count - 2; i >= 0; i--) {
                    if (getDataList().get(i) instanceof MessageEntity) {
                        prevMsg = (MessageEntity) getDataList().get(i);
                        break;
                    }
                }

                // When there is no earlier message, null is passed, and IMDateUtil decides whether
                // the first message gets a title.
                if (IMDateUtil.needDisplayTime(prevMsg == null ? null : new Date(prevMsg.getTime()), new Date(msg.getTime()))) {
                    TimeTileMessage timeTile = new TimeTileMessage();
                    timeTile.setTime(new Date(msg.getTime()));
                    // Inserting at count-1 pushes the new message to count. Example: [T, m1, m2]
                    // plus m3 gives count 4 and prevMsg m2; on a gap the list becomes [T, m1, m2,
                    // T', m3].
                    getDataList().add(count - 1, timeTile);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter addItem error", e);
        }
    }


    /**
     * Prepends a batch of older messages and returns how many rows were added, messages plus
     * titles, so the caller can shift its scroll position by that amount. The loop inserts each
     * message at index 0 in turn, so the batch must be ordered newest first. Each message's
     * neighbour filtered[i+1] is then the older message that will sit directly above it.
     */
    public int addItem(List<MessageEntity> list) {

        List<MessageEntity> filtered = filterMessage(list);
        LinkedList<Object> messageList = ((LinkedList) getDataList());
        int size = filtered.size();
        // Only the filtered count is known here; the return value grows by one for each time title
        // inserted below.
        if (filtered != null && size != 0) {

            try {
                int count = filtered.size();

                for (int i = 0; i <= count - 1; i++) {
                    MessageEntity msg = filtered.get(i);
                    MessageEntity preMsg = null;
                    for (int j = i + 1; j <= count - 1; j++) {
                        // Every element is typed MessageEntity, so this test only skips null
                        // elements and takes the next non-null one.
                        if (filtered.get(j) instanceof MessageEntity) {
                            preMsg = filtered.get(j);
                            break;
                        }
                    }
                    // Example with filtered [c, b, a], newest first. c goes to the front and is
                    // compared with b; then b is compared with a; then a is compared with null.
                    // The final order is a, b, c followed by the old rows, each message possibly
                    // preceded by a title.
                    messageList.add(0, msg);
                    if (IMDateUtil.needDisplayTime(preMsg == null ? null : new Date(preMsg.getTime()), new Date(msg.getTime()))) {
                        TimeTileMessage timeTile = new TimeTileMessage();
                        timeTile.setTime(new Date(msg.getTime()));
                        // The title goes to index 0, so it lands directly above the message just
                        // prepended.
                        messageList.add(0, timeTile);
                        size += 1;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "MessageAdapter addItem error", e);
            }

        }
        return size;
    }

    /**
     * Returns a new list holding only the messages whose type is in msgTypes, in their original
     * order; the input list is not changed. A null input yields null.
     */
    private List<MessageEntity> filterMessage(List<MessageEntity> list) {
        List<MessageEntity> filterMsgList = null;
        if (list == null) return filterMsgList;
        filterMsgList = new ArrayList<MessageEntity>();
        for (MessageEntity msg : list) {
            if (IMMessageUtil.checkHaveType(msg.getMsgType(), msgTypes)) {
                filterMsgList.add(msg);
            }
        }
        return filterMsgList;
    }

    /**
     * Removes the first MessageEntity whose id equals msgId and stops there. Non-message rows are
     * skipped, and a time title sitting above the removed message stays in place. The iterator's
     * own remove is used so the loop can delete during iteration without a
     * ConcurrentModificationException. msgId must not be null, because equals is called on it.
     */
    private void removeMessageById(String msgId) {
        Iterator iterator = getDataList().iterator();
        while (iterator.hasNext()){
            Object  obj = iterator.next();
            if (!(obj instanceof MessageEntity))continue;
            MessageEntity messageEntity  = (MessageEntity) obj;
            if (msgId.equals(messageEntity.getMsgId())){
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Merges a filtered batch at the front (fromStart) or the end of the list. It first drops
     * messages already present, then removes the originals named by withdrawal notices. Finally it
     * walks backwards inserting time titles and returns how many titles it added, not how many
     * messages.
     */
    public int addItem(boolean fromStart, List<MessageEntity> list) {

        LinkedList<Object> messageList = ((LinkedList) getDataList());
        List<MessageEntity> filtered = filterMessage(list);
        int listCount = filtered.size();
        // Walking the index downwards keeps removals from shifting entries that are still to be
        // checked. Example: [a, b, c] with b already in the list checks c, then removes b, leaving
        // [a, c].
        for ( int index = listCount - 1 ;index >=0 ; index --){
            if (messageList.contains(filtered.get(index))){//去重
                filtered.remove(index);
            }
        }

        // Each withdrawal notice names the message it withdraws under the payload key
        // "withdrawId", and that original is removed from the list. The notice itself stays in the
        // batch and is added like any other message.
        for (MessageEntity msg : filtered) {//处理撤回消息
            if (msg.getMsgType().equals(IMMessageType.MSG_TYPE_40_99)){
                String msgId = IMMessageUtil.getPayLoadValueByKey(msg,"withdrawId");
                removeMessageById(msgId);
            }
        }

        int addedTitleCount = 0;
        try {
            // An empty batch, including one emptied by de-duplication, returns 0 without touching
            // the list.
            if (filtered == null || filtered.size() == 0) return addedTitleCount;
            // addAll keeps the batch in its given order at either end.
            messageList.addAll(fromStart ? 0 : messageList.size(), filtered);
            int count = filtered.size();
            LogUtil.d(TAG, new StringBuilder().append("MessageAdapter addItem list size:").append(count).toString());
            for (int j = 0; j < count; j++) {
                MessageEntity temp = filtered.get(j);
            }
            // When prepending, the walk starts at the last row of the inserted block (count-1).
            // When appending, it starts at the last row of the whole list.
            int start = fromStart ? (count - 1) : (getCount() - 1);
            int i = start;
            while (i >= 0) {
                Object object = messageList.get(i);
                if (!(object instanceof MessageEntity)) {
                    i--;
                    continue;
                }

                Object object1 = i > 0 ? messageList.get(i - 1) : null;
                // A message that already has a time title directly above it ends the whole walk,
                // and the method returns the titles added so far. The pass therefore fills in
                // titles only from the start row up to the nearest existing title.
                if (object1 instanceof TimeTileMessage) return addedTitleCount;

                MessageEntity prevMsg = null;
                // The nearest MessageEntity above i is the one to compare times with. Titles and
                // other rows in between are skipped.
                for (int j = i - 1; j >= 0; j--) {
                    if (messageList.get(j) instanceof MessageEntity) {
                        prevMsg = (MessageEntity) messageList.get(j);
                        break;
                    }
                }

                MessageEntity msg = (MessageEntity) object;
                if (IMDateUtil.needDisplayTime(prevMsg == null ? null : new Date(prevMsg.getTime()), new Date(msg.getTime()))) {
                    if (!(messageList.get(i) instanceof TimeTileMessage)) {
                        TimeTileMessage timeTile = new TimeTileMessage();
                        timeTile.setTime(new Date(msg.getTime()));
                        // Inserting at i pushes the message to i+1, and i-- then lands on the row
                        // above the new title. Example: [m1, m2] with a gap at i=1 becomes [m1, T,
                        // m2], then i=0 checks m1 against null.
                        messageList.add(i, timeTile);
                        addedTitleCount++;
                    }
                }
                i--;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter addItem error", e);
        }
        return addedTitleCount;
    }

    /**
     * Empties the list without calling notifyDataSetChanged.
     */
    public void clearItem() {
        if (getDataList() != null) getDataList().clear();
    }


    /**
     * Finds the message by id, sets its read status and redraws the list. An unknown id is logged
     * only.
     */
    public void updateItemReadState(String msgId, int readState) {
        try {
            MessageEntity msgInfo = getMsgInfo(msgId);
            if (msgInfo == null) {
                LogUtil.e(TAG, "ChatAdapter updateItemReadState can't find msgInfo:" + msgId);
            } else {
                msgInfo.setMsgReadStatus(readState);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "ChatAdapter updateItemReadState error", e);
        }
    }


    /**
     * Accepts only send states 16 to 19. The list entry is the one equal to msg, which may be a
     * different instance, so its status, id and push time are copied from msg; this is how the
     * list entry picks up the id carried by msg. Nothing is redrawn here, so the new state shows
     * on the next notifyDataSetChanged. Synchronized on the adapter instance.
     */
    public synchronized void updateMessageSendState(String oldMsgId, MessageEntity msg, int sendState) {
        try {
            if (msg == null || sendState < 16 || sendState > 19 || getContext() == null) return;
            if (!getDataList().contains(msg)) {
                LogUtil.e(TAG, "MessageAdapter updateMessageSendState can't find msg:" + msg.toString());
                return;
            }
            int item = getDataList().indexOf(msg);
            MessageEntity msgInfo = (MessageEntity) getDataList().get(item);
            msgInfo.setMsgSendStatus(sendState);
            msgInfo.setMsgId(msg.getMsgId());
            msgInfo.setPushTime(msg.getPushTime());
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter updateMessageSendState error", e);
        }
    }


    /**
     * Linear search for the first MessageEntity with the given id, or null if there is none.
     * Because the loop breaks on a match, the reset in the else branch only runs before a match.
     * msgId must not be null.
     */
    private MessageEntity getMsgInfo(String msgId) {
        MessageEntity msgEntity = null;
        for (Object obj : getDataList()) {
            if (obj instanceof MessageEntity) {
                MessageEntity temp = (MessageEntity) obj;
                if (msgId.equals(temp.getMsgId()) == true) {
                    msgEntity = temp;
                    break;
                }
            } else {
                msgEntity = null;
            }
        }
        return msgEntity;
    }

    /**
     * Works in two phases. First it inflates a layout for a new row, or takes the holder from a
     * reused one. Then it binds the row by view type. Reuse is sound because ListView only hands
     * back a convertView inflated for the same view type. Time-title, system, conclusion and
     * withdrawal rows keep no holder and find their children through obtainViewFromViewHolder or
     * findViewById.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        BaseViewHolder viewHolder = null;
        //初始化或者重新加载
        if (convertView == null){
            // Each layout that has a holder gets it filled once here and stored as the view tag,
            // so later reuse skips the findViewById lookups.
            switch (viewType) {
                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = inflater.inflate(R.layout.mine_text_message_item, parent, false);
                    viewHolder = new TextViewHolder();
                    fillTextViewHolder((TextViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_MINE_VIDEO:
                    convertView = inflater.inflate(R.layout.mine_vedio_message_item, parent, false);
                    viewHolder = new VideoViewHolder();
                    fillVideoViewHolder((VideoViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = inflater.inflate(R.layout.mine_image_message_item, parent, false);
                    viewHolder = new ImageViewHolder();
                    fillImageViewHolder((ImageViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = inflater.inflate(R.layout.mine_audio_message_item, parent, false);
                    viewHolder = new AudioViewHolder();
                    fillAudioViewHolder((AudioViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_MINE_CARD:
                    convertView = inflater.inflate(R.layout.mine_card_message_item, parent, false);
                    viewHolder = new CardViewHolder();
                    fillCardViewHolder((CardViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_CONCLUSION_TEXT:
                    convertView = inflater.inflate(R.layout.consult_message_item, parent, false);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = inflater.inflate(R.layout.other_text_message_item, parent, false);
                    viewHolder = new TextViewHolder();
                    fillTextViewHolder((TextViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = inflater.inflate(R.layout.other_image_message_item, parent, false);
                    viewHolder = new ImageViewHolder();
                    fillImageViewHolder((ImageViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = inflater.inflate(R.layout.other_audio_message_item, parent, false);
                    viewHolder = new AudioViewHolder();
                    fillAudioViewHolder((AudioViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_OTHER_VIDEO:
                    convertView = inflater.inflate(R.layout.other_vedio_message_item, parent, false);
                    viewHolder = new VideoViewHolder();
                    fillVideoViewHolder((VideoViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_OTHER_CARD:
                    convertView = inflater.inflate(R.layout.other_card_message_item, parent, false);
                    viewHolder = new CardViewHolder();
                    fillCardViewHolder((CardViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_WITH_ELEC_PRES://电子处方单
                    convertView = inflater.inflate(R.layout.message_elec_pres_msg, parent, false);
                    viewHolder = new ElecPresViewHolder();
                    fillElecPresViewHolder((ElecPresViewHolder) viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    break;
                case MESSAGE_TYPE_TIME_TITLE:
                    convertView = inflater.inflate(R.layout.message_time_title, parent, false);
                    break;

                case MESSAGE_TYPE_SYSTEM_MSG:
                    convertView = inflater.inflate(R.layout.message_system_msg, parent, false);
                    break;

                case MESSAGE_TYPE_WITH_DRAW:
                    convertView = inflater.inflate(R.layout.chat_message_with_draw, parent, false);
                    break;

                case MESSAGE_TYPE_WITH_RED_PACKAGE:
                    convertView = inflater.inflate(R.layout.message_red_package_msg, parent, false);
                    viewHolder = new RedPkgViewHolder();
                    fillRedPackageViewHolder((RedPkgViewHolder) viewHolder,convertView);
                    convertView.setTag(viewHolder);
                    break;


                // Invalid rows, history dividers and any type not listed get a bare View and are
                // left unbound by the guard below.
                case MESSAGE_TYPE_INVALID:
                case MESSAGE_TYPE_HISTORY_DIVIDER:
                default:
                    convertView = new View(mContext);
                    break;
            }
        }else{
            // Only types that stored a holder as their tag read it back. The four types excluded
            // here never set a tag.
            if (viewType !=MESSAGE_TYPE_TIME_TITLE &&
                    viewType != MESSAGE_TYPE_SYSTEM_MSG &&
                    viewType != MESSAGE_TYPE_CONCLUSION_TEXT &&
                    viewType != MESSAGE_TYPE_WITH_DRAW){
                viewHolder = (BaseViewHolder) convertView.getTag();
            }
        }



        if (viewType != MESSAGE_TYPE_INVALID &&
        viewType != MESSAGE_TYPE_HISTORY_DIVIDER){
            // Time-title rows show IMDateUtil's description of how long ago the title's time was.
            if (viewType == MESSAGE_TYPE_TIME_TITLE){
                TimeTileMessage msg = (TimeTileMessage) getItem(position);
                TextView timeTitle = (TextView) obtainViewFromViewHolder(convertView,R.id.time_title);
                timeTitle.setText(IMDateUtil.getTimeDiffDesc(msg.getTime()));
            }else if(viewType == MESSAGE_TYPE_WITH_DRAW){
                // Withdrawal rows hide their time block and show the overview text IMMessageUtil
                // builds for the withdrawal message.
                MessageEntity msg = (MessageEntity) getItem(position);

                TextView view = (TextView) convertView.findViewById(R.id.time_title);
                View lay_time = convertView.findViewById(R.id.lay_time);
                TextView text_message_with_draw = (TextView) convertView.findViewById(R.id.text_message_with_draw);

                lay_time.setVisibility(View.GONE);
                text_message_with_draw.setText(IMMessageUtil.getMsgOverview(msg));

            } else if(viewType == MESSAGE_TYPE_SYSTEM_MSG){
                // System notices are plain text unless they contain the fixed phone string. In
                // that case the 12 characters of that string, and the text from index 8 (the
                // length of the fixed leading phrase) up to the first "开始", are coloured with
                // phone_color. The notice must contain "开始" at or after index 8, since setSpan
                // rejects an end before its start.
                SystemMessage msg = (SystemMessage)getItem(position);
                TextView timeTitle = (TextView) obtainViewFromViewHolder(convertView,R.id.system_msg_txt);
                String content = msg.getContent();
                if (content.contains("010-55501234")){
                    int phoneIndex = content.indexOf("010-55501234");
                    int phoneLength = 12;
                    SpannableStringBuilder style=new SpannableStringBuilder(content);
                    int phoneNum = getContext().getResources().getColor(R.color.phone_color);
                    style.setSpan(new ForegroundColorSpan(phoneNum), phoneIndex, phoneIndex +phoneLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int strLenght = "您的电话咨询将于".length();
                    int index = content.indexOf("开始");
                    style.setSpan(new ForegroundColorSpan(phoneNum), strLenght, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    timeTitle.setText(style);
                }else{
                    timeTitle.setText(content);
                }

            }  else if (viewType == MESSAGE_TYPE_CONCLUSION_TEXT) {
                // Conclusion rows fill two formatted string resources with the message's disease
                // and conclusion.
                MessageEntity msg = (MessageEntity) getItem(position);
                TextView consultResultText = (TextView) obtainViewFromViewHolder(convertView, R.id.consult_result_text);
                TextView symptomText = (TextView) obtainViewFromViewHolder(convertView, R.id.symptom_text);
                symptomText.setText(getContext().getResources().getString(R.string.symptom_text_msg, msg.getDisease()));
                consultResultText.setText(getContext().getResources().getString(R.string.consult_result_msg, msg.getConclusion()));
            } else if (viewType == MESSAGE_TYPE_WITH_RED_PACKAGE){//红包领取消息
                // Red-packet rows render the message content as HTML through Html.fromHtml.
                MessageEntity msg = (MessageEntity) getItem(position);
                TextView tvContentRedPkg  = (TextView)convertView.findViewById(R.id.tv_content_red_pkg);
                tvContentRedPkg.setText(Html.fromHtml(msg.getMsgContent()));

            }else if(viewType == MESSAGE_TYPE_WITH_ELEC_PRES){
                // Prescription rows show the payload's "c" value and open a web page when clicked.
                // The payload must hold both "c" and "u", because toString() is called on each
                // lookup.
                Map payLoadMap = GsonUtil.jsonToMap(((MessageEntity) getItem(position)).getPayLoad());
                TextView tvContentElec = (TextView)convertView.findViewById(R.id.tv_content);
                tvContentElec.setText(payLoadMap.get("c").toString());

                //跳转至处方单
                Map map1 = GsonUtil.jsonToMap(((MessageEntity) getItem(position)).getPayLoad());
                // The page address is a base address with every "img" replaced by "www", followed
                // by the "network_hospital/#!" fragment prefix and the payload's "u" value.
                final String url1 = "http://img.company.example/".replace("img", "www") + "network_hospital/#!"
                        + map1.get("u").toString();
                Log.v("network_hospital_url1", url1);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("network_hospital_url2", url1);
                        ShareWebViewActivity.startWeb(mContext,url1);
                    }
                });
            } else {
                // The remaining types are ordinary message rows with a holder from
                // fillBaseViewHolder. Own messages, detected by the login user id, use the login
                // user's head photo; all others use mOtherPortrait.
                final MessageEntity message = (MessageEntity) getItem(position);

                if (CacheManager.getInstance().getLoginUserId().equals(message.getFromId())) {
                    setWebImageViewAvatarMine(viewHolder.userPortrait, CacheManager.getInstance().getLoginUser().getHeadphoto());
                } else {
                    setWebImageViewAvatarOther(viewHolder.userPortrait, mOtherPortrait);
                }
                // This empty listener replaces any click listener the reused avatar view had
                // before.
                viewHolder.userPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // 显示消息的发送状态，19为发送失败
                if (message.getMsgSendStatus() == 19 && checkIsSendUser(message)) {
                    // The failed icon and retry dialog appear only for status 19 on messages sent
                    // by this doctor. The sender test uses getDocMainInfo's user id, while the
                    // avatar choice above uses getLoginUserId. The dialog needs getContext() to be
                    // a BaseActionBarActivity, or the cast throws ClassCastException.
                    viewHolder.messageStateFailed.setVisibility(View.VISIBLE);
                    viewHolder.messageStateFailed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActionBarActivity) getContext()).showPromptDialog("", "确认重新发送？", "确认", "取消", new View.OnClickListener() {
                                // 确定操作
                                public void onClick(View v) {
                                    // Marking the message as sending (17) before the resend makes
                                    // the redraw hide the failed icon and show the spinner
                                    // straight away.
                                    message.setMsgSendStatus(17);
                                    notifyDataSetChanged();
                                    IMMessageManager.getInstance().reSendMessage(message);
                                    ((BaseActionBarActivity) getContext()).hidePromptDialog();
                                }
                            }, new View.OnClickListener() {
                                // 取消操作
                                public void onClick(View v) {
                                    ((BaseActionBarActivity) getContext()).hidePromptDialog();
                                }
                            });
                        }
                    });
                } else {
                    viewHolder.messageStateFailed.setVisibility(View.GONE);
                }
                // 17为发送中
                if (message.getMsgSendStatus() == 17) {
                    // Status 17 also covers media downloads, because the download listeners set it
                    // in onPreExecute, so the spinner marks either kind of transfer.
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
                // The holder type matches the type chosen at inflation, so each cast here is valid
                // for rows created by this adapter.
                switch (viewType) {
                    case MESSAGE_TYPE_MINE_TEXT:
                        handleTextMessage((TextViewHolder) viewHolder, message, position, Direction.MINE, parent);
                        break;
                    case MESSAGE_TYPE_MINE_VIDEO:
                        handleVideoMessage((VideoViewHolder) viewHolder, message, position, Direction.MINE, parent);
                        break;
                    case MESSAGE_TYPE_MINE_IMAGE:
                        handleImageMessage((ImageViewHolder) viewHolder, message, position, Direction.MINE, parent);
                        break;
                    case MESSAGE_TYPE_MINE_AUDIO:
                        handleAudioMessage((AudioViewHolder) viewHolder, message, position, Direction.MINE, parent);
                        break;
                    case MESSAGE_TYPE_MINE_CARD:
                        handleCardMessage((CardViewHolder) viewHolder, message, position, Direction.MINE, parent);
                        break;
                    case MESSAGE_TYPE_OTHER_TEXT:
                        handleTextMessage((TextViewHolder) viewHolder, message, position, Direction.OTHER, parent);
                        break;
                    case MESSAGE_TYPE_OTHER_VIDEO:
                        handleVideoMessage((VideoViewHolder) viewHolder, message, position, Direction.OTHER, parent);
                        break;
                    case MESSAGE_TYPE_OTHER_IMAGE:
                        handleImageMessage((ImageViewHolder) viewHolder, message, position, Direction.OTHER, parent);
                        break;
                    case MESSAGE_TYPE_OTHER_AUDIO:
                        handleAudioMessage((AudioViewHolder) viewHolder, message, position, Direction.OTHER, parent);
                        break;
                    case MESSAGE_TYPE_OTHER_CARD:
                        handleCardMessage((CardViewHolder) viewHolder, message, position, Direction.OTHER, parent);
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * True when the message was sent from the account in getDocMainInfo.
     */
    private boolean checkIsSendUser(MessageEntity message) {
        return CacheManager.getInstance().getDocMainInfo().getUserid().equals(message.getFromId());
    }

    /**
     * Decides the row type in a fixed order. Positions past the end are INVALID. Then come time
     * titles, the divider marker, system notices (either the marker string or SystemMessage), and
     * finally message entities. Display types 64, 80 and 96 are checked before the sender, so
     * withdrawals, red packets and prescriptions look the same on both sides. Any exception, such
     * as a ClassCastException from some other object in the list, gives INVALID.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = MESSAGE_TYPE_INVALID;
        try {
            int size = getDataList().size();
            if (position >= size) return viewType;
            Object object = getDataList().get(position);
            if (object instanceof TimeTileMessage) {
                viewType = MESSAGE_TYPE_TIME_TITLE;
            } else if ((object instanceof String && ((String) object).equals(TAG_HISTORY_DIVIDER))) {
                viewType = MESSAGE_TYPE_HISTORY_DIVIDER;
            } else if ((object instanceof String && ((String) object).equals(TAG_SYSTEM_MSG)) || object instanceof SystemMessage) {
                viewType = MESSAGE_TYPE_SYSTEM_MSG;
            } else {
                MessageEntity msgInfo = (MessageEntity) object;
                // The payload is parsed for every message row, but only image rows (34) read it,
                // to spot prescriptions.
                Map payLoadMap = GsonUtil.jsonToMap(msgInfo.getPayLoad());


                // Example: a received display type 35 passes these three checks, fails the sender
                // test and becomes MESSAGE_TYPE_OTHER_AUDIO (18).
                if (msgInfo.getMsgDisplayType() == 64) {//撤回
                    viewType = MESSAGE_TYPE_WITH_DRAW;
                }else if(msgInfo.getMsgDisplayType() == 80) {//红包
                    viewType = MESSAGE_TYPE_WITH_RED_PACKAGE;
                } else if (msgInfo.getMsgDisplayType() == 96) {//电子处方
                    viewType = MESSAGE_TYPE_WITH_ELEC_PRES;
                }  else if (CacheManager.getInstance().getLoginUserId().equals(msgInfo.getFromId())) {
                    //当前用户为自己
                    switch (msgInfo.getMsgDisplayType()) {
                        // Display types 32 to 37 map to layouts. Any other value gives INVALID,
                        // which renders as an empty row.
                        case 32://文本
                            viewType = MESSAGE_TYPE_MINE_TEXT;
                            break;
                        case 34://图片
                            // An image whose payload "ro" equals "recipe" is drawn as a
                            // prescription row instead of an image.
                            viewType = payLoadMap != null && payLoadMap.get("ro")!=null&& payLoadMap.get("ro").toString().equals("recipe") ? MESSAGE_TYPE_WITH_ELEC_PRES :MESSAGE_TYPE_MINE_IMAGE ;//电子处方消息
                            break;
                        case 35://语音
                            viewType = MESSAGE_TYPE_MINE_AUDIO;
                            break;
                        case 36://视频
                            viewType = MESSAGE_TYPE_MINE_VIDEO;
                            break;
                        case 37://名片
                            viewType = MESSAGE_TYPE_MINE_CARD;
                            break;
                        case 33://病情
                            viewType = MESSAGE_TYPE_CONCLUSION_TEXT;
                            break;
                        default:
                            viewType = MESSAGE_TYPE_INVALID;
                            break;
                    }
                } else {
                    //当前用户为对方
                    switch (msgInfo.getMsgDisplayType()) {
                        case 32://文本
                            viewType = MESSAGE_TYPE_OTHER_TEXT;
                            break;
                        case 34://图片
                            viewType = payLoadMap != null && payLoadMap.get("ro")!=null && payLoadMap.get("ro").toString().equals("recipe") ? MESSAGE_TYPE_WITH_ELEC_PRES :MESSAGE_TYPE_OTHER_IMAGE ;//电子处方消息
                            break;
                        case 35://语音
                            viewType = MESSAGE_TYPE_OTHER_AUDIO;
                            break;
                        case 36://视频
                            viewType = MESSAGE_TYPE_OTHER_VIDEO;
                            break;
                        case 37://名片
                            viewType = MESSAGE_TYPE_OTHER_CARD;
                            break;
                        case 33://病情
                            viewType = MESSAGE_TYPE_CONCLUSION_TEXT;
                            break;
                        default:
                            viewType = MESSAGE_TYPE_INVALID;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter getItemViewType", e);
            viewType = MESSAGE_TYPE_INVALID;
        }
        return viewType;
    }


    /**
     * Must exceed every non-negative value getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Doctor and patient cards each fall back to their own default portrait while loading or on
     * failure.
     */
    public void setWebImageViewAvatarDoctor(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_doctor_portrait);
    }

    public void setWebImageViewAvatarPatient(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, R.drawable.default_patient_portrait);
    }

    /**
     * Both sides start with the same default portrait; the setters below let a caller tell them
     * apart.
     */
    private int otherDefaultPortrait = R.drawable.default_portrait_ic;
    private int mineDefaultPortrait = R.drawable.default_portrait_ic;

    public void setWebImageViewAvatarMine(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, mineDefaultPortrait);
    }

    public void setWebImageViewAvatarOther(AsyncCircleImageView webImageView, String avatarUrl) {
        webImageView.loadImageFromURL(avatarUrl, otherDefaultPortrait);
    }

    public void setOtherDefaultResPortrait(int defaultResPortrait) {
        otherDefaultPortrait = defaultResPortrait;
    }

    public void setMineDefaultResPortrait(int defaultResPortrait) {
        mineDefaultPortrait = defaultResPortrait;
    }

    /**
     * The text goes through Emoparser so emoji codes render as images. A new long-click listener
     * is built on every bind with the current user id and withdraw listener, so it always refers
     * to the message now in this row.
     */
    private void handleTextMessage(final TextViewHolder viewHolder, final MessageEntity msg, int position, Direction direction, ViewGroup parent) {

        if (!TextUtils.isEmpty(msg.getMsgContent())) {
            viewHolder.messageContent.setText(Emoparser.getInstance(getContext()).emoCharsequence(msg.getMsgContent()));
        }
        viewHolder.messageContent.setOnLongClickListener(new OnMessageContentLongClickListener(mContext, getCurrentUserId(), msg,iWithDrawListener));
    }


    /**
     * The duration is shown in seconds followed by a double quote, e.g. 7 shows as 7". Only the
     * row whose id equals playMsgId animates; every other row is stopped and reset to frame 0.
     * Reset matters because views are recycled and could otherwise carry a running animation into
     * another message. msg.getMsgId() must not be null.
     */
    private void handleAudioMessage(final AudioViewHolder viewHolder, final MessageEntity msg, final int position, Direction direction, ViewGroup parent) {

        int time = msg.getPlayTime();
        viewHolder.audioDuration.setText(String.valueOf(time) + "\"");

        viewHolder.messageLayout.setOnClickListener(new OnMessageContentClickListener(msg, position, direction, viewHolder));
        viewHolder.messageLayout.setOnLongClickListener(new OnMessageContentLongClickListener(mContext, getCurrentUserId(), msg,iWithDrawListener));

        AnimationDrawable audioAnimationDrawable = (AnimationDrawable) viewHolder.messageLayout.findViewById(R.id.audio_antt_view).getBackground();
        if (!msg.getMsgId().equals(playMsgId)) {
           audioAnimationDrawable.stop();
           audioAnimationDrawable.selectDrawable(0);
        } else {
            audioAnimationDrawable.start();
        }

        // The unread dot shows only on received audio with read status 0 or 1. Tapping the row
        // raises the status to 2, which hides it on the next redraw.
        if ((msg.getMsgReadStatus() == 1 || msg.getMsgReadStatus() == 0)
                && direction != Direction.MINE) {
            viewHolder.audioUnreadNotify.setVisibility(View.VISIBLE);
        } else {
            viewHolder.audioUnreadNotify.setVisibility(View.GONE);
        }
    }

    /**
     * The duration is shown as "00:" plus the seconds padded to two digits, so 7 shows as "00:07"
     * and 42 as "00:42". The cover comes from the bitmap cached on the entity if there is one.
     * Otherwise the local thumbnail file is decoded within 480x800 bounds. Failing that, the
     * thumbnail URL is downloaded.
     */
    private void handleVideoMessage(final VideoViewHolder viewHolder, final MessageEntity msg, int position, Direction direction, ViewGroup parent) {

        int time = msg.getPlayTime();
        String duration = String.valueOf(time);
        if (duration.length() == 1) {
            duration = "0" + duration;
        }
        viewHolder.videoDuration.setText("00:" + duration);

        if (msg.getThumbnail() == null) {
            boolean isUrlThumbnail = true;
            if (!TextUtils.isEmpty(msg.getThumbnailPath())) {
                String videoPath = msg.getThumbnailPath();

                Bitmap videoBitmap = null;
                try {
                    // Decoding errors are swallowed, which leaves isUrlThumbnail true and falls
                    // through to the download.
                    videoBitmap = BitmapUtils.getBitmapByPath(videoPath, BitmapUtils.getOptions(videoPath), 480, 800);
                } catch (Exception e) {
                }
                if (videoBitmap != null) {
                    isUrlThumbnail = false;
                    msg.setThumbnail(videoBitmap);
                    viewHolder.videoCover.setImageBitmap(videoBitmap);
                }
            }
            if (isUrlThumbnail) {
                final String thumbPath = msg.getThumbnailUrl();
                File cacheFile = StorageUtil.getTempFile(getContext());
                // The thumbnail is downloaded into a fresh temp file from StorageUtil; the private
                // variant of the download is used.
                HttpRequest.downPrivate(getContext(), thumbPath, cacheFile, new FileDownTask.ProgressListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(Integer downSize) {

                    }

                    @Override
                    public void onSuccess(File out) {
                        // The decoded bitmap and the path are stored on the entity, so later binds
                        // take the cached-bitmap branch. The content string is written back to the
                        // database under the message id after the path is set, and the list is
                        // redrawn.
                        String path = out.getAbsolutePath();
                        Bitmap videoBitmap = BitmapFactory.decodeFile(path);
                        viewHolder.videoCover.setImageBitmap(videoBitmap);
                        msg.setThumbnail(videoBitmap);
                        msg.setThumbnailPath(path);
                        String msgContent = msg.getMessageContent();
                        IMDBManager.getInstance().updateMessageContent(msg.getMsgId(), msgContent);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        // A partially written temp file is removed when the download fails.
                        if (cacheFile.exists()) cacheFile.delete();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        } else {
            viewHolder.videoCover.setImageBitmap(msg.getThumbnail());
        }

        viewHolder.messageLayout.setOnClickListener(new OnMessageContentClickListener(msg, position, direction, viewHolder));
        viewHolder.messageLayout.setOnLongClickListener(new OnMessageContentLongClickListener(mContext, getCurrentUserId(), msg,iWithDrawListener));
        // Unlike audio, the video unread dot ignores direction and shows for read status 0 or 1 on
        // either side.
        if ((msg.getMsgReadStatus() == 1 || msg.getMsgReadStatus() == 0)) {
            viewHolder.unreadNotify.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadNotify.setVisibility(View.GONE);
        }

    }


    /**
     * One set of thumbnail resize options, in pixels, shared by every image row.
     */
    ResizeOptions resizeOptions = ResizeOptionsUtils.createWithPX(Constants.IMAGE_THUMBNAIL_WIDTH, Constants.IMAGE_THUMBNAIL_HEIGHT);


    /**
     * Clicks open the image pager, and long clicks go to the shared long-click handler. A local
     * file is preferred when the path is non-empty and the file exists, and is loaded through a
     * file URI. Otherwise the remote URL goes through the private loader, with the same resize
     * options in both resize arguments.
     */
    private void handleImageMessage(final ImageViewHolder viewHolder, final MessageEntity msg, int position, Direction direction, ViewGroup parent) {

        viewHolder.messageImage.setOnClickListener(new OnMessageContentClickListener(msg, position, direction, viewHolder));
        viewHolder.messageImage.setOnLongClickListener(new OnMessageContentLongClickListener(mContext, getCurrentUserId(), msg,iWithDrawListener));

        String imgPath = msg.getPath();
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageOnLoading(R.drawable.chat_default_img)
                .showImageOnFail(R.drawable.chat_default_img)
                .considerExifParams(true)
                .build();
        if (!TextUtils.isEmpty(imgPath) && (TextUtils.isEmpty(imgPath) || new File(imgPath).exists())) {

            File file = new File(imgPath);
            Uri uri = Uri.fromFile(file);
            FrescoImageLoader.displayImageNone(viewHolder.messageImage, uri.toString(), resizeOptions);
        } else {
            FrescoImageLoader.displayImagePrivate(viewHolder.messageImage, msg.getUrl(), resizeOptions, resizeOptions);
        }
    }

    /**
     * Type 1 shows a doctor card: hospital line visible, department and title, and a click opens
     * DoctorHomePageActivity with the card id under "ID". Type 2 shows a patient card: hospital
     * line hidden, age and sex, and a click opens a case page for the patient id. Other card types
     * set no fields here. getImCard() must not return null.
     */
    private void handleCardMessage(final CardViewHolder viewHolder, final MessageEntity msg, int position, Direction direction, ViewGroup parent) {
        final IMCardEntity imCardEntity = msg.getImCard();
        viewHolder.messageLayout.setOnLongClickListener(new OnMessageContentLongClickListener(mContext, getCurrentUserId(), msg,iWithDrawListener));
        if (imCardEntity.getType() == 1) {//医生名片
            setWebImageViewAvatarDoctor(viewHolder.cardUserPortrait, imCardEntity.getUrl());
            viewHolder.cardName.setText(imCardEntity.getName());
            viewHolder.cardExtraName.setVisibility(View.VISIBLE);
            viewHolder.cardExtraName.setText(imCardEntity.getHospital());
            viewHolder.cardOtherInfo.setText(imCardEntity.getDept() + "   " + imCardEntity.getTitle());

            viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), DoctorHomePageActivity.class);
                    intent.putExtra("ID", imCardEntity.getId());
                    getContext().startActivity(intent);
                }
            });
        } else if (imCardEntity.getType() == 2) {//患者名片
            setWebImageViewAvatarPatient(viewHolder.cardUserPortrait, imCardEntity.getUrl());
            viewHolder.cardName.setText(imCardEntity.getName());
            viewHolder.cardExtraName.setVisibility(View.GONE);
            viewHolder.cardOtherInfo.setText(imCardEntity.getAge() + "   " + imCardEntity.getSex());
            viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(PatientCaseActivity.getStartIntentForCreateByPatientId(getContext(), imCardEntity.getId()));
                }
            });
        }
    }
    /**
     * Red-packet and prescription holders skip fillBaseViewHolder. getView binds those two types
     * before the branch that uses avatar, failed-icon and spinner fields, so those fields are
     * never read for them.
     */
    private void fillRedPackageViewHolder(RedPkgViewHolder viewHolder,View convertView){
        viewHolder.tvContentRedPkg = (TextView) convertView.findViewById(R.id.tv_content_red_pkg);
    }

    /**
     * Every layout whose rows reach the ordinary-message branch of getView must contain these
     * three ids, or the setVisibility calls there throw.
     */
    private void fillBaseViewHolder(BaseViewHolder viewHolder, View convertView) {
        viewHolder.userPortrait = (AsyncCircleImageView) convertView.findViewById(R.id.user_portrait);
        viewHolder.messageStateFailed = (ImageView) convertView.findViewById(R.id.message_state_failed);
        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
    }

    private void fillTextViewHolder(TextViewHolder viewHolder, View convertView) {
        fillBaseViewHolder(viewHolder, convertView);
        viewHolder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
    }

    private void fillImageViewHolder(ImageViewHolder viewHolder, View convertView) {
        fillBaseViewHolder(viewHolder, convertView);
        viewHolder.messageLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        viewHolder.messageImage = (NorriviaSimpleDraweeView)convertView.findViewById(R.id.message_image);
    }

    private void fillAudioViewHolder(AudioViewHolder viewHolder, View convertView) {
        fillBaseViewHolder(viewHolder, convertView);
        viewHolder.messageLayout = (LinearLayout) convertView.findViewById(R.id.message_layout);
        viewHolder.audioAnttView = (ImageView) convertView.findViewById(R.id.audio_antt_view);
        viewHolder.audioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
        viewHolder.audioUnreadNotify = convertView.findViewById(R.id.audio_unread_notify);
    }

    private void fillVideoViewHolder(VideoViewHolder viewHolder, View convertView) {
        fillBaseViewHolder(viewHolder, convertView);
        viewHolder.messageLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
        viewHolder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
        viewHolder.unreadNotify = convertView.findViewById(R.id.unread_notify);
    }

    private void fillCardViewHolder(CardViewHolder viewHolder, View convertView) {
        fillBaseViewHolder(viewHolder, convertView);
        viewHolder.messageLayout = (LinearLayout) convertView.findViewById(R.id.message_layout);
        viewHolder.cardName = (TextView) convertView.findViewById(R.id.card_name);
        viewHolder.cardExtraName = (TextView) convertView.findViewById(R.id.card_extra_name);
        viewHolder.cardOtherInfo = (TextView) convertView.findViewById(R.id.card_other_info);
        viewHolder.cardUserPortrait = (AsyncCircleImageView) convertView.findViewById(R.id.card_user_portrait);
    }

    private void fillElecPresViewHolder(ElecPresViewHolder viewHolder,View convertView){
        viewHolder.tvContentElec = (TextView)convertView.findViewById(R.id.tv_content);
    }

    /**
     * Id of the audio message whose row should animate, or null. It is set on tap and cleared on
     * stop, on a toggle-off or on a download error. handleAudioMessage reads it on each bind.
     */
    private String playMsgId = null;

    /**
     * 消息内容click监听事件
     *
     */
    private class OnMessageContentClickListener implements View.OnClickListener {
        /**
         * A fresh instance is created on every bind, holding that bind's message, direction and
         * holder. Its behaviour follows the message's display type: 35 plays audio, 34 opens the
         * image pager and 36 plays video.
         */
        private MessageEntity msg;
        private int position = 0;
        private Direction direction;
        private BaseViewHolder viewHoler;

        private OnMessageContentClickListener(MessageEntity msg, int position, Direction direction, BaseViewHolder viewHolder) {
            super();
            this.msg = msg;
            this.position = position;
            this.direction = direction;
            this.viewHoler = viewHolder;
        }

        /**
         * Other display types fall through and the tap does nothing.
         */
        @Override
        public void onClick(View v) {
            int viewType = msg.getMsgDisplayType();
            if (viewType == 35){//语音
                // playMsgId is set before playback so the redraw in palyVoice animates this row
                // and resets the row that was playing. Unread audio (status below 2) is marked
                // read in memory and in the database.
                playMsgId = msg.getMsgId();
                if (msg.getMsgReadStatus() < 2) {
                    updateItemReadState(msg.getMsgId(), 2);
                    IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 2);
                }

                if (!TextUtils.isEmpty(msg.getPath()) && new File(msg.getPath()).exists()) {
                    palyVoice(v);
                } else {
                    // With no local file, a status of 17 means a download is already running, so
                    // the tap only shows a toast. With no network, the row's animation is stopped.
                    // Otherwise the audio is downloaded into a new sound file.
                    if (msg.getMsgSendStatus() == 17) {
                        Toast.makeText(getContext(), "音频在加载ing", Toast.LENGTH_SHORT).show();
                    } else if(!NetworkUtil.isConnected(getContext())){
                        ToastUtils.makeText(getContext(), "当前无网络~");
                        stopAnimationDrawable(v);
                    }else {
                        File cacheFile = StorageUtil.getSoundFile(getContext());
                        HttpRequest.downPrivate(getContext(), msg.getUrl(), cacheFile, new FileDownTask.ProgressListener() {
                            @Override
                            public void onPreExecute() {
                                // Setting status 17 here sends a second tap during the download to
                                // the "loading" toast instead of a second download.
                                msg.setMsgSendStatus(17);
                                viewHoler.progressBar.setVisibility(View.VISIBLE);
                                stopAnimationDrawable(v);
                            }

                            @Override
                            public void onProgressUpdate(Integer downSize) {

                            }

                            @Override
                            public void onSuccess(File out) {
                                // On success the status becomes 18 and the spinner is hidden. The
                                // local path is stored on the entity and written to the database
                                // through the content string, so later taps find the file, and
                                // playback starts at once.
                                msg.setMsgSendStatus(18);
                                viewHoler.progressBar.setVisibility(View.INVISIBLE);
                                String path = out.getAbsolutePath();
                                msg.setPath(path);
                                String msgContent = msg.getMessageContent();
                                IMDBManager.getInstance().updateMessageContent(msg.getMsgId(), msgContent);
                                palyVoice(v);
                            }

                            @Override
                            public void onError(String msg) {
                                // The parameter named msg shadows the field, so the entity is
                                // reached as OnMessageContentClickListener.this.msg. Failure sets
                                // status 19, clears playMsgId and removes the partial file; the
                                // toast appends the error text.
                                OnMessageContentClickListener.this.msg.setMsgSendStatus(19);
                                viewHoler.progressBar.setVisibility(View.INVISIBLE);
                                playMsgId = null;
                                Toast.makeText(getContext(), "音频下载失败" + msg, Toast.LENGTH_SHORT).show();
                                if (cacheFile.exists()) cacheFile.delete();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                    }
                }

            } else if (viewType == 34) {//图片
                // Builds the pager's photo list from every image message in list order, skipping
                // prescription images, which only log their page address. index is the clicked
                // message's position within that list. Example: image rows A, a prescription P,
                // then B and C, with C clicked, give photos [A, B, C] and index 2.
                playMsgId = null;
                ArrayList<String> photos = new ArrayList<>();
                List<Object> dataList = getDataList();
                int count = 0;
                int index = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    Object msgItemObj = dataList.get(i);
                    if (!(msgItemObj instanceof MessageEntity)) {
                        continue;
                    }
                    MessageEntity msgItem = (MessageEntity) msgItemObj;
                    if (msgItem.getMsgDisplayType() == 34){

                        Map payLoad = GsonUtil.jsonToMap(msgItem.getPayLoad());
                        if (payLoad!=null && payLoad.get("ro")!=null && payLoad.get("ro").toString().equals("recipe")){
                            //电子处方单地址
                            String url2 = "http://img.company.example/".replace("img", "www") + "network_hospital/#!"
                                    + payLoad.get("u").toString();
                            Log.v("network_hospital_url3", url2);

                        }else{
                            String url = msgItem.getUrl();
                            photos.add(url);
                            if (msg.getMsgId().equals(msgItem.getMsgId())) {
                                index = count;
                            }
                            count++;
                        }

                    }
                }
                // The pager receives the URL list, start index and count, with the private bucket
                // type.
                Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(), new ImagePagerActivity.Data(photos, index, photos.size(), false, BucketType.PRIVATE));
                getContext().startActivity(mIntent);
            } else if (viewType == 36) {//视频
                // Marks unread video as read like audio does. Unlike audio, connectivity is
                // checked before the in-progress status. The download goes to a new video file,
                // and success stores and persists the path, plays the file and redraws.
                if (msg.getMsgReadStatus() < 2) {
                    updateItemReadState(msg.getMsgId(), 2);
                    IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 2);
                }


                if (!TextUtils.isEmpty(msg.getPath()) && new File(msg.getPath()).exists()) {
                    playVideo();
                } else {
                    if(!NetworkUtil.isConnected(getContext())){
                        ToastUtils.makeText(getContext(), "当前无网络~");
                    }else if (msg.getMsgSendStatus() == 17) {
                        Toast.makeText(getContext(), "视频在加载ing", Toast.LENGTH_SHORT).show();
                    } else {
                        File cacheFile = StorageUtil.getVideoFile(getContext());
                        HttpRequest.downPrivate(getContext(), msg.getUrl(), cacheFile, new FileDownTask.ProgressListener() {
                            @Override
                            public void onPreExecute() {
                                msg.setMsgSendStatus(17);
                                viewHoler.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onProgressUpdate(Integer downSize) {

                            }

                            @Override
                            public void onSuccess(File out) {
                                msg.setMsgSendStatus(18);
                                String path = out.getAbsolutePath();
                                msg.setPath(path);
                                String msgContent = msg.getMessageContent();
                                IMDBManager.getInstance().updateMessageContent(msg.getMsgId(), msgContent);
                                playVideo();
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String msg) {
                                OnMessageContentClickListener.this.msg.setMsgSendStatus(18);
                                Toast.makeText(getContext(), "视频下载失败" + msg, Toast.LENGTH_SHORT).show();
                                if (cacheFile.exists()) cacheFile.delete();
                                // The failed file is deleted and the list redrawn. Any status
                                // other than 17 makes getView hide the spinner shown in
                                // onPreExecute.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                    }
                }

            }
        }

        private void playVideo() {
            //自己手机默认播放器播放


            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+ ".fileProvider", new File(msg.getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(new File(msg.getPath()));
            }

            intent.setDataAndType(data, "video/*");
            getContext().startActivity(intent);
            notifyDataSetChanged();
        }

        /**
         * Acts as a toggle. If RecordManager is playing, playback stops; if the tapped message's
         * path is the one playing, its animation resets, playMsgId clears and the method returns.
         * Otherwise this path starts with its animation recorded in the map, and the redraw resets
         * other rows. Example: playing A and tapping B stops A and plays B, and the redraw freezes
         * A's row because playMsgId is B's id.
         */
        private void palyVoice(View v) {

            AnimationDrawable audioAnimationDrawable = (AnimationDrawable) v.findViewById(R.id.audio_antt_view).getBackground();
            if (mRecordManager.isPlaying()) {
                mRecordManager.stopPlay();
                if (mPlayingPath.equals(msg.getPath())) {
                    audioAnimationDrawable.stop();
                    audioAnimationDrawable.selectDrawable(0);
                    playMsgId = null;
                    return;
                }
            }
            audioAnimationDrawable.start();
            mPlayingPath = msg.getPath();
            mAudioPathAnimMap.put(mPlayingPath, audioAnimationDrawable);
            mRecordManager.startPlay(mPlayingPath);
            notifyDataSetChanged();
        }

        /**
         * Stops the row's voice animation and returns it to frame 0, the idle look.
         */
        private void stopAnimationDrawable(View v) {
            AnimationDrawable audioAnimationDrawable = (AnimationDrawable) v.findViewById(R.id.audio_antt_view).getBackground();
            audioAnimationDrawable.stop();
            audioAnimationDrawable.selectDrawable(0);
        }
    }


    //动画停止播放
    public void stopVoicePlayAnim(String path) {
        // Resets playback state for the given path. Its animation is stopped and dropped from the
        // map only if it is running. mPlayingPath is cleared if it matches, playMsgId is cleared
        // and the list redrawn. A null path does nothing.
        if (path != null) {
            if (mAudioPathAnimMap.containsKey(path)) {
                AnimationDrawable anim = mAudioPathAnimMap.get(path);

                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    anim.selectDrawable(0);
                    mAudioPathAnimMap.remove(path);
                }
            }

            if (mPlayingPath != null && mPlayingPath.equals(path)) {
                mPlayingPath = "";
            }

            playMsgId = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears playback state without touching the animation map. The redraw still stops every row's
     * animation, because no row's id now matches playMsgId.
     */
    public void stopVoicePlayAnim() {
        playMsgId = null;
        mPlayingPath = "";
        notifyDataSetChanged();
    }

    /**
     * Inserts a system notice at index count, which must lie within 0..size or add throws
     * IndexOutOfBoundsException, and redraws. A null notice is ignored.
     */
    public void addSystemItem(SystemMessage msg,int count){
        if (msg == null) {
            com.torbevio.im.utils.LogUtil.d(TAG, "MessageAdapter addItem: already has this item.");
            return;
        }
        getDataList().add(count,msg);
        notifyDataSetChanged();
    }
    // 撤回某条消息
    private IWithDrawListener iWithDrawListener;
    /**
     * Each long-click listener receives the withdraw listener when it is built during a bind.
     * Setting it later affects only rows bound after that.
     */
    public void setWithDrawListener(IWithDrawListener iWithDrawListener){
        this.iWithDrawListener =  iWithDrawListener;
    }

    /**
     * The current user id comes from getDocMainInfo, the same source checkIsSendUser uses.
     */
    private String getCurrentUserId(){
        return CacheManager.getInstance().getDocMainInfo().getUserid();
    }

    /**
     * Holds the audio row's views. audioUnreadNotify is the unread dot that handleAudioMessage
     * shows or hides.
     */
    private class AudioViewHolder extends BaseViewHolder {
        LinearLayout messageLayout;
        ImageView audioAnttView;
        TextView audioDuration;
        View audioUnreadNotify;
    }

    /**
     * videoCover receives the cached, decoded or downloaded thumbnail, and unreadNotify is the
     * video unread dot.
     */
    private class VideoViewHolder extends BaseViewHolder {
        FrameLayout messageLayout;
        ImageView videoCover;
        TextView videoDuration;
        View unreadNotify;
    }

    /**
     * messageImage is the view that gets the click and long-click listeners and the Fresco image
     * load.
     */
    private class ImageViewHolder extends BaseViewHolder {
        FrameLayout messageLayout;
        NorriviaSimpleDraweeView messageImage;
    }

    /**
     * messageContent shows the emoji-parsed text and carries the long-click listener.
     */
    private class TextViewHolder extends BaseViewHolder {
        TextView messageContent;
    }

    /**
     * cardUserPortrait uses the doctor or patient default portrait, depending on the card type.
     */
    private class CardViewHolder extends BaseViewHolder {

        LinearLayout messageLayout;
        TextView cardName;
        TextView cardExtraName;
        TextView cardOtherInfo;
        AsyncCircleImageView cardUserPortrait;

    }

    /**
     * Fields every message-row holder shares. getView reads all three for ordinary message rows:
     * avatar, failed-send icon and spinner.
     */
    private class BaseViewHolder {
        AsyncCircleImageView userPortrait;
        ImageView messageStateFailed;
        ProgressBar progressBar;
    }
    private class  RedPkgViewHolder extends BaseViewHolder{
        TextView tvContentRedPkg ;
    }

    private class  ElecPresViewHolder extends BaseViewHolder{
        TextView tvContentElec ;
    }
}
