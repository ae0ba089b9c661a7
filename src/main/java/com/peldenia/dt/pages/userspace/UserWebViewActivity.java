/*
 * Displays a web page whose address and fallback title come from the launch extras, with
 * JavaScript on and caching off. The page's own title replaces the action bar title once received.
 * The back key first walks the page history; after that, a launch marked FROM_SPLASH returns
 * RESULT_OK and finishes, otherwise normal back handling applies.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

import dt.peldenia.com.basemodule.util.LogDebug;

public class UserWebViewActivity extends BaseActionBarActivity {
    private WebView webs;
    private String mTitle;
    private String url;
    public final static String FROM = "FROM";
    public final static String FROM_SPLASH = "FROM_SPLASH";

    // activity间传值时intent 传值所用的key
    public final static String TITLE = "title";
    public final static String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspase_webview, null);
    }

    @Override
    public void clickMyLeftView() {
        // Routes the action bar's left button through the same back logic so a splash launch still
        // returns its result.
        onBackPressed();//执行统一的onbacksPressed函数
    }

    @Override
    public void onBackPressed() {
        // Only the exact FROM_SPLASH value in the FROM extra takes the result-and-finish path.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(FROM)) && getIntent().getStringExtra(FROM).equals(FROM_SPLASH)) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webs = ((WebView) findViewById(R.id.userspace_Webview));
        webs.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webs.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        Bundle bun = intent.getExtras();
        // Reads the extras bundle directly, so a launch without extras fails here.
        mTitle = bun.getString(TITLE);
        url = bun.getString(URL);
        webs.loadUrl(url);
        LogDebug.d("URL:" + url);
        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title keeps the previous title, so the extra's title stays until
                // the page supplies one.
                if (!TextUtils.isEmpty(title)) {
                    mTitle = title;
                }
                setMyActionBarTitle(mTitle);
            }
        };
        // When webs is a WebView the client is registered through VdsAgent.setWebChromeClient; the
        // direct setter is only reached otherwise.
        if (!(webs instanceof WebView)) {
            webs.setWebChromeClient(wvcc);
        } else {
            VdsAgent.setWebChromeClient(webs, wvcc);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the web history while possible; only then does the key reach the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webs.canGoBack()) {
            webs.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
