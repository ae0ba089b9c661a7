/*
 * Shows the logged-in doctor's business card: name, hospital, department and title, plus a QR code
 * image that is fetched over the network. onCreate reads the cached login user, fills the text
 * views from it, starts a Volley GET whose JSON reply supplies a ticket for the QR image URL, and
 * records analytics events. The right-hand "分享" action asks the server for share info and, on
 * success, opens a share board at the bottom of the window. Failed QR loads show the error view,
 * whose retry button repeats both the QR and the share-info requests.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.utils.Base64Uitl;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.utils.LogUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.share.CustomShareBoard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的名片
 */
public class MyCardActivity extends BaseActionBarActivity {
    private String TAG = getClass().getSimpleName();
    /**
     * Prefix joined in front of the doctor number before Base64 encoding; for doctor number 123,
     * the encoded input is "P|D|123".
     */
    private final static String PDS = "P|D|";
    private SimpleDraweeView mImageView;
    private TextView mHospitalText;
    private UserEntity user;
    /**
     * Static, so every instance of this activity shares one queue; it is created lazily on the
     * first QR request.
     */
    private static RequestQueue requestQueue;
    /**
     * Filled from the share-info response just before postShare reads them.
     */
    private String title, content, shareUrl;
    private UMImage photo;
    /**
     * Kept for the anonymous callbacks, which need the activity to build the share image and the
     * share board.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        // Must run before initView, which reads user to fill the card; if it is null, the text
        // views keep their layout defaults.
        user = CacheManager.getInstance().getLoginUser();
        initView();
        obtainQrcodeResponse();
        setContent();
    }

    private String userNumber() {
        // Encodes the prefixed number, then places the result into the main_qrcard_hint format
        // string.
        String userNum = Base64Code(PDS + user.getDoctornumber());
        String hint = getResources().getString(R.string.main_qrcard_hint);
        hint = String.format(hint, userNum);
        return hint;
    }

    private void obtainQrcodeResponse() {
        showLoadingView();
        // The URL carries the cached user's token and user id as query parameters.
        String url = Config.getWeixinBaseUrl() + "lelewx/ptqr/doctor/qrcodetemp?token=" + CacheManager.getInstance().getLoginUser().getToken()+ "&doctorUserId="+CacheManager.getInstance().getLoginUser().getUserid();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideLoadingView();
                // An empty body counts as a failure, just like a network error.
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.d(TAG, s);
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject data = object.getJSONObject("data");
                        String ticket = data.getString("ticket");
                        // Only the ticket comes from the reply; it is appended to a fixed image
                        // address, and Fresco loads the result into the card image.
                        String resultUrl = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket="+ticket;
                        FrescoImageLoader.displayImageNone(mImageView, resultUrl);
                        LogUtil.d(TAG, "ticket=" + ticket);
                        Log.e("名片2",resultUrl);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoadingView();
                showErrorView();
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // The tag is what lets onDestroy cancel pending requests; it is the class's simple name,
        // so it matches every request any instance of this activity adds to the shared queue.
        request.setTag(TAG);
        requestQueue.add(request);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("我的名片");
        showMyRightText();
        setMyTextViewRight("分享");

        mImageView = (SimpleDraweeView) findViewById(R.id.myCard_image);
        mHospitalText = (TextView) findViewById(R.id.myCard_hospital);
        TextView mKsText = (TextView) findViewById(R.id.myCard_ks);
        TextView mLevelText = (TextView) findViewById(R.id.myCard_level);
        TextView mLyhText = (TextView) findViewById(R.id.myCard_lyh);
        TextView mNameText = (TextView) findViewById(R.id.myCard_name);

        if (user != null) {
            mLyhText.setText(String.format("扫一扫进入%s医生微诊所，\n问诊咨询更方便!", user.getName()));
            mNameText.setText(user.getName());
            mHospitalText.setText(user.getHospname());
            mLevelText.setText(user.getDepartname());
            mKsText.setText(user.getTitlename());
        }
    }


    private void setContent() {
        // Also starts the analytics session and counts one event for the card module and one for
        // the doctor number.
        userNumber();
        CountUtil.getInstance().OnStartCount(this);
        CountUtil.getInstance().OnEventCount(this, "module_mycard");
        CountUtil.getInstance().OnEventCount(this, "module_doctor_number");
    }



    @Override
    public void clickMyTextViewRight() {
        // Tapping "分享" only fetches the share info; the board itself opens from the success
        // callback.
        getShareInfoByRid(CacheManager.getInstance().getLoginUser().getDoctorId());
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_my_card_activity, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountUtil.getInstance().OnPauseCount(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        CountUtil.getInstance().OnResumeCount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this activity's queued requests so that no response arrives after the views are
        // gone.
        if (requestQueue != null)
            requestQueue.cancelAll(TAG);
    }

    private String Base64Code(String code) {
        Base64Uitl base64 = new Base64Uitl();
        return base64.encode(code.getBytes());
    }

    /**
     * 分享
     */
    private void postShare() {
        CustomShareBoard shareBoard = new CustomShareBoard(activity,title,content,photo,shareUrl);
        View parent = activity.getWindow().getDecorView();
        // A board that is a PopupWindow is shown through VdsAgent; any other board is shown
        // directly, and both show it at the bottom of the decor view.
        if(shareBoard instanceof  PopupWindow)
            VdsAgent.showAtLocation((PopupWindow)shareBoard,parent,Gravity.BOTTOM,0,0);
        else
             shareBoard.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share library so that it can finish a share that returned
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void clickButtonRetry() {
        super.clickButtonRetry();
        hideErrorView();
        showLoadingView();
        // Retry repeats the QR request and also fetches share info, which opens the share board
        // whenever that request returns "000".
        obtainQrcodeResponse();
        getShareInfoByRid(CacheManager.getInstance().getLoginUser().getDoctorId());
    }

    private void getShareInfoByRid(String rid) {
        Map<String, String> params = new HashMap<>();
        params.put("doctorid",rid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/tool", "getshareinfo", params, ShareInfoEntity.class,
                new HttpResponseHandler<ResponseParams<ShareInfoEntity>>() {
                    @Override
                    public void onSuccess(String code, ResponseParams<ShareInfoEntity> response) {
                        super.onSuccess(code, response);
                        // Success is judged by the code argument, not by the response object's
                        // code as in the other requests; on "000" the four share fields are filled
                        // and postShare runs at once.
                        if ("000".equals(code)) {
                            content = response.getObj().getContent();
                            shareUrl = response.getObj().getUrl();
                            photo = new UMImage(activity, response.getObj().getPhoto());
                            title = response.getObj().getTitle();
                            postShare();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }
                });
    }
}
