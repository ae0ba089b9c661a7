/*
 * Caches the server's service description texts in shared preferences and reads them back. saves
 * stores each incoming word under a preference key chosen by its message code, and each getter
 * returns the stored text for one key. When that text is empty, the getter asks SyncService to
 * poll the words again but still returns the empty value. The caller therefore sees the text only
 * on a later call, after the poll has saved it.
 */
package com.peldenia.dt.api;

import android.content.Context;
import android.text.TextUtils;

import com.peldenia.dt.entities.OrderServiceWord;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.List;

public class TipsDao {
    /**
     * These are the preference keys for the cached texts. saves writes them and the matching
     * getters read them, so both sides must use the same constant.
     */
    public static final String SERVICE_GUIDANCE = "WORD_GUIDANCE";
    public static final String SERVICE_SPECIALTY = "WORD_SPECIALTY";
    public static final String SERVICE_PHONE = "WORD_PHONE";
    public static final String SERVICE_TEAM = "WORD_TEAMSERVICE";
    public static final String SERVICE_VISIT = "WORD_Visit";
    public static final String SERVICE_FREE_CLINIC = "WORD_SERVICE_FREE_CLINIC";
    public static final String SERVICE_ONLINE_CLINIC = "WORD_SERVICE_ONLINE_CLINIC";

    public static String getServiceGuidance(Context mContext) {
        String serviceGuidanceWord = PrefUtils.getString(mContext, SERVICE_GUIDANCE);
        // The poll is started without waiting for it, so this call still returns the null or empty
        // value, and callers need to handle that.
        if (TextUtils.isEmpty(serviceGuidanceWord)) {
            SyncService.pollWord(mContext);
        }
        return serviceGuidanceWord;
    }

    public static String getServiceSpecialty(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_SPECIALTY);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }

    public static String getServicePhone(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_PHONE);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }
    public static String getServiceTeam(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_TEAM);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }
    public static String getServiceVisit(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_VISIT);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }
    public static String getServiceFreeClinic(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_FREE_CLINIC);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }
    public static String getServiceOnlineClinic(Context mContext) {
        String word = PrefUtils.getString(mContext, SERVICE_ONLINE_CLINIC);
        if (TextUtils.isEmpty(word)) {
            SyncService.pollWord(mContext);
        }
        return word;
    }

    public static void saves(Context mContext, List<OrderServiceWord> obj) {
        if (obj == null) {
            // A null list is only recorded through CountUtil and nothing is written, so any
            // previously cached texts stay in place.
            CountUtil.getInstance().OnEventCount(mContext, "TipsDao NULL");
            return;
        }
        for (OrderServiceWord serviceWord : obj) {
            // Codes map as follows: 1 specialty, 2 phone, 3 guidance, 4 team, 5 visit, 6 free
            // clinic, 7 online clinic. Any other code matches no case and is skipped. If two
            // entries share a code, the later one in the list overwrites the earlier one, because
            // both write the same key.
            switch (serviceWord.getMsgcode()) {
                case "1":
                    PrefUtils.putString(mContext, SERVICE_SPECIALTY, serviceWord.getMsg());
                    break;
                case "2":
                    PrefUtils.putString(mContext, SERVICE_PHONE, serviceWord.getMsg());
                    break;
                case "3":
                    PrefUtils.putString(mContext, SERVICE_GUIDANCE, serviceWord.getMsg());
                    break;
                case "4":
                    PrefUtils.putString(mContext, SERVICE_TEAM, serviceWord.getMsg());
                    break;
                case "5":
                    PrefUtils.putString(mContext, SERVICE_VISIT, serviceWord.getMsg());
                    break;
                case "6":
                    PrefUtils.putString(mContext, SERVICE_FREE_CLINIC, serviceWord.getMsg());
                    break;
                case "7":
                    PrefUtils.putString(mContext, SERVICE_ONLINE_CLINIC, serviceWord.getMsg());
                    break;
            }
        }
    }

    public static boolean haveTips(Context context) {
        // Returns true when no guidance text is cached yet, and in that case the call also starts
        // a poll through getServiceGuidance.
        return TextUtils.isEmpty(TipsDao.getServiceGuidance(context));
    }
}
