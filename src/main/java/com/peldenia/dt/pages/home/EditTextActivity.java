/*
 * Edits one piece of text for a caller. initParam reads the title, length limit and starting text
 * from intent extras, and initView uses them to set up an EditText capped at that limit with a
 * live count/limit label, so those fields must be set before initView runs. Saving either returns
 * the text to the caller as ARG_OUT_CONTENT with RESULT_OK or, when started through
 * getStartIntentToIdentify, writes it into the passed UserEntityInfo, posts that to the server and
 * logs into the IM SDK before returning. The left action closes with RESULT_CANCELED.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.network.IMCallBack;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.UserEntityInfo;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

public class EditTextActivity extends BaseActionBarActivity {
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MAX_NUMBER = "arg_max_number";
    public static final String ARG_CONTENT = "arg_content";
    public static final String ARG_OUT_CONTENT = "arg_out_content";
    public static final String ARG_ENTITY = "arg_entity";
    private String title;
    private int maxNumber;
    private String content;
    private TextInputLayout textInputLayout;
    private EditText editText;
    private TextView textViewLimit;
    /**
     * Value stored under the "fromwhere" extra; any other value, including the default 0, takes
     * the plain-return save path.
     */
    private static final int FROM_DOCTOR_IDENTIFY = 1;
    private UserEntityInfo mUserEntityInfo;
    private int fromWhere;

    @Override
    protected View setMyContentView() {

        return getLayoutInflater().inflate(R.layout.edit_text_activity, null);

    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle(title);
        setMyTextViewRight("保存");

        textInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);
        editText = (EditText)findViewById(R.id.editText);
        textViewLimit = (TextView)findViewById(R.id.textView_limit);
        editText.setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(maxNumber) });
        editText.setText(content);
        // Puts the cursor after the last character so typing continues the existing text.
        editText.setSelection(editText.getText().length());

        showNumber();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts after every edit so the label always matches the filtered length.
                showNumber();

            }
        });



    }

    @Override
    protected void initParam() {
        super.initParam();

        title = getIntent().getStringExtra(ARG_TITLE);
        if (TextUtils.isEmpty(title)) {
            // finish only schedules closing, so the rest of initParam still runs after this toast.
            showToast("title not set", Toast.LENGTH_SHORT);
            finish();
        }

        maxNumber = getIntent().getIntExtra(ARG_MAX_NUMBER, 0);
        // A missing limit reads as 0 through the default and is treated as not set.
        if (maxNumber == 0) {
            showToast("max number not set", Toast.LENGTH_SHORT);
            finish();
        }


        content = getIntent().getStringExtra(ARG_CONTENT);
        if (TextUtils.isEmpty(content)) {
            // A null or empty start becomes "", so setText gets a value and the label reads
            // 0/limit.
            content = "";
        }
        fromWhere=getIntent().getIntExtra("fromwhere",0);
        mUserEntityInfo=(UserEntityInfo) getIntent().getSerializableExtra(ARG_ENTITY);
    }


    @Override
    public void clickMyLeftView() {
        hideKeyboard();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void clickMyTextViewRight() {
        hideKeyboard();
        // Only the identify path goes to the server; every other caller gets the text back at
        // once.
        if(fromWhere==FROM_DOCTOR_IDENTIFY ){
            commit();
        }else{
            showToast("保存成功", Toast.LENGTH_SHORT);
            Intent data = new Intent().putExtra(ARG_OUT_CONTENT,
                    editText.getText().toString());

            setResult(RESULT_OK, data);
            finish();
        }
    }



    private void showNumber() {
        // Example: 12 characters with a limit of 500 gives the label 12/500.
        int number = editText.getText().length();
        textViewLimit.setText(number + "/" + maxNumber);
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view holds focus, since its window token is
        // needed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Builds the intent for the identify path, which adds the entity that commit writes into and
     * sets fromwhere to FROM_DOCTOR_IDENTIFY.
     */
    public static Intent getStartIntentToIdentify(Context context, String title,
                                   int maxNumber, String content,UserEntityInfo entity) {

        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra("fromwhere",FROM_DOCTOR_IDENTIFY);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_MAX_NUMBER, maxNumber);
        intent.putExtra(ARG_CONTENT, content);
        intent.putExtra(ARG_ENTITY,entity);
        return intent;
    }

    //保存信息接口
    public void commit(){
        // Without the entity there is nothing to send, so the screen closes cancelled after a
        // toast.
        if (mUserEntityInfo==null){
            ToastUtils.makeTextOnceShow(this, "认证信息获取失败");
            setResult(RESULT_CANCELED);
            finish();
        }else{
            // Audit flags are set before sending; the edited text goes into information or goodat
            // only when the title matches those two exact strings, so any other title sends the
            // entity with only the flags changed.
            mUserEntityInfo.setIsneedaudit("0");
            mUserEntityInfo.setStatus("1");
            if("我的简介".equals(title)){
                mUserEntityInfo.setInformation(editText.getText().toString());
            }
            if("我的擅长".equals(title)){
                mUserEntityInfo.setGoodat(editText.getText().toString());
            }

            httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "ddatauditing",mUserEntityInfo , UserEntityInfo.class, new HttpResponseHandler<ResponseParams<UserEntityInfo>>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The save button is made unclickable for the request, and onFinish makes it
                    // clickable again, so taps cannot start a second post.
                    showLoadingView();
                    setTextRightClickble(false);
                    getTextViewRight().setClickable(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadingView();
                    getTextViewRight().setClickable(true);
                    setTextRightClickble(true);
                }

                @Override
                public void onSuccess(String code, ResponseParams<UserEntityInfo> response) {
                    super.onSuccess(code, response);
                    // Only code "000" counts as success; the screen then logs into IM with the
                    // cached user's ids, the entity's name and the stored token, and returns
                    // RESULT_OK only once that login succeeds. Login failure shows the server
                    // error and stays open.
                    if ("000".equals(response.getCode())) {
                        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
                        String token = PrefUtils.getString(EditTextActivity.this, "sp_token");
                        IMChatManager.getInstance().login(userEntity.getUserid(), mUserEntityInfo.getName(), userEntity.getUid(), token, new IMCallBack() {
                            @Override
                            public void onSuccess() {
                                showToast("保存成功", Toast.LENGTH_SHORT);
                                Intent data = new Intent().putExtra(ARG_OUT_CONTENT,
                                        editText.getText().toString());

                                setResult(RESULT_OK, data);
                                finish();
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                showToast(getResources().getString(R.string.server_error_msg),Toast.LENGTH_SHORT);
                            }
                        });

                    } else {
                        // Any other response code shows the server's own message and leaves the
                        // screen open for another try.
                        showToast(response.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    private void setTextRightClickble(boolean clickble) {
        getTextViewRight().setClickable(clickble);
    }
}
