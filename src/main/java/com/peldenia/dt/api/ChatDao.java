/*
 * Builds three server calls. Each packs its arguments into a string map, wraps them with
 * Request.getParams under an action name, sends them through a NorriviaApi endpoint group and
 * parses the reply into an entity with MapParseResult. servicefinish and openredpacket do the work
 * on the io scheduler and deliver results on the Android main thread. backcallpatient sets no
 * schedulers, so the caller's subscription decides the threads.
 */
package com.peldenia.dt.api;

import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.entities.ConsultResultEntity;
import com.peldenia.dt.entities.chat.BackCallPatient;
import com.peldenia.dt.entities.redpackage.RedPackagePriceEntity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatDao {

    /**
     * 功能描述：电话回拨服务
     * <p/>
     * 请求URL：/clinic backcallpatient
     *
     * @param patientuserid 患者用户id
     */
    public static Observable<BackCallPatient> backcallpatient(String patientuserid) {
        Map<String, String> params = new HashMap<String, String>();
        // The action name backcallpatient selects the service; the patient id is the only
        // parameter.
        params.put("patientuserid", patientuserid);
        return ApiProvides.getNorriviaApi()
                .clinic(Request.getParams("backcallpatient", params))
                .map(new MapParseResult<BackCallPatient>(BackCallPatient.class));
    }

    /**
     * 请求URL：/duser servicefinish
     */
    public static Observable<ConsultResultEntity> servicefinish(String orderId, String serviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        // The service id is sent under the key servicedetailid, the key the consultation calls
        // also use.
        params.put("servicedetailid", serviceId);

        return ApiProvides.getNorriviaApi()
                .duser(Request.getParams("servicefinish", params))
                .map(new MapParseResult<ConsultResultEntity>(ConsultResultEntity.class)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<RedPackagePriceEntity> openredpacket(String orderDetailId) {
        Map<String, String> params = new HashMap<String, String>();
        // The key is orderDetailId in camel case, unlike the lower-case keys of the other calls.
        params.put("orderDetailId", orderDetailId);

        return ApiProvides.getNorriviaApi()
                .redpacket(Request.getParams("openredpacket", params))
                .map(new MapParseResult<RedPackagePriceEntity>(RedPackagePriceEntity.class)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
