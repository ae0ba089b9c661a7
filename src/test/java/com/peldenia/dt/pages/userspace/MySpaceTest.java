/*
 * Exercises the my-space screens of the doctor app (orders, bank cards, wallet, feedback,
 * passwords, settings, service prices, phone consultations, income, my card and page) under
 * Robolectric against the BackendServer that BackendRule provides. setUp registers the session
 * provider, creates and logs in the doctor `me`, and points the url_weixin property at the server;
 * tearDown clears that property. Tests either build a single activity and feed the Intent it
 * started to the next built activity, or launch the whole app through Screens via mySpace().
 * Asynchronous answers are awaited with waitUntil, and assertions read both the views and the
 * account's lists and profile on the server. pickPrice and openFromMyServices wrap the flow where
 * a service setting screen starts a price screen for a result.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.peldenia.dt.BackendRule;
import com.peldenia.dt.Screens;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.pages.order.SettlementActivity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.phone_advisory.PhoneAdvisoryListActivity;
import com.peldenia.dt.pages.phone_advisory.ReservationCallDetailActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;
import com.peldenia.dt.pages.login.RegistMZXYActivity;
import com.peldenia.dt.pages.register.NewGuideActivity;
import com.peldenia.dt.pages.team.PatientCommunicateActivity;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.dt.widgets.SeekBarHint;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.provider.SessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.util.PrefUtils;

import static com.peldenia.dt.BackendRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My space through its screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MySpaceTest {
    /**
     * The rule owns the backend server and account helpers used by every test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * Both fields are filled in setUp before each test and read by the service() and sentCode()
     * helpers.
     */
    private BackendServer server;
    private BackendServer.Account me;

    @Before
    public void setUp() {
        server = backend.server;
        // a device creates the manifest's providers at start
        Robolectric.setupContentProvider(SessionProvider.class, "com.torbevio.im.provider.session");
        // A fresh doctor account whose phone number sentCode later searches the log for, and whose
        // lists the assertions read.
        me = backend.doctor("13600000001", "王医生");
        backend.logIn(me);
        // Sets url_weixin to the server's /weixin/ path; tearDown clears it again so the property
        // does not reach later tests.
        System.setProperty("url_weixin", server.address() + "/weixin/");
    }

    @After
    public void tearDown() {
        System.clearProperty("url_weixin");
    }

    @Test
    public void theOrdersTabsTurnToTheirPages() {
        // The full app, opened on its my-space tab, so the orders entry is reached as a user would
        // reach it.
        Screens screens = mySpace();
        Activity orders = screens.click("item_my_orders");
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderform_listView)).getRefreshableView();
        // The orders list first shows four entries in progress; waiting for them makes the tab
        // switch below act on a loaded screen.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The exit radio turns the pager to page index 2 and leaves the in-progress radio
        // unchecked.
        screens.click("order_exit_radio");
        assertEquals(2, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(((android.widget.RadioButton) orders.findViewById(R.id.order_exec_radio)).isChecked());
    }

    @Test
    public void ordersListThoseInProgressAndOpenTheirDetail() {
        OrderFormActivity orders = openOrders();
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderform_listView)).getRefreshableView();
        // A click on the first row, given no view, is enough to start the order detail.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailNewActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailNewActivity detail = Robolectric.buildActivity(OrderDetailNewActivity.class, next).setup().get();
        // The patient's name appears only after the detail answer has arrived, so it is polled.
        waitUntil(() -> "就诊人：张三".equals(text(detail, R.id.order_detail_patient_name)));
    }

    @Test
    public void bindingABankCardNeedsABankAndACardNumberOfTheRightLength() {
        BankCardChooseActivity choose = Robolectric.buildActivity(BankCardChooseActivity.class).setup().get();
        final ListView banks = ((PullToRefreshListView) choose.findViewById(R.id.listview)).getRefreshableView();
        // Four banks are expected in the list before anything is chosen.
        waitUntil(() -> banks.getAdapter().getCount() == 4);
        // Pressing next with no bank chosen is refused with a toast and starts nothing.
        choose.findViewById(R.id.button_next).performClick();
        assertEquals("您还没有选中任何银行", ShadowToast.getTextOfLatestToast());

        // The first bank row is the one the confirm screen then names as 中国工商银行.
        banks.performItemClick(null, 0, 0);
        choose.findViewById(R.id.button_next).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        BankCardConfirmActivity confirm = Robolectric.buildActivity(BankCardConfirmActivity.class, next).setup().get();
        assertEquals("中国工商银行", text(confirm, R.id.textview_bankCard));
        ((EditText) confirm.findViewById(R.id.et_open_bank_name)).setText("北京分行");
        ((EditText) confirm.findViewById(R.id.edittext_bankCardNum)).setText("622202123456789");
        confirm.findViewById(R.id.button_confirm).performClick();
        assertEquals("银行卡位数不符合，请重新检查", ShadowToast.getTextOfLatestToast());
        assertTrue(me.list("bankcards").isEmpty());

        ((EditText) confirm.findViewById(R.id.edittext_bankCardNum)).setText("6222021234567890");
        confirm.findViewById(R.id.button_confirm).performClick();
        waitUntil(() -> confirm.isFinishing());
        assertEquals("6222021234567890", me.list("bankcards").get(0).get("cardno").getAsString());
        assertEquals(AddBankCardSuccessActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMineTabShowsMyNameAndDepartment() {
        // The top screen after mySpace() is the main screen showing the my-space tab.
        Activity main = mySpace().top();
        assertEquals("王医生", text(main, R.id.tv_user_name));
        for (int id : new int[]{R.id.tv_user_name, R.id.mine_department}) {
            // getGlobalVisibleRect returns false when no part of the view is visible on screen.
            assertTrue(main.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect())); // on the screen, not squeezed away
        }
    }

    @Test
    public void theMineTabsEyeHidesTheIncomeWhenTouched() {
        Screens screens = mySpace();
        // The decor view's children above its first one are the guide overlays; the loop taps
        // until only one child is left.
        android.view.ViewGroup window = (android.view.ViewGroup) screens.top().getWindow().getDecorView();
        while (window.getChildCount() > 1) {
            screens.tap(160, 200); // touches away the first-use guides, as a user does
        }
        // touch delivers a real touch to the eye icon and returns the screen that is current
        // afterwards.
        Activity main = screens.touch(screens.top().findViewById(R.id.mine_wallet_look));
        // Hiding the income is checked by the password transformation set on the amount's text.
        assertTrue(((TextView) main.findViewById(R.id.mine_money)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void feedbackIsSentOnlyWithContent() {
        SettingOpinionShow opinion = Robolectric.buildActivity(SettingOpinionShow.class).setup().get();
        // An empty feedback is refused with a toast before anything is sent.
        opinion.findViewById(R.id.feedback_sennd).performClick();
        assertEquals("请填写完整的建议!", ShadowToast.getTextOfLatestToast());

        ((EditText) opinion.findViewById(R.id.feedback_Content)).setText("希望增加夜间模式");
        // With content the screen sends it and finishes; the stored entry carries the content and
        // my phone number.
        opinion.findViewById(R.id.feedback_sennd).performClick();
        waitUntil(() -> opinion.isFinishing());
        assertEquals("希望增加夜间模式", me.list("feedback").get(0).get("content").getAsString());
        assertEquals(me.phone, me.list("feedback").get(0).get("cellphone").getAsString());
    }

    /** The page's brief shows also when its answer comes before the pager makes its first page; its tabs list my services and reviews */
    @Test
    public void myPageShowsTheBriefThatCameBeforeItsPage() {
        // Gson parses these unquoted JSON strings leniently into objects with code, name,
        // description, price and isopen.
        me.profile.addProperty("goodat", "高血压");
        me.list("serviceproducts").add(new com.google.gson.Gson().fromJson("{code:specialty,name:图文咨询,description:患者以图文形式向您咨询,price:40,isopen:1}", JsonObject.class));
        me.list("serviceproducts").add(new com.google.gson.Gson().fromJson("{code:onlineclinic,name:在线门诊,description:患者在线挂号就诊,price:60,isopen:1}", JsonObject.class));
        // Only create() runs, so the doctor's answer can land before start and resume make the
        // pager build its first page.
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class).create();
        waitUntil(() -> "王医生".equals(text(page.get(), R.id.doctor_name)));
        // The remaining lifecycle runs only after the name is shown, reproducing the early-answer
        // order.
        page.start().resume().visible();
        // Idling the main looper runs the layout and posted work of the now visible page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("擅长: 高血压", text(page.get(), R.id.brif_goodat));
        android.view.View tabs = page.get().findViewById(R.id.indicator), pager = page.get().findViewById(R.id.pager);
        // The header image has height, the tab strip ends exactly where the pager begins, and the
        // pager is taller than 150 pixels.
        assertTrue(page.get().findViewById(R.id.head_img).getHeight() > 0 && tabs.getBottom() == pager.getTop() && pager.getHeight() > 150); // a compact header, the tabs right above the pager, which has the room

        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick(); // 服务产品
        final ListView services = (ListView) page.get().findViewById(R.id.service_product_list);
        // Two entries, the two services seeded above.
        waitUntil(() -> services.getAdapter().getCount() == 2);
        // Both rows are laid out and the second ends within the list's height.
        assertTrue(services.getChildCount() == 2 && services.getChildAt(1).getBottom() <= services.getHeight()); // both rows whole in the list
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick(); // 患者评价
        final PullToRefreshListView reviews = (PullToRefreshListView) page.get().findViewById(R.id.clinicPingLunList);
        // Three reviews are awaited on the reviews tab.
        waitUntil(() -> reviews.getRefreshableView().getAdapter().getCount() == 3);
        ListView rows = reviews.getRefreshableView();
        assertTrue(rows.getChildCount() >= 2 && rows.getChildAt(1).getBottom() <= rows.getHeight()); // two reviews whole, the next begun
        android.widget.ProgressBar bar = (android.widget.ProgressBar) page.get().findViewById(R.id.cliniceProgressBar);
        int[] barAt = new int[2], listAt = new int[2];
        bar.getLocationInWindow(barAt);
        reviews.getLocationInWindow(listAt);
        // The bar is determinate at 100 and its bottom edge lies above the list's top in window
        // coordinates.
        assertTrue(!bar.isIndeterminate() && bar.getProgress() == 100 && barAt[1] + bar.getHeight() <= listAt[1]); // the good-rate bar above the list
    }

    /** Made anew (as when the phone turns), my page's tabs, which the system brings back, still list my services and reviews */
    @Test
    public void myPageTabsListAfterThePageIsMadeAnew() {
        me.list("serviceproducts").add(new com.google.gson.Gson().fromJson("{code:specialty,name:图文咨询,description:患者以图文形式向您咨询,price:40,isopen:1}", JsonObject.class));
        // setup() runs the full lifecycle at once, unlike the previous test.
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class).setup();
        waitUntil(() -> "王医生".equals(text(page.get(), R.id.doctor_name)));
        android.view.View tabs = page.get().findViewById(R.id.indicator);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick(); // 患者评价: all three pages made
        // Pending work from the tab click runs before the activity is recreated, so all three
        // pages exist when it is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity instance, so every view has to be looked up again
        // afterwards.
        page.recreate();
        waitUntil(() -> "王医生".equals(text(page.get(), R.id.doctor_name)));
        tabs = page.get().findViewById(R.id.indicator);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick(); // 服务产品
        final ListView services = (ListView) page.get().findViewById(R.id.service_product_list);
        // One entry, the single service seeded for this test.
        waitUntil(() -> services.getAdapter().getCount() == 1);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick(); // 患者评价
        final PullToRefreshListView reviews = (PullToRefreshListView) page.get().findViewById(R.id.clinicPingLunList);
        waitUntil(() -> reviews.getRefreshableView().getAdapter().getCount() == 3);
    }

    @Test
    public void clinicPageShowsMyReviewsAndOpensTheFullList() {
        // My own clinic page, opened by my user id.
        Intent intent = new Intent().putExtra(DoctorHomePageActivity.ID, me.userid);
        DoctorHomePageActivity clinic = Robolectric.buildActivity(DoctorHomePageActivity.class, intent).setup().get();
        waitUntil(() -> "王医生".equals(text(clinic, R.id.clinic_name)));
        // Two spaces separate the rate from the count of reviewers in this text.
        assertEquals("好评率100%  3人评价", text(clinic, R.id.clinic_percent_comment_num));

        clinic.findViewById(R.id.clinic_eval_layout).performClick();
        // started from the base context
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DoctorEvaluationActivity reviews = Robolectric.buildActivity(DoctorEvaluationActivity.class, all).setup().get();
        final ListView list = (ListView) reviews.findViewById(R.id.doc_evaluation_list);
        // At least three reviews, the count the clinic page announced.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

        String colleague = backend.doctor("13600000002", "李医生").userid; // his clinic seen before he ever logged in (Ta的微诊所)
        DoctorHomePageActivity his = Robolectric.buildActivity(DoctorHomePageActivity.class, new Intent().putExtra(DoctorHomePageActivity.ID, colleague)).setup().get();
        waitUntil(() -> "李医生".equals(text(his, R.id.clinic_name)));
        // Both clinics must show the same patient count the first time they load.
        assertEquals(text(clinic, R.id.clinic_patient_num), text(his, R.id.clinic_patient_num)); // the purchases' buyers, as mine, the first time
    }

    @Test
    public void aNewPasswordNeedsTheSmsCodeTheServerSent() {
        SettingUpdatePassWordShow check = Robolectric.buildActivity(SettingUpdatePassWordShow.class).setup().get();
        ((EditText) check.findViewById(R.id.edit_phone)).setText(me.phone);
        // sentCode captures the server's log output while the code button is clicked and returns
        // the six-digit code sent to my phone.
        String code = sentCode(() -> check.findViewById(R.id.getYZM).performClick());
        ((EditText) check.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.goToSetPassWord).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) check.findViewById(R.id.edit_code)).setText(code);
        check.findViewById(R.id.goToSetPassWord).performClick();
        // With the real code the check screen finishes and starts the screen for the new password.
        waitUntil(() -> check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        SettingSetPassWordShow set = Robolectric.buildActivity(SettingSetPassWordShow.class, next).setup().get();
        ((EditText) set.findViewById(R.id.input_new_pwd)).setText("newsecret");
        ((EditText) set.findViewById(R.id.input_new_pwd_again)).setText("newsecret");
        set.findViewById(R.id.set_pass).performClick();
        waitUntil(() -> set.isFinishing());
        // The server stores the password as the uppercase MD5 of what was typed.
        assertEquals(MD5Util.MD5("newsecret").toUpperCase(), me.pwd);
    }

    @Test
    public void logOutClearsTheUserAndReturnsToTheLandingPage() {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        settings.findViewById(R.id.setting_info_setting).performClick();
        // The settings info screen built from the started Intent must come up without error before
        // logging out.
        Robolectric.buildActivity(SettingInfoShow.class, shadowOf(settings).getNextStartedActivity()).setup();
        settings.findViewById(R.id.setting_out_login).performClick();
        // Idling runs the logout's posted work before the landing page and the cleared user are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewGuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // After logging out, the cached login user id is "-1" and the token manager holds no
        // token.
        assertEquals("-1", CacheManager.getInstance().getLoginUserId());
        assertEquals(null, LLyTokenManager.getInstance().getUserToken());
    }

    @Test
    public void settlementShowsWhatCompletedOrdersEarnedThisMonth() {
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class).setup().get();
        // The expected income is polled because it arrives asynchronously.
        waitUntil(() -> "30.00".equals(text(settlement, R.id.tv_expect_income_num)));
    }

    /** The wallet shows the bound card also when the month's answer lands before the card list's */
    @Test
    public void theWalletShowsTheBoundCardWhenTheMonthIsAnsweredFirst() {
        // A default card (isdefault '1') that the wallet should show.
        me.list("bankcards").add(new com.google.gson.Gson().fromJson("{type:ICBC,name:王医生,cardno:'6222021234567890',institution:中国工商银行,subbank:北京分行,isdefault:'1'}", JsonObject.class));
        Screens screens = mySpace();
        // Every IO-scheduled task is added to this list instead of being run, because the replaced
        // IO scheduler executes through asked::add.
        java.util.List<Runnable> asked = new java.util.ArrayList<>(); // the wallet's requests wait, then go last asked first
        rx.plugins.RxJavaHooks.setOnIOScheduler(io -> rx.schedulers.Schedulers.from(asked::add));
        try {
            screens.click("item_my_wallet");
            // Reversing the queue runs the wallet's requests last asked first, so the month's
            // answer lands before the card list's.
            java.util.Collections.reverse(asked);
            asked.forEach(Runnable::run);
        } finally {
            // Passing null restores the default IO scheduler even when the click throws, so later
            // code runs its IO normally.
            rx.plugins.RxJavaHooks.setOnIOScheduler(null);
        }
        Activity wallet = screens.settle();
        assertEquals(android.view.View.GONE, wallet.findViewById(R.id.settle_rl_add_card).getVisibility());
        assertTrue(wallet.findViewById(R.id.settle_rl_bank_detail).isShown());
        // Only the last four digits are shown: 6222021234567890 becomes **** **** **** 7890.
        assertEquals("**** **** **** 7890", text(wallet, R.id.tv_bank_card_num));
    }

    /** A card changed from the wallet's menu is the one the wallet shows when opened again */
    @Test
    public void theWalletShowsTheCardChangedFromItsMenu() {
        me.list("bankcards").add(new com.google.gson.Gson().fromJson("{type:ICBC,name:王医生,cardno:'6222021234567890',institution:中国工商银行,subbank:北京分行,isdefault:'1'}", JsonObject.class));
        Screens screens = mySpace();
        Activity wallet = screens.click("item_my_wallet");
        // The right image opens a popup window whose change-card item leads to the card confirm
        // screen.
        screens.touch(wallet.findViewById(R.id.image_right));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.settle_pop_change_bank_card).performClick();
        Activity confirm = screens.settle();
        Activity choose = screens.touch(confirm.findViewById(R.id.textview_bankCard));
        // The second bank in the list, the one the wallet later names 中国农业银行.
        screens.touch(((PullToRefreshListView) choose.findViewById(R.id.listview)).getRefreshableView().getChildAt(1));
        screens.touch(choose.findViewById(R.id.button_next));
        screens.type("et_open_bank_name", "上海分行");
        screens.type("edittext_bankCardNum", "6228481234567891");
        // Confirming starts the success screen; its OK button and a back press return to the main
        // screen before the wallet is opened again.
        Activity success = screens.touch(confirm.findViewById(R.id.button_confirm));
        screens.touch(success.findViewById(R.id.button_ok));
        screens.back();
        wallet = screens.click("item_my_wallet");
        assertEquals("中国农业银行", text(wallet, R.id.tv_bank_name));
        // The new card 6228481234567891 shows as **** **** **** 7891.
        assertEquals("**** **** **** 7891", text(wallet, R.id.tv_bank_card_num));
    }

    @Test
    public void phoneOrdersListTheReservedCallAndOpenItsDetail() {
        PhoneAdvisoryListActivity phones = Robolectric.buildActivity(PhoneAdvisoryListActivity.class).setup().get();
        final RecyclerView list = ((PullToRefreshRecyclerView) phones.findViewById(R.id.pull_refresh_phone_advisory_list)).getRefreshableView();
        // Two phone orders are expected, laid out as two child rows.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight()); // both orders show whole on the screen
        // At most two pixels between the first row's bottom and the second row's top.
        assertTrue(list.getChildAt(1).getTop() - list.getChildAt(0).getBottom() <= 2); // a thin line between them
        // The reserved slot is yesterday, 24 hours before now, formatted as yyyy-MM-dd, with the
        // fixed hours 10:00-10:30 appended.
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000)) + " 10:00-10:30";
        android.view.View row = null;
        // The row for 李四 is looked up by name, so the test does not rely on the order of the two
        // rows.
        for (int i = 0; i < 2; i++) {
            if ("李四".contentEquals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_phone_name)).getText())) {
                row = list.getChildAt(i);
            }
        }
        // The list row prefixes the slot with 预约时间：.
        assertEquals("预约时间：" + time, ((android.widget.TextView) row.findViewById(R.id.tv_phone_last_chat_info)).getText().toString());
        row.performClick();

        Intent next = shadowOf(phones).getNextStartedActivity();
        ReservationCallDetailActivity detail = Robolectric.buildActivity(ReservationCallDetailActivity.class, next).setup().get();
        waitUntil(() -> "李四".equals(text(detail, R.id.tv_patient_name)));
        assertEquals(time, text(detail, R.id.tv_reservation_call_time_content));
        // The time title sits above its content, their edges not overlapping.
        assertTrue(detail.findViewById(R.id.tv_reservation_call_time_title).getBottom() <= detail.findViewById(R.id.tv_reservation_call_time_content).getTop());
        ViewGroup photos = detail.findViewById(R.id.grid_reservation_call_pictures);
        // Equal tops of the first two grid children mean the photos share a row.
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop()); // the patient's two photos side by side
    }

    @Test
    public void aReservedCallWhoseStatusIsMissingShowsItsTime() {
        // The server's detail answer carries no status field for this order.
        server.on("v1/order", "getreservationcalldetail", call -> new com.google.gson.Gson().fromJson(
                "{patientname:李四,patientsex:女,patientage:'32',reservationtime:'2020-03-02 10:00-10:30'}", JsonObject.class));
        ReservationCallDetailActivity detail = Robolectric.buildActivity(ReservationCallDetailActivity.class,
                new Intent().putExtra("ORDER_ID", "o1")).setup().get();
        waitUntil(() -> "李四".equals(text(detail, R.id.tv_patient_name)));
        // The time must still be shown although the status is missing.
        assertEquals("2020-03-02 10:00-10:30", text(detail, R.id.tv_reservation_call_time_content));
    }

    @Test
    public void aRealTimeCallOpenedFromThePhoneOrdersReturnsOkOnBack() {
        PhoneAdvisoryListActivity phones = Robolectric.buildActivity(PhoneAdvisoryListActivity.class).setup().get();
        final RecyclerView list = ((PullToRefreshRecyclerView) phones.findViewById(R.id.pull_refresh_phone_advisory_list)).getRefreshableView();
        waitUntil(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // The row that is not 李四's is the real-time call, which is started for a result.
            if (!"李四".contentEquals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_phone_name)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        // The Intent is taken with its request so the detail can be built from exactly what the
        // list started.
        ShadowActivity.IntentForResult next = shadowOf(phones).getNextStartedActivityForResult();
        assertEquals(RlPhoneDetailActivity.class.getName(), next.intent.getComponent().getClassName());
        RlPhoneDetailActivity detail = Robolectric.buildActivity(RlPhoneDetailActivity.class, next.intent).setup().get();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode()); // what the list gets, set when the screen finishes
    }

    @Test
    public void thePhoneOrdersLeftAreNotKeptByTheMessages() {
        java.lang.ref.WeakReference<PhoneAdvisoryListActivity> phones = openAndLeavePhoneOrders();
        // Up to 20 rounds of idling and garbage collection, stopping as soon as the weak reference
        // is cleared.
        for (int i = 0; i < 20 && phones.get() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            System.gc();
        }
        // A null reference means nothing still held the destroyed list screen.
        assertEquals(null, phones.get());
    }

    /**
     * Kept in its own method so no local variable of the test keeps the activity reachable after
     * this returns.
     */
    private static java.lang.ref.WeakReference<PhoneAdvisoryListActivity> openAndLeavePhoneOrders() {
        ActivityController<PhoneAdvisoryListActivity> phones = Robolectric.buildActivity(PhoneAdvisoryListActivity.class).setup();
        final RecyclerView list = ((PullToRefreshRecyclerView) phones.get().findViewById(R.id.pull_refresh_phone_advisory_list)).getRefreshableView();
        waitUntil(() -> list.getChildCount() == 2);
        // The activity goes through pause, stop and destroy before only a weak reference to it is
        // returned.
        phones.pause().stop().destroy();
        return new java.lang.ref.WeakReference<>(phones.get());
    }

    @Test
    public void aRealTimeCallInProgressIsEndedFromItsDetail() {
        PatientCommunicateActivity talks = Robolectric.buildActivity(PatientCommunicateActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) talks.findViewById(R.id.listview)).getRefreshableView();
        // Three conversations are expected before searching them.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        int call = 0;
        // The first conversation whose catalog code is rlphone is the real-time call; the loop
        // assumes one exists.
        while (!"rlphone".equals(((PatientMessageItemEntity) list.getAdapter().getItem(call)).getCatalogcode())) {
            call++;
        }
        list.performItemClick(null, call, 0);
        Intent next = shadowOf(talks).getNextStartedActivity();
        RealPhoneOrderDetailActivity detail = Robolectric.buildActivity(RealPhoneOrderDetailActivity.class, next).setup().get();
        waitUntil(() -> "60".equals(text(detail, R.id.rlphone_tv_money)));
        // An order still in progress shows the button that ends it.
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.rlphone_btn_commit).getVisibility());
        Screens.touch(detail, detail.findViewById(R.id.rlphone_iv_rules)); // the rules picture opens the phone consultation rules
        Activity rules = Robolectric.buildActivity(dt.peldenia.com.basemodule.base.web.ShareWebViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The web screen must load the phone rule address from Config.
        assertEquals(com.peldenia.dt.commons.Config.getPhoneRule(), shadowOf((android.webkit.WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Ending the call asks for confirmation in an AlertDialog, whose positive button is
        // pressed.
        detail.findViewById(R.id.rlphone_btn_commit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        // The detail is built again from the same Intent to read the order's new state from the
        // server.
        RealPhoneOrderDetailActivity ended = Robolectric.buildActivity(RealPhoneOrderDetailActivity.class, next).setup().get();
        waitUntil(() -> "60".equals(text(ended, R.id.rlphone_tv_money)));
        // The ended order no longer offers the end button.
        assertEquals(android.view.View.GONE, ended.findViewById(R.id.rlphone_btn_commit).getVisibility());
        // the order is completed: no longer among those in progress
        OrderFormActivity orders = Robolectric.buildActivity(OrderFormActivity.class).setup().get();
        final ListView ordered = ((PullToRefreshListView) orders.findViewById(R.id.orderform_listView)).getRefreshableView();
        // Three orders in progress where four were listed before the call was ended.
        waitUntil(() -> ordered.getAdapter() != null && ordered.getAdapter().getCount() == 3);
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        settings.findViewById(R.id.setting_login_password).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.old_edit)).setText("wrongold");
        ((EditText) change.findViewById(R.id.new_edit)).setText("newsecret");
        ((EditText) change.findViewById(R.id.sure_edit)).setText("newsecret");
        change.clickMyTextViewRight();
        waitUntil(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) change.findViewById(R.id.old_edit)).setText("secret");
        change.clickMyTextViewRight();
        waitUntil(() -> change.isFinishing());
        // The stored hash is compared ignoring case.
        assertTrue(MD5Util.MD5("newsecret").equalsIgnoreCase(me.pwd));
    }

    @Test
    public void aboutUsOpensTheIntroductionTheAgreementThePrivacyPolicyAndDialsTheHotline() {
        SettingAboutWeShow about = Robolectric.buildActivity(SettingAboutWeShow.class).setup().get();
        assertFalse(text(about, R.id.version_name).isEmpty()); // the manifest's version
        about.findViewById(R.id.we_Jie).performClick();
        UserWebViewActivity intro = Robolectric.buildActivity(UserWebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals(com.peldenia.dt.commons.Config.getIntroduceUrl(), shadowOf((android.webkit.WebView) intro.findViewById(R.id.userspace_Webview)).getLastLoadedUrl());
        about.findViewById(R.id.we_agreement_l).performClick();
        // The agreement row starts the registration agreement screen.
        assertEquals(RegistMZXYActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.we_privacy_l).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        // The privacy screen built from its Intent must come up without error.
        Robolectric.buildActivity(UserPrivacyActivity.class, privacy).setup();
        // the hotline the my tab dials
        about.findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // The hotline opens the dialer with the number, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void imageTextConsultIsSwitchedOnAndPricedOnItsPriceScreen() {
        // The setting screen is built from the Intent my services started for it.
        SpecialtySettingActivity setting = Robolectric.buildActivity(SpecialtySettingActivity.class, openFromMyServices(R.id.specialty_button)).setup().get();
        setting.findViewById(R.id.mTogBtn).performClick();
        // Switching on starts the price screen for a result; its Intent is awaited before the
        // server's isopen is checked.
        waitUntil(() -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        assertEquals("1", service("specialty").get("isopen").getAsString());
        pickPrice(setting, DocServiceSetting.class, 6); // the bubble shows 60
        // Progress 6 on the image-text picker gives 60, shown as 60元/次.
        assertEquals("60元/次", text(setting, R.id.price_text));
        setting.findViewById(R.id.tijiao).performClick();
        // The price reaches the server asynchronously after submitting, so it is polled before the
        // screen's finishing.
        waitUntil(() -> "60".equals(service("specialty").get("price").getAsString()));
        waitUntil(setting::isFinishing);
    }

    @Test
    public void anImageTextPriceConfirmedAgainUnchangedIsStillOfferedForSaving() {
        SpecialtySettingActivity setting = Robolectric.buildActivity(SpecialtySettingActivity.class, openFromMyServices(R.id.specialty_button)).setup().get();
        setting.findViewById(R.id.mTogBtn).performClick();
        waitUntil(() -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        pickPrice(setting, DocServiceSetting.class, 6);
        setting.findViewById(R.id.price_layout).performClick();
        // Picking 60 a second time leaves the price unchanged from the previous pick.
        pickPrice(setting, DocServiceSetting.class, 6); // the same 60 again
        setting.onBackPressed();
        assertFalse(setting.isFinishing()); // the 60 not yet saved is offered for saving
    }

    @Test
    public void theDailyCountOfAFreeClinicWithoutOneIsPickedOnItsScreen() {
        // The free clinic is open but its daily count is empty.
        service("freeservice").addProperty("isopen", "1");
        service("freeservice").addProperty("limitnum", "");
        ObligationServiceSettingActivity setting = Robolectric.buildActivity(ObligationServiceSettingActivity.class, openFromMyServices(R.id.specialty_obligation_button)).setup().get();
        setting.findViewById(R.id.ll_every_people_count).performClick();
        // With no count set, its row starts the screen where the count is picked.
        assertEquals(ObligationServiceSetting.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCardShowsMyQrCodeAndIsSharedByCopyingItsLink() {
        MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        // the QR image is WeChat's for the ticket the server issued for my card
        SimpleDraweeView image = (SimpleDraweeView) card.findViewById(R.id.myCard_image);
        // The server has issued a ticket for my card, and the image's controller loads WeChat's
        // showqrcode address for that ticket.
        waitUntil(() -> !me.list("qrcodes").isEmpty() && image.getController() != null
                && image.getController().toString().contains("showqrcode?ticket=" + me.list("qrcodes").get(0).get("ticket").getAsString()));

        card.clickMyTextViewRight();
        // The share board is a popup window, polled until it exists.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ViewGroup board = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < board.getChildCount(); i++) {
            // Each child of the board is read as a TextView; the one labelled 复制链接 is clicked.
            if ("复制链接".equals(((android.widget.TextView) board.getChildAt(i)).getText().toString())) {
                board.getChildAt(i).performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with my user id as doctoruserid.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("doctoruserid=" + me.userid));
    }

    @Test
    public void incomeShowsWhatIsUnsettledAndEachSettlementsOrders() {
        MyIncomeListActivity income = Robolectric.buildActivity(MyIncomeListActivity.class).setup().get();
        // all completed orders not yet settled: 30 + 60
        waitUntil(() -> "￥90.00".equals(text(income, R.id.tv_balance)));
        final ListView list = ((PullToRefreshListView) income.findViewById(R.id.listview)).getRefreshableView();
        // Exactly one settlement row after the list's header views.
        waitUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // The first position after the headers is the settlement row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        Intent next = shadowOf(income).getNextStartedActivity();
        SettlementDetailedListActvity detail = Robolectric.buildActivity(SettlementDetailedListActvity.class, next).setup().get();
        final ExpandableListView orders = (ExpandableListView) detail.findViewById(R.id.order_form_detailed_list_view);
        waitUntil(() -> orders.getExpandableListAdapter() != null);
        // The settlement's first group holds one order.
        assertEquals(1, orders.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void onlineClinicIsSwitchedOnAndPricedInTensOfYuan() {
        OnlineClinicSettingActivity setting = Robolectric.buildActivity(OnlineClinicSettingActivity.class, openFromMyServices(R.id.text_onlineclinic_action)).setup().get();
        setting.findViewById(R.id.mTogBtn).performClick();
        waitUntil(() -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        assertEquals("1", service("onlineclinic").get("isopen").getAsString());
        // Progress 8 in steps of ten yuan gives 80, shown as 80元/次 and stored as 80.
        pickPrice(setting, OnlineClinicPriceSetting.class, 8); // in steps of ten yuan
        assertEquals("80元/次", text(setting, R.id.price_text));
        setting.findViewById(R.id.tijiao).performClick();
        waitUntil(() -> setting.isFinishing());
        assertEquals("80", service("onlineclinic").get("price").getAsString());
    }

    @Test
    public void pricesWhoseIntervalIsNotThePickersStepStayInsideTheirRange() {
        // Both services get a price interval of 5, which differs from the pickers' step.
        service("onlineclinic").addProperty("priceinterval", "5");
        service("specialty").addProperty("priceinterval", "5");
        OnlineClinicSettingActivity clinic = Robolectric.buildActivity(OnlineClinicSettingActivity.class, openFromMyServices(R.id.text_onlineclinic_action)).setup().get();
        clinic.findViewById(R.id.mTogBtn).performClick();
        waitUntil(() -> shadowOf(clinic).peekNextStartedActivityForResult() != null);
        // Progress 1000 lies beyond the picker's range; the price shown must still be the range's
        // top, 300.
        pickPrice(clinic, OnlineClinicPriceSetting.class, 1000); // the top of 10-300
        assertEquals("300元/次", text(clinic, R.id.price_text));
        SpecialtySettingActivity specialty = Robolectric.buildActivity(SpecialtySettingActivity.class, openFromMyServices(R.id.specialty_button)).setup().get();
        specialty.findViewById(R.id.mTogBtn).performClick();
        waitUntil(() -> shadowOf(specialty).peekNextStartedActivityForResult() != null);
        pickPrice(specialty, DocServiceSetting.class, 1000); // the top of 10-200
        assertEquals("200元/次", text(specialty, R.id.price_text));
        // The real-time phone gets an interval of 10, again unlike its picker's one-yuan step.
        service("rlphone").addProperty("priceinterval", "10"); // the phone pickers count in steps of one yuan
        Intent open = openFromMyServices(R.id.real_time_phone_button);
        RealTimePhoneSettingActivity phone = Robolectric.buildActivity(RealTimePhoneSettingActivity.class, open).setup().get();
        phone.findViewById(R.id.mTogBtn).performClick();
        waitUntil(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        pickPrice(phone, DocPhoneServiceSettingActivity.class, 1000); // the top of 20-500
        // The phone's top of 500 is priced per minute, shown as 500元/分钟.
        assertEquals("500元/分钟", text(phone, R.id.price_text));
    }

    @Test
    public void freeClinicIsSwitchedOnButSavedOnlyWithDatesAndACount() {
        Screens screens = mySpace();
        screens.click("item_my_service_setting");
        // my services must have loaded before its entries can be clicked.
        waitUntil(() -> screens.top().findViewById(R.id.service_root).isShown());
        Activity setting = screens.click("specialty_obligation_button");
        // Switching on is stored on the server at once, while the setting itself still needs dates
        // and a count.
        screens.click("mTogBtn");
        waitUntil(() -> "1".equals(service("freeservice").get("isopen").getAsString()));
        screens.click("tijiao");
        // Submitting without them is refused with a toast.
        assertEquals("保存失败~所有选项都要选择哟！", ShadowToast.getTextOfLatestToast());

        for (int row : new int[]{R.id.ll_start_date, R.id.ll_end_date, R.id.ll_every_people_count}) {
            assertTrue(setting.findViewById(row).getGlobalVisibleRect(new android.graphics.Rect())); // rows a user can tap
        }
        screens.click("ll_start_date");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // today
        screens.click("ll_end_date");
        // The end-date dialog offers a specific date, which opens a date picker whose positive
        // button picks today.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_specific_date).performClick();
        screens.settle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // today
        screens.settle();
        screens.click("tijiao");
        // A successful save leaves the setting screen, so the current screen changes.
        waitUntil(() -> screens.settle() != setting);
        // Today in yyyy-MM-dd, the form the setting screen shows its dates in.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        Activity dated = screens.click("specialty_obligation_button"); // shows what was saved
        assertEquals(today, text(dated, R.id.tv_end_date));
        screens.click("ll_end_date"); // 不限日期 clears the saved end date
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_forever).performClick();
        screens.click("tijiao");
        waitUntil(() -> screens.settle() != dated);
        Activity again = screens.click("specialty_obligation_button");
        assertEquals(today, text(again, R.id.tv_start_date));
        // The start date saved before is kept while the end date becomes open-ended.
        assertEquals("不限日期", text(again, R.id.tv_end_date));
    }

    @Test
    public void bothPhoneConsultsNeedAPriceBeforeTheyAreSaved() throws Exception {
        int[] buttons = {R.id.phone_service_button, R.id.real_time_phone_button};
        String[] codes = {"reservationCall", "rlphone"};
        for (int i = 0; i < 2; i++) {
            Intent open = openFromMyServices(buttons[i]);
            // The screen class comes from the started Intent, so one loop builds both phone
            // setting screens.
            final Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            screen.findViewById(R.id.mTogBtn).performClick();
            // switching on opens the price screen
            waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            // Submitting before any price is set is refused with a toast.
            screen.findViewById(R.id.tijiao).performClick();
            assertEquals("请设置咨询价格", ShadowToast.getTextOfLatestToast());
            pickPrice(screen, DocPhoneServiceSettingActivity.class, 300); // in steps of one yuan, up to the stand-in's 500
            ((EditText) screen.findViewById(R.id.et_online_time)).setText("周一至周五 19:00-21:00");
            screen.findViewById(R.id.tijiao).performClick();
            waitUntil(() -> screen.isFinishing());
            // Each service is stored open with price 300 under its own code.
            assertEquals("1", service(codes[i]).get("isopen").getAsString());
            assertEquals("300", service(codes[i]).get("price").getAsString());
            // reopened, the screen shows what was typed (the real-time call's 服务介绍)
            Intent again = openFromMyServices(buttons[i]);
            Activity reopened = Robolectric.buildActivity(screen.getClass(), again).setup().get();
            // The reopened screen shows the service hours typed before.
            assertEquals("周一至周五 19:00-21:00", text(reopened, R.id.et_online_time));
        }
        NewMyServiceActivity services = Robolectric.buildActivity(NewMyServiceActivity.class).setup().get();
        // The two phone counts on my services, polled until both show 10次.
        waitUntil(() -> "10次".equals(text(services, R.id.service_real_time_phone_count)) && "10次".equals(text(services, R.id.service_phone_service_count)));
    }

    @Test
    public void consultationServiceIsPricedAndNeedsADiseaseChosenFromTheSearch() {
        Screens screens = mySpace();
        screens.click("item_my_service_setting");
        waitUntil(() -> screens.top().findViewById(R.id.service_root).isShown()); // my services have loaded
        Activity setting = screens.click("text_consultation_action");
        waitUntil(() -> !setting.findViewById(R.id.tv_service_tag_price).isEnabled()); // the saved (closed) settings have loaded
        screens.click("action_consultation");
        screens.click("line_consultation_price");
        // The price dialog is polled until it is an AlertDialog with its list built.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        screens.click("text_right");
        // Saving without a disease is refused with a toast.
        assertEquals("病种必填", ShadowToast.getTextOfLatestToast());

        Activity diseases = screens.click("line_consultation_disease");
        ((EditText) diseases.findViewById(R.id.edit_disease_search)).setText("高血压");
        // Advances the main looper clock by one second so search work posted with a delay up to
        // then runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final ListView found = (ListView) diseases.findViewById(R.id.list_view);
        waitUntil(() -> found.getChildCount() > 0); // the rows the list shows
        // The first found disease is picked, passing the row's view.
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Back on the setting screen after picking, where the next click saves.
        assertEquals(setting, screens.click("text_right"));
        screens.click("text_right");
        waitUntil(() -> screens.settle() != setting);
        JsonObject saved = service("consultation");
        // The saved service holds the picked price and the chosen disease.
        assertEquals("200", saved.get("price").getAsString());
        assertTrue(saved.toString().contains("高血压"));
    }

    @Test
    public void myServicesHideThePhoneConsultWithItsButton() {
        NewMyServiceActivity services = Robolectric.buildActivity(NewMyServiceActivity.class).setup().get();
        waitUntil(() -> services.findViewById(R.id.service_root).isShown());
        assertTrue(services.findViewById(R.id.specialty_button).isShown());
        // The phone consult's entry is hidden while image-text shows.
        assertFalse(services.findViewById(R.id.phone_button).isShown());
    }

    @Test
    public void aRealTimeCallNotYetReviewedShowsNoRating() {
        // A real-time call order with status 1 and price 60 but no review.
        JsonObject order = new JsonObject();
        order.addProperty("rid", "o-rl");
        order.addProperty("catalogcode", "rlphone");
        order.addProperty("orderstatus", "1");
        order.addProperty("price", "60");
        me.list("orders").add(order);
        RealPhoneOrderDetailActivity call = Robolectric.buildActivity(RealPhoneOrderDetailActivity.class,
                new Intent().putExtra("orderid", "o-rl")).setup().get();
        waitUntil(() -> "60".equals(text(call, R.id.rlphone_tv_money)));
        // Without a review neither the rating nor the comment is shown.
        assertFalse(call.findViewById(R.id.rlphone_rating).isShown());
        assertFalse(call.findViewById(R.id.rlphone_tv_comment).isShown());
    }

    @Test
    public void phoneHistoryOpensTheRealTimeCallAndItsConsultation() {
        ConsultHistoryActivity history = Robolectric.buildActivity(ConsultHistoryActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) history.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The history opens on its image-text tab with one entry.
        waitUntil(() -> list.getAdapter().getCount() == 1); // the image-text tab
        history.findViewById(R.id.radionButton_consult_phone).performClick();
        // The phone tab's single entry belongs to 赵六.
        waitUntil(() -> list.getAdapter().getCount() == 1 && "赵六".equals(((ConsultListModel) list.getAdapter().getItem(0)).getPatientname()));
        // The row's view is built from the adapter so the click carries a real row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(history).getNextStartedActivity();
        RlPhoneDetailActivity detail = Robolectric.buildActivity(RlPhoneDetailActivity.class, next).setup().get();
        waitUntil(() -> "赵六".equals(text(detail, R.id.tv_patient_name)));
        final RecyclerView calls = (RecyclerView) detail.findViewById(R.id.list_reservation_call_history);
        waitUntil(() -> calls.getChildCount() == 1);
        assertEquals("通话时长：8分0秒", ((TextView) calls.getChildAt(0).findViewById(R.id.tv_re_phone_call_time)).getText().toString()); // an 8-minute call

        // the same call as a real-time phone consultation: finished and reviewed, so it can't be ended
        RealPhoneOrderDetailActivity call = Robolectric.buildActivity(RealPhoneOrderDetailActivity.class,
                new Intent().putExtra("orderid", next.getStringExtra("ORDER_ID"))).setup().get();
        waitUntil(() -> "解答清楚".equals(text(call, R.id.rlphone_tv_comment)));
        assertEquals("60", text(call, R.id.rlphone_tv_money));
        // A finished, reviewed call offers no end button.
        assertEquals(android.view.View.GONE, call.findViewById(R.id.rlphone_btn_commit).getVisibility());
    }

    @Test
    public void myIntroductionIsEditedAndSubmittedForReview() throws Exception {
        com.peldenia.dt.pages.login.DoctorIdentifyActivity identify = Robolectric.buildActivity(com.peldenia.dt.pages.login.DoctorIdentifyActivity.class).setup().get();
        waitUntil(() -> "王医生".equals(text(identify, R.id.doc_identify_tv_name)));
        identify.findViewById(R.id.doc_identify_item_summary).performClick();
        // The summary row starts the text editor for a result.
        Intent next = shadowOf(identify).getNextStartedActivityForResult().intent;
        com.peldenia.dt.pages.home.EditTextActivity edit = Robolectric.buildActivity(com.peldenia.dt.pages.home.EditTextActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.editText)).setText("从事心内科二十年");
        com.peldenia.stub.im.ImServer im = new com.peldenia.stub.im.ImServer(); // the screen logs in to IM again before it closes
        // Port 0 lets the IM server take any free port, which is handed to the app through
        // im_port.
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        try {
            edit.clickMyTextViewRight();
            // The new introduction must reach my profile on the server before the editor finishes.
            waitUntil(() -> me.profile.has("information") && "从事心内科二十年".equals(me.profile.get("information").getAsString()));
            waitUntil(edit::isFinishing);
        } finally {
            // Logging out of IM, stopping the server and clearing im_port run even when a wait
            // fails, so later tests start without them.
            com.torbevio.im.IMChatManager.getInstance().logout();
            im.stop();
            System.clearProperty("im_port");
        }
    }

    @Test
    public void aWeeklyPhonePlanIsPickedFromTheServiceHours() {
        // The weekly plan is opened from my services' phone entry.
        TimePlanSettingActivity plan = Robolectric.buildActivity(TimePlanSettingActivity.class, openFromMyServices(R.id.phone_button)).setup().get();
        final android.widget.GridView slots = (android.widget.GridView) plan.findViewById(R.id.phone_ask_gridView);
        // the slots of the phone service's hours
        waitUntil(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        // The first slot is picked with a view built from the adapter.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        // The back key is sent through onKeyDown, which sets the result before the screen closes.
        plan.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        // The result marks the plan as set.
        assertTrue(shadowOf(plan).getResultIntent().getBooleanExtra(TimePlanSettingActivity.RESULT_DATA_SETTED, false));
    }

    /** My orders: those in progress of the purchases the stand-in gave me when I logged in are listed. */
    private static OrderFormActivity openOrders() {
        // Used by ordersListThoseInProgressAndOpenTheirDetail before it clicks a row.
        OrderFormActivity orders = Robolectric.buildActivity(OrderFormActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderform_listView)).getRefreshableView();
        // Four orders are expected in progress.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return orders;
    }

    /** The app from its launcher, with me logged in, on its my-space tab. */
    private static Screens mySpace() {
        // The privacy status and both first-run flags are stored before launching so the launch
        // reads them.
        ACache.get(RuntimeEnvironment.getApplication()).put("privacy_status", "1");
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_WELCOME, false);
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.ISFIRSTRUN_GUIDE, false);
        Screens screens = new Screens();
        screens.launch();
        // The my-space tab is clicked by its id name once the app is up.
        screens.click("tab_mine");
        return screens;
    }

    /** Picks the value on the price screen the setting screen started, and hands its result back as the system does. */
    private static void pickPrice(Activity setting, Class<? extends Activity> screen, int value) {
        // The setting must already have started the price screen; the caller waits for that before
        // calling.
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        Activity price = Robolectric.buildActivity(screen, asked.intent).setup().get();
        ((SeekBarHint) price.findViewById(R.id.sbh_advisory_price)).setProgress(value);
        price.findViewById(R.id.tv_btn_finish).performClick();
        // Robolectric does not deliver results between built activities, so the price screen's
        // result code and Intent are handed back to the setting by hand.
        shadowOf(setting).receiveResult(asked.intent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
    }

    /** Opens a service's setting from my services screen, once the list has been read. */
    private static Intent openFromMyServices(int button) {
        final NewMyServiceActivity services = Robolectric.buildActivity(NewMyServiceActivity.class).setup().get();
        // The click is repeated until the screen starts a setting for a result, because it starts
        // nothing before my services have loaded.
        waitUntil(() -> services.findViewById(button).performClick() && shadowOf(services).peekNextStartedActivityForResult() != null);
        // The polled Intent is now taken off the shadow and returned for the caller to build.
        return shadowOf(services).getNextStartedActivityForResult().intent;
    }

    /**
     * Finds my service with the given code on the server, so tests read and change what the server
     * holds.
     */
    private JsonObject service(String code) {
        for (JsonObject service : me.list("serviceproducts")) {
            if (code.equals(service.get("code").getAsString())) {
                return service;
            }
        }
        // A code not found fails the test, naming the missing code.
        throw new AssertionError(code);
    }

    /** Runs the action and returns the SMS code the stand-in logged for my phone. */
    private String sentCode(Runnable action) {
        // System.out is swapped for a stream collecting into memory, with auto-flush on, and
        // restored even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
            // The server logs the code with my phone number; the wait ends once the phone appears
            // in the log.
            waitUntil(() -> log.toString().contains(me.phone));
        } finally {
            System.setOut(out);
        }
        // The six digits after "<phone> returnpwd code: " are the code; the whole log is the
        // message if none is found.
        Matcher code = Pattern.compile(me.phone + " returnpwd code: (\\d{6})").matcher(log.toString());
        assertTrue(log.toString(), code.find());
        return code.group(1);
    }

    /**
     * Reads the text of a TextView by id; any other view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

}
