/*
 * Shows one live broadcast and, when opened for sign-up, lets the user register. onCreate reads
 * from the intent the id, the sign-up flag, an optional list entry and an optional detail. A
 * supplied detail is shown at once; otherwise it is fetched through LiveDao. show decides between
 * the sign-up button and the player. signUp posts the registration and finishes with the returned
 * Live tagged with the original list position, which the caller reads through
 * LiveDetailResultHandler.
 */
package com.norrivia.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.live.api.LiveDao;
import com.norrivia.live.entity.Live;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.entity.LiveWithPosition;
import com.peldenia.dt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 直播详情：预约中（status "11"）的直播可报名，报名结果带回列表；其余状态播放直播流或回放
 */
public class LiveDetailActivity extends AppCompatActivity {
    private static final String EXTRA_LIVE_ID = "live_id";
    private static final String EXTRA_DETAIL = "live_detail";
    private static final String EXTRA_LIVE = "live_with_position";
    private static final String EXTRA_SIGN_UP = "sign_up";
    private static final String STATUS_SIGN_UP = "11";

    private String liveId;
    /**
     * The list entry the screen was opened with; only its position is used, to tag the result.
     */
    private LiveWithPosition liveWithPosition;
    private boolean signUp;
    /**
     * The most recent request, cancelled in onDestroy so that no callback touches the views of a
     * destroyed screen.
     */
    private Subscription subscription;

    /**
     * Carries the detail itself, so onCreate shows it without a request. There is no sign-up flag,
     * so the button stays hidden.
     */
    public static Intent getStartIntent(Context context, LiveDetailEntity entity) {
        return new Intent(context, LiveDetailActivity.class)
                .putExtra(EXTRA_LIVE_ID, entity.getLiveid())
                .putExtra(EXTRA_DETAIL, entity);
    }

    /**
     * The same intent flagged for sign-up. The liveId given here replaces the entity's own id, and
     * it is the id that signUp posts.
     */
    public static Intent getStartIntentAsSignUp(Context context, String liveId, LiveDetailEntity entity) {
        return getStartIntent(context, entity).putExtra(EXTRA_LIVE_ID, liveId).putExtra(EXTRA_SIGN_UP, true);
    }

    /**
     * Also attaches the list entry: its id becomes the live id and its position comes back in the
     * result.
     */
    public static Intent getStartIntentAsSignUp(Context context, LiveWithPosition live, LiveDetailEntity entity) {
        return getStartIntentAsSignUp(context, String.valueOf(live.getId()), entity).putExtra(EXTRA_LIVE, live);
    }

    public static void startActivityAsSignUp(Context context, String liveId) {
        context.startActivity(new Intent(context, LiveDetailActivity.class)
                .putExtra(EXTRA_LIVE_ID, liveId).putExtra(EXTRA_SIGN_UP, true));
    }

    public static void startActivityAsLiveDetail(Activity activity, String liveId, boolean signUp) {
        activity.startActivity(new Intent(activity, LiveDetailActivity.class)
                .putExtra(EXTRA_LIVE_ID, liveId).putExtra(EXTRA_SIGN_UP, signUp));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_detail_activity);
        liveId = getIntent().getStringExtra(EXTRA_LIVE_ID);
        signUp = getIntent().getBooleanExtra(EXTRA_SIGN_UP, false);
        // Null unless the screen was started through the entry-carrying overload; signUp then
        // falls back to position -1.
        liveWithPosition = (LiveWithPosition) getIntent().getSerializableExtra(EXTRA_LIVE);
        LiveDetailEntity detail = (LiveDetailEntity) getIntent().getSerializableExtra(EXTRA_DETAIL);
        findViewById(R.id.live_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        if (detail != null) {
            show(detail);
        } else {
            // Fetched on an IO thread and delivered on the main thread, because show touches
            // views. A non-"000" code ends the stream with ApiException instead of calling onNext.
            subscription = LiveDao.getlivedetail(liveId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResonseObserver<LiveDetailEntity>() {
                        @Override
                        public void onNext(LiveDetailEntity entity) {
                            if (entity != null) {
                                show(entity);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void show(LiveDetailEntity detail) {
        ((TextView) findViewById(R.id.live_title)).setText(detail.getLivetitle());
        ((TextView) findViewById(R.id.live_status)).setText(detail.getStatusname());
        ((TextView) findViewById(R.id.live_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(detail.getStarttime())));
        ((TextView) findViewById(R.id.live_signed)).setText(getString(R.string.live_signed_count, detail.getWillnum()));
        // Sign-up is open only for status "11" when issigned is not "1". For example, status "11"
        // with issigned "0" or null allows it, while issigned "1" does not.
        boolean canSignUp = STATUS_SIGN_UP.equals(detail.getStatus()) && !"1".equals(detail.getIssigned());
        Button button = (Button) findViewById(R.id.live_sign_up);
        // Both conditions must hold: the screen was opened for sign-up and the broadcast accepts
        // it. Otherwise the button is removed from the layout.
        button.setVisibility(signUp && canSignUp ? View.VISIBLE : View.GONE);
        VideoView videoView = (VideoView) findViewById(R.id.live_video);
        // Plays only when the status is not "11" and a URL exists, so a broadcast still taking
        // sign-ups never starts the player even if it has a URL.
        if (!STATUS_SIGN_UP.equals(detail.getStatus()) && !TextUtils.isEmpty(detail.getPlayurl())) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(detail.getPlayurl()));
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
        }
    }

    private void signUp() {
        subscription = LiveDao.signuplive(liveId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<Live>() {
                    @Override
                    public void onNext(Live live) {
                        Toast.makeText(LiveDetailActivity.this, R.string.live_sign_up_done, Toast.LENGTH_SHORT).show();
                        // Wraps the returned Live with the position of the entry it came from, or
                        // -1 when there was none, so the caller knows which row it concerns. The
                        // result goes under the same extra key the handler reads.
                        LiveWithPosition result = new LiveWithPosition(live);
                        result.setPosition(liveWithPosition == null ? -1 : liveWithPosition.getPosition());
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LIVE, result));
                        finish();
                    }
                });
    }

    /**
     * 在 onActivityResult 中转交：报名成功时回调 onResultOk
     */
    public abstract static class LiveDetailResultHandler {
        private final int requestCode;

        public LiveDetailResultHandler(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Ignores other request codes, cancelled results and results without the entry. For
         * example, finishing without setResult gives RESULT_CANCELED and no call.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null
                    && data.getSerializableExtra(EXTRA_LIVE) != null) {
                onResultOk((LiveWithPosition) data.getSerializableExtra(EXTRA_LIVE));
            }
        }

        protected abstract void onResultOk(LiveWithPosition liveWithPosition);
    }
}
