package com.zxing.scan.camera;

import android.graphics.Bitmap;

/**
 * Stands in for the camera (a device) of the scan library: instead of preview frames from the
 * camera it hands the capture screen the picture put in with setFrame, as the camera would see it.
 */
public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();
    private Bitmap frame;

    public static CameraManager get() {
        return INSTANCE;
    }

    public synchronized void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    /** The current preview frame, or null while nothing is in front of the camera. */
    public synchronized Bitmap getFrame() {
        return frame;
    }
}
