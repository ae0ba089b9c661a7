/*
 * Lets the user reject a request for one service detail id by giving a reason, either typed or
 * picked from three preset tags. The id arrives through the intent built by startIntent, and the
 * activity closes at once if it is missing. The submit menu sends the reason with the fixed code
 * "2" through ConsultationDao, shows a progress dialog, and on success returns RESULT_OK and
 * finishes. The tag click listener and the text watcher share selectedView and selectIndex:
 * picking a tag writes its text into the field, and editing the field away from that text clears
 * the selection.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.leleyun.widget.TagGroup;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒绝委托请求
 */
public class RejectEntrustRequestActivity extends BaseActivity {
    //service_id
    private String servicedetailid;

    private EditText mRejectText;
    private Dialog mDialog;


    private TagGroup mTagGroup;
    private TagAdapter adapter;

    private View selectedView;
    private int selectIndex = -1;

    /**
     * Puts the id under "SERVICEDETAIL_ID", the same key onCreate reads, so callers should open
     * this screen through this method.
     */
    public static Intent startIntent(Context context, String
                                         servicedetailid) {
        Intent intent = new Intent(context, RejectEntrustRequestActivity.class);
        intent.putExtra("SERVICEDETAIL_ID", servicedetailid);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicedetailid = getIntent().getStringExtra("SERVICEDETAIL_ID");
        // A null or empty id finishes before any layout is set, so initView never runs and the
        // view fields stay null.
        if (TextUtils.isEmpty(servicedetailid)) {
            Log.d(getClass().getSimpleName(), "service_id is null");
            finish();
        } else {
            setContentView(R.layout.activity_entrust_reject_request);
            Bar bar = new Bar(this);
            bar.setTitle("拒绝请求");
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            bar.setMenu("提交", mHandleListener);
            initView();
        }
    }

    private void initView() {
        mRejectText = (EditText) findViewById(R.id.entrust_reject_request_text);
        // The watcher is attached here so that every later setText call from the tag listener also
        // passes through afterTextChanged.
        mRejectText.addTextChangedListener(textWatcher);

        mTagGroup = (TagGroup) findViewById(R.id.tag_group);

        adapter = new TagAdapter();
        mTagGroup.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        mTagGroup.setItemClickListener(itemClickListener);

    }


    private View.OnClickListener mHandleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rejectEntrust();
        }
    };

    private void rejectEntrust() {
        // Only zero-length text is refused with a toast; a reason made only of spaces passes the
        // check and is sent.
        String tips = String.valueOf(mRejectText.getText());
        if (TextUtils.isEmpty
                (tips)) {
            Toast.makeText(this, "请填写您拒绝的理由", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The dialog is kept in a field so that both onNext and onError can dismiss it; the
            // subscription is registered with addSubscription.
            mDialog = DialogUtils.progressIndeterminateDialog(this);
            /**
             * 拒绝委托操作
             */
            addSubscription(ConsultationDao.dacceptentrust
                    (servicedetailid, "2", tips).subscribe
                    (resonseObserver));
        }
    }

    /**
     * 请求结果回调
     */
    private ResonseObserver<EmptyEntity> resonseObserver = new ResonseObserver<EmptyEntity>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(EmptyEntity emptyEntity) {
            // On success the dialog is closed and RESULT_OK is set before finish, so the calling
            // screen can tell a completed rejection from a back press.
            DialogUtils.dismiss(mDialog);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(Throwable e) {
            // After the base error handling the dialog is closed but the screen stays open with
            // the typed reason, so the user can submit again.
            super.onError(e);
            DialogUtils.dismiss(mDialog);
        }
    };


    private TagGroup.OnItemClickListener itemClickListener = new TagGroup
            .OnItemClickListener() {

        @Override
        public void onItemClick(TagGroup parent, View child, int position) {
            // Tapping tag A selects it and fills the field; tapping A again unselects it and
            // clears the field; tapping B while A is selected unselects A and replaces the text
            // with B.
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            if (selectedView == child) {
                // The index is reset before setText(""), so the watcher sees no selection and does
                // nothing.
                selectIndex = -1;
                selectedView = null;
                mRejectText.setText("");
            } else {
                // The index is set before setText, so when the watcher runs it compares the new
                // text with this same tag, finds them equal and keeps the selection.
                selectIndex = position;
                selectedView = child;
                selectedView.setSelected(true);
                String text = String.valueOf(parent.getAdapter
                        ().getItem(position));
                mRejectText.setText(text);
                // Moves the cursor to the end so further typing appends to the tag text.
                mRejectText.setSelection(text.length());

            }
        }


    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: with "时间冲突" selected, typing one more character makes the text differ from
            // adapter.getItem(selectIndex), so the tag is unselected while the typed text stays.
            if (selectIndex != -1 && !String.valueOf(editable).equals
                    (adapter.getItem(selectIndex))) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    selectedView = null;
                    selectIndex = -1;
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    /**
     * Holds the three fixed reason tags in order; getItem and getView index into the same list, so
     * positions from the click listener match the shown tags.
     */
    private static class TagAdapter extends TagGroup.Adapter<String> {

        private final List<String> tags = new ArrayList<>();

        private TagAdapter() {
            tags.add("专业不符");
            tags.add("描述不全");
            tags.add("时间冲突");

        }

        @Override
        public List<String> getList() {
            return tags;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public View getView(int position, View contentView,
                            TagGroup parent) {
            // A layout is inflated only when no reused view is passed in; a reused view just has
            // its text replaced.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.layout_refused_tag, parent, false);
            }

            TextView textView = (TextView) contentView
                    .findViewById(R.id.tag_text);
            textView.setText(getItem(position));

            return contentView;
        }

        @Override
        public String getItem(int position) {
            return tags.get(position);
        }

    }

}
