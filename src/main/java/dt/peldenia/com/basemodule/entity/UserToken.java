/*
 * Immutable pair of login token and phone number; the phone may be null when none was stored.
 */
package dt.peldenia.com.basemodule.entity;

/**
 * 登录凭证：token 与手机号
 */
public class UserToken {
    private final String token;
    private final String phone;

    public UserToken(String token, String phone) {
        this.token = token;
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
