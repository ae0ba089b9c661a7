package com.peldenia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputMethodUtils {

    /** 收起 view 所在窗口的软键盘 */
    public static void hideSoftInput(View view) {
        // Requires a non-null view; the keyboard is hidden for the window that the view's token
        // belongs to.
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 收起页面当前焦点的软键盘 */
    public static void hideSoftInput(Activity activity) {
        // With no focused view, nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftInput(focus);
        }
    }
}
