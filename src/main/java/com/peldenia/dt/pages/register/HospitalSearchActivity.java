/*
 * Searches hospitals by name as the user types, shows the matches or an empty view, and returns
 * the tapped hospital's id and name to the caller. Each text change or search-key press goes
 * through search, which records latestQuery and passes only the response for that latest query on
 * to the shared observer that fills the adapter. When nothing fits, the user can open a dialog to
 * add a hospital in the city given by CITY_NAME. A successful add re-runs the search with the new
 * name so the hospital appears in the list.
 */
package com.peldenia.dt.pages.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.CityItemEntity;
import com.peldenia.utils.InputMethodUtils;
import com.peldenia.utils.Text;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.List;

/**
 * 搜索医院界面
 */

public class HospitalSearchActivity extends BaseActionBarActivity {

    private RecyclerView recyclerView;
    private HospitalListAdapter adapter;
    private String cityName;
    private EditText search_edittext;
    private View lay_empty;

    private AlertDialog alertDialog;
    private TextView alertDialogTitle;
    private EditText tag_name;
    private Button btnNegative;
    private Button btnPositive;
    private String addHospitalName;//添加医院名字
    private String latestQuery;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty edit sends a request. Clearing the field instead resets latestQuery,
            // so any late response is dropped, and empties the list.
            if (!TextUtils.isEmpty(search_edittext.getText().toString())) {
                //搜索医院
                search(search_edittext.getText().toString());
            } else {
                latestQuery = null;
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private TextView.OnEditorActionListener inputFinish = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Consumes the search key by returning true, and hides the keyboard before searching.
            // Other editor actions return false so default handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(v.getText().toString())) {
                    ToastUtils.makeText(HospitalSearchActivity.this, "请输入搜索内容");
                } else {
                    InputMethodUtils.hideSoftInput(search_edittext);
                    //搜索医院
                    search(v.getText().toString());
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener negativeBtnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The dismiss listener also nulls this field, so both paths leave alertDialog ready to
            // be rebuilt by the next tap on add.
            alertDialog.dismiss();
            alertDialog = null;
        }
    };

    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The dialog is dismissed before the name is checked, so after an empty name the user
            // has to reopen a fresh dialog to try again.
            alertDialog.dismiss();
            alertDialog = null;

            if (Text.isEmpty(tag_name.getText().toString())) {
                ToastUtils.makeText(getApplicationContext(), "你输入的不能为空~");
            } else {
                // The name is kept so addObserver can search for it once the server has created
                // the hospital.
                addHospitalName = tag_name.getText().toString();
                //创建医院
                addHospital(addHospitalName);
            }
        }
    };


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.hospital_search_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        hideActionBar();
        // The city name is only used when adding a hospital.
        cityName = getIntent().getStringExtra("CITY_NAME");
        findViewById(R.id.delete).setOnClickListener(deleteOnClickListener);
        findViewById(R.id.search_finish).setOnClickListener(searchFinishOnClickListener);
        findViewById(R.id.add_hospital).setOnClickListener(addOnClickListener);
        lay_empty = findViewById(R.id.lay_empty);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        search_edittext.setOnEditorActionListener(inputFinish);
        search_edittext.addTextChangedListener(inputWatcher);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new HospitalListAdapter(onHospitalClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    private void search(final String hospital) {
        // search(addHospitalName) still works after this reset because the name was already passed
        // in as the hospital argument.
        addHospitalName = "";
        // Marks this request as the newest one. If typing sends "a" and then "ab", a result for
        // "a" that arrives later is ignored in onNext. Completion and errors are forwarded for
        // every request.
        latestQuery = hospital;
        showLoadingView();
        addSubscription(UserDao.searchhospital(hospital).subscribe(new ResonseObserver<List<CityItemEntity>>() {
            @Override
            public void onCompleted() {
                observer.onCompleted();
            }

            @Override
            public void onNext(List<CityItemEntity> hospitalItems) {
                if (TextUtils.equals(hospital, latestQuery)) {
                    observer.onNext(hospitalItems);
                }
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }
        }));
    }

    /**
     * Builds and shows the dialog only when none exists, so taps on add while it is open do
     * nothing.
     */
    private void initAlertDialogIfNeeded() {
        if (null == alertDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_tag_manager_dialog, null);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check stops the late dismissal of an older dialog from clearing
                    // a newer one.
                    if (alertDialog == dialog) {
                        alertDialog = null;
                    }
                }
            });
            alertDialogTitle = (TextView) view.findViewById(R.id.title);
            tag_name = (EditText) view.findViewById(R.id.tag_name);
            alertDialogTitle.setText("添加医院");
            tag_name.setHint("请输入医院名称");
            btnNegative = (Button) view.findViewById(R.id.negative_button);
            btnPositive = (Button) view.findViewById(R.id.positive_button);
            btnNegative.setOnClickListener(negativeBtnClickListener);
            btnPositive.setOnClickListener(positiveClickListener);
            alertDialog.show();
        }
    }

    private void addHospital(String hospital) {
        // Creates the hospital under cityName; the created entity goes to addObserver.
        addSubscription(UserDao.addhospital(hospital, cityName).subscribe(addObserver));
    }

    private void showNotFindHospitalList() {
        // The list and the empty view are always switched together, so only one of them is visible
        // at a time.
        recyclerView.setVisibility(View.GONE);
        lay_empty.setVisibility(View.VISIBLE);
    }

    private void showHospitalList() {
        recyclerView.setVisibility(View.VISIBLE);
        lay_empty.setVisibility(View.GONE);
    }

    private HospitalListAdapter.OnHospitalClickListener onHospitalClickListener = new HospitalListAdapter.OnHospitalClickListener() {
        @Override
        public void onClick(CityItemEntity item) {
            // Returns the tapped hospital and closes the screen through setActivityResult.
            setActivityResult(item.getRid(), item.getName());
        }

    };

    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Setting empty text fires afterTextChanged, which clears both the query and the list.
            // The list is then shown in place of the empty view.
            search_edittext.setText("");
            showHospitalList();
        }
    };

    private View.OnClickListener searchFinishOnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            initAlertDialogIfNeeded();
        }
    };

    /**
     * The caller reads the result from the hospId and hospName extras.
     */
    private void setActivityResult(String rid, String name) {
        Intent intent = new Intent();
        intent.putExtra("hospId", rid);
        intent.putExtra("hospName", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared by every search request. It replaces the adapter contents, treats a null or empty
     * result as no match, and then switches between the list and the empty view.
     */
    private ResonseObserver<List<CityItemEntity>> observer = new ResonseObserver<List<CityItemEntity>>() {

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(List<CityItemEntity> hospitalItems) {
            // The list is cleared before the null check, so a null response still empties it and
            // leads to the empty view.
            adapter.getList().clear();
            if (hospitalItems != null && hospitalItems.size() > 0) {
                adapter.getList().addAll(hospitalItems);
            }
            adapter.notifyDataSetChanged();

            if (adapter.getList().isEmpty()) {
                //没有找到医院
                showNotFindHospitalList();
            } else {
                showHospitalList();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The loading view is hidden after the base error handling runs.
            super.onError(e);
            hideLoadingView();
        }
    };

    private ResonseObserver<CityItemEntity> addObserver = new ResonseObserver<CityItemEntity>() {

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(CityItemEntity itemEntity) {

            // When the server returns the created hospital, this searches again by the entered
            // name so the new entry shows up and can be tapped to return it. A null entity does
            // nothing.
            if (null != adapter && null != itemEntity) {
                search(addHospitalName);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Hides the loading view after the base error handling for a failed add.
            super.onError(e);
            hideLoadingView();
        }
    };

}
