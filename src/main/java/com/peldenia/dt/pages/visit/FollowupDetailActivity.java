/*
 * Shows the saved details of one follow-up step and lets the doctor edit that step's remark.
 * initParam reads the step from the intent, and initView fills the title and calls
 * getFollowupData. When that request succeeds, setFollowupData builds the item rows, the image and
 * video grids, the patient tag and the doctor remark. The remark is sent with submitDocRemark from
 * the right action button. The static doctorTag holds the last loaded or submitted remark, so an
 * unchanged remark is not sent again. Video taps play a cached copy, or download the video first
 * and then play it.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.visit.FollowupData;
import com.peldenia.dt.entities.visit.StepItemEntity;
import com.peldenia.dt.widgets.AutoHeightGridView;
import com.peldenia.dt.widgets.FollowupDigitTableView;
import com.peldenia.dt.widgets.FollowupSelectGroup;
import com.peldenia.http.FileDownTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.VolleyErrorHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initView reads steps, so the base class must call initParam before initView for the page to be
 * filled in.
 */
public class FollowupDetailActivity extends BaseActionBarActivity {


    private TextView timeText;
    /**
     * Minute precision, so seconds in the modify time are dropped. It uses the device's default
     * time zone through Calendar.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TextView remarkText;
    private StepItemEntity steps;
    private LinearLayout imageLayout;
    private LinearLayout videoLayout;
    private AutoHeightGridView gridView1, gridView2;
    /**
     * Holds the raw file paths without the OSS base URL. These go to ImagePagerActivity, while the
     * grid adapter gets the prefixed URLs.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private TextView videoMsg;
    private TextView imageMsg;
    private TextView pageNameText;
    private TextView pageDescText;
    private TextView updateTimeText;
    private LinearLayout stuffsContainer;
    private FollowupData followupData;
    private LinearLayout patientLayout;
    private TextView patientTag;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one screen.
     * clickMyTextViewRight compares the edited remark against it.
     */
    private static String doctorTag;
    /**
     * Request code passed to startActivityForResult when UpdateTagActivity is opened from the
     * remark text.
     */
    public static final int REQ_TAG = 4132;
    private static final String DOT = ".";

    /**
     * Intent extra key; the caller must put a Serializable StepItemEntity under it, or the page
     * stays empty.
     */
    public static final String STEP="STEP";

    @Override
    protected View setMyContentView() {
        // Inflated with a null parent, so the root view's XML layout params are not resolved
        // against any container.
        return getLayoutInflater().inflate(R.layout.followup_detail_activity,null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Null when the extra is missing; initView then skips its whole fill-in block and attaches
        // no click listeners.
        steps = (StepItemEntity) getIntent().getSerializableExtra(STEP);
        // Clears a value left in the static field by an earlier screen, so a remark from another
        // step is never treated as unchanged.
        doctorTag = null;
    }

    @Override
    protected void initView(){
        super.initView();
        setMyActionBarTitle(getResources().getString(R.string.visit_see_info_titile));
        gridView1 = (AutoHeightGridView) findViewById(R.id.detail_image_grid);
        gridView2 = (AutoHeightGridView) findViewById(R.id.detail_video_grid);
        patientTag = (TextView) findViewById(R.id.patienttag_text);
        pageNameText = (TextView) findViewById(R.id.page_title_text);
        // Gives the title the initial focus; together with clearFocus on the remark below, the
        // remark field does not start focused.
        pageNameText.requestFocus();
        pageDescText = (TextView) findViewById(R.id.page_title_desc);
        imageMsg = (TextView) findViewById(R.id.image_msg);
        videoMsg = (TextView) findViewById(R.id.video_msg);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        patientLayout = (LinearLayout)findViewById(R.id.patient_layout);
        remarkText = (TextView) findViewById(R.id.detail_remark);
        remarkText.clearFocus();

        stuffsContainer = (LinearLayout) findViewById(R.id.list_linear_layout);
        updateTimeText = (TextView) findViewById(R.id.page_update_time);
        if (steps != null) {
            // Date and title are joined with no separator, and null or empty parts become "". For
            // example, date "D" and title "T" give "DT".
            StringBuffer sbTitle = new StringBuffer();
            sbTitle.append(TextUtils.isEmpty(steps.getDate())?"":steps.getDate());
            sbTitle.append(TextUtils.isEmpty(steps.getTitle())?"":steps.getTitle());
            pageNameText.setText(sbTitle.toString());
            pageDescText.setText(steps.getDesc());
            // The request is asynchronous, so followupData stays null until it succeeds; both
            // click listeners below check for that.
            getFollowupData(steps.getStepid());
            remarkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followupData!= null) {
                        Intent intent = new Intent(FollowupDetailActivity.this,UpdateTagActivity.class);
                        // Sends the step id and the current doctor tag so the editor starts from
                        // the saved text; the edited tag comes back in onActivityResult.
                        intent.putExtra(UpdateTagActivity.ARG_FOLLOWUP_ID,steps.getStepid());
                        intent.putExtra(UpdateTagActivity.ARG_TAG,followupData.getDoctortag());
                        startActivityForResult(intent, REQ_TAG);
                    }else{
                        showToast("无法获取医生备注的信息！",Toast.LENGTH_SHORT);
                    }
                }
            });
            patientLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followupData != null) {
                        // PatientTagActivity gets the patient tag under UpdateTagActivity's
                        // ARG_TAG key. It is started without a result, so nothing here changes
                        // afterwards.
                        Intent intent = new Intent(FollowupDetailActivity.this,PatientTagActivity.class);
                        intent.putExtra(UpdateTagActivity.ARG_TAG,followupData.getPatienttag());
                        startActivity(intent);
                    }else{
                        showToast("无法获取患者备注的信息！", Toast.LENGTH_SHORT);
                    }
                }
            });


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only an OK result carrying data updates the remark.
        if (resultCode == RESULT_OK && data != null) {
            String dTag = data.getStringExtra(UpdateTagActivity.ARG_TAG);
            remarkText.setText(dTag);
            if (followupData != null){
                // Keeps the cached entity in step with the screen, so reopening the editor passes
                // the newly returned tag.
                followupData.setDoctortag(dTag);
            }

        }
    }


    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        // A null view or blank remark stops here with a toast; the trimmed text is still written
        // back so stray spaces vanish.
        if (remarkText == null || TextUtils.isEmpty(remarkText.getText().toString().trim())) {
            if (remarkText != null){remarkText.setText(remarkText.getText().toString().trim());}
            showToast("备注不能为空！", Toast.LENGTH_SHORT);
            return;
        }else{
            remarkText.setText(remarkText.getText().toString().trim());
        }
        // String.equals(null) is false, so while doctorTag is null any non-blank remark is
        // submitted.
        if (!remarkText.getText().toString().trim().equals(doctorTag)){
            // The text was trimmed just above, so the submitted remark carries no leading or
            // trailing spaces.
            submitDocRemark(steps.getStepid(),remarkText.getText().toString());
        }else{
            showToast("备注未修改！", Toast.LENGTH_SHORT);
        }
    }

    private void setFollowupData(FollowupData followupData) {
        // Stored even when null; a null value then skips all view updates below.
        this.followupData = followupData;
        String imgbaseurl = Config.getOSSImageBaseUrl();
        if (followupData != null) {
            List<FollowupData.Stuffs> stuffs = followupData.getStuffs();
            initStuffView(stuffs);
            String modifyTime = followupData.getModifytime();
            if (!TextUtils.isEmpty(modifyTime)) {
                // Starts at 0, so a non-numeric modify time still formats as the epoch instant
                // instead of failing.
                long modifyTimeLong = 0;
                try {
                    modifyTimeLong = Long.parseLong(modifyTime);
                } catch (Exception e) {
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(modifyTimeLong);
                updateTimeText.setText("更新时间：" + dateFormater.format(calendar.getTime()));
            }
            List<String> imageUrl = null;
            // Only a non-null list with at least one path shows the image section; null or empty
            // hides it.
            if (followupData.getFiles() != null && (followupData.getFiles() == null || followupData.getFiles().size() >= 1)) {
                imageLayout.setVisibility(View.VISIBLE);
                imageUrl = new ArrayList<String>();
                if (images == null) {
                    images = new ArrayList<String>();
                }
                for (String itemURL : followupData.getFiles()) {
                    imageUrl.add(imgbaseurl + itemURL);

                    // Appended in the same order as imageUrl, so a grid position indexes the same
                    // image in the pager list.
                    images.add(itemURL);//浏览大图时的URL地址
                }
                imageMsg.setVisibility(View.GONE);
                this.gridView1.setVisibility(View.VISIBLE);
                ImageShowAdapter imageAdapter = new ImageShowAdapter(imageUrl, this);

                gridView1.setAdapter(imageAdapter);
                gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the raw path list, the tapped position and the list size, and
                        // loads from the private bucket.
                        Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(view.getContext(), new ImagePagerActivity.Data(images, position, images.size(), false, BucketType.PRIVATE));
                        startActivity(mIntent);
                    }
                });
            } else {
                imageMsg.setVisibility(View.VISIBLE);
                gridView1.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
            }
            List<String> videoUrl = null;
            // videoUrl stays null unless there is at least one video, so the check below only
            // needs a non-null test to show the section.
            if (followupData.getVideos() != null && followupData.getVideos().size() > 0) {
                videoUrl = new ArrayList<String>();
                for (FollowupData.Videos videos : followupData.getVideos()) {
                    // The grid shows each video's thumbnail under the OSS base URL, not the video
                    // address itself.
                    videoUrl.add(imgbaseurl + videos.getThumbnail());
                }
            }
            if (videoUrl != null && (videoUrl == null || videoUrl.size() >= 1)) {
                videoLayout.setVisibility(View.VISIBLE);
                videoMsg.setVisibility(View.GONE);
                this.gridView2.setVisibility(View.VISIBLE);
                VideoShowAdapter videoShowAdapter = new VideoShowAdapter(videoUrl, this);

                gridView2.setAdapter(videoShowAdapter);
                gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // videoUrl was built from getVideos() in the same order, so the tapped
                        // grid position picks the matching video entity.
                        downLoadVideo(followupData.getVideos().get(position));
                    }
                });
            } else {
                videoMsg.setVisibility(View.VISIBLE);
                gridView2.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
            }
            // Records the loaded remark as the baseline that clickMyTextViewRight compares
            // against.
            FollowupDetailActivity.doctorTag = followupData.getDoctortag();
            // With no patient tag the whole patient row is hidden and cannot be tapped.
            if (TextUtils.isEmpty(followupData.getPatienttag())) {
                patientLayout.setVisibility(View.GONE);
            } else {
                patientLayout.setVisibility(View.VISIBLE);
                patientTag.setHint("未填写备注信息");
                patientTag.setText(followupData.getPatienttag());
            }
            remarkText.setText(followupData.getDoctortag());
        }
    }

    /**
     * Appends one full-width row per item to stuffsContainer in list order. Each row is chosen by
     * the constraint's value type string, and a type outside "1" to "5" adds no row.
     */
    private void initStuffView(List<FollowupData.Stuffs> stuffs) {

        for (FollowupData.Stuffs stuff : stuffs) {//遍历项目
            // Compared as a string, so a type of 1 given in another form, such as "01", matches no
            // branch.
            String valtype = stuff.getConstraint().getValtype();

            if (valtype.equals("1")) {
                // An empty value is replaced on the entity itself with placeholder text before
                // display, so the row never renders blank.
                if (TextUtils.isEmpty(stuff.getValue())) {
                    stuff.setValue("未填写");
                }
                FollowupDigitTableView followupDigitTableView = new FollowupDigitTableView(this);
                followupDigitTableView.displayInputDigit(stuff);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                stuffsContainer.addView(followupDigitTableView, params);
            } else if (valtype.equals("2")) {//日期项目
                if (TextUtils.isEmpty(stuff.getValue())) {
                    stuff.setValue("未填写");
                }
                FollowupDigitTableView followupDigitTableView = new FollowupDigitTableView(this);
                followupDigitTableView.displayInputDate(stuff, getSupportFragmentManager());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                stuffsContainer.addView(followupDigitTableView, params);
            } else if (valtype.equals("3")) {
                FollowupSelectGroup followupSelectGroup = new FollowupSelectGroup(this);
                followupSelectGroup.setStuff(stuff);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                stuffsContainer.addView(followupSelectGroup, params);
            } else if (valtype.equals("4")) {
                FollowupSelectGroup followupSelectGroup = new FollowupSelectGroup(this);
                followupSelectGroup.setStuff(stuff);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                stuffsContainer.addView(followupSelectGroup, params);
            } else if (valtype.equals("5")) {//多行文本
                if (TextUtils.isEmpty(stuff.getValue())) {
                    stuff.setValue("未填写");
                }
                FollowupDigitTableView followupDigitTableView = new FollowupDigitTableView(this);
                followupDigitTableView.displayInputMulTxt(stuff);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                stuffsContainer.addView(followupDigitTableView, params);
            }

        }

    }

    /**
     * Does nothing when the video or its address is missing. Otherwise the address decides a
     * stable file name, so each address is downloaded once and replayed from disk afterwards.
     */
    private void downLoadVideo(FollowupData.Videos videos) {
        if (videos != null && !TextUtils.isEmpty(videos.getAddress())) {
            // The same address always yields the same name. For example, the address "ab" encodes
            // to "YWI=" and becomes "YWI=.video"; NO_WRAP keeps a line break out of the name.
            final String fileName = Base64.encodeToString(videos.getAddress().getBytes(), Base64.NO_WRAP).concat(".").concat("video");
            final File cacheFile = StorageUtil.getVideoFile(this, fileName);
            final String address = videos.getAddress();
            String locPath = null;
            try {
                // If reading external storage throws, locPath stays null; the finally block still
                // runs and falls through to the download branch.
                locPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat(Constants.APP_CACHE_CATALOG);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Play the cached copy if present, otherwise download it first
                if (!TextUtils.isEmpty(locPath) && new File(locPath, fileName).exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.fromFile(new File(locPath, fileName));
                    intent.setDataAndType(data, "video/*");
                    startActivity(intent);
                } else {
                    File out = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat(Constants.APP_CACHE_CATALOG), fileName);
                    // Downloads into the file from StorageUtil.getVideoFile; the listener's
                    // callbacks drive the loading view and toasts.
                    HttpRequest.downPrivate(getApplicationContext(), address, cacheFile, new FileDownTask.ProgressListener() {
                                @Override
                                public void onPreExecute() {
                                    // Shows the loading view and a toast when the download starts;
                                    // onFinish hides the loading view on both success and error.
                                    showLoadingView();
                                    showToast("正在下载视频", Toast.LENGTH_LONG);
                                }

                                @Override
                                public void onProgressUpdate(Integer percent) {

                                }

                                @Override
                                public void onSuccess(File out) {
                                    String path = out.getAbsolutePath();
                                    Log.d(TAG, path);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri data = Uri.fromFile(new File(path));
                                    intent.setDataAndType(data, "video/*");
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(String error) {
                                    showToast("视频下载失败", Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onFinish() {
                                    hideLoadingView();
                                }
                            }

                    );
                }
            }
        }
    }

    /**
     * Posts the step id to the follow-up endpoint and, on success, hands the parsed entity to
     * setFollowupData, which fills every section of the page.
     */
    private void getFollowupData(String stepid) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("stepid", stepid);
        // The anonymous subclass captures FollowupData as the Gson target type for the response
        // body.
        Type type = new TypeToken<FollowupData>() {
        }.getType();
        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        httpPost(url, "dstepdata", hashMap, type, new HttpResponseHandler<ResponseParams<FollowupData>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<FollowupData> response) {
                super.onSuccess(response);
                // Only a response whose code equals "000" is applied; any other code leaves the
                // page without data and shows nothing.
                if (response != null && "000".equals(response.getCode())) {
                    setFollowupData(response.getObj());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // No message is shown on failure; followupData stays null, so tapping the remark
                // or patient row shows the toast about missing data.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });

    }

    /**
     * Saves the remark for the step; the static baseline is moved only after the server accepts
     * it.
     */
    private void submitDocRemark(String stepid, String docRemark) {
        Map<String, String> entityMap = new HashMap<String, String>();
        entityMap.put("stepid", stepid);
        entityMap.put("doctortag", docRemark);
        httpPost(Config.getServerUrlPrefix() + "app/v1/followup", "dsteptag", entityMap, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
                // Clears focus from the remark while the request runs.
                remarkText.clearFocus();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<EmptyEntity> content) {
                super.onSuccess(code, content);
                // On "000" the sent text becomes the new baseline, so pressing the button again
                // without edits shows the unchanged toast. Any other code shows the server's
                // message.
                if (content.getCode().equals("000")) {
                    FollowupDetailActivity.doctorTag = remarkText.getText().toString();
                    showToast("提交成功！", Toast.LENGTH_SHORT);
                } else {
                    showToast(content.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // VolleyErrorHelper turns the network error into a message for the toast.
                showToast(VolleyErrorHelper.getMessage(error, FollowupDetailActivity.this), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Renders the image grid; items are full URLs with the OSS base URL prefixed.
     */
    public class ImageShowAdapter extends AdapterBase<String> {

        List<String> mDataList = new ArrayList<String>();
        private ResizeOptions options;

        public ImageShowAdapter(List<String> dataList, Context context) {
            super(dataList, context);
            this.mDataList = dataList;
            // Images are decoded at 56 by 56 dp, so full-size photos are not loaded into the small
            // grid cells.
            options = ResizeOptionsUtils.createWithDP(context, 56, 56);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.guide_gallery_image_item, parent, false);
            }
            SimpleDraweeView image = (SimpleDraweeView) obtainViewFromViewHolder(convertView, R.id.img);
            // Yields getItem(position) in both branches; a null item keeps the recycled cell
            // without loading a new image.
            String item = getItem(position) != null ? getItem(position) : null;
            if (item != null) {
                Log.d(TAG, "path=" + item);
                image.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);
                // Removes the base URL again so the private loader gets the relative path. For
                // example, base "B" and path "x.jpg" give the item "Bx.jpg", which becomes
                // "x.jpg".
                FrescoImageLoader.displayImagePrivate(image, item.replace(Config.getOSSImageBaseUrl(), ""), options, options);
            }
            return convertView;
        }


    }

    /**
     * Same as ImageShowAdapter, but the items are thumbnail URLs, and each cell shows a play
     * overlay and a video placeholder.
     */
    public class VideoShowAdapter extends AdapterBase<String> {

        List<String> mDataList = new ArrayList<String>();
        private ResizeOptions options;

        public VideoShowAdapter(List<String> dataList, Context context) {
            super(dataList, context);
            this.mDataList = dataList;
            options = ResizeOptionsUtils.createWithDP(context, 56, 56);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.guide_gallery_image_item, parent, false);
            }
            SimpleDraweeView image = (SimpleDraweeView) obtainViewFromViewHolder(convertView, R.id.img);
            LinearLayout linearLayout = (LinearLayout) obtainViewFromViewHolder(convertView, R.id.linearLayout_play);
            // Made visible on every bind so each cell, recycled or new, shows the play overlay
            // that marks it as a video.
            linearLayout.setVisibility(View.VISIBLE);
            String item = getItem(position) != null ? getItem(position) : null;
            if (item != null) {
                Log.d(TAG, "path=" + item);
                image.getHierarchy().setPlaceholderImage(R.drawable.ic_video_default);
                // Strips the base URL the same way as the image adapter before the private
                // thumbnail load.
                FrescoImageLoader.displayImagePrivate(image, item.replace(Config.getOSSImageBaseUrl(), ""), options, options);
            }
            return convertView;
        }


    }


}
