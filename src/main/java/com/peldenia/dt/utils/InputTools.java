/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager, which is
 * looked up from the field's own context.
 */
package com.peldenia.dt.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class InputTools {

    public static void hideKeyboard(EditText editText) {
        // The field's window token picks the window whose keyboard is closed.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** "open" shows the keyboard for the field; anything else hides it. */
    public static void keyBoard(EditText editText, String status) {
        if ("open".equals(status)) {
            // Focus is taken first, because the input method only shows for the view it is
            // serving.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            hideKeyboard(editText);
        }
    }
}
