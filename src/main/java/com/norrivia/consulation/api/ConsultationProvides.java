/*
 * Returns the shared API client that the rest of the app also uses.
 */
package com.norrivia.consulation.api;

import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.NorriviaApi;

/**
 * 会诊模块的接口：与应用共用同一服务器的接口
 */
public class ConsultationProvides {

    public static NorriviaApi getApi() {
        return ApiProvides.getNorriviaApi();
    }
}
