/*
 * Keeps the stored login session in step across several holders: TokenMannger, LLyTokenManager,
 * the DTApplication token, preferences, caches, local tables and IM state. login and
 * setLoginInfo/setLoginInfoNew write the token; the logout and killoff variants each clear a
 * different subset. The no-argument logout clears API data, releases the application and logs out
 * of IM. killoffClear does the same without releasing the application, and killoff only releases
 * it. The boolean variants clear login info and caches but leave IM logged in.
 */
package com.peldenia.dt.pages.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.IMNotificationManager;
import com.torbevio.im.IMPushClient;
import com.torbevio.im.IMUnreadMessageManager;
import com.torbevio.im.provider.SessionProvider;
import com.peldenia.dt.DTApplication;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.ProfileCacheDao;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.UserTokenEntity;

import dt.peldenia.com.basemodule.entity.UserToken;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.manager.TokenMannger;
import dt.peldenia.com.basemodule.util.PrefUtils;

public class LoginHelper {
    private Context mContext;

    public LoginHelper(Context context, String filename) {
        mContext = context;
    }

    public LoginHelper(Context context) {
        mContext = context;
    }


    /**
     * 登录
     */
    public void login(String token, String phone) {
        // Stores the token and phone in both TokenMannger and LLyTokenManager, so code reading
        // either manager sees the same session.
        TokenMannger manager = TokenMannger.getInstance(mContext);
        manager.setToken(token);
        manager.setPhone(phone);

        LLyTokenManager.getInstance().setUserToken(mContext, token, phone);
    }


    /**
     * 注销处理
     */
    public void logout() {
        // Order matters: tokens, local tables and caches are cleared first, then the application
        // is released, and IM is logged out last after its unread messages, notifications and push
        // alias are cleared.
        releaseApiData();
        DTApplication.getInstance().release();
        logoutIM();
    }

    /**
     * 杀掉app
     */
    public void killoffClear() {
        // Clears the same API data and IM state as logout, but does not call
        // DTApplication.release.
        releaseApiData();
        logoutIM();
    }

    /**
     * 仅仅杀掉app
     */
    public void killoff() {
        // Only releases the application; tokens, caches, tables and IM state are left in place.
        DTApplication.getInstance().release();
    }

    /**
     * 释放IM相关的数据
     */
    private void logoutIM() {
        IMUnreadMessageManager.getInstance().clearMessage();
        IMNotificationManager.getInstances(mContext).cancelAll();
        IMPushClient.cancleAlias(mContext);
        IMChatManager.getInstance().logout();
    }

    /**
     * 释放API相关的数据
     */
    private void releaseApiData() {
        // 清除用户token,
        LLyTokenManager.getInstance().clearUserToken();
        TokenMannger.getInstance(mContext).reset();
        clearPatient();
        clearSession();
        CacheManager.getInstance().clearCache(true);
        ProfileCacheDao.clear(mContext);
    }

    /**
     * 清除医生好友数据
     */
    private void clearPatient() {
        OrmDBHelper ormDBHelper = OrmDBHelper.getHelper(mContext);
        ormDBHelper.clearDoctorFriends();
    }

    /**
     * 清除所有关于session数据
     */
    private void clearSession() {
        SessionProvider sessionProvider = new SessionProvider();
        // Calls delete on a newly created provider instance directly rather than through a
        // ContentResolver, passing no selection and no arguments.
        sessionProvider.delete(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI, null, null);
    }

    /**
     * Unlike the no-argument logout, this keeps the local patient and session tables and does not
     * log out of IM. isClearMor is passed to both clearLoginInfo and clearCache.
     */
    public void logout(boolean isClearMor) {
        //清除数据
        //1.清除登录信息
        clearLoginInfo(isClearMor);
        //2.清楚数据缓存
        CacheManager.getInstance().clearCache(isClearMor);
        //3.清楚IM未读信息
        IMUnreadMessageManager.getInstance().clearMessage();
        DTApplication.getInstance().release();
    }

    /**
     * Uses clearLoginInfoPWD, so the sp_phone and sp_token preference entries and sp_uid are left
     * in place; at most sp_password is removed.
     */
    public void killoff(boolean isClearMor) {
        //清除数据
        //1.清除登录信息
        clearLoginInfoPWD(isClearMor);
        //2.清楚数据缓存
        CacheManager.getInstance().clearCache(isClearMor);
        //3.清楚IM未读信息
        IMUnreadMessageManager.getInstance().clearMessage();
        DTApplication.getInstance().release();
    }

    /**
     * 设置登录信息
     *
     * @param userEntity
     */
    public void setLoginInfo(UserEntity userEntity) {
        // Updates the cached user, the application token, the sp_phone/sp_token preferences and
        // LLyTokenManager in turn, so all of them hold the same UserToken.
        CacheManager.getInstance().setLoginUser(userEntity);
        UserToken userToken = new UserToken(userEntity.getToken(), userEntity.getUid());
        DTApplication dtApplication = (DTApplication) mContext.getApplicationContext();
        dtApplication.setUserToken(userToken);
        //保存登录信息phone和token
        if (mContext != null) {
            PrefUtils.putString(mContext, "sp_phone", userToken.getPhone());
            PrefUtils.putString(mContext, "sp_token", userToken.getToken());
        }

        LLyTokenManager.getInstance().setUserToken(userToken);
    }

    /**
     * 设置登录信息
     *
     * @param userEntity
     */
    public void setLoginInfoNew(UserTokenEntity userEntity, String uid) {

        // Same storage steps as setLoginInfo, except that CacheManager's login user is not updated
        // and the uid comes from the caller instead of the entity.
        UserToken userToken = new UserToken(userEntity.getToken(), uid);
        DTApplication dtApplication = (DTApplication) mContext.getApplicationContext();
        dtApplication.setUserToken(userToken);
        //保存登录信息phone和token
        if (mContext != null) {
            PrefUtils.putString(mContext, "sp_phone", userToken.getPhone());
            PrefUtils.putString(mContext, "sp_token", userToken.getToken());
        }

        LLyTokenManager.getInstance().setUserToken(userToken);
    }

    /**
     * 清除登录信息
     *
     * @param isClearMor 是否清除密码和id
     */
    public void clearLoginInfo(boolean isClearMor) {
        DTApplication dtApplication = (DTApplication) mContext.getApplicationContext();
        dtApplication.setUserToken(null);
        //清空token
        if (mContext != null) {
            // These entries are overwritten with a fixed value instead of being removed, unlike
            // sp_uid and sp_password below.
            PrefUtils.putString(mContext, "sp_phone", "1");
            PrefUtils.putString(mContext, "sp_token", "1");
        }
        LLyTokenManager.getInstance().clearUserToken();
        // With isClearMor set, sp_uid and sp_password are also removed from the default
        // SharedPreferences; with false, both are kept.
        if (isClearMor) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            sp.edit().remove("sp_uid")
                    .remove("sp_password").apply();
        }
    }

    public void clearLoginInfoPWD(boolean isClearMor) {
        DTApplication dtApplication = (DTApplication) mContext.getApplicationContext();
        dtApplication.setUserToken(null);
        LLyTokenManager.getInstance().clearUserToken();
        if (isClearMor) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            sp.edit().remove("sp_password").apply();
        }
    }
}
