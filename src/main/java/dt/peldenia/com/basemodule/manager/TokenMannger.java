/*
 * Second entry point to the login state, backed by LLyTokenManager so both classes see the same
 * token and phone. While there is no token, a phone set here is held in memory and reported by
 * getPhone. setToken saves it together with the new token. reset clears both the held phone and
 * the stored login.
 */
package dt.peldenia.com.basemodule.manager;

import android.content.Context;

import dt.peldenia.com.basemodule.entity.UserToken;

/**
 * 登录凭证的另一入口，与 LLyTokenManager 共用同一份数据
 */
public class TokenMannger {
    private static TokenMannger instance;
    private final Context context;
    /**
     * Phone kept while no token exists; it is used by getPhone and carried into storage by
     * setToken.
     */
    private String pendingPhone;

    private TokenMannger(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TokenMannger getInstance(Context context) {
        if (instance == null) {
            instance = new TokenMannger(context);
        }
        return instance;
    }

    public String getToken() {
        UserToken userToken = LLyTokenManager.getInstance().getUserToken();
        return userToken == null ? null : userToken.getToken();
    }

    public String getPhone() {
        UserToken userToken = LLyTokenManager.getInstance().getUserToken();
        // Falls back to the held phone while logged out.
        return userToken == null ? pendingPhone : userToken.getPhone();
    }

    public void setToken(String token) {
        // Saves the token with the current phone. After setPhone("P") while logged out,
        // setToken("T") stores T and P together.
        LLyTokenManager.getInstance().setUserToken(context, token, getPhone());
    }

    public void setPhone(String phone) {
        String token = getToken();
        // Nothing can be stored without a token, so the phone waits in memory.
        if (token == null) {
            pendingPhone = phone;
            return;
        }
        LLyTokenManager.getInstance().setUserToken(context, token, phone);
    }

    public void reset() {
        pendingPhone = null;
        LLyTokenManager.getInstance().clearUserToken();
    }
}
