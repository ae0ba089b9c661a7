/*
 * Calls the originateservice operation of the consultation API with an agent id and a patient id,
 * and returns the parsed OriginateService as an RxJava Observable.
 */
package com.norrivia.consultation.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.consulation.api.ConsultationProvides;
import com.norrivia.consultation.dt.entities.OriginateService;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDao {

    public static Observable<OriginateService> originateservice (String agentid, String patientid) {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so MapParseResult
        // can turn the response into an OriginateService.
        Type type = new TypeToken<OriginateService>(){}.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("patientid", patientid);
        map.put("agentid", agentid);

        // The request runs on the io scheduler and results are delivered on the Android main
        // thread, so subscribers may update views directly.
        return ConsultationProvides.getApi().duser(Request.getParams("originateservice", map))
                .map(new MapParseResult<OriginateService>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
