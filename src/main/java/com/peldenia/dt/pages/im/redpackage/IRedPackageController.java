/*
 * Declares a controller that builds a red-packet overlay inside a parent view and moves it between
 * hidden, full, opened and small-icon states.
 */
package com.peldenia.dt.pages.im.redpackage;

import android.content.Context;
import android.view.ViewGroup;

public interface IRedPackageController {
    String DISMISS_PKG = "DISMISS_PKG";

    void initRedPkg(Context context, ViewGroup rlBottomBar);

    void showRedPkg();

    void hideRedPkg();

    void openRedPkg(String data);

    void showRedPkgPrice();

    void showSmallRedPkg();

    void dismissRedPkg();
}
