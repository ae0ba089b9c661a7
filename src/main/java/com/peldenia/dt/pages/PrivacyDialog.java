/*
 * Shows the user-agreement and privacy-policy prompt as an activity whose four text views are
 * bound by ButterKnife and routed through one click handler. The two link views open the agreement
 * or policy page through intentS, passing the page title in a Bundle. The decline view closes the
 * screen and calls the application's release, and the accept view records consent in ACache before
 * closing.
 */
package com.peldenia.dt.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldenia.dt.DTApplication;
import com.peldenia.dt.R;
import com.peldenia.dt.pages.login.RegistMZXYActivity;
import com.peldenia.dt.pages.userspace.UserPrivacyActivity;
import com.peldenia.dt.utils.ACache;

/**
 * 隐私政策和用户协议
 */
public class PrivacyDialog extends AppCompatActivity {
    @BindView(R.id.dialog_service)
    TextView dialogService;
    @BindView(R.id.dialog_privacy)
    TextView dialogPrivacy;
    @BindView(R.id.dialog_no)
    TextView dialogNo;
    @BindView(R.id.dialog_yes)
    TextView dialogYes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog);
        // Must follow setContentView, since the bound views are looked up in the inflated layout.
        ButterKnife.bind(this);

    }

    @OnClick({R.id.dialog_service, R.id.dialog_privacy, R.id.dialog_no, R.id.dialog_yes})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            /**
             * 用户协议
             */
            case R.id.dialog_service:
                Bundle userAgresmentBundle = new Bundle();
                userAgresmentBundle.putString(
                        "TITLE", "用户协议");
                intentS(this, RegistMZXYActivity.class,
                        userAgresmentBundle);
                break;
            /**
             * 隐私政策
             */
            case R.id.dialog_privacy:
                Bundle userPrivacyBundle = new Bundle();
                userPrivacyBundle.putString(
                        "TITLE", "隐私政策");
                intentS(this, UserPrivacyActivity.class,
                        userPrivacyBundle);
                break;
            case R.id.dialog_no:
                finish();
                // finish only schedules closing, so release still runs right after it.
                DTApplication.getInstance().release();
                break;
            case R.id.dialog_yes:
                // Records consent as the string "1" under the key privacy_status before the screen
                // closes.
                ACache.get(this).put("privacy_status","1");
                finish();
                break;
        }
    }

    /**
     * activity 跳转
     *
     * @param act 当前的activity
     * @param cla 跳转到的class
     * @param bun 跳转时传的参数
     */
    private void intentS(Activity act, Class cla, Bundle bun) {
        Intent intent = new Intent(act, cla);
        // A null bundle is allowed; the target then starts with no extras.
        if (bun != null) {
            intent.putExtras(bun);
        }
        startActivity(intent);
    }
}
