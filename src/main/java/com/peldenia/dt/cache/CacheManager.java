/*
 * Gives one lazily created shared entry point to the app's caches. Login user and doctor info
 * calls go to UserCacheImpl, and clearing also empties DoctorUpComingCacheImp. It keeps no state
 * of its own beyond the singleton.
 */
package com.peldenia.dt.cache;

import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.UserEntity;

public class CacheManager  {
    private static final String TAG = CacheManager.class.getSimpleName();

    private static CacheManager instance;

    public static CacheManager getInstance() {
        if(instance == null){
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        initCache();
    }

    /**
     * 初始化缓存类型
     */
    private void initCache() {
    }


    /**
     * 清除缓存
     * @param isClear 是否清除用户数据 false不清除用户数据
     */
    public void clearCache(boolean isClear) {
        // User data is cleared first, then the upcoming lists; with isClear false the stored user
        // and doctor info stay in preferences.
        clearUser(isClear);
        clearDoctorUp();
    }
    public void setLoginUser(UserEntity user) {
        UserCacheImpl.getInstance().setLoginUser(user);
    }

    public UserEntity getLoginUser() {
        return UserCacheImpl.getInstance().getLoginUser();
    }

    /**
     * Returns "-1" when no user is in memory or in preferences.
     */
    public String getLoginUserId(){
        return UserCacheImpl.getInstance().getLoginUser() != null ? UserCacheImpl.getInstance().getLoginUser().getUserid() : "-1";
    }

    public void clearUser(boolean isClear){
        UserCacheImpl.clear(isClear);
    }

    public void clearDoctorUp(){
        DoctorUpComingCacheImp.getInstance().clearAll();
    }

    public void setDocMainInfo(DocMainInfoEntity obj,String token) {
        // The doctor info is stored first. A login user built from it and the token then replaces
        // the current user, so both are written to preferences together.
        UserCacheImpl.getInstance().setDocMainInfo(obj);
        setLoginUser(UserEntity.covert(obj, token));
    }

    public DocMainInfoEntity getDocMainInfo() {
        return UserCacheImpl.getInstance().getDocMainInfo();
    }
}
