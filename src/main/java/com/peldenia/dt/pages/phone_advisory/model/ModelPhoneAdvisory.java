/*
 * Fetches the doctor's pending phone consultations and merges the three call-type lists into one.
 * It sorts them newest first and enriches each item before handing the list to the presenter. The
 * request runs on an IO thread and its callbacks on the main thread, so the presenter is always
 * called on the UI thread. setCurrentTime must run before dealWithListData, because the shared
 * currentTime field is the reference for every remaining-time calculation. Each item is also
 * matched to its IM session, which supplies the last message summary, time and unread count.
 */
package com.peldenia.dt.pages.phone_advisory.model;

import android.text.TextUtils;

import dt.peldenia.com.basemodule.util.LogDebug;
import com.norrivia.base.api.ResonseObserver;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.phone_advisory.presenter.IPresenterPhoneAdvisory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 电话咨询列表 model
 */
@Deprecated
public class ModelPhoneAdvisory implements IModelPhoneAdvisory {

    /**
     * A single instance is reused for every sort; it keeps no state of its own.
     */
    private final TimeDescOrderComparator timeDescOrderComparator;
    private IPresenterPhoneAdvisory persenterPhoneAdvisory;
    /**
     * The server's time string in yyyy-MM-dd HH:mm:ss, or local time in the same format when the
     * server sends none; it is null until the first response arrives.
     */
    private String currentTime;

    public ModelPhoneAdvisory(IPresenterPhoneAdvisory persenterPhoneAdvisory) {
        super();
        this.persenterPhoneAdvisory = persenterPhoneAdvisory;
        timeDescOrderComparator = new TimeDescOrderComparator();
    }

    @Override
    public Subscription loadData() {
        // The caller keeps the returned Subscription to cancel the request. onCompleted reports
        // loadComplete, and onError reports loadError after the base observer's own handling.
        Subscription subscription = OrderDao.dtodoservicelist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<PatientMessageEntity>() {
                    @Override
                    public void onCompleted() {
                        persenterPhoneAdvisory.loadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        persenterPhoneAdvisory.loadError();
                    }

                    @Override
                    public void onNext(PatientMessageEntity patientMessageEntity) {

                        // 保存当前时间
                        setCurrentTime(patientMessageEntity);

                        //获取列表数据
                        ArrayList<PatientMessageItemEntity> rlphonelist = (ArrayList<PatientMessageItemEntity>) patientMessageEntity.getRlphonelist();
                        // Each getter's result is cast to ArrayList, so it must be an ArrayList or
                        // null.
                        ArrayList<PatientMessageItemEntity> oncalllist = (ArrayList<PatientMessageItemEntity>) patientMessageEntity.getOncalllist();
                        ArrayList<PatientMessageItemEntity> reservationcalllist = (ArrayList<PatientMessageItemEntity>) patientMessageEntity.getReservationcalllist();
                        //把集合合三为一
                        ArrayList<PatientMessageItemEntity> lists = new ArrayList<PatientMessageItemEntity>();
                        // Null lists are skipped, and the order of concatenation does not matter
                        // because the merged list is sorted afterwards.
                        if (rlphonelist != null) {
                            lists.addAll(rlphonelist);
                        }
                        if (oncalllist != null) {
                            lists.addAll(oncalllist);
                        }
                        if (reservationcalllist != null) {
                            lists.addAll(reservationcalllist);
                        }
                        // The help view appears when all three lists are null or empty, and
                        // setData is not called in that case.
                        if (lists.size() <= 0) {
                            persenterPhoneAdvisory.showHelpView();
                        } else {
                            //隐藏帮助视图
                            persenterPhoneAdvisory.hideHelpView();

                            //按降序排列
                            Collections.sort(lists, timeDescOrderComparator);
                            //处理数据，加上些属性
                            dealWithListData(lists);
                            // setData receives the list already sorted and enriched.
                            persenterPhoneAdvisory.setData(lists);
                        }

                    }
                });
        return subscription;

    }

    @Override
    public void setCurrentTime(PatientMessageEntity patientMessageEntity) {
        // When the server sends a time, remaining time is measured against it rather than the
        // device clock.
        if (patientMessageEntity.getCurrenttime() != null) {
            currentTime = patientMessageEntity.getCurrenttime();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long now = Calendar.getInstance().getTimeInMillis();
            //保存时间
            currentTime = sdf.format(new Date(now));
        }
    }

    @Override
    public void dealWithListData(ArrayList<PatientMessageItemEntity> list) {
        for (final PatientMessageItemEntity entity : list) {
            //计算服务剩余时间
            if ("followupnopackage".equals(entity.getCatalogcode())) {
                entity.setServiceTimeLeft("");
            } else {
                if (!TextUtils.isEmpty(entity.getIntendtime())) {
                    // IMDateUtil computes the remaining time from currentTime, converted to a
                    // timestamp, and intendtime, converted to a date.
                    entity.setServiceTimeLeft(IMDateUtil.getServiceTimeLeft(IMDateUtil.getTimeStamp(currentTime), IMDateUtil.TimeStamp2Date(entity.getIntendtime())));
                }
            }
            //设置最后一条消息摘要
            String sessionId = entity.getAgentid() + "&" + entity.getServicedetailid();

            // 从 IM 获取会话
            SessionEntity sessionEntity = IMMessageManager.getInstance().obtainSessionMessage(sessionId);
            // The session id is agentid, "&", then the service-detail id; agent 12 and detail 34
            // give "12&34". The adapter's highlight colour depends on the summary and unread count
            // set here.
            entity.setLastChatInfo(sessionEntity.getLastMessageOverview().toString());
            entity.setLastChatTime(IMDateUtil.getChatTime(sessionEntity.getTime()));
            entity.setLastChatTimestamp(sessionEntity.getTime());
            entity.setUnreadNumber(sessionEntity.getUnreadMessageCount());
        }
    }

    /**
     * Orders by starttime, newest first. For starts of 10:00 and 09:00, compareTo gives 1, which
     * is negated to -1, so the later item sorts first. A new formatter is created on every compare
     * call.
     */
    private class TimeDescOrderComparator implements Comparator<PatientMessageItemEntity> {
        @Override
        public int compare(PatientMessageItemEntity lhs, PatientMessageItemEntity rhs) {
            int flag = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date ldate = sdf.parse(lhs.getStarttime());
                Date rdate = sdf.parse(rhs.getStarttime());
                flag = -ldate.compareTo(rdate);
            } catch (ParseException e) {
                // If either starttime fails to parse, the pair counts as equal (0) and sorting
                // continues.
                LogDebug.e(e.getMessage());
            }
            return flag;
        }
    }
}
