/*
 * Collects the text and type of a new reply template, saves it through ReplyTempDao and returns it
 * to the caller. The type is picked in a single-choice dialog backed by two parallel string
 * arrays, display names and codes, read at the same index. Pressing the right-hand text button
 * validates the input, inserts the entity, stores its new id on it and sends it back under the
 * extra "entity", which ReplyTempActivity adds to its list.
 */
package com.peldenia.dt.pages.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.entities.ReplyTempEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyTempAddActivity extends BaseActionBarActivity {
    private static final String TAG = "ReplyTempAddActivity";
    public static final String ARG_KEY1 = "arg_key1";
    private String mParam1;
    private ReplyTempDao replyTempDao;
    private EditText mTextContent;
    private LinearLayout mLinearLayouType;
    private TextView mTextType;
    /**
     * Display name and code of the chosen type, set together from the same index when the type
     * dialog is confirmed, then copied onto the new entity.
     */
    private String arrayValue;
    private String arrayCode;
    /**
     * Position of the checked type, kept across openings of the dialog so the last choice is
     * preselected; -1 means nothing has been picked.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyTempDao = new ReplyTempDao(this);
    }

    private void setContent() {
        mTextContent = (EditText) findViewById(R.id.im_reply_temp_add_text);
        mTextType = (TextView) findViewById(R.id.im_reply_temp_add_type);
        mLinearLayouType = (LinearLayout) findViewById(R.id.im_reply_temp_add_linear);
        mLinearLayouType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrays are parallel: entry i of the code array is the code for display name
                // i.
                final String[] arrays =
                        getResources().getStringArray(R.array.consult_template_array);
                final String[] arrayTypes =
                        getResources().getStringArray(R.array.consult_template_code);
                boolean defaultSelected[] = new boolean[arrays.length];
                final AlertDialog.Builder builder = new AlertDialog.Builder(ReplyTempAddActivity.this);
                builder.setTitle("添加模板");
                builder.setSingleChoiceItems(R.array.consult_template_array, index,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Records the radio choice immediately; the name and code are only
                                // taken when the positive button is pressed.
                                index = which;
                            }
                        });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If nothing has been picked, confirming leaves the type text empty, and
                        // saving is then refused.
                        if (index != -1) {
                            arrayValue = arrays[index];
                            arrayCode = arrayTypes[index];
                            mTextType.setText(arrayValue);
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("添加至模板");
        setMyTextViewRight("确认");

        setContent();
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.im_reply_temp_add_activity, null);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyRightView();
        // Checks run in order: whitespace-only content first, then an unset type. For example, "
        // \n" reduces to "" and is rejected.
        String temp = replaceBlank(mTextContent.getText().toString());
        if (temp.length() == 0) {
            showToast("模板内容不能为空!", Toast.LENGTH_SHORT);
        } else if (mTextContent.getText().toString().length() == 0) {
            showToast("请填写模板内容！", Toast.LENGTH_SHORT);
        } else if (mTextType.getText().toString().length() == 0) {
            showToast("请选择模板类型!", Toast.LENGTH_SHORT);
        } else {
            // The entity stores the text exactly as typed, along with the chosen type name and
            // code.
            ReplyTempEntity replyTempEntity = new ReplyTempEntity();
            replyTempEntity.setGroupName(arrayValue);
            replyTempEntity.setGroupid(arrayCode);
            replyTempEntity.setReplyInfo(mTextContent.getText().toString());
            // insert's long result is narrowed to int and kept as the entity's id, which
            // ReplyTempActivity later passes to delete.
            replyTempEntity.setId((int) replyTempDao.insert(replyTempEntity));
            Intent intent = new Intent();
            // Sent as a Serializable extra and read back under the same key in
            // ReplyTempActivity.onActivityResult.
            intent.putExtra("entity", replyTempEntity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public String replaceBlank(String str) {
        // Removes every whitespace character. \s already covers tab, CR and LF, and empty matches
        // of \s* remove nothing, so " a b\n" becomes "ab".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

}
