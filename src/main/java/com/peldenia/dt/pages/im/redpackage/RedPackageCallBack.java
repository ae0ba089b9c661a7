/*
 * Receives user actions from the red-packet overlay: dismissal, open taps with their running
 * animation, and share.
 */
package com.peldenia.dt.pages.im.redpackage;

import android.animation.ObjectAnimator;

public interface RedPackageCallBack {
    void dismissRedPkg();

    void clickOpenRedPkg(ObjectAnimator objectAnimatorScale);

    void shareRedPkg();
}
