/*
 * Validates three password fields and, when they pass, sends MD5 digests of them to the server to
 * change the password. Tapping the action bar's right text calls requestSever, which reads the
 * fields into old, news and sure; httpModifyPassword then reads those same fields to build the
 * request. A loading view covers the request. A success code closes the screen.
 */
package com.peldenia.dt.pages.userspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.IsUpdateEntity;
import com.peldenia.dt.utils.MD5Util;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActionBarActivity {

    /**
     * Last values read from the old, new and confirm edit texts. requestSever sets them before
     * httpModifyPassword reads them, so the request always uses the input that was just validated.
     */
    private String old;
    private String news;
    private String sure;

    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.change_password_activity, null);
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("修改密码");
        //设置右边文字显示
        showMyRightText();
        setMyTextViewRight("确认");
        
    }

    /**
     * Tapping the right "确认" text is the only trigger for validation and the request.
     */
    @Override
    public void clickMyTextViewRight() {
        requestSever();
    }

    /**
     * 请求服务器，修改密码
     */
    private boolean requestSever() {
        // The checks run in a fixed order: old, then new, then confirm, then match, then reuse of
        // the old password. The first failing check shows its toast and returns false, so the user
        // sees one message at a time and no request is sent.
        old = ((EditText) findViewById(R.id.old_edit)).getText().toString();
        news = ((EditText) findViewById(R.id.new_edit)).getText().toString();
        sure = ((EditText) findViewById(R.id.sure_edit)).getText().toString();
        if (TextUtils.isEmpty(old)) {
            showToast("原密码为空，请输入密码", Toast.LENGTH_SHORT);
            return false;
        }
        // 原密码验证6位
        if ((old.length() < 6) && (!TextUtils.isEmpty(old))) {
            showToast("原密码长度必须大于6位", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(news)) {
            showToast("请输入新的密码", Toast.LENGTH_SHORT);
            return false;
        }
        // 新密码验证6位
        if ((news.length() < 6) && (!TextUtils.isEmpty(news))) {
            showToast("新密码长度必须大于6位", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(sure)) {
            showToast("请输入确认密码", Toast.LENGTH_SHORT);
            return false;
        }

        if (sure.length() < 6) {
            showToast("确认密码长度必须大于6位", Toast.LENGTH_SHORT);
            return false;
        }

        // New and confirm must be identical. Because of this, the next check only needs to compare
        // old with new.
        if (!news.toString().equals(sure.toString())) {
            showToast("两次输入密码不一致", Toast.LENGTH_SHORT);
            return false;
        }
        // Rejects a new password equal to the old one. Example: old "abc123", new and confirm
        // "abc123" gives the duplicate toast.
        if (old.toString().equals(news.toString()) && old.toString().equals(sure.toString())) {
            showToast("新密码不能和旧密码重复", Toast.LENGTH_SHORT);
            return false;
        }
        MD5Util.MD5(old);
        //请求网络
        httpModifyPassword();
        return true;
    }

    private void httpModifyPassword() {
        Map<String, String> params = new HashMap<>();
        // Each password is sent as the upper-cased MD5Util.MD5 result. The fields must already
        // hold the validated input.
        params.put("oldpwd", MD5Util.MD5(old).toUpperCase());
        params.put("newpwd", MD5Util.MD5(news).toUpperCase());
        params.put("sureppwd", MD5Util.MD5(sure).toUpperCase());
        // Posts to the puser endpoint with service id "modifypwd". onStart and onFinish bracket
        // the request with the loading view.
        httpPost(Config.getServerUrlPrefix() + "/app/v1/puser", "modifypwd", params, IsUpdateEntity.class, new HttpResponseHandler<ResponseParams<IsUpdateEntity>>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String responseString, ResponseParams<IsUpdateEntity> responseObject) {
                super.onSuccess(responseString, responseObject);
                // A response code of "000" means success: a toast is shown and finish() closes the
                // screen. Any other code shows the server's message.
                if ("000".equals(responseObject.getCode())) {
                    showToast("修改成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    showToast(responseObject.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Failures only go to the base handler; this screen adds no message of its own.
                super.onFailure(error);
            }
        });
    }
}
