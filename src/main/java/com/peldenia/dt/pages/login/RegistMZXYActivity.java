/*
 * Shows the user agreement: a fixed layout under the action bar title 用户协议, with no other
 * behaviour.
 */
package com.peldenia.dt.pages.login;

import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 用户协议
 */
public class RegistMZXYActivity extends BaseActionBarActivity {

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_regist_mzxy, getMyRootView(), false);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("用户协议");
    }
}
