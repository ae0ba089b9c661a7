/*
 * Lets the user type a reservation address of up to MAX_TEXT_LENGTH characters, either creating a
 * new one or editing the ReservationAddress passed under INTENT_ADDRESS. initView picks the mode
 * from that extra, pre-fills the text, caps its length and keeps a live "n/40" counter in step
 * with the field. The submit button trims the text, validates it and posts it to the server. On
 * status "000" the address is added to or updated in the local ReservationDao, its rid and text
 * are returned as the activity result, and the screen closes. Any other status shows the server's
 * message.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.ReservationDao;
import com.peldenia.dt.entities.ReservationAddResp;
import com.peldenia.dt.entities.ReservationAddress;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;

public class ReservationAddressEditActivity extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Key for a Serializable ReservationAddress extra; if it is present the screen edits that
     * address, if it is absent the screen creates one.
     */
    public static final String INTENT_ADDRESS = "intent_address";
    /**
     * Shared by the input filter, the counter text and the submit check, so all three agree on one
     * limit.
     */
    private static final int MAX_TEXT_LENGTH = 40;

    private TextView textViewLimit;
    private EditText etAddress;
    private ReservationDao reservationDao;

    /**
     * Null means create mode; in edit mode it holds the address whose rid is sent and which is
     * updated locally after success.
     */
    private ReservationAddress reservationAddress;

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.reservation_address_edit_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        reservationDao = new ReservationDao(this);
        etAddress = (EditText) findViewById(R.id.reservation_address_edit);
        textViewLimit = (TextView) findViewById(R.id.reservation_address_limit);
        findViewById(R.id.reservation_address_btn).setOnClickListener(this);

        // Returns null when the extra was not supplied, which selects the create branch below.
        reservationAddress = (ReservationAddress) getIntent().getSerializableExtra(INTENT_ADDRESS);
        if (reservationAddress != null) {
            setMyActionBarTitle("编辑常用地点");
            etAddress.setText(reservationAddress.getReserveaddr());
            // Puts the cursor after the pre-filled text so typing appends to it.
            etAddress.setSelection(etAddress.getText().length());
        }else {
            setMyActionBarTitle("新建常用地点");
        }

        // The length filter is installed after the initial setText, and it stops further typing or
        // pasting past 40 characters.
        etAddress.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) });
        // Called once before the watcher is attached so the counter is right from the start, for
        // example "0/40" for a new address.
        showNumber();
        etAddress.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                showNumber();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.reservation_address_btn:
                String address = etAddress.getText().toString();
                // Leading and trailing spaces are dropped before validation, although the counter
                // counts them.
                postAddressData(address.trim());
                break;
        }
    }

    private void showNumber() {
        int number = etAddress.getText().length();
        textViewLimit.setText(number+"/"+MAX_TEXT_LENGTH);
    }

    private void postAddressData(final String address){
        // Whitespace-only input becomes empty after the trim and is rejected here with a toast,
        // without any request.
        if (TextUtils.isEmpty(address)) {
            showToast("请输入地点名称", Toast.LENGTH_SHORT);

        }else if (address.length() > MAX_TEXT_LENGTH) {
            showToast("地址不能超过" + MAX_TEXT_LENGTH + "个字哦", Toast.LENGTH_SHORT);

        }else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("reserveaddr", address);
            // Only edit mode sends rid; in create mode the request carries just the address text.
            if (reservationAddress != null) {
                map.put("rid", reservationAddress.getRid());
            }
            httpPost(Config.getServerUrlPrefix() + "app/v1/reserve", "addreserveaddr", map,
                    new TypeToken<ReservationAddResp>() {}.getType(),
                    new HttpResponseHandler<ResponseParams<ReservationAddResp>>() {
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
                        public void onSuccess(String statusCode, ResponseParams<ReservationAddResp> data) {
                            super.onSuccess(statusCode, data);
                            // "000" is the only status treated as success; anything else falls to
                            // the toast branch.
                            if ("000".equals(statusCode)) {
                                // In create mode the server response supplies the new rid, which
                                // is stored with the text in a fresh local record.
                                if(reservationAddress == null) {
                                    ReservationAddResp resp = data.getObj();
                                    reservationAddress = new ReservationAddress();
                                    reservationAddress.setRid(resp.getRid());
                                    reservationAddress.setReserveaddr(address);
                                    reservationDao.addReservationAddress(reservationAddress);
                                }else{
                                    reservationAddress.setReserveaddr(address);
                                    reservationDao.updateReservationAddress(reservationAddress);
                                }

                                // Reuses the launching intent to carry the result, with extras
                                // "rid" and "address" for the caller.
                                Intent intent = getIntent();
                                intent.putExtra("rid", reservationAddress.getRid());
                                intent.putExtra("address", reservationAddress.getReserveaddr());
                                setResult(RESULT_OK, intent);
                                ReservationAddressEditActivity.this.finish();

                            }else{
                                showToast(data.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }
}
