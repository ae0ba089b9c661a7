package com.peldenia.dt.pages.answer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.peldenia.dt.entities.GuidanceInfoEntity;
import com.peldenia.dt.entities.team.GuidanceEntity;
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
import java.util.Date;

public class AnswerDetailActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    private SimpleDraweeView avatar;// 头像
    private TextView name;// 姓名
    private TextView sex;// 性别年龄
    private TextView price;// 价格

    private TextView desc;// 咨询内容

    private TextView tDesc;

    private TextView radiolen;// 时间

    private LinearLayout radioLayout;

    private RelativeLayout audioLayout;

    private LinearLayout imageLayout;
    private SimpleDraweeView imageView1, imageView2, imageView3, imageView4;// 图片

    private GuidanceEntity entity;// 数据实体

    private Button button;// 接单按钮

    private RecordManager mRecordManager;

    private TextView audioText;// 音频信息提示

    private ProgressBar progressBar;// 音频下载加载框

    private AnimationDrawable mAnimationDrawable;// 动画效果

    /**
     * This is the local file of the audio last played or downloaded. It starts empty.
     */
    private String mPlayingPath = "";

    /**
     * These are the photo URLs shown, in display order, at most four. They are passed to the image
     * pager.
     */
    private ArrayList<String> list = new ArrayList<String>();

    /**
     * This value goes with the DOCTOR_QUIK_ANSWER extra when ChatActivity is started.
     */
    public static final int QUIK_ANSER_TYPE = 1001;
    public static final String DOCTOR_QUIK_ANSWER = "doctorQuikAnswer";
    /**
     * This is the intent key for the GuidanceEntity that initParam reads.
     */
    public static final String ENTITY = "GUIDANCE_ENTITY";

    /**
     * 绑定布局
     */
    @Override
    protected View setMyContentView() {
        // The view is inflated with no parent and handed to the base class, which attaches it.
        return getLayoutInflater().inflate(R.layout.answer_detail_layout, null);
    }

    /**
     * 初始化参数
     */
    @Override
    protected void initParam() {
        super.initParam();
        mRecordManager = RecordManager.getInstance();
        // The question comes from the launching intent under ENTITY.
        entity = (GuidanceEntity) getIntent().getSerializableExtra(ENTITY);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 注册耳机广播
     */
    @Override
    protected void onResume() {
        // The earphone receiver is registered here and unregistered in onPause. Keep the two calls
        // paired, or a receiver is left registered after the screen leaves the foreground.
        if (mRecordManager != null) {
            mRecordManager.registEarphoneReceiver(this);
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("问答详情");
        // 初始化控件
        this.avatar = (SimpleDraweeView) this.findViewById(R.id.team_head_image);
        this.name = (TextView) this.findViewById(R.id.team_name);
        this.sex = (TextView) this.findViewById(R.id.team_age_sex);
        this.price = (TextView) this.findViewById(R.id.team_price);
        this.desc = (TextView) this.findViewById(R.id.team_desc);
        this.tDesc = (TextView) this.findViewById(R.id.team_time_desc);
        this.radiolen = (TextView) this.findViewById(R.id.team_time);
        this.audioText = (TextView) this.findViewById(R.id.team_audio_state);
        ImageView playImageView = (ImageView) this.findViewById(R.id.audio_image);
        // The speaker icon's background is a frame animation. It is stopped so the icon stays
        // still until playback starts.
        mAnimationDrawable = (AnimationDrawable) playImageView.getBackground();
        mAnimationDrawable.stop();
        this.imageView1 = (SimpleDraweeView) this.findViewById(R.id.team_image1);
        this.imageView2 = (SimpleDraweeView) this.findViewById(R.id.team_image2);
        this.imageView3 = (SimpleDraweeView) this.findViewById(R.id.team_image3);
        this.imageView4 = (SimpleDraweeView) this.findViewById(R.id.team_image4);
        this.radioLayout = (LinearLayout) this.findViewById(R.id.audio_layout);
        this.imageLayout = (LinearLayout) this.findViewById(R.id.team_images_layout);
        this.audioLayout = (RelativeLayout) this.findViewById(R.id.team_audio_layout);
        this.progressBar = (ProgressBar) this.findViewById(R.id.team_audio_progressbar);
        //确认接单按钮
        this.button = (Button) this.findViewById(R.id.message_button);
        this.button.setOnClickListener(this);

        this.imageView1.setVisibility(View.GONE);
        this.imageView2.setVisibility(View.GONE);
        this.imageView3.setVisibility(View.GONE);
        this.imageView4.setVisibility(View.GONE);

        this.imageView1.setOnClickListener(this);
        this.imageView2.setOnClickListener(this);
        this.imageView3.setOnClickListener(this);
        this.imageView4.setOnClickListener(this);

        radioLayout.setOnClickListener(this);

        SimpleDraweeView[] imageViews = {imageView1, imageView2, imageView3, imageView4};

        if (entity != null) {
            // Preference keys join the login user id, a fixed prefix and the question rid, so each
            // value is kept per user and per question. For example, user "u1" and rid "42" give
            // "u1guide_radio42".
            String locPath = PrefUtils.getString(this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_radio" + entity.getRid());
            String isRead = PrefUtils.getString(this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + entity.getRid());
            // This restores the saved local audio path. playVoice plays that file when it exists and
            // downloads the audio when the path is empty or the file is gone.
            entity.setPath(locPath);//保存路径
            // Opening the detail always marks it as viewed ("1"). This is kept apart from the
            // "guide_voice_read" flag, which is set only once the audio has been played.
            PrefUtils.putString(this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_read" + entity.getRid(), "1");
            // The "not yet listened" hint shows unless the voice-read flag is exactly "1".
            if ("1".equals(isRead)) {
                this.audioText.setVisibility(View.GONE);
            } else {
                this.audioText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(entity.getPatientname())) {
                name.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);

            }
            name.setText(entity.getPatientname());
            sex.setText(entity.getPatientage() + "岁\t" + entity.getPatientsex());
            price.setText("￥" + entity.getPrice());
            if (TextUtils.isEmpty(entity.getText())) {
                desc.setVisibility(View.INVISIBLE);
            } else {
                desc.setText(entity.getText());
                desc.setVisibility(View.VISIBLE);
            }
            // The time must look like "2020-01-02 13:45:00". If parsing fails, date stays null and
            // is passed on as is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(entity.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tDesc.setText(IMDateUtil.getAnswerTimeDisplay(date));
            // The audio block is hidden when radiolen is blank or "0". INVISIBLE keeps its space
            // in the layout. A radiolen of "15" is shown as "15s".
            if (!StringUtil.isNotBlank(entity.getRadio().get("radiolen"))) {
                audioLayout.setVisibility(View.INVISIBLE);
            } else {
                radiolen.setText(entity.getRadio().get("radiolen") + "s");
                audioLayout.setVisibility(View.VISIBLE);
                if ("0".equals(entity.getRadio().get("radiolen"))) {
                    audioLayout.setVisibility(View.INVISIBLE);
                }
            }
            FrescoImageLoader.displayImagePublic(avatar, entity.getPatientphoto(), ResizeOptionsUtils.createWithDP(
                    getApplicationContext(), 48, 48), new ResizeOptions(300,
                    300));
            String[] photos = entity.getPhoto();
            ResizeOptions closeOptions = ResizeOptionsUtils.createWithDimenRes(this, R.dimen.team_image_size,
                    R.dimen.team_image_size);
            // At most four photos are shown. list gets the same first four or fewer URLs in the
            // same order, so image view i always matches list position i.
            if (photos != null && photos.length > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 4 && i < photos.length; i++) {
                    list.add(photos[i]);
                    // Image views with no photo stay GONE from initView, so they can never be
                    // tapped with an index past the end of list.
                    imageViews[i].setVisibility(View.VISIBLE);
                    FrescoImageLoader.displayImagePrivate(imageViews[i], photos[i], closeOptions, closeOptions);
                }
            } else {
                imageLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.message_button:// 立即接单
                receiveOrder();
                break;
            case R.id.audio_layout:
                playVoice();
                break;
            case R.id.team_image1:
                // The second argument is the start page. It is the position of the tapped view, 0
                // to 3, in the same order as list.
                Intent mIntent1 = ImagePagerActivity.INTENT_PROVIDER.provideIntent(this, new ImagePagerActivity.Data(list, 0, list.size(), false, BucketType.PRIVATE));
                startActivity(mIntent1);
                break;
            case R.id.team_image2:
                Intent mIntent2 = ImagePagerActivity.INTENT_PROVIDER.provideIntent(this, new ImagePagerActivity.Data(list, 1, list.size(), false, BucketType.PRIVATE));
                startActivity(mIntent2);
                break;
            case R.id.team_image3:
                Intent mIntent3 = ImagePagerActivity.INTENT_PROVIDER.provideIntent(this, new ImagePagerActivity.Data(list, 2, list.size(), false, BucketType.PRIVATE));
                startActivity(mIntent3);
                break;
            case R.id.team_image4:
                Intent mIntent4 = ImagePagerActivity.INTENT_PROVIDER.provideIntent(this, new ImagePagerActivity.Data(list, 3, list.size(), false, BucketType.PRIVATE));
                startActivity(mIntent4);
                break;
            default:
                break;
        }
    }

    /**
     * 接单操作
     */
    private void receiveOrder() {
        // 停止音频
        if (mRecordManager != null) {
            mRecordManager.stopPlay();
            mAnimationDrawable.selectDrawable(0);
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
        }
        if (entity == null) {
            showToast("患者数据获取失败", Toast.LENGTH_SHORT);
            return;
        } else {
            String msg = TipsDao.getServiceGuidance(this);
            showPromptDialog("接单提示", msg, "确定", "取消", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    GuidanceInfoEntity entiry = new GuidanceInfoEntity();
                    entiry.setRid(entity.getRid());
                    entiry.setServicedetailid(entity.getServicedetailid());
                    // Only rid and servicedetailid are posted to take the order.
                    httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
                            "guidanceorders", entiry, Object.class,
                            new HttpResponseHandler<ResponseParams<Object>>() {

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
                                public void onSuccess(String code, ResponseParams<Object> obj) {
                                    super.onSuccess(code, obj);
                                    // "000" means the order was taken. Other codes of 4 characters
                                    // show the server message, 5-character codes show a generic
                                    // server error, and any other length shows nothing.
                                    if ("000".equals(obj.getCode())) {
                                        showToast(R.string.do_order_scucess, Toast.LENGTH_SHORT);
                                        // This builds the chat entry for the order just taken:
                                        // status "1", code "guidance", orderid set to the question
                                        // rid, and ischat "0".
                                        DoctorUpcomingEntiry receiverEntity = new DoctorUpcomingEntiry();
                                        receiverEntity.setPatientage(entity.getPatientage());
                                        receiverEntity.setPatientname(entity.getPatientname());
                                        receiverEntity.setPatientid(entity.getPatientid());
                                        receiverEntity.setPatientsex(entity.getPatientsex());
                                        receiverEntity.setPatientphoto(entity.getPatientphoto());
                                        receiverEntity.setServicedetailid(entity.getServicedetailid());
                                        receiverEntity.setAgentid(entity.getAgentid());
                                        receiverEntity.setDate(entity.getTime());
                                        receiverEntity.setStatus("1");
                                        receiverEntity.setCode("guidance");
                                        receiverEntity.setOrderid(entity.getRid());
                                        receiverEntity.setIschat("0");
                                        Bundle args = ChatActivity.buildArgs(receiverEntity);
                                        Intent intent = new Intent(AnswerDetailActivity.this, ChatActivity.class);
                                        // This marks the chat as opened from a quick answer, so
                                        // ChatActivity can tell it apart from other launches.
                                        intent.putExtra(DOCTOR_QUIK_ANSWER, QUIK_ANSER_TYPE);
                                        intent.putExtras(args);
                                        // Request code 9001 is not checked in onActivityResult.
                                        // Any RESULT_OK coming back closes this screen with
                                        // "receiver_order".
                                        startActivityForResult(intent, 9001);
                                    } else {
                                        if (obj.getCode().length() == 4) {
                                            showToast(obj.getMsg(), Toast.LENGTH_SHORT);
                                        } else if (obj.getCode().length() == 5) {
                                            showToast(getResources().getString(R.string.server_error_msg),
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                            });
                    // The dialog closes as soon as the request is sent. The loading view then
                    // covers the wait until onFinish.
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
    }


    private void playVoice() {
        if (entity == null || entity.getRadio() == null) {
            return;
        }
        mPlayingPath = entity.getPath();
        if (!TextUtils.isEmpty(mPlayingPath)
                && new File(mPlayingPath).exists()) {// 本地已缓存音频则记录为已读并播放
            audioText.setVisibility(View.GONE);
            PrefUtils.putString(this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + entity.getRid(), "1");
            // Tapping works as a toggle. When nothing is playing it starts playback, and when
            // audio is already playing it stops it.
            if (!mRecordManager.isPlaying()) {
                mAnimationDrawable.start();
                mRecordManager.startPlay(mPlayingPath);
                // 播放完毕的时候
                mRecordManager.getMediaPlayer().setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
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
        } else {// 没有缓存则重新下载
            progressBar.setVisibility(View.VISIBLE);
            // The download goes to a file named "guide_radio" plus the rid, the same prefix used
            // by the path key.
            final File f = StorageUtil.getTempCameraPicFile(this, "guide_radio" + entity.getRid());
            String radioUrl = entity.getRadio().get("radioname");
            HttpRequest.downPrivate(this, radioUrl, f,
                    new FileDownTask.ProgressListener() {
                        @Override
                        public void onProgressUpdate(Integer progress) {

                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSuccess(final File out) {
                            mPlayingPath = out.getAbsolutePath();
                            // The downloaded path is saved under the user/rid key, so the next
                            // time this screen is built it plays from the local file.
                            PrefUtils.putString(AnswerDetailActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_radio" + entity.getRid(), mPlayingPath);
                            // Downloading is counted as listening. The unplayed hint is cleared at
                            // the same time as playback starts.
                            PrefUtils.putString(AnswerDetailActivity.this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_voice_read" + entity.getRid(), "1");
                            audioText.setVisibility(View.GONE);
                            if (!mRecordManager.isPlaying()) {
                                mAnimationDrawable.start();
                                mRecordManager.startPlay(mPlayingPath);
                                // 播放完毕的时候
                                mRecordManager.getMediaPlayer().setOnCompletionListener(
                                        new MediaPlayer.OnCompletionListener() {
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
                            // Download callbacks post back to the UI thread to hide the progress
                            // bar.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure the progress bar is hidden and a toast asks the user to
                            // check the network.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.makeTextOnceShow(
                                            AnswerDetailActivity.this, "音频下载失败,请检查网络");
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            // The failed download target is removed.
                            if (f != null) {
                                if (f.delete()) {
                                    f.delete();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void clickMyLeftView() {
        Intent intent = new Intent();
        // Leaving with the left action-bar button reports RESULT_OK without the "receiver_order"
        // extra. Only a RESULT_OK from the chat screen adds that extra.
        this.setResult(Activity.RESULT_OK, intent);
        super.clickMyLeftView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key likewise reports RESULT_OK with no extras.
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the chat screen means the order was taken. This screen passes that on
        // with "receiver_order" set to "true" and closes.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("receiver_order", "true");
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * 解除耳机广播
     */
    @Override
    protected void onPause() {
        if (mRecordManager != null) {
            mRecordManager.unregistEarphoneReceiver(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // 离开界面时停止播放
        if (mRecordManager != null && mRecordManager.isPlaying()) {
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
}
