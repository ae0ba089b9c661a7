/*
 * Lets the user pick a department of one hospital from a two-level list and returns the chosen
 * sub-department to the caller. Callers build the launch intent with INTENT_PROVIDER and read the
 * result through the dispatcher from RESULT_DISPATCHER_PROVIDER; both use this class's key
 * constants. On creation the department list for the hospital id is fetched and appended to the
 * recycler adapter. Tapping a top-level row expands it accordion-style and shows its
 * sub-departments in a grid. Tapping a grid entry puts that entry in the result intent and
 * finishes.
 */
package com.peldenia.dt.pages.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.activityresult.ActivityResultDispatcher;
import com.norrivia.activityresult.IActivityIntentProvider;
import com.norrivia.activityresult.IActivityResultDispatcherProvider;
import com.norrivia.activityresult.IActivityResultParser;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.Department;

import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/*类说明：科室选择页面*/
public class DepartmentActivity extends BaseActionBarActivity {

    public static final String ARG_HOSPITAL_ID = "hospitalId";
    public static final String RESULT_KEY = "entity";

    /**
     * Appends each delivered list to the adapter's data and redraws; completion needs no extra
     * work.
     */
    private ResonseObserver<List<Department>> resonseObserver = new ResonseObserver<List<Department>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(List<Department> departments) {
            adapter.getList().addAll(departments);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the launch intent; onCreate checks the hospital id it carries.
     */
    public static final IActivityIntentProvider<String> INTENT_PROVIDER = new IActivityIntentProvider<String>() {
        @Override
        public Intent provideIntent(Context context, String __ARG_hospitalId) {
            Intent intent = new Intent(context, DepartmentActivity.class);
            intent.putExtra(ARG_HOSPITAL_ID, __ARG_hospitalId);
            return intent;
        }
    };

    public static final IActivityResultDispatcherProvider<Department, Void, Void> RESULT_DISPATCHER_PROVIDER = new IActivityResultDispatcherProvider<Department, Void, Void>() {
        @Override
        public ActivityResultDispatcher<Department, Void, Void> provideResultDispatcher(int requestCode) {
            // On RESULT_OK the department is read back from the RESULT_KEY extra, the same key
            // that onItemSelect writes.
            return new ActivityResultDispatcher<>(requestCode, new IActivityResultParser.SampleActivityResultParser<Department, Void, Void>() {
                @Override
                public Department onParseResultOk(Intent data) {
                    return data.getParcelableExtra(RESULT_KEY);
                }
            });
        }
    };

    /**
     * Must stay declared before adapter: field initializers run in order, so the adapter below
     * receives this listener rather than null.
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Position of the one expanded row, or -1 when none is open.
        private int expandIndex = -1;
        @Override
        public void onItemSelect(Department department) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY, department);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onItemExpand(int position) {
            Department department = adapter.getList().get(position);
            //如果点击展开位置跟当前记录展开位置不相同
            if (position != expandIndex) {
                department.setSelected(true);
                adapter.notifyItemChanged(position);
                //之前有展开项，现在打开新的，写前一个关掉
                if (expandIndex != -1) {
                    adapter.getList().get(expandIndex).setSelected(false);
                    adapter.notifyItemChanged(expandIndex);
                }
            } else {
                department.setSelected(!department.isSelected());
                adapter.notifyItemChanged(position);
            }

            if (department.isSelected()) {
                expandIndex = position;
            } else {
                expandIndex = -1;
            }
        }
    };

    /**
     * The observer and the listener read this field only when they are called, after construction,
     * so its later declaration does not leave them with null.
     */
    private final RecyclerViewAdapter adapter = new RecyclerViewAdapter(itemClickListener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is checked before super.onCreate, so an empty or missing id fails before any view
        // is built.
        String hospitalId = getIntent().getStringExtra(ARG_HOSPITAL_ID);
        if (TextUtils.isEmpty(hospitalId)) {
            throw new NullPointerException("hospitalId can not be null");
        }
        super.onCreate(savedInstanceState);
        // The request starts once base setup has run; results arrive through resonseObserver.
        LoginDao.dhospitaldepartmentlist(hospitalId)
                .subscribe(resonseObserver);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("科室");
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(null));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.layout_department, getMyRootView(), false);
    }

    interface OnItemClickListener {
        void onItemSelect(Department department);
        void onItemExpand(int position);
    }

    private static class RecyclerViewAdapter extends dt.peldenia.com.basemodule.view.recycler.BaseAdapter<Department> {

        private final OnItemClickListener itemClickListener;

        private RecyclerViewAdapter(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public BaseViewHolder<Department> onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DepartmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_department_item, parent, false), itemClickListener);
        }

    }

    private static class DepartmentViewHolder extends BaseViewHolder<Department> {

        private final TextView mTitleTextView;
        private final ImageView mArrowImageView;
        private final GridView mChildGridLayout;

        private final DepartmentChildAdapter adapter = new DepartmentChildAdapter();
        /**
         * Adapter position of the department last bound here. The row click listener is set once
         * in the constructor and reads this field, so after recycling it reports the current item.
         */
        private int position;

        DepartmentViewHolder(View itemView, final OnItemClickListener itemClickListener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    itemClickListener.onItemExpand(position);
                }
            });
            mTitleTextView = (TextView) itemView.findViewById(R.id.title);
            mArrowImageView = (ImageView) itemView.findViewById(R.id.arrow);
            mChildGridLayout = (GridView) itemView.findViewById(R.id.gridlayout);

            mChildGridLayout.setAdapter(adapter);
            mChildGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // The grid entry itself, a sub-department, is what gets returned, not the
                    // top-level row.
                    itemClickListener.onItemSelect(adapter.getItem(position));
                }
            });
        }

        @Override
        public void onBind(Department department, int position) {
            this.position = position;
            mTitleTextView.setText(department.getName());
            // The selected state drives the look: when open the arrow turns 180 degrees and the
            // grid shows; when closed both reset, because the holder may have shown another
            // department before.
            if (department.isSelected()) {
                mArrowImageView.setRotation(180);
                mChildGridLayout.setVisibility(View.VISIBLE);
            } else {
                mArrowImageView.setRotation(0);
                mChildGridLayout.setVisibility(View.GONE);
            }

            //点击后再复绑数据
            if (department.isSelected()) {
                // The grid's list is refilled only for an open row; a closed row keeps old
                // children but hides them. requestLayout asks the grid to measure its new size.
                adapter.getChildren().clear();
                adapter.getChildren().addAll(department.getChildren());
                adapter.notifyDataSetChanged();
                mChildGridLayout.requestLayout();
            }
        }

    }

    private static class DepartmentChildAdapter extends BaseAdapter {

        private final List<Department> children = new ArrayList<>();

        /**
         * Returns the live backing list; the holder clears and refills it directly, then notifies.
         */
        public List<Department> getChildren() {
            return children;
        }

        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Department getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated against the parent without attaching, so grid layout params apply and the
            // grid adds the view itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_department_item_child_item, parent, false);
            }
            TextView mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            mTitleTextView.setText(getItem(position).getName());
            return convertView;
        }

    }

}
