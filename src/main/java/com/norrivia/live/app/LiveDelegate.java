/*
 * Static holder for the callbacks the live module needs from the host app: the current account,
 * the from value, doctor pages, payment screens, order lookups, reply templates and video
 * playback. The app installs an implementation with setDelegate, and module code reaches it
 * through getDelegate, which returns null until then. The field is a plain static, so the last
 * setDelegate call wins.
 */
package com.norrivia.live.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.norrivia.live.entity.DoctorIdEntity;
import com.norrivia.live.entity.HealthyVideoItemEntity;
import com.norrivia.live.entity.LiveAccount;
import com.norrivia.live.entity.LiveMemberEntity;
import com.norrivia.live.entity.VideoWithPosition;

import rx.Observable;

/**
 * 直播模块交给应用实现的部分：当前账号、医生主页、支付、回复模板和视频播放。
 * 应用启动时以 setDelegate 装入。
 */
public class LiveDelegate {
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        LiveDelegate.delegate = delegate;
    }

    public static Delegate getDelegate() {
        return delegate;
    }

    /**
     * Overloads of a start method take different forms of the same target, such as a doctor id
     * string or a member entity, so callers can pass whichever one they hold.
     */
    public interface Delegate {
        LiveAccount get();

        int getFrom();

        void startDoctorActivity(Context context, String doctorid);

        void startDoctorActivity(Context context, LiveMemberEntity.PersonBean doctorinfo);

        void startDoctorActivity(Context context, DoctorIdEntity doctorinfo);

        void startPayActivityAsVideo(Activity context, String productid, String videoid);

        void startPayActivityAsLive(Activity context, String roomid, String liveid);

        void startPayActivityAsLive(Fragment context, String roomid, String liveid);

        Observable<String> getOrderIdByLiveId(Context context, String liveId);

        Observable<String> getOrderIdByVideoId(Context context, String recordingid);

        void showAddReplyTemplateDialog(Context context, String content);

        void startReplyTemplateActivity(Fragment fragmentContext, int requestCode);

        void startVideoPlayActivityWithId(Context context, String videoid);

        void startVideoPlayActivityWithIdForResult(Activity activity, VideoWithPosition videoWithPosition, int requestCode);

        void startVideoPlayActivityWithIdForResult(Activity activity, HealthyVideoItemEntity videoItemEntity, int requestCode);

        void startVideoPlayActivityWithAppIdAndId(Context context, String appid, String videoid);
    }
}
