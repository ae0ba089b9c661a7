/*
 * Plays one video looked up by id. The static starters put into the intent the id, an int from
 * value and, in one case, an app id. onCreate passes the id and the app id to
 * LiveDao.getvideodetail. When the detail arrives on the main thread, it sets the title and starts
 * the player.
 */
package com.norrivia.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.live.api.LiveDao;
import com.norrivia.live.entity.HealthyVideoItemEntity;
import com.norrivia.live.entity.Video;
import com.norrivia.live.entity.VideoWithPosition;
import com.peldenia.dt.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频播放：按编号（协会视频另带 appid）取视频详情并播放
 */
public class VideoPlayActivity extends AppCompatActivity {
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_APP_ID = "app_id";

    private Subscription subscription;

    public static void startActivityWithVideoId(Context context, String videoId, int from) {
        context.startActivity(new Intent(context, VideoPlayActivity.class)
                .putExtra(EXTRA_VIDEO_ID, videoId).putExtra(EXTRA_FROM, from));
    }

    /**
     * appId is for a video whose detail request must carry an app id.
     */
    public static void startVideoPlayActivityWithAppIdAndId(Context context, String videoId, int from, String appId) {
        context.startActivity(new Intent(context, VideoPlayActivity.class)
                .putExtra(EXTRA_VIDEO_ID, videoId).putExtra(EXTRA_FROM, from).putExtra(EXTRA_APP_ID, appId));
    }

    /**
     * Returns an intent instead of starting it, so the caller can start it for a result. The
     * numeric id is turned into a string to match the other starters.
     */
    public static Intent getStartIntentWithVideoId(Activity activity, VideoWithPosition video, int from) {
        return new Intent(activity, VideoPlayActivity.class)
                .putExtra(EXTRA_VIDEO_ID, String.valueOf(video.getId())).putExtra(EXTRA_FROM, from);
    }

    public static Intent getStartIntentWithVideoId(Activity activity, HealthyVideoItemEntity video, int from) {
        return new Intent(activity, VideoPlayActivity.class)
                .putExtra(EXTRA_VIDEO_ID, video.getVideoid()).putExtra(EXTRA_FROM, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);
        // A missing app id extra reads as null, so LiveDao leaves the appid field out.
        subscription = LiveDao.getvideodetail(getIntent().getStringExtra(EXTRA_VIDEO_ID), getIntent().getStringExtra(EXTRA_APP_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<Video>() {
                    @Override
                    public void onNext(Video video) {
                        ((TextView) findViewById(R.id.video_title)).setText(video.getTitle());
                        // Without a URL only the title is shown and the player stays idle.
                        if (!TextUtils.isEmpty(video.getVideoUrl())) {
                            VideoView videoView = (VideoView) findViewById(R.id.video_view);
                            videoView.setVideoURI(Uri.parse(video.getVideoUrl()));
                            videoView.start();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery once the screen is gone, so onNext never touches destroyed views.
        subscription.unsubscribe();
    }
}
