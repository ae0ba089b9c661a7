/*
 * Shows a list of case type strings loaded from PatientDao.coursetypelist and lets the user pick
 * exactly one. The adapter's currentPosition is the single shared selection. It starts at the
 * index of the type passed in the intent, is moved by row taps, and is read by the confirm button.
 * Confirming returns the chosen string under "result" with RESULT_OK, or just finishes when
 * nothing is chosen.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientCaseTypeSelectActivity extends BaseActionBarActivity {

    private static final String TYPE_KEY = "type";

    private CaseTypeAdapter adapter;
    /**
     * Replaces the adapter data with the loaded list and preselects the passed type. indexOf gives
     * -1 when that type is null or absent, which means no selection. onError is not overridden, so
     * failures get the observer's default handling.
     */
    private ResonseObserver<List<String>> resonseObserver = new ResonseObserver<List<String>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(List<String> strings) {
            adapter.getArray().clear();
            adapter.getArray().addAll(strings);
            adapter.setCurrentPosition(strings.indexOf(getIntent().getStringExtra(TYPE_KEY)));
            adapter.notifyDataSetChanged();
        }
    };

    public static Intent getStartIntent(Context context, String type) {
        Intent intent = new Intent(context, PatientCaseTypeSelectActivity.class);
        intent.putExtra(TYPE_KEY, type);
        return intent;
    }

    /**
     * Moves the selection marker by editing row views directly instead of rebinding the whole
     * list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            int currentPosition = adapter.getCurrentPosition();
            // A tap on the row that is already selected changes nothing, so a selection cannot be
            // cleared by tapping it again.
            if (position == currentPosition) {
                return;
            }
            int firstVisiblePosition = parent.getFirstVisiblePosition();
            int lastVisiblePosition = parent.getLastVisiblePosition();
            // The old row is hidden only if it is on screen. Child indexes are relative to the
            // first visible row, so a selection at 12 with the first visible row at 10 is child 2.
            // Rows off screen pick up the right state from currentPosition when getView binds
            // them.
            if (currentPosition>=firstVisiblePosition&&currentPosition<=lastVisiblePosition){
                ((ViewHolder) parent.getChildAt(currentPosition - firstVisiblePosition).getTag()).selectStatus.setVisibility(View.GONE);
            }
            ((ViewHolder)view.getTag()).selectStatus.setVisibility(View.VISIBLE);
            adapter.setCurrentPosition(position);
        }
    };

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_patient_case_type_select, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle(getString(R.string.type_select));
        setMyTextViewRight(getString(R.string.sure));
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new CaseTypeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        PatientDao.coursetypelist().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resonseObserver);
    }

    /**
     * With no selection, the activity finishes without calling setResult, so the caller receives
     * Android's default canceled result.
     */
    @Override
    public void clickMyTextViewRight() {
        int currentPosition = adapter.getCurrentPosition();
        if (currentPosition != -1) {
            Intent intent = new Intent();
            intent.putExtra("result", adapter.getItem(currentPosition));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cached in each row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView typeTitle;
        View selectStatus;
    }

    private static class CaseTypeAdapter extends BaseAdapter {

        private final List<String> array = new ArrayList<>();
        /**
         * -1 means no row is selected.
         */
        private int currentPosition = -1;

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public String getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Visibility is set on every bind because a recycled row may still show the marker from
         * the position it held before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_case_type_select_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.type_title);
                viewHolder.selectStatus = convertView.findViewById(R.id.select_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.typeTitle.setText(getItem(position));
            viewHolder.selectStatus.setVisibility(currentPosition == position ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public List<String> getArray() {
            return array;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        /**
         * Does not notify the list. Callers refresh the views themselves, either with
         * notifyDataSetChanged after loading or by direct view edits on a tap.
         */
        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }
    }
}
