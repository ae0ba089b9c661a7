/*
 * Handles decoded results from the ZXing-based CaptureActivity. Text starting with "NCP" is
 * treated as a device ID. It is posted over EventBus and, depending on the static
 * MainActivity.SCANTYPE, opens the data-upload or device-binding screen. Any other text is sent
 * with the login token to a server endpoint through a shared Volley queue. A reply naming a doctor
 * opens the doctor page, while each failed or unrecognised reply shows a toast and resumes
 * scanning after 100 ms. Requests carry the class name as tag so onDestroy can cancel pending
 * ones.
 */
package com.peldenia.dt.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.Result;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.new_virus.binding_device.DoBindingDeviceActivity;
import com.peldenia.dt.new_virus.data_up.DataUpActivity;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import dt.peldenia.com.basemodule.util.NetworkUtil;
import com.zxing.scan.CaptureActivity;

import dt.peldenia.com.basemodule.request.VolleyErrorHelper;
import dt.peldenia.com.basemodule.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeActivity extends CaptureActivity {
    /**
     * Also used as the request tag, so cancelAll in onDestroy only touches requests tagged by this
     * class.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Static, so one queue is created lazily on first use with that activity as context and reused
     * by later scans and instances.
     */
    private static RequestQueue requestQueue;
    private static final int REQ_CODE_ADD_DOCTOR = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        super.handleDecode(rawResult, bundle);
        Log.e("扫描二维码", "rawResult=" + rawResult.getText());
        // Example: "NCP0012" passes, substring(0,3) logs "NCP", and the full text is both posted
        // and passed on as the device ID. Empty text falls to handleScanQrCode, which rejects it
        // after the network check.
        if(!EmptyUtils.isEmpty(rawResult.getText())&&rawResult.getText().startsWith("NCP")){
            Log.e("扫描二维码连蓝牙", "rawResult=" + rawResult.getText().substring(0,3));
            EventBus.getDefault().post(new MsgMainActivity(rawResult.getText()));
            // For a SCANTYPE matching neither branch, the event is still posted and the screen
            // just closes.
            if(MainActivity.SCANTYPE.equals("ScanDeviceActivity")){
                startActivity(new Intent(this, DataUpActivity.class));
            }else if(MainActivity.SCANTYPE.equals("BindingDeviceActivity")){
                startActivity(new Intent(this, DoBindingDeviceActivity.class).putExtra("设备ID", rawResult.getText()));
            }
            finish();
        }else {
            handleScanQrCode(rawResult.getText());
        }
    }

    /**
     * 扫描二维码交互
     */
    private void handleScanQrCode(String url) {
        // Offline scans stop here without sending anything or restarting the preview.
        if (!NetworkUtil.isNetWorkAvailable(this)) {
            ToastUtils.makeTextOnceShow(this, "亲，你的网络断了，请连接后重试！");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.makeTextOnceShow(this, "无法识别，请扫描正确的乐乐医二维码！");
            restartPreviewAfterDelay(100);
            return;
        }
        // Uri.encode escapes the scanned text, e.g. "a&b=c" becomes "a%26b%3Dc", so the whole code
        // travels as the single url parameter instead of splitting the query.
        String doUrl = Config.getWeixinBaseUrl() + "lelewx/ptqr/qrcodeparam?token=" + CacheManager.getInstance().getLoginUser().getToken() + "&url=" + Uri.encode(url);
        StringRequest request = new StringRequest(Request.Method.GET, doUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String code = json.getString("code");
                        // Only "000" counts as success; any other code shows the server's msg
                        // field.
                        if ("000".equals(code)) {
                            JSONObject object = json.getJSONObject("data");
                            String type = object.getString("type");
                            if ("doctor".equals(type)) {
                                // 加医生处理逻辑，跳转到医生信息页
                                Intent intent = new Intent(ScanCodeActivity.this, DoctorInfoActivity_.class);
                                intent.putExtra("doctorUserId", object.getString("doctorUserId"));
                                // The doctor page gets the ID from data, and the scanner closes
                                // right after starting it.
                                startActivityForResult(intent, REQ_CODE_ADD_DOCTOR);
                                finish();
                            } else {
                                //其他处理待定
                                ToastUtils.makeTextOnceShow(ScanCodeActivity.this, "无法识别，请扫描正确的乐乐医二维码！");
                                restartPreviewAfterDelay(100);
                            }
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.makeTextOnceShow(ScanCodeActivity.this, msg);
                            restartPreviewAfterDelay(100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.makeTextOnceShow(ScanCodeActivity.this, "无法识别，请扫描正确的乐乐医二维码！");
                        restartPreviewAfterDelay(100);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        ToastUtils.makeTextOnceShow(ScanCodeActivity.this, "无法识别，请扫描正确的乐乐医二维码！");
                        restartPreviewAfterDelay(100);
                    }
                } else {
                    ToastUtils.makeTextOnceShow(ScanCodeActivity.this, "无法识别，请扫描正确的乐乐医二维码！");
                    restartPreviewAfterDelay(100);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // VolleyErrorHelper turns the network or HTTP failure into user-facing text.
                String message = VolleyErrorHelper.getMessage(volleyError, ScanCodeActivity.this);
                ToastUtils.makeTextOnceShow(ScanCodeActivity.this, message);
                restartPreviewAfterDelay(100);
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        request.setTag(TAG);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null until some scan has reached the queue setup, so cancelling is skipped
        // otherwise.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

}
