/*
 * Hosts the bottom-tab fragments and also links the app to a test device over Bluetooth LE. A
 * device code arriving as a MsgMainActivity event starts a scan for a peripheral with that name;
 * the first match is connected and its notifications are switched on. onDevicePacket then treats a
 * key press as a bind request and a DATA header as the start of a photo, which is uploaded in two
 * server calls. Progress is posted as MsgType events. The selected tab's tag survives recreation.
 */
package com.peldenia.dt.pages;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.norrivia.Norrivia;
import com.norrivia.base.app.RxBus;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.DoctorAddCount;
import com.peldenia.dt.entities.NewDoctorsCountEntity;
import com.peldenia.dt.entities.PatientNewCount;
import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.doctor_circle.DoctorMainFragment;
import com.peldenia.dt.pages.home.BaseHomeTabFragment;
import com.peldenia.dt.pages.home.DTHomeFragmet;
import com.peldenia.dt.pages.home.DTMineFragment;
import com.peldenia.dt.pages.main.i.IMainView;
import com.peldenia.dt.pages.main.impl.MainPresenter;
import com.peldenia.dt.pages.patient.PatientMainFragment;
import com.peldenia.dt.new_virus.ImgService;
import com.peldenia.dt.new_virus.bean.CityBluetoothBean;
import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.binding_device.NewVirusHomeMainActivity;
import com.peldenia.dt.new_virus.data_up.DataReceiveActivity;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.event_msg.MsgOPenBluetooth;
import com.peldenia.dt.new_virus.event_msg.MsgTiao;
import com.peldenia.dt.new_virus.event_msg.MsgType;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.new_virus.utils.FileUtils;

import com.peldenia.dt.app.NotifyIntent;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import dt.peldenia.com.basemodule.base.BaseActivity;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主界面：底部标签（首页、患者、医生圈、学习、我的），应用图标角标，新患者申请数
 */
public class MainActivity extends BaseActivity implements IMainView, BaseHomeTabFragment.HomeTabFragmentDataProvider {

    /** 扫码结果交给谁处理："ScanDeviceActivity" 或 "BindingDeviceActivity"（ScanCodeActivity 读取） */
    public static String SCANTYPE = "";
    /** 当前连接的检测设备蓝牙名 */
    public static String BleBlueToothName = "";

    /** 检测设备的串口透传服务、收发特征及其通知开关 */
    private static final UUID DEVICE_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String ARG_NOTIFY = "notify";
    private static final String ARG_TAB = "tab";
    /**
     * The learning tab is looked up by this tag in find, selectBaseHomeTabFragment and
     * reloadCategories.
     */
    private static final String TAG_LEARN_FRAGMENT = "tag_learn_fragment";

    /**
     * Kept in the order of the addTab calls; the first entry is the default tab.
     */
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Saved in onSaveInstanceState and restored in onCreate.
     */
    private Tab current;
    private MainPresenter presenter;
    private PatientNewCount newpatientfriends;
    /** 学习标签的视频分类 */
    private List<LiveVideoCategory> categories;
    /** 连接着的检测设备及其名字（设备二维码） */
    private BluetoothGatt gatt;
    /**
     * Set when a scan match connects, and used as deviceId when binding and uploading.
     */
    private String deviceName;
    /** 正在接收的数据（检测照片）：总长度，未在接收时为 -1 */
    private int dataLength = -1;
    /**
     * Reused across transfers and cleared at each DATA header.
     */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** 蓝牙打开中、已打开（数据同步页等它再去扫码） */
    private final BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the fallback when the extra is missing, so neither branch runs; off and
            // turning-off states post nothing either.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_TURNING_ON) {
                EventBus.getDefault().post(new MsgOPenBluetooth("正在打开"));
            } else if (state == BluetoothAdapter.STATE_ON) {
                EventBus.getDefault().post(new MsgOPenBluetooth("已打开"));
            }
        }
    };

    /** 扫到名字与设备二维码相同的设备即连接 */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The gatt == null check stops a second connect while scan results are still arriving.
            // The name must match exactly; a device with no name never matches.
            if (gatt == null && !EmptyUtils.isEmpty(BleBlueToothName) && BleBlueToothName.equals(device.getName())) {
                // Scanning is stopped before connecting, so no further matches arrive for this
                // search.
                BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
                deviceName = BleBlueToothName;
                // autoConnect false makes a direct connection attempt. The result comes later
                // through gattCallback, on a Bluetooth thread rather than the UI thread.
                gatt = device.connectGatt(MainActivity.this, false, gattCallback);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Only the connected state is acted on; every other state leaves gatt as it is.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
        }

        /** 打开设备的通知后即算连上 */
        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(DEVICE_SERVICE);
            if (service == null) {
                // Without the expected service the method returns early, so 蓝牙连接成功 is never
                // posted.
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(DEVICE_CHARACTERISTIC);
            // This only turns on delivery inside the phone. The descriptor write below is what
            // asks the device to start sending notifications.
            g.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
            // The reset and the post move to the UI thread, where dataLength is also read. Each
            // new connection therefore starts with no transfer in progress.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataLength = -1;
                    EventBus.getDefault().post(new MsgType("蓝牙连接成功"));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is read here, before switching to the UI thread, because the same
            // characteristic object receives the next notification's bytes.
            final byte[] value = characteristic.getValue();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every packet is handled on the UI thread in the order it arrived, so the
                    // receive state in onDevicePacket is never changed from two threads.
                    onDevicePacket(value);
                }
            });
        }
    };

    /**
     * 点击推送通知时打开主界面，payload 为通知内容
     */
    public static Intent getNotifyIntent(Context context, String data) {
        return new Intent(context, MainActivity.class).putExtra(ARG_NOTIFY, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 每个标签一行：按钮、标记、页面
        addTab(R.id.tab_home, Constants.TAG_HOME_FRAGMENT, DTHomeFragmet.class);
        addTab(R.id.tab_patient, Constants.TAG_PATIENT_MAIN_FRAGMENT, PatientMainFragment.class);
        addTab(R.id.tab_doctor, Constants.TAG_DOCTOR_MAIN_FRAGMENT, DoctorMainFragment.class);
        addTab(R.id.tab_learn, TAG_LEARN_FRAGMENT, BaseHomeTabFragment.class);
        addTab(R.id.tab_mine, Constants.TAG_SPACE_MAIN_FRAGMENT, DTMineFragment.class);
        presenter = new MainPresenter(this);
        // 点通知进来：打开通知指向的页面
        String notify = savedInstanceState == null ? getIntent().getStringExtra(ARG_NOTIFY) : null;
        // If decoding gives null, nothing extra is opened.
        MessageEntity message = notify == null ? null : IMMessageUtil.decodeMessageInfo(notify);
        if (message != null) {
            startActivity(NotifyIntent.getInstance().getIntent(this, message));
        }
        presenter.registerRxBus();
        String tag = savedInstanceState == null ? null : savedInstanceState.getString(ARG_TAB);
        // A missing or unknown saved tag makes find return null, and select then falls back to the
        // first tab.
        select(tag == null ? null : find(tag));
        reloadCategories();
        // Both registrations are undone in onDestroy; without that, events and broadcasts would
        // still reach a destroyed activity.
        EventBus.getDefault().register(this);
        registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(bluetoothState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Stops any scan still running with this callback, so a late match cannot connect
            // after the screen is gone.
            adapter.stopLeScan(scanCallback);
        }
        if (gatt != null) {
            gatt.close();
        }
        super.onDestroy();
    }

    /**
     * 首页检测宫格（"权限"）打开扫码；扫到的医院码 "name=...&id=..." 打开该医院的检测首页；首页扫一扫打开扫码页；
     * 设备二维码 "NCP…" 连接该设备；"重新绑定" 再绑一次连着的设备；其他的码是患者的就诊卡号，交给绑定页
     */
    @Subscribe
    public void onMsgMainActivity(MsgMainActivity msg) {
        // The order of the checks matters. The fixed words and the hospital code are tested before
        // the NCP prefix, and anything else that is not empty falls through to MsgTiao. For
        // example, "NCP01" connects to a device, while "12345" is posted as MsgTiao for the
        // binding page.
        if ("权限".equals(msg.getS())) {
            startActivity(new Intent(this, TestScanActivity.class));
        } else if ("扫一扫".equals(msg.getS())) {
            startActivity(new Intent(this, ScanCodeActivity.class));
        } else if (msg.getS() != null && msg.getS().startsWith("name=") && msg.getS().contains("&id=")) {
            // The whole scanned text, with both name and id, is passed on as the extra.
            startActivity(new Intent(this, NewVirusHomeMainActivity.class).putExtra("医院名字", msg.getS()));
        } else if ("重新绑定".equals(msg.getS())) {
            bindDevice();
        } else if (msg.getS() != null && msg.getS().startsWith("NCP")) {
            connectDevice(msg.getS());
        } else if (!EmptyUtils.isEmpty(msg.getS())) {
            EventBus.getDefault().post(new MsgTiao(msg.getS()));
        }
    }

    /** 断开之前的设备，扫描名为 name 的设备（扫到即连接） */
    private void connectDevice(String name) {
        // The old connection is closed and cleared, because the scan callback connects only while
        // gatt is null.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Set before scanning starts, since the scan callback compares each device name with this
        // value.
        BleBlueToothName = name;
        // Resetting this flag file allows exactly one bind on the next KEY packet from the new
        // device.
        FileUtils.writeFileData(this, "开始绑定", "未开始绑定");
        EventBus.getDefault().post(new MsgType("开始连接蓝牙"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Stopping first keeps the same callback from being registered for two scans at once.
        adapter.stopLeScan(scanCallback);
        adapter.startLeScan(scanCallback);
    }

    /**
     * 设备发来的一包：按下电源键为 "KEY"（绑定时据此绑定，一次连接只绑一次）；
     * 检测完成的数据为 "DATA:长度"，其后是数据本身（检测照片），收满后上传
     */
    private void onDevicePacket(byte[] value) {
        // Every packet is turned into text only for the comparisons below; data chunks are stored
        // from the raw bytes, not from this text.
        String text = new String(value, StandardCharsets.UTF_8);
        // KEY is recognised only when no transfer is running; during a transfer, a chunk that
        // reads KEY is stored as data.
        if (dataLength < 0 && "KEY".equals(text)) {
            // Binding is skipped while SCANTYPE is ScanDeviceActivity. Writing the flag before
            // binding means a second KEY within the same connection does nothing until
            // connectDevice resets it.
            if (!"ScanDeviceActivity".equals(SCANTYPE) && "未开始绑定".equals(FileUtils.readFileData(this, "开始绑定"))) {
                FileUtils.writeFileData(this, "开始绑定", "开始绑定");
                bindDevice();
            }
        } else if (dataLength < 0 && text.startsWith("DATA:")) {
            // For example, "DATA:2048" means 2048 more bytes will follow in later packets.
            dataLength = Integer.parseInt(text.substring("DATA:".length()));
            data.reset();
            EventBus.getDefault().post(new MsgType("开始接收数据"));
        } else if (dataLength >= 0) {
            // The whole packet is appended, even past the announced length.
            data.write(value, 0, value.length);
            // With a length of 2048 and 20-byte packets, this becomes true on the 103rd packet, at
            // 2060 bytes, and all 2060 bytes are uploaded.
            if (data.size() >= dataLength) {
                // Cleared before uploading, so the next packet is read as a command or header
                // again.
                dataLength = -1;
                EventBus.getDefault().post(new MsgType("接收数据完成"));
                uploadData(data.toByteArray());
            }
        }
    }

    /** 把连着的设备绑定到就诊卡号（绑定页存下的 patientNo）和当前医院 */
    private void bindDevice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceName);
        // Both values come from files written elsewhere; a file that was never written gives "".
        map.put("patientNo", FileUtils.readFileData(this, "patientNo"));
        map.put("hospitalId", FileUtils.readFileData(this, "hospitalId"));
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "bindDevice", map, new TypeToken<Object>() {
        }.getType(), new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onSuccess(ResponseParams<Object> response) {
                // Success needs the code "000"; a null response or any other code posts 绑定失败.
                boolean bound = response != null && "000".equals(response.getCode());
                EventBus.getDefault().post(new MsgType(bound ? "绑定成功" : "绑定失败"));
            }

            @Override
            public void onFailure(VolleyError error) {
                EventBus.getDefault().post(new MsgType("绑定失败"));
            }
        });
    }

    /** 上传收到的数据：记下该设备在批量接收列表中的下标，向服务器要该设备这次检测的上传地址，再传照片 */
    private void uploadData(final byte[] photo) {
        // Captured now so the callbacks use this transfer's device even if a new connection
        // changes deviceName in the meantime.
        final String device = deviceName;
        // The first row whose deviceId matches wins. If no row matches, the saved index is left
        // unchanged.
        List<HistoryBean> received = DataReceiveActivity.listalreadyAll;
        for (int i = 0; i < received.size(); i++) {
            if (device.equals(received.get(i).getDeviceId())) {
                // The index is stored as text, so a device in the third row writes "2".
                FileUtils.writeFileData(this, "接收数据的下标", "" + i);
                break;
            }
        }
        EventBus.getDefault().post(new MsgType("开始上传数据"));
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", device);
        httpPost(Config.getServerUrlPrefix() + "app/v1/iot", "getUploadUrl", map, CityBluetoothBean.class,
                new HttpResponseHandler<ResponseParams<CityBluetoothBean>>() {
                    @Override
                    public void onSuccess(ResponseParams<CityBluetoothBean> response) {
                        // Needs both the code "000" and an object; otherwise no upload is
                        // attempted.
                        if (response != null && "000".equals(response.getCode()) && response.getObj() != null) {
                            uploadPhoto(response.getObj(), device, photo);
                        } else {
                            EventBus.getDefault().post(new MsgType("数据上传失败"));
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        EventBus.getDefault().post(new MsgType("数据上传失败"));
                    }
                });
    }

    /** 照片传到上传地址，description 为这次检测的 sessionId */
    private void uploadPhoto(CityBluetoothBean bean, String device, byte[] photo) {
        // The session id from the first call is sent as a plain-text part, so the server can link
        // the photo to that test.
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), "" + bean.getSessionId());
        // The file part is named "file" and takes the device name as its file name, so device
        // NCP01 uploads NCP01.jpg.
        MultipartBody.Part image = MultipartBody.Part.createFormData("file", device + ".jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        // The upload address is passed per call, as returned by getUploadUrl, rather than fixed in
        // the service.
        Norrivia.getInstance().providesNorriviaApi(Config.getServerBaseUrl(), ImgService.class)
                .getData(bean.getUploadUrl(), description, image).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean uploaded = false;
                try {
                    // Success needs an HTTP success status and a JSON body whose code is "000". A
                    // body that cannot be read or parsed counts as a failure.
                    uploaded = response.isSuccessful() && "000".equals(new JSONObject(response.body().string()).optString("code"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new MsgType(uploaded ? "数据上传成功" : "数据上传失败"));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EventBus.getDefault().post(new MsgType("数据上传失败"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These requests run on every resume, so the counts and the doctor information refresh
        // each time the user returns.
        addSubscription(UserDao.newpatientfriendscount().subscribe(new ResonseObserver<PatientNewCount>() {
            @Override
            public void onNext(PatientNewCount count) {
                // Stored for getNewpatientfriends before the count is broadcast.
                newpatientfriends = count;
                // the patient tab reads the count when this arrives
                RxBus.getDefault().send(count);
            }
        }));
        // 新的医生申请数：医生圈标签和桌面图标的角标
        addSubscription(DoctorContactDao.getNewDoctorCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<NewDoctorsCountEntity>() {
                    @Override
                    public void onNext(NewDoctorsCountEntity entity) {
                        // A null entity or count becomes 0; otherwise the text is parsed, so "3"
                        // gives a badge of 3.
                        int count = entity == null || entity.getCount() == null ? 0 : Integer.parseInt(entity.getCount());
                        presenter.updateDoctorBadge(count);
                        RxBus.getDefault().send(new DoctorAddCount(count));
                    }
                }));
        // 医生信息（姓名、科室、认证状态）：存入缓存，交给“我的”等等它的页面
        addSubscription(UserDao.ddatauditinglistsucceed().subscribe(new ResonseObserver<DocMainInfoEntity>() {
            @Override
            public void onNext(DocMainInfoEntity info) {
                // Cached under the current user's token.
                CacheManager.getInstance().setDocMainInfo(info, LLyTokenManager.getInstance().getUserToken().getToken());
                RxBus.getDefault().send(info);
            }
        }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a tab has been selected.
        if (current != null) {
            outState.putString(ARG_TAB, current.tag);
        }
    }

    /** 标签页面未加入时按钮不显示 */
    private void addTab(int buttonId, String tag, Class<? extends Fragment> fragmentClass) {
        final Tab tab = new Tab(findViewById(buttonId), tag, fragmentClass);
        // With no fragment class the tab is not added, and its button keeps the visibility set in
        // the layout.
        if (fragmentClass == null) {
            return;
        }
        tabs.add(tab);
        tab.button.setVisibility(View.VISIBLE);
        tab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab);
            }
        });
    }

    private Tab find(String tag) {
        for (Tab tab : tabs) {
            // Tags are compared exactly.
            if (tab.tag.equals(tag)) {
                return tab;
            }
        }
        return null;
    }

    /** 显示标签页面（null 为第一个），隐藏其他的 */
    private void select(Tab tab) {
        // null selects the first tab; with no tabs nothing happens.
        if (tab == null) {
            if (tabs.isEmpty()) {
                return;
            }
            tab = tabs.get(0);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Tab other : tabs) {
            // Fragments are looked up by tag so that ones restored after recreation are shown
            // again rather than added twice.
            Fragment fragment = manager.findFragmentByTag(other.tag);
            other.button.setSelected(other == tab);
            if (other == tab) {
                if (fragment == null) {
                    // Created from the class name, which requires a public no-argument
                    // constructor.
                    fragment = Fragment.instantiate(this, tab.fragmentClass.getName());
                    transaction.add(R.id.main_content, fragment, tab.tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // 标签页面据此判断是否可见（首页的引导图和红包提示）
            if (fragment != null) {
                fragment.setUserVisibleHint(other == tab);
            }
        }
        // Allows a switch even after the state has been saved, at the cost that such a switch may
        // not survive recreation.
        transaction.commitAllowingStateLoss();
        // Recorded immediately, although the transaction itself runs later.
        current = tab;
    }

    /** 首页宫格“学习”切换到学习标签 */
    public void selectBaseHomeTabFragment() {
        Tab learn = find(TAG_LEARN_FRAGMENT);
        if (learn != null) {
            select(learn);
        }
    }

    /** 取视频分类，取到后交给学习标签 */
    @Override
    public void reloadCategories() {
        addSubscription(UserDao.queryAllCategory().subscribe(new ResonseObserver<List<LiveVideoCategory>>() {
            @Override
            public void onNext(List<LiveVideoCategory> list) {
                // Kept so that getCategories can answer a learning tab that is created after this
                // response arrives.
                categories = list;
                Fragment learn = getSupportFragmentManager().findFragmentByTag(TAG_LEARN_FRAGMENT);
                if (learn instanceof BaseHomeTabFragment) {
                    ((BaseHomeTabFragment) learn).setContentUI(getCategories(-1));
                }
            }
        }));
    }

    /** 第 position 个分类；position 不在范围内时为全部分类（其下级即学习页的标签），未取到时为 null */
    @Override
    public LiveVideoCategory getCategories(int position) {
        if (categories == null) {
            return null;
        }
        // With three categories, position 1 returns the second; -1 or 3 returns a new 学习 parent
        // holding all three.
        if (position >= 0 && position < categories.size()) {
            return categories.get(position);
        }
        return new LiveVideoCategory("学习", categories);
    }

    /** 新患者申请数（患者标签头部显示），每次回到主界面时刷新 */
    public PatientNewCount getNewpatientfriends() {
        return newpatientfriends;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A tab's button, its fragment tag and the fragment class; the tag links the tab to its
     * fragment in the FragmentManager.
     */
    private static class Tab {
        final View button;
        final String tag;
        final Class<? extends Fragment> fragmentClass;

        Tab(View button, String tag, Class<? extends Fragment> fragmentClass) {
            this.button = button;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
        }
    }
}
