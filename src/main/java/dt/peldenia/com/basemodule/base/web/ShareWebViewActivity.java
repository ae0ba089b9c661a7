/*
 * Web page activity started with a WebViewConfig passed as a serializable extra. The toolbar title
 * comes from the config title; when that is empty, the page's own title is used once it arrives.
 * The navigation button finishes the page. When the config asks for sharing, a share menu entry
 * sends the title and URL as plain text through the system chooser.
 */
package dt.peldenia.com.basemodule.base.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.peldenia.dt.R;

/**
 * 网页页面：标题取设置中的标题或网页标题；可分享时右上角“分享”把标题和地址交给系统分享
 */
public class ShareWebViewActivity extends BaseActivity {
    /**
     * Intent extra key that getStartIntent writes and onCreate reads.
     */
    private static final String ARG_CONFIG = "arg_web_view_config";

    private WebViewConfig config;
    private Bar bar;

    /**
     * Builds the launch intent, for callers that need to add flags or start it for a result.
     */
    public static Intent getStartIntent(Context context, WebViewConfig config) {
        return new Intent(context, ShareWebViewActivity.class).putExtra(ARG_CONFIG, config);
    }

    public static void startWeb(Context context, WebViewConfig config) {
        context.startActivity(getStartIntent(context, config));
    }

    /**
     * Shortcut for a plain page: no title, and sharing off because needShare defaults to false.
     */
    public static void startWeb(Context context, String url) {
        startWeb(context, new WebViewConfig().setUrl(url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_web_view);
        // Read back by the same key getStartIntent used.
        config = (WebViewConfig) getIntent().getSerializableExtra(ARG_CONFIG);
        bar = new Bar(this);
        // A null or empty title is set first; onReceivedTitle then replaces it with the page
        // title.
        bar.setTitle(config.getTitle());
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (config.isNeedShare()) {
            bar.setMenu("分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A config title always wins; the page title is used only when none was given.
                if (TextUtils.isEmpty(config.getTitle())) {
                    bar.setTitle(title);
                }
            }
        });
        webView.loadUrl(config.getUrl());
    }

    private void share() {
        // With title A and URL U the shared text is "A U". Without a title it is just U, with no
        // leading space.
        String title = TextUtils.isEmpty(config.getTitle()) ? "" : config.getTitle() + " ";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, title + config.getUrl());
        // Always shows the chooser rather than going straight to a default app.
        startActivity(Intent.createChooser(send, "分享到"));
    }
}
