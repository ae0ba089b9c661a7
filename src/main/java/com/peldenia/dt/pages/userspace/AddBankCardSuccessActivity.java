/*
 * Shows a confirmation that a bank card was added, with the card's last four digits highlighted in
 * red, and closes when OK is tapped. The card number arrives as an intent extra and is reduced to
 * its last four digits in initParam. initView then builds the message from those digits, so
 * initParam must run before initView.
 */
package com.peldenia.dt.pages.userspace;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 设置银行卡成功
 */
public class AddBankCardSuccessActivity extends BaseActionBarActivity {

    public static final String ArgBankCardNum = "bankCardNumber";

    private TextView textViewInfo;
    private Button buttonOk;

    private String bankCardNumberLastFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        setMyActionBarTitle("设置成功");

        textViewInfo = (TextView) findViewById(R.id.textView_info);
        buttonOk = (Button) findViewById(R.id.button_ok);

        // For card "6222 0212 3456 7" this reads "您的尾号为4567的银行卡…". The prefix is five characters,
        // so the digits occupy indices 5 to 8.
        String info = "您的尾号为" + bankCardNumberLastFour + "的银行卡已添加成功，您的咨询收入会结算至此银行卡中";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(info);
        // Colours indices 5 (inclusive) to 9 (exclusive), which are exactly the four digits after
        // the five-character prefix.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewInfo.setText(spannableStringBuilder);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_add_bank_card_success, null);
    }

    @Override
    protected void initParam() {
        super.initParam();

        // The extra must be present. Spaces are stripped so that formatted input such as "6222
        // 0212 3456 7" yields the digits "6222021234567".
        String bankCardNumber = getIntent().getStringExtra(ArgBankCardNum).replace(" ", "");
        // Takes the final four characters, "4567" in the example. The number needs at least four
        // characters after spaces are removed.
        bankCardNumberLastFour = bankCardNumber.substring(bankCardNumber.length() - 4, bankCardNumber.length());
    }
}
