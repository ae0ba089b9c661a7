/*
 * Edits a follow-up tag text and returns it to the caller. initParam stores the incoming text, and
 * initView puts it in the edit box with the cursor at its end. The right action button returns the
 * trimmed text as an OK result under ARG_TAG.
 */
package com.peldenia.dt.pages.followup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class FollowUpTagActivity extends BaseActionBarActivity {
    public static String ARG_TAG = "arg_tag";
    public static String ARG_FOLLOWUP_ID = "arg_followup_id";
    private EditText editText;
    private static String doctorTag;
    private String tag;

    @Override
    protected void initParam() {
        super.initParam();
        tag = getIntent().getStringExtra(ARG_TAG);
        // A missing tag becomes an empty string, so the edit box and the unchanged-check never
        // start from null.
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        doctorTag = tag;
    }

    @Override
    public void clickMyLeftView() {
        super.clickMyLeftView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before closing; no result is set, so the caller keeps its
        // previous tag.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(getMyContentView().getWindowToken(), 0);
        }
        finish();
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        /*修改医嘱*/
        if (editText == null || TextUtils.isEmpty(editText.getText().toString().trim())) {
            if (editText != null)
                editText.setText(editText.getText().toString().trim());
            showToast("医嘱不能为空！", Toast.LENGTH_SHORT);
            return;
        }
        editText.setText(editText.getText().toString().trim());
        if (editText.getText().toString().trim().equals(doctorTag)) {
            showToast("医嘱未修改！", Toast.LENGTH_SHORT);
            return;
        }
        // doctorTag is static, so it is shared by every instance of this page; it is set to the
        // returned text before finishing.
        doctorTag = editText.getText().toString();
        setResult(RESULT_OK, new Intent().putExtra(ARG_TAG, doctorTag));
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(getMyContentView().getWindowToken(), 0);
        }
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("撰写医嘱");
        setMyTextViewRight("完成");
        editText = (EditText) findViewById(R.id.update_group_editText);
        editText.setText(tag);
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.followup_tag_activity, null);
    }
}
