package com.peldenia.dt.api;

import com.norrivia.Norrivia;
import com.norrivia.http.ApiException;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.norrivia.http.Response;
import com.peldenia.dt.BackendRule.Observer;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.UserTokenEntity;
import com.peldenia.dt.utils.MD5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import static com.peldenia.dt.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log in and register against the backend stand-in, as LoginActivity and NewRegisterActivity call them. */
@RunWith(RobolectricTestRunner.class)
public class LoginDaoTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /** The SMS path, which NorriviaApi does not declare (the screens reach it through httpPost). */
    interface SmsApi {
        @POST("app/sms")
        @FormUrlEncoded
        Observable<Response> sms(@FieldMap Map<String, String> map);
    }

    @Test
    public void registerAcceptsOnlyTheSmsCodeTheServerSent() {
        String code = requestRegisterCode("13800000001");
        String wrong = code.equals("000000") ? "111111" : "000000";

        Observer<UserTokenEntity> refused = await(register("13800000001", wrong, "secret1"));
        assertTrue(refused.error instanceof ApiException);
        assertEquals("验证码不正确", refused.error.getMessage());

        Observer<UserTokenEntity> registered = await(register("13800000001", code, "secret1"));
        assertNotNull(registered.value.getToken());
    }

    @Test
    public void logInChecksTheMd5PasswordOfTheRegisteredPhone() {
        String phone = "13800000002";
        await(register(phone, requestRegisterCode(phone), "secret2"));
        LLyTokenManager.getInstance().clearUserToken();

        Observer<Integer> refused = await(LoginDao.login(BaseApplication.getInstance(), phone, MD5Util.MD5("wrong22")));
        assertEquals("手机号或密码错误", refused.error.getMessage());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        Observer<Integer> loggedIn = await(LoginDao.login(BaseApplication.getInstance(), phone, MD5Util.MD5("secret2")));
        assertEquals(Integer.valueOf(1), loggedIn.value);
        assertEquals(phone, CacheManager.getInstance().getDocMainInfo().getUid());
        assertEquals("0", CacheManager.getInstance().getDocMainInfo().getIsregister());
        assertEquals(CacheManager.getInstance().getLoginUser().getToken(), LLyTokenManager.getInstance().getUserToken().getToken());
    }

    /** Asks for a register code and returns the one the stand-in logged. */
    private static String requestRegisterCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", phone);
        params.put("type", "register");
        params.put("ctype", "doctor");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Observer<Object> sent = await(Norrivia.getInstance().providesNorriviaApi(Config.getServerBaseUrl(), SmsApi.class)
                    .sms(Request.getParams("smsvalidator", params)).map(new MapParseResult<Object>(Object.class)));
            assertEquals(null, sent.error);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile(phone + " register code: (\\d{6})").matcher(log.toString());
        assertTrue(log.toString(), code.find());
        return code.group(1);
    }

    private static Observable<UserTokenEntity> register(String phone, String vcode, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", phone);
        params.put("vcode", vcode);
        params.put("pwd", MD5Util.MD5(pwd).toUpperCase());
        params.put("ctype", "a");
        return ApiProvides.getNorriviaApi().duser(Request.getParams("dregisterpwd", params))
                .map(new MapParseResult<UserTokenEntity>(UserTokenEntity.class));
    }
}
