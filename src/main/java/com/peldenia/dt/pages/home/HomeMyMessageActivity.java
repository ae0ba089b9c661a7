/*
 * The upper list shows notification categories with unread counts, and each row opens
 * MyMessageListActivity with the category title and its comma-joined message types. The counts are
 * recomputed from the local IM database in onResume, so they update when the user comes back from
 * the list. Below the list, a MessageFragment is attached in the consultation_messages container.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrivia.consultation.dt.ui.message.MessageFragment;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：系统通知按类列出，带未读数；点开一类进入 MyMessageListActivity（同时标为已读）；
 * 其下是会诊消息（MessageFragment），点一条进入它的会诊
 */
public class HomeMyMessageActivity extends BaseActionBarActivity {
    /** 每类的标题与其消息类型 */
    private static final String[][] CATEGORIES = {
            {"服务通知", IMMessageType.MSG_TYPE_20_04 + "," + IMMessageType.MSG_TYPE_20_19 + ","
                    + IMMessageType.MSG_TYPE_20_21 + "," + IMMessageType.MSG_TYPE_20_23},
            {"好友通知", IMMessageType.MSG_TYPE_20_30 + "," + IMMessageType.MSG_TYPE_20_31 + ","
                    + IMMessageType.MSG_TYPE_20_33}};

    /**
     * Rows are rebuilt in CATEGORIES order, so a row position is also its index into CATEGORIES in
     * the click handler.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.home_my_message_activity, null);
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("我的消息");
        ListView listView = (ListView) findViewById(R.id.message_category_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeMyMessageActivity.this, MyMessageListActivity.class);
                intent.putExtra("titleName", CATEGORIES[position][0]);
                // The second element is the comma-joined type list, sent under the key sqlStr for
                // the list screen.
                intent.putExtra("sqlStr", CATEGORIES[position][1]);
                startActivity(intent);
            }
        });
        // After a configuration change the fragment manager restores the fragment itself, so
        // adding one only when none is present avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.consultation_messages) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.consultation_messages, new MessageFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the rows are cleared first to keep them
        // from piling up.
        adapter.clear();
        String ownId = CacheManager.getInstance().getLoginUserId();
        for (String[] category : CATEGORIES) {
            // All messages of the category are loaded only to count the unread ones.
            List<MessageEntity> messages = IMDBManager.getInstance().queryMyMessage(ownId, category[1]);
            int unread = 0;
            for (MessageEntity message : messages) {
                // A read status of 0 is counted as unread.
                if (message.getMsgReadStatus() == 0) {
                    unread++;
                }
            }
            // For example, 3 unread gives the title followed by the count in full-width
            // parentheses; with 0 unread the bare title is shown.
            adapter.add(unread > 0 ? category[0] + "（" + unread + "条未读）" : category[0]);
        }
    }
}
