/*
 * Lets the user type a team name, then either moves on to the next creation step or, in edit mode,
 * sends the new name to the server. Edit mode is on when the intent carries MODIFY_TEAM_ID with a
 * value other than "-1", and the name from MODIFY_TEAM_NAME is then prefilled. A TextWatcher
 * updates a character counter, checks the first character and sets isInputValid, which
 * clickMyTextViewRight reads when the right action-bar button is pressed. When the server returns
 * code "000", the new name goes back to the caller with RESULT_OK.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.InputTools;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 创建团队 第一步
 */
public class CreateTeamFirstActivity extends BaseActionBarActivity {
    public static final String MODIFY_TEAM_ID = "modify_team_id";//修改的团队ID
    public static final String MODIFY_TEAM_NAME = "modify_team_name";//修改团队名称
    public static final String REQ_TEAM_NAME = "reqTeamName";
    /**
     * "-1" means create mode. initView overwrites this field with getStringExtra, which gives null
     * when the extra is missing, so the mode checks also test for null.
     */
    private String modifyTeamId = "-1";
    private String modifyTeamName = "";
    private EditText etTeamName = null;
    private TextView tvTeamNameTip = null;
    /**
     * Set on every text change: first to true, then to false if the first character fails
     * isValidateTeamName.
     */
    private boolean isInputValid = false;

    @Override
    protected void initView() {
        super.initView();
        ActivityManager.getInstance().pushOneActivity(this);
        modifyTeamId = getIntent().getStringExtra(MODIFY_TEAM_ID);
        modifyTeamName = getIntent().getStringExtra(MODIFY_TEAM_NAME);
        etTeamName = (EditText) findViewById(R.id.et_team_name);
        tvTeamNameTip = (TextView) findViewById(R.id.tv_team_name_tip);
        etTeamName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At 12 or more characters the tip turns red and shows a fixed "12/12". Below that
                // it shows the live count, e.g. "5/12 字数" for five characters.
                if (s.length() >= 12) {                               //达到12个字显示红色
                    tvTeamNameTip.setVisibility(View.VISIBLE);
                    etTeamName.setBackgroundResource(R.drawable.edit_bottom_line_red);
                    tvTeamNameTip.setText("12/12 字数");
                    tvTeamNameTip.setTextColor(getResources().getColor(R.color.red_s));
                    tvTeamNameTip.setGravity(Gravity.RIGHT);
                } else if (s.length() < 12) {
                    tvTeamNameTip.setVisibility(View.VISIBLE);
                    tvTeamNameTip.setText(s.length() + "/12 字数");
                    tvTeamNameTip.setTextColor(getResources().getColor(R.color.blak_01));
                    etTeamName.setBackgroundResource(R.drawable.edit_bottom_line);
                    tvTeamNameTip.setGravity(Gravity.RIGHT);
                }
                // The flag is reset before validation so that a corrected first character clears
                // an earlier failure. When the first-character error is set, it replaces the
                // counter tip just shown.
                isInputValid = true;
                isValidateTeamName(s.toString());
                // A failed check leaves the right button text unchanged, and an empty field blanks
                // it to a single space.
                if (isInputValid)
                    setMyTextViewRight("下一步");
                if (s.length() == 0)
                    setMyTextViewRight(" ");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (modifyTeamId != null && !modifyTeamId.equals("-1")) {
            setMyActionBarTitle("修改团队名称");
            setMyTextViewRight("确定");
            // Setting the text after the watcher is attached sends the prefilled name through the
            // same counter and validation.
            etTeamName.setText(modifyTeamName);
        } else {
            setMyActionBarTitle("填写团队名称");
        }
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        String teamName = etTeamName.getText().toString();
        // The checks run in this order: blank after trimming, a failed first character, fewer than
        // 4 characters (counted as String chars on the untrimmed text). Only then does the code
        // take the edit or create path.
        if (TextUtils.isEmpty(teamName.trim())) {
            ToastUtils.makeText(this, "没有输入任何信息");
        } else if (!isInputValid) {
            ToastUtils.makeText(this, "请检查输入是否正确！");
        } else if (teamName.length() < 4) {
            ToastUtils.makeText(this, "4-12汉字，包含中文，英文，数字，及符号");
        } else if (modifyTeamId != null && !modifyTeamId.equals("-1")) {
            modifyTeamValue(modifyTeamId, 1, teamName);
        } else {
            // The team type defaults to 1 when the extra is absent and is passed on with the name
            // to CreateTeamThridActivity.
            int teamType = getIntent().getIntExtra("team_type", 1);
            Intent intent = new Intent(this, CreateTeamThridActivity.class);
            intent.putExtra(REQ_TEAM_NAME, teamName);
            intent.putExtra("team_type", teamType);
            startActivity(intent);
        }
    }

    /**
     * 判断团队名称是否合法
     *
     * @param teamName
     */
    private void isValidateTeamName(String teamName) {
        if (teamName != null && teamName.length() != 0) {
            // Only the first character is tested. For example, "9abc" gives "9", which fails, so a
            // red left-aligned tip appears and isInputValid is cleared.
            String firstCharTeamName = teamName.substring(0, 1);
            String tip = "";
            if (isValidateChar(firstCharTeamName)) {
                tip = "开头必须为汉字或英文字母";      //开头第一个字符不是汉字或字母
                tvTeamNameTip.setVisibility(View.VISIBLE);
                tvTeamNameTip.setText(tip);
                tvTeamNameTip.setGravity(Gravity.LEFT);
                etTeamName.setBackgroundResource(R.drawable.edit_bottom_line_red);
                tvTeamNameTip.setTextColor(getResources().getColor(R.color.red_s));
                isInputValid = false;
            }
        }
    }

    /**
     * 字符验证
     *
     * @param str
     * @return
     */
    private boolean isValidateChar(String str) {
        String isValidate = "^([\\u4e00-\\u9fa5a-zA-Z]?)[a-zA-Z\\u4e00-\\u9fa5]+$";
        Pattern pattern = Pattern.compile(isValidate);
        Matcher matcher = pattern.matcher(str);
        if (!matcher.find() && !str.equals(""))   //不符合验证
            return true;
        else
            return false;
    }

    /**
     * 长度验证
     */
    private boolean isValidateLen(String str) {
        String isValidate = "^[\\u4e00-\\u9fa5]{1,12}$|^[\\dA-Za-z_]{1,24}$";
        Pattern pattern = Pattern.compile(isValidate);
        Matcher matcher = pattern.matcher(str);
        if (!matcher.find() && !str.equals(""))   //不符合验证
            return true;
        else
            return false;
    }

    /**
     * 修改团队名字
     *
     * @param teamid
     * @param type
     * @param value
     */
    public void modifyTeamValue(String teamid, int type, String value) {
        HashMap<String, String> params = new HashMap<>();
        // clickMyTextViewRight passes type 1 for a name change. teamid and value are sent as
        // given.
        params.put("teamid", String.valueOf(teamid));
        params.put("type", String.valueOf(type));
        params.put("value", value);
        Type modifyEntity = new TypeToken<EmptyEntity>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteaminfomodify", params, modifyEntity, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(ResponseParams<EmptyEntity> data) {
                super.onSuccess(data);
                // Code "000" counts as success. Any other code shows the server's message and
                // keeps the screen open.
                if (data.getCode().equals("000")) {
                    ToastUtils.makeText(CreateTeamFirstActivity.this, "团队名称修改成功！");
                    Intent mIntent = new Intent();
                    // The result carries the field's text as it is when the response arrives, read
                    // again at that point.
                    mIntent.putExtra(REQ_TEAM_NAME, etTeamName.getText().toString());
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // A request failure shows a generic toast and leaves the screen open, so the user
                // can try again.
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_create_first_atc, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including when the next
        // creation step opens over it.
        InputTools.hideKeyboard(etTeamName);
    }
}
