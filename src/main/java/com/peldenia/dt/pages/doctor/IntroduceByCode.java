/*
 * Shows a QR code and share details for referring patients to a doctor. onCreate sends two POST
 * requests that do not wait for each other: one asks for a referral URL, which the inner Task
 * turns into a QR bitmap off the main thread; the other fetches share info, which fills the
 * disease and brief-info labels and then opens the share board. The two flags let both requests
 * share one loading view, which is hidden only after both have finished. An error response, a code
 * other than "000" or an empty body shows a toast and closes the screen.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.IntroduceEntity;
import com.peldenia.dt.entities.ShareEntity;
import com.peldenia.dt.utils.EncodeUtils;
import com.umeng.socialize.media.UMImage;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.view.share.CustomShareBoard;

import java.util.HashMap;

/**
 * 二维码转介绍
 */
public class IntroduceByCode extends BaseActionBarActivity {

    /**
     * Extra keys read in initParam; IntroduceListActivity fills them with these constants when it
     * starts this screen.
     */
    public final static String ARG_DOCTOR_USER_ID = "arg_doctoruserid";
    public final static String ARG_RID = "arg_rid";

    private ImageView imageViewCode;
    private Button buttonShare;
    private TextView text_entity;
    private TextView text_briefinfo;

    /**
     * 医生用户id
     */
    private String doctorUserId;

    /**
     * 医生rid
     */
    private String rid;


    /**
     * Share data from the server; it stays null until getShareInfo succeeds, and postShare checks
     * for that.
     */
    private ShareEntity entity;

    /**
     * Completion flags for the two requests; both start false, and each handler sets only its own
     * flag.
     */
    private boolean isGetCodeUrl;
    private boolean isGetShareInfo;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.introduce_by_code_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        Intent intent = getIntent();
        doctorUserId = intent.getStringExtra(ARG_DOCTOR_USER_ID);
        // Both ids are needed because getCodeUrl sends doctorUserId and getShareInfo sends rid.
        if (TextUtils.isEmpty(doctorUserId)) {
            finish();
            showToast("doctor user id is null", Toast.LENGTH_SHORT);
        }
        rid = intent.getStringExtra(ARG_RID);
        if (TextUtils.isEmpty(rid)) {
            finish();
            showToast("rid is null", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("介绍患者");
        imageViewCode = (ImageView) findViewById(R.id.imageView_code);
        buttonShare = (Button) findViewById(R.id.button_share);
        text_entity = (TextView) findViewById(R.id.text_entity);
        text_briefinfo = (TextView) findViewById(R.id.text_briefinfo);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postShare();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests use doctorUserId and rid, so those must already have been read from the
        // intent.
        getCodeUrl();
        getShareInfo();
    }

    private void getCodeUrl() {
        String mUrl = new StringBuilder(Config.getServerUrlPrefix()).append("app/v2/urela").toString();
        HashMap<String, String> params = new HashMap<>();
        // Type "3" with the target doctor id; the message screen posts to the same action with
        // type "2" and a phone number.
        params.put("type", "3");
        params.put("destdoctoruserid", doctorUserId);

        httpPost(mUrl, "dreferralpatienttodoctor", params, IntroduceEntity.class, new HttpResponseHandler<ResponseParams<IntroduceEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Clearing its own flag keeps the other request's onFinish from hiding the loading
                // view while this request is still running.
                isGetCodeUrl = false;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isGetCodeUrl = true;
                // Worked order: if the code request finishes first, isGetCodeUrl becomes true but
                // isGetShareInfo is still false, so the view stays; when share info then finishes,
                // both are true and the view is hidden.
                if (isGetCodeUrl && isGetShareInfo) {
                    hideLoadingView();
                }
            }

            @Override
            public void onSuccess(String url, ResponseParams<IntroduceEntity> response) {
                super.onSuccess(url, response);
                // "000" is the only code treated as success; a null body is handled like an error
                // code and closes the screen.
                if ("000".equals(response.getCode())) {
                    IntroduceEntity introduceEntity = response.getObj();
                    if (introduceEntity != null) {
                        // The URL is encoded into a bitmap on a background thread by Task, not
                        // inside this callback.
                        new Task().execute(introduceEntity.getUrl());
                    } else {
                        showToast("获取二维码失败，请稍后重试", Toast.LENGTH_SHORT);
                        finish();
                    }
                } else {
                    showToast("获取二维码失败，请稍后重试", Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                showToast("获取二维码失败，请稍后重试", Toast.LENGTH_SHORT);
                finish();
            }
        });
    }

    private void getShareInfo() {
        String mUrl = new StringBuilder(Config.getServerUrlPrefix()).append("app/v1/tool").toString();
        HashMap<String, String> params = new HashMap<>();
        // The rid, not the doctor user id, is sent as doctorid for this request.
        params.put("doctorid", rid);
        httpPost(mUrl, "getshareinfo", params, ShareEntity.class, new HttpResponseHandler<ResponseParams<ShareEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                isGetShareInfo = false;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isGetShareInfo = true;
                if (isGetCodeUrl && isGetShareInfo) {
                    hideLoadingView();
                }
            }

            @Override
            public void onSuccess(String url, ResponseParams<ShareEntity> response) {
                super.onSuccess(url, response);
                if ("000".equals(response.getCode())) {
                    entity = response.getObj();
                    if (entity != null) {
                        // Fills the labels, then opens the share board at once.
                        setShareContent();
                    } else {
                        showToast("获取分享信息失败，请稍后重试", Toast.LENGTH_SHORT);
                        finish();
                    }
                } else {
                    showToast("获取分享内容失败，请稍后重试", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }

    private void postShare() {
        // Makes the share button do nothing until share info has loaded.
        if (entity == null) {
            return;
        }
        CustomShareBoard mShareBoard = new CustomShareBoard(this, entity.getTitle(), entity.getContent(), new UMImage(this, entity.getPhoto()), entity.getUrl());
        // The window's decor view is the anchor, so the board is placed at the bottom of the whole
        // window.
        final View popView = getWindow().getDecorView();
        mShareBoard.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private void setShareContent() {
        text_entity.setText("病种:" + entity.getSymptom());
        text_briefinfo.setText("简介:" + entity.getBriefinfo());
        // postShare is called here, so the share board opens as soon as the data arrives, before
        // the user taps the share button.
        postShare();
    }

    /**
     * Turns a URL string into a QR bitmap. The work runs in doInBackground, and the result is
     * applied in onPostExecute on the UI thread. It shows and hides its own loading view,
     * separately from the two request flags.
     */
    class Task extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String content = params[0];
            Bitmap qrCode = null;
            // A null or empty URL skips encoding and returns null, so the image view is left
            // unchanged.
            if (!TextUtils.isEmpty(content)) {
                try {
                    // Produces a 720×720 pixel QR bitmap; any exception is printed and the method
                    // returns null.
                    qrCode = EncodeUtils.encode(content, BarcodeFormat.QR_CODE, null, 720, 720, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return qrCode;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            hideLoadingView();
            // A null result, from an empty URL or an encoding error, leaves the image view as it
            // was, with no message.
            if (bitmap != null) {
                imageViewCode.setImageBitmap(bitmap);
            }
        }
    }

}
