package com.peldenia.dt.pages.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.ContactDao;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddPatientFriend;
import com.peldenia.dt.entities.ContactEntity;
import com.peldenia.dt.entities.ContactReqEntity;
import com.peldenia.dt.entities.ContactResEntity;
import com.peldenia.dt.entities.DoctorAddFriendEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.PatiendAddFriendEntity;
import com.peldenia.dt.entities.base.BaseResponseParams;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.intro.UidEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqUidEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取联系人
 */
public class ContactActivity extends BaseActionBarActivity {

    private ListView mListView = null;

    /**
     * These indexes are positions in PHONES_PROJECTION. Reordering that array without updating
     * them makes both cursors read the wrong columns.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * REGISTER_NO, REGISTER_YES and ADD_YES are the three values of one register field on
     * ContactEntity.
     */
    public static final String REGISTER_YES = "1";          //已注册
    public static final String REGISTER_NO = "0";           //未注册
    public static final String TYPE_REGISTER_NO = "1";      //未注册

    /**
     * TYPE_PHONE and TYPE_MOBILE come from the number's shape in isPhoneFixed. TYPE_DOCTOR and
     * TYPE_PATIENT replace them once the server recognises the number.
     */
    public static final String TYPE_PHONE = "0";            //固话
    public static final String TYPE_MOBILE = "1";           //手机
    public static final String TYPE_DOCTOR = "2";           //医生
    public static final String TYPE_PATIENT = "3";          //患者

    /**
     * Server usertype values, mapped onto TYPE_DOCTOR and TYPE_PATIENT.
     */
    public static final String USER_TYPE_DOCTOR = "1";
    public static final String USER_TYPE_PATIENT = "2";

    /**
     * The same projection is passed to the SIM query in getSIMContacts.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID
    };

    /*** 请求码 */
    private final static int MSG_SUC1 = 0x1011;
    private final static int MSG_FAIL1 = 0x1012;

    private TelephonyManager mTelephonyManager;
    private ContactAdapter mContactAdapter;

    private List<ContactEntity> contacts;
    private ContactDao mContactDao;

    private Boolean mIsAddPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertContacts();
    }

    @Override
    protected void initParam() {
        super.initParam();
        mDao = new PatientDao(this, "1");
        // The launching intent must carry extras. A missing ADD_PATIENT key reads as false, which
        // selects the doctor flow.
        mIsAddPatient = getIntent().getExtras().getBoolean(ADD_PATIENT);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("添加手机联系人");
        mListView = (ListView) findViewById(R.id.contact_listView);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.contact_activity, null);
    }

    private void setView(List<ContactEntity> mContacts) {
        mContactAdapter = new ContactAdapter(mContacts, this, clickHandler, mIsAddPatient);
        mListView.setAdapter(mContactAdapter);
    }

    /**
     * Receives row clicks from the adapter. The message bundle must carry a Serializable
     * ContactEntity under "contact". It is kept in mContact because the invite and add callbacks
     * read it later. setNoRegist runs first on every non-fixed row, but it acts only on
     * TYPE_MOBILE, while the add views act only on doctor or patient types, so one click starts at
     * most one request.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mContact = (ContactEntity) msg.getData().getSerializable("contact");
            if (TYPE_PHONE.equals(mContact.getType())) {
                Toast.makeText(getApplicationContext(), "固话暂无操作", Toast.LENGTH_SHORT).show();
            } else {
                setNoRegist();
                if (mIsAddPatient) {
                    setPatientAddView();
                } else {
                    setDoctorAddView();
                }
            }
        }
    };

    /**
     * 未注册时点击按钮事件(患者 & 医生)
     */
    private void setNoRegist() {
        UidEntity uidEntity = new UidEntity();
        uidEntity.setUid(CacheManager.getInstance().getLoginUserId());

        // Only TYPE_MOBILE numbers, which the server has not identified as a doctor or a patient,
        // get an invitation. The endpoint follows mIsAddPatient and the phone is sent as "uid". A
        // response other than "000" shows nothing.
        Map<String, String> params = new HashMap();
        params.put("uid", mContact.getPhone());
        if (TYPE_MOBILE.equals(mContact.getType())) {
            if (mIsAddPatient) {
                httpPost(Config.getServerUrlPrefix()+"/app/v2/duser", "invitepatient", params, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
                        super.onSuccess(code, response);
                        if ("000".equals(code)) {
                            Toast.makeText(ContactActivity.this, "已发送邀请", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        Toast.makeText(ContactActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (!mIsAddPatient) {
                httpPost(Config.getServerUrlPrefix()+"/app/v2/duser", "invitedoctor", params, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
                        super.onSuccess(code, response);
                        if ("000".equals(code)) {
                            Toast.makeText(ContactActivity.this, "已发送邀请", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        Toast.makeText(ContactActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
             }
        }

    }

    /**
     * 点击按钮添加(患者)
     */
    private void setPatientAddView() {
        // Acts only on rows the server typed as patient. Registered ones are added; already-added
        // ones only get a toast.
        if (TYPE_DOCTOR.equals(mContact.getType())) {
            Toast.makeText(getApplicationContext(), "此号码为医生", Toast.LENGTH_SHORT).show();
        } else if (TYPE_PATIENT.equals(mContact.getType())) {
            if (REGISTER_YES.equals(mContact.getRegister())) {
                addPatient(mContact.getPhone());
            } else if (ADD_YES.equals(mContact.getRegister())) {
                Toast.makeText(getApplicationContext(), "已添加到分组", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 点击按钮添加(医生)
     */
    private void setDoctorAddView() {
        // Mirror of setPatientAddView for rows the server typed as doctor.
        if (TYPE_PATIENT.equals(mContact.getType())) {
            Toast.makeText(getApplicationContext(), "此号码为患者", Toast.LENGTH_SHORT).show();
        } else if (TYPE_DOCTOR.equals(mContact.getType())) {

            if (REGISTER_YES.equals(mContact.getRegister())) {
                addDoctor(mContact.getPhone());
            } else if (ADD_YES.equals(mContact.getRegister())) {
                Toast.makeText(getApplicationContext(), "已添加到分组", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    hideLoadingView();
                    break;
                case 1:
                    // The adapter must exist before syncIsRegistered, because its response handler
                    // calls mContactAdapter.notifyDataSetChanged.
                    setView(contacts);
                    syncIsRegistered();
                    break;
                case Constants.MSG_SUC:
                    BaseResponseParams<ContactResEntity> data = (BaseResponseParams<ContactResEntity>) msg
                            .obj;
                    if (data.getCode().equals("000")) {
                        if (data.getObj() != null) {
                            List<ContactResEntity> listData = (List<ContactResEntity>) data.getObj();
                            List<ContactEntity> dataContacts = new ArrayList<ContactEntity>();
                            if (listData != null && listData.size() > 0) {
                                for (ContactResEntity contactRes : listData) {
                                    for (ContactEntity contact : contacts) {
                                        if (contactRes.getUid().equals(contact.getPhone())) {
                                            contact.setName(contactRes.getName());
                                            contact.setRegister(REGISTER_YES);
                                            // Same merge as in syncIsRegistered, written as
                                            // set-then-override: REGISTER_YES is set first and
                                            // replaced by ADD_YES when the server reports
                                            // attention.
                                            if (ATTENTION_YES.equals(contactRes.getIsattention())) {
                                                contact.setRegister(ADD_YES);
                                            }
                                            contact.setHead(contactRes.getHeadname());
                                            contact.setAge(contactRes.getAge());
                                            contact.setSex(contactRes.getSex());
                                            if (USER_TYPE_DOCTOR.equals(contactRes.getUsertype())) {
                                                contact.setType(TYPE_DOCTOR);
                                            } else if (USER_TYPE_PATIENT.equals(contactRes.getUsertype())) {
                                                contact.setType(TYPE_PATIENT);
                                            }
                                            dataContacts.add(contact);
                                        }
                                    }
                                }
                                mContactAdapter.notifyDataSetChanged();
                                if (dataContacts.size() > 0) {
                                    upDataRegistered(dataContacts);
                                }
                            }
                        }
                    }
                    hideLoadingView();
                    break;
                case Constants.MSG_FAILED:
                    hideLoadingView();
                    break;
            }
        }

        ;
    };

    /**
     * Reads phone-book contacts, and SIM contacts when a SIM is present, on a worker thread. It
     * writes them through ContactDao and reads the table back, so contacts holds the stored rows
     * rather than the raw cursor data. The list is drawn only after message 1 reaches mHandler on
     * the main thread.
     */
    private void insertContacts() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactEntity> mContacts = new ArrayList<ContactEntity>();
                List<ContactEntity> mContacts1 = getPhoneContacts();
                mContacts.addAll(mContacts1);
                if (mTelephonyManager == null) {
                    mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                }
                int simState = mTelephonyManager.getSimState();
                // SIM contacts are read only when the SIM state is not SIM_STATE_ABSENT.
                if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                    List<ContactEntity> mContacts2 = getSIMContacts();
                    mContacts.addAll(mContacts2);
                }
                if (mContacts != null) {
                    if (mContactDao == null) {
                        mContactDao = new ContactDao(ContactActivity.this);
                    }
                    mContactDao.openDatabase();
                    mContactDao.inserts2(mContacts);
                    contacts = mContactDao.queryAll();
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /***
     * 同步是否已经注册
     */
    private void syncIsRegistered() {
        // Reads the table again on the calling thread and sends every stored phone in one request.
        // With no stored rows it only hides the loading view.
        ContactDao contactDao = new ContactDao(ContactActivity.this);
        contactDao.openDatabase();
        List<ContactEntity> mContacts = contactDao.queryAll();
        if (mContacts != null && mContacts.size() > 0) {
            List<String> uids = new ArrayList<String>();
            for (ContactEntity contactEntity : mContacts) {
                uids.add(contactEntity.getPhone());
            }
            if (uids.size() > 0) {
                Log.d(TAG, "uids.size()=" + uids.size());
                ContactReqEntity contactReqEntity = new ContactReqEntity(uids,REGISTER_YES);
                httpPost(Config.getServerUrlPrefix()+"app/v1/tool", "checkphoneisregistered", contactReqEntity, new TypeToken<List<ContactResEntity>>() {
                }.getType(), new HttpResponseHandler<ResponseParams<List<ContactResEntity>>>() {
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
                    public void onSuccess(String code, ResponseParams<List<ContactResEntity>> response) {
                        super.onSuccess(code, response);
                        if (response.getCode().equals("000")) {
                            if (response.getObj() != null) {
                                List<ContactResEntity> listData = response.getObj();
                                List<ContactEntity> dataContacts = new ArrayList<ContactEntity>();
                                if (listData != null && listData.size() > 0) {
                                    for (ContactResEntity contactRes : listData) {
                                        // Matching is by the 11-digit phone against the server
                                        // uid. Every local entry sharing that phone is updated and
                                        // queued, so a number present in both the phone book and
                                        // the SIM changes in both rows. The entities are changed
                                        // in place and the adapter is then told to redraw.
                                        for (ContactEntity contact : contacts) {
                                            if (contactRes.getUid().equals(contact.getPhone())) {
                                                contact.setName(contactRes.getName());
                                                // The register field ends up in one of three states:
                                                // ADD_YES ("2") when the server reports attention,
                                                // REGISTER_YES ("1") for any other returned number,
                                                // and REGISTER_NO ("0") for numbers the server did
                                                // not return.
                                                if (ATTENTION_YES.equals(contactRes.getIsattention())) {
                                                    contact.setRegister(ADD_YES);
                                                } else {
                                                    contact.setRegister(REGISTER_YES);
                                                }
                                                contact.setHead(contactRes.getHeadname());
                                                contact.setAge(contactRes.getAge());
                                                contact.setSex(contactRes.getSex());
                                                // Server usertype "1" or "2" replaces the local
                                                // TYPE_MOBILE with TYPE_DOCTOR or TYPE_PATIENT. Any
                                                // other value keeps the type taken from the number's
                                                // shape. A number left as TYPE_MOBILE becomes an
                                                // invitation target in setNoRegist.
                                                if (USER_TYPE_DOCTOR.equals(contactRes.getUsertype())) {
                                                    contact.setType(TYPE_DOCTOR);
                                                } else if (USER_TYPE_PATIENT.equals(contactRes.getUsertype())) {
                                                    contact.setType(TYPE_PATIENT);
                                                }
                                                dataContacts.add(contact);
                                            }
                                        }
                                    }
                                    mContactAdapter.notifyDataSetChanged();
                                    if (dataContacts.size() > 0) {
                                        upDataRegistered(dataContacts);
                                    }
                                }
                            }
                        }
                    }
                });

            }

        } else {
            hideLoadingView();
        }
    }

    /***
     * 更新联系人状态
     *
     * @param mContacts
     */
    private void upDataRegistered(final List<ContactEntity> mContacts) {
        // Persists the changed register and type fields on a worker thread. It shares mContactDao
        // with insertContacts, and whichever runs first creates it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mContactDao == null) {
                    mContactDao = new ContactDao(ContactActivity.this);
                }
                mContactDao.openDatabase();
                mContactDao.updateLoginStates(mContacts);
            }
        }).start();
    }

    private List<ContactEntity> getPhoneContacts() {
        Log.d(TAG, "GETPHONECONTACTS...");
        List<ContactEntity> contacts = new ArrayList<ContactEntity>();
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
                null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                Bitmap contactPhoto = null;
                // A photo id above 0 means the contact has a photo stream; otherwise the launcher
                // icon is decoded instead.
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                            contactid);
                    InputStream input = ContactsContract.Contacts
                            .openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                } else {
                    contactPhoto = BitmapFactory.decodeResource(
                            ContactActivity.this.getResources(), R.drawable.ic_launcher);
                }
                // Numbers classified "2" are dropped. Kept numbers are stored in their 11-digit
                // form so they can match the server uid.
                String isStr = isPhoneFixed(phoneNumber);
                ContactEntity contact = new ContactEntity();
                if (!"2".equals(isStr)) {
                    if ("0".equals(isStr)) {
                        contact.setType(TYPE_PHONE);
                    }
                    if ("1".equals(isStr)) {
                        contact.setType(TYPE_MOBILE);
                    }

                    String mPhone = getPhoneNumber(phoneNumber);
                    contact.setPhone(mPhone);
                    contact.setName(contactName);

                    contact.setRegister(REGISTER_NO);
                    contacts.add(contact);
                }
            }
            phoneCursor.close();
        }
        return contacts;
    }

    private List<ContactEntity> getSIMContacts() {
        Log.d(TAG, "GETSIMCONTACTS...");
        List<ContactEntity> contacts = new ArrayList<ContactEntity>();
        ContentResolver resolver = getContentResolver();
        // SIM contacts provider. A null cursor yields an empty list.
        Uri uri = Uri.parse("content://icc/adn"); // SIM卡通讯录内容提供者的Uri
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                String isStr = isPhoneFixed(phoneNumber);

                ContactEntity contact = new ContactEntity();
                if (!"2".equals(isStr)) {
                    if ("0".equals(isStr)) {
                        contact.setType(TYPE_PHONE);
                    }
                    if ("1".equals(isStr)) {
                        contact.setType(TYPE_MOBILE);
                    }
                    String mPhone = getPhoneNumber(phoneNumber);
                    contact.setPhone(mPhone);
                    contact.setName(contactName);
                    contact.setRegister(REGISTER_NO);
                    contacts.add(contact);
                }

            }

            phoneCursor.close();
        }
        return contacts;
    }

    /***
     * 验证手机号是否有效
     *
     * @param phoneNumber
     * @return
     */
    private boolean isPhoneNumberValid(String phoneNumber) {

        boolean isValid = false;
        //正则表达式：验证手机号
        String expression = "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}d{1}-?d{8}$)|(^0[3-9] {1}d{2}-?d{7,8}$)"
                + "|(^0[1,2]{1}d{1}-?d{8}-(d{1,4})$)|(^0[3-9]{1}d{2}-? d{7,8}-(d{1,4})$))";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Classifies a raw number as "0" (fixed line: the first of its last 11 digits is 0), "1"
     * (mobile: first digit 1) or "2" (dropped: under 11 digits, or any other first digit).
     * Example: "010-12345678" becomes "01012345678", which has 11 digits and starts with 0, so the
     * result is "0". A string with no digits at all keeps the default "0".
     */
    private String isPhoneFixed(String phoneNumber) {
        String phone = phoneNumber.replaceAll("\\D+", "");
        String str = "0";
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() < 11) {
                str = "2";
            } else {
                // The length check above guarantees at least 11 digits, so getPhoneNumber returns
                // a non-empty string and substring(0, 1) cannot throw.
                String p1 = getPhoneNumber(phone).substring(0, 1);
                if ("0".equals(p1)) {
                    //固话
                    str = "0";
                } else if ("1".equals(p1)) {
                    //手机
                    str = "1";
                } else {
                    str = "2";
                }
            }

        }
        return str;
    }

    /**
     * Normalises a raw number to its last 11 digits after removing every non-digit. Example: "+86
     * 139 1234 5678" gives the digits "8613912345678" (13 digits) and returns "13912345678". Fewer
     * than 11 digits, or none at all, returns "". This result is the key matched against the
     * server's uid field.
     */
    private String getPhoneNumber(String phoneNumber) {
        String pNumber = "";
        String phone = phoneNumber.replaceAll("\\D+", "");
        if (!TextUtils.isEmpty(phone)) {
            int phoneLength = phone.length();
            if (phoneLength >= 11) {
                pNumber = phone.substring(phoneLength - 11, phoneLength);
            }
        }
        return pNumber;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private PatiendAddFriendEntity addFriendEntity;
    private DoctorAddFriendEntity eitem;


    private List<FriendShowItemEntity> showItemEntities;

    public static final String ADD_PATIENT = "add_patient";
    public static final String ADD_DOCTOR = "add_doctor";

    private ContactEntity mContact;

    /*** 已关注 */
    public static final String ATTENTION_YES = "1";
    /*** 已添加好友 */
    public static final String ADD_YES = "2";

    private PatientDao mDao;

    /**
     * Returning false lets the Handler's own handleMessage run after this callback, as
     * Handler.Callback specifies.
     */
    private Handler mAddPatientHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SUC:
                    BaseResponseParams<PatiendAddFriendEntity> data = (BaseResponseParams) msg.obj;
                    // "1011" is treated like an existing friendship: the row is only marked
                    // ADD_YES and nothing is saved.
                    if ("1011".equals(data.getCode())) {
                        upDataAddFriendState(mContact);
                    } else if (data.getCode().equals("000")) {
                        addFriendEntity = data.getObj();
                        getPatientAll();
                    } else {
                        showToast(data.getMsg(), Toast.LENGTH_SHORT);
                    }
                    break;
                case Constants.MSG_FAILED:
                    showToast("添加失败！", Toast.LENGTH_SHORT);
                    break;
                // Reached after getPatientAll has reloaded the local patient list. The new patient
                // is saved into group "-1" ("我的患者", type "1") only when no stored entry has the
                // same rid. The activity then returns RESULT_OK and closes.
                case MSG_SUC1:
                    if (addFriendEntity != null) {
                        upDataAddFriendState(mContact);
                        FriendShowItemEntity item = new FriendShowItemEntity();
                        PatiendAddFriendEntity pitem = addFriendEntity;
                        boolean isEmpit = true;
                        if (showItemEntities != null && showItemEntities.size() > 0) {
                            for (FriendShowItemEntity fitem : showItemEntities) {
                                if (fitem.getRid() != null && fitem.getRid().equals(pitem.getRid())) {
                                    isEmpit = false;
                                }
                            }
                        }
                        if (isEmpit) {
                            item.setRid(pitem.getPatientid());
                            item.setAgentid(pitem.getRid());
                            item.setName(pitem.getName());
                            item.setPhoto(pitem.getPhoto());
                            item.setRelaid(pitem.getRelaid());
                            item.setGroupid("-1");
                            item.setGroupName("我的患者");
                            item.setGroupType("1");
                            item.setAge(pitem.getAge());
                            item.setSex(pitem.getSex());
                            setResult(Activity.RESULT_OK);
                            Map<String, FriendShowItemEntity> items = mDao.getStrangsPersonAll();
                            if (items.get(item.getDoctoruserid()) != null && item.getDoctoruserid() != null) {
                                mDao.doctorDeleteByUserId(item.getDoctoruserid());
                            }
                            mDao.patientSave(item);
                            showToast("添加成功！", Toast.LENGTH_SHORT);
                            ContactActivity.this.finish();
                        } else {
                            showToast("你已添加过该好友！", Toast.LENGTH_SHORT);
                        }

                    }
                    break;
                case MSG_FAIL1:
                    showToast("添加失败！", Toast.LENGTH_SHORT);
                    break;
            }
            return false;
        }
    });

    /**
     * 取出所有患者数据
     */
    private void getPatientAll() {
        // Runs the query off the main thread and hands the list to mAddPatientHandler, whose
        // MSG_SUC1 branch uses it for the duplicate check.
        new Thread(new Runnable() {
            public void run() {
                showItemEntities = mDao.patientQueryAll("1");
                if (showItemEntities != null && showItemEntities.size() >= 0) {
                    mAddPatientHandler.sendEmptyMessage(MSG_SUC1);
                } else {
                    mAddPatientHandler.sendEmptyMessage(MSG_FAIL1);
                }
            }
        }).start();
    }

    /**
     * 更新添加好友状态
     */
    private void upDataAddFriendState(ContactEntity mContact) {
        // Precondition: the contact list has loaded, since contacts and mContactAdapter are read
        // here directly. Every entry with the clicked phone becomes ADD_YES, both in memory and,
        // through upDataRegistered, in the database.
        List<ContactEntity> dataContacts = new ArrayList<ContactEntity>();
        for (ContactEntity contact : contacts) {
            if (mContact.getPhone().equals(contact.getPhone())) {
                contact.setRegister(ADD_YES);
                dataContacts.add(contact);
            }
        }
        mContactAdapter.notifyDataSetChanged();
        if (dataContacts.size() > 0) {
            upDataRegistered(dataContacts);
        }
    }

    /**
     * The phone is sent as uid. On "000" the returned patient is kept in addFriendEntity, and the
     * local list is reloaded before saving so the duplicate check in MSG_SUC1 sees current data.
     */
    private void addPatient(String phone) {
        AddPatientFriend entity = new AddPatientFriend();
        entity.setUid(phone);
        httpPost(Config.getServerUrlPrefix()+"app/v1/urgroup", "doctortofriend", entity, PatiendAddFriendEntity.class, new HttpResponseHandler<ResponseParams<PatiendAddFriendEntity>>() {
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
            public void onSuccess(String code, ResponseParams<PatiendAddFriendEntity> response) {
                super.onSuccess(code, response);
                if ("1011".equals(response.getCode())) {
                    upDataAddFriendState(mContact);
                } else if (response.getCode().equals("000")) {
                    addFriendEntity = response.getObj();
                    getPatientAll();
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }

            }
        });
    }


    /**
     * On "000" with a body, the doctor is saved to group "-1" ("医生好友", type "2"). The activity
     * then closes with RESULT_OK and a "req" bundle holding "rid" and "doctorUserId". A "000" with
     * no body does nothing beyond hiding the loading view in onFinish.
     */
    private void addDoctor(String phone) {
        GetSpecialtyReqUidEntity entity = new GetSpecialtyReqUidEntity();
        entity.setUid(phone);
        httpPost(Config.getServerUrlPrefix()+"app/v1/urgroup", "doctortodoctorfriendadd", entity, DoctorAddFriendEntity.class, new HttpResponseHandler<ResponseParams<DoctorAddFriendEntity>>() {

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
                    eitem = response.getObj();
                    if (eitem != null) {
                        FriendShowItemEntity item = new FriendShowItemEntity();
                        item.setRid(eitem.getRid());
                        item.setName(eitem.getName());
                        item.setPhoto(eitem.getPhoto());
                        item.setRelaid(eitem.getRelaid());
                        item.setDoctoruserid(eitem.getDoctoruserid());
                        item.setHospname(eitem.getHospname());
                        item.setGroupid("-1");
                        item.setGroupName("医生好友");
                        item.setGroupType("2");

                        Bundle bundle = new Bundle();
                        bundle.putString("rid", eitem.getRid());
                        bundle.putString("doctorUserId", eitem.getDoctoruserid());
                        Intent intent = new Intent();
                        intent.putExtra("req", bundle);
                        setResult(Activity.RESULT_OK, intent);

                        mDao.patientSave(item);
                        showToast("添加医生发送请求成功！", Toast.LENGTH_SHORT);
                        upDataAddFriendState(mContact);
                        ContactActivity.this.finish();


                    }
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });

    }

}
