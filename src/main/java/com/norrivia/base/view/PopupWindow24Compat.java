/*
 * Before showing a popup as a dropdown, on Android 7.0 and later caps its height to the space
 * between the anchor's visible bottom and the screen bottom.
 */
package com.norrivia.base.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * showAsDropDown 在 Android 7.0 上对铺满高度的弹窗会盖住锚点：那里先把高度限在锚点之下
 */
public class PopupWindow24Compat {

    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // For example, a 1920 px tall screen with the anchor's visible bottom at 300 px gives
            // a height of 1620 px.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            if (height > 0) {
                popupWindow.setHeight(height);
            }
        }
        popupWindow.showAsDropDown(anchor);
    }
}
