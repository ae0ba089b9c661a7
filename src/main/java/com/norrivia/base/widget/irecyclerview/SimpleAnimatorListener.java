/*
 * Implements every AnimatorListener callback as an empty method, so a subclass overrides only the
 * events it needs.
 */
package com.norrivia.base.widget.irecyclerview;

import android.animation.Animator;

/**
 * 动画监听：各回调默认什么都不做，子类只重写需要的
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
