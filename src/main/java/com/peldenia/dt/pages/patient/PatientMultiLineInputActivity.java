/*
 * Edits one multi-line text value passed in by another screen and returns the edited text as the
 * activity result. initView fills the title, the label and the field from intent extras, then
 * attaches a watcher that sets the shared isChanged flag on any edit. The save action, the back
 * key and the left action-bar view all check that flag. If nothing changed, the screen just
 * closes. If there are edits, back or left opens a dialog, built on first use, whose buttons
 * either save or discard and close.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class PatientMultiLineInputActivity extends BaseActionBarActivity {

    public static final String EXTRA_TITLE_KEY = "title";
    public static final String EXTRA_TEXT_KEY = "text";
    public static final String EXTRA_TEXT_LABEL_KEY = "text_label";

    private TextView inputLabelTextView;
    private EditText inputValueTextView;

    /**
     * Becomes true on the first edit after the watcher is attached and is never reset. save,
     * onBackPressed and clickMyLeftView all branch on it.
     */
    private boolean isChanged = false;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change counts as an edit, even one that restores the original text.
            isChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Built once by initAlertDialogIfNeeded and reused for every later prompt.
     */
    private AlertDialog alertDialog;
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Dismisses the dialog before save finishes the activity, so no open dialog is left
            // behind.
            alertDialog.dismiss();
            save();
        }

    };

    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            alertDialog.dismiss();
            finish();
        }
    };

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_patient_multi_line_input, null);
    }

    @Override
    protected void initView() {
        super.initView();

        Intent intent = getIntent();

        String title = intent.getStringExtra(EXTRA_TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            setMyActionBarTitle(title);
        }

        setMyTextViewRight(getString(R.string.save));

        inputLabelTextView = (TextView) findViewById(R.id.input_label);
        String textLabel = intent.getStringExtra(EXTRA_TEXT_LABEL_KEY);
        if (!TextUtils.isEmpty(textLabel)) {
            inputLabelTextView.setText(textLabel);
        }

        inputValueTextView = (EditText) findViewById(R.id.input_value);
        String textValue = intent.getStringExtra(EXTRA_TEXT_KEY);
        if (!TextUtils.isEmpty(textValue)) {
            inputValueTextView.setText(textValue);
            // Puts the cursor after the last character of the preset text.
            inputValueTextView.setSelection(textValue.length());
        }

        // Attached only after the preset text is set, so loading the extra does not mark the
        // screen as changed. Moving this above setText would make every opened screen prompt on
        // exit.
        inputValueTextView.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed() {
        if (!isChanged) {
            super.onBackPressed();
        } else {
            initAlertDialogIfNeeded();
            alertDialog.show();
        }
    }

    @Override
    public void clickMyTextViewRight() {
        save();
    }

    @Override
    public void clickMyLeftView() {
        if (!isChanged) {
            super.clickMyLeftView();
        } else {
            initAlertDialogIfNeeded();
            alertDialog.show();
        }
    }

    private void save() {

        // When nothing was edited, no result is set, so the caller gets the default
        // RESULT_CANCELED with no data. The activity finishes in both cases.
        if (isChanged) {
            final String textValue = String.valueOf(inputValueTextView.getText());
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_TEXT_KEY, textValue);
            setResult(RESULT_OK, intent);
        }

        finish();
    }


    private void initAlertDialogIfNeeded() {

        // Both button listeners dismiss the stored alertDialog, so they must be wired to the same
        // instance that is created here.
        if (null == alertDialog) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_save_dialog, null);
            builder.setView(contentView);
            alertDialog = builder.create();

            contentView.findViewById(R.id.negative_button).setOnClickListener(negativeClickListener);
            contentView.findViewById(R.id.positive_button).setOnClickListener(positiveClickListener);
        }
    }
}
