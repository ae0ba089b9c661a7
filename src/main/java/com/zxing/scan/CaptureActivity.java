/*
 * Scans codes by polling camera frames on the main thread through a Handler. Each run of
 * decodeFrame tries one frame and reposts itself every 200 ms until zxing finds a code. onResume
 * starts the loop and onPause stops it, so resuming always restarts scanning. A result is set as
 * the activity result under SCAN_RESULT; this class then finishes, while subclasses stay open and
 * call restartPreviewAfterDelay to scan again.
 */
package com.zxing.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.peldenia.dt.R;
import com.zxing.scan.camera.CameraManager;

/**
 * 扫码：不断取相机的预览帧用 zxing 解码，解出后交给 handleDecode。
 * 直接使用时把结果（scan_result_value）带回调用者；子类自行处理结果，需要再扫时调用 restartPreviewAfterDelay。
 */
public class CaptureActivity extends AppCompatActivity {
    public static final String SCAN_RESULT = "scan_result_value";
    private static final long FRAME_INTERVAL_MS = 200;

    /**
     * Created with the activity on the main thread, so the decode loop runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Runnable decodeFrame = new Runnable() {
        @Override
        public void run() {
            Result result = decode(CameraManager.get().getFrame());
            if (result != null) {
                // The loop stops here: nothing is reposted after a hit.
                handleDecode(result, new Bundle());
            } else {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(decodeFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(decodeFrame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(decodeFrame);
    }

    private Result decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        // One ARGB int per pixel, with row stride equal to width, the layout RGBLuminanceSource
        // reads.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Resetting after every attempt, hit or miss, readies the reader for the next frame.
            reader.reset();
        }
    }

    /**
     * 解出一个码：记下结果；本界面直接使用时带回并关闭
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, rawResult.getText()));
        // An exact class check, so subclasses keep running after a result.
        if (getClass() == CaptureActivity.class) {
            finish();
        }
    }

    /**
     * 过 delayMs 毫秒后重新开始取帧解码
     */
    public void restartPreviewAfterDelay(long delayMs) {
        // Removing first keeps a single pending decode, so repeated calls don't start parallel
        // loops.
        handler.removeCallbacks(decodeFrame);
        handler.postDelayed(decodeFrame, delayMs);
    }
}
