/*
 * Lets the user pick a hospital and returns it to the caller as a Hospital parcelable under
 * RESULT_KEY. On setup it reads a province/city JSON tree from area.txt. It then either asks for
 * fine location permission or starts the Baidu location client, and the first fix names the
 * current city, which is matched in the tree to fetch that city's hospitals from the server into
 * the list adapter. The user can instead pick a city through ProvinceActivity or search through
 * HospitalSearchActivity, and both come back through onActivityResult. cityName is the shared
 * state: once a city pick sets it, a later location fix no longer changes the city.
 */
package com.peldenia.dt.pages.register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivia.activityresult.ActivityResultDispatcher;
import com.norrivia.activityresult.IActivityIntentProvider;
import com.norrivia.activityresult.IActivityResultDispatcherProvider;
import com.norrivia.activityresult.IActivityResultParser;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.CityItemEntity;
import com.peldenia.dt.entities.CityListEntity;
import com.peldenia.dt.entities.Hospital;
import com.peldenia.dt.entities.HospitalListReqEntity;
import com.peldenia.dt.utils.ParseJsonFileUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医院选择
 */
public class HospitalSelectActivity extends BaseActionBarActivity {

    /**
     * Extra keys under which HospitalSearchActivity's result carries the chosen hospital's id and
     * name, read in onActivityResult for REQ_SEARCH.
     */
    public static final String ARG_HOSPID = "hospId";
    public static final String ARG_HOSPNAME = "hospName";
    /**
     * Extra key for the city name sent to HospitalSearchActivity; the value can still be null if
     * neither a location fix nor a city pick has set cityName yet.
     */
    public static final String CITY_NAME="CITY_NAME";

    /**
     * Request codes told apart in onActivityResult and onRequestPermissionsResult;
     * REQUESTPERMISSIONS must stay equal to the literal 11 passed to requestPermissions in
     * loadLocalCityList, or the grant result is ignored.
     */
    private static final int REQ_SELECT_PROVINCE = 1;
    private static final int REQ_SEARCH = 2;
    private static final int REQUESTPERMISSIONS=11;
    private static final int REQUEST_PERMISSION_SETTING=12;
    /**
     * Shared by setActivityResult, which writes the Hospital, and the result parser below, which
     * reads it back; both sides must use the same key.
     */
    private static final String RESULT_KEY = "result";
    /**
     * File name handed to ParseJsonFileUtil to load the province/city JSON tree.
     */
    private final String AREA_PATH="area.txt";
    /**
     * Builds the launch intent for this screen; the Void argument is not used.
     */
    public static final IActivityIntentProvider<Void> INTENT_PROVIDER = new IActivityIntentProvider<Void>() {
        @Override
        public Intent provideIntent(Context context, Void aVoid) {
            return new Intent(context, HospitalSelectActivity.class);
        }
    };
    /**
     * Creates a dispatcher for a given request code whose parser, on an OK result, reads the
     * Hospital that setActivityResult stored under RESULT_KEY.
     */
    public static final IActivityResultDispatcherProvider<Hospital, Void, Void> RESULT_DISPATCHER_PROVIDER = new IActivityResultDispatcherProvider<Hospital, Void, Void>() {
        @Override
        public ActivityResultDispatcher<Hospital, Void, Void> provideResultDispatcher(int requestCode) {
            return new ActivityResultDispatcher<Hospital, Void, Void>(requestCode, new IActivityResultParser.SampleActivityResultParser<Hospital, Void, Void>() {
                @Override
                public Hospital onParseResultOk(Intent data) {
                    return data.getParcelableExtra(RESULT_KEY);
                }
            });
        }
    };

    /** 数据绑定 */
    private RecyclerView recyclerview;
    private TextView text_right;

    private HospitalListAdapter adapter;

    /**
     * Flattened provinces: the children of every top-level entry in area.txt. It is filled once in
     * loadLocalCityList, searched by defCity and sent to ProvinceActivity.
     */
    private List<CityListEntity> provinceList = new ArrayList<>();
    private List<CityListEntity> mCitylist;
    //定位相关
    public LocationClient mLocationClient = null;
    /**
     * City matched by defCity from the located name; it stays null when no city in provinceList
     * has exactly that name, and then no hospitals load.
     */
    private CityListEntity currentCity;
    /**
     * Name of the selected city, null until a location fix or a city pick sets it; the location
     * listener applies its fix only while this is null.
     */
    private String cityName;
    /** 回调 */
    private HospitalListAdapter.OnHospitalClickListener onHospitalClickListener = new HospitalListAdapter.OnHospitalClickListener() {
        @Override
        public void onClick(CityItemEntity item) {
            //选中医院并返回
            setActivityResult(item.getRid(), item.getName());
        }
    };

    private View.OnClickListener leftOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Opens ProvinceActivity with provinceList as a Serializable extra; the chosen city comes back
     * under the "bean" extra with REQ_SELECT_PROVINCE.
     */
    private View.OnClickListener rightOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(view.getContext(),ProvinceActivity.class);
            intent.putExtra("province",( Serializable) provinceList);
            startActivityForResult(intent,REQ_SELECT_PROVINCE);
        }
    };
    /**
     * Opens HospitalSearchActivity for the current cityName; its pick comes back as id and name
     * extras with REQ_SEARCH and is returned unchanged.
     */
    private View.OnClickListener searchHospitalClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(view.getContext(),HospitalSearchActivity.class);
            intent.putExtra(CITY_NAME,cityName);
            startActivityForResult(intent,REQ_SEARCH);
        }
    };

    @Override
    protected View setMyActionBarView() {
        return getLayoutInflater().inflate(R.layout.hospital_select_actionbar, null);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.hospital_select_activity, null);
    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择医院");
        findViewById(R.id.image_left).setOnClickListener(leftOnClickListener);
        text_right= (TextView)findViewById(R.id.text_right);
        text_right.setOnClickListener(rightOnClickListener);
        findViewById(R.id.lay_search).setOnClickListener(searchHospitalClickListener);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new HospitalListAdapter(onHospitalClickListener);
        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerview.setAdapter(adapter);
        // The city tree must be loaded before location can start, because defCity, reached from
        // the first location fix, searches provinceList.
        loadLocalCityList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUESTPERMISSIONS){
            // Only the first grant result is checked, since a single permission is requested; an
            // empty array falls into the denied branch.
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                initBaiduMap();
            }else {
                //提示到设置打开定位功能
                Snackbar.make(getMyContentView(),"前往设置打开定位权限",Snackbar.LENGTH_SHORT).setAction("前往设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens this app's system details page; on return, onActivityResult checks
                        // the permission again under REQUEST_PERMISSION_SETTING.
                        Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri=Uri.fromParts("package",getApplication().getPackageName(),null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_PERMISSION_SETTING){
            // The settings page gives no OK result, so the permission itself is checked on return.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                initBaiduMap();
            }
            // Returning here keeps the settings result out of the resultCode switch below.
            return;
        }
        if (resultCode== RESULT_OK){
            switch (requestCode){
                case REQ_SELECT_PROVINCE:
                    if (data!=null){
                        // The list is cleared first because updateHospitalList appends; without
                        // this the new city's hospitals would follow the previous city's.
                        adapter.getList().clear();
                        adapter.notifyDataSetChanged();
                        //选择地点后再查询
                        CityListEntity bean= (CityListEntity) data.getSerializableExtra("bean");
                        // The city's parentid and rowid are passed as the pid and cid of the
                        // request.
                        loadHospitalList(bean.getParentid(),bean.getRowid());
                        text_right.setText(bean.getName());
                        // Setting cityName also keeps a later location fix from overriding the
                        // picked city and gives the search screen the new city.
                        cityName=bean.getName();
                    }
                    break;
                case REQ_SEARCH:
                    // The search pick becomes this screen's own result, so choosing in search also
                    // closes this screen.
                    String rid = data.getStringExtra(ARG_HOSPID);
                    String name = data.getStringExtra(ARG_HOSPNAME);
                    setActivityResult(rid, name);
                    break;
            }
        }
    }

    private void initBaiduMap() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();

        //高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll");

        //定位请求的间隔，单位ms
        option.setScanSpan(5000);

        //需要地址信息
        option.setIsNeedAddress(true);

        // Also asks for the device direction in each fix.
        option.setNeedDeviceDirect(true);

        //使用gps
        option.setOpenGps(true);

        mLocationClient.setLocOption(option);

        //注册监听函数
        mLocationClient.registerLocationListener(new MyLocationListener());
        // Fixes would repeat every 5000 ms by the scan span, but MyLocationListener stops the
        // client after the first non-null one.
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // mLocationClient stays null when location was never started, so it is stopped only if it
        // was created.
        if (mLocationClient!=null){
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * 返回结果设置
     */
    private void setActivityResult(String rid, String name) {
        // The Hospital carries only the id and name; RESULT_DISPATCHER_PROVIDER reads it back
        // through RESULT_KEY.
        Intent intent = new Intent();
        Hospital hospital = new Hospital();
        hospital.setId(rid);
        hospital.setName(name);
        intent.putExtra(RESULT_KEY,hospital);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 读取本地省市请求
     */
    private void loadLocalCityList() {
        // The JSON is a list of top-level entries whose children are provinces, whose children in
        // turn are cities; mCitylist keeps the top level.
        String json= ParseJsonFileUtil.getInstance().getJson(AREA_PATH,this);
        Gson gson=new Gson();
        mCitylist=gson.fromJson(json,new TypeToken<List<CityListEntity>>() {}.getType());
        for (int i=0;i<mCitylist.size();i++){//先将省份取出
            List<CityListEntity> province=mCitylist.get(i).getChildrens();
            provinceList.addAll(province);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            // 未开启定位权限
            //请求定位权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission. ACCESS_FINE_LOCATION},11);
        }else{
            //初始化百度地图
            initBaiduMap();
        }
    }

    /**
     * 默认定位当前城市的方法
     */
    private void defCity(String cityName) {
        this.cityName=cityName;
        // The label shows the located name even when no city in the tree matches it.
        text_right.setText(cityName);
        // The break ends only the inner loop, so the scan goes on through the later provinces. A
        // later city with the same name replaces currentCity: with matches in province 2 and
        // province 5, currentCity ends as the one from province 5.
        for (int j=0;j<provinceList.size();j++){
            List<CityListEntity> city=provinceList.get(j).getChildrens();
            for (int k=0;k<city.size();k++){
                if(city.get(k).getName().equals(cityName)){
                    currentCity=city.get(k);
                    break;
                }
            }
        }
        //定位之后直接加载所有医院
        if(currentCity!=null){
            loadHospitalList(currentCity.getParentid(),currentCity.getRowid());
        }
    }

    /**
     * 加载所有的医院
     */
    private void loadHospitalList(String pid,String cid) {
        HospitalListReqEntity hospitalListReqEntity = new HospitalListReqEntity(pid, cid);
        // POSTs the request to the tool endpoint with the method name dhospitallist and parses the
        // response body as a list of CityItemEntity.
        httpPost(Config.getServerUrlPrefix() + "app/v1/tool", "dhospitallist", hospitalListReqEntity, new TypeToken<List<CityItemEntity>>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<List<CityItemEntity>>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view shown here is hidden in onFinish.
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String statusCode, ResponseParams<List<CityItemEntity>> response) {
                        super.onSuccess(statusCode, response);
                        // Only the code "000" adds the hospitals; any other code shows the
                        // server's message and leaves the list unchanged.
                        if ("000".equals(response.getCode())) {
                            updateHospitalList(response.getObj());
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 显示列表数据
     */
    private void updateHospitalList(List<CityItemEntity> list) {
        // Appends rather than replaces, so a caller switching city must clear the adapter list
        // first.
        adapter.getList().addAll(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Uses the first non-null location: it sets the city by name unless one was already picked,
         * then stops the client so no further fixes arrive.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if(location!=null){
                String cityName=location.getCity();
                // The outer field is named explicitly because the local cityName hides it.
                if(HospitalSelectActivity.this.cityName==null){
                    defCity(cityName);
                }
                //结束定位服务
                mLocationClient.stop();
            }
        }
    }
}
