/*
 * Builds the live and video requests. Each method packs its arguments into a map, wraps it with
 * Request.getParams under an action name, calls an endpoint of the shared API, and parses the
 * reply with MapParseResult into the target type. Every method here subscribes on the io scheduler
 * and delivers on the Android main thread, so callers can touch views in onNext.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.norrivia.live.entity.Live;
import com.norrivia.live.entity.Video;
import com.peldenia.dt.entities.ChooseableLecturesEntity;
import com.peldenia.dt.entities.TotalLabels;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.live.Label;
import com.peldenia.dt.entities.live.LiveSearchResultEntity;
import com.peldenia.dt.entities.live.LiveV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 直播与视频：直播列表和报名（app/v1|v2/dlive），视频列表、标签和订阅（app/v1/video）
 */
public class LiveDao {

    /**
     * Uses the dlivev2 endpoint, unlike the other live calls; the page number comes first in the
     * arguments here but second in getvideolist.
     */
    public static Observable<List<LiveV2>> getlivelistv2(int pageIndex, int pageSize, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("pageno", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(pageSize));
        map.put("type", type);
        // An anonymous TypeToken subclass keeps the List<LiveV2> element type at runtime, which a
        // plain List.class cannot carry.
        return ApiProvides.getNorriviaApi().dlivev2(Request.getParams("getlivelistv2", map))
                .map(new MapParseResult<List<LiveV2>>(new TypeToken<List<LiveV2>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Signs up for one live session; the reply is parsed into a Live entity.
     */
    public static Observable<Live> signuplive(String liveid) {
        Map<String, String> map = new HashMap<>();
        map.put("liveid", liveid);
        return ApiProvides.getNorriviaApi().dlive(Request.getParams("signuplive", map))
                .map(new MapParseResult<Live>(Live.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Argument order is page size, then page number, then label, all sent as decimal strings; for
     * example, (20, 1, 5) sends pagesize 20, pageno 1, labelid 5.
     */
    public static Observable<List<Video>> getvideolist(int pageSize, int pageIndex, int labelId) {
        Map<String, String> map = new HashMap<>();
        map.put("pagesize", String.valueOf(pageSize));
        map.put("pageno", String.valueOf(pageIndex));
        map.put("labelid", String.valueOf(labelId));
        return ApiProvides.getNorriviaApi().video(Request.getParams("getvideolist", map))
                .map(new MapParseResult<List<Video>>(new TypeToken<List<Video>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 已订阅的视频标签
     */
    public static Observable<List<Label>> subscriptionvideo() {
        // Takes no parameters, so the one-argument getParams overload is used.
        return ApiProvides.getNorriviaApi().videoLabel(Request.getParams("subscriptionvideo"))
                .map(new MapParseResult<List<Label>>(new TypeToken<List<Label>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 已订阅与可订阅的全部标签
     */
    public static Observable<TotalLabels> getTotalLabels() {
        // Same endpoint as subscriptionvideo, told apart only by the action name.
        return ApiProvides.getNorriviaApi().videoLabel(Request.getParams("getTotalLabels"))
                .map(new MapParseResult<TotalLabels>(TotalLabels.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保存订阅：按顺序的标签编号
     */
    public static Observable<EmptyEntity> saveSubscription(List<ChooseableLecturesEntity> labels) {
        // Label ids keep the order of the input list; an empty list sends an empty labelids list.
        List<String> ids = new ArrayList<>();
        for (ChooseableLecturesEntity label : labels) {
            ids.add(label.getLabelid());
        }
        // The map holds Object values because labelids is a list, not a string.
        Map<String, Object> map = new HashMap<>();
        map.put("labelids", ids);
        return ApiProvides.getNorriviaApi().saveSubscription(Request.getParams("saveSubscription", map))
                .map(new MapParseResult<EmptyEntity>(EmptyEntity.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 按关键字搜索直播与视频
     */
    public static Observable<LiveSearchResultEntity> searchlive(String keyword) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        // Search also goes through the dlive endpoint; the keyword is sent as given.
        return ApiProvides.getNorriviaApi().dlive(Request.getParams("searchlive", map))
                .map(new MapParseResult<LiveSearchResultEntity>(LiveSearchResultEntity.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
