/*
 * Lets the user pick one medical title and, optionally, one teaching title from two lists fetched
 * from the server, then hands both picks back to the caller. onCreate reads the previously chosen
 * ids from the launching Intent and starts the request. initView builds the two backing lists and
 * their adapters, which the response handler later fills and marks. Each list has its own click
 * handler that clears the other rows before selecting one. Tapping the right-hand action-bar text
 * requires a medical title and finishes with both entities in the result Intent.
 */
package com.peldenia.dt.pages.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorTitleEntity;
import com.peldenia.dt.entities.DoctorTitleListEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生职称列表
 */
public class DoctorTitleActivity extends BaseActionBarActivity implements OnItemClickListener {
    private static final String TAG = "DoctorTitleActivity";
    private ListView mListView;// 医生职称
    private ListView teacListView;// 教学职称
    private DoctorTitleListAdapter mAdapter;// 医生职称Adapter
    private DoctorTitleListAdapter teachAdapter;// 教学职称Adapter

    private String titleId;// 医生职称ID
    private String teacTitleId;// 教学职称ID

    private List<DoctorTitleEntity> titleList = null;// 医生职称
    private List<DoctorTitleEntity> teachTitleList = null;// 教学职称

    private static final String ACTION_GET_DOCTOR_TITLE_LIST = "dtitlelist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be null when the caller had no earlier choice; the equals checks in the
        // response handler then match nothing, so no row starts out selected.
        titleId = getIntent().getStringExtra("titleId");
        teacTitleId = getIntent().getStringExtra("teacTitleId");
        setContent();
    }

    /**
     * Only starts the title request; the views it fills are built in initView.
     */
    private void setContent() {
        loadDepartmentList();
    }

    /**
     * Only defers to the superclass; the fetched lists and selection flags are not written to the
     * bundle here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts one request with no parameters to the tool endpoint under the action key
     * ACTION_GET_DOCTOR_TITLE_LIST, and parses the obj payload as DoctorTitleListEntity.
     */
    private void loadDepartmentList() {
        String url = Config.getServerUrlPrefix() + "app/v1/tool";
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the request code
        // can deserialize the payload into the right class.
        Type dataType = new TypeToken<DoctorTitleListEntity>() {
        }.getType();
        httpPost(url, ACTION_GET_DOCTOR_TITLE_LIST, null,
                dataType, new HttpResponseHandler<ResponseParams<DoctorTitleListEntity>>() {
                    // The loading view stays up from the request start until onFinish hides it.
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
                    public void onSuccess(String action, ResponseParams<DoctorTitleListEntity> response) {
                        super.onSuccess(action, response);
                        // Each list is replaced only when its part of the response is present; a
                        // null sublist leaves that list as it was.
                        DoctorTitleListEntity result = response.getObj();
                        if (result != null) {
                            if (result.getTitlelist() != null) {
                                // Clearing and refilling keeps the same list instance that the
                                // adapter was built with, so the notifyDataSetChanged calls below
                                // show the new rows.
                                titleList.clear();
                                titleList.addAll(result.getTitlelist());
                                // Marks only the first entry whose rid equals the incoming
                                // titleId. For example, titleId 12 against rids 10, 12, 14 selects
                                // the second row and stops.
                                for (int i = 0; i < titleList.size(); i++) {
                                    DoctorTitleEntity bean = titleList.get(i);
                                    if (bean.getRid().equals(titleId)) {
                                        bean.setSelect(true);
                                        break;
                                    }
                                }
                            }

                            if (result.getTeachingtitlelist() != null) {
                                teachTitleList.clear();
                                teachTitleList.addAll(result.getTeachingtitlelist());
                                // Same first-match marking for the teaching list, using
                                // teacTitleId.
                                for (int i = 0; i < teachTitleList.size(); i++) {
                                    DoctorTitleEntity bean = teachTitleList.get(i);
                                    if (bean.getRid().equals(teacTitleId)) {
                                        bean.setSelect(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // Both adapters are refreshed even when obj is null.
                        mAdapter.notifyDataSetChanged();
                        teachAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void initView() {
        // The backing lists must exist before the adapters are created, because the adapters, the
        // click handlers and the response handler all share these same instances.
        super.initView();
        // The right-hand text acts as the save button; its tap is handled in clickMyTextViewRight.
        setMyTextViewRight("保存");
        titleList = new ArrayList<>();
        teachTitleList = new ArrayList<>();


        setMyActionBarTitle("职称列表");
        mListView = (ListView) findViewById(R.id.title_list);
        mAdapter = new DoctorTitleListAdapter(titleList, this);
        mListView.setAdapter(mAdapter);
        //医生职称
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Single-choice toggle. Tapping the selected row clears it, leaving none selected.
                // Tapping another row clears every row and then selects that one, so with row 1
                // selected, a tap on row 3 leaves only row 3 selected.
                DoctorTitleEntity entity = titleList.get(position);
                if (entity.isSelect()) {
                    entity.setSelect(false);
                } else {
                    for (int i = 0; i < titleList.size(); i++) {
                        titleList.get(i).setSelect(false);
                    }
                    entity.setSelect(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        //教学职称
        teacListView = (ListView) findViewById(R.id.teac_title_list);
        teachAdapter = new DoctorTitleListAdapter(teachTitleList, this);
        teacListView.setAdapter(teachAdapter);
        teacListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The same toggle rule applies to the teaching list, independently of the medical
                // list.
                DoctorTitleEntity entity = teachTitleList.get(position);
                if (entity.isSelect()) {
                    entity.setSelect(false);
                } else {
                    for (int i = 0; i < teachTitleList.size(); i++) {
                        teachTitleList.get(i).setSelect(false);
                    }
                    entity.setSelect(true);
                }
                teachAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void clickMyTextViewRight() {
        // Takes the first selected medical title, which is required; without one a toast shows and
        // the activity stays open. The teaching title is optional.
        super.clickMyTextViewRight();
        DoctorTitleEntity titleEntity = null;
        DoctorTitleEntity teacEntity = null;
        for (int i = 0; i < titleList.size(); i++) {
            if (titleList.get(i).isSelect()) {
                titleEntity = titleList.get(i);
                break;
            }
        }
        if (null == titleEntity) {
            showToast("请先选择医学职称",Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < teachTitleList.size(); i++) {
            if (teachTitleList.get(i).isSelect()) {
                teacEntity = teachTitleList.get(i);
                break;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("title", titleEntity);
        // teactitle is null when no teaching row is selected, so the receiver has to allow for a
        // missing teaching title.
        intent.putExtra("teactitle", teacEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.doc_title_list, null);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only reports the click to the instrumentation agent; row selection is handled by the two
        // listeners set in initView.
        VdsAgent.onItemClick(this, parent, view, position, id);
    }

}
