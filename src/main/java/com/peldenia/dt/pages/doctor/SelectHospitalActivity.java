/*
 * Loads the hospitals of the province and city ids passed in the intent by posting a request to
 * the server, and shows them in a list. A chosen hospital is returned as the result with its id
 * and name. The right action bar view opens ProvinceActivity; a region returned from there clears
 * the list and reloads it with that region's parent and row ids. updateHospitalList maps each
 * server item into mHosptailList, which the adapter shows directly.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.base.ProgressDialogFragment;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.CityItemEntity;
import com.peldenia.dt.entities.CityListEntity;
import com.peldenia.dt.entities.HospitalListReqEntity;
import com.peldenia.dt.entities.HosptailListEntity;
import com.peldenia.dt.entities.base.RequestParams;
import com.peldenia.dt.pages.register.HosptailSearchLeftListAdapter;
import com.peldenia.dt.pages.register.ProvinceActivity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 选择医院界面
 */
public class SelectHospitalActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "HospitalActivity";
    /**
     * 城市列表文件路径
     */
    private final String AREA_PATH = "area.txt";
    private List<CityListEntity> mCitylist;
    private HosptailSearchLeftListAdapter mLeftListAdapter;
    public static final String ARG_KEY1 = "arg_key1";
    private ProgressDialogFragment waitDlg;
    private ListView mListView;
    private List<HosptailListEntity> mHosptailList = new ArrayList<HosptailListEntity>();
    /**
     * Position of the highlighted row; -1 until the first click, so there is no earlier row to
     * restore.
     */
    private int oldPostion = -1;
    public LocationClient mLocationClient = null;

    private static final int TIME_LIMIT = 5;
    private Timer timer;
    private Handler handler;
    public static final String ARG_PID = "ARG_PID";
    public static final String ARG_CID = "ARG_CID";
    private String pid;
    private String cid;
    private List<CityListEntity> provinceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pid and cid come from initParam; if an extra is missing, the request is built with null
        // for it.
        loadHospitalList(pid, cid);
    }

    @Override
    protected void initParam() {
        super.initParam();
        handler = new Handler();
        provinceList = new ArrayList<CityListEntity>();
        pid = getIntent().getStringExtra(ARG_PID);
        cid = getIntent().getStringExtra(ARG_CID);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
    }

    private void loadHospitalList(String pid, String cid) {
        // The request carries pid and cid; the response is parsed as a list of CityItemEntity, not
        // hospitals, and converted in updateHospitalList.
        HospitalListReqEntity reqEntity = new HospitalListReqEntity(pid, cid);
        RequestParams<HospitalListReqEntity> paramEntity = new RequestParams<HospitalListReqEntity>(reqEntity);
        // 调用网络通信接口
        httpPost(Config.getServerUrlPrefix() + "app/v1/tool", "dhospitallist", reqEntity, new TypeToken<List<CityItemEntity>>() {}.getType(),
                new HttpResponseHandler<ResponseParams<List<CityItemEntity>>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    public void onSuccess(String resultCode, ResponseParams<List<CityItemEntity>> response) {
                        super.onSuccess(resultCode, response);
                        // Only code "000" counts as success; any other code shows the server's
                        // message and leaves the list as it was.
                        if ("000".equals(response.getCode())) {
                            updateHospitalList(response.getObj());
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }
                });
    }


    private void setContent() {
        mListView = (ListView) findViewById(R.id.hispitalSearchLeft);
        // The adapter shares mHosptailList, so clearing or refilling the list followed by
        // notifyDataSetChanged is all a refresh needs.
        mLeftListAdapter = new HosptailSearchLeftListAdapter(mHosptailList, this);
        mListView.setAdapter(mLeftListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择医院");
        setContent();
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        // Cancels and drops the timer, if one exists, before leaving for the region picker.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent(this, ProvinceActivity.class);
        intent.putExtra("province", (Serializable) provinceList);
        startActivityForResult(intent, 9012);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.select_hospital_activity, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. The list is cleared first so hospitals of the old region
        // are not shown while the new request runs.
        if (resultCode == RESULT_OK && data != null) {
            mHosptailList.clear();
            mLeftListAdapter.notifyDataSetChanged();
            CityListEntity bean = (CityListEntity) data.getSerializableExtra("bean");
            loadHospitalList(bean.getParentid(), bean.getRowid());
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // An item with no office list is returned as the result with its id and name.
        if (mHosptailList.get(position).getOfficelist() == null) {
            HosptailListEntity item = mHosptailList.get(position);
            Intent intent = new Intent();
            intent.putExtra("hospId", item.getHospitalId());
            intent.putExtra("hospName", item.getHospitalName());
            setResult(RESULT_OK, intent);
            finish();
        }
        // The previous row view is kept in the list's tag; its background is restored before the
        // new row is marked.
        if (oldPostion != -1) {
            RelativeLayout tmpllv = (RelativeLayout) mListView.getTag();
            tmpllv.setBackgroundResource(R.drawable.doctor_search_hispital_list);
        }
        RelativeLayout currentllv = (RelativeLayout) view;
        currentllv.setBackgroundDrawable(null);
        // The clicked row view is stored for the next click, and its background is cleared to mark
        // it.
        mListView.setTag(currentllv);
        oldPostion = position;
    }

    /**
     * 获得当前城市的接口实例
     */
    static LocateIn tin;

    public interface LocateIn {
        public void getCityName(String name);
    }

    /**
     * Stores the callback in a static field shared by every instance, replacing any earlier one.
     */
    public static void setLocateIn(LocateIn in) {
        tin = in;
    }

    /**
     *更新医院列表
     * @param list 医院列表
     */
    private void updateHospitalList(List<CityItemEntity> list) {
        // A null list leaves the shown hospitals unchanged; otherwise they are replaced, with each
        // item's rid becoming the hospital id.
        if (list != null) {
            int count = list.size();
            mHosptailList.clear();
            for (int i = 0; i < count; i++) {
                HosptailListEntity hosptailListEntity = new HosptailListEntity();
                hosptailListEntity.setHospitalId(list.get(i).getRid());
                hosptailListEntity.setHospitalName(list.get(i).getName());
                mHosptailList.add(hosptailListEntity);
            }
            mLeftListAdapter.notifyDataSetChanged();
        }
    }
}
