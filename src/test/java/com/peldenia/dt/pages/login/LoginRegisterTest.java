/*
 * Tests log-in, registration, password reset, profile completion and certification through the
 * real screens, against a BackendServer from BackendRule and an ImServer started for each test.
 * setUp points system properties at both servers before any screen is built. tearDown logs out of
 * the IM manager, stops the server and clears those properties. account seeds a server-side
 * account. A test then either builds one activity and polls with waitUntil, because requests
 * answer asynchronously, or walks the app from launch with Screens. sentCode reads the SMS code
 * that the backend prints to System.out.
 */
package com.peldenia.dt.pages.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.R;
import com.peldenia.dt.Screens;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.register.NewRegisterActivity;
import com.peldenia.dt.pages.register.NewRegisterSuccessActivity;
import com.peldenia.dt.pages.register.RegisterSuccessActivity;
import com.peldenia.dt.pages.userspace.SettingSetPassWordShow;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.provider.SessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and complete the profile through the screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    /**
     * An instance rule, so JUnit creates one for every test method; its server is copied into the
     * field in setUp.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    private BackendServer server;
    private ImServer im;

    @Before
    public void setUp() throws Exception {
        server = backend.server;
        // Uses the url_api value already set when setUp runs, which works because rules run before
        // @Before methods, so file URLs point under the same server's files/ path.
        System.setProperty("url_oss", System.getProperty("url_api") + "files/");
        im = new ImServer();
        im.start(0);
        // The port is read back after start rather than fixed, then published for the app to
        // connect to.
        System.setProperty("im_port", String.valueOf(im.getPort()));
        // Registers the session provider with Robolectric so the app's content resolver calls
        // under that authority reach it.
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // The IM client logs out while its server is still up, before the server stops.
        IMChatManager.getInstance().logout();
        im.stop();
        System.clearProperty("url_oss");
        System.clearProperty("im_port");
    }

    /** An account the stand-in holds, its profile complete or not. */
    private BackendServer.Account account(String phone, String pwd, boolean complete) {
        // The server keeps the MD5 of the password, so log-in succeeds only with the same plain
        // password.
        BackendServer.Account account = server.newAccount(phone, MD5Util.MD5(pwd));
        JsonObject profile = account.profile;
        profile.addProperty("uid", phone);
        profile.addProperty("userid", account.userid);
        profile.addProperty("doctornum", "D1");
        profile.addProperty("status", "0");
        // With "0" a log-in lands on profile completion, which profileCompletion asserts.
        profile.addProperty("isregister", complete ? "1" : "0");
        if (complete) {
            // Only complete profiles get a name, which the certification tests wait to see on
            // screen.
            profile.addProperty("name", "王医生");
        }
        return account;
    }

    @Test
    public void logInOpensMainActivity() {
        account("13900000001", "secret1", true);
        logIn("13900000001", "secret1");
    }

    @Test
    public void logInRefusesEmptyPhoneAndWrongPassword() {
        account("13900000002", "secret2", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty, so the phone check is the first to refuse.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_account_edit, "13900000002");
        type(login, R.id.login_pwd_edit, "wrong22");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password is refused by the server asynchronously, hence the polling for the
        // toast.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password also clears the password field and starts no activity.
        assertEquals("", text(login, R.id.login_pwd_edit));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithTheSmsCodeOpensProfileCompletion() {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        register.findViewById(R.id.agreement).performClick();
        assertEquals(RegistMZXYActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        type(register, R.id.phone_number, "13900000004");
        waitUntil(() -> register.getLoadingView().getParent() == null); // the phone check's answer clears the code field
        String code = sentCode(register, R.id.get_code, "13900000004", "register");
        // Picks a wrong code that can never match the sent one: if the sent code is 000000 it
        // types 111111, otherwise 000000.
        type(register, R.id.code_number, code.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "验证码不正确".equals(text(register, R.id.register_code_tip)));

        type(register, R.id.code_number, code);
        // Typing the correct code hides the tip that showed the mismatch.
        waitUntil(() -> register.findViewById(R.id.register_code_tip).getVisibility() == View.GONE);
        type(register, R.id.pass_word, "secret4");
        register.findViewById(R.id.register_choose).performClick();
        register.findViewById(R.id.register).performClick();
        assertEquals(NewRegisterSuccessActivity.class.getName(), awaitStarted(register).getComponent().getClassName());
        // The registered password arrives at the server as uppercase hex MD5.
        assertEquals(MD5Util.MD5("secret4").toUpperCase(), server.accounts.get("13900000004").pwd);
    }

    /** The app from its start to the log-in screen, as a first run goes (no user left in memory by an earlier test) */
    private Screens logInScreen() {
        // Clearing the token and the cached user keeps launch from skipping straight past the
        // log-in screen.
        LLyTokenManager.getInstance().clearUserToken();
        CacheManager.getInstance().clearUser(true);
        Screens screens = new Screens(server);
        // Follows the first-run chain: accept the privacy dialog, back out of the welcome pages,
        // pass the guide, then open log-in from the landing page.
        screens.launch();
        screens.click("dialog_yes");
        screens.back();
        screens.click("gui_main");
        screens.click("login_click");
        return screens;
    }

    /** A doctor whose profile is not complete logs in from the app's start, which opens profile completion */
    private Screens profileCompletion(String phone) {
        account(phone, "secret5", false);
        Screens screens = logInScreen();
        screens.type("login_account_edit", phone);
        screens.type("login_pwd_edit", "secret5");
        // click returns the activity that is on top after the click settles.
        assertTrue(screens.click("login_btn") instanceof NewRegisterSuccessActivity);
        return screens;
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void profileIsCompletedWithAHospitalOfTheCityTheDeviceIsInItsDepartmentAndATitle() {
        // Gives the device a last known GPS fix so the hospital screen has a location to hand to
        // the BeijingGeocoder shadow.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        Screens screens = profileCompletion("13900000005");
        screens.click("text_right");
        // Saving before a name is typed only shows this toast.
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        Activity profile = screens.type("doctor_name", "李医生");
        screens.touch(profile.findViewById(R.id.hospital_layout));
        Activity select = screens.allow();
        // The city comes from the shadowed geocoder's locality.
        assertEquals("北京市", text(select, R.id.text_right));
        screens.touch(((RecyclerView) select.findViewById(R.id.recyclerview)).getChildAt(0));
        RecyclerView departments = (RecyclerView) screens.touch(profile.findViewById(R.id.department_layout)).findViewById(R.id.recyclerview);
        screens.touch(departments.getChildAt(0)); // 内科 shows its sub-departments
        // The fourth cell of the first department's grid, which is the department the profile and
        // the server later hold.
        screens.touch(((GridView) departments.getChildAt(0).findViewById(R.id.gridlayout)).getChildAt(3));
        ListView titles = (ListView) screens.touch(profile.findViewById(R.id.title_layout)).findViewById(R.id.title_list);
        // The second row of the title list, which matches the titlename saved on the server.
        screens.touch(titles.getChildAt(1));
        assertEquals("北京市第一人民医院", text(profile, R.id.hospital));
        Activity main = screens.click("text_right");
        assertTrue(main instanceof MainActivity);
        screens.click("tab_mine"); // Mine shows the completed profile without a new log-in
        assertEquals("李医生", text(main, R.id.tv_user_name));
        assertEquals("神经内科", text(main, R.id.mine_department));
        // The server copy of the profile, updated by the save, not only the screen.
        JsonObject saved = server.accounts.get("13900000005").profile;
        assertEquals("1", saved.get("isregister").getAsString());
        assertEquals("神经内科", saved.get("departname").getAsString());
        assertEquals("主治医师", saved.get("titlename").getAsString());
    }

    /** The device's geocoder, which puts every place in 北京市 */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Reports a geocoder as present so the app calls getFromLocation instead of skipping it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void aHospitalMissingFromThePickedCityIsAddedThenPicked() {
        Screens screens = profileCompletion("13900000006");
        Activity profile = screens.top();
        Activity select = screens.touch(profile.findViewById(R.id.hospital_layout));
        Activity province = screens.touch(select.findViewById(R.id.text_right));
        // The third province row opens its cities; the second city row becomes the selected city
        // asserted below.
        Activity city = screens.touch(((ListView) province.findViewById(R.id.list_item)).getChildAt(2));
        screens.touch(((ListView) city.findViewById(R.id.list_item)).getChildAt(1));
        assertEquals("宁波市", text(select, R.id.text_right));
        Activity search = screens.touch(select.findViewById(R.id.lay_search));
        screens.type("search_edittext", "协和");
        screens.touch(search.findViewById(R.id.add_hospital));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tag_name)).setText("协和医院");
        dialog.findViewById(R.id.positive_button).performClick();
        // Lets the add request and the list reload finish before the new row is touched.
        screens.settle();
        // Touching the added hospital closes the search and select screens and returns to the
        // profile screen.
        assertEquals(profile, screens.touch(((RecyclerView) search.findViewById(R.id.recyclerView)).getChildAt(0)));
        assertEquals("协和医院", text(profile, R.id.hospital));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        account("13900000006", "secret6", true);
        Screens screens = logInScreen();
        // The verify screen starts with the button text asserted below before any code is sent.
        Activity verify = screens.click("forgot_password");
        assertEquals("获取手机验证码", text(verify, R.id.getYZM));
        screens.type("edit_phone", "13900000006");
        // The reset flow sends its code with type returnpwd, which sentCode matches in the printed
        // line.
        screens.type("edit_code", sentCode(verify, R.id.getYZM, "13900000006", "returnpwd"));
        Activity set = screens.click("goToSetPassWord");
        assertTrue(set instanceof SettingSetPassWordShow);
        EditText typed = (EditText) screens.type("input_new_pwd", "newpass6").findViewById(R.id.input_new_pwd);
        assertTrue(typed.getTransformationMethod() instanceof PasswordTransformationMethod); // masked until the eye is touched
        screens.touch(set.findViewById(R.id.first_set_eye));
        assertFalse(typed.getTransformationMethod() instanceof PasswordTransformationMethod);
        screens.type("input_new_pwd_again", "newpass6");
        assertTrue(screens.click("set_pass") instanceof LoginActivity);
        // The reset password is stored the same way as a registered one, as uppercase MD5.
        assertEquals(MD5Util.MD5("newpass6").toUpperCase(), server.accounts.get("13900000006").pwd);
    }

    @Test
    public void registerSuccessPageOpensMainActivity() {
        // Built with no extras; the button still leads to the main screen.
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
        success.findViewById(R.id.btn_further_information).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationNumbersAreSubmittedForReview() {
        BackendServer.Account account = account("13900000007", "secret7", true);
        logIn("13900000007", "secret7");
        DoctorIdentifyActivity identify = Robolectric.buildActivity(DoctorIdentifyActivity.class).setup().get();
        waitUntil(() -> "王医生".equals(text(identify, R.id.doc_identify_tv_name)));
        type(identify, R.id.doc_identify_input_idcard, "110105800101123");
        type(identify, R.id.doc_identify_input_qualify, "Q123");
        type(identify, R.id.doc_identify_input_practise, "P456");
        identify.findViewById(R.id.text_right).performClick();
        // android.R.id.button1 is the positive button of a platform AlertDialog, so this confirms
        // the submission.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Waits for both certificate fields because the server records them only after the
        // confirmed request arrives.
        waitUntil(() -> account.profile.has("qualcertno") && account.profile.has("praceertno"));
        assertEquals("P456", account.profile.get("praceertno").getAsString());
        // Submission moves the account status from the "0" that account set to "1".
        assertEquals("1", account.profile.get("status").getAsString());
    }

    @Test
    public void certificatePhotoIsUploadedFromTheDeepLinkedScreen() throws Exception {
        BackendServer.Account account = account("13900000008", "secret8", true);
        logIn("13900000008", "secret8");
        // Restricting the deep link to the app's package makes resolveActivity consult only this
        // app's manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norrivia://doctorIdentify")).setPackage("com.peldenia.dt");
        assertEquals(DoctorCertificationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DoctorCertificationActivity certification = Robolectric.buildActivity(DoctorCertificationActivity.class, link).setup().get();
        waitUntil(() -> "王医生".equals(text(certification, R.id.tv_doctor_name)));
        certification.findViewById(R.id.fl_click_upload_img).performClick();
        // The upload tap starts a picker for a result; its intent is reused to deliver the picked
        // file back.
        ShadowActivity.IntentForResult pick = shadowOf(certification).getNextStartedActivityForResult();
        // A real three-byte file gives the upload something to send, and the "certificate" prefix
        // is what the final assertion finds in the stored value.
        File photo = File.createTempFile("certificate", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked path comes back as a string list under extra_string_array_list with
        // RESULT_OK.
        shadowOf(certification).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_string_array_list", picked));
        Toolbar bar = (Toolbar) certification.findViewById(R.id.toolbar);
        // The submit control is found by its text among the toolbar's children, and any matching
        // TextView is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && "提交".contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> account.profile.has("hospitalphoto"));
        // toString on the JSON value keeps its quotes, so contains checks the file name anywhere
        // in the stored value.
        assertTrue(account.profile.get("hospitalphoto").toString().contains("certificate"));
        assertEquals("1", account.profile.get("status").getAsString());
    }

    /**
     * Fails unless the log-in screen starts MainActivity, so a test calling it also proves the
     * account can log in.
     */
    private void logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, phone);
        type(login, R.id.login_pwd_edit, pwd);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    /** Clicks "get code" and returns the code the stand-in logged. */
    private String sentCode(Activity activity, int button, String phone, String type) {
        // System.out is swapped for an autoflushing stream over a buffer and restored in finally,
        // even when waitUntil fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            activity.findViewById(button).performClick();
            // Waits until the printed line mentions the phone, which happens only after the code
            // request reaches the server.
            waitUntil(() -> log.toString().contains(phone));
        } finally {
            System.setOut(out);
        }
        // Expects "<phone> <type> code: " plus six digits, so "13900000004 register code: 482913"
        // yields group 1 "482913".
        Matcher code = Pattern.compile(phone + " " + type + " code: (\\d{6})").matcher(log.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /**
     * setText runs the field's TextWatchers as typing would, which is what lets the screens react
     * to it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the polled one is kept in the array
     * and returned, not fetched a second time.
     */
    private static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

}
