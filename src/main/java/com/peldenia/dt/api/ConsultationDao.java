/*
 * Wraps the consultation endpoint of NorriviaApi. Each public method names a server action, builds
 * its parameters and returns an Observable of the parsed reply. The private consultation helper
 * does the shared steps: Request.getParams, MapParseResult with the given type, work on the io
 * scheduler and delivery on the Android main thread. serviceParams builds the common map keyed by
 * servicedetailid. The first four methods repeat those steps inline instead of calling the helper.
 */
package com.peldenia.dt.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norrivia.consulation.entities.ConsultationPatient;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consultation.dt.entities.CallResponse;
import com.norrivia.consultation.dt.entities.ConsultationMember;
import com.norrivia.consultation.dt.entities.ConsultationQuery;
import com.norrivia.consultation.dt.entities.EntrustInviteDoctor;
import com.norrivia.consultation.dt.entities.EntrustStatus;
import com.norrivia.consultation.dt.entities.MakeConsultation;
import com.norrivia.consultation.dt.entities.MemberInfo;
import com.norrivia.consultation.dt.entities.TeamMember;
import com.norrivia.consultation.dt.entities.InviteDoctor;
import com.norrivia.consultation.dt.entities.ServiceDetail;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.entities.ConsultationService;
import com.peldenia.dt.entities.Disease;
import com.peldenia.dt.entities.base.EmptyEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConsultationDao {

  /**
   * 功能描述：搜索疾病
   * 请求URL：/consultation
   * searchdisease
   *
   * @param code code
   */
  public static Observable<List<Disease>> searchdisease(String code, String pagesize) {
    // The anonymous TypeToken subclass keeps the generic List<Disease> type at runtime, so
    // MapParseResult parses a list of Disease rather than a raw type.
    Type resultType = new TypeToken<List<Disease>>() {
    }.getType();

    if (!TextUtils.isEmpty(code)) {
      // Removes every space, not just the ends: " hyper tension " becomes "hypertension". A null
      // or empty code is sent unchanged.
      code = code.replaceAll(" ", "");
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("code", code);
    // pagesize is sent as the string the caller passes.
    params.put("pagesize", pagesize);

    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams("searchdisease", params))
        .map(new MapParseResult<List<Disease>>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * 功能描述：保存服务设置
   * 请求URL：/consultation
   * dsaveconsultationservice
   *
   */
  public static Observable<EmptyEntity> dsaveconsultationservice(boolean isopen, List<Disease> diseases, String price, boolean openentrust, String entrustprice) {
    Type resultType = new TypeToken<EmptyEntity>() {
    }.getType();
    Map<String, Object> params = new HashMap<String, Object>();

    // The open flag is sent as "1" for true and "2" for false.
    params.put("isopen", isopen ? "1" : "2");
    params.put("diseases", diseases);

    List<String> diseasesString = new ArrayList<String>();
    if (diseases != null && diseases.size() > 0) {
      for (Disease disease : diseases) {
        diseasesString.add(disease.getId());
      }
    }
    // This put replaces the Disease list stored above under the same key, so only the list of
    // disease ids is sent. A null or empty diseases argument sends an empty list.
    params.put("diseases", diseasesString);
    params.put("price", price);
    params.put("openentrust", openentrust ? "1" : 2);
    params.put("entrustprice", entrustprice);
    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams("dsaveconsultationservice", params))
        .map(new MapParseResult<EmptyEntity>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * 功能描述：服务价格设定
   * 请求URL：/consultation
   * dpricelist
   *
   */
  public static Observable<List<String>> dpricelist(String type) {
    // The reply is parsed as a list of price strings for the given type.
    Type resultType = new TypeToken<List<String>>() {
    }.getType();

    Map<String, String> params = new HashMap<String, String>();
    params.put("type", type);

    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams("dpricelist", params))
        .map(new MapParseResult<List<String>>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * 功能描述：获取图文医生收费设置
   * 请求URL：/consultation
   * dconsultationserviceinfo
   *
   */
  public static Observable<ConsultationService> dconsultationserviceinfo() {
    Type resultType = new TypeToken<ConsultationService>() {
    }.getType();

    // Request.getParams gets the action alone, because this call takes no parameters.
    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams("dconsultationserviceinfo"))
        .map(new MapParseResult<ConsultationService>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  // 会诊（consultation 模块）：发起、邀请医生、确认名单、患者资料

  /** 会诊成员：患者与会诊医生 */
  public static Observable<ConsultationMember> dconsultationmember(String servicedetailid) {
    return consultation("dconsultationmember", serviceParams(servicedetailid), ConsultationMember.class);
  }

  /**
   * T is bound only by the caller's return type, so resultType must describe T, for example
   * ConsultationMember.class for Observable<ConsultationMember>. A mismatch compiles without
   * error, because resultType is a plain Type.
   */
  private static <T> Observable<T> consultation(String action, Object params, Type resultType) {
    // params can be a map or a whole entity such as EntrustInviteDoctor or MakeConsultation;
    // Request.getParams receives either as an Object.
    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams(action, params))
        .map(new MapParseResult<T>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private static Map<String, Object> serviceParams(String servicedetailid) {
    // Returns a new mutable map on each call, so callers such as dpatientinforemind can add keys
    // without affecting other requests.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("servicedetailid", servicedetailid);
    return params;
  }

  /** 代患者发起会诊：患者资料、病情与已上传的图片，应答新服务的编号 */
  public static Observable<ServiceDetail> dorderconsultation(String pid, String name, int gender, long birthday, String chiefcomplaint, List<String> urls) {
    // gender and birthday keep their int and long types in the map, which is why params is typed
    // Map<String, Object>.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pid", pid);
    params.put("name", name);
    params.put("gender", gender);
    params.put("birthday", birthday);
    params.put("chiefcomplaint", chiefcomplaint);
    params.put("urls", urls);
    return consultation("dorderconsultation", params, ServiceDetail.class);
  }

  /** 邀请医生加入会诊 */
  public static Observable<EmptyEntity> querydoctors(EntrustInviteDoctor entrustInviteDoctor) {
    // The entity itself is passed as the parameter object, not a map.
    return consultation("querydoctors", entrustInviteDoctor, EmptyEntity.class);
  }

  /** 会诊的受邀医生名单与状态 */
  public static Observable<InviteDoctor> dqueryinfo(String servicedetailid) {
    return consultation("dqueryinfo", serviceParams(servicedetailid), InviteDoctor.class);
  }

  /** 把已接受的医生名单发给患者 */
  public static Observable<EmptyEntity> dconfirmconsultation(String servicedetailid) {
    return consultation("dconfirmconsultation", serviceParams(servicedetailid), EmptyEntity.class);
  }

  /** 会诊服务的患者资料：患者、病情、诊断史 */
  public static Observable<ConsultationPatient> dgetpatientinfo(String servicedetailid) {
    return consultation("dgetpatientinfo", serviceParams(servicedetailid), ConsultationPatient.class);
  }

  /** 提醒患者补充资料 */
  public static Observable<EmptyEntity> dpatientinforemind(String servicedetailid, String summary) {
    Map<String, Object> params = serviceParams(servicedetailid);
    params.put("summary", summary);
    return consultation("dpatientinforemind", params, EmptyEntity.class);
  }

  /** 患者档案里的患者（发起会诊前取其资料） */
  public static Observable<Patient> dgetpatientinfobyid(String patientid) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("patientid", patientid);
    return consultation("dgetpatientinfobyid", params, Patient.class);
  }

  /** 委托或团队会诊请求的患者资料、提示与剩余时间 */
  public static Observable<ConsultationPatient> dgetconfirminfo(String servicedetailid) {
    return consultation("dgetconfirminfo", serviceParams(servicedetailid), ConsultationPatient.class);
  }

  /** 接受（"1"）或拒绝（"2"，带理由）委托会诊 */
  public static Observable<EmptyEntity> dacceptentrust(String servicedetailid, String type, String reason) {
    // type and reason are both added on every call, so reason is sent even when type is "1".
    Map<String, Object> params = serviceParams(servicedetailid);
    params.put("type", type);
    params.put("reason", reason);
    return consultation("dacceptentrust", params, EmptyEntity.class);
  }

  /** 委托会诊的进度 */
  public static Observable<EntrustStatus> dentruststatus(String servicedetailid) {
    return consultation("dentruststatus", serviceParams(servicedetailid), EntrustStatus.class);
  }

  /** 会诊邀请的内容 */
  public static Observable<ConsultationQuery> dconsultationquery(String servicedetailid) {
    return consultation("dconsultationquery", serviceParams(servicedetailid), ConsultationQuery.class);
  }

  /** 接受（"1"）或拒绝（"2"）会诊邀请 */
  public static Observable<EmptyEntity> dacceptconsultation(String servicedetailid, String type) {
    Map<String, Object> params = serviceParams(servicedetailid);
    params.put("type", type);
    return consultation("dacceptconsultation", params, EmptyEntity.class);
  }

  /** 呼叫会诊医生入会 */
  public static Observable<CallResponse> callat(String servicedetailid) {
    return consultation("callat", serviceParams(servicedetailid), CallResponse.class);
  }

  /** 团队会诊可选的团队成员 */
  public static Observable<List<TeamMember>> teammembers(String servicedetailid) {
    // A TypeToken is needed here because List<TeamMember> has no class literal; the other actions
    // pass plain classes.
    return consultation("teammembers", serviceParams(servicedetailid), new TypeToken<List<TeamMember>>() {
    }.getType());
  }

  /** 组织团队会诊：主诊与成员 */
  public static Observable<EmptyEntity> dmakeconsultation(MakeConsultation makeConsultation) {
    // Like querydoctors, this sends the entity whole as the parameters.
    return consultation("dmakeconsultation", makeConsultation, EmptyEntity.class);
  }

  /** 会诊成员的选择情况 */
  public static Observable<MemberInfo> teammembersconvert(String servicedetailid) {
    return consultation("teammembersconvert", serviceParams(servicedetailid), MemberInfo.class);
  }
}
