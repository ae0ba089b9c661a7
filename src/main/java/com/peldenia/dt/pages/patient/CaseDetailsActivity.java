/*
 * Loads the list of case records for the rid passed under ARG_KEY1 and shows it in a list. A tap
 * on a row opens OrderDetailsActivity with that record. onCreate reads rid, wires the list's click
 * listener and then starts the request. Only when the server answers "000" with a list does it set
 * a CaseDetailsListAdapter on the list.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.CaseDetailsItemEntity;
import com.peldenia.dt.entities.CaseDetailsReqEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

public class CaseDetailsActivity extends BaseActionBarActivity {
    public static final String ARG_KEY1="item";
    /**
     * 绑定listview
     */
    private ListView mListView;
    /**
     * Record id sent in the request; it stays null if the starting intent has no extras.
     */
    private String rid;
    /**
     * 病例页面适配器
     */
    private CaseDetailsListAdapter mAdapter;
    /**
     * 病例页面数据集合
     */
    private List<CaseDetailsItemEntity> mCaseDetailsItemEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            rid = bundle.getString(ARG_KEY1);
        }
        // On recreation, rid is read again from the same intent extras, not from the saved state.
        if (savedInstanceState != null) {
            rid=bundle.getString(ARG_KEY1);
        }
        // The listener is set before the request, so it is in place whenever the adapter arrives.
        setContent();
        obtainDataFromServer();
    }

    @Override
    protected View setMyContentView() {
        View view = getLayoutInflater().inflate(
                R.layout.patient_case_details_activity, null);
        return view;
    }

    /**
     * 初始化列表及点击事件
     */
    private void setContent() {
        mListView = (ListView) findViewById(R.id.patient_case_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);

                // Reads from the field that the request set, which is the same list given to the
                // adapter, so position matches the row that was tapped.
                CaseDetailsItemEntity item = mCaseDetailsItemEntities
                        .get(position);
                Bundle bundle = new Bundle();
                // The record is passed as a Serializable under the key "item";
                // OrderDetailsActivity must read it with the same key.
                bundle.putSerializable("item", item);
                Intent intent = new Intent(CaseDetailsActivity.this, OrderDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("患者健康档案");
    }

    /**
     * 网络交互
     */
    private void obtainDataFromServer() {
        CaseDetailsReqEntity entity = new CaseDetailsReqEntity();
        entity.setRid(rid);
        // A TypeToken is needed because a class literal cannot carry the list's element type, and
        // the response parser needs that type to build List<CaseDetailsItemEntity>.
        Type typeEntity = new TypeToken<List<CaseDetailsItemEntity>>() {
        }.getType();
        this.httpPost(Config.getServerUrlPrefix()+"/app/v1/mrecords", "dmedicalrecordlist", entity,typeEntity, new HttpResponseHandler<ResponseParams<List<CaseDetailsItemEntity>>>() {
                    @Override
                    public void onSuccess(String arg0, ResponseParams<List<CaseDetailsItemEntity>> arg1) {
                        super.onSuccess(arg0, arg1);
                        // The field takes the returned object before the code is checked, so a
                        // non-"000" reply also replaces it. The list keeps its old adapter in that
                        // case.
                        mCaseDetailsItemEntities = arg1.getObj();
                        if (arg1.getCode().equals("000")) {
                            if (mCaseDetailsItemEntities != null) {
                                mAdapter = new CaseDetailsListAdapter(mCaseDetailsItemEntities,CaseDetailsActivity.this);
                                mListView.setAdapter(mAdapter);
                            }
                        }else {
                            showToast(arg1.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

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
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                    }

                });
    }
}
