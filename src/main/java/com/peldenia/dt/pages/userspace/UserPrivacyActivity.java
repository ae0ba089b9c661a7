/*
 * Shows the privacy policy: a fixed layout titled 隐私政策 under the action bar, and nothing else.
 */
package com.peldenia.dt.pages.userspace;

import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 隐私政策
 */
public class UserPrivacyActivity extends BaseActionBarActivity {

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_user_privacy, getMyRootView(), false);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("隐私政策");
    }
}
