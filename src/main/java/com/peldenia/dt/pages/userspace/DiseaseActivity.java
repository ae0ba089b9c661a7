/*
 * Lets the user build a list of diseases: chosen ones appear as tags that a tap removes, and a
 * search box queries the server and lists matches to add. Typing is debounced: each edit calls
 * cancelSearch to drop any pending or running search, then schedules a SearchRunnable one second
 * later. That runnable's subscription forwards to the shared observer, which fills the result
 * list. The tags start from the "diseases" extra. Depending on the TYPE_FROM extra, the right
 * action bar button either passes the selection on to CreateTeamSettingPriceActivity or returns it
 * as the result.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.leleyun.widget.TagGroup;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.base.ViewHolder;
import com.peldenia.dt.entities.Disease;
import com.peldenia.dt.pages.team.CreateTeamSettingPriceActivity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.utils.InputMethodUtils;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

/**
 * 多选病种界面
 */
public class DiseaseActivity extends BaseActionBarActivity {

    /**
     * Value of the TYPE_FROM extra that turns the button into "next step" and forwards the
     * selection to the team price screen; any other value, including a missing extra (read as 0),
     * saves and returns instead.
     */
    public static final int FROM_CREATE_TEAM = 1;
    public static final String TYPE_FROM = "TYPE_FROM";

    private TagGroup tagGroup;
    private View layDisease;
    private ListView listView;
    /**
     * Search results; only the observer fills this list, and it is cleared when the search box
     * becomes empty.
     */
    private Adapter searchAdapter;
    /**
     * Selected diseases; getList() is the adapter's live backing list, so each change made through
     * it needs notifyDataSetChanged before the tags update.
     */
    private TagGroup.Adapter<Disease> selectedAdapter;
    /**
     * Created with the activity on the main thread, so delayed searches run there; cancelSearch
     * clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * The request started by the last SearchRunnable, or null when cancelSearch has run since.
     */
    private Subscription searchSubscription;

    @Override
    protected void onDestroy() {
        // Cancels before tearing down so a queued search cannot start, and a running one cannot
        // update views, once the activity is gone.
        cancelSearch();
        super.onDestroy();
    }

    private void cancelSearch() {
        // Drops the pending SearchRunnable, if any, so only the latest text is ever searched.
        handler.removeCallbacksAndMessages(null);
        // The loading view is hidden here only for a live request, because its onStart showed it;
        // a request that already ended has hidden it through the observer.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            hideLoadingView();
        }
        searchSubscription = null;
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_disease, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("病种设置");
        // A missing extra reads as 0, which takes the save branch.
        if (getIntent().getIntExtra(TYPE_FROM,0) == FROM_CREATE_TEAM) {
            // Registers this screen with ActivityManager only on the team creation path.
            ActivityManager.getInstance().pushOneActivity(this);
            setMyTextViewRight("下一步");
        } else{
            setMyTextViewRight("保存");
        }

        // May be null or empty; the tag list then starts empty.
        List<Disease> diseases = getIntent().getParcelableArrayListExtra("diseases");
        final EditText diseaseSearchEditText = (EditText) findViewById(R.id.edit_disease_search);
        diseaseSearchEditText.addTextChangedListener(mTextWatcher);
        tagGroup = (TagGroup) findViewById(R.id.disease_group);
        layDisease = findViewById(R.id.lay_disease);
        tagGroup.setItemClickListener(new TagGroup.OnItemClickListener() {
            @Override
            public void onItemClick(TagGroup parent, View view, int position) {
                // remove(int) drops by index, here the tapped tag's position; the list belongs to
                // the adapter, so the refresh below is what redraws the tags.
                parent.getAdapter().getList().remove(position);
                parent.getAdapter().notifyDataSetChanged();
                notifyTagTipsVisableChanged();
            }
        });
        tagGroup.setAdapter(selectedAdapter = new DiseaseAdapter());
        if (diseases!=null && diseases.size()>0) {
            selectedAdapter.getList().addAll(diseases);
        }
        selectedAdapter.notifyDataSetChanged();

        // Runs after the preload so the tips match the initial selection.
        notifyTagTipsVisableChanged();

        findViewById(R.id.search_result).setVisibility(View.GONE);
        findViewById(R.id.image_delete).setVisibility(View.GONE);
        findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // setText fires afterTextChanged with empty text, which cancels any search and
                // empties and hides the results.
                diseaseSearchEditText.setText("");
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(searchAdapter = new Adapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // contains compares with Disease.equals, so a result equal to one already selected
                // is rejected with a toast instead of being added twice.
                if (!selectedAdapter.getList().contains(searchAdapter.getItem(position))) {
                    selectedAdapter.getList().add(searchAdapter.getItem(position));
                    selectedAdapter.notifyDataSetChanged();
                    // Clearing the box also clears the result list and hides the delete icon
                    // through the text watcher.
                    diseaseSearchEditText.setText("");
                    notifyTagTipsVisableChanged();
                    findViewById(R.id.search_result).setVisibility(View.GONE);
                } else {
                    Toast toast = Toast.makeText(DiseaseActivity.this, String.format("已经选择%s", searchAdapter.getItem(position).getName()), Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }
        });
        // The no_data view replaces the list whenever it has no rows.
        listView.setEmptyView(findViewById(R.id.no_data));
    }

    /**
     * Search result rows; each row view is cast straight to TextView, so the root of
     * layout_disease_result_item must be a TextView.
     */
    private static class Adapter extends BaseAdapter {
        private final List<Disease> diseases = new ArrayList<Disease>();

        @Override
        public int getCount() {
            return diseases.size();
        }

        @Override
        public Disease getItem(int position) {
            return diseases.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_disease_result_item, parent, false);
            }
            ((TextView) convertView).setText(getItem(position).getName());
            return convertView;
        }
    }

    @Override
    public void clickMyTextViewRight() {
        // With nothing selected only a toast appears; nothing is sent, returned or closed.
        if (selectedAdapter.getList().size() == 0) {
            ToastUtils.makeText(getApplicationContext(),
                    "请设置病种");
        } else {
            InputMethodUtils.hideSoftInput(DiseaseActivity.this);
            if (getIntent().getIntExtra(TYPE_FROM,0) == FROM_CREATE_TEAM) {
                Intent intent = new Intent(this, CreateTeamSettingPriceActivity.class);
                intent.putExtra("team_type", getIntent().getIntExtra("team_type", 1));
                intent.putExtra("reqTeamName", getIntent().getStringExtra("reqTeamName"));
                intent.putExtra("reqTeamDes", getIntent().getStringExtra("reqTeamDes"));
                intent.putExtra("argTeamAvatar", getIntent().getStringExtra("argTeamAvatar"));
                // Sends a copy, so later tag changes do not reach the extra; the next screen also
                // gets the team type (default 1), name, description and avatar extras received
                // here.
                intent.putExtra("diseases", new ArrayList<Disease>(selectedAdapter.getList()));
                startActivity(intent);
            } else {
                // Returns RESULT_OK with a copy of the selection under the same "diseases" key
                // that initView reads on entry.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("diseases", new ArrayList<Disease>(selectedAdapter.getList())));
                finish();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the tips and tag area's space in the layout when nothing is
     * selected, so the search box does not move.
     */
    private void notifyTagTipsVisableChanged() {
        if (selectedAdapter.getCount() > 0) {
            findViewById(R.id.text_select_tips).setVisibility(View.VISIBLE);
            layDisease.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_select_tips).setVisibility(View.INVISIBLE);
            layDisease.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tag adapter for the selected diseases; TagGroup asks getView for one view per entry of list.
     */
    public static class DiseaseAdapter extends TagGroup.Adapter<Disease> {
        private final List<Disease> list = new ArrayList<>();

        @Override
        public List<Disease> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(final int position, View convertView, TagGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_disease_item, parent, false);
            }
            TextView diseaseTextView = (TextView) ViewHolder.get(convertView, R.id.text_disease);
            diseaseTextView.setText(getItem(position).getName());
            return convertView;
        }

        @Override
        public Disease getItem(int position) {
            return list.get(position);
        }

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit, including clearing, first cancels whatever the previous edit scheduled or
            // started.
            cancelSearch();
            if (!TextUtils.isEmpty(s)) {
                findViewById(R.id.image_delete).setVisibility(View.VISIBLE);
                // Waits 1000 ms; another edit within that time cancels this post, so typing "abc"
                // quickly sends a single request for "abc".
                handler.postDelayed(new SearchRunnable(String.valueOf(s)), 1000);
            } else {
                findViewById(R.id.image_delete).setVisibility(View.GONE);
                // Reaches into the adapter's list directly, which the nesting allows.
                searchAdapter.diseases.clear();
                searchAdapter.notifyDataSetChanged();
                findViewById(R.id.search_result).setVisibility(View.GONE);
            }
        }
    };

    private class SearchRunnable implements Runnable {
        /**
         * The search text captured when the edit was made, not read again when the search runs.
         */
        private final String code;

        private SearchRunnable(final String code) {
            this.code = code;
        }

        @Override
        public void run() {
            Log.d(getClass().getSimpleName(), "run()");
            // Hides the previous results while the new request runs; the observer's onCompleted
            // shows them again.
            findViewById(R.id.search_result).setVisibility(View.GONE);
            // Stored so the next edit or onDestroy can unsubscribe it.
            searchSubscription = ConsultationDao.searchdisease(code, "5").subscribe(new Subscriber<List<Disease>>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Paired with hideLoadingView in the observer's onCompleted or onError, or in
                    // cancelSearch.
                    showLoadingView();
                }

                @Override
                public void onCompleted() {
                    // Every request reports to the same observer. A new edit unsubscribes a
                    // request already sent, so only the latest request delivers here.
                    observer.onCompleted();
                }

                @Override
                public void onError(final Throwable e) {
                    observer.onError(e);
                }

                @Override
                public void onNext(final List<Disease> diseases) {
                    observer.onNext(diseases);
                }
            });
        }
    }

    /**
     * Shared by all requests: onNext replaces the result rows, onCompleted reveals them, and
     * onError leaves the result panel hidden.
     */
    private Observer<List<Disease>> observer = new ResonseObserver<List<Disease>>() {
        @Override
        public void onError(final Throwable e) {
            // The base class handles the error first; only the loading view is cleared here.
            super.onError(e);
            hideLoadingView();
        }

        @Override
        public void onCompleted() {
            hideLoadingView();
            findViewById(R.id.search_result).setVisibility(View.VISIBLE);
        }

        @Override
        public void onNext(final List<Disease> diseases) {
            // Replaces rather than appends, so each response shows only its own matches.
            searchAdapter.diseases.clear();
            searchAdapter.diseases.addAll(diseases);
            searchAdapter.notifyDataSetChanged();
        }
    };
}
