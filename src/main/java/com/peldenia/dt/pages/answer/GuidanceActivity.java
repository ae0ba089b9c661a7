/*
 * Shows a paged, pull-to-refresh list of question entries fetched by POST, with a scrolling
 * marquee of completed-entry descriptions above it. initView attaches the adapter to the shared
 * entities list and starts both requests. onRefresh resets the page to 0 and onLoadMore increments
 * it, and obtainServiceData clears entities only for page 0 before appending. A row's voice clip
 * is played from a local file or downloaded first; its path and a read flag are saved in
 * preferences under keys built from user id and rid, and its running animation is tracked by path
 * in mAudioPathAnimMap so that completion callbacks, refresh, item clicks and onStop can stop it.
 */
package com.peldenia.dt.pages.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.home.GuidanceListEntity;
import com.peldenia.dt.entities.team.GuidanceEntity;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.dt.widgets.MarqueeView.MarqueeView;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 快速问答列表页
 */
public class GuidanceActivity extends BaseActionBarActivity implements PullListView.IListViewListener,
        AdapterView.OnItemClickListener {
    /**
     * 详情页回调标识
     */
    private final static int REQUEST_TAG = 0x1024;
    private PullListView listView;
    private GuidanceAdapter adapter;
    /**
     * The adapter is built over this same instance, so obtainServiceData and onActivityResult
     * change the rows by mutating this list and then calling notifyDataSetChanged.
     */
    private List<GuidanceEntity> entities = new ArrayList<GuidanceEntity>();
    /**
     * Set in onItemClick to the clicked position minus one, and used in onActivityResult to remove
     * that entry when the detail screen reports it.
     */
    private int selectIndex;//记录选中列表中的具体哪一项，如果是从详情页面返回的时候
    /**
     * Zero-based page number sent as startpageno. Page 0 is a fresh load that replaces entities;
     * higher pages append to it.
     */
    private int startpageno = 0;
    /**
     * Page size sent as num. A page returning fewer than this many items turns off load-more.
     */
    private static int NUM = 10;
    /**
     * Only while this is 0 does a request show the loading view, so later refreshes and load-mores
     * don't. initView resets it to 0.
     */
    private int first = 0;

    private LinearLayout mLlEmpty;
    private LinearLayout mLlGuidanceTips;
    /**
     * Started in onStart and stopped in onStop. Its child views come from setViewSingleLine.
     */
    private MarqueeView mMarqueeView;
    /**
     * 录音管理器
     */
    private RecordManager mRecordManager;
    /**
     * Holds the marquee's TextViews. setViewSingleLine clears it before refilling, so lines don't
     * accumulate across loads.
     */
    private ArrayList<View> tipsView = new ArrayList<View>();
    /**
     * Path of the clip most recently started; an empty string means none. A tapped row's path is
     * compared against it to decide between stopping and starting, and stopVoicePlayAnim clears
     * it.
     */
    private String mPlayingPath = "";

    /**
     * Maps an audio file path to the row animation playing it, so the animation can be stopped
     * later by path.
     */
    private volatile HashMap<String, AnimationDrawable> mAudioPathAnimMap = new HashMap<>();


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.guidance_list_activity, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers a completion listener on the RecordManager singleton, so a clip that ends by
        // itself resets its row animation by path. onDestroy sets it back to null so the singleton
        // stops calling into this activity.
        mRecordManager = RecordManager.getInstance();
        RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {
            @Override
            public void onAudioComplete(String path) {
                adapter.stopVoicePlayAnim(path);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopFlipping in onStop, so the marquee only runs while the screen is
        // started.
        mMarqueeView.startFlipping();
    }

    @Override
    protected void onResume() {
        // The earphone receiver is registered here and unregistered in onPause, so it is active
        // only in the foreground. The null check covers the case where mRecordManager was not set
        // in onCreate.
        if (mRecordManager != null) {
            mRecordManager.registEarphoneReceiver(this);
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("快速问答");
        mLlGuidanceTips = (LinearLayout) findViewById(R.id.ll_guidance_tips);
        mMarqueeView = (MarqueeView) findViewById(R.id.marquee_view);
        listView = (PullListView) findViewById(R.id.list_view);
        // Both pull directions start enabled. Load-more is switched off when a short page arrives
        // and switched back on by onRefresh.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullListener(this);
        listView.setOnItemClickListener(this);
        // The adapter reads the same entities list that the request callbacks fill.
        adapter = new GuidanceAdapter(entities, this);
        listView.setAdapter(adapter);
        startpageno = 0;
        first = 0;
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        // Page-0 request for the main list. obtainListIsDone runs independently and only feeds the
        // marquee.
        obtainServiceData(startpageno);
        obtainListIsDone();
    }

    //获取已完成的快速问答，作为顶部滚动提示显示
    private void obtainListIsDone() {
        // The subscription is handed to addSubscription. Each returned entity contributes its
        // description as one marquee line.
        addSubscription(OrderDao.guidancelistdone().subscribe(new ResonseObserver<List<GuidanceListEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<GuidanceListEntity> guidanceListEntities) {
                // A null or empty result leaves the marquee unchanged and the tips bar visible.
                if (guidanceListEntities != null && guidanceListEntities.size() > 0) {
                    ArrayList<String> data = new ArrayList<String>();
                    for (GuidanceListEntity guidanceListEntity : guidanceListEntities) {
                        data.add(guidanceListEntity.getDiscription());
                    }
                    setViewSingleLine(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the whole tips bar is hidden, not just the marquee.
                mLlGuidanceTips.setVisibility(View.GONE);
            }
        }));

    }

    /**
     * 该请求用于获取快速问答列表信息。<br/>
     * 以 post 方式请求 app/v2/duser，传递 startpageno 和 num 分页参数，将返回的信息封装在 List<GuidanceEntity> 中，
     * 并调用 {@link #adapter} 的 {@link AdapterBase#notifyDataSetChanged() notifyDataSetChanged} 方法刷新列表
     */
    private void obtainServiceData(final int startpage) {
        String url = Config.getServerUrlPrefix() + "app/v2/duser";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The anonymous TypeToken subclass captures the generic type List<GuidanceEntity>, so the
        // response body can be parsed into a typed list.
        Type type = new TypeToken<List<GuidanceEntity>>() {
        }.getType();
        // Both parameters are sent as strings. For example, page 2 sends startpageno "2" and num
        // "10".
        hashMap.put("startpageno", startpage + "");
        hashMap.put("num", NUM + "");
        // The response is handled in four stages: onStart for the loading view, onSuccess to merge
        // the page, onFailure to roll back the page counter, and onFinish to end the pull
        // indicators.
        httpPost(url, "guidancelist", hashMap, type, new HttpResponseHandler<ResponseParams<List<GuidanceEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        //如果是第一次加载，显示加载背景框
                        if (first == 0) {
                            first++;
                            showLoadingView();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseParams<List<GuidanceEntity>> response) {
                        super.onSuccess(response);
                        // Only a response code equal to "000" is processed. Any other code leaves
                        // the list and views as they were, while onFinish still ends the
                        // indicators.
                        if ("000".equals(response.getCode())) {
                            if (entities == null)
                                entities = new ArrayList<GuidanceEntity>();
                            //如果是下拉刷新，请先清空集合再添加
                            if (startpage == 0) {
                                // A page-0 response replaces the list. This is what lets
                                // pull-to-refresh drop removed or stale entries.
                                entities.clear();
                            }
                            List<GuidanceEntity> list = response.getObj();
                            // Example with NUM 10: a 7-item page is appended and load-more is
                            // turned off. A 10-item page is appended and load-more stays on, so
                            // the next pull asks for the following page.
                            if (list != null && list.size() > 0) {
                                if (list.size() > 0)
                                    entities.addAll(list);
                                if (list.size() < NUM)
                                    listView.setPullLoadEnable(false);
                                mLlEmpty.setVisibility(View.GONE);
                            } else {
                                // An empty page 0 hides the list and shows the empty view. An
                                // empty later page changes nothing but the final notify.
                                if (startpage == 0) {
                                    listView.setVisibility(View.GONE);
                                    mLlEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // Rolls back the page field so the next load-more asks for the same page
                        // again. For example, if onLoadMore raised it to 3 and the request fails,
                        // it returns to 2. The guard keeps it from going below 0.
                        if (startpageno > 0) {
                            startpageno--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both pull indicators are stopped and the loading view hidden, whichever
                        // way the request ended.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        hideLoadingView();
                    }
                }

        );
    }

    @Override
    public void onRefresh() {
        // Stops the playing clip and its animation before the rows are replaced. Load-more is
        // re-enabled because a short last page may have turned it off.
        adapter.stopVoicePlayAnim(mPlayingPath);
        startpageno = 0;
        listView.setPullLoadEnable(true);
        obtainServiceData(startpageno);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request, and onFailure decrements it again.
        startpageno++;
        obtainServiceData(startpageno);
    }

    @Override
    protected void onPause() {
        if (mRecordManager != null) {
            // Balances the registration made in onResume.
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops playback, resets every tracked row animation and clears
        // mPlayingPath.
        if (mRecordManager != null && mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
            adapter.stopVoicePlayAnim();
        }
        super.onStop();
        mMarqueeView.stopFlipping();
    }


    @Override
    protected void onDestroy() {
        // Clears the listener set in onCreate so the singleton drops its reference to this
        // activity.
        RecordManager.getInstance().setOnAudioCompleteListener(null);
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click is forwarded to VdsAgent before the app's own handling.
        VdsAgent.onItemClick(this, parent, view, position, id);
        adapter.stopVoicePlayAnim(mPlayingPath);
        // Positions are offset by one relative to entities, so position 1 selects entities[0]. The
        // same index is kept for onActivityResult.
        selectIndex = position - 1;
        GuidanceEntity entity = entities.get(position - 1);
        Intent intent = new Intent(this, AnswerDetailActivity.class);
        // The entity travels as an extra under "GUIDANCE_ENTITY". The detail screen's result comes
        // back through onActivityResult with REQUEST_TAG.
        intent.putExtra("GUIDANCE_ENTITY", entity);
        startActivityForResult(intent, REQUEST_TAG);
    }

    /**
     * 快速问答列表适配器
     */
    private class GuidanceAdapter extends AdapterBase<GuidanceEntity> {
        /**
         * Resize target for the photo thumbnails, taken from the team_image_size dimension for
         * both width and height.
         */
        private ResizeOptions options;

        protected GuidanceAdapter(List<GuidanceEntity> dataList, Context context) {
            super(dataList, context);
            options = ResizeOptionsUtils.createWithDimenRes(context, R.dimen.team_image_size, R.dimen.team_image_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the previous entry's visibility and listeners, so every view
            // below is reset or reassigned on each bind.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.guidance_list_item, parent, false);
            }
            CustomImageView avatar = obtainViewFromViewHolder(convertView, R.id.team_head_image);//头像
            TextView name = obtainViewFromViewHolder(convertView, R.id.team_name);//姓名
            TextView sex = obtainViewFromViewHolder(convertView, R.id.team_age_sex);//年龄
            TextView price = obtainViewFromViewHolder(convertView, R.id.team_price);//价格
            TextView desc = obtainViewFromViewHolder(convertView, R.id.team_desc);//描述
            TextView tDesc = obtainViewFromViewHolder(convertView, R.id.team_time_desc);//时间描述
            final TextView radiolen = obtainViewFromViewHolder(convertView, R.id.team_time);//音频时间
            final ProgressBar progressBar = obtainViewFromViewHolder(convertView, R.id.team_audio_progressbar);//下载语音时显示进度
            final TextView audioText = obtainViewFromViewHolder(convertView, R.id.team_audio_state);//语音未读标记

            final ImageView playImageView = obtainViewFromViewHolder(convertView, R.id.audio_image);
            // The cast requires the play icon's background to be an animation drawable. The click
            // handler starts it and stopVoicePlayAnim resets it to frame 0.
            final AnimationDrawable mAnimationDrawable = (AnimationDrawable) playImageView.getBackground();
            final LinearLayout radioLayout = obtainViewFromViewHolder(convertView, R.id.audio_layout);
            LinearLayout imageLayout = obtainViewFromViewHolder(convertView, R.id.team_images_layout);
            RelativeLayout audioLayout = obtainViewFromViewHolder(convertView, R.id.team_audio_layout);
            LinearLayout readLayout = obtainViewFromViewHolder(convertView, R.id.team_isread);
            final SimpleDraweeView imageView1 = obtainViewFromViewHolder(convertView, R.id.team_image1);
            final SimpleDraweeView imageView2 = obtainViewFromViewHolder(convertView, R.id.team_image2);
            final SimpleDraweeView imageView3 = obtainViewFromViewHolder(convertView, R.id.team_image3);
            final SimpleDraweeView imageView4 = obtainViewFromViewHolder(convertView, R.id.team_image4);
            // All four thumbnails are hidden first, then up to four are shown again for this
            // entry's photos.
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);
            final SimpleDraweeView[] imageViews = {imageView1, imageView2, imageView3, imageView4};
            final GuidanceEntity guidanceEntity = entities.get(position);
            // A previously stored local clip path is read under the key user id + "guide_radio" +
            // rid and copied onto the entity, so the click handler can play without downloading.
            String locPath = PrefUtils.getString(GuidanceActivity.this,
                    CacheManager.getInstance().getLoginUser().getUserid() + "guide_radio" + guidanceEntity.getRid());
            guidanceEntity.setPath(locPath);

            // Two separate read flags are kept. "guide_read" picks the row background and
            // "guide_voice_read" hides the unread-audio marker. Only the value "1" counts as read;
            // any other value, including a missing one, shows the unread state.
            final String isRead = PrefUtils.getString(GuidanceActivity.this,
                    CacheManager.getInstance().getLoginUser().getUserid() + "guide_read" + guidanceEntity.getRid());
            final String isRead1 = PrefUtils.getString(GuidanceActivity.this,
                    CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + guidanceEntity.getRid());
            if (guidanceEntity != null) {
                if ("1".equals(isRead)) {
                    readLayout.setBackgroundResource(R.drawable.team_advisory_readed_bg);
                } else {
                    readLayout.setBackgroundResource(R.drawable.team_advisory_bg);
                }
                if ("1".equals(isRead1)) {
                    audioText.setVisibility(View.GONE);
                } else {
                    audioText.setVisibility(View.VISIBLE);
                }

                // The name view is hidden when the patient name is empty, but the text is set
                // either way.
                if (TextUtils.isEmpty(guidanceEntity.getPatientname()))
                    name.setVisibility(View.GONE);
                else
                    name.setVisibility(View.VISIBLE);

                name.setText(guidanceEntity.getPatientname());

                // For example, age 30 gives "30岁", then a tab, then the sex string.
                sex.setText(guidanceEntity.getPatientage() + "岁" + "\t" + guidanceEntity.getPatientsex());

                price.setText("￥" + guidanceEntity.getPrice());

                if (TextUtils.isEmpty(guidanceEntity.getText())) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(guidanceEntity.getText());
                    desc.setVisibility(View.VISIBLE);
                }
                // The time is parsed in the "yyyy-MM-dd HH:mm:ss" pattern. On ParseException, date
                // stays null and that null is what getAnswerTimeDisplay receives.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(guidanceEntity.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                tDesc.setText(IMDateUtil.getAnswerTimeDisplay(date));

                //语音部分
                if (StringUtil.isNotBlank(guidanceEntity.getRadio().get("radiolen"))) {
                    radiolen.setText(guidanceEntity.getRadio().get("radiolen") + "s");
                    audioLayout.setVisibility(View.VISIBLE);
                    if ("0".equals(guidanceEntity.getRadio().get("radiolen")))
                        audioLayout.setVisibility(View.GONE);
                } else {
                    audioLayout.setVisibility(View.GONE);
                }
                avatar.loadImageFromURL(guidanceEntity.getPatientphoto(), R.drawable.default_patient_portrait);
                String[] photos = guidanceEntity.getPhoto();

                if (photos != null && photos.length > 0) {
                    imageLayout.setVisibility(View.VISIBLE);

                    // At most four thumbnails are shown. With 6 photos the first four appear,
                    // while the pager list built below still holds all 6.
                    for (int i = 0; i < 4 && i < photos.length; i++) {
                        imageViews[i].setVisibility(View.VISIBLE);
                        FrescoImageLoader.displayImagePrivate(imageViews[i], photos[i], options, options);
                    }

                } else
                    imageLayout.setVisibility(View.GONE);
                // The row's position is stored on the progress bar. Download callbacks compare it
                // with their captured position, so a recycled row now showing another entry does
                // not have its spinner changed.
                progressBar.setTag(position);
                radioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //首先停止其他的正在播放的录音
                        if (mRecordManager.isPlaying()) {
                            mRecordManager.stopPlay();
                            //点击的正是当前播放的语音时，只停止该语音的动画。
                            if (mPlayingPath.equals(guidanceEntity.getPath())) {
                                mAnimationDrawable.stop();
                                mAnimationDrawable.selectDrawable(0);
                                return;
                            }

                        }
                        //同时将该条语音的播放动画也关闭。
                        adapter.stopVoicePlayAnim(mPlayingPath);
                        // The local branch plays only if the stored path is non-empty and the file
                        // exists. It saves the path and the voice-read flag, then maps the
                        // animation under the path so stopVoicePlayAnim can find it.
                        if (!TextUtils.isEmpty(guidanceEntity.getPath()) && new File(guidanceEntity.getPath()).exists()) {
                            //判断语音的是不是本地的。
                            audioText.setVisibility(View.GONE);
                            mPlayingPath = guidanceEntity.getPath();
                            PrefUtils.putString(GuidanceActivity.this,
                                    CacheManager.getInstance().getLoginUser().getUserid() + "guide_radio" + guidanceEntity.getRid(), mPlayingPath);
                            PrefUtils.putString(GuidanceActivity.this,
                                    CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + guidanceEntity.getRid(), "1");
                            mAudioPathAnimMap.put(mPlayingPath, mAnimationDrawable);
                            mAnimationDrawable.start();
                            mRecordManager.startPlay(mPlayingPath);
                        } else {
                            // The spinner is shown only if this row is still bound to the tapped
                            // position.
                            if ((Integer) progressBar.getTag() == position) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // The cache file name is built from "guide_radio" + rid, and the
                            // download source is the entity's "radioname" radio entry.
                            final File cacheFile = StorageUtil.getSoundFile(GuidanceActivity.this, "guide_radio" + guidanceEntity.getRid());
                            HttpRequest.downPrivate(GuidanceActivity.this, guidanceEntity.getRadio().get("radioname"), cacheFile, new FileDownTask.ProgressListener() {
                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onProgressUpdate(Integer progress) {

                                }

                                @Override
                                public void onSuccess(File out) {
                                    // The downloaded path is put on the entity, the preferences
                                    // and mPlayingPath, so the next bind finds the file and plays
                                    // it locally.
                                    String path = out.getAbsolutePath();
                                    guidanceEntity.setPath(path);
                                    mPlayingPath = path;
                                    PrefUtils.putString(GuidanceActivity.this,
                                            CacheManager.getInstance().getLoginUser().getUserid() + "guide_radio" + guidanceEntity.getRid(), mPlayingPath);
                                    PrefUtils.putString(GuidanceActivity.this,
                                            CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + guidanceEntity.getRid(), "1");
                                    audioText.setVisibility(View.GONE);
                                    mAudioPathAnimMap.put(mPlayingPath, mAnimationDrawable);
                                    mAnimationDrawable.start();
                                    mRecordManager.startPlay(path);
                                    // The spinner is hidden through runOnUiThread, and only if the
                                    // row still shows this position.
                                    if ((Integer) progressBar.getTag() == position) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onError(final String msg) {
                                    // The partial file is deleted on failure. Otherwise the local
                                    // branch's exists() check would treat it as playable on the
                                    // next tap.
                                    if (cacheFile != null && cacheFile.exists()) {
                                        cacheFile.delete();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.makeTextOnceShow(getContext(), "音频下载失败,请检查网络");
                                            if ((Integer) progressBar.getTag() == position) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            // Rebinding after a failed download resets the row's
                                            // views from the entity and preferences.
                                            GuidanceAdapter.this.notifyDataSetChanged();
                                        }
                                    });

                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                        // Rebinds all rows, for example to drop the unread marker and apply new
                        // path state.
                        adapter.notifyDataSetChanged();
                    }
                });
                // Collects every photo URL, not just the four shown, as the pager's page list.
                final ArrayList<String> list = new ArrayList<String>();
                if (photos != null && photos.length > 0) {
                    imageLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < photos.length; i++) {
                        list.add(guidanceEntity.getPhoto()[i]);
                    }

                }

                // Each thumbnail opens the pager at its own index among list.size() pages. This
                // one opens at index 0.
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(),
                                new ImagePagerActivity.Data(list, 0, list.size(), false, BucketType.PRIVATE));
                        startActivity(mIntent);

                    }
                });
                // Opens the pager at index 1.
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(),
                                new ImagePagerActivity.Data(list, 1, list.size(), false, BucketType.PRIVATE));
                        startActivity(mIntent);
                    }
                });
                // Opens the pager at index 2.
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(),
                                new ImagePagerActivity.Data(list, 2, list.size(), false, BucketType.PRIVATE));
                        startActivity(mIntent);
                    }
                });
                // Opens the pager at index 3.
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(),
                                new ImagePagerActivity.Data(list, 3, list.size(), false, BucketType.PRIVATE));
                        startActivity(mIntent);
                    }
                });
            }
            return convertView;
        }

        /**
         * A null path does nothing. Otherwise any playing clip is stopped whatever its path, the
         * animation mapped to path is reset to frame 0 and unmapped if it was running,
         * mPlayingPath is cleared when it matches, and all rows are rebound.
         */
        public void stopVoicePlayAnim(String path) {
            if (path != null) {
                //先判断是否在播放语音，如果正在播放则停止播放
                if (mRecordManager != null && mRecordManager.isPlaying()) {
                    mRecordManager.stopPlay();
                }
                if (mAudioPathAnimMap.containsKey(path)) {
                    AnimationDrawable anim = mAudioPathAnimMap.get(path);
                    if (anim != null && anim.isRunning()) {
                        anim.stop();
                        anim.selectDrawable(0);
                        // The mapping is removed only when the animation was still running. An
                        // entry whose animation had already stopped stays in the map.
                        mAudioPathAnimMap.remove(path);
                    }
                }
                if (mPlayingPath != null && mPlayingPath.equals(path)) {
                    mPlayingPath = "";
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Resets every mapped animation to frame 0 without removing any entries, clears
         * mPlayingPath, stops any playing clip and rebinds the rows.
         */
        public void stopVoicePlayAnim() {
            Set<Map.Entry<String, AnimationDrawable>> entries = mAudioPathAnimMap.entrySet();
            for (Map.Entry<String, AnimationDrawable> drawableEntry : entries) {
                AnimationDrawable anim = drawableEntry.getValue();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    anim.selectDrawable(0);
                }
            }
            mPlayingPath = "";
            //先判断是否在播放语音，如果正在播放则停止播放
            if (mRecordManager != null && mRecordManager.isPlaying()) {
                mRecordManager.stopPlay();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 滚动视图的处理
     */
    private void setViewSingleLine(ArrayList<String> data) {

        // Existing views are dropped first. For example, three descriptions produce exactly three
        // marquee lines.
        tipsView.clear();
        for (String dat : data) {
            // Each line is inflated without a parent, and the cast requires item_view_single's
            // root to be a TextView.
            TextView text = (TextView) LayoutInflater.from(this).inflate(R.layout.item_view_single, null);
            text.setText(dat);
            tipsView.add(text);
        }
        mMarqueeView.setViews(tipsView);
    }

    /**
     * 详情页回退处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An entry is removed only for REQUEST_TAG with RESULT_OK and the string extra
        // "receiver_order" equal to "true". Any other result leaves the list as it was.
        switch (requestCode) {
            case REQUEST_TAG:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("receiver_order");
                        if ("true".equals(result)) {
                            entities.remove(selectIndex);
                        }
                    }
                }
                break;
        }
        // The adapter is refreshed for every request code, not only REQUEST_TAG.
        adapter.notifyDataSetChanged();
    }
}
