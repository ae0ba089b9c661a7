/*
 * Lets the user edit a team's avatar, name, description and consult price, starting from a
 * TeamItem passed in the launching Intent and returning the updated item with RESULT_OK. initView
 * reads the extras, works out the allowed price range and digit count, fills the fields and
 * attaches a watcher that keeps the price text as "¥" plus digits capped at the maximum. Each
 * field is re-validated when it loses focus, and all of them when the right action-bar text is
 * tapped. A new avatar from the gallery or camera is cropped to a square file, uploaded on save,
 * and only after a successful upload is the team update sent. isUploadingAvatar and isModifying
 * block repeated saves and keep the loading view up until the requests finish.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivia.android.library.fresco.BucketType;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TeamDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.crosswall.photo.pick.PickConfig;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 编辑团队页面
 */
public class TeamEditorActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String MODIFY_TEAM_INFO = "modify_item_info";//编辑的原始团队信息
    public static final String NEED_CONSULT_PRICE = "need_consult_price";//关闭或开启咨询定价
    /**
     * Defaults to true, but initView overwrites it from the extra and forces it to false for team
     * type "4". When false, the price is neither watched nor checked, and the returned team gets
     * price "0".
     */
    private boolean needConsultPrice = true;//开启咨询定价

    private TeamItem team;//原始团队信息

    private static final int SIZE_AVATAR = 200;
    private CustomImageView ivAvatar;
    /**
     * Starts as the team's pname and is replaced by the first uploaded pname; this is the avatar
     * value sent with the update.
     */
    private String teamAvatarUrl = "";
    private AppCompatEditText etName;
    /**
     * teamName, teamDesc and teamPrice are written only by the check methods once a value passes,
     * so modifyTeamInfo sends the last accepted values.
     */
    private String teamName = "";
    private AppCompatEditText etDesc;
    private String teamDesc = "";
    private AppCompatEditText etPrice;
    private TextView team_editor_tv_price;
    private String teamPrice = "";
    /**
     * Parsed from the team's strings by str2int and left at 0 when no team was passed.
     */
    private int teamMinPrice = 0;
    private int teamMaxPrice = 0;

    private static final int REQ_CAMERA = 1006;

    private ScrollView svRoot;//触摸时隐藏软键盘
    private InputMethodManager inputManager;

    private String TAG = getClass().getSimpleName();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_team_editor, null);
    }

    private int dp65;

    /**
     * Prefix that every price text must start with; the watcher and checkTeamPrice strip it before
     * matching the digits.
     */
    private final String preStr = "¥";

    /**
     * The default allows up to three digits. initView replaces it with a pattern that allows as
     * many digits as the longer of the min and max prices.
     */
    private Pattern patternPrice = Pattern.compile("[0-9]{0,3}");

    /**
     * Text as it was before the latest edit, captured in beforeTextChanged so that
     * afterTextChanged can restore it when the new digits fail the pattern.
     */
    private String oldPriceStr = preStr;

    @Override
    protected void initView() {
        super.initView();
        dp65 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources()
                .getDisplayMetrics());

        Intent intent = getIntent();
        team = (TeamItem) intent.getSerializableExtra(MODIFY_TEAM_INFO);
        needConsultPrice = intent.getBooleanExtra(NEED_CONSULT_PRICE, true);

        int lenMax = 0;

        if (team != null) {
            teamMinPrice = str2int(team.getMinprice());
            teamMaxPrice = str2int(team.getMaxprice());

            // Example: min "50" and max "1000.5" become 50 and 1000, with lengths 2 and 4, so
            // lenMax is 4, the pattern is [0-9]{0,4} and the filter below allows 5 characters.
            int lenMin = getIntLength(teamMinPrice);
            lenMax = getIntLength(teamMaxPrice);
            lenMax = lenMax > lenMin ? lenMax : lenMin;

            patternPrice = Pattern.compile("[0-9]{0," + (lenMax) + "}");
        }

        setMyActionBarTitle("团队编辑");
        showMyRightView();
        setMyTextViewRight("保存");

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        svRoot = (ScrollView) findViewById(R.id.team_editor_root);
        svRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on touch down and returns false so the ScrollView still
                // handles the touch and scrolls.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        ivAvatar = (CustomImageView) findViewById(R.id.team_editor_iv_avatar);
        ivAvatar.setOnClickListener(this);
        etName = (AppCompatEditText) findViewById(R.id.team_editor_et_name);
        etDesc = (AppCompatEditText) findViewById(R.id.team_editor_et_desc);
        etPrice = (AppCompatEditText) findViewById(R.id.team_editor_et_price);
        team_editor_tv_price = ((TextView) findViewById(R.id.team_editor_tv_price));
        // With no team, lenMax stays 0 and the field admits only the one-character prefix.
        etPrice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lenMax + 1)});//长度包含¥
        ((TextView) findViewById(R.id.team_editor_tv_price)).setText("咨询定价(" + teamMinPrice + "-" + teamMaxPrice + ")");

        if (!needConsultPrice) {
            etPrice.setVisibility(View.GONE);
            findViewById(R.id.team_editor_tv_price).setVisibility(View.GONE);
            findViewById(R.id.team_editor_tv_price_desc).setVisibility(View.GONE);
        }

        if (team == null) {
            ToastUtils.makeTextOnceShow(getBaseContext(), "未获取到团队信息");
        } else {
            // The team's pname holds the avatar URL used for loading and for the update.
            teamAvatarUrl = team.getPname();
            initAvatar();
            String teamName = team.getTeamname();
            if (!TextUtils.isEmpty(teamName)) {
                etName.setText(teamName);

            }

            String desc = team.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                etDesc.setText(desc);
            }
            String price = team.getPrice();
            if (!TextUtils.isEmpty(price)) {
                etPrice.setText("¥" + price);
            }

            // Type "4" has no consult price: its price views are hidden and, as with
            // need_consult_price false, the price is not validated.
            if (team.getType().equals(String.valueOf(4))) {
                team_editor_tv_price.setVisibility(View.GONE);
                etPrice.setVisibility(View.GONE);
                needConsultPrice = false;
            }
        }

        if (needConsultPrice) {
            // The watcher is only attached when a consult price is in use. Each setText inside
            // afterTextChanged re-enters the watcher; the rewritten text passes its checks, so the
            // recursion stops after one round.
            etPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldPriceStr = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // Deleting the "¥" or typing in front of it resets the field to just the
                    // prefix and moves the cursor to the end.
                    if (!str.startsWith(preStr)) {
                        etPrice.setText(preStr);
                        etPrice.setSelection(etPrice.length());
                    } else {
                        if (str.length() > preStr.length()) {
                            String num = str.substring(preStr.length());
                            Matcher m = patternPrice.matcher(num);
                            // Example with max 300: typing "¥350" matches the pattern, 350 > 300,
                            // so the text becomes "¥300". The minimum is not enforced here, only
                            // in checkTeamPrice.
                            if (m.matches()) {
                                int price = Integer.valueOf(num);
                                if (price > teamMaxPrice) {
                                    etPrice.setText(preStr + teamMaxPrice);
                                    etPrice.setSelection(etPrice.length());
                                }
                            } else {
                                // Letters or too many digits bring back the text from before this
                                // edit.
                                etPrice.setText(oldPriceStr);
                                etPrice.setSelection(etPrice.length());
                            }
                        }
                    }
                }
            });

            etPrice.setOnFocusChangeListener(this);
        }
        etName.setOnFocusChangeListener(this);
        etDesc.setOnFocusChangeListener(this);
    }

    /**
     * Parses through Float so decimal strings are truncated toward zero ("99.9" gives 99). Null,
     * blank or unparsable input gives 0.
     */
    private int str2int(String numStr) {
        int ret = 0;
        if (numStr != null) {
            numStr = numStr.trim();
            if (!TextUtils.isEmpty(numStr)) {
                try {
                    float temp = Float.valueOf(numStr);
                    ret = (int) temp;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Counts digits without the minus sign: -45 gives "-45".length() - 1 = 2, and 0 gives 1.
     */
    private int getIntLength(int num) {
        return num < 0 ? String.valueOf(num).length() - 1 : String.valueOf(num).length();
    }

    private void initAvatar() {
        // With an empty URL nothing is loaded and the view keeps its layout image; ic_team_head is
        // passed as the placeholder.
        if (!TextUtils.isEmpty(teamAvatarUrl)) {
            ivAvatar.loadImageFromURL(teamAvatarUrl, R.drawable.ic_team_head);
        }
    }

    /**
     * Set while the avatar upload or the team update is running; cleared by their callbacks.
     */
    private boolean isUploadingAvatar = false;
    private boolean isModifying = false;

    private void dismissLoadingView() {
        // The loading view is hidden only when neither request is running. Whichever flag clears
        // first leaves the view up while the other is still set.
        if (!isUploadingAvatar && !isModifying) {
            hideLoadingView();
        }
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();

        // Taps on save are ignored while an upload or update is in progress.
        if (isUploadingAvatar || isModifying) return;

        if (team == null) {
            ToastUtils.makeTextOnceShow(getBaseContext(), "未获取到团队信息");
            return;
        }

        // Besides validating, the checks store the trimmed accepted values in teamName, teamDesc
        // and teamPrice, which modifyTeamInfo then sends.
        if (checkTeamInfo()) {//校验团队信息
            // avatarFilePath is non-empty only after a camera or crop step that was not cancelled.
            // If the file no longer exists, the update is sent with the current avatar URL.
            if (!TextUtils.isEmpty(avatarFilePath)) {
                File file = new File(avatarFilePath);
                if (file.exists()) {
                    List<File> filesList = new ArrayList<>();
                    filesList.add(file);
                    //上传头像
                    HttpRequest.uploadAvatar(filesList, new FileUploadTask.ProgressImageListener() {
                        @Override
                        public void onPreExecute() {
                            isUploadingAvatar = true;
                            showLoadingView();
                        }

                        @Override
                        public void onProgressUpdate(Integer progress) {

                        }

                        @Override
                        public void onError(String e) {
                            // On upload failure only a toast is shown and no update is sent;
                            // onFinish still clears the flag.
                            ToastUtils.makeTextOnceShow(TeamEditorActivity.this, "上传头像失败");
                        }

                        @Override
                        public void onFinish() {
                            isUploadingAvatar = false;
                            dismissLoadingView();
                        }

                        @Override
                        public void onSuccess(UploadResponse entity) {
                            // The first returned pname becomes the avatar URL. If the list is null
                            // or empty, the old URL is kept and the update is still sent.
                            List<String> pname = entity.getPname();
                            if (pname != null && pname.size() > 0) {
                                teamAvatarUrl = pname.get(0);
                                LogUtil.e(TAG, "===========>pname " + teamAvatarUrl);
                            }
                            modifyTeamInfo();
                        }
                    });
                } else {
                    modifyTeamInfo();
                }
            } else {
                modifyTeamInfo();
            }
        }
    }

    /**
     * Runs the update request on the io scheduler and delivers results on the main thread. The
     * subscription is handed to addSubscription. On success the accepted values are copied into
     * team, which is returned under the extra key "team" before the activity finishes.
     */
    private void modifyTeamInfo() {
        isModifying = true;
        showLoadingView();
        Subscription subscription = TeamDao.doctorteamupdate(team.rid, teamAvatarUrl, teamName, teamDesc, teamPrice)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<EmptyEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.makeTextOnceShow(TeamEditorActivity.this, "网络异常，团队信息修改失败");
                        isModifying = false;
                        dismissLoadingView();
                    }

                    @Override
                    public void onNext(EmptyEntity base) {
                        ToastUtils.makeTextOnceShow(TeamEditorActivity.this, "修改成功");
                        isModifying = false;
                        dismissLoadingView();

                        //刷新团队数据
                        team.setPname(teamAvatarUrl);
                        team.setTeamname(teamName);
                        team.setDesc(teamDesc);
                        if (needConsultPrice) {
                            team.setPrice(teamPrice);
                        } else {
                            // Without a consult price, the returned team always carries "0",
                            // whatever teamPrice held.
                            team.setPrice("0");
                        }

                        setResult(RESULT_OK, new Intent().putExtra("team", team));
                        finish();
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.team_editor_iv_avatar:
                //隐藏软键盘
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                showPopupMenu(v);
                break;
        }
    }

    private void showPopupMenu(View v) {
        final View convertView = getLayoutInflater().inflate(R.layout.photo_menu, null);
        // Created focusable. A background drawable is set below, which older platform versions
        // need before outside touches and back can dismiss a PopupWindow.
        final PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        convertView.findViewById(R.id.photo_menu_tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromGallery();
                popupWindow.dismiss();
            }
        });
        convertView.findViewById(R.id.photo_menu_tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromCamera();
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(svRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to 0.7 while the menu is open; the dismiss listener restores it
        // to 1.
        params.alpha = .7f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void chooseFromGallery() {
        // Single-pick gallery picker; its result comes back in onActivityResult under
        // PickConfig.PICK_REQUEST_CODE.
        new PickConfig.Builder(this)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .spanCount(3)
                .toolbarColor(R.color.colorPrimary)
                .build();
    }

    /**
     * Local path of the photo or cropped avatar waiting to be uploaded. It is set before the
     * camera starts and reset to "" when the camera or crop is cancelled.
     */
    private String avatarFilePath = "";
    private void chooseFromCamera() {
        // The returned path is where the camera writes the photo; the result comes back with
        // REQ_CAMERA.
        avatarFilePath = ActivityUtils.startTakePicActivity(this, REQ_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result is cropped into a new temp file, a camera result is cropped in place, and
        // a finished crop is shown as the avatar preview.
        switch (requestCode) {
            case PickConfig.PICK_REQUEST_CODE:
                if (data != null) {
                    // Only the first picked path is used.
                    ArrayList<String> resultStr = data.getStringArrayListExtra("extra_string_array_list");
                    if (resultStr == null || resultStr.size() == 0) {
                        return;
                    }
                    String imagePath = resultStr.get(0);
                    if (imagePath == null) {
                        Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File imageFile = new File(imagePath);
                    // The crop writes to a temp camera file whose path becomes avatarFilePath, so
                    // the picked gallery image itself is not changed.
                    File cutedMapFile = StorageUtil.getTempCameraPicFile(this);
                    avatarFilePath = cutedMapFile.getAbsolutePath();
                    new Crop(Uri.fromFile(imageFile)).output(Uri.fromFile(cutedMapFile))
                            .asSquare().start(this);
                }
                break;
            case REQ_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The crop reads from and writes to the same file the camera produced.
                    new Crop(Uri.fromFile(new File(avatarFilePath))).output(Uri.fromFile(new File(avatarFilePath)))
                            .asSquare().start(this);
                } else {
                    // On cancel the partial file is deleted and the path cleared, so a later save
                    // does not upload it.
                    File file = new File(avatarFilePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    avatarFilePath = "";
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // Previews the cropped file through its file URI, with BucketType.NONE and no
                    // placeholder.
                    ivAvatar.loadImageFromURL(BucketType.NONE, Uri.fromFile(new File
                            (avatarFilePath)).toString(), 0);
                } else {
                    File file = new File(avatarFilePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    avatarFilePath = "";
                }
                break;
        }
    }

    /**
     * @return true 表示团队信息验证通过
     */
    private boolean checkTeamInfo() {
        // Checks run in order and stop at the first failure, focusing that field. The price check
        // is skipped when no consult price is in use.
        if (!checkTeamName()) {
            etName.requestFocus();
        } else if (!checkTeamDesc()) {
            etDesc.requestFocus();
        } else if (needConsultPrice && !checkTeamPrice()) {
            etPrice.requestFocus();
            etPrice.setSelection(etPrice.getText().length());
        } else {
            return true;
        }
        return false;
    }

    /**
     * @return true 表示有效
     */
    private boolean checkTeamName() {
        // The trimmed text is written back into the field before it is checked.
        String name = etName.getText().toString().trim();
        etName.setText(name);
        if (TextUtils.isEmpty(name)) {
            etName.setText("");
            ToastUtils.makeTextOnceShow(getBaseContext(), "团队名称不能为0");
            return false;
        }
        // A name over 50 characters after trimming is rejected and stays in the field, while
        // teamName keeps its last accepted value.
        if (name.length() > 50) {
            ToastUtils.makeTextOnceShow(getBaseContext(), "团队名称长度1-50字");
            return false;
        }
        teamName = name;
        return true;
    }


    /**
     * @return true 表示有效
     */
    private boolean checkTeamDesc() {
        String desc = etDesc.getText().toString().trim();
        etDesc.setText(desc);
        // An empty description is valid and clears teamDesc.
        if (TextUtils.isEmpty(desc)) {
            etDesc.setText("");
            teamDesc = "";
        } else {
            if (desc.length() > 500) {
                ToastUtils.makeTextOnceShow(getBaseContext(), "团队简介长度0-500字");
                return false;
            }
            // A non-empty description is stored trimmed in teamDesc.
            teamDesc = desc;
        }
        return true;
    }

    /**
     * Strips leading zeros recursively but keeps at least one character: "007" becomes "07" and
     * then "7", and "000" ends as "0".
     */
    private String strWithoutStartZero(String numStr) {
        if (numStr.length() <= 1) {
            return numStr;
        }
        if (!TextUtils.isEmpty(numStr) && numStr.startsWith("0")) {
            return strWithoutStartZero(numStr.substring(1));
        }
        return numStr;
    }

    /**
     * @return true 表示有效
     */
    private boolean checkTeamPrice() {

        String priceStr = etPrice.getText().toString();
        // Requires the prefix followed by at least one character; otherwise the field is reset to
        // "¥" and rejected as empty.
        if (priceStr.startsWith(preStr) && priceStr.length() > preStr.length()) {

            String numStr = priceStr.substring(preStr.length());
            numStr = strWithoutStartZero(numStr);

            // Writing the normalized text back triggers the watcher, which accepts it unchanged.
            etPrice.setText(preStr + numStr);
            Matcher m = patternPrice.matcher(numStr);
            if (!m.matches()) {
                ToastUtils.makeTextOnceShow(getBaseContext(), "咨询定价只能为¥+数字");
                return false;
            }
            // Example with range 50-300: "¥020" becomes "20" and is rejected with the range toast;
            // "¥120" passes and teamPrice becomes "120".
            int price = Integer.valueOf(numStr);
            if (price < teamMinPrice || price > teamMaxPrice) {
                ToastUtils.makeTextOnceShow(getBaseContext(), "咨询定价范围" + teamMinPrice + "-" + teamMaxPrice);
                return false;
            }
            teamPrice = numStr;
        } else {
            etPrice.setText(preStr);
            ToastUtils.makeTextOnceShow(getBaseContext(), "咨询定价不能为空");
            return false;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation also runs, with its toasts, when a field loses focus. The price is checked
        // there only while a consult price is in use.
        if (!hasFocus) {
            int id = v.getId();
            switch (id) {
                case R.id.team_editor_et_name:
                    checkTeamName();
                    break;

                case R.id.team_editor_et_desc:
                    checkTeamDesc();
                    break;

                case R.id.team_editor_et_price:
                    if (needConsultPrice) {
                        checkTeamPrice();
                    }
                    break;
            }
        }
    }

}
