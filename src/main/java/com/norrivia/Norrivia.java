/*
 * Builds Retrofit service interfaces for any base URL. All of them share one OkHttpClient with a
 * 15 second connect timeout and a 30 second read timeout, plus Gson conversion and RxJava call
 * adapters; the shared instance comes from getInstance.
 */
package com.norrivia;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 按服务器地址创建 Retrofit 接口
 */
public class Norrivia {
    private static Norrivia instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized Norrivia getInstance() {
        if (instance == null) {
            instance = new Norrivia();
        }
        return instance;
    }

    /**
     * Retrofit rejects a base URL whose path doesn't end in "/", so "host/api" becomes
     * "host/api/"; each call builds a new Retrofit.
     */
    public <T> T providesNorriviaApi(String baseUrl, Class<T> api) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(api);
    }
}
