/*
 * Implements the live module's delegate for the doctor app. It builds the current account from
 * cached doctor info and turns the module's navigation requests into intents for the doctor
 * detail, reply template and video play screens. The reply template dialog inserts one local row
 * into ReplyTempDao for each group the user ticks. Every video entry point passes 2 as its source
 * value, the same number getFrom returns.
 */
package com.peldenia.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.live.app.LiveDelegate;
import com.norrivia.live.entity.DoctorIdEntity;
import com.norrivia.live.entity.HealthyVideoItemEntity;
import com.norrivia.live.entity.LiveAccount;
import com.norrivia.live.entity.LiveMemberEntity;
import com.norrivia.live.entity.VideoWithPosition;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.ReplyTempEntity;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.im.ReplyTempActivity;

import dt.peldenia.com.basemodule.util.LogDebug;

import rx.Observable;

public class DTLiveDelegate implements LiveDelegate.Delegate {

  @Override
  public LiveAccount get() {
    // Reads the doctor profile from CacheManager. The profile must already be cached, because its
    // fields are read without a null check.
    DocMainInfoEntity user = CacheManager.getInstance().getDocMainInfo();
    // Joins hospital and department with one space: hospital "A" and department "B" give "A B",
    // and a null part prints as "null".
    String des = String.format("%s %s", user.getHospname(), user.getDeptname());
    LiveAccount liveAccount = new LiveAccount(user.getUserid(), user.getName(), des,
        user.getHeadphoto());

    return liveAccount;
  }

  @Override
  public void startDoctorActivity(Context context, String doctorid) {
  }

  @Override
  public void startPayActivityAsVideo(Activity context, String productid, String videoid) {
  }

  @Override
  public void startPayActivityAsLive(Activity context, String roomid, String liveid) {

  }

  @Override
  public void startPayActivityAsLive(Fragment context, String roomid, String liveid) {

  }

  @Override
  public void startDoctorActivity(Context context, LiveMemberEntity.PersonBean doctorinfo) {
    // A null member, or one without a doctor id, opens nothing.
    if (doctorinfo == null || TextUtils.isEmpty(doctorinfo.getDoctorid())) {
      return;
    }
    String doctorId = doctorinfo.getDoctorid();
    // Members with role "2" do not open the doctor detail page
    if (!"2".equals(doctorinfo.getRole())) {
      // The doctor id is passed under the extra key "rid", the same key the DoctorIdEntity
      // overload uses, so both paths start the page the same way.
      Intent intent = new Intent(context, DoctorInfoActivity_.class);
      intent.putExtra("rid", doctorId);
      context.startActivity(intent);
    }
  }

  @Override
  public void startDoctorActivity(Context context, DoctorIdEntity doctorinfo) {
    // Unlike the member overload, this one checks neither role nor an empty id, so a null id goes
    // into the intent as is.
    if (doctorinfo != null) {
      String doctorId = doctorinfo.getDoctorId();
      Intent intent = new Intent(context, DoctorInfoActivity_.class);
      intent.putExtra("rid", doctorId);
      context.startActivity(intent);
    }
  }

  @Override
  public Observable<String> getOrderIdByLiveId(Context context, String liveId) {
    return null;
  }

  @Override
  public Observable<String> getOrderIdByVideoId(Context context, String recordingid) {
    return null;
  }

  @Override
  public void showAddReplyTemplateDialog(final Context context, final String content) {
    // The name and code arrays are paired by index: a ticked item i stores codearray[i] as the
    // group id and array[i] as the group name, so both resources must list the same groups in the
    // same order.
    final String[] array = context.getResources().getStringArray(R.array.consult_template_array);
    final String[] codearray = context.getResources().getStringArray(R.array.consult_template_code);
    // Holds one checked flag per template name; the multi-choice listener sets result[which] as
    // the user ticks or unticks items.
    final boolean[] result = new boolean[array.length];
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("添加模板");
    builder.setMultiChoiceItems(R.array.consult_template_array, new boolean[]{false, false},
        new DialogInterface.OnMultiChoiceClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            result[which] = isChecked;
          }
        });
    builder.setPositiveButton("确定",
        new DialogInterface.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            // Inserts one row per ticked group, each with the same content: ticking two groups
            // stores the reply twice, and ticking none inserts nothing.
            for (int i = 0; i < result.length; i++) {
              boolean r = result[i];
              if (r) {
                ReplyTempEntity entity = new ReplyTempEntity();
                entity.setGroupid(codearray[i]);
                entity.setGroupName(array[i]);
                entity.setReplyInfo(content);
                ReplyTempDao dao = new ReplyTempDao(context);
                dao.insert(entity);
              }
            }
          }
        });
    AlertDialog dialog = builder.create();
    VdsAgent.showDialog(dialog);
  }

    @Override
    public int getFrom() {
        // 2 is also the source value passed to every VideoPlayActivity call below.
        return 2;
    }

    @Override
  public void startReplyTemplateActivity(Fragment fragmentContext, int requestCode) {
    Intent i = new Intent();
    i.setClass(fragmentContext.getContext(), ReplyTempActivity.class);
    // Started from the fragment, so the result comes back to that fragment's onActivityResult with
    // requestCode.
    fragmentContext.startActivityForResult(i, requestCode);
  }

  @Override
  public void startVideoPlayActivityWithId(Context context, String videoid) {
    VideoPlayActivity.startActivityWithVideoId(context, videoid, 2);
  }

  @Override
  public void startVideoPlayActivityWithIdForResult(Activity activity, VideoWithPosition videoWithPosition,
      int requestCode) {
    // A null argument is logged and ignored, and no activity is started.
    if (videoWithPosition == null) {
      LogDebug.e("videoWithPosition null");
      return;
    }
    Intent intent = VideoPlayActivity.getStartIntentWithVideoId(activity, videoWithPosition, 2);
    activity.startActivityForResult(intent, requestCode);
  }

    @Override
    public void startVideoPlayActivityWithIdForResult(Activity activity, HealthyVideoItemEntity videoItemEntity, int requestCode) {
        if (videoItemEntity == null) {
            LogDebug.e("videoWithPosition null");
            return;
        }
        // Same flow as the VideoWithPosition overload, except that the intent is built from a
        // HealthyVideoItemEntity.
        Intent intent = VideoPlayActivity.getStartIntentWithVideoId(activity, videoItemEntity, 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
  public void startVideoPlayActivityWithAppIdAndId(Context context, String appid, String videoid){
    // VideoPlayActivity takes the video id first and the app id last, the reverse of this method's
    // parameter order.
    VideoPlayActivity.startVideoPlayActivityWithAppIdAndId(context, videoid, 2, appid);
  }

}
