/*
 * Lazily creates and caches three API clients, each built by Norrivia for the server base URL from
 * Config. The getters use double-checked locking on volatile fields. reNorriviaApi rebuilds all
 * three under the same Norrivia.class lock, so any client read after a rebuild targets the base
 * URL current at that moment.
 */
package com.peldenia.dt.api;

import com.norrivia.Norrivia;
import com.norrivia.live.api.LiveApi;
import com.peldenia.api.BaseApi;
import com.peldenia.dt.commons.Config;

public class ApiProvides {
    /**
     * Volatile, so a client published inside the lock is seen fully built by threads that read it
     * outside the lock.
     */
    private static volatile NorriviaApi instance;
    private static volatile LiveApi liveApi;
    private static volatile BaseApi baseApi;

    public static NorriviaApi getNorriviaApi() {
        if (instance == null) {
            // The getters and reNorriviaApi all lock on Norrivia.class, so creating and rebuilding
            // clients happen one at a time.
            synchronized (Norrivia.class) {
                if (instance == null) {
                    instance = Norrivia.getInstance().providesNorriviaApi(
                            Config.getServerBaseUrl(), NorriviaApi.class);
                }
            }
        }
        return instance;
    }


    public static LiveApi getLiveApi() {
        if (liveApi == null) {
            synchronized (Norrivia.class) {
                if (liveApi == null) {
                    liveApi = Norrivia.getInstance().providesNorriviaApi(
                            Config.getServerBaseUrl(), LiveApi.class);
                }
            }
        }
        return liveApi;
    }
    public static BaseApi getBaseApi(){
        if (baseApi == null) {
            synchronized (Norrivia.class) {
                if (baseApi == null) {
                    baseApi = Norrivia.getInstance().providesNorriviaApi(
                            Config.getServerBaseUrl(), BaseApi.class);
                }
            }
        }
        return baseApi;
    }

    public static void reNorriviaApi() {
        synchronized (Norrivia.class) {
            // Replaces the clients without clearing them first. A getter running at the same time
            // therefore returns either the old client or the new one, never null once a client
            // exists.
            instance = Norrivia.getInstance().providesNorriviaApi(
                    Config.getServerBaseUrl(), NorriviaApi.class);
            liveApi = Norrivia.getInstance().providesNorriviaApi(
                    Config.getServerBaseUrl(), LiveApi.class);
            baseApi = Norrivia.getInstance().providesNorriviaApi(
                    Config.getServerBaseUrl(), BaseApi.class);
        }
    }
}
