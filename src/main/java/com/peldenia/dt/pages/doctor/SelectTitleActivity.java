/*
 * Shows the professional titles fetched from the server, grouped under section headers, and
 * returns the tapped title to the calling screen. initParam reads the preselected id, and initView
 * attaches the adapter and then requests the "dtitlelist" method. On success, dealWithData sorts
 * the entries by position type, marks the preselected one and inserts a name-only header before
 * each non-empty group. MyAdapter reads the shared titleEntities field and tells headers from rows
 * by an empty rid. Tapping a row puts its rid and name into the result intent and finishes the
 * activity.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职称
 */
public class SelectTitleActivity extends BaseActionBarActivity {
    /**
     * Optional input extra naming the rid to show as selected; when it is missing or empty it
     * becomes "", so no entry gets marked.
     */
    public static final String ARG_TITLE_ID = "arg_title_id";
    /**
     * Result extras filled by backWithData and returned with RESULT_OK.
     */
    public static final String ARG_OUT_TITLE_ID = "arg_out_title_id";
    public static final String ARG_OUT_TITLE_NAME = "arg_out_title_name";

    private ListView listView;
    private MyAdapter adapter;
    /**
     * Backing list read by MyAdapter on every call; onSuccess points this field at the list
     * dealWithData builds, so the adapter sees the new rows once notified.
     */
    private List<DoctorTitleEntity> titleEntities = new ArrayList<>();

    /**
     * titleName is only set when a row is tapped, just before the result is sent.
     */
    private String titleId, titleName;


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.job_title_list, null);
    }

    @Override
    protected void initParam() {
        super.initParam();

        titleId = getIntent().getStringExtra(ARG_TITLE_ID);
        if (TextUtils.isEmpty(titleId)) {
            titleId = "";
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("选择职称");

        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        // The adapter is attached first, so the list shows empty until the response arrives.
        getDataFromServer();
    }

    private void getDataFromServer() {
        String url = Config.getServerUrlPrefix() + "app/v1/tool";
        String methodName = "dtitlelist";

        httpPost(url, methodName, null, new TypeToken<DoctorTitleListEntity>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<DoctorTitleListEntity>>() {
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
                    public void onSuccess(String rspCode, ResponseParams<DoctorTitleListEntity> responseParams) {
                        super.onSuccess(rspCode, responseParams);
                        // Only code "000" with a non-null obj changes the list; any other code or
                        // a null obj leaves the list as it is and shows no toast.
                        if ("000".equals(responseParams.getCode()) && responseParams.getObj() != null) {
                            List<DoctorTitleEntity> data = responseParams.getObj().getTitlelist();
                            if (data == null) {
                                showToast("获取列表失败，请稍后再试", Toast.LENGTH_SHORT);
                            } else {
                                if (titleEntities == null) {
                                    titleEntities = new ArrayList<>();
                                }
                                titleEntities.clear();

                                // The field now refers to the freshly built list with headers, so
                                // getCount and getView index into it.
                                titleEntities = dealWithData(data);

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        showToast("获取列表失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 制作头部
     *
     * @param temp
     */
    private List<DoctorTitleEntity> dealWithData(List<DoctorTitleEntity> temp) {
        List<DoctorTitleEntity> titleEntities = new ArrayList<>();

        List<DoctorTitleEntity> doctors = new ArrayList<>();
        List<DoctorTitleEntity> nurses = new ArrayList<>();
        List<DoctorTitleEntity> druggists = new ArrayList<>();
        List<DoctorTitleEntity> technicians = new ArrayList<>();

        // Entries whose position type is not "1" to "4" match no case and are left out of the
        // result, though their selection flag is still set.
        for (DoctorTitleEntity entity : temp) {
            switch (entity.getPositiontype()) {
                case "1":
                    doctors.add(entity);
                    break;
                case "2":
                    nurses.add(entity);
                    break;
                case "3":
                    druggists.add(entity);
                    break;
                case "4":
                    technicians.add(entity);
                    break;
            }


            // Only an entity whose rid equals the preselected id is flagged; every other entity is
            // explicitly unflagged.
            if (!TextUtils.isEmpty(titleId) && titleId.equals(entity.getRid())) {
                entity.setSelect(true);
            } else {
                entity.setSelect(false);
            }
        }

        // Groups are emitted in a fixed order whatever the server order: for types [2,1,2] the
        // result is [header 医生, doctor, header 护士, nurse, nurse].
        if (!doctors.isEmpty()) {
            // The header gets only a name and no rid here; getItemViewType treats an empty rid as
            // a header, which is what keeps it unclickable.
            DoctorTitleEntity titleEntity = new DoctorTitleEntity();
            titleEntity.setName("医生");
            doctors.add(0, titleEntity);
            titleEntities.addAll(doctors);
        }

        if (!nurses.isEmpty()) {
            DoctorTitleEntity titleEntity = new DoctorTitleEntity();
            titleEntity.setName("护士");
            nurses.add(0, titleEntity);
            titleEntities.addAll(nurses);
        }

        if (!druggists.isEmpty()) {
            DoctorTitleEntity titleEntity = new DoctorTitleEntity();
            titleEntity.setName("药师");
            druggists.add(0, titleEntity);
            titleEntities.addAll(druggists);
        }

        if (!technicians.isEmpty()) {
            DoctorTitleEntity titleEntity = new DoctorTitleEntity();
            titleEntity.setName("技师");
            technicians.add(0, titleEntity);
            titleEntities.addAll(technicians);
        }

        return titleEntities;
    }


    /**
     * The view fields below are overwritten on every getView call and only hold the views of the
     * row currently being bound.
     */
    private class MyAdapter extends BaseAdapter {

        private TextView textViewHeader;
        private RelativeLayout itemContent;
        private TextView textViewName;
        private ImageView imageViewSelect;
        private View line;

        @Override
        public int getCount() {
            return titleEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return titleEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView recycles views per type, so getItemViewType must only return values below
            // this count.
            return DoctorTitleEntity.TYPE_SIZE;
        }

        @Override
        public int getItemViewType(int position) {
            DoctorTitleEntity entity = titleEntities.get(position);
            return TextUtils.isEmpty(entity.getRid()) ? DoctorTitleEntity.TYPE_HEADER : DoctorTitleEntity.TYPE_CONTENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            final DoctorTitleEntity entity = titleEntities.get(position);

            // A recycled convertView comes from the same view type, so inflating by type is only
            // needed when none is supplied.
            if (convertView == null) {
                if (type == DoctorTitleEntity.TYPE_HEADER) {
                    convertView = getLayoutInflater().inflate(R.layout.job_title_list_item_header, null);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.job_title_list_item, null);
                }
            }

            if (type == DoctorTitleEntity.TYPE_HEADER) {
                textViewHeader = (TextView) convertView.findViewById(R.id.textView_header);

                textViewHeader.setText(entity.getName());
            } else {
                itemContent = (RelativeLayout) convertView.findViewById(R.id.item_content);
                textViewName = (TextView) convertView.findViewById(R.id.textView_name);
                imageViewSelect = (ImageView) convertView.findViewById(R.id.imageView_select);
                line = convertView.findViewById(R.id.line);

                textViewName.setText(entity.getName());

                if (entity.isSelect()) {
                    imageViewSelect.setVisibility(View.VISIBLE);
                } else {
                    imageViewSelect.setVisibility(View.INVISIBLE);
                }

                // The divider is hidden under the last row of each group: a row followed by a
                // header, or the final item, gets no visible line. For example, a row at position
                // 2 with a header at 3 hides its line.
                if (position < getCount() - 1) {
                    if (getItemViewType(position + 1) == DoctorTitleEntity.TYPE_HEADER) {
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                } else {
                    line.setVisibility(View.INVISIBLE);
                }

                // The listener is set again on each bind so it captures this position's entity;
                // header rows never get one.
                itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        backWithData(entity);
                    }
                });
            }

            return convertView;
        }
    }

    private void backWithData(DoctorTitleEntity entity) {
        // A null entity is ignored and the screen stays open.
        if (entity != null) {
            titleId = entity.getRid();
            titleName = entity.getName();

            Intent intent = new Intent();
            intent.putExtra(ARG_OUT_TITLE_ID, titleId);
            intent.putExtra(ARG_OUT_TITLE_NAME, titleName);

            // Leaving with back instead of a tap returns the default result with no extras.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
