/*
 * Lets the user edit a text note passed in under ARGS_TEXT and returns the new text under
 * RESULT_TAG with RESULT_OK. Saving from either the right-side view or its text button goes
 * through returnTagAndFinish, which refuses to finish while the text is unchanged.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

public class AddTagActivity extends BaseActionBarActivity {
    public static final String ARGS_TEXT = "text";
    public static final String RESULT_TAG = "result_tag";
    private EditText tagEdit;
    private String mTag;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.visit_add_tag, null);
    }

    @Override
    protected void initView() {
        super.initView();
        tagEdit = (EditText) findViewById(R.id.et_modify_tag);
        setMyActionBarTitle("备注修改");
        showMyRightText();
        setMyTextViewRight("保存");
        // mTag keeps the original value for the unchanged-text check. If the extra is missing it
        // is null, String.equals(null) is false, and any text can then be saved.
        mTag = getIntent().getStringExtra(ARGS_TEXT);
        tagEdit.setText(mTag);
        setListener();
    }


    private void setListener() {
    }

    @Override
    public void clickMyRightView() {
        returnTagAndFinish();

    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        returnTagAndFinish();
    }

    private void returnTagAndFinish() {
        String tag = tagEdit.getText().toString();
        // An identical string only shows a toast, so the caller gets no result for an unchanged
        // note. For example, an original "a" saved as "a" stays open, while "ab" is returned.
        if (tag.equals(mTag)) {
            showToast("请修改后保存！", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_TAG, tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
