/*
 * Shows the stored single-chat message history for one service and can open the patient's case or
 * a confirm screen. Pages of MSG_LIMIT_COUNT messages are read from IMMessageManager on a worker
 * thread into historyMsg, and uiHandler then adds them to the adapter on the main thread. The
 * first page scrolls to the bottom; each pull-down fetches the next page. mPage and mLoading make
 * sure only one query runs at a time and that the page advances only when messages arrive. When
 * started through getStartIntentForCreate, the screen also fetches the service detail from the
 * server to fill in the patient fields and the title.
 */
package com.peldenia.dt.pages.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.MessageEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ServiceDetail;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.patient.PatientCaseActivity;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天记录界面（单聊）
 */
public class ChatHistoryActivity extends BaseActionBarActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

    /**
     * Public extras keys that callers use to pass the service and patient data read in initParam.
     */
    public static final String ARG_SERVICE_ID = "arg_service_id";
    public static final String ARG_PATIENT_ID = "arg_patient_id";
    public static final String ARG_PATIENT_PHOTO = "arg_patient_photo";
    public static final String ARG_PATIENT_NAME = "arg_patient_name";
    /**
     * This value serves both as a public constant and as the extras key for the catalog code.
     */
    public static final String CATALOGCODE = "CONSULTATIONENTRUST";
    
    private static final String SERVICE_ID = "SERVICE_ID";
    /**
     * Extras flag set by getStartIntentForCreate; initView checks it to decide whether to fetch
     * the service detail.
     */
    private static final String NEED_LOAD_SERVICE_DETAIL = "NEED_LOAD_SERVICE_DETAIL";

    /**
     * initParam overwrites these "" defaults with getString results, which can be null when a key
     * is missing.
     */
    private String serviceId = "";
    private String patientId = "";
    private String patientPhoto = "";
    private String patientName = "";

    private PullToRefreshListView refreshListView;
    private Button buttonAppraise; // 审核按钮
    private ChatAdapter adapter = null;
    private String isIn = "";
    private String orderId = "";
    private String catalogcode;

    private RecordManager mRecordManager = null; // 录音管理
    /**
     * Page size passed to every history query.
     */
    private static final int MSG_LIMIT_COUNT = 20; // 消息条数限制

    /**
     * Message codes for uiHandler: the first load, and the end of a pull-down load.
     */
    private static final int MSG_LOAD_FIRST = 9;
    private static final int MSG_ON_PULL_DOWN_FINISHED = 16;

    /**
     * 1-based page number that goes up only after a non-empty page. An empty result therefore asks
     * for the same page again on the next pull.
     */
    private int mPage = 1;

    /**
     * True while a history query thread is running; starts true because onCreate begins the
     * first load. Only read and written on the main thread.
     */
    private boolean mLoading = true;

    /**
     * Replaced by each worker-thread query and read by uiHandler once that query's message
     * arrives.
     */
    private List<MessageEntity> historyMsg = new ArrayList<MessageEntity>();
    
    
    /**
     * 第一次进入，需要主动加载服务详情
     */
    public static Intent getStartIntentForCreate(Context context, String service_id) {
        // Only this intent sets NEED_LOAD_SERVICE_DETAIL, so the patient fields come from the
        // server rather than the caller.
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra(ARG_SERVICE_ID, service_id);
        intent.putExtra(NEED_LOAD_SERVICE_DETAIL, true);
        return intent;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// RecordManager is a shared instance, so this listener is removed in onDestroy. Without
		// that, a later completion would reach a destroyed screen's adapter.
		RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {
            @Override
            public void onAudioComplete(String audioPath) {
                adapter.stopVoicePlayAnim(audioPath);
            }
        });
		
		loadFirst();

	}
    
    

    /**
     * The query runs off the main thread; the result is handed back through MSG_LOAD_FIRST, where
     * mLoading is cleared.
     */
    private void loadFirst(){
    	showLoadingView();
    	new Thread(new Runnable() {
            @Override
            public void run() {
                // mPage is still 1 here, so this reads the first page.
                historyMsg = loadDataByLimit(mPage, MSG_LIMIT_COUNT);
                uiHandler.sendEmptyMessage(MSG_LOAD_FIRST);
            }
        }).start();
    	
    }
    
    private List<MessageEntity> loadDataByLimit(int requestPage, int limit){
    	String loginUserId = CacheManager.getInstance().getLoginUserId();
    	// Paging arguments are passed as strings: page 1 with limit 20 becomes "1" and "20".
    	return IMMessageManager.getInstance().queryChatHistory(serviceId, loginUserId, String.valueOf(requestPage), String.valueOf(limit));
    }
    
    
    @Override
    protected void onPause() {

        /** 取消Earphone广播接收者 */
        if (mRecordManager != null) {
            // Matches the registration in onResume, so the earphone receiver is registered only
            // while the screen is in the foreground.
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Stops any voice message still playing when the screen is no longer visible.
        if (mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        RecordManager.getInstance().removeOnAudioCompleteListener();
        super.onDestroy();
    }
    
    

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views and the adapter.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FIRST:
                	
                    hideLoadingView();

                    // Cleared before checking the result, so a new pull-down can start even when
                    // the page was empty.
                    mLoading = false;
                    if(historyMsg != null && !historyMsg.isEmpty()){
                        mPage++;
                        adapter.addItem(historyMsg);
                        adapter.notifyDataSetChanged();
                        // Only the first page jumps to the newest message.
                        scrollToBottomListItem();
                    }
                    
                    break;
                case MSG_ON_PULL_DOWN_FINISHED: {
                    // The refresh header is closed whether or not messages came back.
                    refreshListView.onPullDownRefreshComplete();
                    mLoading = false;

                    if (historyMsg != null && !historyMsg.isEmpty()) {
                        mPage++;
                        int count = adapter.addItem(historyMsg);
                        adapter.notifyDataSetChanged();
                        // Uses the count returned by addItem: with 20 messages added, row 19 is
                        // selected.
                        refreshListView.getRefreshableView().setSelection(count - 1);
                    }

                    break;
                }
            }
            
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // While a query is running, the gesture ends at once. This stops two threads from writing
        // historyMsg and advancing mPage twice.
        if (mLoading) {
            refreshListView.onPullDownRefreshComplete();
            return;
        }
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                historyMsg = loadDataByLimit(mPage, MSG_LIMIT_COUNT);
                uiHandler.sendEmptyMessage(MSG_ON_PULL_DOWN_FINISHED);
            }
        }).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
    

    @Override
    protected void initView() {
        super.initView();
        initViewTitle();

        setMyTextViewRight("病历");

        // The same shared instance as in onCreate; playback, earphone registration and the adapter
        // all go through it.
        mRecordManager = RecordManager.getInstance();

        refreshListView = (PullToRefreshListView) findViewById(R.id.message_list);

        refreshListView.getHeaderLoadingLayout().setLoadingResource(R.drawable.ic_launcher);

        refreshListView.getRefreshableView().setCacheColorHint(Color.WHITE);
        refreshListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshListView.getRefreshableView().setDivider(null);

        // The portrait passed here is the one from the extras; initDataFromOrderIdResult updates
        // it once the service detail arrives.
        adapter = new ChatAdapter(new LinkedList<Object>(), ChatHistoryActivity.this, mRecordManager);
        adapter.setOtherPortrait(patientPhoto);
        adapter.setOtherDefaultResPortrait(R.drawable.default_patient_portrait);
        adapter.setMineDefaultResPortrait(R.drawable.default_doctor_portrait);

        refreshListView.getRefreshableView().setAdapter(adapter);
        refreshListView.setOnRefreshListener(this); // 手动设置刷新事件
        refreshListView.setPullRefreshEnabled(true); // 启用下拉刷新
        // 设置审核按钮
        buttonAppraise = (Button) findViewById(R.id.button_appraise);
        buttonAppraise.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // These literal keys match the ARG_* constants, plus "isIn" as received in the
                // extras.
                Bundle bundle = new Bundle();
                bundle.putString("arg_service_id", serviceId);
                bundle.putString("arg_patient_id", patientId);
                bundle.putString("arg_patient_name", patientName);
                bundle.putString("isIn", isIn);
                startActivity(new Intent(ChatHistoryActivity.this, ConsultConfirmActivity.class).putExtras(bundle));
            }
        });

        // serviceId comes from the extras, read by initParam before this runs.
        if (getIntent().getBooleanExtra(NEED_LOAD_SERVICE_DETAIL, false)) {
            loadInitDataFromService(serviceId);
        }
    }

    private void initViewTitle() {
        String title = patientName;
        // A catalog code adds a type tag, for example "phone" gives name + "[电话]". "specialty" and
        // "teamservice" share a tag, and an unknown or null code leaves the bare name.
        if ("specialty".equals(catalogcode)) {
            title += "[图文]";
        }else if ("phone".equals(catalogcode)){
            title += "[电话]";
        }else if ("video".equals(catalogcode)){
            title += "[视频]";
        }else if ("guidance".equals(catalogcode)){
            title += "[快答]";
        }else if ("teamservice".equals(catalogcode)){
            title += "[图文]";
        }else if ("followupnopackage".equals(catalogcode)){
            title += "[回访]";
        }
        setMyActionBarTitle(title);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {

        if (mRecordManager != null) {
            // Registered on every resume and removed in onPause.
            mRecordManager.registEarphoneReceiver(this);
        }

        super.onResume();
    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serviceId = bundle.getString(ARG_SERVICE_ID);
            patientId = bundle.getString(ARG_PATIENT_ID);
            patientName = bundle.getString(ARG_PATIENT_NAME);
            patientPhoto = bundle.getString(ARG_PATIENT_PHOTO);
            // "isIn" and "arg_order_id" are read as literal keys rather than through the
            // constants.
            isIn = bundle.getString("isIn");
            orderId = bundle.getString("arg_order_id");
            catalogcode = bundle.getString(CATALOGCODE);
        }
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        // Opens the patient's case using the current patientId, which may have been replaced by
        // the service detail.
        Intent intent = PatientCaseActivity.getStartIntentForCreateByPatientId(getApplicationContext(), patientId);
        startActivity(intent);
    }


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.chat_history_activity, null);
    }


    private void scrollToBottomListItem() {
        ListView lv = refreshListView.getRefreshableView();
        // The existing +1 comment explains the position past the last row.
        if (lv != null) {
            // +1，使ListView滑动到最后一条数据的下方
            lv.setSelection(adapter.getCount() + 1);
        }
    }


    /**
     * 获取服务详情数据
     */

    private void loadInitDataFromService(String ServiceId){
        HashMap<String, String> params = new HashMap<String, String>();
        // The server expects the service id under the "servicedetailid" key.
        params.put("servicedetailid", ServiceId);

        Type clazz = new TypeToken<ServiceDetail>() {
        }.getType();

        httpPost(Config.getServerUrlPrefix() + "app/v1/service", "dservicedetail", params, clazz, new HttpResponseHandler<ResponseParams<ServiceDetail>>(){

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
            public void onSuccess(ResponseParams<ServiceDetail> data) {
                super.onSuccess(data);
                // Only "000" applies the detail. Other codes show the server message, and network
                // failures show a fixed error text.
                if (data.getCode().equals("000")) {
                    initDataFromOrderIdResult(data.getObj());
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
     * 解析报文
     */
    private void initDataFromOrderIdResult(ServiceDetail servicedetail) {
        // Replaces the patient fields that the buttons and the title read, then rebuilds the title
        // and the other side's portrait.
        patientId = servicedetail.getPatientid();
        patientName = servicedetail.getPatientname();
        patientPhoto = servicedetail.getPatientphoto();
        orderId = servicedetail.getOrderid();
        catalogcode = servicedetail.getCatalogcode();
        initViewTitle();
        // 更新adapter
        adapter.setOtherPortrait(patientPhoto);
        adapter.notifyDataSetChanged();
    }
}
