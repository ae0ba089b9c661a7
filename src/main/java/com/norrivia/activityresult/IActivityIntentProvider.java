/*
 * Supplies the Intent that opens a page, built from a context and an argument of type A.
 */
package com.norrivia.activityresult;

import android.content.Context;
import android.content.Intent;

/**
 * 打开某个页面的 Intent，A 为页面需要的参数
 */
public interface IActivityIntentProvider<A> {
    Intent provideIntent(Context context, A arg);
}
