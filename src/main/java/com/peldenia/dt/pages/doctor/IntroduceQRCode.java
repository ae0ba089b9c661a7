/*
 * A fixed screen that shows the introduce_qrcode layout under the "介绍患者" title; it reads no extras
 * and loads no data.
 */
package com.peldenia.dt.pages.doctor;

import android.os.Bundle;
import android.view.View;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class IntroduceQRCode extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyActionBarTitle("介绍患者");
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_introduce_qrcode, null);
    }
}
