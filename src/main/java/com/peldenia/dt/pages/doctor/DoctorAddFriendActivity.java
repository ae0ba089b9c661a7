/*
 * Lets a logged-in doctor find another doctor to follow by typing a number, by scanning a QR code,
 * or by picking from the phone contact list. Typed text and numbers parsed from scans both go
 * through obtainDataFromServer, which posts a search and, on a hit, opens DoctorInfoActivity_ with
 * the found rid and doctor user id. onActivityResult routes each return by request code: scanner
 * text is parsed into a number, and an OK from a doctor-info screen is passed up with setResult
 * before this page closes, so its caller can close too. obtainDataFromZXingAddFriend instead posts
 * a raw QR string and writes the returned doctor into the local store through mDao.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddFriendForSearchEntity;
import com.peldenia.dt.entities.DoctorAddFriendEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqQrcodeEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqUidEntity;
import com.peldenia.dt.pages.contact.ContactActivity;
import com.peldenia.dt.utils.Base64Uitl;
import com.zxing.scan.CaptureActivity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.Map;

/**
 * 功能介绍 ：添加医生
 * 
 */
public class DoctorAddFriendActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Key under which ContactActivity's result Intent carries the Bundle that onActivityResult
     * forwards to AddDoctorInfoActivity.
     */
    public static final String REQ_BUNDLE = "req";
    public static final String REQ_NUM = "reqNum";
    /**
     * 二维码扫描请求结果码
     */
    private final static int REQ_CODE_OPEN_ZXING = 2;
    /**
     * Used for both DoctorInfoActivity_ and AddDoctorInfoActivity, so an OK from either one closes
     * this page the same way.
     */
    private static final int REQ_CODE_ADD_DOCTOR = 3;// 说明来自于此，关闭此页面，并网络关闭其父类
    /**
     * Request code for ContactActivity; its result code decides between opening
     * AddDoctorInfoActivity and closing this page.
     */
    private static final int REQ_CODE_OTHER_ADD_DOCOTR = 4;
    /**
     * Set in initParam from CacheManager; setContent reads its doctor number, so it must be set
     * before initView runs.
     */
    private UserEntity user;
    /**
     * 服务器数据
     */
    private DoctorAddFriendEntity mFriendEntity;
    /**
     * Opened in initParam with "2"; the QR add path is the only code here that writes through it.
     */
    private PatientDao mDao;// 数据库
    private EditText mEditText;
    /**
     * Despite its name, this holds the search Button, whose click runs the input checks in
     * onClick.
     */
    private Button mImageView;
    private LinearLayout mPhoneLayout;// 通过手机联系人添加
    private LinearLayout mXingLayout;// 通过扫描二维码添加好友
    private TextView mLyNum;// 我的卡号
    private LinearLayout mLyNumLayout;
    private static final int RES_CONTACT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and listeners; it dereferences user, so initParam must have run first.
     */
    private void setContent() {
        mEditText = (EditText) findViewById(R.id.doctor_add_friend_editText);
        mImageView = (Button) findViewById(R.id.doctor_add_friend_search);
        mImageView.setOnClickListener(this);

        mLyNum = (TextView) findViewById(R.id.doctor_my_ly_num);
        mLyNum.setText(user.getDoctornumber());
        mPhoneLayout = (LinearLayout) findViewById(R.id.doctor_add_phone);
        mXingLayout = (LinearLayout) findViewById(R.id.doctor_add_xing);
        mPhoneLayout.setOnClickListener(this);
        mXingLayout.setOnClickListener(this);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // 从意图中取参数
        getIntent().getExtras();
        // The login user is cached here, but onClick reads the cache again for its own-number
        // check.
        user = CacheManager.getInstance().getLoginUser();
        mDao = new PatientDao(this, "2");// 默认关注医生
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("添加医生");
        setContent();

    }

    @Override
    protected View setMyContentView() {
        // Inflated with no parent view, so the layout's root is returned as it stands for the base
        // class to place.
        return getLayoutInflater().inflate(R.layout.doctor_add_friend_activity, null);
    }


    /**
     * Last search hit; replaced on every successful search, and only its rid and doctor user id
     * are passed on.
     */
    private AddFriendForSearchEntity item;

    /**
     * 向服务器请求要关注医生的数据
     * 
     * @param uid
     */
    private void obtainDataFromServer(String uid) {
        // Sends the given string as the uid with type "qrcode"; both the typed search and the scan
        // parser call this, so both hit the same server action.
        GetSpecialtyReqUidEntity entity = new GetSpecialtyReqUidEntity();
        entity.setType("qrcode");//查询方式:qrcode:二维码
        entity.setUid(uid);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "searchdoctorbyplatformnoorphone", entity,
                AddFriendForSearchEntity.class, new HttpResponseHandler<ResponseParams<AddFriendForSearchEntity>>() {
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
                    public void onSuccess(String code, ResponseParams<AddFriendForSearchEntity> response) {
                        super.onSuccess(code, response);
                        // "000" counts as success; a success reply with a null obj does nothing
                        // and shows no toast.
                        if (response.getCode().equals("000")) {
                            item = response.getObj();
                            if (item != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("rid", item.getRid());
                                bundle.putString("doctorUserId", item.getDoctoruserid());
                                // Started for a result under REQ_CODE_ADD_DOCTOR so that an OK
                                // from the info screen also closes this page.
                                startActivityForResult(new Intent(DoctorAddFriendActivity.this, DoctorInfoActivity_.class)
                                        .putExtras(bundle), REQ_CODE_ADD_DOCTOR);
                            }
                        } else {
                            showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.doctor_add_friend_search:
                // Checks run in order: a leading space is rejected first, then empty text, then
                // the user's own uid or doctor number (which also clears the field). Example: "
                // 123" fails the first check and "" the second, while "123 " passes all of them.
                if (mEditText.getText().toString().length() != 0
                        && mEditText.getText().toString().substring(0, 1).equals(" ")) {
                    showToast("搜索内容不能为空格！", Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (mEditText.getText().toString().length() == 0) {
                        showToast("搜索内容不能为空!", Toast.LENGTH_SHORT);
                    } else {
                        UserEntity entity = CacheManager.getInstance().getLoginUser();
                        String editText = mEditText.getText().toString();
                        if (!TextUtils.isEmpty(editText)) {
                            if (editText.equals(entity.getUid()) || editText.equals(entity.getDoctornumber())) {
                                showToast("该号码是您本人,请重新输入!", Toast.LENGTH_SHORT);
                                mEditText.setText("");
                                return;
                            }
                        }
                        // The raw text is sent as typed, trailing spaces included.
                        obtainDataFromServer(mEditText.getText().toString());
                    }
                }
                break;
            case R.id.doctor_add_xing:
                // The scanner returns its text in "scan_result_value", which onActivityResult
                // reads under REQ_CODE_OPEN_ZXING.
                Intent intent = new Intent(DoctorAddFriendActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQ_CODE_OPEN_ZXING);
                break;
            case R.id.doctor_add_phone:
                final Bundle bundle = new Bundle();
                // The pick comes back under REQ_CODE_OTHER_ADD_DOCOTR.
                bundle.putBoolean("add_patient", false);// 添加医生
                startActivityForResult(new Intent(this, ContactActivity.class).putExtras(bundle), REQ_CODE_OTHER_ADD_DOCOTR);
                break;

            default:
                break;
        }
    }

    private void obtainDataFromZXingAddFriend(String string) {
        // Posts the whole scanned string to the action "doctorfriendqrcodeadd"; on success the
        // returned doctor is saved locally rather than shown in a detail screen.
        GetSpecialtyReqQrcodeEntity entity = new GetSpecialtyReqQrcodeEntity();
        entity.setQrcode(string);
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "doctorfriendqrcodeadd", entity,
                DoctorAddFriendEntity.class, new HttpResponseHandler<ResponseParams<DoctorAddFriendEntity>>() {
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
                    public void onSuccess(String code, ResponseParams<DoctorAddFriendEntity> response) {
                        super.onSuccess(code, response);
                        if (response.getCode().equals("000")) {
                            mFriendEntity = response.getObj();
                            if (mFriendEntity != null) {
                                // Group id "-1", group name and group type "2" are fixed values
                                // given to every doctor saved this way.
                                FriendShowItemEntity item = new FriendShowItemEntity();
                                item.setRid(mFriendEntity.getRid());// 普通医生用的关系id
                                item.setRelaid(mFriendEntity.getRelaid());// 用户之间的关系id
                                item.setName(mFriendEntity.getName());
                                item.setPhoto(mFriendEntity.getPhoto());
                                item.setDoctoruserid(mFriendEntity.getDoctoruserid());// 普通用户和医生用的用户id
                                item.setHospname(mFriendEntity.getHospname());
                                item.setGroupid("-1");
                                item.setGroupName("医生好友");
                                item.setGroupType("2");

                                // 判断是不是已经在好友了,

                                Map<String, FriendShowItemEntity> strangeCacheDatas = mDao.getStrangsPersonAll();
                                // 判断关系表中是不是有这人
                                if (strangeCacheDatas.get(item.getDoctoruserid()) != null) {
                                    // An existing stranger-list entry for this doctor user id is
                                    // deleted first, so patientSave does not leave two records for
                                    // the same person.
                                    if (item.getDoctoruserid() != null) {
                                        mDao.doctorDeleteByUserId(item.getDoctoruserid());
                                    }
                                }
                                // Runs whether or not an old record was found.
                                mDao.patientSave(item);
                            }
                            // Shown on any "000" reply, even when obj was null and nothing was
                            // saved.
                            VdsAgent.showToast(Toast.makeText(DoctorAddFriendActivity.this, "添加成功！", Toast.LENGTH_SHORT));
                        } else {
                            VdsAgent.showToast(Toast.makeText(DoctorAddFriendActivity.this, response.getMsg(), Toast.LENGTH_SHORT));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_OPEN_ZXING:
                // Cancelled scans, or scans with null data, are ignored without a message.
                if (resultCode == RESULT_OK && data != null) {// 回调成功
                    String results = data.getStringExtra("scan_result_value");
                    try {
                        String result = "";
                        // Two formats are accepted. If neither marker appears, result stays an
                        // empty string and that empty string is still sent to the search.
                        if (results.contains("platformNo=")) {
                            // Example: "x?platformNo=123" becomes "platformNo=123" after the "?",
                            // and the split gives ["", "123"], so the result is "123". If nothing
                            // follows "platformNo=", split drops the trailing empty part, so index
                            // 1 throws and the catch shows the unsupported-code toast.
                            result = results.substring(results.indexOf("?") + 1, results.length());
                            result = result.split("platformNo=")[1];
                        } else if (results.contains("app.vendor.example?")) {
                            result = results.split("http://app.vendor.example\\?")[1];
                            // The text after the marker is Base64; a decoding failure lands in the
                            // catch.
                            byte[] orc = Base64Uitl.decode(result);
                            // Decoded with the platform default charset.
                            String string = new String(orc);
                            // Keeps the text from two characters after the first "D". Example:
                            // "xD:42" has "D" at index 1, so substring(3) gives "42". With no "D",
                            // indexOf returns -1 and only the first character is dropped.
                            result = string.substring(string.indexOf("D") + 2, string.length());
                        }
                        // Scanned numbers reuse the typed-search path, so a hit opens
                        // DoctorInfoActivity_.
                        obtainDataFromServer(result);
                    } catch (Exception e) {
                        // Any parsing exception ends here, including a null scan value reaching
                        // contains.
                        Log.e(TAG, "DoctorMainFragment : not a base64 string...");
                        if (this != null) {
                            VdsAgent.showToast(Toast.makeText(this, "不支持的二维码", Toast.LENGTH_SHORT));
                        }
                    }
                }
                break;
            case REQ_CODE_ADD_DOCTOR:// 判断是从哪个activity退出的,然后关闭对用的父级页面!!!
                                     // 因为是从搜索医生界面过来的所以,关闭自己和自己的父级!!!!

                if (resultCode == RESULT_OK) {
                    // Passes OK up to the page that started this one, so it can close as well.
                    setResult(RESULT_OK);
                    this.finish();
                }

                break;
            case REQ_CODE_OTHER_ADD_DOCOTR:// 判断是从哪个activity退出的
                if (resultCode == RESULT_OK) {
                    // On OK, the Bundle stored under REQ_BUNDLE is forwarded whole to
                    // AddDoctorInfoActivity, and that screen's OK then comes back through
                    // REQ_CODE_ADD_DOCTOR.
                    Bundle extra = data.getBundleExtra(DoctorAddFriendActivity.REQ_BUNDLE);
                    startActivityForResult(
                            new Intent(DoctorAddFriendActivity.this, AddDoctorInfoActivity.class).putExtras(extra),
                            REQ_CODE_ADD_DOCTOR);
                } else if (resultCode == 1) {// 说明来自于此，关闭此页面，并网络关闭其父类
                    // Result code 1 from ContactActivity closes this page with OK, the same way
                    // the REQ_CODE_ADD_DOCTOR path does.
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

}
