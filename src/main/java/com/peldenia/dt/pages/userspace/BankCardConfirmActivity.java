/*
 * Shows a bank card entity passed in by the caller and lets the user edit the card number and
 * sub-bank, or change the bank through BankCardChooseActivity. As the user types, the card number
 * is regrouped into blocks of four. On confirm the input is validated and posted to the
 * "accountadd" action. A "000" response code marks the login user's incomestatus as "1", opens the
 * success page with the spaceless number and returns the entity under "returnBankCardEntity".
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.req.BankCardEntity;
import com.peldenia.dt.pages.order.SettlementActivity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;

/**
 * 银行卡确认
 */
public class BankCardConfirmActivity extends BaseActionBarActivity {

    /**
     * Intent extra key. It is used both for the entity received at start and for the entity
     * BankCardChooseActivity sends back.
     */
    public static final String ArgBankCardEntity = "bankCardEntity";

    private TextView textViewUserName, textViewBankName;
    private EditText editTextBankCardNum;
    private EditText etOpenBankName;
    private Button buttonConfirm;

    private BankCardEntity bankCardEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void getDataFromBankChooseActivity() {
        // Stays null when the extra is absent. setBankInfo handles that case by clearing the
        // fields.
        bankCardEntity = (BankCardEntity) getIntent().getSerializableExtra(ArgBankCardEntity);
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("设置");

        textViewUserName = (TextView) findViewById(R.id.textview_userName);
        textViewBankName = (TextView) findViewById(R.id.textview_bankCard);
        editTextBankCardNum = (EditText) findViewById(R.id.edittext_bankCardNum);
        etOpenBankName = (EditText) findViewById(R.id.et_open_bank_name);

        buttonConfirm = (Button) findViewById(R.id.button_confirm);

        //获取bankChooseActivity传来的数据
        getDataFromBankChooseActivity();

        // Runs before the text watcher is attached, so this first fill is formatted by
        // setBankInfo's own keepBankCardFormat call.
        setBankInfo(bankCardEntity);
        // Places the cursor after the last character of the formatted number.
        editTextBankCardNum.setSelection(editTextBankCardNum.getText().toString().length());

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                addBankCard();
            }
        });

        textViewBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the chooser in return mode. Its answer is handled in onActivityResult.
                enterBankCardChooseActivity();
            }
        });

        editTextBankCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keepBankCardFormat calls setText, which would fire afterTextChanged again. The
                // watcher is detached around that call to avoid recursion.
                editTextBankCardNum.removeTextChangedListener(this);
                keepBankCardFormat();
                editTextBankCardNum.addTextChangedListener(this);
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bank_card_confirm, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SettlementActivity.RequestCodeForBankChooseActivity:
                // Handles the chooser's reply. On OK the new entity replaces the current one and
                // the fields are refilled. Any other result keeps the current card.
                dealDataFromBankConfirmActivity(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites the card number in groups of four digits separated by spaces. i starts at 4 and
     * steps by 5 to skip each space just inserted: "6222021234567" becomes "6222 0212 3456 7". A
     * cursor at the end stays at the end; otherwise its old index is reused, capped at the new length.
     */
    private void keepBankCardFormat() {
        boolean isTail = false;

        int selectionIndexStart = editTextBankCardNum.getSelectionStart();
        if (selectionIndexStart == editTextBankCardNum.getText().toString().length()) {
            isTail = true;
        }
        // Spaces are stripped first, so formatting an already grouped number gives the same text.
        StringBuilder stringBuilder = new StringBuilder(editTextBankCardNum.getText().toString().replace(" ", "")); //去空格

        // The bound uses the growing length, so no trailing space is added. With 8 digits, a space
        // is inserted at 4 (length 9), then i=9 stops the loop.
        for (int i = 4; i < stringBuilder.length(); i += 5) {
            stringBuilder.insert(i, " ");
        }

        editTextBankCardNum.setText(stringBuilder.toString());
        if (isTail) {
            editTextBankCardNum.setSelection(stringBuilder.length());
        } else {
            editTextBankCardNum.setSelection(Math.min(selectionIndexStart, stringBuilder.length()));
        }
    }


    private void enterBankCardChooseActivity() {
        Intent intent = new Intent(BankCardConfirmActivity.this, BankCardChooseActivity.class);
        intent.putExtra(BankCardChooseActivity.ArgPageFromBankCardConfirmActivity, true);

        startActivityForResult(intent, SettlementActivity.RequestCodeForBankChooseActivity);
    }

    private void setBankInfo(BankCardEntity bankCardEntity) {
        // A null entity clears the user name, the bank name and the card number, but leaves the
        // sub-bank field as it was.
        if (bankCardEntity != null) {
            if (!TextUtils.isEmpty(bankCardEntity.getName())) {
                textViewUserName.setText(bankCardEntity.getName());
            } else {
                // Falls back to the cached login user's name when the entity has no name.
                textViewUserName.setText(CacheManager.getInstance().getLoginUser().getName());
            }
            textViewBankName.setText(bankCardEntity.getInstitution());
            editTextBankCardNum.setText(bankCardEntity.getCardno());
            etOpenBankName.setText(bankCardEntity.getSubbank());
        } else {
            textViewUserName.setText("");
            textViewBankName.setText("");
            editTextBankCardNum.setText("");
        }
        // Applies the grouping here because the first call happens before the text watcher exists.
        keepBankCardFormat();
    }

    //处理从银行卡选择页面返回的数据
    private void dealDataFromBankConfirmActivity(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {   //更改了银行卡
            // Reads the key that BankCardChooseActivity uses when returning its selection.
            bankCardEntity = (BankCardEntity) data.getSerializableExtra(ArgBankCardEntity);
            setBankInfo(bankCardEntity);
        }
    }

    private void addBankCard() {

        String openBankName = etOpenBankName.getText().toString();
        // The checks run in order: sub-bank not empty, then card digits not empty, then 16 to 25
        // digits after spaces are removed. The first failure shows a toast and stops the
        // submission.
        if (TextUtils.isEmpty(openBankName)) {
            showToast("开户行不能为空!", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(editTextBankCardNum.getText().toString().replace(" ", ""))) {
            showToast("请输入银行卡卡号", Toast.LENGTH_SHORT);
            return;
        }

        // Example: "6222 0212 3456 7" has 13 digits and is rejected. A 19-digit number passes.
        if (!((editTextBankCardNum.getText().toString().replace(" ", "").length() >= 16) && (editTextBankCardNum.getText().toString().replace(" ", "").length() <= 25))) {
            showToast("银行卡位数不符合，请重新检查", Toast.LENGTH_SHORT);
            return;
        }

        // bankCardEntity must be non-null here. The name comes from the displayed text, which may
        // be the login user's fallback name.
        bankCardEntity.setName(textViewUserName.getText().toString());
        bankCardEntity.setCardno(editTextBankCardNum.getText().toString().replace(" ", ""));
        // Every card added from this page is sent as the default card.
        bankCardEntity.setIsdefault("1");

        HashMap<String, String> map = new HashMap<>();
        map.put("type", bankCardEntity.getType());
        map.put("name", bankCardEntity.getName());
        map.put("cardno", bankCardEntity.getCardno());
        map.put("institution", bankCardEntity.getInstitution());
        map.put("isdefault", bankCardEntity.getIsdefault());
        // The sub-bank comes from the edit field rather than the entity, so user edits are sent.
        map.put("subbank", openBankName);

        String serverUrlPrefix = Config.getServerUrlPrefix() + "app/v1/duser";

        httpPost(serverUrlPrefix, "accountadd", map, Object.class, new HttpResponseHandler<ResponseParams<Object>>() {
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
            public void onSuccess(ResponseParams<Object> response) {
                super.onSuccess(response);
                // Only the code "000" counts as success. Other codes leave the page open without
                // further action here.
                if ("000".equals(response.getCode())) {
                    CacheManager.getInstance().getLoginUser().setIncomestatus("1"); //用户已设置银行卡
                    // Passes the spaceless number. The success page takes its last four digits.
                    startActivity(new Intent(BankCardConfirmActivity.this, AddBankCardSuccessActivity.class)
                            .putExtra(AddBankCardSuccessActivity.ArgBankCardNum, bankCardEntity.getCardno()));
                    // The result is set before finish so the caller receives the entity.
                    // BankCardChooseActivity passes this same data on to its own caller.
                    setResult(RESULT_OK, new Intent().putExtra("returnBankCardEntity", bankCardEntity));
                    finish();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }
}
