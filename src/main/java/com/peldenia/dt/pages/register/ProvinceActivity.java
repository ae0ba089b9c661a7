/*
 * Lists the provinces passed in through the "province" extra. Tapping one opens CityActivity with
 * that province under request code 9013, and an OK result from there is returned to this screen's
 * caller. The adapter and the click handler index the same provinceList, so a tapped row position
 * maps directly to its entry.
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

import java.util.List;

/**
 * 传参：province（List<CityListEntity>）
 */
public class ProvinceActivity extends BaseActionBarActivity {
    private ListView listView;
    private List<CityListEntity> provinceList;
    private HotCityListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Expects a serializable List of CityListEntity under "province"; the list is used as is
        // for both display and lookup.
        provinceList= (List<CityListEntity>) getIntent().getSerializableExtra("province");
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("省份选择");
        listView = (ListView) findViewById(R.id.list_item);
        mAdapter = new HotCityListAdapter(provinceList, ProvinceActivity.this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position comes from the adapter built on this same list, so it is a valid
                // index into provinceList.
                CityListEntity bean = provinceList.get(position);
                Intent intent=new Intent(ProvinceActivity.this,CityActivity.class);
                intent.putExtra("bean",bean);
                startActivityForResult(intent,9013);
            }
        });
    }



    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.location_select , null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data ends this screen and passes the "bean" extra back under the same
        // key. The request code is not checked, and a cancelled city pick leaves the province list
        // open.
        if(resultCode==RESULT_OK&&data!=null){
            CityListEntity bean = (CityListEntity) data.getSerializableExtra("bean");
            Intent intent=new Intent();
            intent.putExtra("bean",bean);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Shows each province's name in a city_item row.
     */
    class HotCityListAdapter extends AdapterBase<CityListEntity> {

        HotCityListAdapter(List<CityListEntity> mDataList,Context context) {
            super(mDataList,context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their TextView in a ViewHolder tag; recycled
            // rows reuse that holder, so findViewById is skipped.
            if(convertView == null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.city_item,null);
                holder.cityName= (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }
            CityListEntity item=getItem(position);
            holder.cityName.setText(item.getName());
            return convertView;
        }

        class ViewHolder{
            TextView cityName;
        }
    }

}
