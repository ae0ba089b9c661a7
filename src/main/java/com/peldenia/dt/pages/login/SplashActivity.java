/*
 * Picks the first screen on launch by running a chain of pages one at a time: privacy consent,
 * then the welcome pages, then the guide. Each page is opened for a result, and that result brings
 * control back to next(). next() rechecks the stored flags on every return, so a page is shown
 * again until its flag has been cleared. Once all pages are done, it reads the cached login user
 * and token, opens either the main screen or the register/login guide, and finishes itself.
 */
package com.peldenia.dt.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.peldenia.dt.R;
import com.torbevio.im.IMChatManager;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.PrivacyDialog;
import com.peldenia.dt.pages.register.NewGuideActivity;
import com.peldenia.dt.utils.ACache;

import dt.peldenia.com.basemodule.base.BaseActivity;
import dt.peldenia.com.basemodule.manager.LLyTokenManager;
import dt.peldenia.com.basemodule.util.PrefUtils;

/**
 * 启动页：首次运行依次是隐私政策、欢迎页、引导页；之后未登录进入注册/登录的引导页，已登录进入主界面
 */
public class SplashActivity extends BaseActivity {
    private static final int REQUEST_PRIVACY = 1;
    private static final int REQUEST_FIRST_RUN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // Skipped after a recreation so the chain is not started twice; the pending result still
        // comes back through onActivityResult.
        if (savedInstanceState == null) {
            next();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; consent is judged only by the stored privacy status.
        if (requestCode == REQUEST_PRIVACY && !isPrivacyAccepted()) {
            // 未同意隐私政策：不进入应用
            finish();
            return;
        }
        next();
    }

    /** 走到下一个还没看过的页面；都看过了就按登录状态进入 */
    private void next() {
        if (!isPrivacyAccepted()) {
            startActivityForResult(new Intent(this, PrivacyDialog.class), REQUEST_PRIVACY);
        } else if (PrefUtils.getBoolean(this, Constants.ISFIRSTRUN_WELCOME, true)) {
            // 欢迎页看完只关闭自己，回到这里继续
            startActivityForResult(new Intent(this, NavigationActivity.class).putExtra("islogin", false), REQUEST_FIRST_RUN);
        } else if (PrefUtils.getBoolean(this, Constants.ISFIRSTRUN_GUIDE, true)) {
            startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_FIRST_RUN);
        } else {
            UserEntity user = CacheManager.getInstance().getLoginUser();
            // Both a cached user and a token are needed; if either is missing, the user is sent to
            // the register/login guide.
            boolean loggedIn = user != null && LLyTokenManager.getInstance().getUserToken() != null;
            if (loggedIn && !TextUtils.isEmpty(user.getName())) {
                // 上次登录的用户重新连上IM，与登录页相同（没有名字的用户不登录IM）
                IMChatManager.getInstance().login(user.getUserid(), user.getName(), user.getUid(), user.getToken(), null);
            }
            startActivity(new Intent(this, loggedIn ? MainActivity.class : NewGuideActivity.class));
            finish();
        }
    }

    private boolean isPrivacyAccepted() {
        // Accepted only when the cached privacy_status is exactly "1"; a missing entry reads as
        // null and counts as not accepted.
        return "1".equals(ACache.get(this).getAsString("privacy_status"));
    }
}
