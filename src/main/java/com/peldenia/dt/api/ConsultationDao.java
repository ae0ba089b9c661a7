package com.peldenia.dt.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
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
    // The TypeToken keeps the List<Disease> element type so that MapParseResult can parse each
    // item as a Disease.
    Type resultType = new TypeToken<List<Disease>>() {
    }.getType();

    // Every space is removed, so "cold flu" is sent as "coldflu". A null or empty code is sent
    // unchanged.
    if (!TextUtils.isEmpty(code)) {
      code = code.replaceAll(" ", "");
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("code", code);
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

    // The server receives "1" for open and "2" for closed.
    params.put("isopen", isopen ? "1" : "2");
    params.put("diseases", diseases);

    // Only disease ids are sent. A null or empty list produces an empty id list rather than
    // leaving the key out.
    List<String> diseasesString = new ArrayList<String>();
    if (diseases != null && diseases.size() > 0) {
      for (Disease disease : diseases) {
        diseasesString.add(disease.getId());
      }
    }
    // This replaces the earlier "diseases" entry, so the request carries id strings rather than
    // Disease objects.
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
    // Price options come back as a list of strings for the given type.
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

    // No parameters are sent; the action name alone selects the current doctor's settings.
    return ApiProvides.getNorriviaApi()
        .consultation(Request.getParams("dconsultationserviceinfo"))
        .map(new MapParseResult<ConsultationService>(resultType)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

}
