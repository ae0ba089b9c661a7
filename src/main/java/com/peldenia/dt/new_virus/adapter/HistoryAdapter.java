/*
 * Reuses WaitAdapter's rows unchanged and only replaces what a tap opens.
 */
package com.peldenia.dt.new_virus.adapter;

import android.content.Context;
import android.content.Intent;

import com.peldenia.dt.new_virus.ResultActivity;
import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.result_audit.adapter.WaitAdapter;
import com.peldenia.dt.utils.ACache;

import java.util.List;

/** Review history; a tap opens the test (ResultActivity, with the tab that loaded last as test_type). */
public class HistoryAdapter extends WaitAdapter {
    public HistoryAdapter(Context context, List<HistoryBean> list) {
        super(context, list);
    }

    @Override
    protected void open(int position) {
        // Sends the session id, the row position as text (position 3 becomes "3"), and the test
        // type read from the cache key testType at the moment of the tap, so a later change to
        // that cached value affects the next tap.
        context.startActivity(new Intent(context, ResultActivity.class)
                .putExtra("sessionId", list.get(position).getSessionId())
                .putExtra("index", "" + position)
                .putExtra("test_type", ACache.get(context).getAsString("testType")));
    }
}
