/*
 * Only the prefix is checked, so any text beginning with NCP takes the parent scanner's path.
 * Everything else, including empty text, is posted to the main screen, and this screen then
 * closes.
 */
package com.peldenia.dt.new_virus.scan;

import android.os.Bundle;

import com.google.zxing.Result;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.pages.ScanCodeActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫检测设备或患者的码：设备码（"NCP…"）如主扫码页一样交给主界面并打开 SCANTYPE 指向的页面；
 * 其他解出的文字交给主界面（MsgMainActivity），由它转到下一步
 */
public class TestScanActivity extends ScanCodeActivity {

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        if (rawResult.getText().startsWith("NCP")) {
            super.handleDecode(rawResult, bundle);
            return;
        }
        EventBus.getDefault().post(new MsgMainActivity(rawResult.getText()));
        // Closing right after the post hands all further handling to subscribers such as
        // MainActivity.
        finish();
    }
}
