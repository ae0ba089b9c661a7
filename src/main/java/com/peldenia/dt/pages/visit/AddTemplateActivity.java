/*
 * Lets a doctor browse disease entries by department and open template selection for the one
 * tapped. On start it reads the cached doctor info, builds a hidden department filter panel,
 * fetches the department list in the background and requests diseases for the doctor's own
 * department. Header mode lists diseases of the current department. Search mode sends each
 * non-empty query as a name search with an empty department id. Every disease request goes through
 * loadData, whose counter requestSeq lets only the newest reply fill the list; entering search
 * mode or clearing the query bumps the counter so older replies are dropped.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.visit.DeptTypeItemEntity;
import com.peldenia.dt.entities.visit.DiseaseItemEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddTemplateActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * A new adapter is built on each successful load; it is kept so clearData can refresh it after
     * emptying entityList.
     */
    private MyAdaper adaper;
    /**
     * Holds the list object from the latest successful response, which clearData empties in place.
     */
    private List<DiseaseItemEntity> entityList;
    private EditText searchEdit;

    private DocMainInfoEntity docMainInfo;
    /**
     * currentDeptId and currentDeptName are the department shown in header mode; the filter panel
     * changes them, and showHead reloads from them.
     */
    private String currentDeptId;
    private String currentDeptName;
    private View discover_search_delete;
    private RelativeLayout filterView;
    private TextView textViewCancel, textViewConfirm;
    private TextView text_type;
    private ListView labelList;
    private ListView list_view;
    private View lay_content;
    private View lay_empty;

    private View img_emoji;
    private View lay_deafult_head;
    private View lay_search;
    private TextView text_title, text_tips;
    private TextView text_tips2;
    private TextView text_add_template;

    private static final int REQUEST_CODE_SEARCH = 0X100;

    /**
     * Each new disease request and each action that should discard pending replies increments
     * this. A reply is applied only if the number it captured still matches.
     */
    private int requestSeq;

    /**
     * Starts empty, so the filter list has zero rows until loadDeptType succeeds and replaces it.
     */
    private List<DeptTypeItemEntity> listDeptType = new ArrayList<DeptTypeItemEntity>();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.add_template_activity, null);
    }

    @Override
    protected View setMyActionBarView() {
        return getLayoutInflater().inflate(R.layout.add_template_actionbar, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("添加模板");
        // The back arrow goes through clickMyLeftView, while the other header controls share this
        // activity's onClick switch.
        findViewById(R.id.image_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyLeftView();
            }
        });

        findViewById(R.id.view_right).setOnClickListener(this);
        findViewById(R.id.view_right_aside).setOnClickListener(this);
        findViewById(R.id.image_left_1).setOnClickListener(this);

        lay_deafult_head = findViewById(R.id.lay_deafult_head);
        lay_search = findViewById(R.id.lay_search);
        discover_search_delete = findViewById(R.id.discover_search_delete);
        discover_search_delete.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.discover_search_content);
        searchEdit.setHint("请输入病种名称");
        searchEdit.addTextChangedListener(mTextWatcher);

        list_view = (ListView) findViewById(R.id.list_view);
        lay_content = findViewById(R.id.lay_content);
        lay_empty = findViewById(R.id.lay_empty);

        img_emoji = findViewById(R.id.img_emoji);
        text_title = (TextView) findViewById(R.id.text_title);
        text_tips = (TextView) findViewById(R.id.text_tips);
        text_tips2 = (TextView) findViewById(R.id.text_tips2);
        text_add_template = (TextView) findViewById(R.id.text_add_template);
        text_add_template.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the custom-template request screen; nothing is read back from it.
                Intent intent = new Intent(getApplicationContext(), AddNewTemplateActivity.class);
                startActivity(intent);
            }
        });
        // The cached doctor info supplies the starting department here, and again whenever the
        // filter's confirm button is pressed.
        docMainInfo = CacheManager.getInstance().getDocMainInfo();

        initFilterView();

        // This runs asynchronously and the disease request below does not wait for it; the filter
        // panel shows whatever list is present when it opens.
        loadDeptType();

        currentDeptId = docMainInfo.getDepttypeid();
        currentDeptName = docMainInfo.getDeptname();
        showContent(currentDeptId, currentDeptName);

    }

    /**
     * Header-mode load sends an empty name with the given department id and titles the screen with
     * the department name.
     */
    private void showContent(String currentDeptId, String currentDeptName) {
        loadData("", currentDeptId);
        text_title.setText("科室：" + currentDeptName);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // view_right opens the department filter and view_right_aside enters search mode. The
        // delete icon empties the query, which the text watcher handles as an empty search.
        // image_left_1 leaves search mode.
        switch (v.getId()) {
            case R.id.view_right:

                showFilterView();
                break;
            case R.id.view_right_aside:

                showSearch();
                break;

            case R.id.discover_search_delete:

                searchEdit.setText("");
                break;
            case R.id.image_left_1:
                showHead();
                hideKey();
                break;

            default:
                break;
        }
    }

    private void hideKey() {
        // isActive guards the hide call; the window token comes from searchEdit, the field that
        // holds the keyboard in search mode.
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    private void setFocus(EditText editText) {
        // Touch-mode focus is enabled first, because requestFocus does not move focus in touch
        // mode to a view that is not focusable in touch mode, and showSoftInput would then have no
        // focused target.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH:
                    break;
            }
        }

    }

    private void loadData(String name, String deptid) {
        // Pre-increment gives this request a fresh number. For example, two quick queries get 3
        // and 4; if the reply for 3 arrives last, 3 != 4 and it is ignored.
        final int seq = ++requestSeq;
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("deptid", deptid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/template", "diseaselist", params, new TypeToken<List<DiseaseItemEntity>>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<List<DiseaseItemEntity>>>() {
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
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<List<DiseaseItemEntity>> response) {
                        super.onSuccess(code, response);
                        // Stale replies are dropped before any view changes, though onFinish still
                        // hides the loading view for them.
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only code "000" fills the list; other codes leave the current rows as
                        // they were.
                        if (response.getCode().equals("000")) {
                            setContent(response.getObj());
                        } else {
                            hideLoadingView();
                        }
                    }
                });
    }

    /*科室分类查询*/
    private void loadDeptType() {

        HashMap<String, String> params = new HashMap<>();
        // Fetches the department list with no parameters; a failure changes nothing and leaves
        // listDeptType as it was.
        httpPost(Config.getServerUrlPrefix() + "app/v1/tool", "dlevelonedepttype", params, new TypeToken<List<DeptTypeItemEntity>>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<List<DeptTypeItemEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);

                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<List<DeptTypeItemEntity>> response) {
                        super.onSuccess(code, response);

                        if (response.getCode().equals("000")) {
                            // Only the reference changes; TagAdapter reads it through getTagArray,
                            // and showFilterView builds a new adapter each time the panel opens.
                            listDeptType = response.getObj();

                        }
                    }
                });
    }


    /**
     * A null or empty result shows the empty layout and keeps the previous adapter; a non-empty
     * one installs a new adapter over it.
     */
    private void setContent(List<DiseaseItemEntity> list) {
        if (list != null && list.size() > 0) {
            showLayContent();
            entityList = list;
            adaper = new MyAdaper(entityList, this);
            list_view.setAdapter(adaper);

        } else {
            showLayEmpty();
        }
    }

    private void showLayContent() {
        lay_content.setVisibility(View.VISIBLE);
        lay_empty.setVisibility(View.GONE);

    }

    private void showLayEmpty() {
        lay_content.setVisibility(View.GONE);
        lay_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Returns from search to header mode: clears the rows, restores the header views and tips, and
     * reloads the current department. loadData takes a new requestSeq for that reload, so pending
     * search replies are dropped.
     */
    private void showHead() {
        clearData();
        img_emoji.setVisibility(View.VISIBLE);
        lay_deafult_head.setVisibility(View.VISIBLE);
        lay_search.setVisibility(View.GONE);
        text_tips.setText(getResources().getText(R.string.add_template_tips));
        text_title.setVisibility(View.VISIBLE);
        text_tips2.setVisibility(View.VISIBLE);
        showContent(currentDeptId, currentDeptName);
        text_tips.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void showSearch() {

        // Bumped first, so any disease reply still in flight is ignored after the switch to search
        // mode.
        requestSeq++;
        clearData();
        discover_search_delete.setVisibility(View.INVISIBLE);
        showLayEmpty();

        img_emoji.setVisibility(View.GONE);

        lay_deafult_head.setVisibility(View.GONE);
        lay_search.setVisibility(View.VISIBLE);
        text_tips.setText(" ");
        text_tips2.setVisibility(View.INVISIBLE);
        text_title.setVisibility(View.GONE);
        // Text left from an earlier search is removed, so search mode starts from an empty query
        // and the empty layout.
        searchEdit.setText("");
        setFocus(searchEdit);
        text_tips.setGravity(Gravity.LEFT);
    }

    /**
     * Empties the shared list in place and notifies the adapter so the ListView redraws with no
     * rows. Both fields are null before the first successful load, hence the checks.
     */
    private void clearData() {
        if (entityList != null) {
            entityList.clear();
        }
        if (adaper != null) {
            adaper.notifyDataSetChanged();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so each keystroke with non-empty text sends a new request, and
            // requestSeq lets only the last one count.
            String query = s.toString();
            if (TextUtils.isEmpty(query)) {
                // Empty text sends no request; it drops pending results by bumping the counter and
                // shows the empty layout.
                requestSeq++;
                showLayEmpty();
                discover_search_delete.setVisibility(View.INVISIBLE);

                text_tips.setText("");

            } else {
                showLayContent();
                text_tips.setText(getResources().getText(R.string.search_template_tips));
                discover_search_delete.setVisibility(View.VISIBLE);
                // Searches by name with an empty department id, the reverse of header mode, which
                // sends a department and an empty name.
                loadData(query, "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    private class MyAdaper extends AdapterBase<DiseaseItemEntity> {

        protected MyAdaper(List<DiseaseItemEntity> dataList,
                           Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered. Text and listener are set
            // on every call, so a reused row never keeps an old entry.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.add_template_item, parent, false);
            }

            TextView text_name = obtainViewFromViewHolder(convertView,
                    R.id.text_name);
            TextView text_desc = obtainViewFromViewHolder(convertView,
                    R.id.text_desc);

            final DiseaseItemEntity entity = getDataList().get(position);
            text_name.setText(entity.getName());
            text_desc.setText(entity.getDesc());

            // The listener captures this row's entity and passes its did as "RID" and its name as
            // "RID_NAME" to TemplateSelectActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(getApplicationContext(), TemplateSelectActivity.class);
                    intent.putExtra("RID", entity.getDid());
                    intent.putExtra("RID_NAME", entity.getName());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Builds the filter panel once, hidden, and attaches it to the activity's root view, so
     * showing and hiding only toggle visibility and run animations.
     */
    private void initFilterView() {
        filterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.patient_patient_filter, null);
        textViewCancel = (TextView) filterView.findViewById(R.id.textView_cancel);
        textViewConfirm = (TextView) filterView.findViewById(R.id.textView_confirm);

        text_type = (TextView) filterView.findViewById(R.id.text_type);

        labelList = (ListView) filterView.findViewById(R.id.listView);
        text_type.setText(" ");
        filterView.setVisibility(View.GONE);
        getMyRootView().addView(filterView);

        // Tapping lay_cancle or the cancel text hides the panel without changing the department.
        filterView.findViewById(R.id.lay_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideFilterView();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideFilterView();
            }
        });

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirm resets the department to the doctor's own from the cached info and
                // reloads the list before sliding the panel out.
                currentDeptId = docMainInfo.getDepttypeid();
                currentDeptName = docMainInfo.getDeptname();
                showContent(currentDeptId, currentDeptName);


                hideFilterView();
            }
        });
    }

    /**
     * The dim background is cleared when the slide-out starts, and the panel is set GONE only when
     * it ends, so it stays visible while sliding.
     */
    private void hideFilterView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
            }
        });

        filterView.startAnimation(animation);
    }

    private void showFilterView() {

        // Slide-in mirrors hideFilterView: the panel becomes visible at the start and gets its
        // semi-transparent black background only after the slide ends.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                filterView.setBackgroundColor(0x7f000000);
            }
        });
        filterView.startAnimation(animation);

        // A new adapter each time makes the list reflect the current listDeptType.
        TagAdapter adapter = new TagAdapter();
        labelList.setAdapter(adapter);
    }

    private List<DeptTypeItemEntity> getTagArray() {
        return listDeptType;
    }

    /**
     * Reads listDeptType through getTagArray on every call, so it has zero rows until the
     * department request has succeeded.
     */
    private class TagAdapter extends BaseAdapter {
        private RelativeLayout relativeLayout;
        /**
         * These are overwritten in each getView and only hold the views of the row being bound.
         */
        private TextView textViewTag, textViewNumber;

        @Override
        public int getCount() {
            return getTagArray().size();
        }

        @Override
        public Object getItem(int position) {
            return getTagArray().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.patient_tag_list_item, null);
            }
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bg);
            textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            textViewNumber = (TextView) convertView.findViewById(R.id.textView_number);

            final DeptTypeItemEntity entity = getTagArray().get(position);
            textViewTag.setText(entity.getName());
            // The count is shown in brackets; for example, a num of 12 appears as (12).
            textViewNumber.setText("(" + entity.getNum() + ")");

            // Choosing a row starts the slide-out and loads that department by its rid. It also
            // updates currentDeptId, so showHead later reloads the same department.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    hideFilterView();

                    currentDeptId = entity.getRid();
                    currentDeptName = entity.getName();

                    showContent(currentDeptId, currentDeptName);

                }
            });
            return convertView;
        }
    }


}
