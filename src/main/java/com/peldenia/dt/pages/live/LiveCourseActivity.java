/*
 * Loads one page of lecture and video entries from the server each time the screen resumes and on
 * every pull-to-refresh, then replaces the contents of a list shared with the adapter. When a
 * successful response has no entries, the list and its request button are swapped for an empty
 * layout whose button opens the same lecture request screen. The adapter picks one of two row
 * layouts from each entry's type field. A tap is routed by type and status to a live room (after a
 * detail fetch through an Rx call), to video playback, or to a detail screen. initView attaches
 * the adapter field, so it relies on initParam having created it.
 */
package com.peldenia.dt.pages.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.live.api.LiveDao;
import com.norrivia.live.app.LiveDelegate;
import com.norrivia.live.app.LiveIntent;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.live.LiveEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists lectures and videos; entry to {@linkplain AskForLecturesActivity}.
 */
public class LiveCourseActivity extends BaseActionBarActivity {

    private PullListView listView;
    private LiveListAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter; it is only changed in place
     * (clear and addAll), so the adapter always renders the current contents.
     */
    private List<LiveEntity> list;

    private Button button;

    private LinearLayout emptyLayout;
    private Button emptyButton;
    /**
     * Sent as a string request parameter, and only page 0 is ever requested, so this caps what one
     * load asks for.
     */
    private static final String PAGE_SIZE = "10";

    /**
     * Makes the full-screen loading view appear on the first request only; onFinish clears it, so
     * later resumes and refreshes rely on the pull indicator.
     */
    private boolean isFirstEnter = true;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_live_course, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("预约讲座");
        listView = (PullListView) findViewById(R.id.preview_list_view);

        button = (Button) findViewById(R.id.ask_for_lectures_btn);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyButton = (Button) findViewById(R.id.ask_for_lecture_empty);
        // Load-more stays off and onLoadMore below is empty, so no request beyond the first page
        // is made.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setDividerHeight(0);
        listView.setPullListener(new PullListView.IListViewListener() {
            @Override
            public void onRefresh() {
                firstLoad();
            }

            @Override
            public void onLoadMore() {

            }
        });
        button.setOnClickListener(askForLecture);
        // Needs the adapter built in initParam; a null here would leave the list without rows.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example after coming back from the lecture
        // request screen.
        firstLoad();
    }

    @Override
    protected void initParam() {
        super.initParam();
        list = new ArrayList<LiveEntity>();
        adapter = new LiveListAdapter(list, this);
    }

    /**
     * Always requests the first page with type "2", so a refresh replaces the list rather than
     * appending to it.
     */
    private void firstLoad() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("pagesize", PAGE_SIZE);
        params.put("pagenum", "0");
        // The anonymous TypeToken subclass keeps the generic List<LiveEntity> type, so the
        // response can be parsed into typed entries instead of raw maps.
        Type type = new TypeToken<List<LiveEntity>>() {
        }.getType();
        httpPost(Config.getServerBaseUrl() + "/app/v1/dlive", "getlivelist", params, type, new HttpResponseHandler<ResponseParams<List<LiveEntity>>>() {

            @Override
            public void onStart() {
                super.onStart();

                if (isFirstEnter) {
                    showLoadingView();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                // Runs after success or failure, so the spinner and the pull indicator are stopped
                // either way.
                listView.stopRefresh();

                isFirstEnter = false;
            }

            @Override
            public void onSuccess(String code, ResponseParams<List<LiveEntity>> response) {
                super.onSuccess(code, response);
                // Any code other than "000" leaves the current rows and visibility as they were.
                if ("000".equals(code)) {
                    // With zero entries the list view is hidden, so whatever rows it held are not
                    // shown.
                    if (response.getObj().size() == 0) {

                        setEmptyLayout();
                    } else {
                        emptyLayout.setVisibility(View.GONE);

                        listView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.VISIBLE);
                        // Clearing first makes the result replace the old rows; a later scroll
                        // position can point past the new, shorter list until notifyDataSetChanged
                        // runs.
                        list.clear();
                        listView.setVisibility(View.VISIBLE);
                        list.addAll(response.getObj());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Shows the empty state and hides the header button, so the empty layout's own button becomes
     * the way to request a lecture.
     */
    private void setEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        emptyButton.setOnClickListener(askForLecture);
    }

    /**
     * One listener shared by the header button and the empty-state button, so both open the
     * lecture request screen.
     */
    private View.OnClickListener askForLecture = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
            intent.setClass(LiveCourseActivity.this, AskForLecturesActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Routes by type, then status, for example: type "1" with status "2", "3" or "4" fetches the
     * live detail and starts the live room; type "1" with status "5" plays by live id; type "1"
     * with any other status opens the detail screen; any other type plays by video id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // position is offset by one for the list header
            if ("1".equals(list.get(position - 1).getType())) {
                if ("2".equals(list.get(position - 1).getStatus()) || "3".equals(list.get(position - 1).getStatus()) || "4".equals(list.get(position - 1).getStatus())) {
                    String liveId = String.valueOf(list.get(position - 1).getLiveid());
                    // Asynchronous; startLive runs on the main thread, and only if the detail
                    // fetch returns a non-null entity.
                    obtainLiveDetail(liveId, new LiveDetailCallBack() {
                        @Override
                        public void callback(LiveDetailEntity entity) {
                            LiveIntent.startLive(LiveCourseActivity.this, entity);

                        }
                    });
                } else if ("5".equals(list.get(position - 1).getStatus())) {
                    LiveDelegate.getDelegate().startVideoPlayActivityWithId(LiveCourseActivity.this, String.valueOf(list.get(position - 1).getLiveid()));
                } else
                    LiveDetailActivity.startActivityAsLiveDetail(LiveCourseActivity.this, String.valueOf(list.get(position-1).getLiveid()),false);
            } else
                LiveDelegate.getDelegate().startVideoPlayActivityWithId(LiveCourseActivity.this, String.valueOf(list.get(position - 1).getVideoid()));
        }
    };

    /**
     * Renders entries in two layouts and reads the same list the activity fills.
     */
    class LiveListAdapter extends AdapterBase<LiveEntity> {

        /**
         * View type ids must stay in the range 0 to TYPE_COUNT - 1 for ListView view recycling.
         */
        public static final int LECTURE = 0;

        public static final int VIDEO = 1;
        private static final int TYPE_COUNT = 2;
        private ResizeOptions options;

        protected LiveListAdapter(List<LiveEntity> dataList, Context mContext) {
            super(dataList, mContext);
            // Built once and reused for every cover image, scaling decodes to 110 by 80 dp.
            options = ResizeOptionsUtils.createWithDP(mContext, 110, 80);
        }


        @Override
        public int getItemViewType(int position) {
            String type = getDataList().get(position).getType();
            // Any type other than "1", including null, is treated as a video, which matches the
            // else branch of the click routing.
            return "1".equals(type) ? LECTURE : VIDEO;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == LECTURE) {

                // ListView only passes back a recycled view of the same view type, so a non-null
                // convertView already has the lecture layout.
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.lecture_preview_item, parent, false);
                }
                NorriviaSimpleDraweeView lecturePic = (NorriviaSimpleDraweeView) convertView.findViewById(R.id.lecture_pic);
                TextView lectureTitle = (TextView) convertView.findViewById(R.id.lecture_title);
                TextView lectureTime = (TextView) convertView.findViewById(R.id.lecture_time);
                TextView memberCount = (TextView) convertView.findViewById(R.id.member_count);
                TextView stauts = (TextView) convertView.findViewById(R.id.status);
                LiveEntity liveEntity = getDataList().get(position);
                FrescoImageLoader.displayImagePublic(lecturePic, liveEntity.getCoverimg(), options, options);
                lectureTitle.setText(liveEntity.getLivetitle());
                String timeResult;
                // Without an end time only the start is shown; otherwise the text is start, a
                // dash, then end. Both times are parsed with Long.valueOf, so a non-numeric start
                // time throws NumberFormatException.
                if (TextUtils.isEmpty(liveEntity.getEndtime()))
                    timeResult = "讲座时间: " + IMDateUtil.getStartDate(IMDateUtil.getDate(Long.valueOf(liveEntity.getStarttime())));
                else
                    timeResult = "讲座时间: " + IMDateUtil.getStartDate(IMDateUtil.getDate(Long.valueOf(liveEntity.getStarttime()))) + "-"
                            + IMDateUtil.getEndDate(IMDateUtil.getDate(Long.valueOf(liveEntity.getEndtime())));
                lectureTime.setText(timeResult);
                memberCount.setText(String.valueOf(liveEntity.getWillnum()));
                stauts.setText(liveEntity.getStatusname());
            } else {
                // A recycled view here always comes from the video layout.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.search_result_item_video_layout, parent, false);
                }
                NorriviaSimpleDraweeView lecturePic = (NorriviaSimpleDraweeView) convertView.findViewById(R.id.image_view);
                TextView lectureTitle = (TextView) convertView.findViewById(R.id.lecture_title);
                TextView doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
                TextView department = (TextView) convertView.findViewById(R.id.department);
                TextView hospital = (TextView) convertView.findViewById(R.id.hospital);
                TextView timeAndMemberCount = (TextView) convertView.findViewById(R.id.time_and_member_count);
                LiveEntity liveEntity = getDataList().get(position);
                FrescoImageLoader.displayImagePublic(lecturePic, liveEntity.getCoverImgurl(), options, options);
                lectureTitle.setText(liveEntity.getVideoname());
                doctorName.setText(liveEntity.getVdoctorname());
                department.setText(liveEntity.getVdoctortitle());
                hospital.setText(liveEntity.getHospitalname());
                // The first %s gets the formatted video time and the second gets the watch count.
                String timeAndCount = String.format("%s  |  观看次数:%s人观看", IMDateUtil.getTime(liveEntity.getVideotime()),liveEntity.getWatchnum());
                timeAndMemberCount.setText(timeAndCount);
            }
            return convertView;
        }
    }

    /**
     * An empty id is logged and the method returns before the loading view appears, so the
     * callback never runs.
     */
    private void obtainLiveDetail(String liveId, final LiveDetailCallBack callBack) {
        if (TextUtils.isEmpty(liveId)) {
            LogDebug.e("=======>liveId不能为空");
            return;
        }
        showLoadingView();
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks below can touch views.
        Subscription subscription = LiveDao.getlivedetail(liveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<LiveDetailEntity>() {
                    // Left empty: the loading view is already hidden in onNext or onError.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(LiveDetailEntity liveDetailEntity) {
                        hideLoadingView();
                        // A null entity still hides the loading view but skips the callback, so no
                        // screen opens.
                        if (liveDetailEntity != null) {
                            callBack.callback(liveDetailEntity);
                        }
                    }
                });
        // Hands the subscription to the base activity's subscription handling.
        addSubscription(subscription);
    }

    /**
     * Lets a caller decide what happens with the detail once it arrives on the main thread.
     */
    interface LiveDetailCallBack {
        void callback(LiveDetailEntity liveDetailEntity);
    }
}
