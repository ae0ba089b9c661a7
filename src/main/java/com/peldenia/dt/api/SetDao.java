/*
 * Handles settings-related server calls: the splash-screen advertisement and the app and
 * red-packet share info. getAd is fire-and-forget. It stores the first advertisement's image URL,
 * link URL and display time in preferences and starts downloading the image into the app's files
 * directory, where a splash screen can read them later. The two share methods return observables
 * that run on the IO scheduler and deliver on the main thread.
 */
package com.peldenia.dt.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.entities.PhotoEntity;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.http.FileUtils;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.NetworkUtil;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置
 */
public class SetDao {


    /**
     * 启动页广告
     */
    public static void getAd(final Context context) {
        // When the network is unavailable, no request is made and the previously stored ad
        // settings stay as they are.
        if (!NetworkUtil.isNetWorkAvailable(context)) {
            return;
        }
        Type type = new TypeToken<List<PhotoEntity>>() {
        }.getType();

        // No scheduler is set, so the request runs on the thread where subscribe is called.
        Observable<List<PhotoEntity>> observable = ApiProvides.getNorriviaApi().dadv(Request.getParams("advertisementphotolist")).map(new MapParseResult<List<PhotoEntity>>(type));

        observable.subscribe(new ResonseObserver<List<PhotoEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                LogDebug.e("advertisementphotolist:" + exception.getMessage());
            }

            @Override
            public void onNext(List<PhotoEntity> entity) {
                if (entity != null && entity.size() > 0) {
                    // Only the first entry of the list is used.
                    PrefUtils.putString(context, "SPLASHACTIVITY_AD", entity.get(0).getPhoto());
                    PrefUtils.putString(context, "SPLASHACTIVITY_AD_URL", entity.get(0).getUrl());
                    // The image file is named by the MD5 of its URL, so the same image URL always
                    // maps to the same file.
                    FileUtils.downLoadImage(new File(context.getFilesDir(), MD5Util.MD5(entity.get(0).getPhoto())).getAbsolutePath(), entity.get(0).getPhoto());
                    long time = 3000;
                    try {
                        // A missing or non-numeric settime keeps the default of 3000.
                        time = Long.parseLong(entity.get(0).getSettime());
                    } catch (Exception e) {
                    }
                    PrefUtils.putLong(context, "SPLASHACTIVITY_AD_SLEEP_TIME", time);
                } else {
                    // An empty or null reply clears the image and link and sets the display time
                    // to 0.
                    PrefUtils.putString(context, "SPLASHACTIVITY_AD", "");
                    PrefUtils.putString(context, "SPLASHACTIVITY_AD_URL", "");
                    PrefUtils.putLong(context, "SPLASHACTIVITY_AD_SLEEP_TIME", 0);
                    LogDebug.d("no Ad image~");
                }
            }
        });
    }



    /**
     * 获取APP分享
     *
     * @return
     */
    public static Observable<ShareInfoEntity> getshareappinfo() {

        Type type = new TypeToken<ShareInfoEntity>() {
        }.getType();
        Map<String, String> param = new HashMap<>();
        // An empty parameter map is passed here, while getshareredpacketinfo calls getParams with
        // the action name only.
        return ApiProvides.getNorriviaApi().tool(Request.getParams("getshareappinfo", param))
                .map(new MapParseResult<ShareInfoEntity>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取红包分享
     *
     * @return
     */
    public static Observable<ShareInfoEntity> getshareredpacketinfo() {

        Type type = new TypeToken<ShareInfoEntity>() {
        }.getType();
        return ApiProvides.getNorriviaApi().tool(Request.getParams("getshareredpacketinfo"))
                .map(new MapParseResult<ShareInfoEntity>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
