/*
 * Drives the virus-test screens with Robolectric, a per-test backend, and a TestDevice that talks
 * over shadowed Bluetooth LE GATT. setUp logs in a new doctor and starts MainActivity, which holds
 * the LE scan that connect() feeds; connect() then links the device to the GATT connection that
 * results. Tests read progress from the MsgType statuses posted on EventBus, from screen text and
 * toasts, and from form posts that api() sends straight to the backend's iot endpoint. Review
 * holds are checked through a second doctor's detail requests while the main looper's clock is
 * moved forward. tearDown destroys every activity that start() built.
 */
package com.peldenia.dt.new_virus;

import android.app.Activity;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.new_virus.bean.MyAddress;
import com.peldenia.dt.new_virus.binding_device.BindingDeviceActivity;
import com.peldenia.dt.new_virus.binding_device.DoBindingDeviceActivity;
import com.peldenia.dt.new_virus.binding_device.ScanTiaoActivity;
import com.peldenia.dt.new_virus.data_up.DataReceiveActivity;
import com.peldenia.dt.new_virus.data_up.DataUpActivity;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.data_up.ScanDeviceActivity;
import com.peldenia.dt.new_virus.event_msg.MsgType;
import com.peldenia.dt.new_virus.result_audit.ResultAuditActivity;
import com.peldenia.dt.new_virus.result_audit.ResultAuditListActivity;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.new_virus.utils.FileUtils;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.im.ChatServers;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;
import com.peldenia.stub.device.TestDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peldenia.dt.BackendRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** The virus-test screens: the test device over Bluetooth LE (MainActivity connects, binds, receives, uploads), the lists and reviews, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peldenia.stub.server.VirusActions") // the stand-in's locks run on Robolectric's clock
public class VirusTest {
    /**
     * A per-test rule, so each test starts on its own backend.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * The logged-in doctor's token, read in setUp and sent by api() for calls made as this doctor.
     */
    private String token;
    /**
     * Controllers of every activity built by start(), destroyed by tearDown in the order they were
     * started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Statuses statuses = new Statuses();

    /**
     * Collects the text of each MsgType posted on EventBus, in posting order; tests compare it
     * with the expected status sequence.
     */
    public static class Statuses {
        public final List<String> list = new ArrayList<>();

        /**
         * EventBus calls this on the posting thread by default, so the list fills as the device
         * steps run.
         */
        @Subscribe
        public void on(MsgType m) {
            list.add(m.getS());
        }
    }

    @Before
    public void setUp() {
        backend.logInNewDoctor();
        token = CacheManager.getInstance().getLoginUser().getToken();
        // Stores hospital id 1, the same id that the iot calls and screen intents here use.
        FileUtils.writeFileData(RuntimeEnvironment.getApplication(), "hospitalId", "1");
        // Bluetooth starts on so the screens can scan directly; one test turns it off to cover the
        // path that enables it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the scan screens' prompt sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // MainActivity holds the LE scan callback that connect() drives, so every test starts it.
        start(MainActivity.class, null);
        // Registered after MainActivity starts, so only statuses from the test's own steps are
        // recorded.
        EventBus.getDefault().register(statuses);
    }

    @After
    public void tearDown() {
        // Unregistered first, since the default EventBus is process-wide and outlives the test.
        EventBus.getDefault().unregister(statuses);
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        // SCANTYPE is static and would otherwise carry the screen choice of the last scan into the
        // next test.
        MainActivity.SCANTYPE = "";
    }

    @Test
    public void patientCodeThenDeviceCodeConnectsAndThePowerButtonBinds() throws Exception {
        ScanTiaoActivity scan = start(ScanTiaoActivity.class, null);
        EditText ed = scan.findViewById(R.id.ed);
        TextView tv = scan.findViewById(R.id.tv);
        // Enter follows each code; once the first code is taken, the prompt asks for the device's
        // code.
        enter(ed, "P20201214001");
        assertEquals("请扫描设备二维码", tv.getText().toString());
        enter(ed, "NCP-1127C240");
        TestDevice device = new TestDevice("NCP-1127C240", null);
        connect(device);
        // Connecting posts exactly these two statuses, in this order.
        assertEquals(Arrays.asList("开始连接蓝牙", "蓝牙连接成功"), statuses.list);
        device.pressPower();
        // The bind is done on the device's power button; the reply arrives asynchronously, so the
        // test polls for it.
        waitUntil(() -> statuses.list.contains("绑定成功"));
        assertEquals("请扫描条形码", tv.getText().toString());
        // The server's check list for hospital 1 now holds the bound device.
        assertTrue(api("getCheckList", "type=0&hospitalId=1").contains("\"deviceId\":\"NCP-1127C240\""));
    }

    @Test
    public void bindingNeedsCardAndAddressThenBindsThroughTheDevice() throws Exception {
        BindingDeviceActivity binding = start(BindingDeviceActivity.class, null);
        // Each press of tv_scan checks the form: the card number first, then the address.
        binding.findViewById(R.id.tv_scan).performClick();
        assertEquals("就诊卡号不能为空", ShadowToast.getTextOfLatestToast());
        binding.findViewById(R.id.img_scan).performClick();
        // The card scanner is started from the intent that the binding screen asked for, and its
        // decode fills the card field.
        TestScanActivity cardScan = start(TestScanActivity.class, shadowOf(binding).getNextStartedActivity());
        cardScan.handleDecode(new Result("P20201214002", null, null, BarcodeFormat.CODE_128), new Bundle());
        assertEquals("P20201214002", ((EditText) binding.findViewById(R.id.ed_ID)).getText().toString());
        binding.findViewById(R.id.tv_scan).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        // Touching the location icon fills the address field with the saved MyAddress parts joined
        // in order: 中国, 四川省, 成都市, 武侯区.
        FileUtils.writeFileDataAll(binding, "MyAddress", new MyAddress("中国", "四川省", "成都市", "武侯区", null, "CN")); // the location found before
        Screens.touch(binding, binding.findViewById(R.id.img_location));
        assertEquals("中国四川省成都市武侯区", ((EditText) binding.findViewById(R.id.ed_adrees)).getText().toString());
        binding.findViewById(R.id.tv_scan).performClick();
        // With both fields filled, tv_scan opens the device scanner instead of showing a toast.
        assertEquals(TestScanActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());

        // The intent from the scanner opens the binding screen, which still shows the card scanned
        // above.
        DoBindingDeviceActivity doBinding = start(DoBindingDeviceActivity.class, scanDevice("NCP-1127C241"));
        assertEquals("就诊卡号：P20201214002", ((TextView) doBinding.findViewById(R.id.tv_card)).getText().toString());
        TestDevice device = new TestDevice("NCP-1127C241", null);
        connect(device);
        assertEquals("按下设备电源键完成绑定", ((TextView) doBinding.findViewById(R.id.tv_tv)).getText().toString());
        // The power button is pressed twice, yet the status list must hold 绑定成功 only once.
        device.pressPower();
        device.pressPower();
        TextView name = doBinding.findViewById(R.id.tv_name);
        waitUntil(() -> "绑定成功！".equals(name.getText().toString()));
        assertEquals(1, statuses.list.stream().filter("绑定成功"::equals).count());
        // After the bind, the static device name is empty again.
        assertEquals("", MainActivity.BleBlueToothName);
    }

    @Test
    public void dataUpReceivesTheDevicePhotoAndUploadsIt() throws Exception {
        ScanDeviceActivity scanDevice = start(ScanDeviceActivity.class, null);
        scanDevice.findViewById(R.id.tv_scan).performClick();
        assertEquals(TestScanActivity.class.getName(), shadowOf(scanDevice).getNextStartedActivity().getComponent().getClassName());
        DataUpActivity dataUp = start(DataUpActivity.class, scanDevice("NCP-1127C238"));
        // The device sends 50 bytes of 0x5a as its photo, so the upload can be compared byte for
        // byte.
        byte[] photo = new byte[50];
        Arrays.fill(photo, (byte) 0x5a);
        connect(new TestDevice("NCP-1127C238", photo));
        TextView upload = dataUp.findViewById(R.id.tv_quan3);
        waitUntil(() -> "数据上传成功".equals(upload.getText().toString()));
        // The full status sequence from connecting to uploading, in order.
        assertEquals(Arrays.asList("开始连接蓝牙", "蓝牙连接成功", "开始接收数据", "接收数据完成", "开始上传数据", "数据上传成功"), statuses.list);
        assertEquals("接收数据成功", ((TextView) dataUp.findViewById(R.id.tv_quan2)).getText().toString());

        JSONObject test = new JSONObject(new JSONObject(api("getDetectionDetailPic", "sessionId=101")).getString("data"));
        // The download URL is the person's picUrl followed by the storageId of the third image,
        // which must hold the uploaded photo.
        String url = test.getJSONObject("person").getString("picUrl") + test.getJSONArray("images").getJSONObject(2).getString("storageId");
        assertArrayEquals(photo, read(new URL(url).openStream()));
    }

    @Test
    public void turningBluetoothOnFromTheSyncScreenGoesOnToTheScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off, so the scan button has to turn it on first.
        shadowOf(adapter).setEnabled(false);
        ScanDeviceActivity sync = start(ScanDeviceActivity.class, null);
        sync.findViewById(R.id.tv_scan).performClick();
        // The click enables the adapter but opens nothing until the state broadcasts arrive.
        assertTrue(adapter.isEnabled());
        assertNull(shadowOf(sync).getNextStartedActivity());
        // TURNING_ON and then ON, each delivered by idling the main looper; only after ON does the
        // scanner open.
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TestScanActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchReceiveListsTheHospitalsTestsAndCountsEachUpload() throws Exception {
        // Batch receive for hospital 1; the total text counts the hospital's two devices.
        DataReceiveActivity receive = start(DataReceiveActivity.class, new Intent().putExtra("ID", "1"));
        TextView total = receive.findViewById(R.id.tv_num2);
        // The total comes from a server call, so the test waits for any text to appear.
        waitUntil(() -> total.getText().length() > 0);
        assertEquals("/2台设备的数据传输", total.getText().toString());
        // The device is named on EventBus before connect(); once its 30-byte photo is uploaded,
        // the done count reads 1.
        EventBus.getDefault().post(new MsgMainActivity("NCP-1127C238"));
        connect(new TestDevice("NCP-1127C238", new byte[30]));
        TextView done = receive.findViewById(R.id.tv_num);
        waitUntil(() -> "1".equals(done.getText().toString()));
    }

    @Test
    public void auditListsPendingAndAuditedAndTheSecondReviewMovesATest() throws Exception {
        // One review of test 101 marks it 已初审 but leaves it pending; the second review, made
        // below, moves it to the audited list.
        api("checkResult", "sessionId=101&checkResult=1");
        ResultAuditListActivity list = start(ResultAuditListActivity.class, new Intent().putExtra("ID", "1"));
        ListView pending = ((PullToRefreshListView) list.findViewById(R.id.listview_wait)).getRefreshableView();
        ListView audited = ((PullToRefreshListView) list.findViewById(R.id.listview_already)).getRefreshableView();
        // rows() returns -1 until an adapter is set, so this waits for both lists to load: two
        // pending, none audited.
        waitUntil(() -> rows(pending) == 2 && rows(audited) == 0);
        // Row 1 is test 101, the one with a first review.
        pending.getAdapter().getView(1, null, pending).performClick();
        ResultAuditActivity audit = start(ResultAuditActivity.class, shadowOf(list).getNextStartedActivity());
        // The detail screen asks for storage before it loads; granting it lets loading go on.
        grantAsked(audit);
        TextView type = audit.findViewById(R.id.tv_type);
        waitUntil(() -> "已初审".equals(type.getText().toString()));
        android.widget.ImageView photo = audit.findViewById(R.id.img_1); // the device's photo, downloaded from the file storage
        // Each poll moves the clock 100 ms so the image load can finish.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null;
        });
        click(audit, R.id.rv_no); // a choice does not go with "下一个" to the next test (two pending: back to this one)
        click(audit, R.id.toolbar_next);
        click(audit, R.id.toolbar_next);
        click(audit, R.id.tv_result);
        assertEquals("请选择判定结果", ShadowToast.getTextOfLatestToast());
        // With a choice made, the submit finishes the screen and leaves one pending test.
        click(audit, R.id.rv_no);
        click(audit, R.id.tv_result);
        waitUntil(audit::isFinishing);
        assertEquals(1, ResultAuditListActivity.listWaitAll.size());

        ResultAuditListActivity again = start(ResultAuditListActivity.class, new Intent().putExtra("ID", "1"));
        ListView auditedNow = ((PullToRefreshListView) again.findViewById(R.id.listview_already)).getRefreshableView();
        // A new list shows the reviewed test under audited, with only 102 still pending.
        waitUntil(() -> rows(auditedNow) == 1 && ResultAuditListActivity.listWaitAll.size() == 1);
        assertEquals("102", ResultAuditListActivity.listWaitAll.get(0).getSessionId());
    }

    /** From the app's start: the home's virus tile scans the hospital's code, whose audit list opens a pending test; its result is chosen and submitted by touch. */
    @Test
    public void aResultChosenByTouchIsSubmittedFromTheAppsStart() throws Exception {
        started.remove(0).pause().stop().destroy(); // the app starts its own home
        backend.me().profile.addProperty("status", "3"); // certified: the home shows the virus tile
        // Logs in again so the app sees the certified profile.
        backend.logIn(backend.me());
        // First review of 101, so the pending list shows it as 已初审.
        api("checkResult", "sessionId=101&checkResult=1");
        Screens screens = ChatServers.launchApp();
        try {
            screens.tap(160, 200); // the home tab's first-use guide
            TestScanActivity scan = (TestScanActivity) screens.click("img_new_virus");
            // The hospital's QR code carries its name and id 1, the hospital used throughout.
            scan.handleDecode(new Result("name=第一人民医院&id=1", null, null, BarcodeFormat.QR_CODE), new Bundle());
            screens.settle();
            Activity list = screens.click("tv_Audit");
            ListView pending = ((PullToRefreshListView) list.findViewById(R.id.listview_wait)).getRefreshableView();
            // getChildCount counts rows already laid out, so this waits until the list has loaded
            // and drawn.
            waitUntil(() -> pending.getChildCount() == 2);
            View audited = list.findViewById(R.id.listview_already), date = list.findViewById(R.id.rv_time), tab = list.findViewById(R.id.tv_already), bar = list.findViewById(R.id.toolbar);
            // At first only the pending tab shows; the 已审核 tab sits directly below the toolbar and
            // above the pending list.
            assertTrue(!audited.isShown() && !date.isShown() && top(tab) == top(bar) + bar.getHeight() && top(tab) + tab.getHeight() <= top(pending));
            screens.touch(tab); // the two tabs side by side below the bar: 已审核 shows its date row, then its list
            assertTrue(audited.isShown() && !pending.isShown() && date.getGlobalVisibleRect(new Rect()) && top(date) < top(audited));
            screens.touch(list.findViewById(R.id.tv_wait));
            assertTrue(pending.isShown() && !date.isShown());
            assertTrue(((TextView) pending.getChildAt(1).findViewById(android.R.id.text2)).getText().toString().endsWith("已初审"));
            // Row 0 is the other pending test, since row 1 is 101; touching it opens its audit
            // screen.
            Activity audit = screens.touch(pending.getChildAt(0));
            // Grants the permission that the audit screen asks for.
            screens.allow();
            TextView name = audit.findViewById(R.id.tv_name);
            waitUntil(() -> name.getText().length() > 0);
            for (int id : new int[]{R.id.tv_code, R.id.tv_name, R.id.tv_type}) { // whose test it is, shown as the screen opens, above the choices
                View shown = audit.findViewById(id);
                assertTrue(shown.getGlobalVisibleRect(new Rect()) && shown.getHeight() > 0 && shown.getBottom() <= audit.findViewById(R.id.rv_ying).getTop());
            }
            View invalid = audit.findViewById(R.id.rv_no);
            // Asks the screen to scroll rv_ying's neighbour rv_no fully into view before it is
            // touched.
            invalid.requestRectangleOnScreen(new Rect(0, 0, invalid.getWidth(), invalid.getHeight()), true); // scrolled to, as a swipe does
            screens.touch(invalid);
            screens.touch(audit.findViewById(R.id.tv_result));
            waitUntil(audit::isFinishing);
            // The session id comes from the intent the list built, so the check reads the test
            // that was actually reviewed.
            String session = audit.getIntent().getStringExtra("sessionId");
            // The submitted choice is stored as checkResult 0.
            assertEquals("0", new JSONObject(new JSONObject(api("getDetectionDetailPic", "sessionId=" + session)).getString("data")).getJSONObject("person").getString("checkResult"));
            // the screen opened the next test as it closed: another doctor gets it once the reviewer's 120 s are over
            screens.settle();
            // A second doctor asks for the next test while this doctor holds it.
            String other = backend.server.login(backend.doctor("13900000022", "李医生"));
            // listWaitAll is static; its first entry is the test that the closing screen opened.
            String next = "sessionId=" + ResultAuditListActivity.listWaitAll.get(0).getSessionId();
            // While the test is held, the other doctor's reply contains "1201"; after 121 s of
            // main-looper time, past the 120 s hold, it contains "000".
            assertTrue(api(other, "getDetectionDetailPic", next).contains("\"1201\""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertTrue(api(other, "getDetectionDetailPic", next).contains("\"000\""));
        } finally { // the app's home leaves the event bus, which outlives the test
            // Backs out of every screen until none is left, and does so even when an assertion has
            // failed.
            while (screens.top() != null) {
                screens.back();
            }
        }
    }

    @Test
    public void historyTabsListTheTestsThenTheReviewedOnesWhichOpenWithTheirPhoto() throws Exception {
        // Two reviews of 102 move it to the reviewed list.
        api("checkResult", "sessionId=102&checkResult=1");
        api("checkResult", "sessionId=102&checkResult=1");
        HsitoryActivity history = start(HsitoryActivity.class, null);
        ListView listView = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        // The first tab lists two tests.
        waitUntil(() -> rows(listView) == 2);
        assertTrue(listView.getGlobalVisibleRect(new android.graphics.Rect())); // below the tabs, not squeezed away
        pullUp(history); // the next page of pending tests: none
        // The reviewed tab lists only 102.
        history.findViewById(R.id.history_success).performClick();
        waitUntil(() -> rows(listView) == 1);
        // Skips the header rows to reach the first data row.
        listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView).performClick();
        ResultActivity result = start(ResultActivity.class, shadowOf(history).getNextStartedActivity());
        grantAsked(result);
        android.widget.ImageView photo = result.findViewById(R.id.img_1); // the test's photo, from the file storage
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null;
        });
    }

    @Test
    public void aResultClosesAtTheEndOfItsCountdownAndUnlocksWhenLeft() throws Exception {
        // A second doctor, used to see whether test 101 is held.
        String other = backend.server.login(backend.doctor("13900000022", "李医生"));
        Intent intent = new Intent().putExtra("sessionId", "101").putExtra("index", "0").putExtra("test_type", "1");
        ResultActivity result = start(ResultActivity.class, intent);
        grantAsked(result);
        TextView type = result.findViewById(R.id.tv_type);
        waitUntil(() -> "待审核".equals(type.getText().toString()));
        // Opening the result holds it: the other doctor's reply contains "1201".
        assertTrue(api(other, "getDetectionDetailPic", "sessionId=101").contains("\"1201\""));
        // 121 s of main-looper time runs out the screen's countdown, and the screen closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(result.isFinishing());

        // Reopened, the result is held again by this doctor.
        ResultActivity again = start(ResultActivity.class, intent);
        grantAsked(again);
        TextView typeAgain = again.findViewById(R.id.tv_type);
        waitUntil(() -> "待审核".equals(typeAgain.getText().toString()));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Volume keys also reach onKeyDown but must not ask to leave.
        again.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(before == ShadowDialog.getLatestDialog() && !again.isFinishing()); // only back asks to leave
        // Back shows the leave dialog, and its positive button confirms leaving.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        // Leaving released the hold, so the other doctor now gets "000".
        assertTrue(api(other, "getDetectionDetailPic", "sessionId=101").contains("\"000\""));
    }

    /** A result that opens for me stays open; one that another reviewer holds says it is taken and closes on 知道了 */
    @Test
    public void onlyAResultHeldByAnotherReviewerSaysItIsTaken() throws Exception {
        Intent intent = new Intent().putExtra("sessionId", "101").putExtra("index", "0").putExtra("test_type", "1");
        ResultActivity result = start(ResultActivity.class, intent);
        grantAsked(result);
        TextView type = result.findViewById(R.id.tv_type);
        waitUntil(() -> "待审核".equals(type.getText().toString()));
        // While the result is free, no dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        String other = backend.server.login(backend.doctor("13900000024", "李医生"));
        // This doctor releases 101, and the other doctor's request then takes it, with a reply
        // containing "000".
        api("unlockItem", "sessionId=101");
        assertTrue(api(other, "getDetectionDetailPic", "sessionId=101").contains("\"000\""));
        ResultActivity taken = start(ResultActivity.class, intent);
        grantAsked(taken);
        // Reopening finds the result held by the other doctor and shows the dialog saying it is
        // taken.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog told = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此订单已被他人抢单，页面将自动返回", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(taken::isFinishing);
    }

    @Test
    public void anOfflineReviewerGoesOnlineFromTheResultAndSubmitsIt() throws Exception {
        backend.me().profile.addProperty("status", "3"); // certified
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        waitUntil(() -> "0".equals(cache.getAsString("online_status"))); // the home tab has read my state
        ResultActivity result = start(ResultActivity.class, new Intent().putExtra("sessionId", "101").putExtra("index", "0").putExtra("test_type", "1"));
        grantAsked(result);
        TextView type = result.findViewById(R.id.tv_type);
        waitUntil(() -> "待审核".equals(type.getText().toString()));
        // A result is chosen and submitted while the doctor is offline, which raises a dialog.
        click(result, R.id.rv_no);
        click(result, R.id.tv_result);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog turns the doctor online, both in the cache and on the server, each
        // as "1".
        waitUntil(() -> "1".equals(cache.getAsString("online_status")));
        assertEquals("1", backend.me().profile.get("onlinestatus").getAsString());
        // Drains every started intent; each must have no component, so no screen was opened.
        for (Intent next; (next = shadowOf(result).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // the permission request only, no services screen
        }

        // Now that the doctor is online, the second submit goes through and closes the screen,
        // storing checkResult 0.
        click(result, R.id.tv_result);
        waitUntil(result::isFinishing);
        assertEquals("0", new JSONObject(new JSONObject(api("getDetectionDetailPic", "sessionId=101")).getString("data")).getJSONObject("person").getString("checkResult"));
    }

    /** A tap; ButterKnife takes one tap per turn of the main loop. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the list up from its bottom; the load of the next page starts 300 ms later. */
    private static void pullUp(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle(); // the window lays out
        View window = activity.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        // The drag starts 20 px above the window's bottom edge, so it lands on the list.
        float y = window.getHeight() - 20;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, y, 0));
        // Ten moves at 10 ms steps, 30 px apart, go 300 px up within 100 ms; the release comes at
        // 200 ms, 300 px above the start.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE, 160, y - 30 * i, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 160, y - 300, 0));
        // 300 ms of main-looper time lets the delayed page load begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The storage permission the detail screens ask for, granted. */
    private static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // permission asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    private static int top(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills x, then y; y is returned so views can be compared vertically.
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before loading;
        // header and footer views are left out of the count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The virus-test scanner reads a device's QR code; the screen it opens for SCANTYPE. */
    private Intent scanDevice(String code) {
        TestScanActivity scan = start(TestScanActivity.class, null);
        // handleDecode is given a QR result, as the scanner gets from a camera read.
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), new Bundle());
        // The scanner must close itself once it has a code; the intent it started is returned so
        // the next screen can be built from it.
        assertTrue(scan.isFinishing());
        return shadowOf(scan).getNextStartedActivity();
    }

    /** The device advertises under its name; MainActivity connects; the shadows' connection is the device's link. */
    private void connect(TestDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A fixed address; the device is told apart only by the name set on it next.
        BluetoothDevice radio = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(radio).setName(device.name);
        // Hands the result to the one LE scan callback that is registered; this leads to a GATT
        // connection.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(radio, -40, new byte[0]);
        List<BluetoothGatt> gatts = shadowOf(radio).getBluetoothGatts();
        // The latest GATT connection is the one this scan opened.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The device's service must be discoverable before the connection is reported.
        shadowOf(gatt).addDiscoverableService(device.service);
        shadowOf(gatt).notifyConnection(radio.getAddress());
        // Links the device to the connection and its callback, so its power presses and data reach
        // the app.
        device.link(gatt, shadowOf(gatt).getGattCallback());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so that tearDown can destroy it.
        started.add(controller);
        return controller.get();
    }

    private static void enter(EditText ed, String text) {
        ed.setText(text);
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A v1/iot action straight on the backend stand-in, as this doctor. */
    private String api(String action, String form) throws Exception {
        return api(token, action, form);
    }

    private String api(String token, String action, String form) throws Exception {
        // A direct POST to the iot endpoint of this test's backend server.
        HttpURLConnection http = (HttpURLConnection) new URL(backend.server.address() + "/app/v1/iot").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The form holds METHOD and TOKEN, then the caller's own fields, encoded as UTF-8.
            out.write(("METHOD=" + action + "&TOKEN=" + token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply completes the request; the body is decoded as UTF-8.
        return new String(read(http.getInputStream()), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4 KB chunks until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
