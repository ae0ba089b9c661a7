/*
 * Filters an activity's onActivityResult calls by one request code. For a match, it has the parser
 * turn the returned Intent into a typed value chosen by result code and passes that value to the
 * receiver. The activity must forward its onActivityResult here and set a receiver first.
 */
package com.norrivia.activityresult;

import android.app.Activity;
import android.content.Intent;

/**
 * 把 onActivityResult 中属于自己请求码的结果解析后交给接收者
 */
public class ActivityResultDispatcher<R, C, F> {
    private final int requestCode;
    private final IActivityResultParser<R, C, F> parser;
    private IActivityResultReceiver<R, C, F> receiver;

    public ActivityResultDispatcher(int requestCode, IActivityResultParser<R, C, F> parser) {
        this.requestCode = requestCode;
        this.parser = parser;
    }

    public void setReceiver(IActivityResultReceiver<R, C, F> receiver) {
        this.receiver = receiver;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or ones arriving while no receiver is set, are dropped
        // without being parsed.
        if (requestCode != this.requestCode || receiver == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            receiver.onResultOk(parser.onParseResultOk(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            receiver.onResultCanceled(parser.onParseResultCanceled(data));
        } else {
            receiver.onResultOther(parser.onParseResultOther(resultCode, data));
        }
    }
}
