/*
 * Lets the user pick one job title from a list passed in as JSON and returns the choice to the
 * caller. initParam parses the ARG_TITLE_LIST extra with Gson. dealWithData then groups the
 * entries by positiontype, puts a name-only header row before each non-empty group and flags the
 * entry whose rid matches ARG_TITLE_ID. MyAdapter draws headers and selectable rows from the
 * shared data list. Tapping a row sends RESULT_OK with its id and name, while the back button or
 * the left action bar view sends RESULT_CANCELED.
 */
package com.peldenia.dt.pages.home;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.DoctorTitleEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JobTitleListActivity extends BaseActionBarActivity {
    public static final String ARG_TITLE_ID = "arg_title_id";
    public static final String ARG_TITLE_LIST = "arg_title_list";

    public static final String ARG_OUT_TITLE_ID = "arg_out_title_id";
    public static final String ARG_OUT_TITLE_NAME = "arg_out_title_name";

    private ListView listView;
    private List<DoctorTitleEntity> data;
    private MyAdapter adapter;

    private String titleId;
    private String titleName;

    /**
     * Creates an empty list on first use, so the adapter can report a count of zero before any
     * data is set.
     */
    public List<DoctorTitleEntity> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Replaces the list only when the new one is non-null and not equal to the current one, then
     * refreshes the list view. The adapter must already exist, which initParam ensures by creating
     * it before calling this.
     */
    public void setData(List temp) {
        if (temp != null && !getData().equals(temp)) {
            data = temp;
            adapter.notifyDataSetChanged();
        }
    }

    @Override protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.job_title_list, null);
    }

    @Override protected void initParam() {
        super.initParam();
        adapter = new MyAdapter();
        // A missing or empty id becomes "", so the equals check in dealWithData never runs on
        // null.
        titleId = getIntent().getStringExtra(ARG_TITLE_ID);
        if (TextUtils.isEmpty(titleId)) {
            titleId = "";
        }

        try {
            // TypeToken keeps the generic element type, so Gson builds DoctorTitleEntity objects
            // rather than plain maps.
            Type type = new TypeToken<List<DoctorTitleEntity>>() {}.getType();
            List temp =
                    new Gson().fromJson(getIntent().getStringExtra(ARG_TITLE_LIST), type);
            // Gson returns null for a null or empty string. With no list the screen closes at
            // once, just as it does when the JSON is malformed.
            if (temp == null) {
                showToast("no data", Toast.LENGTH_SHORT);
                finish();
            } else {
                setData(dealWithData(temp));
            }
        } catch (JsonSyntaxException e) {
            showToast("data parse error", Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Forced into
     * header
     * content...
     * header
     * content...
     * header
     * content...
     * header
     * content...
     */
    private List<DoctorTitleEntity> dealWithData(List<DoctorTitleEntity> temp) {
        // Builds the display list in a fixed order: groups "1", "2", "3", "4", each preceded by a
        // header. For example, input [A(2), B(1), C(2)] gives [header, B, header, A, C]. Entries
        // with any other positiontype are dropped, and empty groups get no header.
        List<DoctorTitleEntity> list = new ArrayList<>();
        List<DoctorTitleEntity> data1 = new ArrayList<>();
        List<DoctorTitleEntity> data2 = new ArrayList<>();
        List<DoctorTitleEntity> data3 = new ArrayList<>();
        List<DoctorTitleEntity> data4 = new ArrayList<>();
        for (DoctorTitleEntity t : temp) {
            // positiontype must be non-null, because switching on a null String throws
            // NullPointerException.
            switch (t.getPositiontype()) {
                case "1":
                    data1.add(t);
                    break;
                case "2":
                    data2.add(t);
                    break;
                case "3":
                    data3.add(t);
                    break;
                case "4":
                    data4.add(t);
                    break;
            }

            // Both branches are needed so that a flag left over from an earlier selection is
            // cleared. With titleId "", only an entry whose rid is exactly "" would match.
            if (titleId.equals(t.getRid())) {
                t.setSelect(true);
            } else {
                t.setSelect(false);
            }
        }

        if (!data1.isEmpty()) {
            // The header gets only a name, so getItemViewType tells it apart from content rows by
            // its empty rid.
            DoctorTitleEntity header = new DoctorTitleEntity();
            header.setName("医生");
            data1.add(0, header);
            list.addAll(data1);
        }

        if (!data2.isEmpty()) {
            DoctorTitleEntity header = new DoctorTitleEntity();
            header.setName("护士");
            data2.add(0, header);
            list.addAll(data2);
        }

        if (!data3.isEmpty()) {
            DoctorTitleEntity header = new DoctorTitleEntity();
            header.setName("药师");
            data3.add(0, header);
            list.addAll(data3);
        }

        if (!data4.isEmpty()) {
            DoctorTitleEntity header = new DoctorTitleEntity();
            header.setName("技师");
            data4.add(0, header);
            list.addAll(data4);
        }

        return list;
    }

    @Override protected void initView() {
        super.initView();
        setMyActionBarTitle("职务列表");

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override public void clickMyLeftView() {
        back();
    }

    @Override public void onBackPressed() {
        back();
    }

    /**
     * A null entity is ignored and the screen stays open.
     */
    private void backWithData(DoctorTitleEntity entity) {
        if (entity == null) return;
        titleId = entity.getRid();
        titleName = entity.getName();
        Intent intent = new Intent();
        intent.putExtra(ARG_OUT_TITLE_ID, titleId);
        intent.putExtra(ARG_OUT_TITLE_NAME, titleName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void back() {
        // RESULT_CANCELED is sent with no intent, so the caller receives no extras.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private class MyAdapter extends BaseAdapter {

        @Override public int getCount() {
            return getData().size();
        }

        @Override public Object getItem(int position) {
            return getData().get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Separate view types let ListView recycle header and content rows apart, so getView is
         * never offered a convertView of the other layout.
         */
        @Override public int getViewTypeCount() {
            return DoctorTitleEntity.TYPE_SIZE;
        }

        @Override public int getItemViewType(int position) {
            DoctorTitleEntity entity = getData().get(position);
            int type;
            // Any entry with a null or empty rid is drawn as a header, including one that arrived
            // that way in the JSON.
            if (TextUtils.isEmpty(entity.getRid())) {
                type = DoctorTitleEntity.TYPE_HEADER;
            } else {
                type = DoctorTitleEntity.TYPE_CONTENT;
            }
            return type;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            final DoctorTitleEntity entity = getData().get(position);
            // A view is inflated only when none is offered for recycling; the child views are
            // looked up again on every call.
            if (convertView == null) {
                if (type == DoctorTitleEntity.TYPE_HEADER) {
                    convertView =
                            getLayoutInflater().inflate(R.layout.job_title_list_item_header, null);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.job_title_list_item, null);
                }
            }

            RelativeLayout itemContent;
            TextView textViewHeader;
            TextView textViewName;
            ImageView imageViewSelect;
            View line;

            if (type == DoctorTitleEntity.TYPE_HEADER) {// header
                textViewHeader = (TextView) convertView.findViewById(R.id.textView_header);
                textViewHeader.setText(entity.getName());
            } else {// content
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

                // The divider is hidden under the last row of each group. For rows [H, A, B, H,
                // C], A shows its line, B hides it because the next row is a header, and C hides
                // it because it is the last row.
                if (position < (getData().size() - 1)) {
                    if (getItemViewType(position + 1) == DoctorTitleEntity.TYPE_HEADER) {
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                } else {
                    line.setVisibility(View.INVISIBLE);
                }

                // The listener is set on every bind, so a recycled row returns the entity it shows
                // now, not the one it showed before.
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
}
