/*
 * Exposes the logged-in user held by CacheManager through an eagerly created singleton. getAccount
 * reads the cache on each call and wraps the user in a new Account, so a login or logout shows up
 * on the next call. An Account already held keeps the user it was made with.
 */
package com.norrivia.base.account;

import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.UserEntity;

/**
 * 当前登录医生的账号（取自登录时缓存的用户）
 */
public class AccountHelper {
    private static final AccountHelper INSTANCE = new AccountHelper();
    private final AccountManager accountManager = new AccountManager();

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public static class AccountManager {
        public Account getAccount() {
            return new Account(CacheManager.getInstance().getLoginUser());
        }
    }

    public static class Account {
        private final UserEntity user;

        Account(UserEntity user) {
            this.user = user;
        }

        /**
         * With no cached user every getter returns an empty string rather than null.
         */
        public String getId() {
            return user == null ? "" : user.getUserid();
        }

        public String getName() {
            return user == null ? "" : user.getName();
        }

        public String getAvatar() {
            return user == null ? "" : user.getHeadphoto();
        }
    }
}
