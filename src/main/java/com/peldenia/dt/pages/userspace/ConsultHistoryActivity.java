/*
 * Shows past consultations for three radio tabs (image, phone, online), fetched page by page from
 * the server by service id, with pull-down refresh and pull-up load. A non-empty teamId extra
 * switches to team history. In that mode the image tab uses a team service id and sends teamid,
 * while the phone and online tabs show an empty list without any request. One shared data list,
 * read through getData and replaced through setData, backs the adapter. The index field picks
 * which tab's refresh or load path the pull callbacks follow. Tapping a row opens a phone,
 * reservation or chat detail screen depending on its catalog code.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.pages.im.ChatHistoryActivity;
import com.peldenia.dt.pages.phone_advisory.ReservationCallDetailActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.RequestQueueManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ConsultHistoryActivity extends BaseActionBarActivity {

    /**
     * Values for historyType. Team mode is chosen whenever the teamId extra is non-empty.
     */
    private final int TYPE_ALL_CONSULT_HISTORY = 1;
    private final int TYPE_TEAM_CONSULT_HISTORY = 2;
    /**
     * Page size, sent as the "num" string with every list request.
     */
    private final String NUM = "10";
    /**
     * Tab indexes matched in the switches below. Online is 3 rather than 2; the values are only
     * compared with each other, so the gap has no effect.
     */
    private final int INDEX_IMAGE_LIST = 0;
    private final int INDEX_PHONE_LIST = 1;
    private final int INDEX_ONLINE_LIST = 3;
    /**
     * Intent extra key callers use to pass a team id.
     */
    public static final String TEAM_ID = "teamId";


    private RadioGroup radioGroup;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listview;
    private ConsultHistoryListAdatper adapter;

    /**
     * Rows currently shown. It is null before the first successful load and again after a failed
     * first load, so always read it through getData.
     */
    private ArrayList<ConsultListModel> data;


    /**
     * Starts on the image tab, which matches the initImageConsultList call in onCreate.
     */
    private int index = 0;
    private int historyType = TYPE_ALL_CONSULT_HISTORY;
    private String teamId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            teamId = startIntent.getStringExtra(TEAM_ID);

        }
        // A missing intent, a null extra or an empty extra all give the all-history mode.
        historyType = TextUtils.isEmpty(teamId) ? TYPE_ALL_CONSULT_HISTORY : TYPE_TEAM_CONSULT_HISTORY;
        initImageConsultList();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // The adapter must exist before initView passes it to the list view.
        adapter = new ConsultHistoryListAdatper();
    }

    @Override
    protected void initView() {
        super.initView();
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);


        //设置Adapter
        listview = pullToRefreshListView.getRefreshableView();
        // The list inside the pull-to-refresh widget. Its rows and clicks are handled here.
        listview.setAdapter(adapter);

        //设置标题
        setMyActionBarTitle("历史咨询");

        //设置顶部item点击事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // Each tab change sets index and reloads that tab's first page, which replaces the
                // shown list.
                switch (checkedId) {
                    case R.id.radionButton_consult_image:
                        index = INDEX_IMAGE_LIST;
                        initImageConsultList();
                        break;
                    case R.id.radionButton_consult_phone:
                        index = INDEX_PHONE_LIST;
                        initPhoneConsultList();
                        break;
                    case R.id.radionButton_consult_online:
                        index = INDEX_ONLINE_LIST;
                        initOnlineConsultList();
                        break;
                }

            }
        });

        // Pull-up loading is enabled and has-more is set once and never reset, so every pull-up
        // sends another load request.
        pullToRefreshListView.setClickable(true);

        //开启上拉加载
        pullToRefreshListView.setPullLoadEnabled(true);
        //设置继续加载标志
        pullToRefreshListView.setHasMoreData(true);

        //设置刷新回调
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToLoad();
            }
        });
        //listview点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ConsultListModel cData = getData().get(position);
                if (cData!=null) {
                        // "rlphone" and "oncall" rows open the phone detail screen by service
                        // order id. "reservationCall" rows open the reservation detail screen.
                        // Every other code opens the chat history screen.
                        if (cData.getCatalogcode().equals("rlphone")||cData.getCatalogcode().equals("oncall")) {
                            RlPhoneDetailActivity.startActivityByOrderId(view.getContext(),cData.getServiceorderid());
                        }else if(cData.getCatalogcode().equals("reservationCall")){
                            ReservationCallDetailActivity.startActivityByOrderId(view.getContext(), cData.getServiceorderid());
                        }else {
                            // The chat history screen receives the row's ids and patient fields,
                            // isIn "3", and the catalog code under the CONSULTATIONENTRUST key.
                            Bundle bundle = new Bundle();
                            bundle.putString("arg_service_id", cData.getRid());
                            bundle.putString("arg_patient_id", cData.getPatientid());
                            bundle.putString("arg_patient_name", cData.getPatientname());
                            bundle.putString("arg_patient_photo", cData.getPatientphoto());
                            bundle.putString("isIn", "3");
                            bundle.putString("arg_order_id", cData.getOrderid());
                            bundle.putString("CONSULTATIONENTRUST",cData.getCatalogcode());
                            Intent intent = new Intent(ConsultHistoryActivity.this, ChatHistoryActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
            }
        });
    }


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_consult_history_acitivity, null);
    }

    @Override
    protected View setMyActionBarDivView() {
        return null;
    }

    private void initConsultList(String hostUrl, String serverId) {
        //取消所有正在进行的请求
        RequestQueueManager.cancelAll(TAG);
        // First page: time "-1" and target "first" ask for the latest NUM items, with no anchor
        // item.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("time", "-1");
        hashMap.put("target", "first");
        hashMap.put("num", NUM);
        // teamid is only sent for the team image service id.
        if ("dteamhistorylist".equals(serverId)) {
            hashMap.put("teamid", teamId);
        }
        httpPost(Config.getServerUrlPrefix() + hostUrl, serverId, hashMap, ConsultListModel[].class, new HttpResponseHandler<ResponseParams<ConsultListModel[]>>() {
            /**
             * HTTP请求开始时执行
             */
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            /**
             * HTTP请求结束（取消）时执行
             */
            @Override
            public void onFinish() {
                // Ending the pull-down indicator here also stops the spinner when a pull-down
                // falls back to a first load.
                super.onFinish();
                hideLoadingView();
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            /**
             * HTTP请求成功时（200）执行
             *
             * @param response 响应消息实体
             */
            @Override
            public void onSuccess(ResponseParams<ConsultListModel[]> response) {
                super.onSuccess(response);
                // Unlike refresh and load, the response code is not checked here. Any non-null obj
                // replaces the list, and a null obj is ignored by setData.
                setData(response.getObj());
            }

            /**
             * HTTP请求内部出错时执行（包括：返回数据解析异常）
             *
             * @param error 异常
             */
            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // A failed first load clears the list: getData then returns an empty list and the
                // adapter shows no rows.
                data = null;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshConsultList(String serviceUrl, String serverId) {
        RequestQueueManager.cancelAll(TAG);
        HashMap<String, String> hashMap = new HashMap<>();
        // Anchors the request on the first shown item's time. Callers only reach this with a
        // non-empty list, because get(0) on an empty list would throw.
        hashMap.put("time", getData().get(0).getTime());
        hashMap.put("target", "refresh");
        hashMap.put("num", NUM);
        if ("dteamhistorylist".equals(serverId)) {
            hashMap.put("teamid", teamId);
        }
        httpPost(Config.getServerUrlPrefix() + serviceUrl, serverId, hashMap, ConsultListModel[].class, new HttpResponseHandler<ResponseParams<ConsultListModel[]>>() {
            // No loading view here; the pull-down indicator is the only progress shown.
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseParams<ConsultListModel[]> response) {
                super.onSuccess(response);
                // Only code "000" with a non-null obj changes the list. New items go in front:
                // shown [A,B] plus received [X] gives [X,A,B]. Any other code leaves the list as
                // it was.
                if ("000".equals(response.getCode())) {
                    ConsultListModel[] newData = response.getObj();
                    if (newData != null) {
                        ArrayList<ConsultListModel> temp = new ArrayList<>(Arrays.asList(newData));
                        temp.addAll(getData());
                        setData(temp);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    private void loadConsultList(String serviceUrl, String serverId) {
        RequestQueueManager.cancelAll(TAG);
        HashMap<String, String> hashMap = new HashMap<>();
        // Anchors on the last shown item's time. Like refresh, this needs a non-empty list.
        hashMap.put("time", getData().get(getData().size() - 1).getTime());
        hashMap.put("target", "load");
        hashMap.put("num", NUM);
        if ("dteamhistorylist".equals(serverId)) {
            hashMap.put("teamid", teamId);
        }
        httpPost(Config.getServerUrlPrefix() + serviceUrl, serverId, hashMap, ConsultListModel[].class, new HttpResponseHandler<ResponseParams<ConsultListModel[]>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseParams<ConsultListModel[]> response) {
                super.onSuccess(response);
                if ("000".equals(response.getCode())) {
                    ConsultListModel[] newData = response.getObj();
                    if (newData != null) {
                        ArrayList<ConsultListModel> temp = new ArrayList<>(Arrays.asList(newData));
                        // Appends to a shallow clone instead of the shown list. If data were
                        // changed in place, setData would compare the list with itself, find it
                        // equal and skip notifyDataSetChanged. Example: [A,B] plus [C] gives
                        // [A,B,C].
                        ArrayList<ConsultListModel> finalData = (ArrayList<ConsultListModel>) getData().clone();
                        finalData.addAll(temp);
                        setData(finalData);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    private void initOnlineConsultList() {
        // Only all-history mode has an online service id.
        if (TYPE_ALL_CONSULT_HISTORY == historyType) {
            initConsultList("app/v1/service", "onlineclinichistorylist");
        } else {
            // Team mode: no request is sent. Pending requests are cancelled and the list is set
            // empty, which shows the "no history" toast. The pull-down indicator is closed. The
            // loading view is shown and hidden at once.
            RequestQueueManager.cancelAll(TAG);
            showLoadingView();
            setData(new ConsultListModel[0]);
            pullToRefreshListView.onPullDownRefreshComplete();
            hideLoadingView();
        }
    }

    private void refreshOnlineConsultList() {
        // With nothing shown there is no anchor time, so refresh falls back to a first load.
        if (getData().size() == 0) {
            initOnlineConsultList();
        } else {
            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                refreshConsultList("app/v1/service", "onlineclinichistorylist");
            } else {
                // Team mode with rows still shown: the list is emptied instead of refreshed.
                RequestQueueManager.cancelAll(TAG);
                setData(new ConsultListModel[0]);
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        }
    }

    private void loadOnlineConsultList() {
        // An empty list has no last item to anchor on, so load also falls back to a first load.
        if (getData().size() == 0) {
            initOnlineConsultList();
        } else {
            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                loadConsultList("app/v1/service", "onlineclinichistorylist");
            } else {
                RequestQueueManager.cancelAll(TAG);
                setData(new ConsultListModel[0]);
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        }
    }

    /**
     * The image tab is the only tab with a team service id, so it always sends a request.
     */
    private void initImageConsultList() {
        if (TYPE_ALL_CONSULT_HISTORY == historyType) {
            initConsultList("app/v1/service", "dspecialtyhistorylist");
        } else {
            initConsultList("app/v1/service", "dteamhistorylist");
        }
    }

    private void refreshImageConsultList() {
        if (getData().size() == 0) {
            initImageConsultList();
        } else {

            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                refreshConsultList("app/v1/service", "dspecialtyhistorylist");
            } else {
                refreshConsultList("app/v1/service", "dteamhistorylist");
            }
        }
    }

    private void loadImageConsultList() {
        if (getData().size() == 0) {
            initImageConsultList();
        } else {
            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                loadConsultList("app/v1/service", "dspecialtyhistorylist");
            } else {
                loadConsultList("app/v1/service", "dteamhistorylist");
            }
        }
    }

    /**
     * Same pattern as the online tab: a request in all-history mode, an empty list in team mode.
     */
    private void initPhoneConsultList() {
        if (TYPE_ALL_CONSULT_HISTORY == historyType) {
            initConsultList("app/v1/service", "dphonehistorylist");
        } else {
            RequestQueueManager.cancelAll(TAG);
            showLoadingView();
            setData(new ConsultListModel[0]);
            pullToRefreshListView.onPullDownRefreshComplete();
            hideLoadingView();
        }
    }

    /**
     * Same fallback and team handling as refreshOnlineConsultList.
     */
    private void refreshPhoneConsultList() {
        if (getData().size() == 0) {
            initPhoneConsultList();
        } else {
            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                refreshConsultList("app/v1/service", "dphonehistorylist");
            } else {
                RequestQueueManager.cancelAll(TAG);
                setData(new ConsultListModel[0]);
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        }
    }

    private void loadPhoneConsultList() {
        // Same fallback and team handling as loadOnlineConsultList; pull-up ends with
        // onPullUpRefreshComplete.
        if (getData().size() == 0) {
            initPhoneConsultList();
        } else {
            if (TYPE_ALL_CONSULT_HISTORY == historyType) {
                loadConsultList("app/v1/service", "dphonehistorylist");

            } else {
                RequestQueueManager.cancelAll(TAG);
                setData(new ConsultListModel[0]);
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        }
    }

    private void pullDownToRefresh() {
        // Routes a pull-down to the current tab. An index with no matching case does nothing.
        switch (index) {
            case INDEX_IMAGE_LIST:
                refreshImageConsultList();
                break;
            case INDEX_PHONE_LIST:
                refreshPhoneConsultList();
                break;
            case INDEX_ONLINE_LIST:
                refreshOnlineConsultList();
                break;
        }
    }

    private void pullUpToLoad() {
        switch (index) {
            case INDEX_IMAGE_LIST:
                loadImageConsultList();
                break;
            case INDEX_PHONE_LIST:
                loadPhoneConsultList();
                break;
            case INDEX_ONLINE_LIST:
                loadOnlineConsultList();
                break;
        }
    }

    public ArrayList<ConsultListModel> getData() {
        // Never returns null. When data is null the result is a new unsaved list, so adding to it
        // does not change what is shown.
        return data == null ? new ArrayList<ConsultListModel>() : data;
    }

    public void setData(ConsultListModel[] data) {
        if (data != null) {
            // The array is wrapped in a new list. A null array is ignored, so the list keeps its
            // rows.
            ArrayList<ConsultListModel> models = new ArrayList<>(Arrays.asList(data));
            // Contents are compared with List.equals element by element; an equal list skips the
            // adapter notify. The empty toast still shows on every empty result, even when nothing
            // changed.
            if (!getData().equals(models)) {
                this.data = models;
                adapter.notifyDataSetChanged();
            }
            if (models.size() == 0) showToast("没有该服务咨询历史", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stores the given list itself, not a copy. Callers pass freshly built lists, and changing one
     * afterwards would change the shown rows.
     */
    public void setData(ArrayList<ConsultListModel> data) {
        if (data != null) {
            if (!getData().equals(data)) {
                this.data = data;
                adapter.notifyDataSetChanged();
            }
            if (data.size() == 0) showToast("没有该服务咨询历史", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads getData on each call, so the row count follows whatever setData last stored.
     */
    public class ConsultHistoryListAdatper extends BaseAdapter {
        /**
         * These hold the current row's views and are overwritten on every getView. setContent
         * reads them, so it must run after the lookups below.
         */
        private AsyncCircleImageView imageAvatar;
        private TextView textNickname;
        private TextView textGenderAndAge;
        private TextView textTime;


        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given, but looks up its child views again on
            // each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.consult_history_list_item, null);
            }
            //初始化控件
            imageAvatar = (AsyncCircleImageView) convertView.findViewById(R.id.image_avatar);
            textNickname = (TextView) convertView.findViewById(R.id.text_nickname);
            textGenderAndAge = (TextView) convertView.findViewById(R.id.text_gender);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            //设置数据
            setContent(getData().get(position));

            ConsultListModel model = getData().get(position);
            // Loads the patient photo from its URL, with the default portrait drawable as the
            // fallback image.
            imageAvatar.loadImageFromURL(model.getPatientphoto(), R.drawable.default_patient_portrait);

            return convertView;
        }

        private void setContent(ConsultListModel model) {
            textNickname.setText(model.getPatientname());
            // Shows the age followed by "岁" (years).
            textGenderAndAge.setText(model.getPatientage() + "岁");
            // Patients with sex "男" (male) get the boy background and blue text. Any other value
            // gets the girl background and red text.
            if (model.getPatientsex().equals("男")) {
                textGenderAndAge.setBackgroundResource(R.drawable.boy_box_image);
                textGenderAndAge.setTextColor(getResources().getColor(R.color.blue_01));
            } else {
                textGenderAndAge.setBackgroundResource(R.drawable.gril_box_image);
                textGenderAndAge.setTextColor(getResources().getColor(R.color.red_s));
            }
            // The row's date text is shown as the server sent it.
            textTime.setText(model.getDate());
        }
    }
}
