/*
 * Feeds a chat ListView with one flat list that mixes group chat messages, TimeTileMessage time
 * rows, a history-divider string and system messages. The three addItem overloads put
 * MessageEntity objects into the shared data list and insert a time row wherever
 * IMDateUtil.needDisplayTime asks for one. getItemViewType maps each element to a MESSAGE_TYPE
 * constant by sender and display type, and getView inflates the matching layout and binds it
 * through per-type view holders. Bubble clicks go to OnMessageContentClickListener, which shares
 * playMsgId, mPlayingPath and mAudioPathAnimMap with handleAudioMessage and stopVoicePlayAnim to
 * keep the voice animation in step with RecordManager. Avatars of other senders come from
 * ProfileCacheDao, or from a POST sent through httpPost.
 */
package com.peldenia.dt.pages.im;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.IMCardEntity;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.TimeTileMessage;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.ProfileCacheDao;
import com.peldenia.dt.entities.HeadPhotoResEntity;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.patient.PatientInfoActivity_;
import com.peldenia.dt.pages.userspace.DoctorHomePageActivity;
import com.peldenia.dt.utils.BitmapUtils;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.view.emogrid.Emoparser;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.GsonRequest;
import dt.peldenia.com.basemodule.request.RequestQueueManager;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 使用一个BaseAdapter来集中管理消息显示,不需要细分这么多类别
 */
public class GroupAdapter extends AdapterBase<Object> {

    /**
     * Serves as the log tag and also as the tag that httpPost puts on every request it queues.
     */
    private static final String TAG = GroupAdapter.class.getSimpleName();

    /**
     * View types for messages whose fromId equals the logged-in user. Each OTHER constant below is
     * the matching MINE value plus 16: text 0 becomes 16, image 1 becomes 17, card 5 becomes 21.
     * The conclusion type, 4, is used for both senders.
     */
    public final static int MESSAGE_TYPE_MINE_TEXT = 0;
    public final static int MESSAGE_TYPE_MINE_IMAGE = 1;
    public final static int MESSAGE_TYPE_MINE_AUDIO = 2;
    public final static int MESSAGE_TYPE_MINE_VIDEO = 3;
    public final static int MESSAGE_TYPE_MINE_CARD = 5;
    public static final int MESSAGE_TYPE_CONCLUSION_TEXT = 4;

    public final static int MESSAGE_TYPE_OTHER_TEXT = 16;
    public final static int MESSAGE_TYPE_OTHER_IMAGE = 17;
    public final static int MESSAGE_TYPE_OTHER_AUDIO = 18;
    public final static int MESSAGE_TYPE_OTHER_VIDEO = 19;
    public final static int MESSAGE_TYPE_OTHER_CARD = 21;

    /**
     * Row types that do not depend on the sender. MESSAGE_TYPE_INVALID (-1) is returned for a
     * position out of range, an unknown display type or an exception. It equals
     * AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle those rows.
     */
    public final static int MESSAGE_TYPE_TIME_TITLE = 32;
    public final static int MESSAGE_TYPE_HISTORY_DIVIDER = 33;
    public final static int MESSAGE_TYPE_SYSTEM_MSG = 34;
    public final static int MESSAGE_TYPE_INVALID = -1;

    /**
     * ListView sorts recycled views into bins indexed by type, so this value must be greater than
     * the largest type getItemViewType can return, which is MESSAGE_TYPE_SYSTEM_MSG (34).
     */
    public static final int VIEW_TYPE_COUNT = 35;
    /**
     * A String equal to this value in the data list marks the history divider. getItemViewType
     * matches it with equals, and getView draws it as an empty View.
     */
    public static final String TAG_HISTORY_DIVIDER = "tag_history_divider";

    /**
     * Plays voice clips. The click listener asks it isPlaying, stopPlay and startPlay.
     */
    private RecordManager mRecordManager;
    /**
     * Local path of the clip currently playing; "" means none. The click listener compares it with
     * a tapped clip's path to decide whether the tap stops playback.
     */
    private String mPlayingPath = "";
    /**
     * Maps an audio file path to the AnimationDrawable started for it, so stopVoicePlayAnim can
     * find and reset the right animation once playback of that path ends.
     */
    private volatile HashMap<String, AnimationDrawable> mAudioPathAnimMap = new HashMap<String, AnimationDrawable>();
    /**
     * Target of the "copy" action in OnMessageContentLongClickListener. It is fetched once in the
     * constructor.
     */
    private final ClipboardManager clipboard;

    /**
     * Items of the long-press dialog; index 0 matches case 0 in onLongClick, which copies the
     * text.
     */
    public static final CharSequence[] LONG_CLICK_OPERATION = {"复制"};

    /**
     * Id of the message whose voice animation should run. handleAudioMessage starts the animation
     * only on the row with this id, so a recycled row cannot keep animating; null means nothing is
     * playing.
     */
    private String playMsgId = null;
    /**
     * Local store of avatar URLs keyed by user id, read before any avatar request is made.
     */
    private ProfileCacheDao profileCacheDao;

    /**
     * 设置目标图形的大小设置
     */
    private ResizeOptions resizeOptions = ResizeOptionsUtils.createWithPX(
            Constants.IMAGE_THUMBNAIL_WIDTH, Constants.IMAGE_THUMBNAIL_HEIGHT);

    /**
     * The data list passed here must be a LinkedList, because the list forms of addItem cast
     * getDataList() to LinkedList.
     */
    protected GroupAdapter(List<Object> dataList, Context context, RecordManager recordManager) {
        super(dataList, context);
        mRecordManager = recordManager;
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        profileCacheDao  = new ProfileCacheDao(context);
    }

    /**
     * 添加一个消息到尾部
     */
    public void addItem(MessageEntity msgInfo) {
        // Appends one live message and, if needed, a time row just ahead of it; any exception is
        // logged and swallowed.
        try {
            // Rejects null and duplicates. contains relies on MessageEntity.equals, so a second,
            // equal instance is dropped too.
            if (msgInfo == null || getDataList().contains(msgInfo)) {
                LogUtil.d(TAG, "MessageAdapter addItem: already has this item.");
                return;
            }
            // The message is appended before the time check, so the count read below already
            // includes it.
            getDataList().add(msgInfo);
            // Session type "51" is what getItemViewType turns into a system-message row; such rows
            // never get a time row of their own.
            if (msgInfo.getSessionType().equals("51")) {
                return;
            }
            int count = getCount();
            MessageEntity prevMsgInfo = null;
            // The scan starts at count - 2 to skip the message just appended. It then walks back
            // over time rows and divider strings to the newest earlier MessageEntity.
            for (int i = count - 2; i >= 0; i--) {
                // 找到已经添加的最后一个消息
                if (getDataList().get(i) instanceof MessageEntity) {
                    prevMsgInfo = (MessageEntity) getDataList().get(i);
                    break;
                }
            }
            // When no earlier message exists, null is passed as the previous time and
            // needDisplayTime alone decides whether the first message gets a time row.
            if (IMDateUtil.needDisplayTime(prevMsgInfo == null ? null : new Date(prevMsgInfo.getTime()),
                    new Date(msgInfo.getTime()))) {
                TimeTileMessage msg = new TimeTileMessage();
                msg.setTime(new Date(msgInfo.getTime()));
                // When getCount matches the list size, count - 1 is the slot of the new message,
                // so the time row lands directly above it. Example: [m1, m2] plus m3 gives count
                // 3, and the row is inserted at 2, giving [m1, m2, T, m3].
                getDataList().add(count - 1, msg);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter addItem error", e);
        }
    }

    /**
     * 添加列表到头部
     */
    public int addItem(List<MessageEntity> historyMsgList) {
        // An empty or null batch inserts nothing and returns 0.
        if (historyMsgList == null || historyMsgList.size() == 0) {
            return 0;
        }
        // The cast sits outside the try block, so a data list that is not a LinkedList throws to
        // the caller.
        LinkedList<Object> tempDataList = (LinkedList<Object>) getDataList();
        // The return value starts at the batch size and grows by one per time row. It is therefore
        // the total number of rows added at the head, messages plus time rows.
        int timeItemCount = historyMsgList.size();
        try {
            int size = historyMsgList.size();
            // Every entry is prepended, so the last input entry ends up at the top. The input is
            // therefore read newest first, and entry i + 1 is treated as the message just before
            // entry i. Example: [h1, h2] becomes [T2, h2, T1, h1, ...] when both need time rows.
            for (int i = 0; i <= size - 1; i++) {
                MessageEntity msgInfo = historyMsgList.get(i);
                // System messages are prepended with no time row. They are already counted in the
                // starting total, so the counter is not touched.
                if (msgInfo.getSessionType().equals("51")) {
                    tempDataList.add(0, msgInfo);
                    continue;
                }
                MessageEntity prevMsgInfo = null;
                // Looks ahead in the input, not in the data list, for the next non-null entry,
                // which is the older neighbour. The oldest entry gets null and is compared only
                // with itself by needDisplayTime.
                for (int j = i + 1; j <= size - 1; j++) {
                    if (historyMsgList.get(j) != null) {
                        prevMsgInfo = historyMsgList.get(j);
                        break;
                    }
                }
                // The message goes in first and the time row is then inserted at 0, which puts the
                // time row above the message it dates.
                tempDataList.add(0, msgInfo);
                if (IMDateUtil.needDisplayTime(
                        prevMsgInfo == null ? null : new Date(prevMsgInfo.getTime()), new Date(msgInfo.getTime()))) {
                    TimeTileMessage msg = new TimeTileMessage();
                    msg.setTime(new Date(msgInfo.getTime()));
                    tempDataList.add(0, msg);
                    timeItemCount++;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter addItem error", e);
        }
        return timeItemCount;
    }

    /**
     * 添加列表到头部或尾部,区别在于添加的位置不同,需要额外添加时间条目,
     * 用以决定是否显示时间条目
     *
     * @param isHistoryLoaded true 添加到头部
     * @param historyMsgList  需要添加的数据源
     */
    public int addItem(boolean isHistoryLoaded, List<MessageEntity> historyMsgList) {
        // As in the other list form, the LinkedList cast happens before the try block.
        LinkedList<Object> tempDataList = (LinkedList<Object>) getDataList();
        int timeItemCount = 0;
        try {
            if (historyMsgList == null || historyMsgList.size() == 0) {
                return timeItemCount;
            }
            // History batches go to the head in their given order; otherwise the batch is appended
            // to the tail.
            tempDataList.addAll(isHistoryLoaded ? 0 : tempDataList.size(), historyMsgList);
            int size = historyMsgList.size();
            LogUtil.d(TAG, "MessageAdapter addItem list size:" + size);
            // For a history batch only the new block, indices size - 1 down to 0, is scanned. For
            // a tail batch the scan starts at the last row of the whole list.
            int index = isHistoryLoaded ? size - 1 : getCount() - 1;
            // The scan runs downward so that inserting a time row at i shifts only rows after i,
            // and the next index, i - 1, still points at an unvisited row.
            for (int i = index; i >= 0; i--) {
                Object obj = tempDataList.get(i);
                if (!(obj instanceof MessageEntity)) {
                    continue;
                }
                MessageEntity curMsgInfo = (MessageEntity) obj;
                if (curMsgInfo.getSessionType().equals("51")) {
                    continue;
                }
                // 历史消息追加到头部时，消息下标所在前一个条目位为TimeTileMessage条目的，不再执行以下操作
                if (i - 1 >= 0) {
                    Object pre = tempDataList.get(i - 1);
                    if (pre instanceof TimeTileMessage) {
                        break;
                    }
                }
                MessageEntity prevMsgInfo = null;
                // Finds the nearest MessageEntity above the current row, skipping time rows and
                // divider strings. Null means the current message is the first message in the
                // list.
                for (int j = i - 1; j >= 0; j--) {
                    // 找到已经添加的最后一个消息
                    if (tempDataList.get(j) instanceof MessageEntity) {
                        prevMsgInfo = (MessageEntity) tempDataList.get(j);
                        break;
                    }
                }

                MessageEntity msgInfo = (MessageEntity) obj;
                if (IMDateUtil.needDisplayTime(
                        prevMsgInfo == null ? null : new Date(prevMsgInfo.getTime()), new Date(msgInfo.getTime()))
                        && !(tempDataList.get(i) instanceof TimeTileMessage)) {
                    TimeTileMessage msg = new TimeTileMessage();
                    msg.setTime(new Date(msgInfo.getTime()));
                    // Inserting at i puts the time row where the message was and pushes the
                    // message to i + 1, just below its time row.
                    tempDataList.add(i, msg);
                    timeItemCount++;
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter addItem error", e);
        }

        return timeItemCount;
    }

    /**
     * @param msgId 消息id
     * @param state 消息已读状态，已读，未读
     */
    public void updateItemReadState(String msgId, int state) {
        // Finds the message by id, sets the new read state and redraws the list. Elsewhere, states
        // 0 and 1 show the unread dot and a played clip is set to 2. An unknown id is only logged.
        try {
            MessageEntity msgInfo = getMsgInfo(msgId);
            if (msgInfo == null) {
                LogUtil.e(TAG, "ChatAdapter updateItemReadState can't find msgInfo:" + msgId);
                return;
            }
            msgInfo.setMsgReadStatus(state);
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.e(TAG, "ChatAdapter updateItemReadState error", e);
        }
    }


    /**
     * 更新发送消息状态
     */
    public void updateMessageSendState(MessageEntity msg, int state) {
        try {
            if (msg == null) {
                return;
            }
            // Only send states 16 to 19 are applied; any other value is ignored without a log.
            if (state < 16 || state > 19) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            // The lookup uses equals, so the list may hold a different but equal instance. The
            // status, msgId and pushTime from msg are therefore copied onto the stored element.
            // The list is not redrawn here, so the change appears on the next
            // notifyDataSetChanged.
            if (!getDataList().contains(msg)) {
                LogUtil.e(TAG, "MessageAdapter updateMessageSendState can't find msg:" + msg.toString());
                return;
            }
            int location = getDataList().indexOf(msg);
            MessageEntity msgInfo = (MessageEntity) getDataList().get(location);
            msgInfo.setMsgSendStatus(state);
            msgInfo.setMsgId(msg.getMsgId());
            msgInfo.setPushTime(msg.getPushTime());
        } catch (Exception e) {
            LogUtil.e(TAG, "MessageAdapter updateMessageSendState error", e);
        }
    }

    /**
     * 该name不适合
     */
    private MessageEntity getMsgInfo(String msgId) {
        // Linear scan of the data list that returns the first message with this id, or null. A
        // null msgId throws NullPointerException at the equals call, which the callers' try blocks
        // catch.
        MessageEntity info = null;
        for (Object obj : getDataList()) {
            if (!(obj instanceof MessageEntity)) {
                continue;
            }
            info = (MessageEntity) obj;
            if (msgId.equals(info.getMsgId())) {
                break;
            }
            // Cleared after each miss, so that running off the end of the loop returns null rather
            // than the last message checked.
            info = null;
        }
        return info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides both which layout is inflated and which binding branch runs below.
        int viewType = getItemViewType(position);
        BaseViewHolder holder = null;
        // For a new row, the matching layout is inflated, its holder is filled and then stored as
        // the tag. Conclusion, time-title and system rows get no holder; their text views are
        // found through obtainViewFromViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = getLayoutInflater();
            switch (viewType) {
                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = inflater.inflate(R.layout.mine_text_message_item, parent, false);
                    holder = new TextViewHolder();
                    fillTextViewHolder((TextViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = inflater.inflate(R.layout.mine_image_message_item, parent, false);
                    holder = new ImageViewHolder();
                    fillImageViewHolder((ImageViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = inflater.inflate(R.layout.mine_audio_message_item, parent, false);
                    holder = new AudioViewHolder();
                    fillAudioViewHolder((AudioViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_MINE_VIDEO:
                    convertView = inflater.inflate(R.layout.mine_vedio_message_item, parent, false);
                    holder = new VideoViewHolder();
                    fillVideoViewHolder((VideoViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_CONCLUSION_TEXT:
                    convertView = inflater.inflate(R.layout.consult_message_item, parent, false);
                    break;
                case MESSAGE_TYPE_MINE_CARD:
                    convertView = inflater.inflate(R.layout.mine_card_message_item, parent, false);
                    holder = new CardViewHolder();
                    fillCardViewHolder((CardViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;

                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = inflater.inflate(R.layout.other_text_message_item, parent, false);
                    holder = new TextViewHolder();
                    fillTextViewHolder((TextViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = inflater.inflate(R.layout.other_image_message_item, parent, false);
                    holder = new ImageViewHolder();
                    fillImageViewHolder((ImageViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = inflater.inflate(R.layout.other_audio_message_item, parent, false);
                    holder = new AudioViewHolder();
                    fillAudioViewHolder((AudioViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_VIDEO:
                    convertView = inflater.inflate(R.layout.other_vedio_message_item, parent, false);
                    holder = new VideoViewHolder();
                    fillVideoViewHolder((VideoViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_CARD:
                    convertView = inflater.inflate(R.layout.other_card_message_item, parent, false);
                    holder = new CardViewHolder();
                    fillCardViewHolder((CardViewHolder) holder, convertView);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_TIME_TITLE:
                    convertView = inflater.inflate(R.layout.message_time_title, parent, false);
                    break;
                case MESSAGE_TYPE_SYSTEM_MSG:
                    convertView = inflater.inflate(R.layout.message_system_msg, parent, false);
                    break;
                // The history divider and unknown display types show an empty row.
                default:
                    convertView = new View(mContext);
                    break;
            }

        } else {
            // Recycled views of the three holder-less types carry no holder tag, so the cast is
            // skipped for them. A recycled divider row yields a null holder, which the binding
            // code below never uses.
            if (viewType != MESSAGE_TYPE_TIME_TITLE && viewType != MESSAGE_TYPE_SYSTEM_MSG
                    && viewType != MESSAGE_TYPE_CONCLUSION_TEXT) {
                holder = (BaseViewHolder) convertView.getTag();
            }
        }

        // Divider and invalid rows are left empty; nothing is bound to them.
        if (viewType == MESSAGE_TYPE_INVALID
                || viewType == MESSAGE_TYPE_HISTORY_DIVIDER) {

        } else if (viewType == MESSAGE_TYPE_TIME_TITLE) {
            // The time row shows a description produced by IMDateUtil.getTimeDiffDesc from the
            // stored time.
            TimeTileMessage msg = (TimeTileMessage) getItem(position);
            TextView timeTitleView = (TextView) obtainViewFromViewHolder(convertView, R.id.time_title);
            timeTitleView.setText(IMDateUtil.getTimeDiffDesc(msg.getTime()));
        } else if (viewType == MESSAGE_TYPE_SYSTEM_MSG) {
            MessageEntity msg = (MessageEntity) getItem(position);
            TextView timeTitleView = (TextView) obtainViewFromViewHolder(convertView, R.id.system_msg_txt);
            timeTitleView.setText(msg.getMsgContent());
        } else if (viewType == MESSAGE_TYPE_CONCLUSION_TEXT) {
            MessageEntity msg = (MessageEntity) getItem(position);
            TextView conclusion = (TextView) obtainViewFromViewHolder(convertView, R.id.consult_result_text);
            TextView date = (TextView) obtainViewFromViewHolder(convertView, R.id.symptom_text);
            // The symptom_text view shows the disease and consult_result_text shows the
            // conclusion, each formatted into its string resource.
            date.setText(getContext().getResources().getString(R.string.symptom_text_msg, msg.getDisease()));
            conclusion.setText(getContext().getResources().getString(R.string.consult_result_msg, msg.getConclusion()));
        } else {
            // Every type that reaches this branch is a sender bubble built with a BaseViewHolder
            // subclass, so holder is set.
            final MessageEntity message = (MessageEntity) getItem(position);

            // Own messages load the logged-in user's stored head photo. Other senders' avatars are
            // resolved by uid, and their name row is made visible.
            if (CacheManager.getInstance().getLoginUserId().equals(message.getFromId())) {
                //加载自己的头像
                setWebImageViewAvatar(holder.userPortrait, CacheManager.getInstance().getLoginUser().getHeadphoto());
            } else {
                setUserProfileByUid(holder.userPortrait, message.getFromId());
                holder.userName.setVisibility(View.VISIBLE);
                holder.userName.setText(message.getFromName());
            }
            // Tapping an avatar opens the sender's doctor info page, but only for other senders;
            // tapping one's own avatar does nothing.
            holder.userPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转主页
                    if (!CacheManager.getInstance().getLoginUserId().equals(message.getFromId())) {
                        Intent intent = new Intent(mContext, DoctorInfoActivity_.class);
                        intent.putExtra("doctorUserId", message.getFromId());
                        intent.putExtra("name", message.getFromName());
                        intent.putExtra("isStrangs", true);
                        intent.putExtra("isAsk", 1);
                        mContext.startActivity(intent);
                    }
                }
            });
            // 发送状态: 17 发送中, 19 发送失败
            if (message.getMsgSendStatus() == 19) {
                // The failed icon asks for confirmation before the message is resent.
                holder.messageStateFailed.setVisibility(View.VISIBLE);
                holder.messageStateFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActionBarActivity) getContext()).showPromptDialog("", "确认重新发送？", "确认", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The message is marked sending, moved to the end of the
                                        // list and the list redrawn before reSendMessage runs, so
                                        // the retried bubble shows its progress bar at the bottom.
                                        message.setMsgSendStatus(17);
                                        getDataList().remove(message);
                                        getDataList().add(message);
                                        notifyDataSetChanged();
                                        IMMessageManager.getInstance().reSendMessage(message);
                                        ((BaseActionBarActivity) getContext()).hidePromptDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((BaseActionBarActivity) getContext()).hidePromptDialog();
                                    }
                                });
                    }
                });
            } else {
                holder.messageStateFailed.setVisibility(View.GONE);
            }
            // The spinner is visible only while the status is 17, sending.
            if (message.getMsgSendStatus() == 17) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            // MINE and OTHER types share the same binder; they differ only in the layout inflated
            // above.
            switch (viewType) {
                case MESSAGE_TYPE_MINE_TEXT:
                    handleTextMessage((TextViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    handleImageMessage((ImageViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    handleAudioMessage((AudioViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_MINE_VIDEO:
                    handleVideoMessage((VideoViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_MINE_CARD:
                    handleCardMessage((CardViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    handleTextMessage((TextViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    handleImageMessage((ImageViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    handleAudioMessage((AudioViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_OTHER_VIDEO:
                    handleVideoMessage((VideoViewHolder) holder, message);
                    break;
                case MESSAGE_TYPE_OTHER_CARD:
                    handleCardMessage((CardViewHolder) holder, message);
                    break;
            }
        }
        return convertView;
    }

    private void setUserProfileByUid(final AsyncCircleImageView userPortrait, final String fromId) {
        // The uid is stored on the view before any lookup. A reply that arrives after the row was
        // recycled for another sender then fails the check at the callback and is not drawn.
        userPortrait.setTag(R.id.user_portrait, fromId);
        // A cached URL is drawn at once; only a missing or empty entry triggers the network
        // request.
        String headPhoto = profileCacheDao.getProfileByUid(fromId);
        if (TextUtils.isEmpty(headPhoto)) {
            String url = Config.getServerUrlPrefix() + "app/v1/tool";
            String action = "getheadphoto";
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", fromId);
            // POSTs the uid with the action "getheadphoto"; the reply is parsed into
            // HeadPhotoResEntity.
            httpPost(url, action, paramsMap, new TypeToken<HeadPhotoResEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<HeadPhotoResEntity>>() {
                @Override
                public void onSuccess(String flag, ResponseParams<HeadPhotoResEntity> response) {
                    super.onSuccess(flag, response);
                    // Only code "000" is handled; any other code, or a network failure, leaves the
                    // current avatar in place.
                    if (response.getCode().equals("000")) {
                        String headPhoto = response.getObj().getHeadPhoto();
                        if (!TextUtils.isEmpty(headPhoto)) {
                            // Only non-empty URLs are cached, so a user without a photo is
                            // requested again at every bind.
                            profileCacheDao.addProfile(fromId, headPhoto);
                        }
                        // Draws the photo only if the view still shows this uid.
                        if (fromId.equals(userPortrait.getTag(R.id.user_portrait))) {
                            setWebImageViewAvatar(userPortrait, headPhoto);
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    super.onFailure(error);
                }
            });
        } else {
            setWebImageViewAvatar(userPortrait, headPhoto);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as MESSAGE_TYPE_INVALID and stays so for positions past the end of the list and
        // for unmatched objects.
        int type = MESSAGE_TYPE_INVALID;
        try {
            if (position < getDataList().size()) {
                Object obj = getDataList().get(position);
                if (obj instanceof TimeTileMessage) {
                    type = MESSAGE_TYPE_TIME_TITLE;
                } else if (obj instanceof String && obj.equals(TAG_HISTORY_DIVIDER)) {
                    type = MESSAGE_TYPE_HISTORY_DIVIDER;
                } else if (obj instanceof MessageEntity) {
                    MessageEntity msgInfo = (MessageEntity) obj;
                    // Session type "51" becomes a system row whatever the sender or display type.
                    if (msgInfo.getSessionType().equals("51")) {
                        type = MESSAGE_TYPE_SYSTEM_MSG;
                    } else {
                        // 显示类型: 32 文本, 33 结论, 34 图片, 35 语音, 36 视频, 37 名片
                        if (CacheManager.getInstance().getLoginUserId().equals(msgInfo.getFromId())) {
                            int msgDisplayType = msgInfo.getMsgDisplayType();
                            switch (msgDisplayType) {
                                case 32:
                                    type = MESSAGE_TYPE_MINE_TEXT;
                                    break;
                                case 34:
                                    type = MESSAGE_TYPE_MINE_IMAGE;
                                    break;
                                case 35:
                                    type = MESSAGE_TYPE_MINE_AUDIO;
                                    break;
                                case 36:
                                    type = MESSAGE_TYPE_MINE_VIDEO;
                                    break;
                                case 37:
                                    type = MESSAGE_TYPE_MINE_CARD;
                                    break;
                                case 33:
                                    type = MESSAGE_TYPE_CONCLUSION_TEXT;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            int msgDisplayType = msgInfo.getMsgDisplayType();
                            switch (msgDisplayType) {
                                case 32:
                                    type = MESSAGE_TYPE_OTHER_TEXT;
                                    break;
                                case 34:
                                    type = MESSAGE_TYPE_OTHER_IMAGE;
                                    break;
                                case 35:
                                    type = MESSAGE_TYPE_OTHER_AUDIO;
                                    break;
                                case 36:
                                    type = MESSAGE_TYPE_OTHER_VIDEO;
                                    break;
                                case 37:
                                    type = MESSAGE_TYPE_OTHER_CARD;
                                    break;
                                case 33:
                                    type = MESSAGE_TYPE_CONCLUSION_TEXT;
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // A null session type or a null login id makes equals throw; the row is logged and
            // falls back to -1.
            LogUtil.e(TAG, "MessageAdapter getItemViewType", e);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Covers type values 0 to 34.
        return VIEW_TYPE_COUNT;
    }

    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String url) {
        // default_doctor_portrait is passed as the default image for every avatar, own or other.
        webImageView.loadImageFromURL(url, R.drawable.default_doctor_portrait);
    }

    private void handleTextMessage(TextViewHolder holder, MessageEntity message) {

        // Emoji codes in the text are turned into images by Emoparser. An empty text is set to ""
        // so a recycled row does not keep an older message's text.
        if (!TextUtils.isEmpty(message.getMsgContent())) {
            holder.messageContent.setText(
                    Emoparser.getInstance(getContext()).emoCharsequence(message.getMsgContent()));
        } else {
            holder.messageContent.setText("");
        }
        // A new long-click listener is bound at every bind, so it always refers to the message now
        // in the row.
        holder.messageContent.setOnLongClickListener(new OnMessageContentLongClickListener(message));

    }

    private void handleAudioMessage(final AudioViewHolder holder, final MessageEntity message) {
        int time = message.getPlayTime();
        // Duration is shown in seconds with a trailing double quote: 12 becomes 12".
        holder.audioDuration.setText(String.format("%s\"", String.valueOf(time)));
        holder.messageLayout.setOnClickListener(new OnMessageContentClickListener(message));

        // The speaker icon's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable audioAnimationDrawable = (AnimationDrawable) holder.messageLayout.findViewById(R.id.audio_antt_view).getBackground();

        // Only the row whose id equals playMsgId animates. Every other row stops and returns to
        // frame 0, so a recycled view does not keep another message's animation.
        if (!message.getMsgId().equals(playMsgId)) {
            audioAnimationDrawable.stop();
            audioAnimationDrawable.selectDrawable(0);
        } else {
            audioAnimationDrawable.start();
        }

        // Read states 0 and 1 show the unread dot; state 2, set when the clip is played, hides it.
        if (message.getMsgReadStatus() == 1
                || message.getMsgReadStatus() == 0) {
            holder.audioUnreadNotify.setVisibility(View.VISIBLE);
        } else {
            holder.audioUnreadNotify.setVisibility(View.GONE);
        }

    }

    private void handleVideoMessage(final VideoViewHolder holder, final MessageEntity message) {
        int time = message.getPlayTime();
        String duration = String.valueOf(time);
        // Pads one-digit seconds: 7 becomes 00:07, 42 stays 00:42.
        if (duration.length() == 1) {
            duration = "0" + duration;
        }
        holder.videoDuration.setText(String.format("00:%s", duration));
        // A bitmap already held on the entity is reused. Otherwise the local thumbnail file is
        // tried, and only if that fails is the thumbnail downloaded.
        if (message.getThumbnail() == null) {
            boolean needDown = true;
            if (!TextUtils.isEmpty(message.getThumbnailPath())) {
                String path = message.getThumbnailPath();
                Bitmap bitmap = null;

                try {
                    // Decoded through BitmapUtils with 480 and 800 as its size arguments. Any
                    // exception is ignored and leads to the download path.
                    bitmap = BitmapUtils.getBitmapByPath(path, BitmapUtils.getOptions(path), 480, 800);
                } catch (Exception e) {

                }
                if (bitmap != null) {
                    needDown = false;
                    message.setThumbnail(bitmap);
                    holder.videoCover.setImageBitmap(bitmap);
                }
            }

            if (needDown) {
                String url = message.getThumbnailUrl();
                // The thumbnail is downloaded into a temporary file from StorageUtil.
                File cacheFile = StorageUtil.getTempFile(getContext());
                HttpRequest.downPrivate(getContext(),
                        url,
                        cacheFile,
                        new FileDownTask.ProgressListener() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onProgressUpdate(Integer values) {

                            }

                            @Override
                            public void onSuccess(File out) {
                                String path = out.getAbsolutePath();
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                // Sets the decoded bitmap on this holder's cover view directly.
                                holder.videoCover.setImageBitmap(bitmap);
                                // 加载图片用于显示,不影响原来选择的大图播放
                                message.setThumbnail(bitmap);
                                message.setThumbnailPath(path);
                                // Read after setThumbnailPath, so the content written to
                                // IMDBManager comes from the updated entity.
                                String msgContent = message.getMessageContent();
                                IMDBManager.getInstance().updateMessageContent(message.getMsgId(), msgContent);
                                // Redraws all rows so they bind from the cached thumbnail.
                                GroupAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String msg) {
                                // A failed download only shows a toast; needDown stays true, so
                                // the next bind tries the download again.
                                ToastUtils.makeText(getContext(), "视频缩略图下载失败~");
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            }
        } else {
            holder.videoCover.setImageBitmap(message.getThumbnail());
        }

        holder.messageLayout.setOnClickListener(new OnMessageContentClickListener(message));

        if (message.getMsgReadStatus() == 1
                || message.getMsgReadStatus() == 0) {
            holder.unreadNotify.setVisibility(View.VISIBLE);
        } else {
            holder.unreadNotify.setVisibility(View.GONE);
        }
    }

    private void handleImageMessage(ImageViewHolder holder, final MessageEntity message) {

        holder.messageImage.setOnClickListener(new OnMessageContentClickListener(message));
        String imgPath = message.getPath();
        // A local file is used when the path is set and the file exists; otherwise the remote URL
        // is loaded through displayImagePrivate.
        if (TextUtils.isEmpty(imgPath)
                || (!TextUtils.isEmpty(imgPath) && !new File(imgPath).exists())) {
            FrescoImageLoader.displayImagePrivate(holder.messageImage,
                    message.getUrl(),
                    resizeOptions,
                    resizeOptions);
        } else {
            File file = new File(imgPath);
            Uri uri = Uri.fromFile(file);
            FrescoImageLoader.displayImageNone(holder.messageImage,
                    uri.toString(),
                    resizeOptions);
        }
    }

    private void handleCardMessage(CardViewHolder holder, MessageEntity message) {
        // Type 1 binds a doctor card that opens DoctorHomePageActivity, and type 2 a patient card
        // that opens PatientInfoActivity_. Rows of any other type are not changed.
        final IMCardEntity imCardEntity = message.getImCard();
        if (imCardEntity.getType() == 1) {
            setWebImageViewAvatar(holder.cardUserPortrait, imCardEntity.getUrl());
            holder.cardName.setText(imCardEntity.getName());
            holder.cardExtraName.setVisibility(View.VISIBLE);
            holder.cardExtraName.setText(imCardEntity.getHospital());
            // Department and title are joined by three spaces.
            holder.cardOtherInfo.setText(String.format("%s   %s", imCardEntity.getDept(), imCardEntity.getTitle()));
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DoctorHomePageActivity.class);
                    intent.putExtra("ID", imCardEntity.getId());
                    getContext().startActivity(intent);
                }
            });
        } else if (imCardEntity.getType() == 2) {
            setWebImageViewAvatar(holder.cardUserPortrait, imCardEntity.getUrl());
            holder.cardName.setText(imCardEntity.getName());
            // Patient cards hide the hospital line that doctor cards show, and fill the other-info
            // line with age and sex instead.
            holder.cardExtraName.setVisibility(View.GONE);
            holder.cardOtherInfo.setText(String.format("%s   %s", imCardEntity.getAge(), imCardEntity.getSex()));
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PatientInfoActivity_.class);
                    intent.putExtra("rid", imCardEntity.getId());
                    intent.putExtra("name", imCardEntity.getName());
                    intent.putExtra("isIn", "1");
                    intent.putExtra("sex", imCardEntity.getSex());
                    intent.putExtra("doctoruserid", imCardEntity.getRid());
                    intent.putExtra("age", imCardEntity.getAge());
                    intent.putExtra("photo", imCardEntity.getUrl());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void fillBaseViewHolder(BaseViewHolder holder, View convertView) {
        // Views shared by every bubble layout, so each bubble layout is expected to contain these
        // ids; findViewById returns null for a missing id.
        holder.userPortrait = (AsyncCircleImageView) convertView.findViewById(R.id.user_portrait);
        holder.messageStateFailed = (ImageView) convertView.findViewById(R.id.message_state_failed);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
    }

    private void fillTextViewHolder(TextViewHolder holder, View convertView) {
        fillBaseViewHolder(holder, convertView);
        holder.messageContent = (TextView) convertView.findViewById(R.id.message_content);

    }

    private void fillImageViewHolder(ImageViewHolder holder, View convertView) {
        fillBaseViewHolder(holder, convertView);
        holder.messageLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        holder.messageImage = (NorriviaSimpleDraweeView) convertView.findViewById(R.id.message_image);
    }

    private void fillAudioViewHolder(AudioViewHolder holder, View convertView) {
        fillBaseViewHolder(holder, convertView);
        holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.message_layout);
        holder.audioAnttView = (ImageView) convertView.findViewById(R.id.audio_antt_view);
        holder.audioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
        // Kept as a plain View because only its visibility is changed.
        holder.audioUnreadNotify = convertView.findViewById(R.id.audio_unread_notify);
    }

    private void fillVideoViewHolder(VideoViewHolder holder, View convertView) {
        fillBaseViewHolder(holder, convertView);
        holder.messageLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        holder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
        holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
        holder.unreadNotify = convertView.findViewById(R.id.unread_notify);
    }

    private void fillCardViewHolder(CardViewHolder holder, View convertView) {
        fillBaseViewHolder(holder, convertView);
        holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.message_layout);
        holder.cardName = (TextView) convertView.findViewById(R.id.card_name);
        holder.cardExtraName = (TextView) convertView.findViewById(R.id.card_extra_name);
        holder.cardOtherInfo = (TextView) convertView.findViewById(R.id.card_other_info);
        holder.cardUserPortrait = (AsyncCircleImageView) convertView.findViewById(R.id.card_user_portrait);
    }

    /**
     * 停止播放动画
     */
    public void stopVoicePlayAnim(String pathForKey) {
        // A null path does nothing. Otherwise the animation registered for the path is stopped,
        // reset to frame 0 and removed, but only if it is still running.
        if (pathForKey != null) {
            if (mAudioPathAnimMap.containsKey(pathForKey)) {
                AnimationDrawable anim = mAudioPathAnimMap.get(pathForKey);
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    anim.selectDrawable(0);
                    mAudioPathAnimMap.remove(pathForKey);
                }
            }
            // mPlayingPath is cleared only when it matches, but playMsgId is always cleared, and
            // the redraw makes handleAudioMessage stop any animation it finds on the rebound rows.
            if (mPlayingPath != null && mPlayingPath.equals(pathForKey)) {
                mPlayingPath = "";
            }
            playMsgId = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Views found once per inflated bubble and reused on recycling, so getView does not repeat
     * findViewById calls.
     */
    private class BaseViewHolder {
        AsyncCircleImageView userPortrait;
        ImageView messageStateFailed;
        ProgressBar progressBar;
        TextView userName;
    }

    private class TextViewHolder extends BaseViewHolder {
        TextView messageContent;
    }

    private class ImageViewHolder extends BaseViewHolder {
        FrameLayout messageLayout;
        NorriviaSimpleDraweeView messageImage;
    }

    private class AudioViewHolder extends BaseViewHolder {
        LinearLayout messageLayout;
        ImageView audioAnttView;
        TextView audioDuration;
        View audioUnreadNotify;
    }

    private class VideoViewHolder extends BaseViewHolder {
        FrameLayout messageLayout;
        ImageView videoCover;
        TextView videoDuration;
        View unreadNotify;
    }

    private class CardViewHolder extends BaseViewHolder {
        LinearLayout messageLayout;
        TextView cardName;
        TextView cardExtraName;
        TextView cardOtherInfo;
        AsyncCircleImageView cardUserPortrait;
    }

    /**
     * 图片，语音，视频点击监听
     */
    private class OnMessageContentClickListener implements View.OnClickListener {
        /**
         * The message bound at the time the listener was created; the listener is replaced on
         * every bind.
         */
        private MessageEntity msg;

        private OnMessageContentClickListener(MessageEntity msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on display type: 35 plays a voice clip, 34 opens the image pager, 36
            // opens a video. Other types do nothing.
            int viewType = msg.getMsgDisplayType();
            if (viewType == 35) {
                // Set before anything else so the redraw at the end starts the animation on this
                // row.
                playMsgId = msg.getMsgId();
                final AnimationDrawable audioAnimationDrawable = (AnimationDrawable) v.findViewById(R.id.audio_antt_view).getBackground();

                // When a clip is playing, it is stopped first. If that clip is this one, the tap
                // acts as a stop toggle: the animation resets and the method returns without
                // playing.
                if (mRecordManager.isPlaying()) {
                    mRecordManager.stopPlay();
                    if (mPlayingPath.equals(msg.getPath())) {
                        audioAnimationDrawable.stop();
                        audioAnimationDrawable.selectDrawable(0);
                        playMsgId = null;
                        return;
                    }
                }

                // States below 2 become 2 both in memory and in the database, which hides the
                // unread dot.
                if (msg.getMsgReadStatus() < 2) {
                    updateItemReadState(msg.getMsgId(), 2);
                    IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 2);
                }
                // A local file plays at once, and its animation is registered under its path for
                // stopVoicePlayAnim.
                if (!TextUtils.isEmpty(msg.getPath()) && new File(msg.getPath()).exists()) {
                    mPlayingPath = msg.getPath();
                    mAudioPathAnimMap.put(mPlayingPath, audioAnimationDrawable);
                    mRecordManager.startPlay(mPlayingPath);
                } else {
                    // Otherwise the clip is downloaded into a sound file. On success the path is
                    // saved on the entity and in the database, then playback starts. On error a
                    // toast is shown and playMsgId is cleared so the animation stops on the
                    // redraw.
                    File cacheFile = StorageUtil.getSoundFile(getContext());
                    HttpRequest.downPrivate(getContext(),
                            msg.getUrl(), cacheFile, new FileDownTask.ProgressListener() {
                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onProgressUpdate(Integer values) {

                                }

                                @Override
                                public void onSuccess(File out) {
                                    String path = out.getAbsolutePath();
                                    msg.setPath(path);
                                    String msgContent = msg.getMessageContent();
                                    IMDBManager.getInstance().updateMessageContent(msg.getMsgId(), msgContent);
                                    mPlayingPath = path;
                                    mAudioPathAnimMap.put(mPlayingPath, audioAnimationDrawable);
                                    mRecordManager.startPlay(path);
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(getContext(),R.string.no_network_notification,Toast.LENGTH_SHORT).show();
                                    playMsgId = null;
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                }
                // Runs right after a local start or after the download is queued, so the row
                // starts animating before any download ends.
                notifyDataSetChanged();

            } else if (viewType == 34) {
                playMsgId = null;

                // Collects the URLs of every image message (type 34) in list order. currentIndex
                // is the tapped message's place among images only. Example: [image A, text, image
                // B, image C] with C tapped gives [A, B, C] and index 2.
                ArrayList<String> photos = new ArrayList<String>();
                List<Object> dataList = getDataList();
                int length = dataList.size();
                int currentIndex = 0;
                int count = 0;
                for (int i = 0; i < length; i++) {
                    Object msgItemObj = dataList.get(i);
                    if (!(msgItemObj instanceof MessageEntity)) {
                        continue;
                    }
                    MessageEntity msgItem = (MessageEntity) msgItemObj;
                    int type = msgItem.getMsgDisplayType();
                    // 只收集图片消息
                    if (type != 34) {
                        continue;
                    }
                    String url = msgItem.getUrl();
                    photos.add(url);
                    if (msg.getMsgId().equals(msgItem.getMsgId())) {
                        currentIndex = count;
                    }
                    count++;
                }

                // The pager gets the whole image list, the start index, the image count, false and
                // the PRIVATE bucket.
                Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(),
                        new ImagePagerActivity.Data(
                                photos,
                                currentIndex,
                                photos.size(),
                                false,
                                BucketType.PRIVATE
                        ));
                getContext().startActivity(mIntent);
                return;
            } else if (viewType == 36) {
                if (msg.getMsgReadStatus() < 2) {
                    updateItemReadState(msg.getMsgId(), 2);
                    IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 2);
                }
                //看是否已经下载过了
                if (!TextUtils.isEmpty(msg.getPath()) && new File(msg.getPath()).exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.fromFile(new File(msg.getPath()));
                    intent.setDataAndType(data, "video/*");
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "正在下载视频", Toast.LENGTH_SHORT).show();
                    File cacheFile = StorageUtil.getVideoFile(getContext());
                    HttpRequest.downPrivate(getContext(),
                            msg.getUrl(), cacheFile, new FileDownTask.ProgressListener() {
                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onProgressUpdate(Integer values) {

                                }

                                @Override
                                public void onSuccess(File out) {
                                    String path = out.getAbsolutePath();
                                    msg.setPath(path);
                                    String msgContent = msg.getMessageContent();
                                    IMDBManager.getInstance().updateMessageContent(msg.getMsgId(), msgContent);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri data = Uri.fromFile(new File(msg.getPath()));
                                    intent.setDataAndType(data, "video/*");
                                    getContext().startActivity(intent);
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(getContext(), "视频下载失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                }
            }

        }
    }

    private class OnMessageContentLongClickListener implements View.OnLongClickListener {
        private MessageEntity msg;

        private OnMessageContentLongClickListener(MessageEntity msg) {
            this.msg = msg;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only text messages (32) offer the copy dialog. true is returned for every type, so
            // the long press is always consumed.
            int msgDisplayType = msg.getMsgDisplayType();
            if (msgDisplayType == 32) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle("选择操作")
                        .setItems(LONG_CLICK_OPERATION, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Copies the raw message content as plain text with a null
                                        // label, so emoji codes are copied, not images.
                                        clipboard.setPrimaryClip(ClipData.newPlainText(null, msg.getMsgContent()));
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                builder.show();
            }
            return true;
        }
    }

    /**
     * 请求服务器（同 DoctorGroupListAdapter），以本适配器的类名为请求的 tag
     */
    @SuppressWarnings({"unchecked"})
    private <T> void httpPost(String url, String method, Map<String, String> params, Type type,
                              HttpResponseHandler<T> responseHandler) {
        // onStart runs synchronously before the request is queued. Results then arrive through the
        // handler's listener and errorListener, which are handed to GsonRequest along with the
        // target type.
        responseHandler.onStart();
        RequestQueueManager.addRequest(new GsonRequest<T>(Request.Method.POST, url, method, params, type,
                responseHandler.listener, responseHandler.errorListener), TAG);
    }
}
