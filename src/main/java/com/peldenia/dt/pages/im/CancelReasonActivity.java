/*
 * Shows a refund-reason picker for one order: a list of reasons fetched from the server, plus a
 * free-text box added as the list's last row, and a confirm button that submits the refund. The
 * reasons request runs from onCreate and fills mReasonAdapter, which initContent creates. A list
 * choice and typed text exclude each other: typing clears the list choice, and tapping a reason
 * row clears the text. On confirm, the order id, a reason id (empty for typed text) and a
 * description are posted, and on success the screen returns RESULT_OK and closes.
 */
package com.peldenia.dt.pages.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.RefundReasonEntity;
import com.peldenia.dt.entities.base.BaseResponseParams;
import com.peldenia.dt.entities.req.ConsultOrderRefundReqEntity;
import com.peldenia.dt.utils.DensityUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.List;

/**
 * 取消原因对话框
 */
public class CancelReasonActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Extras key written by buildArgs and read back in initParam.
     */
    private static final String ARG_ORDER_ID = "arg_order_id";

    private Button mPositiveButton;

    private ListView mReasonListView;

    private EditText mFooterView;

    private ReasonListViewAdapter mReasonAdapter;

    private String mOrderId;

    private CharSequence mCustomReason;

    /**
     * Callers put this Bundle into the Intent's extras, because initParam reads the order id from
     * getIntent().getExtras().
     */
    public static Bundle buildArgs(String orderId) {
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtainDataFromServer();
    }

    @Override
    protected void initParam() {
        super.initParam();

        Bundle extras = getIntent().getExtras();
        // With no extras, mOrderId stays null and is sent that way in the refund request.
        if (extras != null) {
            mOrderId = extras.getString(ARG_ORDER_ID);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("退单理由");

        mReasonListView = (ListView) findViewById(R.id.reason_list_view);

        mPositiveButton = (Button) findViewById(R.id.positive_btn);

        // Single choice means getCheckedItemPosition gives at most one row, which onClick turns
        // into the chosen reason.
        mReasonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The footer is added before initContent calls setAdapter; on older platform versions,
        // adding a footer after the adapter is set throws.
        attachFooterViewToListView();

        mPositiveButton.setOnClickListener(this);
        mReasonListView.setOnItemClickListener(this);

        initContent();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.cancel_reason_activity, null);
    }

    private void initContent() {
        // The adapter starts with no data and is filled only when the reasons request succeeds.
        mReasonAdapter = new ReasonListViewAdapter(null, this);
        mReasonListView.setAdapter(mReasonAdapter);
    }

    /**
     * setBackground needs API 16, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private void attachFooterViewToListView() {
        mFooterView = new EditText(this);

        mFooterView.setHint("其它理由");
        // A null background drops the default EditText underline, so the box reads as a plain list
        // row.
        mFooterView.setBackground(null);
        mFooterView.setTextSize(15);

        int paddingHor = DensityUtil.dip2px(this, 13f);
        mFooterView.setPadding(paddingHor, paddingHor, paddingHor, paddingHor);
        mFooterView.setMinLines(5);
        mFooterView.setGravity(Gravity.TOP | Gravity.LEFT);

        // Typed reasons are capped at 500 characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(500) };
        mFooterView.setFilters(filters);
        mFooterView.addTextChangedListener(new TextWatcher() {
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
                // Kept as a field so onClick can read the typed reason without touching the view.
                mCustomReason = s.toString();

                // Only non-empty text clears the list choice; clearing the box (as onItemClick
                // does) leaves the chosen row checked.
                if (!TextUtils.isEmpty(mCustomReason)) {
                    mReasonListView.clearChoices();
                    // A redraw is needed because check marks are drawn from the list's checked
                    // state in updateCheckedState.
                    mReasonAdapter.notifyDataSetChanged();
                }
            }
        });

        // Because the footer is the last row, its position is always getCount() - 1, which
        // onItemClick relies on.
        mReasonListView.addFooterView(mFooterView);
    }

    private void obtainDataFromServer() {
        String url = Config.getServerUrlPrefix() + "app/v1/tool";
        // The response is parsed into a List<RefundReasonEntity> using the TypeToken type.
        httpPost(url, "refunreasons", null, new TypeToken<List<RefundReasonEntity>>(){}.getType(),

                new HttpResponseHandler<ResponseParams<List<RefundReasonEntity>>>(){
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
                    public void onSuccess(String code, ResponseParams<List<RefundReasonEntity>> data) {
                        super.onSuccess(code, data);

                        // "000" is success, and a null or empty list leaves the adapter as it was.
                        // A 4-character code shows the server's message, a 5-character code shows
                        // a generic error, and any other code shows nothing.
                        if ("000".equals(data.getCode())) {
                            List<RefundReasonEntity> obj = data.getObj();
                            if (obj != null && !obj.isEmpty()) {
                                mReasonAdapter.setDataList(obj);
                                mReasonAdapter.notifyDataSetChanged();
                            }
                        } else if (data.getCode().length() == 4) {
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        } else if (data.getCode().length() == 5) {
                            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Takes a BaseResponseParams and branches the same way as the reasons callback; on a
     * 5-character code it also logs the server method and message.
     */
    private void handleGetReasonResult(BaseResponseParams<List<RefundReasonEntity>> obj) {
        if ("000".equals(obj.getCode())) {
            List<RefundReasonEntity> list = obj.getObj();
            if (list != null && !list.isEmpty()) {
                mReasonAdapter.setDataList(list);
                mReasonAdapter.notifyDataSetChanged();
            }
            
        } else if (obj.getCode().length() == 4) {
            showToast(obj.getMsg(), Toast.LENGTH_SHORT);
        } else if (obj.getCode().length() == 5) {
            Log.e(TAG, "handleGetReasonResult server error:[" + obj.getMethod() + "]," + obj.getMsg());
            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the order id from the extras with the given reason id and description as the
     * "serviceRefund" request.
     */
    private void handleRefundConsultOrder(String id, String desc) {
        ConsultOrderRefundReqEntity req = new ConsultOrderRefundReqEntity();
        req.setOrderid(mOrderId);
        req.setReasonid(id);
        req.setReasondesc(desc);

        String url = Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "serviceRefund", req, Object.class,
                new HttpResponseHandler<ResponseParams<Object>>(){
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
                    public void onSuccess(String code, ResponseParams<Object> data) {
                        super.onSuccess(code, data);

                        if ("000".equals(data.getCode())) {
                            showToast("退单成功", Toast.LENGTH_SHORT);
                            // RESULT_OK tells the calling screen that the refund went through.
                            setResult(Activity.RESULT_OK);
                            CancelReasonActivity.this.finish();
                        } else if (data.getCode().length() == 4) {
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        } else if (data.getCode().length() == 5) {
                            showToast(getResources().getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.positive_btn: {
                // With nothing checked, the position is -1 and getItemAtPosition returns null. A
                // checked footer row also has no data item, so entity is null in that case too.
                RefundReasonEntity entity = (RefundReasonEntity) mReasonListView.getItemAtPosition(mReasonListView.getCheckedItemPosition());
                // Stops here when there is neither a list choice nor typed text.
                if (entity == null && TextUtils.isEmpty(mCustomReason)) {
                    showToast("请选择退单理由", Toast.LENGTH_SHORT);
                    break;
                }

                // A typed reason is sent with an empty id. Only a list choice supplies an id from
                // the entity.
                String reasonId = "";
                String reasonDesc;
                if (entity != null) {
                    reasonId = entity.getRid();
                    reasonDesc = entity.getDesc();
                } else {
                    reasonDesc = mCustomReason.toString();
                }

                handleRefundConsultOrder(reasonId, reasonDesc);
                break;
            }
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with 4 reasons plus the footer, getCount() is 5. Taps on positions 0 to 3 clear
        // the text, and a tap on position 4 (the box) clears nothing.
        VdsAgent.onItemClick(this, parent, view, position, id);
        // 点击列表后，把其它理由和内容清空，同时更新数据
        if (position != (mReasonListView.getCount()-1)) {
            mFooterView.setText("");

            mReasonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row shows a reason's description and a check mark that is visible only for the checked
     * row.
     */
    private class ReasonListViewAdapter extends AdapterBase<RefundReasonEntity> {

        protected ReasonListViewAdapter(List<RefundReasonEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, so every view field is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.reason_list_item_view, parent, false);
            }

            TextView textView = (TextView) obtainViewFromViewHolder(convertView, R.id.reason_text_view);
            TextView check = (TextView) obtainViewFromViewHolder(convertView, R.id.checked);

            RefundReasonEntity entity = getItem(position);

            if (entity != null) {
                textView.setText(entity.getDesc());

                updateCheckedState(position, check);
            }

            return convertView;
        }

        /**
         * Reads the ListView's own checked state rather than anything stored in the adapter.
         */
        private void updateCheckedState(int position, TextView check) {
            if (mReasonListView.isItemChecked(position)) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
        }
    }
}
