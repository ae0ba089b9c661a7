/*
 * Turns the Intent a page returns into one of three result types, chosen by result code; the
 * nested abstract class leaves only the OK case to implement.
 */
package com.norrivia.activityresult;

import android.content.Intent;

/**
 * 把页面返回的 Intent 解析为结果：OK 为 R，取消为 C，其他结果码为 F
 */
public interface IActivityResultParser<R, C, F> {
    R onParseResultOk(Intent data);

    C onParseResultCanceled(Intent data);

    F onParseResultOther(int resultCode, Intent data);

    /** 只解析 OK 的结果 */
    abstract class SampleActivityResultParser<R, C, F> implements IActivityResultParser<R, C, F> {
        @Override
        public C onParseResultCanceled(Intent data) {
            // Receivers fed by this parser get null for canceled and other results, so they must
            // accept null.
            return null;
        }

        @Override
        public F onParseResultOther(int resultCode, Intent data) {
            return null;
        }
    }
}
