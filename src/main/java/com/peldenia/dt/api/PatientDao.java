/*
 * Gives the app one entry point for patient and tag data, combining the local patient database
 * with calls to the remote doctor-user service. Local reads get the current user id from
 * CacheManager and pass it to PatientDBDao. Some run directly; others are wrapped in
 * Observable.create so they run only when subscribed. Network calls put parameters in a map, send
 * them through duserv2 under an action string such as "edittags", and parse the reply with
 * MapParseResult. getTags emits the cached tags first, then the server tags after storing them.
 * pollPatients syncs patients against a per-user version code kept in preferences and announces
 * the outcome by broadcast.
 */
package com.peldenia.dt.api;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.PatientDBDao;
import com.peldenia.dt.entities.IDEntity;
import com.peldenia.dt.entities.RidEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.patient3.CourseItemEdit;
import com.peldenia.dt.entities.patient3.MedicalRecord;
import com.peldenia.dt.entities.patient3.PatientFriends;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.entities.patient3.PatientTagItemEntity;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 病人相关操作类
 *
 */
public class PatientDao {

    /**
     * Prefix of the preference key that holds the last synced patient-list version. getVersionCode
     * appends the user id so each doctor keeps a separate version; for example, user "42" gives
     * "VERSION_CODE42".
     */
    private static final String VERSION_CODE = "VERSION_CODE";

    /**
     * Action of the broadcast that pollPatients sends when the patient sync finishes normally.
     */
    public static final String ACTION_PATIENTS_REFRESH = "ACTION_PATIENTS_REFRESH";

    /**
     * Boolean extra on that broadcast. It is true when patients were saved or removed locally
     * during the sync, otherwise false.
     */
    public static final String NEED_REFRESH = "NEED_REFRESH";

    /**
     * 从上次更新时间
     *
     * @param context
     * @param tagids  标签
     * @return
     */
    public static Observable<List<PatientItem>> getPatientsByTime(Context context, List<String> tagids) {
        // The three public list methods differ only in the type code (1, 2 or 3) that
        // getPatientsByType passes on to PatientDBDao.
        return getPatientsByType(context, 1, tagids);
    }

    /**
     * 从最后联系时间
     *
     * @param context
     * @param tagids  标签
     * @return
     */
    public static Observable<List<PatientItem>> getPatientsByUpdateTime(Context context, List<String> tagids) {
        return getPatientsByType(context, 2, tagids);
    }

    /**
     * 从标签
     *
     * @param context
     * @param tagids  标签
     * @return
     */
    public static Observable<List<PatientItem>> getPatientsByTag(Context context, List<String> tagids) {
        return getPatientsByType(context, 3, tagids);
    }


    /**
     * 获取标签，先返回本地数据，再返回网络数据
     *
     * @param context
     * @return
     */
    public static Observable<List<PatientTagItem>> getTags(final Context context) {
        // Building these observables runs nothing yet; the database and network work starts only
        // on subscribe.
        Observable<List<PatientTagItem>> fromDB = getTagsFromDB(context);
        // The network branch turns server tags into rows for this user, replaces the stored tags,
        // and then adds the two pseudo-tags with their counts.
        Observable<List<PatientTagItem>> fromNet = doctortagslist().flatMap(new Func1<List<PatientTagItemEntity>, Observable<List<PatientTagItem>>>() {
            @Override
            public Observable<List<PatientTagItem>> call(List<PatientTagItemEntity> items) {
                List<PatientTagItem> result = new ArrayList<>(2);
                String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
                if (items != null) {
                    for (PatientTagItemEntity item : items) {
                        result.add(item.convert(userId));
                    }
                    // Clearing before saving makes tags deleted on the server disappear locally as
                    // well. A SQLException is only logged, so the list is still emitted. When
                    // items is null, nothing is stored and only the two pseudo-tags are emitted.
                    try {
                        PatientDBDao.getInstance(context).clearPatientTagList(userId);
                        PatientDBDao.getInstance(context).savePatientTagList(result);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // The counts are read after the save. Both pseudo-tags are inserted at index 0,
                // "未贴标签" first, so "全部" ends up in front of it. The final order is "全部", "未贴标签",
                // then the server tags, which matches getTagsFromDB.
                PatientTagItem patientTagItem = new PatientTagItem();
                patientTagItem.tagname = "未贴标签";
                patientTagItem.type = 1;
                patientTagItem.num = PatientDBDao.getInstance(context).getPatientCountByUserNoTag(userId);
                result.add(0, patientTagItem);

                patientTagItem = new PatientTagItem();
                patientTagItem.tagname = "全部";
                patientTagItem.type = 1;
                patientTagItem.num = PatientDBDao.getInstance(context).getPatientCountByUserAll(userId);
                result.add(0, patientTagItem);

                return Observable.just(result);
            }
        });
        // concat subscribes to fromNet only after fromDB completes, so subscribers see the local
        // list first and the refreshed list second. If fromDB fails, the network list is never
        // requested.
        return Observable.concat(fromDB, fromNet);
    }

    /**
     * 本地获取标签
     *
     * @param context
     * @return
     */
    public static Observable<List<PatientTagItem>> getTagsFromDB(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<PatientTagItem>>() {
            @Override
            public void call(Subscriber<? super List<PatientTagItem>> subscriber) {
                try {
                    String userId = CacheManager.getInstance().getDocMainInfo().getUserid();

                    // The list is built in display order: "全部", "未贴标签", then the stored tags. The
                    // two pseudo-tags are emitted even when no tags are stored.
                    List<PatientTagItem> type1List = new ArrayList<PatientTagItem>(2);
                    PatientTagItem patientTagItem2 = new PatientTagItem();
                    patientTagItem2.tagname = "全部";
                    patientTagItem2.type = 1;
                    patientTagItem2.num = PatientDBDao.getInstance(context).getPatientCountByUserAll(userId);
                    type1List.add(patientTagItem2);

                    PatientTagItem patientTagItem1 = new PatientTagItem();
                    patientTagItem1.tagname = "未贴标签";
                    patientTagItem1.type = 1;
                    patientTagItem1.num = PatientDBDao.getInstance(context).getPatientCountByUserNoTag(userId);
                    type1List.add(patientTagItem1);

                    List<PatientTagItem> list = PatientDBDao.getInstance(context).getTags(userId);
                    if (list != null && list.size() > 0) {
                        type1List.addAll(list);
                    }

                    subscriber.onNext(type1List);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 真正查DB方法
     *
     * @param context
     * @param type    : 1-更新时间，2-最后联系时间 ,3-标签
     * @param tagids  : 标签 ids
     * @return
     */
    private static Observable<List<PatientItem>> getPatientsByType(final Context context, final int type, final List<String> tagids) {
        // No scheduler is applied here, so the query runs on whatever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<List<PatientItem>>() {
            @Override
            public void call(Subscriber<? super List<PatientItem>> subscriber) {
                try {
                    String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
                    List<PatientItem> list = PatientDBDao.getInstance(context).getPatientsByType(type, userId, tagids);
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 查询某一分组下的所有病人  通过标签id
     *
     * @param context
     * @param tagid
     * @return
     */
    public static List<PatientEntity> getPatientsByTagId(Context context, String tagid) {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        List<PatientItem> entities = null;
        try {
            entities = PatientDBDao.getInstance(context).getPatientsByTagId(userId, tagid);
        } catch (SQLException e) {
            e.printStackTrace();
            entities = new ArrayList<>();
        }
        List<PatientEntity> patientEntities = new ArrayList<>();
        for (PatientItem item : entities) {
            patientEntities.add(PatientEntity.convertItem(item));
        }

        return patientEntities;
    }

    /**
     * 查询所有病人
     *
     * @param context
     * @return
     * @throws SQLException
     */
    public static List<PatientEntity> getPatients(Context context) throws SQLException {
        // Unlike getPatientsByTagId, this method lets a SQLException reach the caller.
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        List<PatientItem> entities = PatientDBDao.getInstance(context).getPatients(userId);
        List<PatientEntity> patiens = new ArrayList<>();
        for (PatientItem patientItem : entities) {
            patiens.add(PatientEntity.convertItem(patientItem));
        }
        return patiens;
    }

    public static List<PatientItem> getPatientItems(Context context) throws SQLException {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        // Returns the DAO rows as PatientItem, without converting them to PatientEntity.
        return PatientDBDao.getInstance(context).getPatientsByPinyin(userId);
    }


    /**
     * 从网络获取病人列表
     *
     * @param versioncode
     * @return
     */
    private static Observable<PatientFriends> patientfriendslist(String versioncode) {
        // The version sent here comes from pollPatients, which sends "-1" when this user has never
        // synced.
        Map<String, String> map = new HashMap<>();
        map.put("versioncode", versioncode);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("patientfriendslist", map))
                .map(new MapParseResult<PatientFriends>(PatientFriends.class));
    }

    /**
     * 返回所有标签
     *
     * @return
     */
    private static Observable<List<PatientTagItemEntity>> doctortagslist() {
        // The TypeToken keeps the generic List element type so MapParseResult can parse the reply
        // into a list. A plain class literal would lose that type.
        Type type = new TypeToken<List<PatientTagItemEntity>>() {
        }.getType();
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("doctortagslist")).map(new MapParseResult<List<PatientTagItemEntity>>(type));
    }

    /**
     * 添加标签
     */
    public static Observable<IDEntity> addTag(String tagname) {
        // addTag, sortTag and tagEdit all send the "edittags" action. They differ only in their
        // keys: tagname alone, tagsort alone, or tagid together with tagname.
        Map<String, String> map = new HashMap<>();
        map.put("tagname", tagname);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("edittags", map)).map(new MapParseResult<IDEntity>(IDEntity.class));
    }

    /**
     * 标签排序
     *
     * @param tagsort 标签id的拼接 tagid1,tagid2,…
     * @return
     */
    public static Observable<EmptyEntity> sortTag(String tagsort) {
        // tagsort is the tag ids joined by commas in their new order, for example "3,1,2".
        Map<String, String> map = new HashMap<>();
        map.put("tagsort", tagsort);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("edittags", map)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));

    }

    /**
     * 编辑标签
     *
     * @param tagid
     * @param tagname
     * @return
     */
    public static Observable<EmptyEntity> tagEdit(String tagid, String tagname) {
        Map<String, String> map = new HashMap<>();
        map.put("tagname", tagname);
        map.put("tagid", tagid);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("edittags", map)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));

    }

    /**
     * 删除标签
     *
     * @param tagid
     * @return
     */
    public static Observable<EmptyEntity> removeTag(String tagid) {
        Map<String, String> map = new HashMap<>();
        map.put("tagid", tagid);
        // Removing a tag here touches only the server; the stored tags change on the next getTags
        // network pass.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("removetags", map)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));
    }

    /**
     * 根据关系ID获取病历信息
     *
     * @param relaid 关系ID
     * @return
     */
    public static Observable<PatientMedical> medicalrecord(String relaid) {
        Map<String, String> map = new HashMap<>();
        // medicalrecord and medicalrecordByPatientId use the same "medicalrecord" action; one keys
        // the request by relaid, the other by patientid.
        map.put("relaid", relaid);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("medicalrecord", map)).map(new MapParseResult<PatientMedical>(PatientMedical.class));
    }

    /**
     * 根据病人id获取病历信息
     *
     * @param patientid
     * @return
     */
    public static Observable<PatientMedical> medicalrecordByPatientId(String patientid)
    {
        Map<String, String> map = new HashMap<>();
        map.put("patientid", patientid);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("medicalrecord", map))
                .map(new MapParseResult<PatientMedical>(PatientMedical.class));
    }

    /**
     * 编辑本地病历
     *
     * @param params 病历
     * @return
     */
    public static Observable<EmptyEntity> editmedicalrecord(PatientMedical params) {
        // The two editmedicalrecord overloads share the "editmedicalrecord" action and differ only
        // in the object passed to Request.getParams.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("editmedicalrecord", params)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));

    }

    /**
     * 编辑病程
     *
     * @param params 病程
     * @return
     */
    public static Observable<EmptyEntity> editmedicalrecord(CourseItemEdit params) {
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("editmedicalrecord", params)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));

    }

    /**
     * 返回疾病类型
     *
     * @return
     */
    public static Observable<List<String>> coursetypelist() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("coursetypelist")).map(new MapParseResult<List<String>>(type));
    }

    public static Observable<RidEntity> createmedicalrecord(MedicalRecord medicalRecord) {
        // Creates a record from the given MedicalRecord; the reply is parsed as a RidEntity.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("createmedicalrecord", medicalRecord)).map(new MapParseResult<RidEntity>(RidEntity.class));
    }

    /**
     * Fetches the patient changes since the stored version, saves or removes rows locally, and
     * then broadcasts ACTION_PATIENTS_REFRESH.
     */
    public static void pollPatients(final Context context) {
        // With no cached doctor info, the method returns quietly: no request is sent and no
        // broadcast goes out.
        if (CacheManager.getInstance().getDocMainInfo() == null) {
            return;
        }
        final String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        // "-1" is sent when no version has been stored for this user yet.
        final String versioncode = PrefUtils.getString(context, getVersionCode(userId), "-1");

        Observable<PatientFriends> patientFriendsObservable = patientfriendslist(versioncode);
        patientFriendsObservable.subscribe(new ResonseObserver<PatientFriends>() {
            // The callbacks share one Intent, so the extras set in onNext are what onCompleted
            // broadcasts.
            Intent intent = new Intent(ACTION_PATIENTS_REFRESH);

            @Override
            public void onCompleted() {
                context.sendBroadcast(intent);
            }

            @Override
            public void onNext(PatientFriends res) {
                List<PatientItem> list = res.getPatientList(userId);
                try {
                    // The version advances only when a non-empty list is saved and savePatientList
                    // returns true. For example, with "-1" stored, a reply of 5 patients and
                    // version "17", and a successful save, "17" is stored and NEED_REFRESH becomes
                    // true. An empty list leaves the stored version unchanged, so the next poll
                    // sends the same one.
                    if (list != null && list.size() > 0 && PatientDBDao.getInstance(context).savePatientList(list)) {
                        PrefUtils.putString(context, getVersionCode(userId), res.getVersioncode());
                        intent.putExtra(NEED_REFRESH, true);
                    } else {
                        intent.putExtra(NEED_REFRESH, false);
                    }
                } catch (SQLException e) {
                    // After a SQLException neither the version nor the flag is written here. The
                    // removals below still run.
                    e.printStackTrace();
                }

                // Removals are applied whatever the save result was, and they set NEED_REFRESH
                // to true.
                if (res.getRemoveids() != null && res.getRemoveids().size() > 0) {
                    PatientDBDao.getInstance(context).deletePatientByRelaId(userId, res.getRemoveids());
                    intent.putExtra(NEED_REFRESH, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // RxJava does not call onCompleted after onError, so this observer sends no
                // broadcast when the request fails.
                super.onError(e);
                intent.putExtra(NEED_REFRESH, false);
            }
        });


    }

    private static String getVersionCode(String userId) {
        return VERSION_CODE + userId;
    }

    /**
     * Returns an empty list both when nothing matches and when the query fails. Each row is
     * converted with convert on a new PatientEntity.
     */
    public static List<PatientEntity> patientQueryByName(Context context, String name) {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        List<PatientEntity> result = new ArrayList<>();
        try {
            List<PatientItem> list = PatientDBDao.getInstance(context).patientQueryByName(name, userId);
            if (list != null && list.size() > 0) {
                for (PatientItem item : list) {
                    PatientEntity patientEntity = new PatientEntity();
                    patientEntity.convert(item);
                    result.add(patientEntity);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Runs the same name query as patientQueryByName but returns the raw rows. A failure yields an
     * empty list.
     */
    public static List<PatientItem> patientQueryByName2(Context context, String name) {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        List<PatientItem> list;
        try {
            list = PatientDBDao.getInstance(context).patientQueryByName(name, userId);
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    public static void deletePatientByRelaId(Context context, String relaId) {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        // Wraps the single id in a one-element list so the same batch delete used by pollPatients
        // can handle it.
        PatientDBDao.getInstance(context).deletePatientByRelaId(userId, Arrays.asList(relaId));
    }

    public static void deletePatientByTagId(Context context, String relaid, List<String> tagids) {
        String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
        // Hands the relation id and tag ids to the DAO under the current user.
        PatientDBDao.getInstance(context).deletePatientByTagId(userId, relaid, tagids);
    }

    /**
     * 删除 new prompt
     *
     * @param context
     * @return
     */
    public static Observable<Integer> clearPatientNewStatus(final Context context) {
        // Emits the count that PatientDBDao.clearPatientNewStatus returns for this user, then
        // completes.
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                String userId = CacheManager.getInstance().getDocMainInfo().getUserid();
                int raw = PatientDBDao.getInstance(context).clearPatientNewStatus(userId);
                subscriber.onNext(raw);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Sends the "removecourse" action with both the relation id and the course id.
     */
    public static Observable<EmptyEntity> removecourse(String relaid, String courseid) {
        Map<String, String> map = new HashMap<>();
        map.put("relaid", relaid);
        map.put("courseid", courseid);
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("removecourse", map)).map(new MapParseResult<EmptyEntity>(EmptyEntity.class));
    }

    /**
     * 会诊模块：患者的诊断史列表
     */
    public static Observable<List<com.norrivia.consulation.entities.PatientHistory>> medicalrecordlist(String patientid) {
        Map<String, String> map = new HashMap<>();
        map.put("patientid", patientid);
        Type type = new TypeToken<List<com.norrivia.consulation.entities.PatientHistory>>() {
        }.getType();
        // Unlike most network calls in this class, this one already subscribes on the IO scheduler
        // and delivers on the Android main thread.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("medicalrecordlist", map))
                .map(new MapParseResult<List<com.norrivia.consulation.entities.PatientHistory>>(type))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 会诊模块：患者的基本资料与完成度
     */
    public static Observable<com.norrivia.consulation.entities.Patient> getpatientbyid(String patientid) {
        Map<String, String> map = new HashMap<>();
        map.put("patientid", patientid);
        // Threading is applied the same way as in medicalrecordlist, so callers can subscribe
        // directly from UI code.
        return ApiProvides.getNorriviaApi().duserv2(Request.getParams("getpatientbyid", map))
                .map(new MapParseResult<com.norrivia.consulation.entities.Patient>(com.norrivia.consulation.entities.Patient.class))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
