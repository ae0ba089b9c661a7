/*
 * Displays a three-stage progress screen for one device (Bluetooth connection, receiving data,
 * uploading data), updated by the text of MsgType events. A self-reposting handler ticks once a
 * second from a 60-second count and shows connection failure if no connection success has arrived
 * when it hits zero; a second handler, created when receiving starts, does the same for receiving.
 * Any failure, or upload success, sets dataUp, which is what lets the scan button open the scan
 * page and finish this one. onDestroy unregisters from EventBus and clears both handlers' queues.
 */
package com.peldenia.dt.new_virus.data_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.event_msg.MsgType;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 数据上传页面
 */
public class DataUpActivity extends AppCompatActivity {


    /**
     * Connection countdown ticker; it reposts itself every tick, so it keeps running until its
     * messages are removed in onDestroy.
     */
    private Handler handler;
    /**
     * Receive countdown ticker; stays null until the first receive-start event.
     */
    private Handler handler2;


    @BindView(R.id.tv_scan)
    TextView tvScan;

    private final int REQUEST_QRCODE = 1010;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.tv_quan)
    TextView tvQuan;
    @BindView(R.id.tv_quan2)
    TextView tvQuan2;
    @BindView(R.id.img2)
    ImageView img2;
    @BindView(R.id.tv_quan3)
    TextView tvQuan3;
    @BindView(R.id.img3)
    ImageView img3;
    @BindView(R.id.tv_tv)
    TextView tvTv;
    @BindView(R.id.img_dian1)
    ImageView imgDian1;
    @BindView(R.id.img_dian2)
    ImageView imgDian2;
    /**
     * Gates the scan button; set after any stage fails or after upload succeeds.
     */
    private boolean dataUp = false;
    /**
     * Set on connection success, which stops the connection timeout from showing failure.
     */
    private boolean blueToothConnect = false;
    /**
     * Set when receiving completes or upload succeeds; stops the receive timeout and makes later
     * connect-start events be ignored.
     */
    private boolean dataReceive = false;

    /**
     * Seconds left before the connection is treated as failed.
     */
    private int time = 60;
    /**
     * Seconds left for receiving, reset to 60 on each receive-start event.
     */
    private int dataTime = 60;
    /**
     * Used as the Message what code for handler2, not as a duration.
     */
    private int DATATIME = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_up);
        ButterKnife.bind(this);
        initBar();
        EventBus.getDefault().register(this);

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diallPhone("4000000000");
            }
        });

        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until dataUp is set.
                if (dataUp) {
                    customScan();
                }
            }
        });


        // Ticks once a second; marks the Bluetooth connection as failed when the countdown runs out
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Decrements on every tick even after success; starting at 60 it reaches 0 after
                // 60 ticks and then goes negative, so the failure check can match only once.
                time = time - 1;
                Log.e("时间", time + "");
                if (!blueToothConnect) {
                    if (time == 0) {
                        // If another stage already failed or finished, the connection failure
                        // display is skipped.
                        if (!dataUp) {
                            tvQuan.setTextColor(getResources().getColor(R.color.red));
                            tvQuan.setText("连接蓝牙失败");
                            img.setImageResource(R.mipmap.quan_loss);
                            tvScan.setTextColor(getResources().getColor(R.color.white));
                            tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
                            dataUp = true;
                            tvTv.setVisibility(View.VISIBLE);
                            tvTv.setText("操作失败,请重新扫码");
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        };
        // First tick after one second, so failure shows about 60 seconds after onCreate.
        handler.sendEmptyMessageDelayed(100, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("数据同步");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeMessages(100);
        handler.removeCallbacksAndMessages(null);

        // handler2 exists only if a receive-start event arrived.
        if (!EmptyUtils.isEmpty(handler2)) {
            handler2.removeMessages(DATATIME);
            handler2.removeCallbacksAndMessages(null);
        }
    }




    @Subscribe
    public void onEventMainThread(MsgType msg) {
        String content = msg.getS();
        Log.e("扫描状态222", content + "kk");
        // Ignored once receiving has completed.
        if (content.equals("开始连接蓝牙") && !dataReceive) {
            // The connecting display is shown only while more than one second of the countdown
            // remains.
            if (time > 1) {
                tvQuan.setText("连接蓝牙中...");
                tvScan.setTextColor(getResources().getColor(R.color.gray_13));
                tvScan.setBackgroundResource(R.drawable.bg_gray12_5dp);
            }
        } else if (content.equals("蓝牙连接成功")) {
            tvQuan.setText("蓝牙连接成功");
            tvQuan.setTextColor(getResources().getColor(R.color.blue2));
            img.setImageResource(R.mipmap.quan_sucess);
            imgDian1.setImageResource(R.mipmap.dian_ok);
            blueToothConnect = true;

        } else if (content.equals("开始接收数据")) {

            tvQuan2.setText("接收数据中...");
            tvQuan2.setTextColor(getResources().getColor(R.color.blue2));
            img2.setImageResource(R.mipmap.quan_start);

            // Each start of receiving resets the countdown to 60, stops the old handler2 and
            // replaces the reference.
            dataTime = 60;
            if (!EmptyUtils.isEmpty(handler2)) {
                handler2.removeCallbacksAndMessages(null);
            }
            handler2 = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Same countdown as the connection ticker: 60 ticks bring dataTime to 0 and
                    // trigger the failure display once.
                    dataTime = dataTime - 1;
                    Log.e("时间", dataTime + "");
                    if (!dataReceive) {
                        if (dataTime == 0) {
                                tvQuan2.setTextColor(getResources().getColor(R.color.red));
                                tvQuan2.setText("接收数据失败");
                                img2.setImageResource(R.mipmap.quan_loss);
                                tvScan.setTextColor(getResources().getColor(R.color.white));
                                tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
                                dataUp = true;
                                tvTv.setVisibility(View.VISIBLE);
                                tvTv.setText("操作失败,请重新扫码");

                        }
                    }
                    // Reposts through the field, which always points at the handler created by the
                    // latest receive-start.
                    handler2.sendEmptyMessageDelayed(DATATIME, 1000);
                }
            };
            handler2.sendEmptyMessageDelayed(DATATIME, 1000);
        } else if (content.equals("接收数据完成")) {
            tvQuan2.setText("接收数据成功");
            img2.setImageResource(R.mipmap.quan_sucess);
            // Stops the receive timeout from marking this stage failed.
            dataReceive = true;
        } else if (content.equals("开始上传数据")) {
            tvQuan3.setText("上传数据中...");
            tvQuan3.setTextColor(getResources().getColor(R.color.blue2));
            img3.setImageResource(R.mipmap.quan_start);
        } else if (content.equals("数据上传成功")) {
            tvQuan3.setText("数据上传成功");
            img3.setImageResource(R.mipmap.quan_sucess);


            imgDian2.setImageResource(R.mipmap.dian_ok);
            imgDian1.setImageResource(R.mipmap.dian_ok);

            // Upload success also sets the receive stage to success, so all stages read as done
            // whichever earlier events arrived.
            tvQuan2.setText("接收数据成功");
            tvQuan2.setTextColor(getResources().getColor(R.color.blue2));
            img2.setImageResource(R.mipmap.quan_sucess);
            dataReceive = true;

            tvScan.setTextColor(getResources().getColor(R.color.white));
            tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
            dataUp = true;
            tvTv.setVisibility(View.VISIBLE);
            tvTv.setText("操作完成,请扫描其他设备");
        } else if (content.equals("数据上传失败")) {
            tvQuan3.setText("上传数据失败");
            tvQuan3.setTextColor(getResources().getColor(R.color.red));
            img3.setImageResource(R.mipmap.quan_loss);
            tvScan.setTextColor(getResources().getColor(R.color.white));
            tvScan.setBackgroundResource(R.drawable.big_dialog_blue_5dp);
            // Upload failure unlocks the scan button for a retry.
            dataUp = true;
            tvTv.setVisibility(View.VISIBLE);
            tvTv.setText("操作失败,请重新扫码");
        }

        Log.e("扫描Type改变", content + "看看");
    }


    /**
     * 拨打电话
     */
    public void diallPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Finishes this page after opening the scan page, so back does not return here.
     */
    public void customScan() {
        startActivity(new Intent(this, TestScanActivity.class));
        finish();
    }


}
