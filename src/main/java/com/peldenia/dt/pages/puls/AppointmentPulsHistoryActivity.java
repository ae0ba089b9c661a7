/*
 * Shows the user's past face-to-face appointments in a pull-to-refresh list, grouped under one
 * heading per reserved day and time of day. Pull-down and load-more gestures set the page counter
 * and request ten items per page by HTTP POST. The shared response handler then either passes the
 * items to setContent or rolls the page back through onPageLoadFailed. setContent merges each page
 * into shared group state (headings, per-group item lists, a key-to-index map and the next free
 * index), and the adapter reads that state directly. Each group row builds its appointment rows on
 * the fly, and tapping one opens the reservation detail screen.
 */
package com.peldenia.dt.pages.puls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.puls.AppointmentItem;
import com.peldenia.dt.pages.patient.ReservationDetailActivity;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 预约面诊历史
 */
public class AppointmentPulsHistoryActivity extends BaseActionBarActivity {
    public static final int REQUEST_DETAIL=0x01;
    private PullListView listView;
    MyAdapter adapter;
    /**
     * Zero-based index of the page being requested; setContent and onPageLoadFailed read it to
     * tell a refresh (0) from a load-more.
     */
    private int PAGE_NUM = 0;

    private PullListView.IListViewListener listViewListener = new PullListView.IListViewListener() {
        @Override
        public void onRefresh() {
            PAGE_NUM = 0;
            loadFirstPage();
        }
        @Override
        public void onLoadMore() {
            // The counter moves before the request so that the response is handled as a later
            // page; a failed load-more steps it back.
            PAGE_NUM += 1;
            getReservationlist(PAGE_NUM, 10);
            listView.setPullLoadEnable(true);
        }
    };
    /**
     * Shared by every page request. A code of "000" means success; any other code shows the server
     * message and is then handled like a network failure.
     */
    private HttpResponseHandler response = new HttpResponseHandler<ResponseParams<List<AppointmentItem>>> (){
        @Override
        public void onSuccess(String url, ResponseParams<List<AppointmentItem>> response) {
            super.onSuccess(url, response);
            LogDebug.d(">>>"+response);
            AppointmentPulsHistoryActivity.this.hideLoadingView();
            if ("000".equals(response.getCode())) {
               setContent(response.getObj());
            } else {
                ToastUtils.makeText(getBaseContext(), response.getMsg());
                onPageLoadFailed();
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            super.onFailure(error);
            hideLoadingView();
            onPageLoadFailed();
        }
    };
    /**
     * Group state that page 0 rebuilds and later pages extend: listParent holds each group's
     * heading, listChild the items at the same index, map links each date-plus-interval key to
     * that index, and index is the next free group index.
     */
    List<String> listParent = new ArrayList<>();
    List<List<AppointmentItem>> listChild = new ArrayList<>();
    int index = 0;
    Map<String, Integer> map = new HashMap<String, Integer>();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.appointment_puls_history_activity, null);
    }


    @Override
    protected void initView(){
        super.initView();
        CountUtil.getInstance().OnStartCount(this);
        initViewLocal();
        setMyActionBarTitle("预约面诊历史");
        loadFirstPage();

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViewLocal(){
        listView = (PullListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullListener(listViewListener);
    }

    private void loadFirstPage(){
        PAGE_NUM=0;
        getReservationlist(PAGE_NUM,10);
    }

    /**
     * Stops whichever pull indicator is active; for a load-more it also steps the page back, so
     * the next attempt asks for the same page again.
     */
    private void onPageLoadFailed() {
        if (PAGE_NUM == 0) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
            PAGE_NUM -= 1;
        }
    }

    /**
     * Posts the zero-based page number and page size as string form parameters; the TypeToken
     * gives the list type the reply is parsed into, and the shared response handler receives the
     * result.
     */
    public void getReservationlist(int startpageno, int num) {
        String url = Config.getServerUrlPrefix() + "app/v1/reserve";
        HashMap<String, String> params = new HashMap<>();
        params.put("startpageno", startpageno + "");
        params.put("num", num + "");
        Type listType = new TypeToken<List<AppointmentItem>>() {
        }.getType();
        httpPost(url, "expirereservationlist", params, listType, response);
    }

    private void setContent(final List<AppointmentItem> lists) {
        // A first page replaces everything shown, so all group state and the next free index start
        // over.
        if (PAGE_NUM==0) {
            listParent.clear();
            listChild.clear();
            index = 0;
            map.clear();
        }
        if (PAGE_NUM==0) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        // First pass creates a group for each new key. Example: reservedate "X 09:00" with
        // reserveinterval "1" gives key "X 09:001" and heading "X上午"; a second item with the same
        // values reuses that group.
        for (AppointmentItem item : lists) {
            String key = item.reservedate + item.reserveinterval;
            if (!map.containsKey(key)) {
                LogDebug.d("key"+key+"  "+index);
                map.put(key, index);
                String t = getTime(item.reservedate) + getDayTime(item.reserveinterval);
                listParent.add(index, t);
                index += 1;
            }
        }
        // Appends one empty item list per map entry, so every group index has a list to add to
        // before the second pass runs.
        for (int i = 0; i < map.size(); i++) {
            List<AppointmentItem> item = new ArrayList<>();
            listChild.add(item);
        }
        // Second pass files each item under its group's index. Keys from earlier pages keep their
        // index, so a later page can add items to a group already on screen.
        for (AppointmentItem item : lists) {
            String key = item.reservedate + item.reserveinterval;
            int postion = map.get(key);
            LogDebug.d(">>"+postion);
            List<AppointmentItem> itemList = listChild.get(postion);
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            itemList.add(item);
        }

        // Page 0 binds a new adapter over the shared lists; later pages change those same lists in
        // place, so a data-changed notice is enough.
        if (PAGE_NUM==0) {
            adapter = new MyAdapter(this.getBaseContext(), listParent, listChild);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // A page shorter than the requested ten is taken as the last one and turns load-more off.
        if (lists.size() < 10) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }


    /**
     * Keeps the part before the first space, so "X 09:00" becomes "X".
     */
    private String getTime(String reservedate) {
            return reservedate.split(" ")[0];
    }

    /**
     * Maps "1" to morning and "2" to afternoon; any other value is shown as evening.
     */
    private String getDayTime(String reserveinterval) {
        return reserveinterval.equals("1") ? "上午" : reserveinterval.equals("2") ? "下午" : "晚上";
    }

    /**
     * One list row per group heading; each row holds its appointments in a nested linear layout
     * rather than as separate list rows.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> listParent;
        private List<List<AppointmentItem>> listChild;
        public static final int TYPE_TOP_HEAD = 0;
        public static final int TYPE_MIAN_MEMBER = 1;

        public MyAdapter(Context context, List<String> listParent, List<List<AppointmentItem>> listChild) {
            mContext = context;
            this.listParent = listParent;
            this.listChild = listChild;
            LogDebug.d("> "+listParent.toString());
            LogDebug.d("> "+listChild.toString());
        }

        @Override
        public int getCount() {
            // Counts groups, not appointments.
            return listParent.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the heading and the child rows below are reset for the new
            // position on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_prarent_appointment_puls2, parent, false);
            }
            TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
            String title = listParent.get(position);
            text_time.setText(title);
            LinearLayout lay_group = (LinearLayout) convertView.findViewById(R.id.lay_group);
            addItems(lay_group, listChild.get(position), false);
            return convertView;
        }

        private void addItems(LinearLayout lay_group, List<AppointmentItem> appointmentItems, boolean isSelect) {
            // Clears the rows left over from the group this recycled view showed before.
            lay_group.removeAllViews();
            for (AppointmentItem item : appointmentItems) {
                addItem(lay_group, item, isSelect);
            }
            // Hides the divider under the last appointment; for an empty group the index is -1,
            // getChildAt returns null and nothing is hidden.
            View lastView = lay_group.getChildAt(lay_group.getChildCount() - 1);
            if (lastView != null) {
                lastView.findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one appointment row and appends it at full width; getView passes isSelect as
         * false, so the top divider keeps its default color.
         */
        private void addItem(LinearLayout lay_group, final AppointmentItem item, boolean isSelect) {
            View convertView = getLayoutInflater().inflate(R.layout.item_child_appointment_puls, null);

            if (isSelect) {
                convertView.findViewById(R.id.divider_top).setBackgroundColor(getResources().getColor(R.color.theme_color));
            }
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            TextView patient_age_sex = (TextView) convertView.findViewById(R.id.patient_age_sex);
            TextView text_location = (TextView) convertView.findViewById(R.id.text_location);
            text_name.setText(item.personname);
            text_location.setText(item.reserveaddr);
            patient_age_sex.setText(item.getPersonage() + "岁");
            // Gender "2" gets the boy box style; every other value gets the girl style.
            if (item.getPersongender().equals("2")) {
                patient_age_sex.setBackgroundResource(R.drawable.boy_box_image);
                patient_age_sex.setTextColor(getResources().getColor(R.color.boy_box_color));
            } else {
                patient_age_sex.setBackgroundResource(R.drawable.gril_box_image);
                patient_age_sex.setTextColor(getResources().getColor(R.color.girl_box_color));
            }
            // A click opens the appointment, where it can be confirmed, moved or cancelled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The appointment object captured for this row travels as an extra under the
                    // detail screen's own key.
                    startActivity(new Intent(AppointmentPulsHistoryActivity.this, ReservationDetailActivity.class)
                            .putExtra(ReservationDetailActivity.INTENT_APPOINTMENT, item));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay_group.addView(convertView, params);
        }
    }
}
