/*
 * Lets a page hand out a dispatcher bound to the caller's request code, paired with that page's
 * own result parser.
 */
package com.norrivia.activityresult;

/**
 * 为一个请求码提供结果分发器（页面自己知道怎样解析它的结果）
 */
public interface IActivityResultDispatcherProvider<R, C, F> {
    ActivityResultDispatcher<R, C, F> provideResultDispatcher(int requestCode);
}
