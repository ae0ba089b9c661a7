package com.peldenia.dt.new_virus.scan;

import android.os.Bundle;

import com.google.zxing.Result;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.zxing.scan.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫检测设备或患者的码：解出的文字交给主界面（MsgMainActivity），由它连接设备或转到下一步
 */
public class TestScanActivity extends CaptureActivity {

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        super.handleDecode(rawResult, bundle);
        EventBus.getDefault().post(new MsgMainActivity(rawResult.getText()));
        finish();
    }
}
