/*
 * Shows a paged, pull-to-refresh list of team consultation orders, with an SMS-notification
 * subscription toggle and voice playback for each row. initView starts two requests:
 * obtainServiceData fills the shared entities list page by page, and obtainNoticeData loads the
 * subscription state that the button reads. The inner adapter binds each order and plays its audio
 * through the RecordManager singleton, downloading the file first when no local copy exists.
 * mPlayingPath and mAudioPathAnimMap tie the playing file to its row animation, so completion,
 * refresh, item clicks and onStop can all reset the same row. Tapping a row opens a detail screen,
 * and its result can remove that order.
 */
package com.peldenia.dt.pages.team;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.NoticeState;
import com.peldenia.dt.entities.team.TeamAdvisoryEntity;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.FileCacheUtils;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述: 团队咨询
 */
public class TeamAdvisoryActivity extends BaseActionBarActivity
        implements PullListView.IListViewListener,AdapterView.OnItemClickListener {
    /**
     * Request code for the detail screen opened in onItemClick; onActivityResult acts only on
     * results that carry this code.
     */
    private static final int REQUEST_TAG = 4132;
    /**
     * Page size sent as "num". When a page returns fewer items than this, the list stops offering
     * load-more.
     */
    private static int NUM = 10;
    /**
     * Backing list handed to the adapter at construction. The adapter reads rows from this same
     * field, so it is cleared and appended in place rather than replaced.
     */
    private List<TeamAdvisoryEntity> entities = new ArrayList<TeamAdvisoryEntity>();
    private TeamAdvisoryAdapter adapter;
    /**
     * Index of the last page requested. onRefresh resets it to 0, onLoadMore increments it, and a
     * failed request decrements it again.
     */
    private int startpageno = 0;
    private PullListView listView;
    private WebView webview;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayout;
    private Button button;
    /**
     * Counts whether the first list request has started. Only the request that sees 0 shows the
     * full-screen loading view; later refreshes rely on the list's own indicators.
     */
    private int first = 0;
    /**
     * Entity index of the row opened in the detail screen, kept so onActivityResult can remove
     * that same entry.
     */
    private int selectIndex;

    /**
     * An empty string means nothing is playing. A row tap sets it before playback starts, and
     * stopVoicePlayAnim clears it only when the path it is given matches.
     */
    private String mPlayingPath = ""; //正在播放的音频路径
    /**
     * The map is static, so it is shared by every instance of this screen. It maps an audio path
     * to the animation of the row that started it, so the animation can be stopped later by path.
     * An entry is removed when stopVoicePlayAnim(path) finds its animation running, or when the
     * playing row is tapped again to stop it.
     */
    private volatile HashMap<String, AnimationDrawable> mAudioPathAnimMap = new HashMap<>(); //音频路径对应的播放动画
    /**
     * Singleton player shared with the completion listener registered in onCreate; onStop,
     * onRefresh and row taps all stop playback through it.
     */
    private RecordManager mRecordManager;
    private NoticeState noticeState;

    @Override
    protected View setMyContentView() {
        // Inflated without a parent, so the base activity decides how the root view is attached.
        return getLayoutInflater().inflate(R.layout.team_advisory_activity, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecordManager = RecordManager.getInstance();
        // The listener lives on the singleton, so it is removed in onDestroy. When playback of a
        // file ends, the adapter resets that file's row animation and clears the playing path.
        RecordManager.getInstance().setOnAudioCompleteListener(new RecordManager.OnAudioCompleteListener() {

            @Override
            public void onAudioComplete(String audioPath) {
                adapter.stopVoicePlayAnim(audioPath);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The earphone receiver is registered here and unregistered in onPause, so it is active
        // only while the screen is in the foreground.
        if (mRecordManager != null) {
            mRecordManager.registEarphoneReceiver(this);
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置标题栏信息
        setMyActionBarTitle("团队咨询");
        linearLayout = (LinearLayout) findViewById(R.id.message_layout);
        // The subscription bar stays hidden until obtainNoticeData succeeds, so the button is
        // never shown without a loaded state.
        linearLayout.setVisibility(View.GONE);
        webview = (WebView) findViewById(R.id.empty_webview);
        button = (Button) findViewById(R.id.message_button);
        listView = (PullListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullListener(this);
        listView.setOnItemClickListener(this);
        adapter = new TeamAdvisoryAdapter(entities, this);
        listView.setAdapter(adapter);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null state means the notice request has not succeeded yet, so the tap is
                // ignored. When the state is "1", the request is sent at once; otherwise the user
                // must confirm first.
                if (noticeState != null) {
                    if ("1".equals(noticeState.getIssmsnotice())) {
                        setNoticeData();
                    } else {
                        setNotice();
                    }

                }
            }
        });
        // Page 0 is requested first, so a successful reply clears the list and writes the cache.
        startpageno = 0;//初始化请求页码
        first = 0; //需要首先显示一次加载会话框
        obtainServiceData(startpageno);
        obtainNoticeData();
    }

    /**
     * 订阅团队消息提醒
     */
    private void setNotice() {
        showPromptDialog("订阅提醒", "订阅后,团队有新订单云诊通将第一时间以短信方式通知您", "确认订阅", "取消",
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                        setNoticeData();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                    }
                });
    }

    /**
     * 获取团队服务数据信息
     *
     * @param startpage -- 分页请求页码
     */
    private void obtainServiceData(final int startpage) {
        // Posts the page index and page size. The reply is parsed into a list of entities through
        // the TypeToken type.
        String urlServiceData = Config.getServerUrlPrefix() + "app/v1/service";
        HashMap<String, String> map = new HashMap<String, String>();

        Type type = new TypeToken<List<TeamAdvisoryEntity>>() {
        }.getType();
        map.put("startpageno", "" + startpage);
        map.put("num", "" + NUM);
        // The handler captures startpage, the page this request asked for. The failure branch
        // instead works on the field, which may have moved on by the time the reply arrives.
        httpPost(urlServiceData, "newdteamadvisorylist", map, type, new HttpResponseHandler<ResponseParams<List<TeamAdvisoryEntity>>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first call shows the loading view. onFinish hides it after every
                // request, which does no harm when it was never shown.
                if (first == 0) {
                    first++;
                    showLoadingView();
                }
            }

            @Override
            public void onSuccess(ResponseParams<List<TeamAdvisoryEntity>> response) {
                super.onSuccess(response);
                // Any other code leaves the list and views untouched; onFinish still stops the
                // pull indicators.
                if ("000".equals(response.getCode())) {
                    if (entities == null) {
                        entities = new ArrayList<TeamAdvisoryEntity>();
                    }
                    // This tests the page that was requested. The accumulated list is emptied
                    // only for page 0, as requested after a refresh.
                    if (startpage == 0) {
                        entities.clear();
                    }
                    // This local name shadows the field. The new page is read through the local,
                    // and the activity's list is reached through TeamAdvisoryActivity.this.
                    List<TeamAdvisoryEntity> entities = response.getObj();
                    if (entities != null && entities.size() > 0) {
                        webview.setVisibility(View.GONE);
                        if (startpage == 0) {
                            Gson gson = new Gson();
                            // Only the first page is saved under "TEAM_LIST" as JSON, so the cache
                            // always holds the latest first page rather than everything loaded so
                            // far.
                            FileCacheUtils.save(TeamAdvisoryActivity.this, "TEAM_LIST", gson.toJson(entities));
                        }
                        if (entities.size() > 0) {
                            TeamAdvisoryActivity.this.entities.addAll(entities);
                        }
                        // A short page marks the end. For example, with NUM = 10, a page of 7
                        // items turns load-more off; onRefresh turns it back on.
                        if (entities.size() < NUM) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (startpage == 0 && (entities == null || entities.size() == 0)) {
                        webview.setVisibility(View.VISIBLE);
                        webview.loadUrl(Config.getMulticonsultHelp());
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // Steps the page counter back so the next load-more asks for the same page again;
                // it never goes below 0.
                if (startpageno > 0) {
                    startpageno--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are stopped whichever gesture started the request, and on
                // success and failure alike.
                listView.stopLoadMore();
                listView.stopRefresh();
                hideLoadingView();
            }

        });
    }

    /**
     * 获取订阅信息
     */
    private void obtainNoticeData() {
        // Fetches the subscription state with no parameters. On success the bar is shown either
        // way, and the button label depends on whether issmsnotice is "1".
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        httpPost(url, "dteamnotice", null, NoticeState.class, new HttpResponseHandler<ResponseParams<NoticeState>>() {
            @Override
            public void onSuccess(ResponseParams<NoticeState> response) {
                super.onSuccess(response);

                if ("000".equals(response.getCode())) {
                    NoticeState noticeState = response.getObj();
                    // Stored on the activity so the button click and setNoticeData can read it
                    // later; it may be stored as null.
                    TeamAdvisoryActivity.this.noticeState = noticeState;

                    if (noticeState != null && "1".equals(noticeState.getIssmsnotice())) {
                        linearLayout.setVisibility(View.VISIBLE);
                        button.setText("取消订阅");
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                        button.setText("订阅短信通知");
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A failed request hides the bar. noticeState stays null, so onRefresh will try
                // again.
                linearLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提交订阅，取消订阅
     */
    private void setNoticeData() {
        // Captured once, so the dialog, success and failure branches all refer to the state as it
        // was before the request.
        final String type = noticeState.getIssmsnotice();

        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Sends the opposite of the current state. For example, a current state of "1" sends type
        // "0", and on success the local state flips to "0".
        if ("1".equals(type)) {
            paramsMap.put("type", "0");
        } else {
            paramsMap.put("type", "1");
        }
        httpPost(url, "dteamsetnotice", paramsMap, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                // One dialog is created lazily and reused for every later toggle; onFinish only
                // dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TeamAdvisoryActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // The message follows the state before the request. A state of "0" means a
                // subscribe request, and "1" means a cancel request.
                if ("0".equals(type)) {
                    progressDialog.setMessage("正在订阅短信通知...");
                } else if ("1".equals(type)) {
                    progressDialog.setMessage("正在取消短信订阅...");
                }
                VdsAgent.showDialog(progressDialog);
            }

            @Override
            public void onSuccess(ResponseParams<EmptyEntity> response) {
                super.onSuccess(response);
                if ("000".equals(response.getCode())) {
                    // The local state is changed only after the server accepts, and then the
                    // button label is updated from the new value.
                    if ("0".equals(type)) {
                        noticeState.setIssmsnotice("1");
                        ToastUtils.makeText(TeamAdvisoryActivity.this, "订阅短信通知成功");
                    } else if ("1".equals(type)) {
                        noticeState.setIssmsnotice("0");
                        ToastUtils.makeText(TeamAdvisoryActivity.this, "取消订阅成功");
                    }
                    if ("1".equals(noticeState.getIssmsnotice())) {
                        linearLayout.setVisibility(View.VISIBLE);
                        button.setText("取消订阅");
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                        button.setText("订阅短信通知");
                    }
                } else {
                    // The server answered with a non-success code. noticeState is left unchanged,
                    // so the button still shows the earlier choice.
                    if ("0".equals(type)) {
                        ToastUtils.makeText(TeamAdvisoryActivity.this, "订阅短信通知失败");
                    } else if ("1".equals(type)) {
                        ToastUtils.makeText(TeamAdvisoryActivity.this, "取消订阅失败");
                    }
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure also leaves the state unchanged and only shows a toast. This
                // override does not call super.
                if ("0".equals(type)) {
                    ToastUtils.makeText(TeamAdvisoryActivity.this, "订阅短信通知失败");
                } else if ("1".equals(type)) {
                    ToastUtils.makeText(TeamAdvisoryActivity.this, "取消订阅失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is dismissed on success and on failure alike, because onFinish runs
                // after both.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Pull-to-refresh stops any current playback, reloads from page 0 and turns load-more back on.
     * It fetches the notice state again only if it never loaded.
     */
    @Override
    public void onRefresh() {
        //停止当前播放
        adapter.stopVoicePlayAnim(mPlayingPath);
        startpageno = 0;
        listView.setPullLoadEnable(true);
        obtainServiceData(startpageno);
        if (noticeState == null) {
            obtainNoticeData();
        }
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request is sent; obtainServiceData's failure handler
        // lowers it again if the request fails.
        startpageno++;
        obtainServiceData(startpageno);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        if (mRecordManager != null) {
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops any playback and resets the playing row's animation.
        if (mRecordManager != null && mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
            adapter.stopVoicePlayAnim(mPlayingPath);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches this screen from the singleton player, so later completions no longer call into
        // this adapter.
        RecordManager.getInstance().removeOnAudioCompleteListener();
        super.onDestroy();
    }

    /**
     * Binds order entities to rows and owns the playback toggling for them. It reads and writes
     * the activity's mPlayingPath, mAudioPathAnimMap and mRecordManager directly.
     */
    private class TeamAdvisoryAdapter extends AdapterBase<TeamAdvisoryEntity> {

        protected TeamAdvisoryAdapter(List<TeamAdvisoryEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_advisory_item, parent, false);
            }
            final SimpleDraweeView avatar = obtainViewFromViewHolder(convertView, R.id.team_head_image);
            final TextView name = obtainViewFromViewHolder(convertView, R.id.team_name);
            final TextView sex = obtainViewFromViewHolder(convertView, R.id.team_age_sex);
            final TextView price = obtainViewFromViewHolder(convertView, R.id.team_price);
            final TextView desc = obtainViewFromViewHolder(convertView, R.id.team_desc);
            final TextView tDesc = obtainViewFromViewHolder(convertView, R.id.team_time_desc);
            final TextView radiolen = obtainViewFromViewHolder(convertView, R.id.team_time);
            final ProgressBar progressBar = obtainViewFromViewHolder(convertView, R.id.team_audio_progressbar);
            final TextView audioText = obtainViewFromViewHolder(convertView, R.id.team_audio_state);

            final ImageView playImageView = obtainViewFromViewHolder(convertView, R.id.audio_image);
            // The animation is the play icon's own background, so each recycled view carries its
            // own animation object.
            final AnimationDrawable mAnimationDrawable = (AnimationDrawable) playImageView.getBackground();

            //音频layout
            final LinearLayout radioLayout = obtainViewFromViewHolder(convertView, R.id.audio_layout);
            final LinearLayout imageLayout = obtainViewFromViewHolder(convertView, R.id.team_images_layout);
            final RelativeLayout audioLayout = obtainViewFromViewHolder(convertView, R.id.team_audio_layout);
            final LinearLayout readLayout = obtainViewFromViewHolder(convertView, R.id.team_isread);
            final SimpleDraweeView imageView1 = obtainViewFromViewHolder(convertView, R.id.team_image1);
            final SimpleDraweeView imageView2 = obtainViewFromViewHolder(convertView, R.id.team_image2);
            final SimpleDraweeView imageView3 = obtainViewFromViewHolder(convertView, R.id.team_image3);
            final SimpleDraweeView imageView4 = obtainViewFromViewHolder(convertView, R.id.team_image4);
            final SimpleDraweeView[] imageViews = {imageView1, imageView2, imageView3, imageView4};

            final TeamAdvisoryEntity teamAdvisory = entities.get(position);//获取本地缓存的路径
            // The stored local path is copied onto the entity on every bind, so a download
            // recorded earlier is found again after a rebind or restart.
            String locPath = PrefUtils.getString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_radio" + teamAdvisory.getOrderid());
            teamAdvisory.setPath(locPath);

            String isRead = PrefUtils.getString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_read" + teamAdvisory.getOrderid());
            String isRead1 = PrefUtils.getString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + teamAdvisory.getOrderid());
            if (teamAdvisory != null) {
                if ("1".equals(isRead)) {
                    readLayout.setBackgroundResource(R.drawable.team_advisory_readed_bg);
                } else {
                    readLayout.setBackgroundResource(R.drawable.team_advisory_bg);
                }
                // The label is hidden once the user has started this order's audio, because the
                // click handler writes "1" under this key.
                if ("1".equals(isRead1)) {
                    audioText.setVisibility(View.GONE);
                } else {
                    audioText.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(teamAdvisory.getPatientname())) {
                    name.setVisibility(View.GONE);
                } else {
                    name.setVisibility(View.VISIBLE);
                }
                name.setText(teamAdvisory.getPatientname());
                sex.setText(String.format("%s岁\t%s", teamAdvisory.getPatientage(), teamAdvisory.getPatientsex()));
                price.setText(String.format("￥%s", teamAdvisory.getPrice()));
                if (TextUtils.isEmpty(teamAdvisory.getText())) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(teamAdvisory.getText());
                    desc.setVisibility(View.VISIBLE);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date = null;
                try {
                    // If parsing fails, date stays null and is passed on to IMDateUtil as it is.
                    date = sdf.parse(teamAdvisory.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tDesc.setText(IMDateUtil.getAnswerTimeDisplay(date));
                // A blank length or "0" hides the audio area. For example, "15" shows "15s" and
                // keeps the area visible.
                if (StringUtil.isNotBlank(teamAdvisory.getRadio().get("radiolen"))) {
                    radiolen.setText(String.format("%ss", teamAdvisory.getRadio().get("radiolen")));
                    audioLayout.setVisibility(View.VISIBLE);
                    if ("0".equals(teamAdvisory.getRadio().get("radiolen"))) {
                        audioLayout.setVisibility(View.GONE);
                    }
                } else {
                    audioLayout.setVisibility(View.GONE);
                }
                ResizeOptions options = ResizeOptionsUtils.createWithDP(TeamAdvisoryActivity.this, 48, 48);
                FrescoImageLoader.displayImagePublic(avatar, teamAdvisory.getPatientphoto(), options, options);
                // 增加图片的加载
                String[] photos = teamAdvisory.getPhoto();
                // At most four thumbnails are shown. For example, with two photos views 0 and 1
                // load images and views 2 and 3 become INVISIBLE, so the row keeps its height. A
                // row without photos hides the whole strip.
                if (photos != null && photos.length > 0) {
                    imageLayout.setVisibility(View.VISIBLE);
                    ResizeOptions optionss = ResizeOptionsUtils.createWithDimenRes(TeamAdvisoryActivity.this, R.dimen.team_image_size, R.dimen.team_image_size);
                    for (int i = 0; i < 4; i++) {
                        if (i < photos.length) {
                            imageViews[i].setVisibility(View.VISIBLE);
                            FrescoImageLoader.displayImagePrivate(imageViews[i], photos[i], optionss, optionss);
                        } else {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    imageLayout.setVisibility(View.GONE);
                }

                // 音频播放点击事件
                progressBar.setTag(position);
                radioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A tap on the row that is playing stops it and resets its icon to frame
                        // 0, and the handler returns. A tap on another row stops the old playback
                        // and continues below to start this one.
                        if (mRecordManager.isPlaying()) { //如果正在播放,则停止
                            mRecordManager.stopPlay();
                            if (mPlayingPath.equals(teamAdvisory.getPath())) {
                                mAnimationDrawable.stop();
                                mAnimationDrawable.selectDrawable(0);
                                mAudioPathAnimMap.remove(mPlayingPath);
                                return;
                            }
                        }
                        // Resets the previous row's animation and clears mPlayingPath before a new
                        // file starts.
                        stopVoicePlayAnim(mPlayingPath);
                        // Plays straight away only when a stored path exists and the file is still
                        // on disk. Otherwise the audio is downloaded into the per-order sound
                        // file.
                        if (!TextUtils.isEmpty(teamAdvisory.getPath()) && new File(teamAdvisory.getPath()).exists()) {

                            audioText.setVisibility(View.GONE);
                            mPlayingPath = teamAdvisory.getPath();
                            // Records the path and the listened flag, so later binds find the file
                            // and keep the label hidden.
                            PrefUtils.putString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_radio" + teamAdvisory.getOrderid(), mPlayingPath);
                            PrefUtils.putString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + teamAdvisory.getOrderid(), "1");
                            mAnimationDrawable.start();
                            // Registers the animation under the path, so completion or a refresh
                            // can stop it by path alone.
                            mAudioPathAnimMap.put(mPlayingPath, mAnimationDrawable);
                            mRecordManager.startPlay(mPlayingPath);
                        } else {//当前循环项的音频不存在，
                            if ((int) progressBar.getTag() == position) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            final File cacheFile = StorageUtil.getSoundFile(TeamAdvisoryActivity.this, "team_radio" + teamAdvisory.getOrderid());
                            // Downloads the private audio named "radioname". On success the same
                            // steps as a local play are repeated with the new path.
                            HttpRequest.downPrivate(TeamAdvisoryActivity.this, teamAdvisory.getRadio().get("radioname"), cacheFile, new FileDownTask.ProgressListener() {

                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onSuccess(File out) {
                                    String path = out.getAbsolutePath();
                                    audioText.setVisibility(View.GONE);
                                    teamAdvisory.setPath(path);
                                    mPlayingPath = path;

                                    PrefUtils.putString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_radio" + teamAdvisory.getOrderid(), mPlayingPath);
                                    PrefUtils.putString(TeamAdvisoryActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + teamAdvisory.getOrderid(), "1");

                                    mAnimationDrawable.start();
                                    mAudioPathAnimMap.put(mPlayingPath, mAnimationDrawable);

                                    mRecordManager.startPlay(path);
                                    if ((int) progressBar.getTag() == position) {
                                        // Only the progress bar is hidden through runOnUiThread;
                                        // the other steps in this callback run on whatever thread
                                        // calls it.
                                        TeamAdvisoryActivity.this.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onProgressUpdate(Integer progress) {
                                }

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onError(String msg) {
                                    TeamAdvisoryActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtils.makeTextOnceShow(getContext(), "音频下载失败,请检查网络");
                                            if ((int) progressBar.getTag() == position) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                    // Removes any file left after a failed download. The row then
                                    // has no stored path, so the next tap starts a new download.
                                    if (cacheFile.exists()) {
                                        cacheFile.delete();
                                    }
                                }
                            });
                        }
                        // Rebinds all rows after a tap. The play animations survive because each
                        // one is the icon's own background.
                        notifyDataSetChanged();
                    }
                });
                final ArrayList<String> list = new ArrayList<String>();
                if (photos != null && photos.length > 0) {
                    imageLayout.setVisibility(View.VISIBLE);
                    // The list holds every photo, even beyond the four thumbnails, so the pager
                    // can page through all of them. Each thumbnail opens it at its own index, 0 to
                    // 3.
                    list.addAll(Arrays.asList(teamAdvisory.getPhoto()).subList(0, photos.length));
                }
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(), new ImagePagerActivity.Data(list, 0, list.size(), false, BucketType.PRIVATE));
                        startActivity(intent);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(), new ImagePagerActivity.Data(list, 1, list.size(), false, BucketType.PRIVATE));
                        startActivity(intent);
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(), new ImagePagerActivity.Data(list, 2, list.size(), false, BucketType.PRIVATE));
                        startActivity(intent);
                    }
                });
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(getContext(), new ImagePagerActivity.Data(list, 3, list.size(), false, BucketType.PRIVATE));
                        startActivity(intent);
                    }
                });

            }
            return convertView;
        }

        /**
         * Stops the player whenever it is playing, even if another path is playing. The animation
         * is reset and removed from the map only if it is running. mPlayingPath is cleared only
         * when it equals the given path. A null path does nothing.
         */
        public void stopVoicePlayAnim(String audioPath) {
            if (audioPath != null) {
                //1、停止音频播放
                if (mRecordManager != null && mRecordManager.isPlaying()) {
                    mRecordManager.stopPlay();
                }
                //2、更改播放动画
                if (mAudioPathAnimMap.containsKey(audioPath)) {
                    AnimationDrawable anim = mAudioPathAnimMap.get(audioPath);
                    if (anim != null && anim.isRunning()) {
                        anim.stop();
                        anim.selectDrawable(0);
                        mAudioPathAnimMap.remove(audioPath);
                    }
                }
                //3、清除播放路径
                if (mPlayingPath != null && mPlayingPath.equals(audioPath)) {
                    mPlayingPath = "";
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Stops playback and clears the playing path without touching any animation or the map.
         */
        public void stopVoicePlayAnim() {
            mPlayingPath = "";
            if (mRecordManager != null && mRecordManager.isPlaying()) {
                //1、停止音频播放
                mRecordManager.stopPlay();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        //停止当前循环项播放动画，并清除当前正在播放路径
        adapter.stopVoicePlayAnim(mPlayingPath);
        // Entities are indexed from position minus one. The index is kept in selectIndex so the
        // result handler can remove this entry.
        selectIndex = position - 1;
        TeamAdvisoryEntity entity = entities.get(position - 1);
        Intent intent = new Intent(TeamAdvisoryActivity.this, TeamAnswerDetailActivity.class);
        intent.putExtra("TEAM_ENTITY", entity);
        startActivityForResult(intent, REQUEST_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAG) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A "true" receiver_order removes the opened order from the list. The adapter
                    // is notified whatever the result.
                    if ("true".equals(data.getStringExtra("receiver_order"))) {
                        entities.remove(selectIndex);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
