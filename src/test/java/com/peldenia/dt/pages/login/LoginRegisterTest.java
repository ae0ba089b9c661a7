package com.peldenia.dt.pages.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.entities.Department;
import com.peldenia.dt.entities.Hospital;
import com.peldenia.dt.entities.ProfessionalTitle;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.register.DepartmentActivity;
import com.peldenia.dt.pages.register.HospitalSelectActivity;
import com.peldenia.dt.pages.register.NewRegisterActivity;
import com.peldenia.dt.pages.register.NewRegisterSuccessActivity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.provider.SessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and complete the profile through the screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    private BackendServer server;
    private ImServer im;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty("url_api", "http://127.0.0.1:" + server.start(0) + "/");
        ApiProvides.reNorriviaApi();
        im = new ImServer();
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        IMChatManager.getInstance().logout();
        im.stop();
        server.stop();
        System.clearProperty("url_api");
        System.clearProperty("im_port");
    }

    /** An account the stand-in holds, its profile complete or not. */
    private BackendServer.Account account(String phone, String pwd, boolean complete) {
        BackendServer.Account account = server.newAccount(phone, MD5Util.MD5(pwd));
        JsonObject profile = account.profile;
        profile.addProperty("uid", phone);
        profile.addProperty("userid", account.userid);
        profile.addProperty("doctornum", "D1");
        profile.addProperty("status", "1");
        profile.addProperty("isregister", complete ? "1" : "0");
        if (complete) {
            profile.addProperty("name", "王医生");
        }
        return account;
    }

    @Test
    public void logInOpensMainActivity() {
        account("13900000001", "secret1", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "13900000001");
        type(login, R.id.login_pwd_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void logInRefusesEmptyPhoneAndWrongPassword() {
        account("13900000002", "secret2", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_account_edit, "13900000002");
        type(login, R.id.login_pwd_edit, "wrong22");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(login, R.id.login_pwd_edit));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInWithIncompleteProfileOpensProfileCompletion() {
        account("13900000003", "secret3", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "13900000003");
        type(login, R.id.login_pwd_edit, "secret3");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(NewRegisterSuccessActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void registerWithTheSmsCodeOpensProfileCompletion() {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        register.findViewById(R.id.agreement).performClick();
        assertEquals(RegistMZXYActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        type(register, R.id.phone_number, "13900000004");
        String code = sentCode(register, "13900000004");
        type(register, R.id.code_number, code.equals("000000") ? "111111" : "000000");
        await(() -> "验证码不正确".equals(text(register, R.id.register_code_tip)));

        type(register, R.id.code_number, code);
        await(() -> register.findViewById(R.id.register_code_tip).getVisibility() == View.GONE);
        type(register, R.id.pass_word, "secret4");
        register.findViewById(R.id.register_choose).performClick();
        register.findViewById(R.id.register).performClick();
        assertEquals(NewRegisterSuccessActivity.class.getName(), awaitStarted(register).getComponent().getClassName());
        assertEquals(MD5Util.MD5("secret4").toUpperCase(), server.accounts.get("13900000004").pwd);
    }

    /** Clicks "get code" and returns the code the stand-in logged. */
    private String sentCode(Activity register, String phone) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            register.findViewById(R.id.get_code).performClick();
            await(() -> log.toString().contains(phone));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile(phone + " register code: (\\d{6})").matcher(log.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    private static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
