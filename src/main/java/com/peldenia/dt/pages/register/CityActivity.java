/*
 * Lists the child cities of the entity passed in the "bean" extra and returns the tapped one to
 * the caller under the same key with RESULT_OK.
 */
package com.peldenia.dt.pages.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.CityListEntity;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActionBarActivity {


    private ListView listView;

    /**
     * Copy of the passed entity's children; both the adapter and the click handler index into this
     * same list.
     */
    private List<CityListEntity> cityList;

    private HotCityListAdapter mAdapter;

    private CityListEntity bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParam() {
        super.initParam();
        cityList = new ArrayList<>();
        // The caller must supply the "bean" extra, since the next line reads from it; a null child
        // list just leaves the screen empty.
        bean = (CityListEntity) getIntent().getSerializableExtra("bean");
        if (bean.getChildrens() != null) {
            cityList.addAll(bean.getChildrens());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("城市选择");
        listView = (ListView) findViewById(R.id.list_item);
        mAdapter = new HotCityListAdapter(cityList, this);

        listView.setAdapter(mAdapter);
        // List positions map straight onto cityList because the adapter was built over that same
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                CityListEntity bean = cityList.get(position);
                Intent i = new Intent();
                i.putExtra("bean", bean);
                // The chosen city goes back under the "bean" key it arrived with, and the screen
                // closes.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.location_select, null);
    }

    class HotCityListAdapter extends AdapterBase<CityListEntity> {

        HotCityListAdapter(List<CityListEntity> mDataList, Context context) {
            super(mDataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows cache a holder in the view tag and recycled rows reuse it, so each row
            // looks up its text view only once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.city_item, null);
                holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CityListEntity item = getItem(position);
            holder.cityName.setText(item.getName());
            return convertView;
        }


        class ViewHolder {
            TextView cityName;

        }
    }

}
