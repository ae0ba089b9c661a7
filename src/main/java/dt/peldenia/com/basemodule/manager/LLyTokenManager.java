/*
 * Process-wide holder of the current login. It caches a UserToken in memory and persists its
 * fields to preferences under two keys. getUserToken loads from preferences on first use and
 * returns null while logged out. Writes update the cache first and then both keys, and clearing
 * removes both. TokenMannger reads and writes through this class.
 */
package dt.peldenia.com.basemodule.manager;

import android.content.Context;
import android.text.TextUtils;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.entity.UserToken;
import dt.peldenia.com.basemodule.util.PrefUtils;

/**
 * 当前用户的登录凭证，保存在 sp_token / sp_phone 中
 */
public class LLyTokenManager {
    private static final String KEY_TOKEN = "sp_token";
    private static final String KEY_PHONE = "sp_phone";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static LLyTokenManager instance;
    /**
     * In-memory copy. Null means either logged out or not yet loaded from preferences.
     */
    private UserToken userToken;

    public static synchronized LLyTokenManager getInstance() {
        if (instance == null) {
            instance = new LLyTokenManager();
        }
        return instance;
    }

    /** 未登录时为 null */
    public synchronized UserToken getUserToken() {
        // Skips loading while BaseApplication.onCreate has not run, and keeps returning the cached
        // value once loaded.
        if (userToken == null && BaseApplication.getInstance() != null) {
            String token = PrefUtils.getString(BaseApplication.getInstance(), KEY_TOKEN);
            // An empty stored token counts as logged out, so the cache stays null and the next
            // call tries loading again.
            if (!TextUtils.isEmpty(token)) {
                userToken = new UserToken(token, PrefUtils.getString(BaseApplication.getInstance(), KEY_PHONE));
            }
        }
        return userToken;
    }

    public void setUserToken(UserToken userToken) {
        // Uses the application instance as the context; the argument must be non-null.
        setUserToken(BaseApplication.getInstance(), userToken.getToken(), userToken.getPhone());
    }

    public synchronized void setUserToken(Context context, String token, String phone) {
        // The cache is replaced before the preferences, and both keys are always written, so a
        // null phone is stored as well.
        userToken = new UserToken(token, phone);
        PrefUtils.putString(context, KEY_TOKEN, token);
        PrefUtils.putString(context, KEY_PHONE, phone);
    }

    public synchronized void clearUserToken() {
        userToken = null;
        // The cache is cleared even without an application instance; the stored keys are removed
        // only when one exists.
        if (BaseApplication.getInstance() != null) {
            PrefUtils.remove(BaseApplication.getInstance(), KEY_TOKEN);
            PrefUtils.remove(BaseApplication.getInstance(), KEY_PHONE);
        }
    }
}
