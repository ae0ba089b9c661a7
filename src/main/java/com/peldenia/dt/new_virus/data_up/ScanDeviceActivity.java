/*
 * Entry page for data sync: the scan button turns Bluetooth on if it is off, otherwise tags
 * MainActivity.SCANTYPE with this page's name and opens the scan page. While Bluetooth is turning
 * on, a MsgOPenBluetooth event of the opening type shows a popup that the user cannot dismiss; an
 * event of any other type closes it and, if this page is in the foreground, goes on to the scan
 * page. internetOfThingsActivity records foreground state between onResume and onPause.
 */
package com.peldenia.dt.new_virus.data_up;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.event_msg.MsgOPenBluetooth;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.PopWindowUtils;
import com.peldenia.dt.pages.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 数据同步页面
 */
public class ScanDeviceActivity extends AppCompatActivity {

    @BindView(R.id.tv_scan)
    TextView tvScan;

    private final int REQUEST_QRCODE = 1010;


    /**
     * True only between onResume and onPause.
     */
    private boolean internetOfThingsActivity=false;

    BluetoothAdapter bluetoothAdapter;

    PopupWindow popupWindowOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        ButterKnife.bind(this);
        initBar();
        EventBus.getDefault().register(this);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bluetoothAdapter is assigned later in onCreate, but clicks arrive only after
                // onCreate returns.
                Log.e("蓝牙状态", bluetoothAdapter.isEnabled() + "");
                if(!bluetoothAdapter.isEnabled()){
                    // enable() returns before Bluetooth is on; scanning then waits for the
                    // Bluetooth event instead of this click.
                    bluetoothAdapter.enable();
                }else {
                    MainActivity.SCANTYPE="ScanDeviceActivity";
                    customScan();
                }
            }
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();

        internetOfThingsActivity=true;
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



    public void customScan() {
        // Finishing here means back from the scan page does not return to this page.
        startActivity(new Intent(this, TestScanActivity.class));
        finish();
    }


    @Subscribe
    public void onEventMainThread(MsgOPenBluetooth msg) {
        Log.e("蓝牙状态哈哈", msg.getType() + "kk");
        // Every type other than the opening one is handled as opening finished.
        if(msg.getType().equals("正在打开")){
            popupWindowOpen = PopWindowUtils.showCENTERNotDismiss(this, R.layout.pop_open);
        }else {
            // Closes the popup shown by the earlier opening event.
            popupWindowOpen.dismiss();
            // Only continue to scanning while this page is in the foreground
            if(internetOfThingsActivity){
                MainActivity.SCANTYPE="ScanDeviceActivity";
                customScan();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        internetOfThingsActivity=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
