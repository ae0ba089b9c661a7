/*
 * Lists the twelve calendar months before the current one and opens the ranking screen for the
 * tapped month. initView fills two parallel lists in one loop: months holds the "yyyy-MM" keys
 * sent as the rid extra, and the adapter holds readable year and month labels, so a list position
 * indexes both.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 往期排行榜：最近十二个月，点击打开该月的排行榜（rid 为月份，如 "2026-11"）
 */
public class HistoryRankListActivity extends BaseActionBarActivity {
    /**
     * Number of past months listed; the current month is never included because the loop steps
     * back before formatting.
     */
    private static final int MONTHS = 12;

    private final List<String> months = new ArrayList<>();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_history_rank_list, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("往期排行榜");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Calendar month = Calendar.getInstance();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MONTHS; i++) {
            // Stepping back first makes row 0 last month. Calendar.add rolls the year, so January
            // gives December of the year before, and it clamps the day of month, so a 31st still
            // moves exactly one month.
            month.add(Calendar.MONTH, -1);
            months.add(format.format(month.getTime()));
            // Calendar.MONTH is zero-based, hence the +1 in the label, while the "MM" pattern
            // already prints months from 1.
            names.add(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月排行榜");
        }
        ListView listView = (ListView) findViewById(R.id.history_rank_listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryRankListActivity.this, DoctorListRankingListActivity.class);
                intent.putExtra("rid", months.get(position));
                // With CLEAR_TOP and SINGLE_TOP, a ranking screen already in the task has the
                // activities above it cleared and receives the new rid through onNewIntent instead
                // of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
}
