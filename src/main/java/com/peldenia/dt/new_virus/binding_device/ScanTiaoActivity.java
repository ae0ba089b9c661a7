/*
 * Two-step scanning screen: first a barcode, whose text is saved as patientNo, then a device QR
 * code, which is posted on the default EventBus as a MsgMainActivity. The prompt text in tv
 * doubles as the step state, so each Enter reads it to decide which step the entered text belongs
 * to. A MsgType event with the text 绑定成功 resets the screen to the barcode step. A voice clip goes
 * with each prompt, and the screen is kept on while the activity is shown.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.peldenia.dt.new_virus.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScanTiaoActivity extends AppCompatActivity {

    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.tv)
    TextView tv;

    @BindView(R.id.ed)
    EditText ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防止息屏防暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_tiao);
        ButterKnife.bind(this);
        initBar();
        showSound(R.raw.s_tiao);
        EventBus.getDefault().register(this);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e("扫描条形码44", "" + ed.getText().toString());
                        // These comparisons must match the exact prompt strings set below and in
                        // onEventMainThread; changing one without the others leaves no branch
                        // matching. After the second step, tv shows the success message, so
                        // further Enter presses match neither branch and are swallowed until the
                        // reset event.
                        if (tv.getText().toString().equals("请扫描条形码")) {
                            Log.e("---------------", ed.getText().toString());
                            FileUtils.writeFileData(ScanTiaoActivity.this, "patientNo", ed.getText().toString());
                            img.setImageResource(R.mipmap.scan_code2);
                            tv.setText("请扫描设备二维码");
                            // The field is cleared so the QR code is not appended to the barcode
                            // text.
                            ed.setText("");
                            showSound(R.raw.s_code);
                        } else if (tv.getText().toString().equals("请扫描设备二维码")) {
                            Log.e("---------------", ed.getText().toString());
                            // The value 未开始绑定 is written under the key 开始绑定 before posting. Unlike
                            // in the first step, ed is not cleared here, so it keeps the QR text
                            // until the reset event.
                            FileUtils.writeFileData(ScanTiaoActivity.this, "开始绑定", "未开始绑定");
                            EventBus.getDefault().post(new MsgMainActivity(ed.getText().toString()));
                            img.setImageResource(R.mipmap.bangding_succes);
                            tv.setText("扫描成功\n请跳转扫描条形码后\n再按设备电源按钮");
                            showSound(R.raw.sucsses);//扫描成功后提示
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * No threadMode is given, so this runs on the posting thread. Any text other than 绑定成功 is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(MsgType event) {
        String s = event.getS();
        Log.e("扫描状态222", s + "kk");
        if (s.equals("绑定成功")) {
            img.setImageResource(R.mipmap.scan_tiao);
            tv.setText("请扫描条形码");
            ed.setText("");
            showSound(R.raw.s_tiao);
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
                ScanTiaoActivity.this.onBackPressed();
            }
        });
    }


    /**
     * Each call creates its own MediaPlayer from the raw resource and releases it when playback
     * completes, so prompts that overlap play as separate players.
     */
    protected void showSound(int id) {//播放音频
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), id);
        mediaPlayer.setVolume(5, 5);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

}
