/*
 * Collects a patient card number and an address, then opens the QR scanner to start device
 * binding. The address field is filled in two ways: from a saved MyAddress record when the
 * location icon is tapped, or from MyAddress objects delivered through the default EventBus. A
 * MsgTiao event can fill the card number after a scan started from the scan icon. The activity
 * registers with EventBus in onStart, and onDestroy unregisters it and detaches the location
 * listener. Before the main scan it saves the card number under "patientNo", sets
 * MainActivity.SCANTYPE, then finishes so the scanner replaces this screen.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.bean.MyAddress;
import com.peldenia.dt.new_virus.event_msg.MsgTiao;
import com.peldenia.dt.new_virus.location.LocationUtils;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.new_virus.utils.FileUtils;
import com.peldenia.dt.pages.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindingDeviceActivity extends AppCompatActivity {
    @BindView(R.id.ed_ID)
    EditText edID;
    @BindView(R.id.img_location)
    ImageView imgLocation;
    @BindView(R.id.ed_adrees)
    EditText edAdrees;
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.img_scan)
    ImageView imgScan;

    BluetoothAdapter bluetoothAdapter;
    private LocationUtils locationUtil;

    /**
     * Stays null until the first onStart, and stays set after that, so later onStart calls do not
     * register this activity a second time.
     */
    EventBus eventBus;
    private final int REQUEST_QRCODE = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        ButterKnife.bind(this);
        initBar();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Shared LocationUtils instance; onResume fetches it again and onDestroy detaches its
        // update listener.
        locationUtil = LocationUtils.getInstance(this);
        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the address saved under the "MyAddress" key; if nothing usable comes back,
                // the field is left unchanged.
                MyAddress myAddress = FileUtils.readFileDataAll(BindingDeviceActivity.this, "MyAddress", MyAddress.class);
                if (!EmptyUtils.isEmpty(myAddress)) {
                    // Keeps only the non-empty parts, in order from country down to street
                    // address.
                    List<String> list = new ArrayList<>();
                    if (!EmptyUtils.isEmpty(myAddress.getCountry())) {
                        list.add(myAddress.getCountry());
                    }
                    if (!EmptyUtils.isEmpty(myAddress.getProvince())) {
                        list.add(myAddress.getProvince());
                    }
                    if (!EmptyUtils.isEmpty(myAddress.getCity())) {
                        list.add(myAddress.getCity());
                    }
                    if (!EmptyUtils.isEmpty(myAddress.getLocality())) {
                        list.add(myAddress.getLocality());
                    }
                    if (!EmptyUtils.isEmpty(myAddress.getAddress())) {
                        list.add(myAddress.getAddress());
                    }

                    // Joins the parts with no separator and writes the field only on the last
                    // pass, so an empty list leaves the field untouched; parts "A", "B", "C" give
                    // "ABC".
                    String s = "";
                    for (int i = 0; i <= list.size() - 1; i++) {
                        s = s + list.get(i);
                        if (i == list.size() - 1) {
                            edAdrees.setText(s);
                        }
                    }
                }
            }
        });

        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order (card number, then address, then Bluetooth), so only the
                // first problem is reported.
                if (EmptyUtils.isEmpty(edID.getText().toString())) {
                    Toast.makeText(BindingDeviceActivity.this, "就诊卡号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (EmptyUtils.isEmpty(edAdrees.getText().toString())) {
                        Toast.makeText(BindingDeviceActivity.this, "地址不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        // When Bluetooth is off, this tap only asks the adapter to turn on;
                        // nothing is saved, and the user must tap again to scan.
                        if (!bluetoothAdapter.isEnabled()) {
                            //打开蓝牙
                            bluetoothAdapter.enable();
                        } else {
                            // The next binding screen reads this saved card number back under the
                            // same key.
                            FileUtils.writeFileData(BindingDeviceActivity.this, "patientNo", edID.getText().toString());
                            // Shared static flag telling the scan flow that it was launched from
                            // binding.
                            MainActivity.SCANTYPE = "BindingDeviceActivity";
                            customScan();
                        }

                    }

                }
            }
        });
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanner without closing this screen, so a scanned ID can come back
                // through MsgTiao.
                customScanTiao();
            }
        });
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("新冠检测");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (EmptyUtils.isEmpty(eventBus)) {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        }
        Log.e("定位", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("定位", "onResume");
        locationUtil = LocationUtils.getInstance(this);
    }

    @Subscribe
    public void onEventMainThreadTiao(MsgTiao m) {
        if (!EmptyUtils.isEmpty(m.getId())) {
            edID.setText(m.getId());
        }
    }


    @Subscribe
    public void onEventMainThread(MyAddress myAddress) {

        List<String> list = new ArrayList<>();
        if (!EmptyUtils.isEmpty(myAddress.getCountry())) {
            list.add(myAddress.getCountry());
        }
        if (!EmptyUtils.isEmpty(myAddress.getProvince())) {
            list.add(myAddress.getProvince());
        }
        if (!EmptyUtils.isEmpty(myAddress.getCity())) {
            list.add(myAddress.getCity());
        }
        if (!EmptyUtils.isEmpty(myAddress.getLocality())) {
            list.add(myAddress.getLocality());
        }
        if (!EmptyUtils.isEmpty(myAddress.getAddress())) {
            list.add(myAddress.getAddress());
        }

        String s = "";
        for (int i = 0; i <= list.size() - 1; i++) {
            s = s + list.get(i);
            if (i == list.size() - 1) {
                edAdrees.setText(s);
            }
        }
        Log.e("定位地址", myAddress.getCountry() + "kk");
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tests the touch against the focused view's window bounds with strict comparisons, so a touch
     * on an edge counts as outside. For example, left 100 and width 200 give right 300, and x =
     * 300 hides the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops location updates before dropping the reference.
        if (!EmptyUtils.isEmpty(locationUtil)) {
            locationUtil.removeLocationUpdatesListener();
        }
        locationUtil = null;
        // Unregisters from the same default bus that onStart registered with.
        EventBus.getDefault().unregister(this);


    }

    //强制扫描
    public void customScan() {
        // Calling finish() after launching means the scanner replaces this screen.
        Intent intent = new Intent(BindingDeviceActivity.this, TestScanActivity.class);
        startActivity(intent);
        finish();
    }

    //跳转页面
    public void customScanTiao() {
        Intent intent = new Intent(BindingDeviceActivity.this, TestScanActivity.class);
        startActivity(intent);
    }
}
