/*
 * Holds the server endpoint addresses for this app as static strings, built once when the class is
 * first initialized. Each endpoint joins the base address from Config, a fixed service path ending
 * in "?METHOD=", and an operation name, so each request goes to one service path and the server
 * picks the operation from the METHOD query value. All fields are filled in declaration order
 * during class initialization, so the base address must be declared before any field that
 * concatenates it. GetServerUrlPrefix gives a normalized copy of the same base address for callers
 * that append their own relative paths.
 */
package com.peldenia.dt.commons;

import android.text.TextUtils;

public final class BizInterface {

    public static final String DESCRIPTOR = "com.umeng.soexample";

    /**
     * Returns the base address with exactly one trailing slash guaranteed, or "" when it is empty;
     * TextUtils.isEmpty also treats null as empty, so this method never returns null.
     */
    public static final String GetServerUrlPrefix() {
        // Worked cases: a prefix of "base" returns "base/", "base/" is returned unchanged, and ""
        // or null returns "". The endpoint fields below do not use this result: they concatenate
        // the raw prefix with paths that already begin with "/".
        return !TextUtils.isEmpty(SERVICE_URL_PREFIX) ? SERVICE_URL_PREFIX.endsWith("/") ? SERVICE_URL_PREFIX : SERVICE_URL_PREFIX + "/" : "";
    }

    /**
     * Read from Config once at class initialization; later changes in Config are not seen by this
     * field. The same holds for the next field.
     */
    public final static String ABOUT_URL_GNJS =Config.getIntroduceUrl();

    public final static String ABOUT_URL_CJWT =Config.getQuestionUrl();

    /**
     * Must stay above every field that concatenates it. Static fields are initialized top to
     * bottom, and Java rejects a simple-name forward reference in a static initializer. It must
     * also be non-null by then: String.concat on null throws a NullPointerException, which would
     * fail initialization of the whole class.
     */
    private final static String SERVICE_URL_PREFIX=Config.getServerBaseUrl();

    /**
     * Each service path starts with "/" and ends with "?METHOD=", so appending an operation name
     * yields a full query value. For example, a base of "base" plus this path and "smsvalidator"
     * gives "base/app/sms?METHOD=smsvalidator".
     */
    private final static String BASE_SERVICE_PATH = "/app/sms?METHOD=";
    private final static String ORDER_PATH = "/app/v1/order?METHOD=";
    private final static String URGROUP_PATH = "/app/v1/urgroup?METHOD=";
    private final static String URELA_PATH = "/app/v1/urela?METHOD=";
    private final static String PUSER_PATH = "/app/v1/puser?METHOD=";
    private final static String  DUSER_PATH= "/app/v1/duser?METHOD=";
    private final static String  CASEDETAILS_PATH= "/app/v1/mrecords?METHOD=";
    /**
     * Unlike the "/app/v1" paths around it, this one sits under a different root, so endpoints
     * built on it reach a separate service tree.
     */
    private final static String  PATIENT_PATH= "/LLY/PATIENTSSBASE?METHOD=";
    private final static String  PATIENT_PATH2= "/app/v1/memo?METHOD=";
    private final static String  PRODUCTSERVICE_PATH= "/app/v1/service?METHOD=";
    /**
     * The paths from here to D_USER_URL are public, so other code can build extra endpoint
     * addresses from them. The hospital, department and image paths include a slash before
     * "?METHOD=".
     */
    public final static String  RADIO_URL= "/app/v1/radio?METHOD=";
    public final static String  VIDEO_URL= "/app/v1/video?METHOD=";
    public final static String  D_HDOCTOR_URL= "/app/v1/hospital/?METHOD=";
    public final static String  P_DDOCTOR_URL= "/app/v1/department/?METHOD=";
    public final static String  D_TOOLS_URL= "/app/v1/tool?METHOD=";
    public final static String  UP_DATE_PAKAGE= "/app/v1/version?METHOD=";

    public final static String  USER_FEEDBACK_URL= "/app/v1/issue?METHOD=";
    public final static String  P_IMAGE_URL= "/app/v1/image/?METHOD=";
    /**
     * Holds the same text as the private PUSER_PATH, so endpoints built on either one share the
     * patient-user service path.
     */
    public final static String  D_USER_URL= "/app/v1/puser?METHOD=";

    /**
     * Uses "/app/tools" without the "v1" segment, unlike D_TOOLS_URL, which is "/app/v1/tool".
     */
    private final static String TOOLS_PATH = "/app/tools?METHOD=";

    /**
     * From here on, each endpoint is the raw base address plus a service path plus an operation
     * name. With a base of "base", this field becomes "base/app/v1/duser?METHOD=dlogin".
     */
    public final static String LOGIN_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "dlogin");
    public final static String REGISTER_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "dregisterpwd");
    public final static String CHECK_FIND_PWD_VCODE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "dfindpwdvalidate");
    public final static String GET_UESER_RULERS = SERVICE_URL_PREFIX.concat(DUSER_PATH + "dserviceagreement");
    public final static String GET_PATIENT_RULERS = SERVICE_URL_PREFIX.concat(PUSER_PATH + "pserviceagreement");
    public final static String GET_REG_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "dregisterfinish");
    public final static String CHECK_DOCTOR_INFO_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "ddatauditing");
    public final static String GET_CHECK_DOCTOR_INFO_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "ddatauditinglist");
    public final static String GET_CHECK_DOCTOR_INFO_SERVICE_HIS_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "ddatauditingrecords");
    public final static String FIND_PWD_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "dfindpwd");
    /**
     * Built on the public D_TOOLS_URL path, so it reaches the "/app/v1/tool" service rather than
     * the doctor-user service used by the fields above.
     */
    public final static String PHONE_CALL_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL + "dphoneassistant");

    /** 检查手机号是否已注册*/
    public final static String CHECK_IS_REGISTERED = SERVICE_URL_PREFIX.concat(D_TOOLS_URL + "checkphoneisregistered");

    /**
     * Produces the same address as GET_UESER_RULERS, since both append "dserviceagreement" to
     * DUSER_PATH.
     */
    public final static String GET_AGREEMENT_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "dserviceagreement");
    /**
     * The only endpoint with no "?METHOD=" part; it is the bare base address plus
     * "/LLY/PATIENTSSBASE", so any operation selector must be added by the caller.
     */
    public final static String HOME_SERVICE_URL = SERVICE_URL_PREFIX.concat("/LLY/PATIENTSSBASE");
    public final static String MODIFY_USER_INFO_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "usermodify");
    //获取医生简介
    public static final String GET_DOCTOR_BRIEF_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "mydoctorinformation");
    //获取我的服务产品
    public static final String GET_DOCTOR_PRODUCT_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "myserviceproduct");
    //我的评价
    public static final String GET_PATIENT_EVA_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "mypatientevaluation");
    //历史评价
    public static final String GET_DOCTOR_EVA_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "doctorvaluationpatient");


    //获取开通服务列表
    public static final String GET_PRE_PRODUCTS_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "serviceprodctlist");
   //服务产品修改
    public static final String MODIFY_PRE_PRODUCTS_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+"serviceproductmodify");
    //获取产品设置列表
    public static final String GET_PRODUCTS_SCHEDULE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+"serviceproductschedulelist");
    //设置服务产品时间  serviceproductschedulesetnew
    public static final String SET_PRODUCTS_SCHEDULE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+"serviceproductschedulesetnew");
    //获取订单执行列表
    public static final String GET_ORDER_EXEC_SERVICE_URL = SERVICE_URL_PREFIX.concat(ORDER_PATH+ "dorderlist");
    //获取订单完成列表
    public static final String GET_ORDER_OVER_SERVICE_URL = SERVICE_URL_PREFIX.concat(ORDER_PATH+ "dcompletedorderlist");
    //获取订单已退单列表
    public static final String GET_ORDER_EXIT_SERVICE_URL = SERVICE_URL_PREFIX.concat(ORDER_PATH+ "drebateorderlist");
    //获取订单信息详情
    public static final String GET_DETAIL_ORDER_INFO_SERVICE_URL = SERVICE_URL_PREFIX.concat(ORDER_PATH+ "dorderdetaillist");
    //获取结算医生账户列表
    public static final String GET_ACCOUNT_INFO_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "accountlist");
    //增加账户
    public static final String ADD_ACCOUNT_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "accountadd");
    //删除结算账户
    public static final String DEL_ACCOUNT_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "accountdelete");
    //修改结算账户
    public static final String MODIFY_ACCOUNT_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "accountupdate");
    //获取系统消息列表
    public static final String GET_SYSTEM_MSG_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "systemmessage");
    //获取导诊分配列表
    public static final String GET_GUIDANCE_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "guidancelist");
    //开始导诊
    public static final String GUIDANCE_START_SERVICE_URL = SERVICE_URL_PREFIX.concat(ORDER_PATH+ "guidanceorderschat");
    //获取导诊订单
    public static final String GET_GUIDANCE_ORDER_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "guidanceorders");
    //获取医院列表
    public static final String GET_HOSPTTAL_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL+ "dhospitallist");

    //医院科室分类
    public static final String GET_DEPARTMENT_LIST_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL+ "dhospitaldepartmentlist");
    //获取医院科室列表
    public static final String GET_HOSPTTAL_DEPT_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL+ "ddepartmentlist");
    //获取科室分类
    public static final String GET_HOSPTTAL_DEPT_TYPE_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL+ "ddepttypelist");
    //获取服务状态列表
    public static final String GET_SERVICE_STATUS_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "servicestatuslist");
    //设置服务状态
    public static final String SET_SERVICE_STATUS_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "servicestatusset");
    //服务产品修改
    public static final String SET_SERVICE_UPDATE = SERVICE_URL_PREFIX.concat(DUSER_PATH+"serviceproductmodifynew");
    //设置单个服务开关
    public static final String SET_ONE_SERVICE_SWITCH = SERVICE_URL_PREFIX.concat(DUSER_PATH+"serviceproductopen");
    //短信验证码验证
    public static final String GET_SMS_VALIDATOR_SERVICE_URL = SERVICE_URL_PREFIX.concat(BASE_SERVICE_PATH+ "smsvalidator");
    //根据医院ID，获得科室列表
    public static final String GET_DEPART_LIST_SERVICE_URL =SERVICE_URL_PREFIX.concat(P_DDOCTOR_URL+ "departlistbyhid");
    //获取科室类别
    public static final String GET_DEPT_TYPE_SERVICE_URL = SERVICE_URL_PREFIX.concat(P_DDOCTOR_URL + "depttype");
    //获取职称列表
    public static final String GET_DOCTOR_TITLE_SERVICE_URL =SERVICE_URL_PREFIX.concat(D_TOOLS_URL+ "dtitlelist");
    //获取患友列表
    public static final String PATIENT_FRIENDS_SERVICE_URL =SERVICE_URL_PREFIX.concat(DUSER_PATH + "patientfriendslist");
    //获取患友备注
    public static final String PATIENT_FRIENDS_MEMO_SERVICE_URL =SERVICE_URL_PREFIX.concat(DUSER_PATH + "patientfriendsmemolist");
    //获取患友分组列表
    public static final String PATIENT_GROUP_LIST_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientgrouplist");

    //获取医生分组列表
    public static final String DOCTOR_GROUP_LIST_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctorgrouplist");
    //增加患者分组
    public static final String ADD_PATIENT_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientgroupadd");
    //增加医生分组
    public static final String ADD_DOCOTR_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctorgroupadd");
    //患者分组修改
    public static final String MODIFY_PATIENT_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientgroupmodify");
    //医生分组修改
    public static final String MODIFY_DOCTOR_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctorgroupmodify");
   // 患者分组删除
    public static final String DEL_PATIENT_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientgroupdelete");
    //医生分组删除
    public static final String DEL_DOCTOR_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctorgroupdelete");
    //根据单个患者设置患者分组
    public static final String SET_PATIENT_GROUP_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientgroupset");
    //根据患者批量设置目标分组
    public static final String PATIENT_MULTI_GROUP_SET_SERVICE_URL =SERVICE_URL_PREFIX.concat(URGROUP_PATH + "patientmultigroupset");

    //医生向患者发消息
    public static final String SENT_MESSAGE_TO_PATIENT =SERVICE_URL_PREFIX.concat(DUSER_PATH+ "originateservice");

    //医生评价患者
    public static final String DOC_VAL_SERVICE_URL =SERVICE_URL_PREFIX.concat(PATIENT_PATH + "doctorvaluationpatient");
    //添加一周排班
    public static final String ADD_WORK_SCHEDULE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "workscheduleadd");
    //获取一周排班列表
    public static final String LIST_WORK_SCHEDULE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "workschedulelist");
    //修改一周排班
    public static final String MODIFY_WORK_SCHEDULE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "workschedulemodify");

    /**
     * This field and the next use the memo service path; "memopatientlist" and
     * "followupservicepatientlist" are sent as the METHOD value.
     */
    public static final String PANTIENT_JZYY_LIST = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientlist");
    public static final String PANTIENT_REVISIT_LIST = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "followupservicepatientlist");

    /**
     * These list endpoints all share PRODUCTSERVICE_PATH and differ only in the METHOD value. The
     * trailing notes name the list each one returns.
     */
    public static final String  GET_IMAGE_UPCOMING_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "specialtylist");//专科
    public static final String  GET_GUIDANCE_UPCOMING_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "guidancelist");//线下就诊导诊
    public static final String  GET_UPCOMING_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "dtodoservicelist");
    public static final String  GET_TEL_UPCOMING_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "phonelist");
    public static final String  GET_VIDEO_UPCOMING_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "videolist");
    public static final String  GET_SERVICE_LIST_SERVICE_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "mainlist");
    /**
     * Built on TOOLS_PATH, so the server-time request goes to "/app/tools" instead of the
     * "/app/v1/tool" path used by the other tool endpoints.
     */
    public static final String  GET_SERVICE_TIME_SERVICE_URL = SERVICE_URL_PREFIX.concat(TOOLS_PATH+ "currenttime");
    /**
     * Uses the medical-records path. PATIENT_HISTORY_ASK_URL below shares this path with a
     * different METHOD value.
     */
    public static final String  GET_CASEDETAILS_URL = SERVICE_URL_PREFIX.concat(CASEDETAILS_PATH+ "dmedicalrecordlist");
    /**
     * The memo operations from here through the fast-set variant share PATIENT_PATH2 and differ
     * only in the operation name appended after "?METHOD=".
     */
    public static final String  PATIENT_MEMO_ADD_RUL = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientadd");
    public static final String  PATIENT_MEMO_DELETE_RUL = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientdelete");
    public static final String  PATIENT_DOCTOR_PROGRAM_URL = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientselect");
    public static final String  PATIENT_DOCTOR_PROGRAM_SET_URL = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientset");
    public static final String  PATIENT_DOCTOR_PROGRAM_SET_FAST_URL = SERVICE_URL_PREFIX.concat(PATIENT_PATH2 + "memopatientsetfast");
    /**
     * Friend endpoints are split across services. Lookups and QR-code adds use DUSER_PATH, phone
     * adds and deletions use URGROUP_PATH, and referral goes through URELA_PATH. A caller must
     * pick the field rather than assume one shared path.
     */
    public static final String  DOCTOR_PERSON_GET_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "doctorfriendslist");
    public static final String  DOCTOR_STRANGERTOFRIENDADD_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "doctorstrangertofriendadd");
    public static final String  PATIENT_INFO_GET_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "patientbasemessage");
    public static final String  DOCTOR_INFO_GET_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH + "doctorbasemessage");
    public static final String  PATIENT_ADD_PATIENT= SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctortofriend");
    public static final String  DOCTOR_ZXING_ADD_FRIEND= SERVICE_URL_PREFIX.concat(DUSER_PATH + "doctorfriendqrcodeadd");
    public static final String  DOCTOR_PHONE_ADD_FRIEND= SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctortodoctorfriendadd");
    public static final String  PATIENT_DELETE_PATIENT= SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctortofrienddelete");
    public static final String  DREFERRAL_PATIENT_TO_DOCTOR= SERVICE_URL_PREFIX.concat(URELA_PATH + "dreferralpatienttodoctor");
    public static final String  DOCTOR_DELETE_DOCTOR= SERVICE_URL_PREFIX.concat(URGROUP_PATH + "doctortodoctorfrienddelete");
    /**
     * The consultation operations use DUSER_PATH, except the chat endpoint, which uses
     * PRODUCTSERVICE_PATH.
     */
    public static final String  CONSULT_SERVICE_CONFIRM_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "serviceconfirm");
    public static final String  CONSULT_SERVICE_FINISH_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "servicefinish");
    public static final String  PATIENT_MANAGE_SERVICE_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "servicefinishmanagepatient");
    public static final String  CONSULT_SERVICE_CHAT_URL = SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH+ "servicechat");
    /**
     * The operation name here contains an uppercase letter ("serviceRefund"), unlike the
     * all-lowercase names elsewhere. It is sent exactly as written.
     */
    public static final String  CONSULT_SERVICE_REFUND_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "serviceRefund");
    public static final String  GUIDANCE_ORDERS_BACK_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+ "guidanceordersback");

    /**
     * These endpoints mix services: the medical-records path for history, the v1 tool path for
     * refund reasons, disease and specialty lists, and the product-service path for referral.
     */
    public static final String  PATIENT_HISTORY_ASK_URL= SERVICE_URL_PREFIX.concat(CASEDETAILS_PATH+ "dconsultationlist");
    public static final String GET_REFUND_REASONS_URL = SERVICE_URL_PREFIX.concat(D_TOOLS_URL + "refunreasons");
    public static final String GET_DISEASE_LIST = SERVICE_URL_PREFIX.concat(D_TOOLS_URL + "dspeciallist");
    public static final String GET_SPECIALTY_LIST = SERVICE_URL_PREFIX.concat(D_TOOLS_URL + "dprofessionlist");
    /**
     * Built from the product-service path with "referraldoctor". The next field posts the referral
     * suggestion through URELA_PATH instead.
     */
    public static final String REFERRAL_PATEINT_GROUP_SET =SERVICE_URL_PREFIX.concat(PRODUCTSERVICE_PATH + "referraldoctor");
    /***
     *  发送患者转诊建议
     */
    public static final String SEND_MESSAGE_FOR_PATEINT = SERVICE_URL_PREFIX.concat(URELA_PATH+"dreferraldoctortopatient");
    /***
     *   获取医生信息
     */
    public static final String GET_DOCTOR_BY_ID = SERVICE_URL_PREFIX.concat(DUSER_PATH+"doctorbasemessageinsession");
    /**
     *   查看陌生人列表
     */
    public static final String GET_STRANGS_PERSON = SERVICE_URL_PREFIX.concat(DUSER_PATH+"doctorstrangerlist");
    /***
     *   加入黑名单
     */
    public static final String SEND_BLACK_LIST = SERVICE_URL_PREFIX.concat(DUSER_PATH+"userblackadd");
    /**
     * 解除黑名单
     */
    public static final String RECOVERY_BLACK_LIST = SERVICE_URL_PREFIX.concat(DUSER_PATH+"userblackrestore");
    /**
     * 医生黑名单列表
     */
    public static final String GET_DOCTOR_BLACK_LIST = SERVICE_URL_PREFIX.concat(DUSER_PATH+"doctorblacklist");
    /**
     * 批量设置医生分组
     */
    public static final String SET_DOCTOR_GROUPS = SERVICE_URL_PREFIX.concat(URGROUP_PATH+"doctorgroupbatchset");

    /**
     * 患者黑名单列表
     */
    public static final String GET_PATIENT_BLACK_LIST = SERVICE_URL_PREFIX.concat(DUSER_PATH+"patientblacklist");

    /**
     *     按平台号或手机号搜索医生
     */

    public static final String GET_DOCTOR_FOR_SEARCH = SERVICE_URL_PREFIX.concat(DUSER_PATH+"searchdoctorbyplatformnoorphone");

    /**
     * 图文接口
     */
    public static final String UPLOAD_BASE_NO_PHOTO_URL = SERVICE_URL_PREFIX.concat(P_IMAGE_URL+"uploadbasenophotoforandroid");

    /**
     * 业务接口
     */
    public static final String UPLOAD_BUSINESS_NO_PHOTO_URL = SERVICE_URL_PREFIX.concat(P_IMAGE_URL+"uploadbusinessnophoto");

    /**
     * 上传音频接口
     */
    public static final String UPLOAD_RADIO_URL = SERVICE_URL_PREFIX.concat(RADIO_URL+"uploadradio");

    /**
     * 上传视频接口
     */
    public static final String UPLOAD_VIDEO_URL = SERVICE_URL_PREFIX.concat(VIDEO_URL+"uploadvideo");

    /**
     * 版本更新接口
     */

    public static String IS_UPDATE = SERVICE_URL_PREFIX.concat(UP_DATE_PAKAGE+"dversionupgrade");

    /**
     * 修改密码接口
     */
    public static String MODIFY_PASSWORD_URL = SERVICE_URL_PREFIX.concat(D_USER_URL + "modifypwd");

    /**
     * 用户反馈接口
     */
    public static String USER_FEEDBACK = SERVICE_URL_PREFIX.concat(USER_FEEDBACK_URL+"dfeedback");

    /**
     * 上传头像接口
     */
    public static final String UP_MODIFY_HEAD_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+"modifyhead");

    /**
     * 修改患者备注信息
     */
    public static final String PATIENT_UPDATE_REMARK = SERVICE_URL_PREFIX.concat(DUSER_PATH+"patientremark");
    /**
     *发送消息
     */
    public static final String PATIENT_SEND_MESSAGE = SERVICE_URL_PREFIX.concat(PATIENT_PATH2+"sendpatientmemomsg");
    /**
     * 结算列表
     */
    public static final String GET_SETTLEMENT_LIST = SERVICE_URL_PREFIX.concat(ORDER_PATH+"dsettledlist");
    /**
     * 结算明细
     */
    public static final String GET_SETTLEMENT_LIST_DETAILED = SERVICE_URL_PREFIX.concat(ORDER_PATH+"dsettleddetaillist");



    /***
     * 获取患者分组和备注
     */
    public static final String GET_PATIENT_GROUP_URL = SERVICE_URL_PREFIX.concat(DUSER_PATH+"patientgroupsandremark");






}
