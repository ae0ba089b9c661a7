/*
 * Shows a settlement's details for the record id passed as "rid": it posts that id to the
 * dsettleddetaillist action and lists the returned entries. The results appear in an
 * ExpandableListView. Each group is one settlement entry, showing its count, date and amount, and
 * its children are the detail lines beneath it. After a successful response, an adapter is built
 * over the list and every group is expanded, so all detail rows show without taps.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.req.GetSpecialtyReqEntity;
import com.peldenia.dt.entities.req.SettlementDetailedEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.List;

/**
 * The rid field is set in initView, and obtainDataFromServer sends whatever rid holds at the
 * moment it runs.
 */
public class SettlementDetailedListActvity extends BaseActionBarActivity {
    private static final String TAG = "SettlementDetailedListActvity";
    public static final String TAG_RID = "rid";
    private ExpandableListView mListView;
    private List<SettlementDetailedEntity> items;
    private String rid;
    private TextView mCount;
    private TextView mDate;
    private TextView mMoney;
    private ListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtainDataFromServer();
    }

    /**
     * Finds the header text views and the expandable list in the inflated layout.
     */
    private void setContent() {
        mCount = (TextView) findViewById(R.id.detailed_count);
        mDate = (TextView) findViewById(R.id.detailed_date);
        mMoney = (TextView) findViewById(R.id.detailed_money);

        mListView = (ExpandableListView) findViewById(R.id.order_form_detailed_list_view);
        //去掉默认带的箭头
        mListView.setGroupIndicator(null);
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rid = extras.getString(TAG_RID);
        }
        setMyActionBarTitle("结算明细");
        setContent();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_settlement_detailed_ist_activity, null);
    }

    /**
     * Gson is given a TypeToken, so the response's obj is read as a List of
     * SettlementDetailedEntity. A result code other than "000" shows the server message; a null
     * list leaves the list view without an adapter.
     */
    private void obtainDataFromServer() {
        GetSpecialtyReqEntity entity = new GetSpecialtyReqEntity();
        entity.setRid(rid);
        httpPost(Config.getServerBaseUrl() + "/app/v1/order", "dsettleddetaillist",
                entity, new TypeToken<List<SettlementDetailedEntity>>() {
                }.getType(), new HttpResponseHandler<ResponseParams<List<SettlementDetailedEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<List<SettlementDetailedEntity>> response) {
                        super.onSuccess(code, response);
                        if (response.getCode().equals("000")) {
                            items = response.getObj();
                            if (items != null) {
                                mAdapter = new ListAdapter(SettlementDetailedListActvity.this, items);
                                mListView.setAdapter(mAdapter);
                                // Expands each group by index, 0 up to size minus 1; with three
                                // entries, groups 0, 1 and 2 open.
                                for (int i = 0; i < items.size(); i++) {
                                    mListView.expandGroup(i);
                                }
                            }
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_LONG);
                        }
                    }
                });
    }
    /**
     * Reads straight from the list it was given. Group ids and child ids are their positions, and
     * hasStableIds returns false.
     */
    class ListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private List<SettlementDetailedEntity> items;

        /**
         * A null context leaves mInflater unset, and getGroupView or getChildView would then fail
         * when they inflate a row.
         */
        public ListAdapter(Context context, List<SettlementDetailedEntity> items) {
            this.items = items;
            if (context != null) {
                mInflater = LayoutInflater.from(context);
            }
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        /**
         * Requires every entry to have a non-null details list; an entry with no details must
         * return an empty list.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).getDetails().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).getDetails().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Inflates a new row on each call without reusing convertView. The count is shown with the
         * suffix "笔", and a null entry leaves the layout's default text.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = new GroupHolder();
            View view = mInflater.inflate(R.layout.userspace_settlement_detailed_group_view, parent,false);
            holder.mTextCount = (TextView) view.findViewById(R.id.detailed_count);
            holder.mTextDate = (TextView) view.findViewById(R.id.detailed_date);
            holder.mTextMoney = (TextView) view.findViewById(R.id.detailed_money);
            SettlementDetailedEntity item = items.get(groupPosition);
            if (item != null) {
                holder.mTextCount.setText(item.getSettlenum() + "笔");
                holder.mTextDate.setText(item.getSettledate());
                holder.mTextMoney.setText(item.getPrice());
            }
            return view;
        }
        class GroupHolder {
            TextView mTextCount;
            TextView mTextDate;
            TextView mTextMoney;
        }

        /**
         * Picks the icon from the catalog code: "phone", "video", "specialty" and "guidance" each
         * map to their own drawable, and any other code keeps the layout's image. The amount is
         * shown with a leading "+".
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = new ChildHolder();
            View view = mInflater.inflate(R.layout.userspace_settlement_detailed_list_view, parent,false);
            holder.mImageView = (ImageView) view.findViewById(R.id.detailed_list_image);
            holder.mTextName = (TextView) view.findViewById(R.id.detailed_list_name);
            holder.mTextMoeny = (TextView) view.findViewById(R.id.detailed_list_money);
            SettlementDetailedEntity.Details item = items.get(groupPosition).getDetails().get(childPosition);
            if (item != null) {
                if (item.getCatalogcode().equals("phone")){
                    holder.mImageView.setImageResource(R.drawable.phone_ask);
                }else if (item.getCatalogcode().equals("video")){
                    holder.mImageView.setImageResource(R.drawable.video_ask);
                }else  if (item.getCatalogcode().equals("specialty")){
                    holder.mImageView.setImageResource(R.drawable.specialty_ask);
                }else  if (item.getCatalogcode().equals("guidance")){
                    holder.mImageView.setImageResource(R.drawable.guidance_ask);
                }
                holder.mTextName.setText(item.getPatientname());
                holder.mTextMoeny.setText("+"+item.getOprice());
            }
            return view;
        }

        /**
         * Returning false makes detail rows not selectable, so taps on them have no effect.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        class ChildHolder{
            ImageView mImageView;
            TextView mTextName;
            TextView mTextMoeny;
        }
    }
}
