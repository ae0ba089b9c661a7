/*
 * Shows the progress of binding a scanned device to the stored card number, driven by MsgType
 * events from the default EventBus and by a one-second countdown. The device ID comes from the
 * launching Intent, and the card number comes from the "patientNo" value saved before the scan.
 * Each event, or the timeout, rewrites the status text and the single action button. The button's
 * label then decides what a tap does: scan again, start another binding, or post a MsgMainActivity
 * asking to rebind.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.event_msg.MsgType;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.new_virus.utils.FileUtils;
import com.peldenia.dt.pages.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DoBindingDeviceActivity extends AppCompatActivity {

    @BindView(R.id.tv_card)
    TextView tvCard;
    @BindView(R.id.tv_devide_id)
    TextView tvDevideId;
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_tv)
    TextView tvTv;
    private Handler handler;
    private Handler handler2;
    private int DATATIME = 200;
    /**
     * Set when a connection event arrives; together with binding, it suppresses the timeout
     * failure.
     */
    private boolean blueToothConnect = false;
    private boolean binding = false;
    /**
     * Seconds left before the connection is treated as failed; the handler takes one off on each
     * tick.
     */
    private int time = 60;//连接倒计时
    private int bindingTime = 60;
    /**
     * Gates the action button: taps do nothing until a timeout or a result event sets it.
     */
    private boolean SCAN = false;
    private final int REQUEST_QRCODE = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_binding_device);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        initBar();
        EventBus.getDefault().register(this);
        if (!EmptyUtils.isEmpty(intent.getStringExtra("设备ID"))) {
            tvDevideId.setText("设备ID：" + intent.getStringExtra("设备ID"));
        }
        tvCard.setText("就诊卡号：" + FileUtils.readFileData(this, "patientNo"));

        // Ticks once a second and reschedules itself on every message until onDestroy removes the
        // messages. time keeps falling past zero, so the failure screen appears only on the tick
        // where it equals 0; starting from 60, that is about 60 seconds after onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                time = time - 1;
                Log.e("时间", "" + time);
                if (!blueToothConnect && time == 0 && !binding) {
                    tvName.setText("蓝牙连接失败");
                    tvTv.setVisibility(View.VISIBLE);
                    tvTv.setText("请重新扫描设备二维码进行连接");
                    tvScan.setTextColor(getResources().getColor(R.color.white));
                    tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
                    SCAN = true;
                    tvScan.setText("重新扫描");
                }
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        };

        handler.sendEmptyMessageDelayed(100, 1000);


        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SCAN) {
                    // The action is chosen by the button's current label, so the texts set in the
                    // handlers below must match these exactly.
                    if (tvScan.getText().toString().equals("重新扫描")) {
                        MainActivity.SCANTYPE = "BindingDeviceActivity";
                        // Clearing the shared device name here, and on each other exit, lets the
                        // next scan start without a remembered device.
                        MainActivity.BleBlueToothName = "";
                        customScan();
                    } else if (tvScan.getText().toString().equals("绑定下一个")) {
                        MainActivity.BleBlueToothName = "";
                        startActivity(new Intent(DoBindingDeviceActivity.this, BindingDeviceActivity.class));
                        finish();

                    } else if (tvScan.getText().toString().equals("重新绑定")) {
                        MainActivity.BleBlueToothName = "";
                        // Stays on this screen; whatever handles MsgMainActivity does the
                        // rebinding.
                        EventBus.getDefault().post(new MsgMainActivity("重新绑定"));
                    }
                }
            }
        });

    }


    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("设备绑定");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.BleBlueToothName = "";
                onBackPressed();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing pending messages stops the self-rescheduling countdown from touching views
        // after the screen is gone.
        handler.removeMessages(100);
        handler.removeCallbacksAndMessages(null);
        if (!EmptyUtils.isEmpty(handler2)) {
            handler2.removeMessages(DATATIME);
            handler2.removeCallbacksAndMessages(null);
        }
    }


    @Subscribe
    public void onEventMainThread(final MsgType m) {
        final String content = m.getS();
        Log.e("扫描状态222", content + "kk");
        // Connection success greys the button and relabels it but leaves SCAN unchanged, so the
        // button stays inert unless the timeout already enabled it.
        if (content.equals("蓝牙连接成功")) {
            tvName.setText("蓝牙连接成功");
            tvTv.setVisibility(View.VISIBLE);
            tvTv.setText("按下设备电源键完成绑定");
            // Records under the "开始绑定" key that binding has not started yet.
            FileUtils.writeFileData(this, "开始绑定", "未开始绑定");
            blueToothConnect = true;
            tvScan.setText("绑定下一个");
            tvScan.setTextColor(getResources().getColor(R.color.gray_13));
            tvScan.setBackgroundResource(R.drawable.bg_gray12_5dp);

        } else if (content.equals("绑定成功")) {
            tvName.setText("绑定成功！");
            // Marks the binding as done, so the timeout check no longer shows the failure screen.
            binding = true;
            tvScan.setTextColor(getResources().getColor(R.color.white));
            tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
            tvScan.setText("绑定下一个");
            tvTv.setVisibility(View.INVISIBLE);
            SCAN = true;
            MainActivity.BleBlueToothName = "";
        } else if (content.equals("绑定失败")) {
            tvName.setText("绑定失败！");
            tvTv.setText("请确保网络良好，重新绑定");
            tvScan.setTextColor(getResources().getColor(R.color.white));
            tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
            SCAN = true;
            tvScan.setText("重新绑定");
        }
    }


    //强制扫描
    public void customScan() {
        Intent intent = new Intent(DoBindingDeviceActivity.this, TestScanActivity.class);
        startActivity(intent);
        finish();
    }
}
