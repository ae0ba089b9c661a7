/*
 * Shows the activity_new_virus_test layout under a bar titled 新冠检测, whose navigation button acts
 * like the system back key; nothing else happens on this screen.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;

public class NewVirusTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_virus_test);
        initBar();
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("新冠检测");
        //UI:bar返回键的监听
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to the GrowingIO agent before the activity goes back.
                VdsAgent.onClick(this, v);
                NewVirusTestActivity.this.onBackPressed();
            }
        });
    }
}
