/*
 * Robolectric test of QR scanning. The test renders a QR code into a bitmap and hands it to
 * CameraManager as the camera frame. It then checks that ScanCodeActivity decodes the code and
 * opens the doctor profile for the encoded user id. tearDown clears both the frame and the
 * url_weixin system property, so later tests see neither of them.
 */
package com.peldenia.dt.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.stub.server.BackendServer;
import com.zxing.scan.camera.CameraManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scanning a QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void tearDown() {
        CameraManager.get().setFrame(null);
        System.clearProperty("url_weixin");
    }

    @Test
    public void aDoctorsCardInFrontOfTheCameraIsLookedUpAndOpensHisProfile() throws Exception {
        backend.logInNewDoctor();
        BackendServer.Account colleague = backend.doctor("13600000009", "李医生");
        // Points the url_weixin system property at the /weixin/ path of the rule's server.
        // tearDown removes it again.
        System.setProperty("url_weixin", backend.server.address() + "/weixin/");
        // the camera sees the QR code of the colleague's card
        BitMatrix code = new QRCodeWriter().encode("https://m.sample.example/doctor?doctorUserId=" + colleague.userid, BarcodeFormat.QR_CODE, 200, 200);
        // Each cell of the 200x200 BitMatrix becomes one pixel: a set bit is black and a clear bit
        // is white.
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CameraManager.get().setFrame(frame);

        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // Decoding and the lookup finish later than setup, so the test polls with peek. Peek
        // leaves the intent queued, so the get on the next line can still take it.
        BackendRule.waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent profile = shadowOf(scan).getNextStartedActivity();
        assertEquals(DoctorInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(colleague.userid, profile.getStringExtra("doctorUserId"));
    }
}
