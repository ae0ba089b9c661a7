package com.peldenia.dt.new_virus.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Popup helpers of the virus-test screens. */
public class PopWindowUtils {
    /** Shows the layout in the middle of the screen; a tap outside or Back does not close it. */
    public static PopupWindow showCENTERNotDismiss(Activity activity, int layout) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
