/*
 * Binding screen that takes a code entered into ed2, posts it on the default EventBus as a
 * MsgMainActivity, and shows a success image and message. It then waits for a MsgType event and
 * closes when that event's text is 绑定成功. The subscription is registered in onCreate and removed in
 * onDestroy, so events are only received while the activity exists.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.event_msg.MsgType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScanCode2Activity extends AppCompatActivity {    //绑定设备

    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.tv)
    TextView tv;

    @BindView(R.id.ed2)
    EditText ed2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code2);
        ButterKnife.bind(this);
        initBar();
        EventBus.getDefault().register(this);
        ed2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down of an Enter key submits the code. IME actions with a null
                // event, and the matching key-up, return false and are left to default handling.
                if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e("扫描二维码44", "" + ed2.getText().toString());
                        // The success image and text are shown as soon as the code is posted,
                        // before any MsgType reply arrives.
                        EventBus.getDefault().post(new MsgMainActivity(ed2.getText().toString()));
                        img.setImageResource(R.mipmap.bangding_succes);
                        tv.setText("绑定成功正在\n自动跳转");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * No threadMode is given, so EventBus calls this on the thread that posted the MsgType,
     * whatever the method name suggests.
     */
    @Subscribe
    public void onEventMainThread(MsgType event) {
        String s = event.getS();
        Log.e("扫描状态222", s + "kk");
        if (s.equals("绑定成功")) {
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("新冠检测");
        //UI:bar返回键的监听
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ScanCode2Activity.this.onBackPressed();
            }
        });
    }

}
