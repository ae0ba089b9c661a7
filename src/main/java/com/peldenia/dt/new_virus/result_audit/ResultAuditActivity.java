/*
 * Shows one test session for review, lets the reviewer pick one of five result codes, submits it,
 * and moves on to the next entry of the static ResultAuditListActivity.listWaitAll. onCreate reads
 * sessionId and index from the intent and requests storage permissions with request code 2.
 * Granting them leads to getData, which fetches the session detail, fills the views and starts
 * loading up to two images. A row tap stores a code in virus, and the submit button sends it
 * through postData. index and sessionId track the position in the shared list. The handler,
 * handler2 and destroyed fields tie the asynchronous image downloads to the activity's lifetime.
 */
package com.peldenia.dt.new_virus.result_audit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.norrivia.view.widget.AsyncImageView;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.new_virus.bean.ResulitThisBean;
import com.peldenia.dt.new_virus.event_msg.HsitoryListEvent;
import com.peldenia.dt.new_virus.utils.Barcode;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ResultAuditActivity extends BaseActionBarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Server identifier of the session on screen, sent by both getData and postData. It is
     * replaced whenever the screen moves to another list entry.
     */
    private String sessionId;
    /**
     * Chosen result code, "0" to "4", or null when no row is chosen. The submit branch refuses to
     * post while it is empty, and "next" resets it to null.
     */
    private String virus;
    /**
     * Position of the current session in ResultAuditListActivity.listWaitAll. It is parsed from
     * the intent and then advanced or wrapped to 0 by "next" and after a successful submission.
     */
    private int index;
    /**
     * Bitmaps decoded from the downloaded files. Each is set to null before a new image load
     * starts, so a stale decode is not kept.
     */
    private Bitmap bitmapRead1;
    private Bitmap bitmapRead2;
    /**
     * Percentage written by xiazai's inProgress and read by its handler. The image is shown only
     * when this equals 100.
     */
    private int progressThis;//下载进度
    /**
     * Handlers are kept in fields so that getData and onDestroy can remove their pending messages,
     * 100 for the first and 200 for the second. That removal is the only way to stop their
     * self-repeating loops.
     */
    private Handler handler;
    private Handler handler2;
    private int progressThis2;//图片2下载进度
    /**
     * Set in onDestroy. Download callbacks check it so they do not start a polling loop for a
     * screen that is gone.
     */
    private boolean destroyed;
    /**
     * Text of the submit button saved before it switches to the in-progress label. postData
     * restores it on a server error or a network failure.
     */
    private CharSequence resultLabel;


    @BindView(R.id.img_yang)
    ImageView imgYang;
    @BindView(R.id.img_no)
    ImageView imgNo;
    @BindView(R.id.img_IgM)
    ImageView imgIgM;
    @BindView(R.id.img_IgG)
    ImageView imgIgG;
    @BindView(R.id.img_ying)
    ImageView imgYing;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.img_code)
    ImageView imgCode;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.img_1)
    AsyncImageView img1;
    @BindView(R.id.img_2)
    AsyncImageView img2;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.toolbar_next)
    TextView toolbarNext;
    @BindView(R.id.tv_first_man)
    TextView tvFirstMan;
    @BindView(R.id.tv_second_man)
    TextView tvSecondMan;
    @BindView(R.id.tv_first_result)
    TextView tvFirstResult;
    @BindView(R.id.tv_first_result_content)
    TextView tvFirstResultContent;

    /**
     * Returns no view because onCreate sets the layout itself through setContentView.
     */
    @Override
    protected View setMyContentView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_audit);
        // Binding must follow setContentView, because ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        initBar();
        sessionId = intent.getStringExtra("sessionId");
        // The index extra arrives as a string. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException and crashes onCreate.
        index = Integer.parseInt(intent.getStringExtra("index"));
        Log.e("sessionId", sessionId + "看看");


        // Shows the toolbar's "next" button, which onViewClicked handles under R.id.toolbar_next.
        toolbarNext.setVisibility(View.VISIBLE);
        toolbarNext.setText("下一个");
        toolbarNext.setTextColor(getResources().getColor(R.color.blue2));
        //依次请求权限
        EasyPermissions.requestPermissions(this, "接下来需要获取存储权限", R.string.yes, R.string.no, 2, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        String sampleJson = "{\"person\":{\"reagentType\":\"ncp\",\"country\":\"中国\",\"districtCode\":\"000000\",\"city\":\"成都市\",\"cityCode\":\"000000\",\"provinceCode\":\"000000\",\"mobileNumber\":\"13800000000\",\"idCardNo\":\"110101199001010000\",\"sessionId\":99,\"deviceId\":\"NCP-1127C238\",\"checkResult\":null,\"result\":null,\"checkUser\":null,\"detectionAddr\":\"中国CN示例市示例区示例街1号\",\"province\":\"四川省\",\"createTime\":1585734885000,\"countryCode\":null,\"district\":\"武侯区\",\"name\":\"张三\"},\"detectionList\":[]}";
        ResulitThisBean resulitBean = new Gson().fromJson(sampleJson, ResulitThisBean.class);
        Log.e("准换", resulitBean.getPerson().getName() + "看看");


    }

    /**
     * 设置顶部导航条
     */
    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("结果详情");
        // VdsAgent.onClick passes the click to the GrowingIO analytics SDK before the navigation
        // icon behaves like the back key.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
    }

    /**
     * The five result rows work as a radio group. Each stores its code in virus and marks only its
     * own image as checked. The codes are rv_no "0", rv_ying "1", rv_IgM "2", rv_IgG "3" and
     * rv_yang "4", and they match the labels getData shows for checkResult. For example, tapping
     * rv_IgM stores "2", which getData later shows as IgM positive, IgG negative.
     */
    @OnClick({R.id.rv_ying, R.id.rv_yang, R.id.rv_IgM, R.id.rv_IgG, R.id.rv_no, R.id.tv_result, R.id.toolbar_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rv_ying:
                virus = "1";
                imgYing.setImageResource(R.mipmap.cheked);
                imgIgG.setImageResource(R.mipmap.uncheked);
                imgIgM.setImageResource(R.mipmap.uncheked);
                imgYang.setImageResource(R.mipmap.uncheked);
                imgNo.setImageResource(R.mipmap.uncheked);
                break;

            case R.id.rv_yang:
                virus = "4";
                imgYang.setImageResource(R.mipmap.cheked);
                imgNo.setImageResource(R.mipmap.uncheked);
                imgIgM.setImageResource(R.mipmap.uncheked);
                imgIgG.setImageResource(R.mipmap.uncheked);
                imgYing.setImageResource(R.mipmap.uncheked);
                break;
            case R.id.rv_IgM:
                virus = "2";
                imgIgM.setImageResource(R.mipmap.cheked);
                imgYang.setImageResource(R.mipmap.uncheked);
                imgNo.setImageResource(R.mipmap.uncheked);
                imgIgG.setImageResource(R.mipmap.uncheked);
                imgYing.setImageResource(R.mipmap.uncheked);
                break;
            case R.id.rv_IgG:
                virus = "3";
                imgIgG.setImageResource(R.mipmap.cheked);
                imgIgM.setImageResource(R.mipmap.uncheked);
                imgYang.setImageResource(R.mipmap.uncheked);
                imgNo.setImageResource(R.mipmap.uncheked);
                imgYing.setImageResource(R.mipmap.uncheked);
                break;
            case R.id.rv_no:
                virus = "0";
                imgNo.setImageResource(R.mipmap.cheked);
                imgYang.setImageResource(R.mipmap.uncheked);
                imgIgM.setImageResource(R.mipmap.uncheked);
                imgIgG.setImageResource(R.mipmap.uncheked);
                imgYing.setImageResource(R.mipmap.uncheked);
                break;
            case R.id.tv_result:
                //提交
                if (tvResult.getText().toString().equals("正在提交")) {
                    Log.e("结果", "正在提交");

                } else {
                    // A submission needs a chosen row, and an empty virus gets a toast asking for
                    // one.
                    if (EmptyUtils.isEmpty(virus) || tvResult.getText().toString().equals("正在提交")) {
                        Toast toast = Toast.makeText(this, "请选择判定结果", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    } else {
                        // The label must be saved before it is overwritten, because postData's
                        // error paths put it back. That also re-enables the guard above.
                        resultLabel = tvResult.getText();
                        tvResult.setText("正在提交");
                        postData();
                    }
                }
                break;
            case R.id.toolbar_next:
                //下一页
                virus = null;
                imgYing.setImageResource(R.mipmap.uncheked);
                imgIgG.setImageResource(R.mipmap.uncheked);
                imgIgM.setImageResource(R.mipmap.uncheked);
                imgYang.setImageResource(R.mipmap.uncheked);
                imgNo.setImageResource(R.mipmap.uncheked);
                // Advances while index + 1 is still a valid position, and otherwise wraps to 0.
                // With 3 entries and index 2, 3 <= 2 is false, so index becomes 0. The list must
                // not be empty here, since get(0) on an empty list throws.
                if (index + 1 <= ResultAuditListActivity.listWaitAll.size() - 1) {
                    index = index + 1;
                    sessionId = ResultAuditListActivity.listWaitAll.get(index).getSessionId();
                    getData();
                } else {
                    index = 0;
                    sessionId = ResultAuditListActivity.listWaitAll.get(index).getSessionId();
                    getData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts sessionId to the iot endpoint under the method name "getDetectionDetailPic". The
     * response's data is a JSON string that is unescaped and parsed into ResulitThisBean. The old
     * session's views are cleared before the new one fills them, because "next" and postData reuse
     * this same activity.
     */
    public void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionId", sessionId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "getDetectionDetailPic", hashMap,
                new TypeToken<ResulitThisBean>() {
                }.getType(), new HttpResponseHandler<ResponseParams<ResulitThisBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseParams<ResulitThisBean> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            // "000" is the success code. Any other code shows the server's message
                            // in a toast, which both inner branches do in the same way.
                            if ("000".equals(response.getCode())) {
                                Log.e("结果返回值11", new Gson().toJson(response) + "看看");
                                String resulit = new Gson().toJson(response.getData());
                                Log.e("结果返回值22", resulit + "看看");
                                String re = response.getData();
                                // The data arrives as escaped JSON, so removing every backslash
                                // turns \" into " for Gson. For example, {\"person\":{}} becomes
                                // {"person":{}}. Any backslash that belongs inside a value is
                                // removed as well.
                                String unescaped = re.replace("\\", "");
                                int number = unescaped.length();
                                // The substring spans the whole length, so resultJson holds the
                                // same text as unescaped.
                                String resultJson = unescaped.substring(0, number);
                                Log.e("结果返回值33", resultJson);
                                Gson gson = new Gson();
                                ResulitThisBean resulitBean2 = gson.fromJson(resultJson, ResulitThisBean.class);
                                // The views are updated only when a person object was parsed.
                                // Removing messages 100 and 200 ends the polling loops of the
                                // previous session, so its bitmap is not redrawn into the cleared
                                // image views.
                                if (!EmptyUtils.isEmpty(resulitBean2) && !EmptyUtils.isEmpty(resulitBean2.getPerson())) {
                                    if (!EmptyUtils.isEmpty(handler)) {
                                        handler.removeMessages(100);
                                    }
                                    if (!EmptyUtils.isEmpty(handler2)) {
                                        handler2.removeMessages(200);
                                    }
                                    // Resets the first-review rows, the time and both images. This
                                    // way, fields missing from the new response do not show values
                                    // left from the previous session.
                                    tvFirstResult.setVisibility(View.GONE);
                                    tvFirstResultContent.setVisibility(View.GONE);
                                    tvTime.setText("");
                                    img1.setImageBitmap(null);
                                    img2.setImageBitmap(null);
                                    Log.e("结果返回值", resulitBean2.getPerson().getName() + "看看");
                                    tvCode.setText(resulitBean2.getPerson().getPatientNo());
                                    // The barcode image is generated from the same patient number
                                    // shown as text in tvCode.
                                    imgCode.setImageBitmap(Barcode.createBarcode(resulitBean2.getPerson().getPatientNo()));
                                    if (!EmptyUtils.isEmpty(resulitBean2.getPerson())) {
                                        tvName.setText(resulitBean2.getPerson().getName());
                                        // Chooses the status from the two review fields. No
                                        // checkResult means awaiting review. A checkResult without
                                        // reCheckResult means first review done, and the first
                                        // result is shown. Both present means fully reviewed.
                                        if (EmptyUtils.isEmpty(resulitBean2.getPerson().getCheckResult())) {
                                            tvType.setText("待审核");
                                        } else if (!EmptyUtils.isEmpty(resulitBean2.getPerson().getCheckResult()) && EmptyUtils.isEmpty(resulitBean2.getPerson().getReCheckResult())) {
                                            tvType.setText("已初审");
                                            tvFirstResult.setVisibility(View.VISIBLE);
                                            tvFirstResultContent.setVisibility(View.VISIBLE);
                                            // The code strings match those set in onViewClicked.
                                            // An unrecognised code still makes the row visible but
                                            // leaves its text as it was.
                                            switch (resulitBean2.getPerson().getCheckResult()) {
                                                case "0":
                                                    tvFirstResultContent.setText("结果无效");
                                                    break;
                                                case "1":
                                                    tvFirstResultContent.setText("IgM抗体阴性IgG抗体阴性");
                                                    break;
                                                case "2":
                                                    tvFirstResultContent.setText("IgM抗体阳性IgG抗体阴性");
                                                    break;
                                                case "3":
                                                    tvFirstResultContent.setText("IgM抗体阴性IgG抗体阳性");
                                                    break;
                                                case "4":
                                                    tvFirstResultContent.setText("IgM抗体阳性IgG抗体阳性");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            tvType.setText("已审核");

                                        }
                                        tvFirstMan.setText(resulitBean2.getPerson().getCheckUser());
                                        tvSecondMan.setText(resulitBean2.getPerson().getReCheckUser());
                                    }
                                    if (!EmptyUtils.isEmpty(resulitBean2.getImages())) {//图片
                                        if (!EmptyUtils.isEmpty(resulitBean2.getImages()) && resulitBean2.getImages().size() > 0) {
                                            // SimpleDateFormat uses the device's default locale
                                            // and time zone. detectionTime is turned into a string
                                            // and parsed as epoch milliseconds.
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            String timeDate = format.format(new Date(Long.parseLong(resulitBean2.getPerson().getDetectionTime() + "")));
                                            tvTime.setText(timeDate);
                                        }
                                        // The first image's URL is picUrl plus storageId. When the
                                        // combined URL contains the image-host prefix, storageId
                                        // alone is used as the address. Picasso loads it if
                                        // storageId contains that prefix followed by a double
                                        // slash, and AsyncImageView loads it otherwise. Any other
                                        // URL is downloaded by xiazai into the cache as img1.jpg.
                                        if (!EmptyUtils.isEmpty(resulitBean2.getImages().get(0)) && !EmptyUtils.isEmpty(resulitBean2.getImages().get(0).getStorageId())) {
                                            String picUrl1 = resulitBean2.getPerson().getPicUrl() + resulitBean2.getImages().get(0).getStorageId();//图片1
                                            Log.e("图片1", resulitBean2.getPerson().getPicUrl() + resulitBean2.getImages().get(0).getStorageId());
                                            bitmapRead1 = null;
                                            if (!EmptyUtils.isEmpty(picUrl1) && picUrl1.indexOf("http://img.provider.example") != -1) {
                                                if (resulitBean2.getImages().get(0).getStorageId().indexOf("http://img.provider.example//") == -1) {
                                                    img1.loadImageFromURL(resulitBean2.getImages().get(0).getStorageId());
                                                } else {
                                                    Picasso.with(ResultAuditActivity.this).load(resulitBean2.getImages().get(0).getStorageId()).into(img1);
                                                }
                                            } else {
                                                xiazai(picUrl1, "img1.jpg");
                                            }
                                        }

                                        // The size check allows a single image. The second image
                                        // follows the same three-way choice as the first, with
                                        // xiazai2 and img2.jpg.
                                        if (resulitBean2.getImages().size() > 1 && !EmptyUtils.isEmpty(resulitBean2.getImages().get(1)) && !EmptyUtils.isEmpty(resulitBean2.getImages().get(1).getStorageId())) {
                                            Log.e("图片2", resulitBean2.getPerson().getPicUrl() + resulitBean2.getImages().get(1).getStorageId());
                                            String picUrl2 = resulitBean2.getPerson().getPicUrl() + resulitBean2.getImages().get(1).getStorageId();//图片2
                                            bitmapRead2 = null;
                                            if (!EmptyUtils.isEmpty(picUrl2) && picUrl2.indexOf("http://img.provider.example") != -1) {
                                                if (resulitBean2.getImages().get(1).getStorageId().indexOf("http://img.provider.example//") == -1) {
                                                    img2.loadImageFromURL(resulitBean2.getImages().get(1).getStorageId());
                                                } else {
                                                    Picasso.with(ResultAuditActivity.this).load(resulitBean2.getImages().get(1).getStorageId()).into(img2);
                                                }
                                            } else {
                                                xiazai2(picUrl2, "img2.jpg");
                                            }
                                        }
                                    }
                                }

                            } else {
                                if (TextUtils.isEmpty(response.getCode()) || 4 != response.getCode().length()) {
                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                } else {
                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // On a network failure only a toast and a log appear. The views keep
                        // whatever the previous load left.
                        ToastUtils.makeText(ResultAuditActivity.this.getApplicationContext(), error.getMessage());
                        Log.e("连接失败", "" + error.getMessage());
                    }
                });
    }


    /**
     * Sends sessionId and the chosen code as checkResult under the method name "checkResult". The
     * map holds Objects, and virus is non-null here because of the guard in onViewClicked.
     */
    public void postData() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sessionId", sessionId);
        hashMap.put("checkResult", virus);
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "checkResult", hashMap,
                new TypeToken<ResulitThisBean>() {
                }.getType(), new HttpResponseHandler<ResponseParams<ResulitThisBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseParams<ResulitThisBean> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            if ("000".equals(response.getCode())) {
                                Log.e("提交成功", "kk");

                                // Removes the submitted entry from the shared static list. It then
                                // posts HsitoryListEvent carrying the removed index as text so
                                // that subscribers can update.
                                ResultAuditListActivity.listWaitAll.remove(index);
                                EventBus.getDefault().post(new HsitoryListEvent(index + ""));
                                if (ResultAuditListActivity.listWaitAll.size() > 0) {

                                    // After the removal, index already points at the entry that
                                    // followed, but the code still moves to index + 1 or wraps to
                                    // 0. For example, with [A, B, C] and index 0, the list becomes
                                    // [B, C], 1 <= 1 holds, and C is requested.
                                    if (index + 1 <= ResultAuditListActivity.listWaitAll.size() - 1) {
                                        index = index + 1;
                                        sessionId = ResultAuditListActivity.listWaitAll.get(index).getSessionId();
                                        getData();
                                    } else {
                                        index = 0;
                                        sessionId = ResultAuditListActivity.listWaitAll.get(index).getSessionId();
                                        getData();
                                    }

                                }
                                // finish() runs right after getData is started, so the screen
                                // closes after every successful submission.
                                finish();

                            } else {
                                // Restoring the label lets the submit button pass its in-progress
                                // check again, so the reviewer can retry.
                                tvResult.setText(resultLabel);
                                if (TextUtils.isEmpty(response.getCode()) || 4 != response.getCode().length()) {
                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                } else {
                                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // Restores the label for the same reason as the server-error branch, then
                        // reports the network error.
                        tvResult.setText(resultLabel);
                        ToastUtils.makeText(ResultAuditActivity.this.getApplicationContext(), error.getMessage());
                        Log.e("连接失败", "" + error.getMessage());
                    }
                });
    }


    /**
     * This downloads a file into the cache directory, then polls until progress reaches 100 before
     * showing it in img1. Each call builds a new client and installs it as OkHttpUtils' global
     * client. The timeouts are 150000 milliseconds each (150 seconds).
     */
    public void xiazai(String path, final String fileName) {
        Log.e("开始请求", "  jj");
        //创建okHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(150000, TimeUnit.MILLISECONDS)
                .writeTimeout(150000, TimeUnit.MILLISECONDS)
                .readTimeout(150000, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();
        // xiazai2 installs a client in the same way, so whichever call ran last supplies the
        // client for later OkHttpUtils requests.
        OkHttpUtils.initClient(okHttpClient);
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new FileCallBack(getCacheDir().getAbsolutePath(), fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed download is only logged, and img1 stays empty because getData
                        // cleared it.
                        Log.e("错误", "" + e);
                    }

                    @Override
                    public void onResponse(final File response, int id) {
                        // onDestroy can cancel only a handler that already exists, so this check
                        // stops a response that arrives later from starting a loop that nothing
                        // would end.
                        if (destroyed) {
                            return;
                        }
                        // The no-argument Handler binds to the Looper of the thread running
                        // onResponse. handleMessage refers to the handler field, so it must be
                        // assigned before the first message is handled.
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // While progressThis is 100, every tick decodes the file again and
                                // sets it on img1.
                                if (progressThis == 100 && fileName.equals("img1.jpg")) {
                                    bitmapRead1 = BitmapFactory.decodeFile(response.getAbsolutePath());
                                    img1.setImageBitmap(null);
                                    img1.setImageBitmap(bitmapRead1);

                                }
                                // Re-queues message 100 on every pass, whether or not the image
                                // was shown. The loop runs until getData or onDestroy calls
                                // removeMessages(100).
                                handler.sendEmptyMessageDelayed(100, 100);
                            }
                        };
                        // Starts the 100-millisecond polling loop.
                        handler.sendEmptyMessageDelayed(100, 100);
                        Log.e("下载", "onResponse :" + response.getAbsolutePath());
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The progress value is a fraction from 0 to 1, so 0.5 gives 50. Only a
                        // fully finished download reaches the 100 that the handler waits for.
                        // xiazai2 reports into its own field.
                        progressThis = (int) (progress * 100);
                        Log.e("下载进度", "" + (int) (progress * 100));
                    }
                });
    }


    /**
     * Same download-and-poll process as xiazai for the second image, using handler2, message 200,
     * progressThis2, img2 and img2.jpg. Separate fields let both downloads run at once without
     * one's progress counting for the other.
     */
    public void xiazai2(String path, final String fileName) {
        Log.e("开始请求", "  jj");
        //创建okHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(150000, TimeUnit.MILLISECONDS)
                .writeTimeout(150000, TimeUnit.MILLISECONDS)
                .readTimeout(150000, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();
        OkHttpUtils.initClient(okHttpClient);
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new FileCallBack(getCacheDir().getAbsolutePath(), fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("错误", "" + e);
                    }

                    @Override
                    public void onResponse(final File response, int id) {
                        // Same lifetime check as in xiazai. Without it, handler2 could start after
                        // onDestroy had already removed message 200.
                        if (destroyed) {
                            return;
                        }
                        handler2 = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The image is shown only once this download's own progress
                                // reaches 100, and it is decoded again on each tick after that.
                                if (progressThis2 == 100 && fileName.equals("img2.jpg")) {
                                    bitmapRead2 = BitmapFactory.decodeFile(response.getAbsolutePath());
                                    img2.setImageBitmap(null);
                                    img2.setImageBitmap(bitmapRead2);
                                }
                                // Re-posts unconditionally, so only removeMessages(200) in getData
                                // or onDestroy stops this loop.
                                handler2.sendEmptyMessageDelayed(200, 100);
                            }
                        };
                        handler2.sendEmptyMessageDelayed(200, 100);
                        Log.e("下载", "onResponse :" + response.getAbsolutePath());
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // Converts the 0-to-1 fraction to a percentage in the field that handler2
                        // polls.
                        progressThis2 = (int) (progress * 100);
                        Log.e("下载进度", "" + (int) (progress * 100));
                    }
                });

    }


    /**
     * EasyPermissions calls this after permissions for request code 0 are granted, and it only
     * shows a toast. The request in onCreate uses code 2.
     */
    @AfterPermissionGranted(0)
    private void afterGet() {
        Toast toast = Toast.makeText(this, "已获取权限，让我们干爱干的事吧！", Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 2 is handled, and it triggers the first getData that loads the session
        // detail and images.
        switch (requestCode) {
            case 2:
                getData();//大量图片读取展示
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Collects the denied permission names one per line. No request code is handled in the
        // switch below, so a denial leaves the screen without loaded data.
        StringBuffer sb = new StringBuffer();
        for (String str : perms) {
            sb.append(str);
            sb.append("\n");
        }
        sb.replace(sb.length() - 2, sb.length(), "");
        switch (requestCode) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag stops later download responses from creating handlers. Removing
        // messages 100 and 200 ends the polling loops, which otherwise keep re-posting and keep
        // this activity's views referenced.
        destroyed = true;
        if (!EmptyUtils.isEmpty(handler)) {
            handler.removeMessages(100);
        }
        if (!EmptyUtils.isEmpty(handler2)) {
            handler2.removeMessages(200);
        }

    }
}
