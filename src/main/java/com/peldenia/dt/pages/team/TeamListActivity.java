/*
 * Loads the user's teams once when the screen opens and lists each team's name, department, head
 * count, hospital and portrait. A tap opens TeamHomeActivity for that team. The team id is passed
 * under TeamHomeActivity.RID, which that screen reads before its first request. The request sends
 * no parameters and shares its path with the team page request; only the second argument to
 * httpPost differs.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.CustomImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 我的团队
 */

public class TeamListActivity extends BaseActionBarActivity{
    private ListView mListView;
    /**
     * This is set from the successful response, and the click listener indexes it by row position,
     * so row order must match the adapter's list.
     */
    private List<TeamItem> teamList;
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_list_activity, getMyRootView(), false);
    }

    @Override
    protected void initView() {
        super.initView();
        CountUtil.getInstance().OnStartCount(this);
        initViewLocal();
    }

    private void initViewLocal() {
        setMyActionBarTitle("我的团队");
        mListView = (ListView)findViewById(R.id.list_view);

        // The click listener is set after the request is sent, but it only reads teamList when a
        // row is tapped.
        loadTeamList();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The list view has no header rows, so the clicked position is the index into
                // teamList.
                TeamItem item = teamList.get(position);
                Intent intent = new Intent(TeamListActivity.this,TeamHomeActivity.class);
                intent.putExtra(TeamHomeActivity.RID,item.getRid());
                startActivity(intent);
            }
        });
    }

    private void loadTeamList() {
        showLoadingView();
        String actionUrl = Config.getServerUrlPrefix()+"app/v1/team";
        HashMap<String,String> params = new HashMap<>();
        Type type = new TypeToken<List<TeamItem>>() {}.getType();
        httpPost(actionUrl, "dmyteamlist",params,type,response);
    }

    private HttpResponseHandler<ResponseParams<List<TeamItem>>> response = new HttpResponseHandler<ResponseParams<List<TeamItem>>>(){

        @Override
        public void onSuccess(String tag, ResponseParams<List<TeamItem>> obj) {
            super.onSuccess(tag, obj);
            // The loading view is hidden on every code, and also in onFailure.
            hideLoadingView();
            if ("000".equals(obj.getCode())){
                teamList = obj.getObj();
                // Each successful load replaces the adapter with one built on the new list.
                MyAdapter adapter = new MyAdapter(teamList,getBaseContext());
                mListView.setAdapter(adapter);
            }else {
                // On an error code the server message is shown and any list already shown is left
                // as it was.
                ToastUtils.makeText(getBaseContext(),obj.getMsg());
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            super.onFailure(error);
            hideLoadingView();
        }

    };

    /**
     * The layout of each row is inflated only when there is no view to reuse, and the view lookups
     * go through obtainViewFromViewHolder.
     */
    private static class MyAdapter extends AdapterBase<TeamItem> {

        protected MyAdapter(List<TeamItem> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_list_item, parent, false);
            }
            TextView team_name = (TextView) obtainViewFromViewHolder(convertView, R.id.team_name);
            TextView division_name = (TextView) obtainViewFromViewHolder(convertView, R.id.division_name);
            TextView team_num = (TextView) obtainViewFromViewHolder(convertView, R.id.team_num);
            TextView hospital_name = (TextView) obtainViewFromViewHolder(convertView, R.id.hospital_name);
            CustomImageView head_image = (CustomImageView) obtainViewFromViewHolder(convertView, R.id.head_image);

            TeamItem item = getDataList().get(position);
            team_name.setText(item.getTeamname());
            division_name.setText(item.getDeptname());
            team_num.setText(item.getDoctornum()+"人");
            hospital_name.setText(item.getHospname());
            String url_head = item.getPname();
            // The portrait name is passed as it stands, with the default portrait as the fallback
            // image.
            head_image.loadImageFromURL(url_head, R.drawable.default_portrait_ic);

            return convertView;
        }
    }
}
