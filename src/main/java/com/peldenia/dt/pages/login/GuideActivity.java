/*
 * Full-screen guide screen that closes on any tap and records in preferences that it has been
 * shown. The base activity builds the screen from setMyContentView, and setMyActionBarView returns
 * null, so no action bar view is supplied.
 */
package com.peldenia.dt.pages.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;

import dt.peldenia.com.basemodule.util.PrefUtils;

/**
 * 功能描述：<br>
 * 引导页面
 */

public class GuideActivity extends BaseDtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No-title and fullscreen are set before super.onCreate because window features must be
        // requested before content is added. The findViewById that follows relies on
        // super.onCreate having installed the guide layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.gui_main);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        // The guide is marked as shown; a tap anywhere on it closes it.
        PrefUtils.putBoolean(this,"isFirstRun_guide", false);
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    protected View setMyContentView() {
        return this.getLayoutInflater().inflate(R.layout.guide,
                null);
    }
}
