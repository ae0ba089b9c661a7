/*
 * Detail screen for one team consultation order, carried in as a TeamAdvisoryEntity under the
 * ENTITY extra. initView fills in the patient header, the description, the asked time, a
 * four-column photo grid and an optional voice clip. playVoice either plays a locally cached clip
 * or downloads it first, recording the file path and a "played" flag in preferences. receiveOrder
 * asks for confirmation, posts the acceptance, and on success opens ChatActivity for a result;
 * when that returns RESULT_OK this screen finishes with a "receiver_order" extra. The entity, the
 * shared RecordManager and the speaker animation are the state the handlers share, and initView
 * relies on entity having been read in initParam.
 */
package com.peldenia.dt.pages.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TipsDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.team.TeamAdvisoryEntity;
import com.peldenia.dt.pages.home.RecordManager;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TeamAnswerDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ArrayList<String> list = new ArrayList<>();
    private TextView name;
    private TextView sex;
    private TextView price;
    private TextView desc;
    private TextView tDesc;
    private TextView radiolen;
    private LinearLayout radioLayout;
    private TextView audioText;
    private RelativeLayout audioLayout;
    /**
     * Path of the clip most recently played or downloaded; starts empty.
     */
    private String mPlayingPath = "";
    private Button button;
    private TeamAdvisoryEntity entity;
    private AnimationDrawable mAnimationDrawable;
    private RecordManager mRecordManager;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout readLayout;

    public static final String ENTITY = "TEAM_ENTITY";
    /**
     * Extra key under which QUIK_ANSER_TYPE (0x3E9, i.e. 1001) is sent to ChatActivity after an
     * order is accepted.
     */
    public static final String DOCTOR_QUIK_ANSWER = "doctorQuikAnswer";
    public static final int QUIK_ANSER_TYPE = 0x3E9;


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_team_answer_detail,null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // initView dereferences entity without a prior check, so the launching intent has to carry
        // it under ENTITY.
        entity = (TeamAdvisoryEntity) getIntent().getSerializableExtra(ENTITY);
        mRecordManager = RecordManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The earphone receiver is registered on every resume and unregistered in onPause, so each
        // registration is matched while the screen is in the foreground.
        if(mRecordManager != null){
            mRecordManager.registEarphoneReceiver(this);
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("团队咨询");
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.team_head_image);
        name = (TextView) findViewById(R.id.team_name);
        sex = (TextView) findViewById(R.id.team_age_sex);
        price = (TextView) findViewById(R.id.team_price);
        desc = (TextView) findViewById(R.id.team_desc);
        tDesc = (TextView) findViewById(R.id.team_time_desc);
        radiolen = (TextView) findViewById(R.id.team_time);
        audioText = (TextView) findViewById(R.id.team_audio_state);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns pair with the adapter's cell width of a quarter of the screen width, which
        // keeps each photo cell square.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        TeamAnswerDetailAdapter adapter = new TeamAnswerDetailAdapter(this);
        recyclerView.setAdapter(adapter);

        ImageView imageView1 = (ImageView) findViewById(R.id.audio_image);

        radioLayout = (LinearLayout) findViewById(R.id.audio_layout);
        audioLayout = (RelativeLayout) findViewById(R.id.team_audio_layout);
        readLayout = (LinearLayout) findViewById(R.id.team_isread);
        button = (Button) findViewById(R.id.message_button);
        progressBar = (ProgressBar) findViewById(R.id.team_audio_progressbar);

        button.setOnClickListener(this);
        radioLayout.setOnClickListener(this);

        // The speaker image's background has to be an AnimationDrawable for this cast to succeed.
        // It is stopped so the icon stays still until playback begins.
        mAnimationDrawable = (AnimationDrawable) imageView1.getBackground();
        mAnimationDrawable.stop();

        // Preference keys join the login user id, a tag and the order id; for user "u1" and order
        // "42" this reads "u1team_radio42". It holds the local path of a previously downloaded
        // clip, and seeding entity's path with it lets playVoice skip the download.
        String locPath = PrefUtils.getString(this,
                CacheManager.getInstance().getLoginUser().getUserid() + "team_radio" + entity.getOrderid());
        entity.setPath(locPath);
        // Set to "1" once the clip has been played or downloaded; it decides whether the audioText
        // hint is shown.
        String isread = PrefUtils.getString(this,CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + entity.getOrderid());

        // Marks this order as opened under the "team_read" key each time the screen is built.
        PrefUtils.putString(this,CacheManager.getInstance().getLoginUser().getUserid() + "team_read" + entity.getOrderid(), "1");
        if (entity != null) {
            if ("1".equals(isread)) {
                audioText.setVisibility(View.GONE);
            } else {
                audioText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(entity.getPatientname())){
                name.setVisibility(View.GONE);
            }else {
                name.setVisibility(View.VISIBLE);
            }
            name.setText(entity.getPatientname());
            // Age and sex share one line, separated by a tab.
            sex.setText(entity.getPatientage() + "岁\t" + entity.getPatientsex());
            price.setText(String.format("￥%s", entity.getPrice()));
            if (TextUtils.isEmpty(entity.getText())) {
                desc.setVisibility(View.INVISIBLE);
            } else {
                desc.setText(entity.getText());
                desc.setVisibility(View.VISIBLE);
            }
            // entity.getTime() is parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, temp stays
            // null and that null is what gets passed on to the display helper.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date temp = null;
            try {
                temp = sdf.parse(entity.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tDesc.setText(IMDateUtil.getAnswerTimeDisplay(temp));

            // A non-blank length such as "15" is shown as "15s". A length of "0" or a blank one
            // hides the whole voice row.
            if (StringUtil.isNotBlank(entity.getRadio().get("radiolen"))){
                radiolen.setText(String.format("%ss",entity.getRadio().get("radiolen")));
                audioLayout.setVisibility(View.VISIBLE);
                if("0".equals(entity.getRadio().get("radiolen"))){
                    findViewById(R.id.lay_voice).setVisibility(View.GONE);
                }
            }else {
                findViewById(R.id.lay_voice).setVisibility(View.GONE);
            }

            String[] photos = entity.getPhoto();
            // Photos are appended to the adapter's list only when present; a null or empty array
            // leaves the grid empty.
            if(photos!=null&&photos.length>0){
                adapter.getList().addAll(Arrays.asList(entity.getPhoto()));
                adapter.notifyDataSetChanged();
            }

            // The avatar is decoded at 48×48 dp.
            ResizeOptions resizeOptions = ResizeOptionsUtils.createWithDP(this, 48, 48);
            FrescoImageLoader.displayImagePublic(imageView,entity.getPatientphoto(),resizeOptions,resizeOptions);
        }
    }

    /**
     * Accepting an order first stops any clip playback and resets the speaker icon to its first
     * frame, then bails out with a toast if there is no entity.
     */
    private void receiveOrder() {
        if (mRecordManager != null) {
            mRecordManager.stopPlay();
            mAnimationDrawable.selectDrawable(0);
        }
        if (null != mAnimationDrawable) {
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
        }
        if (entity == null) {
            showToast("患者数据获取失败", Toast.LENGTH_SHORT);
            return;
        }
        // The confirmation dialog's text comes from TipsDao; the first listener sends the request
        // and the second only closes the dialog.
        String msg = TipsDao.getServiceTeam(this);
        showPromptDialog("接单提示",msg,"确定", "取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Log.d(TAG,entity.getOrderid()+"==="+entity.getServicedetailid());
                // The request body carries the order id and service detail id, posted to the
                // "app/v1/duser" path with the "dteamadvisoryaccept" action.
                HashMap<String, String> postData = new HashMap<>();
                postData.put("orderid", entity.getOrderid());
                postData.put("servicedetailid",entity.getServicedetailid());
                httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
                        "dteamadvisoryaccept",
                        postData,
                        Object.class,
                        new HttpResponseHandler<ResponseParams<Object>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading view is shown in onStart and hidden in onFinish, so
                                // it covers the whole request.
                                showLoadingView();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                hideLoadingView();
                            }

                            @Override
                            public void onSuccess(String what, ResponseParams<Object> responseParams) {
                                super.onSuccess(what, responseParams);
                                // "000" means success. A four-character code, e.g. "1001", shows
                                // the server's own message. A five-character code shows the
                                // generic server error string. Any other code shows nothing.
                                if ("000".equals(responseParams.getCode())) {
                                    showToast(R.string.do_order_scucess,Toast.LENGTH_SHORT);
                                    // The accepted order is copied into a DoctorUpcomingEntiry
                                    // with fixed status "1", code "teamservice" and ischat "0",
                                    // then turned into ChatActivity arguments by buildArgs.
                                    DoctorUpcomingEntiry doctorUpcomingEntiry = new DoctorUpcomingEntiry();
                                    doctorUpcomingEntiry.setPatientage(entity.getPatientage());
                                    doctorUpcomingEntiry.setPatientname(entity.getPatientname());
                                    doctorUpcomingEntiry.setPatientid(entity.getPatientid());
                                    doctorUpcomingEntiry.setPatientsex(entity.getPatientsex());
                                    doctorUpcomingEntiry.setPatientphoto(entity.getPatientphoto());
                                    doctorUpcomingEntiry.setServicedetailid(entity.getServicedetailid());
                                    doctorUpcomingEntiry.setAgentid(entity.getAgentid());
                                    doctorUpcomingEntiry.setDate(entity.getTime());
                                    doctorUpcomingEntiry.setStatus("1");
                                    doctorUpcomingEntiry.setCode("teamservice");
                                    doctorUpcomingEntiry.setOrderid(entity.getOrderid());
                                    doctorUpcomingEntiry.setIschat("0");
                                    Bundle bundle = ChatActivity.buildArgs(doctorUpcomingEntiry);
                                    Intent intent = new Intent(TeamAnswerDetailActivity.this, ChatActivity.class);
                                    intent.putExtra(DOCTOR_QUIK_ANSWER,QUIK_ANSER_TYPE);
                                    intent.putExtras(bundle);
                                    // onActivityResult does not check the request code 9001; any
                                    // RESULT_OK coming back finishes this screen.
                                    startActivityForResult(intent, 9001);
                                }else if (responseParams.getCode().length() == 4){
                                    showToast(responseParams.getMsg(),Toast.LENGTH_SHORT);
                                }else if (responseParams.getCode().length() == 5){
                                    showToast(getResources().getString(R.string.server_error_msg),Toast.LENGTH_SHORT);
                                }
                            }
                        });
             // The dialog closes as soon as the request is sent, without waiting for the response.
             hidePromptDialog();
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

    @Override
    public void clickMyLeftView() {
        // Leaving via the action-bar left view reports RESULT_OK even without accepting. Only the
        // accept path adds the "receiver_order" extra.
        setResult(RESULT_OK);
        super.clickMyLeftView();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks are dispatched by view id: the voice row toggles playback and the message button
        // starts order acceptance.
        switch (v.getId()) {
            case R.id.audio_layout:
                playVoice();
                break;
            case R.id.message_button:
                receiveOrder();
                break;
        }
    }

    /**
     * Tapping the voice row toggles playback. With a cached file, the clip starts, or stops if
     * already playing. Without one, the clip is downloaded first and then the same toggle runs.
     */
    private void playVoice() {
        if (entity == null || entity.getRadio() == null) {
            return;
        }
        // The path comes from entity, which was seeded from preferences in initView or set after
        // an earlier download.
        mPlayingPath = entity.getPath();
        //判断音频文件路径是否存在
        if (!TextUtils.isEmpty(mPlayingPath) && new File(mPlayingPath).exists()) {

            audioText.setVisibility(View.GONE);
            // Playing the clip marks it as heard, so the hint stays hidden the next time this
            // order is opened.
            PrefUtils.putString(this, CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + entity.getOrderid(), "1");
            if (!mRecordManager.isPlaying()) {
                mAnimationDrawable.start();
                mRecordManager.startPlay(mPlayingPath);

                // The completion listener is attached to the player returned after startPlay; when
                // the clip ends it stops the player and resets the icon to frame 0.
                mRecordManager.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    // 播放结束时停止动画
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mRecordManager.stopPlay();
                        mAnimationDrawable.stop();
                        mAnimationDrawable.selectDrawable(0);

                    }

                });
            } else {
                mRecordManager.stopPlay();
                mAnimationDrawable.stop();
                mAnimationDrawable.selectDrawable(0);
            }
        } else {
            // The progress bar stays visible until the download reports success or error, where it
            // is hidden through runOnUiThread.
            progressBar.setVisibility(View.VISIBLE);
            // The cache file name is "team_radio" plus the order id, the same tag used for the
            // stored-path preference key.
            final File cacheFile = StorageUtil.getSoundFile(this, "team_radio" + entity.getOrderid());
            // The download URL is the "radioname" entry of the radio map, fetched with
            // downPrivate.
            String url = entity.getRadio().get("radioname");
            HttpRequest.downPrivate(this, url, cacheFile, new FileDownTask.ProgressListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Integer progress) {

                }

                @Override
                public void onSuccess(File out) {
                    // The downloaded path is stored on entity and in preferences, so later taps
                    // and later visits play the local file instead of downloading again.
                    mPlayingPath = out.getAbsolutePath();
                    entity.setPath(mPlayingPath);

                    audioText.setVisibility(View.GONE);
                    PrefUtils.putString(TeamAnswerDetailActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_radio" + entity.getOrderid(), mPlayingPath);
                    PrefUtils.putString(TeamAnswerDetailActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "team_voice_read" + entity.getOrderid(), "1");
                    if (!mRecordManager.isPlaying()) {
                        mAnimationDrawable.start();
                        mRecordManager.startPlay(mPlayingPath);
                        mRecordManager.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            // 播放结束时停止动画
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mRecordManager.stopPlay();
                                mAnimationDrawable.stop();
                                mAnimationDrawable.selectDrawable(0);

                            }

                        });
                    } else {
                        mRecordManager.stopPlay();
                        mAnimationDrawable.stop();
                        mAnimationDrawable.selectDrawable(0);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onError(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeTextOnceShow(TeamAnswerDetailActivity.this, "音频下载失败,请检查网络");
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // 删除失败文件
                    if (cacheFile != null && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any child activity is taken as an accepted order and passed back to the
        // caller as "receiver_order" = "true".
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("receiver_order", "true");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {

        if(mRecordManager != null){
            // Matches the registration made in onResume.
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Playback stops once the screen is no longer visible, and the icon is reset so it is
        // still when the user returns.
        if (null != mRecordManager && mRecordManager.isPlaying()) {
            mRecordManager.stopPlay();
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Photo grid adapter. Its public list is filled once by initView. Each image loads from the
     * private bucket, and tapping one opens ImagePagerActivity with the whole list and the tapped
     * index.
     */
    class TeamAnswerDetailAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private Context context;
        public ArrayList<String> list = new ArrayList<>();
        int width;
        ResizeOptions imageOptions;
        public TeamAnswerDetailAdapter(Context mContext) {
            this.context = mContext;
            // Images are decoded at the team_image_size dimension rather than at the cell size.
            imageOptions = ResizeOptionsUtils.createWithDimenRes(context,R.dimen.team_image_size, R.dimen.team_image_size);
            // A quarter of the screen width, matching the grid's four columns.
            width = mContext.getResources().getDisplayMetrics().widthPixels / 4;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teamanswer_detail, null, false);
            return new ImageViewHolder(view, width);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // list.get(position) is bounded by getItemCount, which returns the size of the same
            // list.
            FrescoImageLoader.displayImagePrivate(holder.image,list.get(position),imageOptions,imageOptions);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent mIntent2 = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(), new ImagePagerActivity.Data(list, position,list.size(),false,BucketType.PRIVATE));
                    startActivity(mIntent2);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public List<String> getList() {
            return list;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public ImageViewHolder(View itemView, int width) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            // Each cell is sized width × width, making it a square as wide as one column.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        }
    }
}
