/*
 * Lists the logged-in user's stored IM messages that match a filter passed in the intent, under a
 * title also passed in. onCreate reads the "sqlStr" and "titleName" extras and builds the list in
 * initView. setContent then loads the matching messages from IMDBManager and marks them read.
 */
package com.peldenia.dt.pages.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class MyMessageListActivity extends BaseActionBarActivity {
    private String titleName;
    private String sqlStr;
    private ListView listView;
    private MyMessageAdapter adapter;// 消息栏的adapter
    private ArrayList<MessageEntity> listData;
    private List<MessageEntity> messageEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initView, which uses titleName for the action bar title.
        sqlStr=getIntent().getStringExtra("sqlStr");
        titleName=getIntent().getStringExtra("titleName");
        initView();
        setContent();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.my_message_list, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView(){
        super.initView();
        messageEntities=new ArrayList<>();
        setMyActionBarTitle(titleName);
        this.listView = (ListView) findViewById(R.id.msg_listview);
        // The adapter is given messageEntities, the same list that setContent later fills.
        adapter=new MyMessageAdapter(messageEntities,this);
        listView.setAdapter(adapter);
    }

    private void setContent() {
        String ownId= CacheManager.getInstance().getLoginUserId();
        // Matches are appended to the current list, so the list must already exist from initView.
        messageEntities.addAll(IMDBManager.getInstance().queryMyMessage(ownId,sqlStr));
        adapter.notifyDataSetChanged();
        // Read status is updated after the list is filled, using the same sqlStr filter.
        IMDBManager.getInstance().updateMessageReadStatusBySort(sqlStr);
    }
}
