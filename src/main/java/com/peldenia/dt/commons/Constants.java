/*
 * Holds shared constants for the app: string tags and keys, server status and response codes,
 * integer codes, preference keys, paging tags, notification flags and storage paths. Most are
 * static finals with literal values, which Java inlines into the classes that use them, so
 * changing one needs those classes recompiled. A few fields are not constants. groupMap is filled
 * by a static block. The thumbnail size and a private context come from
 * DTApplication.getInstance() when the class initializes. CURRENT_FRAGMENT and the notification
 * targets are plain mutable statics.
 */
package com.peldenia.dt.commons;

import android.content.Context;

import com.peldenia.dt.DTApplication;
import com.peldenia.dt.utils.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 常量信息仓库
 *
 */
public final  class Constants {

    /**
     * 发起咨询时 患者类型：普通患者
     */
    public static final int IS_PATINE = 1;
    /**
     * 发起咨询时 患者类型：签约医生
     */
    public static final int IS_DOCTOR = 2;


    /**
     * 检验结果 ： 待审核 ： 0
     */
    public static final String CHECK_STATUS_UNAUDITED = "0";
    /**
     * 检验结果 ： 审核中 ： 1
     */
    public static final String CHECK_STATUS_AUDITING = "1";
    /**
     * 检验结果 ： 审核失败 ： 2
     */
    public static final String CHECK_STATUS_AUDIT_FAILED = "2";
    /**
     * 检验结果 ： 审核通过 ： 3
     */
    public static final String CHECK_STATUS_AUDIT_APPROVED = "3";


    /**
     * MSG_SUC
     */
    public static final int MSG_SUC = 80;

    /**
     * MSG_FAILED
     */
    public static final int MSG_FAILED = 81;

    /**
     * 聊天 enum : 病例单未确认
     */
    public static final String SERVICE_CONFIRM_STATUS_CANCEL = "0";
    /**
     * 聊天 enum : 病例单已确认
     */
    public static final String SERVICE_CONFIRM_STATUS_CONFIRM = "1";


    /**
     * 服务状态 ： 未形成 ： 0
     */
    public static final String SERVICE_STATUS_INACTIVE = "0";
    /**
     * 服务状态 ： 进行中 ： 1
     */
    public static final String SERVICE_STATUS_NORMAL = "1";
    /**
     * 服务状态 ： 已取消 ： 3
     */
    public static final String SERVICE_STATUS_CANCEL = "3";
    /**
     * 服务状态 ： 已完成 ： 2
     */
    public static final String SERVICE_STATUS_FINISHED = "2";

    /**
     * Same values as SERVICE_STATUS_INACTIVE and SERVICE_STATUS_NORMAL, so a stored status cannot
     * tell which name it came from. They are strings, so compare them with equals.
     */
    public static final String SERVICE_STATUS_0 = "0";
    public static final String SERVICE_STATUS_1 = "1";


    /**
     * Value 8889, one above DOCTOR_SEND_MESSAGE_TO_PATIENT (8888); no other int in this class
     * equals either of them.
     */
    public static final int CHANGE_TAG = 8889;


    /**
     * HTTP_CONNECT_AUTHFAILURE_ERROR
     */
    public static final int HTTP_CONNECT_AUTHFAILURE_ERROR = 96;

    /**
     * HTTP_CONNECT_NETWORK_ERROR
     */
    public static final int HTTP_CONNECT_NETWORK_ERROR = 97;

    /**
     * HTTP_CONNECT_NOCONNECTION_ERROR
     */
    public static final int HTTP_CONNECT_NOCONNECTION_ERROR = 98;

    /**
     * HTTP_CONNECT_PARSE_ERROR
     */
    public static final int HTTP_CONNECT_PARSE_ERROR = 99;

    /**
     * HTTP_CONNECT_SERVER_ERROR
     */
    public static final int HTTP_CONNECT_SERVER_ERROR = 100;

    /**
     * HTTP_CONNECT_TIMEOUT_ERROR
     */
    public static final int HTTP_CONNECT_TIMEOUT_ERROR = 101;

    /**
     * 网络连接错误
     */
    public static final int NETWORK_NOT_AVAILABLE = 509;

    /**
     * RESP_CODE_SUCCESS
     */
    public static final String RESP_CODE_SUCCESS = "000";
    /**
     * RESP_CODE_BIZ_ERROR_COUNT
     */
    public static final int RESP_CODE_BIZ_ERROR_COUNT = 4;
    /**
     * RESP_CODE_SERVER_ERROR_COUNT
     */
    public static final int RESP_CODE_SERVER_ERROR_COUNT = 5;
    /**
     * 站点
     */
    public static final String CLIENT_TYPE = "mobile";

    public static final String BIZ_SERVER_URL_PREFIX = "";

    public static final String DOWNLOAD_RESOURCE_SERVER_URL_PREFIX = "";

    public static final String UPLOAD_RESOURCE_SERVER_URL_PREFIX = "";
    /**
     * BASE_ACTION
     */
    public static final String BASE_ACTION = "com.peldenia.dt.";

    /**
     * region fragment TAG
     */
    // 首页
    /**
     * HOME_FRAGMENT
     */
    public static final String TAG_HOME_FRAGMENT = "tag_home_fragment";
    /**
     * SPACE_MAIN_FRAGMENT
     */
    public static final String TAG_SPACE_MAIN_FRAGMENT = "tag_space_main_fragment";
    /**
     * DOCTOR_MAIN_FRAGMENT
     */
    public static final String TAG_DOCTOR_MAIN_FRAGMENT = "tag_doctor_main_fragment";
    /**
     * PATIENT_MAIN_FRAGMENT
     */
    public static final String TAG_PATIENT_MAIN_FRAGMENT = "tag_patient_main_fragment";

    /** 缓存自定义回复标签模块：快速回复 groupid **/
    public static final String REPLY_TEMP_GROUP_1 = "1";
    /**
     * Display name for group "1"; the static block below pairs each group id with its name in
     * groupMap.
     */
    public static final String REPLY_TEMP_GROUP_1_NAME = "快速回复";

    /**
     * Public, non-final and mutable, so any class can add, remove or replace entries or reassign
     * the field itself; HashMap is not synchronized. It starts with two entries, keys "1" and "3".
     * There is no key "2", so get("2") returns null.
     */
    public static Map<String, String> groupMap = new HashMap<String, String>();
    /**
     * A compile-time constant, so it is set before any static initializer runs, even though it is
     * declared after groupMap.
     */
    public static final String REPLY_TEMP_GROUP_3 = "3";
    public static final String REPLY_TEMP_GROUP_3_NAME = "模板";

    static {
        // Runs after groupMap's initializer because static initializers execute in textual order.
        // Moving this block above the groupMap declaration would not compile, since it reads the
        // field before it is declared.
        groupMap.put(REPLY_TEMP_GROUP_1, REPLY_TEMP_GROUP_1_NAME);
        groupMap.put(REPLY_TEMP_GROUP_3, REPLY_TEMP_GROUP_3_NAME);
    }

    /**
     * region Cover Class
     */
    // 封面
    /**
     * GUIDANCED_ACTIVITY
     */
    public static final String TAG_GUIDANCED_ACTIVITY = "tag_guidanced_activity";
    /**
     * MAIN_ACTIVITY
     */
    public static final String TAG_MAIN_ACTIVITY = "tag_main_activity";
    /**
     * LOGIN_ACTIVITY
     */
    public static final String TAG_LOGIN_ACTIVITY = "tag_login_activity";

    /**
     * CARD_TYPE_PATIENT
     */
    public static final int CARD_TYPE_PATIENT = 2;
    /**
     * CARD_TYPE_DOCTOR
     */
    public static final int CARD_TYPE_DOCTOR = 1;
    /**
     * 挂号
     *
     * region regist class
     */

    public static final String RESULT_GROUP_ID_SELECT = "result_group_id_select";
    /**
     * REGIST_MAIN_ACTIVITY
     */
    public static final String TAG_REGIST_MAIN_ACTIVITY = "tag_regist_main_activity";
    /**
     * 应用上下文
     */
    private static Context mContext = DTApplication.getInstance();
    /**
     * REGIST_MZXY_ACTIVITY
     */
    public static final String TAG_REGIST_MZXY_ACTIVITY = "tag_regist_mzxy_activity";
    /**
     * REGIST_INFO_ACTIVITY
     */
    public static final String TAG_REGIST_INFO_ACTIVITY = "tag_regist_info_activity";
    /**
     * The value is camelCase, unlike the lower-case tag_ values around it; string lookups are
     * case-sensitive, so the exact text matters.
     */
    public static final String TAG_DEST_DOCTOR_USER_ID = "destDoctorUserId";
    public static final String TAG_PATIENT_GROUP_ACTIVITY = "tag_patient_group_activity";
    /**
     * JZYY_TYPE = "1"
     */
    public static final String JZYY_TYPE = "1";
    /**
     * SFFW_TYPE = "2"
     */
    public static final String SFFW_TYPE = "2";

    /**
     * region 通用class
     */
    /**
     * GET_RESULT_DATA
     */
    public static final String TAG_GET_RESULT_DATA = "entity";
    /**
     * CHOOSEPHOTOSACTIVITY
     */
    public static final String TAG_CHOOSEPHOTOSACTIVITY = "tag_choosephotosactivity";
    /**
     * CITYSELECT_ACTIVITY
     */
    public static final String TAG_CITYSELECT_ACTIVITY = "tag_cityselect_activity";
    public static final String TAG_DOCTOR_MESSAGE_ACTIVITY = "tag_doctor_message_activity";
    public static final String TAG_PATIENT_MESSAGE_ACTIVITY = "tag_patient_message_activity";
    /**
     * IMAGEGRIDACTIVITY
     */
    public static final String TAG_IMAGEGRIDACTIVITY = "tag_imagegridactivity";

    /**
     * 聊天来自
     */
    public static final String PATIENT_IN_TO = "1";
    public static final String ASK_IN_TO = "2";
    /**
     * Same value as PATIENT_IN_TO, "1", so a check against one also matches the other, and the two
     * cannot be separate case labels in one switch.
     */
    public static final String SERVICE_IN_TO = "1";
    public static final String PATIENT_NEW_IN_TO = "10";
    public static final String PATIENT_NEW_MANAGE_IN_TO = "11";
    public static final String PATIENT_ADD_TO_TEAM = "12";
    /**
     * inToChat
     */
    public static final String TAG_IN_TO_CHAT = "inToChat";
    /**
     * inToDitails
     */
    public static final String TAG_IN_TO_DITAILS = "inToDitails";
    /**
     * isStrangs
     */
    public static final String TAG_IS_STRANGS = "isStrangs";
    /**
     * serviceDetaild
     */
    public static final String TAG_SERVICE_DETAILD = "serviceDetaild";
    /**
     * orderid
     */
    public static final String TAG_ORDER_ID = "orderid";
    /**
     * patientAgentId
     */
    public static final String TAG_PATIENT_GET_AGENT_ID = "patientAgentId";
    /**
     * inChatType
     */
    public static final String TAG_IN_CHAT_TYPE = "inChatType";

    /*******************
     * region 医生界面class
     ******************/

    public static final int INPUT_PATIENT_INFO = 2;
    /**
     * The INPUT_ codes overlap. INPUT_PATIENT and INPUT_OVER_ASK are both 1. INPUT_PATIENT_INFO
     * and INPUT_DOCTOR are both 2, as is IS_DOCTOR. A bare value therefore cannot identify which
     * of them was meant.
     */
    public static final int INPUT_PATIENT = 1;
    public static final int INPUT_DOCTOR = 2;
    public static final int INPUT_ZXING = 3;
    public static final int INPUT_OVER_ASK = 1;

    public static final int DOCTOR_SEND_MESSAGE_PATIENT = 1;
    public static final int DOCTOR_SEND_MESSAGE_TO_PATIENT = 8888;
    /**
     * Tag values here are the lower-case form of their constant names; the exceptions are
     * TAG_HOS_DOC_TITLE_ACTIVITY and TAG_PHONE_ARRANGEMENT_ACTIVITY.
     */
    public static final String TAG_DOCTOR_BUSINESS_CARD_ACTIVITY = "tag_doctor_business_card_activity";
    public static final String TAG_PROGRAM_SETTING_ACTIVITY = "tag_program_setting_activity";
    public static final String TAG_PATIENT_JZYY_ACTIVITY = "tag_patient_jzyy_activity";
    public static final String TAG_LYMESSAGE_ACTIVITY = "tag_lymessage_activity";
    public static final String TAG_ACCOUNT_ACTIVITY = "tag_account_activity";
    public static final String TAG_CLINIC_STATUS_ACTIVITY = "tag_clinic_status_activity";
    public static final String TAG_MYSERVICE_ACTIVITY = "tag_myservice_activity";
    public static final String TAG_MYCARD_ACTIVITY = "tag_mycard_activity";
    public static final String TAG_DOCTOR_CHAT_ACTIVITY = "tag_doctor_chat_activity";
    public static final String TAG_DOCTOR_GROUP_ACTIVITY = "tag_doctor_group_activity";
    public static final String TAG_DOCTOR_INFO_ACTIVITY = "tag_doctor_info_activity";
    /**
     * endregion 医生界面class
     */

    public static final String TAG_MYMESSAGE_ACTIVITY = "tag_mymessage_activity";
    public static final String TAG_MYSERVICE_OPEN_ACTIVITY = "tag_myservice_open_activity";
    /**
     * TAG_SCHEDULE_ACTIVITY
     */
    public static final String TAG_SCHEDULE_ACTIVITY = "tag_schedule_activity";
    public static final String TAG_HEAD_IMAGE_ACTIVITY = "tag_head_image_activity";
    public static final String TAG_HISPITALSEARCH_ACTIVITY = "tag_hispitalsearch_activity";
    /**
     * The value differs from the constant's name: it is "tag_doctortitleactivity", so search by
     * that text when tracing its users.
     */
    public static final String TAG_HOS_DOC_TITLE_ACTIVITY = "tag_doctortitleactivity";
    public static final String TAG_WORKING_AREA_ACTIVITY = "tag_working_area_activity";
    public static final String TAG_INFO_COMPLMENT_ACTIVITY = "tag_info_complment_activity";
    public static final String TAG_TRIAGE_INFO_ACTIVITY = "tag_triage_info_activity";

    /**
     * region 设置class
     */
    // 设置信息界面
    /**
     * SETTING_LIST_ACTIVITY
     */
    public static final String TAG_SETTING_LIST_ACTIVITY = "tag_setting_list_activity";
    /**
     * SETTINGABOUTWESHOW
     */
    public static final String TAG_SETTING_ABOUTWESHOW = "tag_setting_aboutweshow";
    /**
     * SETTINGOPINIONSHOW
     */
    public static final String TAG_SETTINGOPINIONSHOW = "tag_settingopinionshow";
    /**
     * SETTINGSETPASSWORDSHOW
     */
    public static final String TAG_SETTINGSETPASSWORDSHOW = "tag_settingsetpasswordshow";
    /**
     * SETTINGUPDATEPASSWORDSHOW
     */
    public static final String TAG_SETTINGUPDATEPASSWORDSHOW = "tag_settingupdatepasswordshow";
    /**
     * SETTING_INFOSHOW
     */
    public static final String TAG_SETTING_INFOSHOW = "tag_setting_infoshow";
    /**
     * USERINFOITEMSHOW
     */
    public static final String TAG_USERINFOITEMSHOW = "tag_userinfoitemshow";
    /**
     * endregion 设置class
     */
    public static final String TAG_USER_CHANGE_PASSWORD_ACTIVITY = "tag_change_password_activity";

    public static final String TAG_USER_WEB_VIEW_ACTIVITY = "tag_user_web_view_activity";

    public static final String TAG_CHAT_ACTIVITY = "tag_chat_activity";


    /**
     * region 个人中心class
     */
    // 用户个人信息
    /**
     * USERINFOACTIVITY
     */
    public static final String TAG_USERINFOACTIVITY = "tag_userinfoactivity";
    /**
     * HOME_PAGE_UPCOMING_OVER_CODE
     */
    public static final int HOME_PAGE_UPCOMING_OVER_CODE = 9002;
    /**
     * Integer codes in the 9000 block are 9001, 9002, 9003, 9004, 9005, 9009 and 9010. All are
     * distinct and fit in 16 bits.
     */
    public static final int HOME_PAGE_UNREAD_CODE = 9001;

    public static final int REGIS_SPC_REQ_CODE = 9005;
    public static final int REGIS_DEPT_REQ_CODE = 9004;
    public static final int REGIS_HIS_REQ_CODE = 9003;
    public static final int REGIS_TITLE_REQ_CODE = 9009;
    public static final int REGIS_DOCTOR_HEADIMAGE = 9010;
    public static final int HEADIMAGENUM = 1;

    /**
     * Value 1, shared with INPUT_PATIENT, INPUT_OVER_ASK, CARD_TYPE_DOCTOR, HEADIMAGENUM and
     * others, so a bare 1 does not say which was meant.
     */
    public static final int SELECT_CITY_OK_FOR_RESULT = 1;

    /**
     * 0x0010 is 16 in decimal.
     */
    public static final int ZXING_REQ_CODE = 0x0010;

    /**
     * PARAM_APP_SHARE
     */
    public static final String PARAM_APP_SHARE = "app_share";

    /**
     * Page size as the string "10", not an int; code that needs a number has to parse it, for
     * example with Integer.parseInt.
     */
    public static final String LOAD_NUM = "10";
    /**
     * The three load tags are distinct strings, so a first load, a load-more and a refresh can be
     * told apart with equals.
     */
    public static final String FIRST_LOAD_TAG = "first";
    public static final String MORE_LOAD_TAG = "load";
    public static final String REFRESH_LOAD_TAG = "refresh";

    /**
     * Preference keys; renaming any of them leaves values stored under the old name unread.
     */
    public static final String SP_PHONE = "sp_phone";
    public static final String SP_PASSWORD = "sp_password";
    public static final String SP_TOKEN = "sp_token";

    public static final String SMS_VALIDATOR_CTYPE = "doctor";
    public static final String SMS_VALIDATOR_REGISTER = "register";
    public static final String SMS_VALIDATOR_RETURNPWD = "returnpwd";

    /** 系统消息列表标被点击后的key、value == 1 **/
    public static final String SYS_MSG_READ_STATUS_KEY = "sys_msg_status";
    public static final String SYS_MSG_READ_STATUS_VALUE = "1";


    /**
     * TAG_APPRAIAL_ACTIVITY 评价
     */
    public static final String TAG_APPRAIAL_ACTIVITY = "tag_appraial_activity";

    public static final String TAG_UPDATE_GROUP_ACTIVITY = "tag_update_group_activity";
    public static final String TAG_GROUPING_MANAGEMENT_ACTIVITY = "tag_grouping_management_activity";
    /**
     * The value is upper-case and equal to the constant's name, unlike the lower-case tag_ values
     * nearby.
     */
    public static final String TAG_PHONE_ARRANGEMENT_ACTIVITY = "TAG_PHONE_ARRANGEMENT_ACTIVITY";
    public static final String TAG_PATIENT_ACTIVITY = "tag_patient_activity";
    public static final String TAG_ORDER_FORM_ACTIVITY = "tag_order_form_activity";

    public static final String MSG_TYPE_ORDER = "order";
    public static final String MSG_TYPE_SYSTEM = "system";
    public static final String MSG_TYPE_OPERATOR = "operator";


    /**
     * -1 lies outside the 0x80 to 0x83 range below, so it never equals a real operation code.
     */
    public static final int CHAT_OPERATE_TYPE_INVALID = -1;
    /**
     * 0x80 to 0x83 are 128 to 131 in decimal: REFUND is 128, FINISH 129, CONFIRM_ACCEPT 130 and
     * CONFIRM_NO 131.
     */
    public static final int CHAT_OPERATE_TYPE_REFUND = 0x80;
    public static final int CHAT_OPERATE_TYPE_FINISH = 0x81;
    public static final int CHAT_OPERATE_TYPE_CONFIRM_ACCEPT = 0X82;
    public static final int CHAT_OPERATE_TYPE_CONFIRM_NO = 0X83;

    /**
     * Each result_ key value differs from every other one in this class, including
     * RESULT_GROUP_ID_SELECT above.
     */
    public static final String RESULT_CHAT_SESSION_ID = "result_chat_session_id";
    public static final String RESULT_CHAT_SESSION_ENTITY = "result_chat_session_entity";
    public static final String RESULT_CHAT_ENTITY = "result_chat_entity";
    public static final String RESULT_CHAT_IS_CHAT = "result_chat_is_chat";
    public static final String RESULT_CONSULT_CONFIRM = "result_consult_confirm";
    public static final String RESULT_CONSULT_CONFIRM_TEXT = "result_consult_confirm_text";
    public static final String RESULT_CONSULT_DISEASE = "result_consult_disease";
    /**
     * The value says specialty, not disease: it is "result_specialty_name", and RESULT_DISEASE_ID
     * is "result_specialty_id", so those strings are the actual keys.
     */
    public static final String RESULT_DISEASE_NAME = "result_specialty_name";
    public static final String RESULT_DISEASE_ID = "result_specialty_id";
    public static final String RESULT_CHAT_SERVICE_TYPE = "result_chat_service_type";
    public static final String RESULT_CHAT_OPERATE_TYPE = "result_chat_operate_type";
    public static final String RESULT_SELECT_DATE = "result_select_date";
    public static final String RESULT_GROUP_SELECT = "result_group_select";

    /** 回复模板 **/
    public static final String RESULT_REPLY_TEMP = "result_reply_temp";

    public static final String TAG_ACCOUNT_ADD_ACTIVITY = "tag_account_add_activity";
    public static final String TAG_ACCOUNT_MODIFY_ACTIVITY = "tag_account_modify_activity";

    public static final String TAG_PATIENT_ADD_BOOK_ACTIVITY = "tag_patient_add_book_activity";
    public static final String TAG_PATIENT_ADD_HAND_ACTIVITY = "tag_patient_add_hand_activity";

    public static final String TAG_HOMEPAGE_ACTIVITY = "tag_homepage_activity";

    public static final String TAG_PATIENT_INFO_ACTIVITY = "tag_patient_info_activity";


    public static final String TAG_REVISIT_ACTIVITY = "tag_revisit_activity";
    public static final String TAG_CASE_DETAILS_ACTIVITY = "tag_case_details_activity";
    public static final String TAG_REVISITMODELCREATEACTIVITY = "tag_revisitmodelcreateactivity";
    public static final String TAG_REVISITMODELSELECTACTIVITY = "tag_revisitmodelselectactivity";

    /**
     * camelCase keys like the TAG_IN_TO_ ones above, not the tag_ form.
     */
    public static final String TAG_REVISIT_OR_DAPE = "revisitOrDape";
    public static final String TAG_REVISIT_DAPE_TEXT = "revisitDapeText";

    public static final String TAG_CONTACT_ACTIVITY = "tag_contact_activity";

    /**
     * PARAM_APP_CATALOG
     */
    public static final String PARAM_APP_CATALOG = "leleyun" + File.separator + "dt";

    /**
     * Carries no suffix or directory of its own. The five SUFFIX_ constants below line up with its
     * five values only by name, so a new value gets no suffix unless one is added by hand.
     */
    public static enum FileType {
        /**
         * 音频类型
         */
        FILE_TYPE_AUDIO,
        /**
         * 视频类型
         */
        FILE_TYPE_VIDEO,
        /**
         * 图片类型
         */
        FILE_TYPE_IMAGE,
        /**
         * 临时类型
         */
        FILE_TYPE_TMP,
        /**
         * 缩略
         */
        FILE_TYPE_THUMBNAIL;
    }

    public static final String SUFFIX_AUDIO_FILE = "sound";
    public static final String SUFFIX_VIDEO_FILE = "video";
    /**
     * The image suffix is a file extension, png, while the others are plain words; none of them
     * includes a dot.
     */
    public static final String SUFFIX_IMAGE_FILE = "png";
    public static final String SUFFIX_TMP_FILE = "tmp";
    public static final String SUFFIX_IMAGE_THUMBNAIL = "thumbnail";

    /**
     * APP_CACHE_CATALOG
     */
    public static final String APP_CACHE_CATALOG = PARAM_APP_CATALOG + File.separator + "cache";
    /**
     * Each catalog path is PARAM_APP_CATALOG plus one more segment, joined with File.separator. On
     * Android the separator is "/", so this one ends in "/thumbnail". None has a leading
     * separator, so on its own each names a relative path.
     */
    public static final String APP_THUMBNAIL_CATALOG = PARAM_APP_CATALOG + File.separator + "thumbnail";
    public static final String APP_TMP_CATALOG = PARAM_APP_CATALOG + File.separator + "tmp";
    public static final String APP_LOG = PARAM_APP_CATALOG + File.separator + "log";


    /**
     * Unlike the catalog paths, this one has both a leading and a trailing slash, so joining it
     * between a directory string and a file name needs no extra separator.
     */
    public static final String DCMI_CAMERA_PATH = "/Camera/";

    /**
     * 缩略图大小
     */
    public static final int IMAGE_THUMBNAIL_WIDTH = DensityUtil.dip2px(DTApplication.getInstance(), 103);
    /**
     * Width (above) and height both pass 103 and DTApplication.getInstance() to
     * DensityUtil.dip2px, so the pixel size depends on the running device. They are computed when
     * Constants first initializes. They are not compile-time constants, so the first read of
     * either triggers that initialization, along with the private context's call to
     * DTApplication.getInstance().
     */
    public static final int IMAGE_THUMBNAIL_HEIGHT = DensityUtil.dip2px(DTApplication.getInstance(), 103);

    /**
     * Not final: a shared mutable string that starts as "1" and can be reassigned by any class. It
     * is not volatile, so a write on one thread is not guaranteed to be seen promptly on another.
     */
    public static String CURRENT_FRAGMENT = "1";

    /**
     * Passed to String.split, this text would be read as a regular expression, where ^ is an
     * anchor, so it would need Pattern.quote; indexOf and contains treat it literally.
     */
    public static final String NOTIFICATION_DIVIDE_FLAG = "^^";
    /**
     * The notification type codes 0, 1 and 2 are consecutive and distinct.
     */
    public static final int NOTIFICATION_MESSAGE_TYPE = 0;
    public static final int NOTIFICATION_NOTIFY_TYPE = 1;
    public static final int NOTIFICATION_DOWNLOAD_TYPE = 2;

    /**
     * Not final, unlike the other strings here, so this and NOTIFICATION_TO_NOTIFY can be
     * reassigned at run time by any class.
     */
    public static String NOTIFICATION_TO_MESSAGE = "message";
    public static String NOTIFICATION_TO_NOTIFY = "notify";


    /**sharedpreference 存储聊天消息的key，目前为存储最大的message的index*/
    public static final String SP_MAX_MESSAGE_INDEX = "sp_max_message_index";
    /**sharedpreference 存储的用户的key*/
    public static final String SP_UID = "sp_uid";


    /** 首次启动的shareprefrence */
    public static final String ISFIRSTRUN_GUIDE = "isFirstRun_guide";
    /**
     * Each first-run key is a separate stored flag; renaming one leaves the value stored under the
     * old name unread.
     */
    public static final String ISFIRSTRUN_NEW_LIVE = "isFirstRun_new_live";

    /**
     * 欢迎界面第一次启动的shareprefrence
     */
    public static final String ISFIRSTRUN_WELCOME = "isFirstRun_welcome";

    /**
     * 状态广播
     */
    public static final String STATUS_BROADCAST_ACTION = "com.peldenia.dt.ACTION_BROADCAST_STATUS";
}
