/*
 * Shows the details of one test session and, when the test_type extra is "1", lets a reviewer pick
 * and submit a verdict within a 120-second countdown. Granting storage permission triggers
 * getData, which fills the views and up to two images from the parsed server reply. Tapping a
 * verdict row stores its code in virus. The submit button checks the cached online status, then
 * postData sends sessionId and virus, posting a HsitoryListEvent and finishing on code "000".
 * Leaving by the toolbar arrow or the back key goes through cancelOrder, which unlocks the session
 * and finishes, after a confirm dialog when test_type is "1".
 */
package com.peldenia.dt.new_virus;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.SelectDialog;
import com.norrivia.base.ui.Bar;
import com.norrivia.view.widget.AsyncImageView;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.new_virus.bean.ResulitThisBean;
import com.peldenia.dt.new_virus.event_msg.HsitoryListEvent;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.pages.userspace.NewMyServiceActivity;
import com.peldenia.dt.utils.ACache;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the storage request made in onCreate reports
 * back through onPermissionsGranted and onPermissionsDenied. The annotated view fields are filled
 * by ButterKnife.bind in onCreate and must not be touched before it runs.
 */
public class ResultActivity extends BaseActionBarActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_type)
    TextView tvType;
    /**
     * The five verdict rows and their check images form one single-choice group managed in
     * onViewClicked. getData hides rv_IgM and rv_IgG when the reagent type is "hiv" or missing.
     */
    @BindView(R.id.rv_ying)
    RelativeLayout rvYing;
    @BindView(R.id.img_ying)
    ImageView imgYing;
    @BindView(R.id.rv_yang)
    RelativeLayout rvYang;
    @BindView(R.id.img_yang)
    ImageView imgYang;
    @BindView(R.id.rv_IgM)
    RelativeLayout rvIgM;
    @BindView(R.id.img_IgM)
    ImageView imgIgM;
    @BindView(R.id.rv_IgG)
    RelativeLayout rvIgG;
    @BindView(R.id.img_IgG)
    ImageView imgIgG;
    @BindView(R.id.rv_no)
    RelativeLayout rvNo;
    @BindView(R.id.img_no)
    ImageView imgNo;
    /**
     * The submit button. Its text also serves as the in-flight flag: while it reads the submitting
     * label, further taps are ignored.
     */
    @BindView(R.id.tv_result)
    TextView tvResult;
    /**
     * img1 and img2 show the first and second detection images from getData, or from the files
     * that xiazai and xiazai2 download.
     */
    @BindView(R.id.img_1)
    AsyncImageView img1;
    @BindView(R.id.img_2)
    AsyncImageView img2;
    /**
     * Filled from the person's checkUser and reCheckUser, the first and second reviewer.
     */
    @BindView(R.id.tv_man)
    TextView tvMan;
    @BindView(R.id.tv_man_second)
    TextView tvManSecond;
    /**
     * getData rewrites these two labels according to the reagent type before the verdict rows are
     * used.
     */
    @BindView(R.id.yang_text)
    TextView yangText;
    @BindView(R.id.ying_text)
    TextView yingText;
    @BindView(R.id.IgG_text)
    TextView IgGText;
    @BindView(R.id.IgM_text)
    TextView IgMText;
    /**
     * Hidden by default here and made visible only when the person has a first-review result but
     * no re-check result.
     */
    @BindView(R.id.tv_6)
    TextView tv6;
    @BindView(R.id.tv_result_first)
    TextView tvResultFirst;
    /**
     * Comes from the intent and is sent with every request: unlockItem, getDetectionDetailPic and
     * checkResult.
     */
    private String sessionId;
    /**
     * The chosen verdict code, from "0" to "4". It stays null until a row is tapped, and the
     * submit check treats null as empty and prompts instead of posting.
     */
    private String virus;
    /**
     * Read from the ACache key "online_status" on each submit tap. Only the value "1" lets
     * postData run.
     */
    private String onlineStatus;
    /**
     * Set from person.getReagentType() in getData. The value "hiv", or null, selects the HIV label
     * set and hides the IgM and IgG rows.
     */
    private String type;//疾病类型
    /**
     * The submit button's own text, saved before it is replaced with the submitting label.
     * postData puts it back on every non-success path so the button can be tapped again.
     */
    private String resultLabel;
    /**
     * The last download progress as a whole percent. It is shared by xiazai and xiazai2, and their
     * polling handlers decode a file only once it reads 100.
     */
    private int progressThis;
    private Bitmap bitmapRead1;
    private Bitmap bitmapRead2;
    /**
     * Created only inside the download callbacks, which is why onDestroy checks both handlers for
     * emptiness before removing their messages.
     */
    private Handler handler;
    private Handler handler2;
    /**
     * The intent extra "index". It is returned inside HsitoryListEvent after a successful submit.
     */
    private String index = "";
    /**
     * Must be present. initType, onKeyDown and the toolbar arrow all call equals on it. "1" means
     * review mode and "2" means read-only.
     */
    private String testType = "";
    /**
     * The countdown bar. initType shows it only in review mode.
     */
    @BindView(R.id.result_top)
    RelativeLayout resultTop;
    @BindView(R.id.result_test_time)
    TextView resultTestTime;
    /**
     * Seconds left in the review countdown. The runnable decrements before it displays, so the
     * first value shown is 01:59.
     */
    private long time = 120;
    /**
     * Created at field initialisation on the activity's thread. It drives the one-second countdown
     * ticks, and onDestroy removes its callbacks.
     */
    private Handler handler3 = new Handler();
    /**
     * Minutes, with a trailing colon, and seconds of the countdown, each padded to two digits by
     * the runnable.
     */
    @BindView(R.id.result_time_first)
    TextView resultTimeFirst;
    @BindView(R.id.result_time_second)
    TextView resultTimeSecond;

    @Override
    protected View setMyContentView() {
        // The layout is set directly in onCreate with setContentView.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Binding must follow setContentView so that the @BindView lookups find the views.
        // initType and initBar's handlers depend on them.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        initBar();
        sessionId = intent.getStringExtra("sessionId");
        index = intent.getStringExtra("index");
        testType = intent.getStringExtra("test_type");
        // getData is called only from onPermissionsGranted for FILE_CODE. If the storage request
        // below is denied, nothing is fetched and the views keep their layout defaults.
        Log.e("sessionId",sessionId+"看看");
        //读取存储权限
        EasyPermissions.requestPermissions(this, "接下来需要获取存储权限", R.string.yes, R.string.no,
                FILE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        //解析示例数据
        String aa = "{\"person\":{\"reagentType\":\"ncp\",\"country\":\"中国\",\"districtCode\":\"000000\",\"city\":\"成都市\",\"cityCode\":\"000000\",\"provinceCode\":\"000000\",\"mobileNumber\":\"13800000000\",\"idCardNo\":\"110101199001011234\",\"sessionId\":99,\"deviceId\":\"NCP-1127C238\",\"checkResult\":null,\"result\":null,\"checkUser\":null,\"detectionAddr\":\"中国CN成都市武侯区示例路1号\",\"province\":\"四川省\",\"createTime\":1585734885000,\"countryCode\":null,\"district\":\"武侯区\",\"name\":\"张三\"},\"detectionList\":[]}";
        ResulitThisBean bean = new Gson().fromJson(aa, ResulitThisBean.class);
        Log.e("准换", bean.getPerson().getName() + "看看");

        // Runs after the extras are read and the views are bound, because it reads testType and
        // changes the bound rows.
        initType();
    }

    /**
     * In review mode ("1") it makes the five rows and the submit button clickable, shows the
     * countdown bar and starts the first tick one second later. In read-only mode ("2") it
     * disables them and hides the bar. Any other value leaves the layout defaults and starts no
     * countdown.
     */
    private void initType() {
        if (testType.equals("1")) {
            rvNo.setClickable(true);
            rvYing.setClickable(true);
            rvYang.setClickable(true);
            rvIgM.setClickable(true);
            rvIgG.setClickable(true);
            tvResult.setClickable(true);
            tvResult.setBackgroundColor(getResources().getColor(R.color.theme_color));
            resultTop.setVisibility(View.VISIBLE);
            handler3.postDelayed(runnable, 1000);
        } else if (testType.equals("2")) {
            rvNo.setClickable(false);
            rvYing.setClickable(false);
            rvYang.setClickable(false);
            rvIgM.setClickable(false);
            rvIgG.setClickable(false);
            tvResult.setClickable(false);
            tvResult.setBackgroundColor(getResources().getColor(R.color.test_btn));
            resultTop.setVisibility(View.GONE);
        }
    }


    /**
     * Each tick lowers time by one and shows it as minutes and seconds. For example, 120 becomes
     * 119, which formats as "0：1：59" and is shown as "01:" and "59". The hour part, at index 0, is
     * ignored, since the countdown starts below one hour.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            time--;
            String toTimeStr = formatLongToTimeStr(time);
            // Splits on the full-width colon that formatLongToTimeStr inserts. An ASCII colon
            // would not split the string.
            String[] split = toTimeStr.split("：");
            for (int i = 0; i < split.length; i++) {
                if (i == 1) {
                    Log.e("时间分", split[1]);
                    // formatLongToTimeStr does not pad, so single digits get a leading zero here.
                    // A minute value of 1 becomes "01:".
                    if (Integer.parseInt(split[1])<10){
                        resultTimeFirst.setText("0"+split[1]+":");
                    }else{
                        resultTimeFirst.setText(split[1]+":");
                    }
                }
                if (i == 2) {
                    Log.e("时间秒", split[2]);
                    if(Integer.parseInt(split[2])<10){
                        resultTimeSecond.setText("0"+split[2]);
                    }else{
                        resultTimeSecond.setText(""+split[2]);
                    }
                }
            }
            // When time reaches 0 the formatted string is "0：0：0", which displays as "00:" and
            // "00", and the screen closes.
            if (resultTimeFirst.getText().toString().equals("00:")&&resultTimeSecond.getText().toString().equals("00")){
                finish();
            }
            // Re-posts only while time is positive, so the tick that reaches zero both finishes
            // the activity and stops the loop.
            if (time > 0) {
                handler3.postDelayed(this, 1000);
            }
        }
    };



    /**
     * Titles the toolbar and routes the back arrow through the same exit rules as onKeyDown.
     */
    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("结果详情");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // In review mode a confirm dialog warns that leaving gives up the review and frees
                // the order. Only the confirm button calls cancelOrder; the cancel button leaves
                // the screen open.
                if (testType.equals("1")) {
                    SelectDialog.show(ResultActivity.this, "温馨提示", "退出页面将视为放弃审核，此订单将变成自由订单", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            cancelOrder();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                        }
                    });
                } else {
                    cancelOrder();
                }

            }
        });
    }


    /**
     * The first five cases make the rows a single-choice group. Each one sets virus and marks its
     * own image checked and the other four unchecked. The codes are rv_no "0", rv_ying "1", rv_IgM
     * "2", rv_IgG "3" and rv_yang "4", the same codes getData's checkResult switch turns into
     * labels.
     */
    @OnClick({R.id.rv_ying, R.id.rv_yang, R.id.rv_IgM, R.id.rv_IgG, R.id.rv_no, R.id.tv_result})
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

            // Submit. It posts only when the cached status is online, no submit is in flight and a
            // verdict has been picked.
            case R.id.tv_result:
                final ACache aCache = ACache.get(this);
                // Calls equals on the cached value, so the "online_status" key is expected to
                // exist in ACache.
                onlineStatus = aCache.getAsString("online_status");
                if (onlineStatus.equals("1")) {
                    // The submitting label set below acts as a guard, so a second tap during the
                    // request does not post twice.
                    if (tvResult.getText().toString().equals("正在提交")) {
                        Log.e("结果", "正在提交");
                    } else if (!EmptyUtils.isEmpty(virus) && !tvResult.getText().toString().equals("正在提交")) {
                        // Saves the current text first so that postData can restore it if the
                        // submit does not succeed.
                        resultLabel = tvResult.getText().toString();
                        tvResult.setText("正在提交");
                        postData();
                    }else {
                        Toast toast = Toast.makeText(this, "请选择判定结果", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }

                } else {
                    // When offline, the dialog offers to switch online. Confirming only changes
                    // the status, so the reviewer must tap submit again afterwards.
                    SelectDialog.show(this, "温馨提示", "您现在处于离线状态无法进行审核，是否切换到在线状态?", "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("status", "1");
                                    UserDao.setonlinestate(true).subscribe(new ResonseObserver<EmptyEntity>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onNext(EmptyEntity emptyEntity) {
                                            // Caches the online state locally so the next submit
                                            // tap passes the status check.
                                            aCache.put("online_status", "1");
                                            Log.e("-----------", emptyEntity.toString());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            //点击上班后，跳转到在线页面，修改状态为在线
                                            aCache.put("online_status", "1");
                                            Intent intent1 = new Intent(ResultActivity.this, NewMyServiceActivity.class);
                                            startActivity(intent1);
                                            Log.e("-----------", "" + e.getMessage());
                                        }
                                    });
                                }
                            }, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                }
                            });
                }
                break;
        }
    }


    /**
     * The back key follows the same exit rules as the toolbar arrow. Other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same branching as the toolbar arrow in initBar: a confirm dialog in review mode,
        // otherwise an immediate cancelOrder.
        if (testType.equals("1")) {
            SelectDialog.show(this, "温馨提示", "退出页面将视为放弃审核，此订单将变成自由订单", "确定", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    VdsAgent.onClick(this, dialogInterface, i);
                    cancelOrder();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    VdsAgent.onClick(this, dialogInterface, i);
                }
            });
        } else {
            cancelOrder();
        }
        return false;
    }

    /**
     * Posts unlockItem with sessionId. Besides the "000" success case, onFailure and onFinish both
     * call finish, so closing the screen does not depend on the server accepting the unlock.
     */
    private void cancelOrder() {
        //取消订单
        Map<String, String> map = new HashMap<>();
        map.put("sessionId", sessionId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "unlockItem", map, new TypeToken<String>() {
        }.getType(), new HttpResponseHandler<ResponseParams<String>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<String> responseParams) {
                super.onSuccess(responseParams);
                if (null != responseParams) {
                    if ("000".equals(responseParams.getCode())) {
                        Log.e("--------------", "取消成功");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                finish();
                Log.e("----------连接失败", "" + error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finish();
            }
        });
    }


    //获取数据
    public void getData() {
        // Requests getDetectionDetailPic for sessionId. On code "000" it parses the reply and
        // fills the name, review status, first-review result, reviewer names, detection time and
        // up to two images.
        Map<String, String> map = new HashMap<>();
        map.put("sessionId", sessionId);
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "getDetectionDetailPic", map, new TypeToken<ResulitThisBean>() {
        }.getType(), new HttpResponseHandler<ResponseParams<ResulitThisBean>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<ResulitThisBean> responseParams) {
                super.onSuccess(responseParams);
                if (null != responseParams) {
                    if ("000".equals(responseParams.getCode())) {
                        Log.e("结果返回值11", new Gson().toJson(responseParams) + "看看");

                        String json = new Gson().toJson(responseParams.getData());
                        Log.e("结果返回值22", json + "看看");

                        // The data field is used as a JSON string. Removing backslashes turns
                        // escaped quotes into plain ones, so {\"person\":...} becomes
                        // {"person":...} before Gson parses it.
                        String name = responseParams.getData();
                        String replace = name.replace("\\", "");
                        int length = replace.length();

                        String substring = replace.substring(0, length);

                        Log.e("结果返回值33", substring);
                        Gson gson = new Gson();
                        ResulitThisBean bean;
                        bean = gson.fromJson(substring, ResulitThisBean.class);
                        // Each section checks its own part of the bean for emptiness, so a reply
                        // without person skips the labels and a reply without images skips the
                        // time and pictures.
                        if (!EmptyUtils.isEmpty(bean)) {
                            if (!EmptyUtils.isEmpty(bean.getPerson())) {
                                Log.e("结果返回值", bean.getPerson().getName() + "看看");
                                tvName.setText(bean.getPerson().getName());
                                type = bean.getPerson().getReagentType();
                                // For any reagent type other than "hiv" the IgM and IgG rows are
                                // shown and the generic labels are used. "hiv", or a missing type,
                                // hides both rows and uses the HIV labels.
                                if (type != null && !type.equals("hiv")) {
                                    yingText.setText("IgM抗体阴性IgG抗体阴性");
                                    yangText.setText("IgM抗体阳性IgG抗体阳性");
                                    rvIgM.setVisibility(View.VISIBLE);
                                    rvIgG.setVisibility(View.VISIBLE);
                                } else {
                                    rvIgM.setVisibility(View.GONE);
                                    rvIgG.setVisibility(View.GONE);
                                    yingText.setText("人类免疫缺陷病毒(HIV1/2)抗体阴性");
                                    yangText.setText("人类免疫缺陷病毒(HIV1/2)抗体阳性");
                                }


                                // Review status is derived from two fields. With no checkResult it
                                // is pending. With checkResult but no reCheckResult it is
                                // first-reviewed, and the first verdict is shown. With both it is
                                // fully reviewed.
                                if (EmptyUtils.isEmpty(bean.getPerson().getCheckResult())) {
                                    tvType.setText("待审核");
                                } else if (!EmptyUtils.isEmpty(bean.getPerson().getCheckResult()) && EmptyUtils.isEmpty(bean.getPerson().getReCheckResult())) {
                                    tvType.setText("已初审");
                                    tv6.setVisibility(View.VISIBLE);
                                    tvResultFirst.setVisibility(View.VISIBLE);

                                    // Codes "0" to "4" match the verdict codes sent by postData.
                                    // Cases "2" and "3" set text only when the type is "ncp", so
                                    // for other types tvResultFirst keeps its previous text.
                                    switch (bean.getPerson().getCheckResult()) {
                                        case "0":
                                            tvResultFirst.setText("结果无效");
                                            break;
                                        case "1":
                                            if (type != null && !type.equals("hiv")) {
                                                tvResultFirst.setText("IgM抗体阴性IgG抗体阴性");
                                            } else {
                                                tvResultFirst.setText("人类免疫缺陷病毒(HIV1/2)抗体阴性");

                                            }
                                            break;
                                        case "2":
                                            if (type.equals("ncp")) {
                                                tvResultFirst.setText("IgM抗体阳性IgG抗体阴性");
                                            }
                                            break;
                                        case "3":
                                            if (type.equals("ncp")) {
                                                tvResultFirst.setText("IgM抗体阴性IgG抗体阳性");
                                            }
                                            break;
                                        case "4":
                                            if (type != null && !type.equals("hiv")) {
                                                tvResultFirst.setText("IgM抗体阳性IgG抗体阳性");
                                            } else {
                                                tvResultFirst.setText("人类免疫缺陷病毒(HIV1/2)抗体阳性");
                                            }
                                            break;
                                    }
                                } else {
                                    tvType.setText("已审核");
                                }
                                tvMan.setText(bean.getPerson().getCheckUser());
                                tvManSecond.setText(bean.getPerson().getReCheckUser());
                            }

                            //检查时间
                            if (!EmptyUtils.isEmpty(bean.getImages()) && !EmptyUtils.isEmpty(bean.getPerson())) {
                                if (!EmptyUtils.isEmpty(bean.getImages()) && bean.getImages().size() > 0) {
                                    // detectionTime is taken as epoch milliseconds and formatted
                                    // as yyyy-MM-dd HH:mm in the device's default time zone.
                                    tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong("" + bean.getPerson().getDetectionTime()))));
                                }
                                if (!EmptyUtils.isEmpty(bean.getImages().get(0)) && !EmptyUtils.isEmpty(bean.getImages().get(0).getStorageId())) {
                                    img1.setVisibility(View.VISIBLE);
                                    // The download URL is picUrl followed by the storage id.
                                    String images1 = bean.getPerson().getPicUrl() + bean.getImages().get(0).getStorageId();
                                    Log.e("图片1", bean.getPerson().getPicUrl() + "  " + bean.getImages().get(0).getStorageId());
                                    bitmapRead1 = null;
                                    if (!EmptyUtils.isEmpty(images1)) {
                                        // When the combined URL is non-empty, Picasso loads the
                                        // storage id itself as the image address. Otherwise xiazai
                                        // downloads the combined URL to external storage as
                                        // img1.jpg.
                                        Picasso.with(ResultActivity.this).load(bean.getImages().get(0).getStorageId()).into(img1);
                                    } else {
                                        //下载
                                        xiazai(images1, "img1.jpg");
                                    }
                                } else {
                                    img1.setVisibility(View.GONE);
                                }

                                // The second image is read only when the list has more than one
                                // entry. Otherwise img2 is hidden.
                                if (bean.getImages().size() > 1) {
                                    if (!EmptyUtils.isEmpty(bean.getImages().get(1)) && !EmptyUtils.isEmpty(bean.getImages().get(1).getStorageId())) {
                                        img2.setVisibility(View.VISIBLE);
                                        Log.e("图片2", bean.getPerson().getPicUrl() + bean.getImages().get(1).getStorageId());
                                        String images2 = bean.getPerson().getPicUrl() + bean.getImages().get(1).getStorageId();
                                        bitmapRead2 = null;
                                        if (!EmptyUtils.isEmpty(images2)) {
                                            Picasso.with(ResultActivity.this).load(bean.getImages().get(1).getStorageId()).into(img2);
                                        } else {
                                            xiazai2(images2, "img2.jpg");
                                        }

                                    } else {
                                        img2.setVisibility(View.GONE);
                                    }

                                } else {
                                    img2.setVisibility(View.GONE);
                                }


                            }

                        }


                    } else if (!TextUtils.isEmpty(responseParams.getCode()) && 4 == responseParams.getCode().length()) {
                        showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                        MessageDialog.show(ResultActivity.this, "温馨提示", "此订单已被他人抢单，页面将自动返回", "知道了", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                finish();

                            }
                        });
                    } else {
                        showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                Log.e("-----连接失败", "" + error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e("-----连接失败", "error");
            }
        });

    }


    //最后一步提交
    public void postData() {
        // Sends the chosen verdict, virus, for sessionId. Success leaves the screen, and any other
        // outcome puts the saved button label back so the reviewer can retry.
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        map.put("checkResult", virus);

        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "checkResult", map, new TypeToken<ResulitThisBean>() {
        }.getType(), new HttpResponseHandler<ResponseParams<ResulitThisBean>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseParams<ResulitThisBean> responseParams) {
                super.onSuccess(responseParams);
                if (null != responseParams) {
                    if ("000".equals(responseParams.getCode())) {
                        Log.e("提交成功", "kk");
                        // Tells listeners which list entry was reviewed. The string concatenation
                        // turns a missing index into "null".
                        EventBus.getDefault().post(new HsitoryListEvent("" + index));
                        finish();

                    } else if (!TextUtils.isEmpty(responseParams.getCode()) && 4 == responseParams.getCode().length()) {
                        // Restoring resultLabel ends the submitting state, which lets the guard in
                        // onViewClicked accept the next tap.
                        tvResult.setText(resultLabel);
                        showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                    } else {
                        tvResult.setText(resultLabel);
                        showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                tvResult.setText(resultLabel);
                ToastUtils.makeText(getApplicationContext(), error.getMessage());
                Log.e("连接失败", "" + error.getMessage());
            }
        });

    }


    //把秒数转换成 时：分：秒
    public String formatLongToTimeStr(Long l) {
        // Splits a second count into hours, minutes and seconds joined by full-width colons,
        // without padding. For example, 125 gives minute 2 and second 5, so the result is "0：2：5".
        int hour = 0;
        int minute = 0;
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;//取整
            second = second % 60;//取余
        }
        if (minute > 60) {
            hour = minute / 60;//取整
            minute = minute % 60;//取余
        }
        return hour + "：" + minute + "：" + second;
    }

    /**
     * Downloads url into the external storage root under name, with 150-second connect, write and
     * read timeouts. It replaces the client OkHttpUtils uses before sending the request.
     */
    public void xiazai(String url, String name) {
        Log.e("开始请求", "  jj");
        //传入url和文件的名称
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(150000L, TimeUnit.MILLISECONDS).writeTimeout(150000L, TimeUnit.MILLISECONDS).readTimeout(150000L, TimeUnit.MILLISECONDS);
        OkHttpUtils.initClient(builder.build());

        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("错误", "" + e);
            }

            @Override
            public void onResponse(final File response, int id) {

                // After the file arrives, this handler polls every 100 ms. Once progressThis reads
                // 100 and the name is img1.jpg, it decodes the file into img1. It keeps re-posting
                // message 100 until onDestroy removes it.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (progressThis == 100 && name.equals("img1.jpg")) {
                            bitmapRead1 = BitmapFactory.decodeFile(response.getAbsolutePath());
                            img1.setImageBitmap(null);
                            img1.setImageBitmap(bitmapRead1);
                        }
                        handler.sendEmptyMessageDelayed(100, 100);
                    }
                };
                handler.sendEmptyMessageDelayed(100, 100);
                Log.e("下载", "onResponse :" + response.getAbsolutePath());
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Converts the library's 0 to 1 fraction into a percent, so 0.5 becomes 50. The
                // handlers compare it to 100.
                progressThis = (int) (progress * 100);
                Log.e("下载进度", "" + (int) (progress * 100));
            }
        });

    }

    /**
     * Same download flow as xiazai, but for the second image. Its handler uses message 200, and it
     * decodes into img2 only when the name is img2.jpg.
     */
    public void xiazai2(String url, String name) {
        Log.e("开始请求", "  jj");
        //传入url和文件的名称
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(150000L, TimeUnit.MILLISECONDS).writeTimeout(150000L, TimeUnit.MILLISECONDS).readTimeout(150000L, TimeUnit.MILLISECONDS);
        OkHttpUtils.initClient(builder.build());

        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("错误", "" + e);
            }

            @Override
            public void onResponse(final File response, int id) {

                // Polls every 100 ms like xiazai's handler. Because progressThis is shared, a
                // value of 100 written by either download lets this one decode.
                handler2 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (progressThis == 100 && name.equals("img2.jpg")) {
                            bitmapRead2 = BitmapFactory.decodeFile(response.getAbsolutePath());
                            img2.setImageBitmap(null);
                            img2.setImageBitmap(bitmapRead2);
                        }
                        handler2.sendEmptyMessageDelayed(200, 100);
                    }
                };
                handler2.sendEmptyMessageDelayed(200, 100);
                Log.e("下载", "onResponse :" + response.getAbsolutePath());
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                progressThis = (int) (progress * 100);
                Log.e("下载进度", "" + (int) (progress * 100));
            }
        });

    }


    /**
     * The request code used for the storage request in onCreate, and the only code
     * onPermissionsGranted acts on.
     */
    private final static int FILE_CODE = 2;
    private final static int FILE_CODE0 = 0;

    /**
     * EasyPermissions calls this annotated method when request code FILE_CODE0 has all of its
     * permissions granted. It shows a confirmation toast.
     */
    @AfterPermissionGranted(FILE_CODE0)
    private void afterGet() {
        Toast toast = Toast.makeText(this, "已获取权限，让我们干爱干的事吧！", Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    /**
     * Forwards the platform result to EasyPermissions, which dispatches it to onPermissionsGranted
     * or onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Loading the session details is tied to the storage grant. This is the only call site of
     * getData.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case FILE_CODE:
                getData();
                break;
        }
    }

    /**
     * The FILE_CODE branch takes no action, so a denial leaves the details unloaded and the screen
     * otherwise unchanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        StringBuffer sb = new StringBuffer();
        for (String perm : perms) {
            sb.append(perm);
            sb.append("\n");
        }
        sb.replace(sb.length() - 2, sb.length(), "");
        switch (requestCode) {
            case FILE_CODE:
                break;

        }
    }

    /**
     * Stops the image polling loops and the countdown once the activity is gone. handler and
     * handler2 exist only after a download has responded, which is why each is checked first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!EmptyUtils.isEmpty(handler))
            handler.removeMessages(100);
        if (!EmptyUtils.isEmpty(handler2))
            handler2.removeMessages(200);
        if (!EmptyUtils.isEmpty(handler3)) {
            handler3.removeCallbacks(runnable);
        }
    }
}
