package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.userspace.RealPhoneOrderDetailActivity;
import com.peldenia.dt.pages.userspace.UserWebViewActivity;
import com.peldenia.dt.widgets.BadgeView;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the doctor's patient service conversations: merges several server lists, adds IM session
 * data to each row (last message, unread count), sorts them newest chat first, and refreshes again
 * whenever the IM manager reports activity.
 */
public class PatientCommunicateActivity extends BaseActionBarActivity implements IMMessageManager.OnIMMessageListener {
    private MyAdapter adapter;
    private TimeDescOrderComparator timeDescOrderComparator;
    private ArrayList<PatientMessageItemEntity> dataList;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private String currentTime;
    private boolean isPull=false;
    private WebView wvHelp;

    /**
     * Creates the list on first use, so this never returns null; the adapter and click handler
     * always read rows through here.
     */
    public ArrayList<PatientMessageItemEntity> getDataList() {
        if (dataList == null) {
            dataList = new ArrayList<PatientMessageItemEntity>();
        }
        return dataList;
    }

    /**
     * A null or equal list is ignored (ArrayList.equals compares element by element), so identical
     * content does not re-sort or redraw. A different list is sorted in place and the adapter is
     * notified.
     */
    public void setDataList(ArrayList<PatientMessageItemEntity> dataList) {
        if (dataList != null && !getDataList().equals(dataList)) {
            this.dataList = dataList;
            adapterNotifyAndSort();
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_communicate_layout, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        adapter = new MyAdapter();
        timeDescOrderComparator = new TimeDescOrderComparator();
    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("健康咨询");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setSelector(R.color.selector_none);
        pullToRefreshListView.setClickable(true);
        pullToRefreshListView.setPullRefreshEnabled(true);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The click position is used directly as an index into the same list the adapter
                // shows.
                PatientMessageItemEntity itemEntity = getDataList().get(position);
                if (itemEntity!=null){
                    // "rlphone" rows open the phone order detail by order id; every other catalog
                    // opens the chat screen.
                    if (itemEntity.getCatalogcode().equals("rlphone")){
                        RealPhoneOrderDetailActivity.startActivityByOrderId(PatientCommunicateActivity.this,itemEntity.getOrderid());
                    }else{
                        chat(itemEntity);
                    }
                }
            }
        });
        wvHelp = (WebView) findViewById(R.id.wv_help);
        // Each link tapped inside the help page is also opened in UserWebViewActivity with the
        // help title.
        wvHelp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(PatientCommunicateActivity.this, UserWebViewActivity.class);
                intent.putExtra("title", "健康咨询帮助");
                intent.putExtra("url", url);
                startActivity(intent);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        setMyImageViewRight(R.drawable.doc_why_help);
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
            Intent intent = new Intent(this, UserWebViewActivity.class);
            intent.putExtra("title", "健康咨询帮助");
            intent.putExtra("url", Config.getHelp());
            startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with unRegisterNotify in onDestroy. Between the two, IM callbacks keep
        // arriving while the screen is paused, and each one triggers a server request.
        IMMessageManager.getInstance().registerNotify(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made in a chat appear without a
        // manual pull.
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMMessageManager.getInstance().unRegisterNotify(this);
    }


    private void chat(PatientMessageItemEntity itemEntity) {
        if (itemEntity != null) {
            Bundle bundle = ChatActivity.buildArgs(itemEntity);
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        }
    }


    private void getDataFromServer() {
        httpPost(Config.getServerUrlPrefix() + "app/v1/service", "dtodoservicelist", null, new TypeToken<PatientMessageEntity>(){}.getType(), new HttpResponseHandler<ResponseParams<PatientMessageEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                // The full-screen loading view is skipped only when isPull is true.
                if(!isPull){
                    showLoadingView();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                // onFinish follows both success and failure, so the pull indicator is always
                // released here.
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PatientMessageEntity> response) {
                super.onSuccess(code, response);
                // Only code "000" counts as success. Other codes show a toast and keep the current
                // rows. A null obj also leaves them unchanged.
                if ("000".equals(response.getCode())) {
                    PatientMessageEntity object = response.getObj();
                    if (object != null) {
                        // Server time is the reference for remaining service time. Without it, the
                        // device clock is used in the same "yyyy-MM-dd HH:mm:ss" format that
                        // IMDateUtil.getTimeStamp parses later.
                        if (object.getCurrenttime() != null) {
                            currentTime = object.getCurrenttime();
                        } else {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            long timeInMillis = Calendar.getInstance().getTimeInMillis();
                            currentTime = format.format(new Date(timeInMillis));
                        }
                        // These casts only hold if the entity returns ArrayList instances. A null
                        // list is skipped when merging.
                        ArrayList<PatientMessageItemEntity> speciallist = (ArrayList<PatientMessageItemEntity>) object.getSpeciallist();
                        ArrayList<PatientMessageItemEntity> guidancelist = (ArrayList<PatientMessageItemEntity>) object.getGuidancelist();
                        ArrayList<PatientMessageItemEntity> phonelist = (ArrayList<PatientMessageItemEntity>) object.getPhonelist();
                        ArrayList<PatientMessageItemEntity> vediolist = (ArrayList<PatientMessageItemEntity>) object.getVediolist();
                        ArrayList<PatientMessageItemEntity> teamlist = (ArrayList<PatientMessageItemEntity>) object.getTeamlist();
                        ArrayList<PatientMessageItemEntity> onlinecliniclist = (ArrayList<PatientMessageItemEntity>) object.getOnlinecliniclist();
                        ArrayList<PatientMessageItemEntity> rlphonelist = (ArrayList<PatientMessageItemEntity>) object.getRlphonelist();
                        //数据源
                        ArrayList<PatientMessageItemEntity> lists = new ArrayList<PatientMessageItemEntity>();
                        if (speciallist != null) {
                            lists.addAll(speciallist);
                        }
                        if (guidancelist != null) {
                            lists.addAll(guidancelist);
                        }
                        if (phonelist != null) {
                            lists.addAll(phonelist);
                        }
                        if (vediolist != null) {
                            lists.addAll(vediolist);
                        }
                        if (teamlist != null) {
                            lists.addAll(teamlist);
                        }
                        if (onlinecliniclist != null) {
                            lists.addAll(onlinecliniclist);
                        }
                        if (rlphonelist != null) {
                            lists.addAll(rlphonelist);
                        }

                        // With no rows, the list is hidden and the dialogue web page is shown
                        // instead. dataList is not cleared, so earlier rows stay in the hidden
                        // list.
                        if (lists.size() == 0) {
                            pullToRefreshListView.setVisibility(View.GONE);
                            wvHelp.setVisibility(View.VISIBLE);
                            wvHelp.loadUrl(Config.getDialogueList());
                        } else {
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                            wvHelp.setVisibility(View.GONE);
                            // This must run before setDataList: the sort there reads
                            // lastChatTimestamp, which is filled in here.
                            dealWithListData(lists);
                            setDataList(lists);
                        }
                    }
                } else {
                    showToast("获取数据失败，请重试",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Adds the remaining service time and IM session data to freshly fetched rows. This relies on
     * currentTime already being set for this response.
     */
    private void dealWithListData(ArrayList<PatientMessageItemEntity> lists) {
        for (PatientMessageItemEntity entity : lists) {
            // Follow-up without a package gets an empty remaining-time string. Other rows get a
            // value only when intendtime is non-empty; otherwise the field keeps what the entity
            // already had.
            if ("followupnopackage".equals(entity.getCatalogcode())) {
                entity.setServiceTimeLeft("");
            } else {
                if (!TextUtils.isEmpty(entity.getIntendtime()))
                    entity.setServiceTimeLeft(IMDateUtil.getServiceTimeLeft(IMDateUtil.getTimeStamp(currentTime), IMDateUtil.TimeStamp2Date((entity.getIntendtime()))));
            }
            // The key has the form agentid + "&" + servicedetailid, e.g. agent "a1" and detail
            // "42" give "a1&42". It must match the key under which the IM manager stores sessions.
            String conversationId = entity.getAgentid() + "&" + entity.getServicedetailid();
            SessionEntity sessionEntity = IMMessageManager.getInstance().obtainSessionMessage(conversationId);
            entity.setLastChatInfo(sessionEntity.getLastMessageOverview().toString());
            entity.setLastChatTime(IMDateUtil.getChatTime(sessionEntity.getTime()));
            entity.setLastChatTimestamp(sessionEntity.getTime());
            entity.setUnreadNumber(sessionEntity.getUnreadMessageCount());

        }
    }

    /**
     * Refreshes IM data for the rows already shown, without a network call, then re-sorts. New
     * unread counts therefore appear before the server reply arrives.
     */
    private void checkUnreadMessageNumber() {
        for (PatientMessageItemEntity entity : getDataList()) {
            String conversationId = entity.getAgentid() + "&" + entity.getServicedetailid();
            SessionEntity sessionEntity = IMMessageManager.getInstance().obtainSessionMessage(conversationId);
            entity.setLastChatInfo(sessionEntity.getLastMessageOverview().toString());
            entity.setLastChatTime(IMDateUtil.getChatTime(sessionEntity.getTime()));
            entity.setLastChatTimestamp(sessionEntity.getTime());
            entity.setUnreadNumber(sessionEntity.getUnreadMessageCount());
        }
        adapterNotifyAndSort();
    }

    private void adapterNotifyAndSort() {
        // Sorts the backing list in place before notifying, so positions in getView and
        // onItemClick refer to the sorted order.
        Collections.sort(getDataList(), timeDescOrderComparator);
        adapter.notifyDataSetChanged();
    }


    /**
     * The row view fields are shared across calls. getView fills them for one row, and setContent
     * must use them immediately after, before the next getView.
     */
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private CustomImageView customImageViewAvatar;
        private TextView textViewName;
        private TextView textViewGenderAge;
        private TextView text_service_type;
        private TextView textViewLastChatTime;
        private TextView textViewLastChatInfo;
        private TextView textViewServiceTimeLeft;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.patient_communicate_list_item, null);
            }
            customImageViewAvatar = (CustomImageView) convertView.findViewById(R.id.imageView_avatar);
            textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            textViewGenderAge = (TextView) convertView.findViewById(R.id.text_gender_age);
            textViewLastChatTime = (TextView) convertView.findViewById(R.id.textView_last_chat_time);
            textViewLastChatInfo = (TextView) convertView.findViewById(R.id.textView_last_chat_info);
            textViewServiceTimeLeft = (TextView) convertView.findViewById(R.id.textView_service_time_left);
            text_service_type = (TextView) convertView.findViewById(R.id.text_service_type);
            // The avatar's tag holds that row's BadgeView. It is created once per inflated row
            // view and reused when the view is recycled.
            if(customImageViewAvatar.getTag() == null){
                BadgeView badgeView = new BadgeView(PatientCommunicateActivity.this, customImageViewAvatar);
                badgeView.setBackgroundResource(R.drawable.badge_bg);
                badgeView.setWidthHeight(20,20);
                badgeView.setTextColor(getResources().getColor(R.color.white));
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                badgeView.setBadgePosition(2);
                badgeView.setBadgeMargin(0,0);
                badgeView.setTypeface(null, Typeface.NORMAL);
                customImageViewAvatar.setTag(badgeView);
            }

            PatientMessageItemEntity entity = getDataList().get(position);
            setContent(entity);
            return convertView;
        }

        private void setContent(PatientMessageItemEntity itemEntity) {
            customImageViewAvatar.loadImageFromURL(itemEntity.getPatientphoto(), R.drawable.default_patient_portrait);
            BadgeView badgeView = (BadgeView) customImageViewAvatar.getTag();
            if (itemEntity.getUnreadNumber() > 0) {
                String unreadNumber = itemEntity.getUnreadNumber() + "";
                // Counts above 99 are capped in the badge: 150 shows "99+", and 7 shows "7".
                if(itemEntity.getUnreadNumber() > 99){
                    unreadNumber = "99+";
                }
                badgeView.setText(unreadNumber);
                badgeView.show();
            } else {
                badgeView.hide();
            }
            textViewName.setText(itemEntity.getPatientname());
            if (itemEntity.getPatientsex().equals("男")) {
                textViewGenderAge.setBackgroundResource(R.drawable.boy_box_image);
                textViewGenderAge.setTextColor(getResources().getColor(R.color.blue_01));
            } else {
                textViewGenderAge.setBackgroundResource(R.drawable.gril_box_image);
                textViewGenderAge.setTextColor(getResources().getColor(R.color.red_s));
            }
            textViewGenderAge.setText(itemEntity.getPatientage() + "岁");
            textViewLastChatTime.setText(itemEntity.getLastChatTime());
            textViewLastChatInfo.setText(itemEntity.getLastChatInfo());
            // Red is used only when there are unread messages and the last message is one of these
            // bracketed media overviews. All other cases are grey.
            if (itemEntity.getUnreadNumber() > 0 && ("[ 语音 ]".equals(itemEntity.getLastChatInfo())
                    || "[ 视频 ]".equals(itemEntity.getLastChatInfo()) || "[ 图片 ]".equals(itemEntity.getLastChatInfo())
                    || "[ 名片 ]".equals(itemEntity.getLastChatInfo())|| "[ 咨询结论 ]".equals(itemEntity.getLastChatInfo()))) {
                textViewLastChatInfo.setTextColor(0xFFCD0018);
            } else {
                textViewLastChatInfo.setTextColor(0xFF767676);
            }
            // Visibility and type text are reset on every bind because recycled views carry the
            // previous row's state.
            textViewServiceTimeLeft.setVisibility(View.VISIBLE);
            textViewServiceTimeLeft.setText(itemEntity.getServiceTimeLeft());
            text_service_type.setText("");
            switch (itemEntity.getCatalogcode()) {
                case "onlineclinic"://在线门诊
                    text_service_type.setText("在线门诊");
                    text_service_type.setVisibility(View.VISIBLE);
                    setImageBackground(text_service_type,R.color.type_onlinecliniclist);
                    break;
                // These three catalogs share the image-text label and colour.
                case "specialty":
                case "guidance":
                case "teamservice":
                    text_service_type.setText("图文");
                    text_service_type.setVisibility(View.VISIBLE);
                    setImageBackground(text_service_type,R.color.type_image);
                    break;
                case "video":
                    text_service_type.setText("视频");
                    text_service_type.setVisibility(View.VISIBLE);
                    setImageBackground(text_service_type,R.color.type_video);
                    break;
                case "phone":
                    text_service_type.setText("电话");
                    text_service_type.setVisibility(View.VISIBLE);
                    setImageBackground(text_service_type,R.color.type_phone);
                    break;
                case "followupnopackage":
                    text_service_type.setVisibility(View.INVISIBLE);
                    break;
                default:
                    text_service_type.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * An existing GradientDrawable is recoloured in place. Any other background is replaced
         * with a new rounded drawable.
         */
        private void setImageBackground(TextView text_service_type, int type_image) {
            if (text_service_type.getBackground() instanceof GradientDrawable) {
                GradientDrawable myGrad = (GradientDrawable) text_service_type.getBackground();
                myGrad.setColor(getResources().getColor(type_image));
            } else {
                text_service_type.setBackgroundDrawable(getTypeDrawable(type_image));
            }
        }

        private Drawable getTypeDrawable(int type_image) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // setCornerRadius takes pixels, not dp.
            gradientDrawable.setCornerRadius(2);
            gradientDrawable.setColor(getResources().getColor(type_image));
            return gradientDrawable;
        }
    }


    /**
     * Sorts by lastChatTimestamp, largest first.
     */
    private class TimeDescOrderComparator implements Comparator<PatientMessageItemEntity> {

        @Override
        public int compare(PatientMessageItemEntity lhs, PatientMessageItemEntity rhs) {
            // newest chat first
            long lhsTime = lhs.getLastChatTimestamp();
            long rhsTime = rhs.getLastChatTimestamp();
            // Uses comparisons rather than subtraction, so large timestamp differences cannot
            // overflow the int result.
            return lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0);
        }
    }


    /**
     * Every IM callback refreshes from local sessions first for immediate counts, then re-fetches
     * the full list from the server.
     */
    @Override
    public void onNotify(String servicedetailid, String cmd, String body) {
        //刷新数据源
        checkUnreadMessageNumber();
        getDataFromServer();
    }

    @Override
    public void onReceiveMessage(String conversationId, IMMessageManager.MessageType type) {
        checkUnreadMessageNumber();
        getDataFromServer();
    }

    @Override
    public void onPollMessage(boolean hasMsg) {
        checkUnreadMessageNumber();
        getDataFromServer();
    }

}
