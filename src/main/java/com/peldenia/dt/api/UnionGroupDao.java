/*
 * Wraps the association and live-circle requests as RxJava Observables. Each single request builds
 * a string parameter map, sends it through the shared API client's association, circle or rank
 * endpoint, and parses the reply into a typed entity with MapParseResult. requestInfo and
 * requestDoctorCircleInfo combine private requests with Observable.zip into one result. The
 * private requests set no scheduler themselves, while every public method subscribes on the io
 * scheduler and delivers on the Android main thread.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.entities.association.AssociationEntity;
import com.peldenia.dt.entities.association.AssociationInfo;
import com.peldenia.dt.entities.association.AssociationVideoListEntity;
import com.peldenia.dt.entities.association.UnionCategoryType;
import com.peldenia.dt.entities.association.UnionInfoEntity;
import com.peldenia.dt.entities.association.UnionVideolistEntity;
import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * 联盟
 */
public class UnionGroupDao {

    /**
     * 获取联盟信息
     */
    private static Observable<AssociationInfo> getcircleinfo(int appid) {
        Type type = new TypeToken<AssociationInfo>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        // The numeric app id is sent as its decimal string, e.g. 12 becomes "12". queryvideolist,
        // querycategorylist and getassociationshareinfo send it the same way.
        map.put("appid", String.valueOf(appid));
        return ApiProvides.getNorriviaApi().association(Request.getParams("getcircleinfo", map)).map(new MapParseResult<AssociationInfo>(type));
    }

    /**
     * 获取联盟 视频列表
     */
    private static Observable<List<AssociationVideoListEntity>> queryvideolist(int appid) {
        Type type = new TypeToken<List<AssociationVideoListEntity>>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(appid));
        return ApiProvides.getNorriviaApi().association(Request.getParams("queryvideolist", map)).map(new MapParseResult<List<AssociationVideoListEntity>>(type));
    }

    /**
     * 请求联盟信息
     */
    public static Observable<AssociationEntity> requestInfo(int appid) {
        // zip waits for one reply from each request and pairs them, and if either request fails
        // the combined Observable fails. Both requests run on the io scheduler set below, because
        // neither sets its own.
        return Observable.zip(getcircleinfo(appid),
                queryvideolist(appid),
                new Func2<AssociationInfo, List<AssociationVideoListEntity>, AssociationEntity>() {
                    @Override
                    public AssociationEntity call(AssociationInfo associationInfo, List<AssociationVideoListEntity> associationVideoListEntities) {
                        // If either parsed part is null, the subscriber receives null instead of
                        // an AssociationEntity, so onNext can see a null value.
                        if (associationInfo != null && associationVideoListEntities != null) {
                            return new AssociationEntity(associationInfo, associationVideoListEntities);
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取所有视频分类
     */
    public static Observable<List<UnionCategoryType>> querycategorylist(int appid) {
        Type type = new TypeToken<List<UnionCategoryType>>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(appid));
        return ApiProvides.getNorriviaApi().association(Request.getParams("querycategorylist", map))
                .map(new MapParseResult<List<UnionCategoryType>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据分类Id查询 联盟视频
     */
    public static Observable<List<UnionVideolistEntity>> queryvideobycategoryid(String categoryid, int pageno) {
        Type type = new TypeToken<List<UnionVideolistEntity>>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        map.put("categoryid", categoryid);
        map.put("pageno", String.valueOf(pageno));
        // Page size is fixed at 15; only the category and the page number change between calls.
        map.put("pagesize", "15");
        return ApiProvides.getNorriviaApi().association(Request.getParams("queryvideobycategoryid", map)).
                map(new MapParseResult<List<UnionVideolistEntity>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取联盟列表
     */
    public static Observable<List<UnionInfoEntity>> queryapplist() {
        Type type = new TypeToken<List<UnionInfoEntity>>() {
        }.getType();

        return ApiProvides.getNorriviaApi().association(Request.getParams("queryapplist")).map(new MapParseResult<List<UnionInfoEntity>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取联盟分享信息
     */
    public static Observable<ShareInfoEntity> getassociationshareinfo(int appid) {
        Type type = new TypeToken<ShareInfoEntity>() {
        }.getType();

        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(appid));
        return ApiProvides.getNorriviaApi().association(Request.getParams("getassociationshareinfo", map))
                .map(new MapParseResult<ShareInfoEntity>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取直播间列表
     */
    public static Observable<List<HotCircleEntity>> querydoctorcircle(int pageno) {
        Type type = new TypeToken<List<HotCircleEntity>>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        // This endpoint names its paging fields startpageno and num rather than pageno and
        // pagesize, and num is fixed at 15 to match the page size used elsewhere in this class.
        map.put("startpageno", String.valueOf(pageno));
        map.put("num", "15");
        return ApiProvides.getNorriviaApi().circle(Request.getParams("querydoctorcircle", map))
                .map(new MapParseResult<List<HotCircleEntity>>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<BaseDoctorCircleEntity>> requestDoctorCircleInfo() {
        // The three requests are combined, and the function below runs once all three have
        // answered. A failure in any one of them fails the whole list.
        return Observable.zip(doctorofcirclebyuserid(), queryRecommendCircle(), topten(), new Func3<List<MyCircleEntity>, List<HotCircleEntity>, List<RankEntity>, List<BaseDoctorCircleEntity>>() {
            @Override
            public List<BaseDoctorCircleEntity> call(List<MyCircleEntity> myCircleEntities, List<HotCircleEntity> hotCircleEntities, List<RankEntity> rankEntities) {
                List<BaseDoctorCircleEntity> list = new ArrayList<>();
                // The header and friends rows always come first. With the trailing no-data row,
                // the list therefore holds at least three items even when every request returns
                // null.
                list.add(new BaseDoctorCircleEntity(BaseDoctorCircleEntity.TYPE_HEAD));
                list.add(new BaseDoctorCircleEntity(BaseDoctorCircleEntity.TYPE_FRIENDS));
                if (myCircleEntities != null) {
                    BaseDoctorCircleEntity baseDoctorCircleEntity = new BaseDoctorCircleEntity(BaseDoctorCircleEntity.TYPE_MY_CIRCLE);
                    baseDoctorCircleEntity.setList(myCircleEntities);
                    list.add(baseDoctorCircleEntity);
                }
                if (hotCircleEntities != null) {
                    BaseDoctorCircleEntity baseDoctorCircleEntity = new BaseDoctorCircleEntity(BaseDoctorCircleEntity.TYPE_HOT_CIRCLE);
                    baseDoctorCircleEntity.setList(hotCircleEntities);
                    list.add(baseDoctorCircleEntity);
                }
                if (rankEntities != null) {
                    for (int i = 0; i < rankEntities.size(); i++) {
                        // Rank numbers are set from zero-based list positions, e.g. three entries
                        // get 0, 1 and 2.
                        rankEntities.get(i).setRankNum(i);
                    }
                    // addAll compiles because RankEntity is a BaseDoctorCircleEntity. Rank rows
                    // therefore sit directly in the list, rather than inside a grouping entry like
                    // the two circle sections.
                    list.addAll(rankEntities);
                }
                // The closing row records whether any rank rows exist. For example, with both
                // circle lists present and three ranks, the list is head, friends, my circle, hot
                // circle, ranks 0 to 2, then this row with true: eight items in all.
                list.add(new BaseDoctorCircleEntity(BaseDoctorCircleEntity.TYPE_NODATA, (rankEntities != null && rankEntities.size() > 0) ? true : false));
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 我的直播间
     */
    private static Observable<List<MyCircleEntity>> doctorofcirclebyuserid() {
        Type type = new TypeToken<List<MyCircleEntity>>() {
        }.getType();
        // Only the action name is sent, as in queryRecommendCircle and topten below.
        return ApiProvides.getNorriviaApi().circle(Request.getParams("doctorofcirclebyuserid")).map(new MapParseResult<List<MyCircleEntity>>(type));
    }

    /**
     * 推荐直播间
     */
    private static Observable<List<HotCircleEntity>> queryRecommendCircle() {
        Type type = new TypeToken<List<HotCircleEntity>>() {
        }.getType();
        return ApiProvides.getNorriviaApi().circle(Request.getParams("queryRecommendCircle"))
                .map(new MapParseResult<List<HotCircleEntity>>(type));
    }

    /**
     * 排行榜
     */
    private static Observable<List<RankEntity>> topten() {
        Type type = new TypeToken<List<RankEntity>>() {
        }.getType();
        // The ranking comes from the rank endpoint, not the circle endpoint used by the other two
        // zipped requests.
        return ApiProvides.getNorriviaApi().rank(Request.getParams("topten"))
                .map(new MapParseResult<List<RankEntity>>(type));
    }
}
