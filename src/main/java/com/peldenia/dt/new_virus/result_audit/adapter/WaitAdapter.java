/*
 * Binds a list of HistoryBean to the platform's two-line row layout. The first line shows the
 * name; the second shows the creation time followed by a review state derived from the two result
 * fields. Each row's tap goes through open(position), which subclasses override to start a
 * different screen. The list is kept by reference, so the caller's later edits appear after
 * notifyDataSetChanged.
 */
package com.peldenia.dt.new_virus.result_audit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.result_audit.ResultAuditActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The tests of a getCheckList page: the person and the test time, then the review state; a tap
 * on a pending result opens its audit (ResultAuditActivity goes on to the next).
 */
public class WaitAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<HistoryBean> list;

    public WaitAdapter(Context context, List<HistoryBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HistoryBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled view is offered; otherwise the old row is reused and all
        // of its texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HistoryBean bean = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getName());
        // An empty or null checkResult gives 待审核. A checkResult with an empty or null
        // reCheckResult gives 已初审. Both set gives 已审核. For example, checkResult "A" with
        // reCheckResult null shows 已初审.
        String state = bean.getCheckResult() == null || bean.getCheckResult().isEmpty() ? "待审核"
                : bean.getReCheckResult() == null || bean.getReCheckResult().isEmpty() ? "已初审" : "已审核";
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getCreateTime())) + "  " + state);
        // A new listener is set on every bind because a recycled view may last have been bound to
        // another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(position);
            }
        });
        return convertView;
    }

    protected void open(int position) {
        // index is sent as text rather than an int, so the receiving screen must read it with
        // getStringExtra.
        context.startActivity(new Intent(context, ResultAuditActivity.class)
                .putExtra("sessionId", list.get(position).getSessionId())
                .putExtra("index", "" + position));
    }
}
