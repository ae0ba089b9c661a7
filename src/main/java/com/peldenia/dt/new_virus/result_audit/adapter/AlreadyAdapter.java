package com.peldenia.dt.new_virus.result_audit.adapter;

import android.content.Context;

import com.peldenia.dt.new_virus.bean.HistoryBean;

import java.util.List;

/** Audited results; a tap opens the audit of that one. */
public class AlreadyAdapter extends WaitAdapter {
    public AlreadyAdapter(Context context, List<HistoryBean> list) {
        super(context, list);
    }
}
