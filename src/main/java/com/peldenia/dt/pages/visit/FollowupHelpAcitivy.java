/*
 * Shows a follow-up demo web page in a WebView, with a button that opens
 * FollowUpServiceDiseaseSettingActivity to start setting up templates.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 随访演示
 */
public class FollowupHelpAcitivy extends BaseActionBarActivity {
    /**
     * Fixed page loaded into the WebView when the view is built.
     */
    private static final String  WV_FOLLOWUP_HELP = "http://m.appsite.example/static/view/followup/learnmore_1.html";
    private WebView wvLoadContent;
    private Button btnNowExperience;

    @Override
    protected void initView(){
        super.initView();
        setMyActionBarTitle("随访演示");
        wvLoadContent = (WebView) findViewById(R.id.wv_followup);
        btnNowExperience = (Button) findViewById(R.id.btn_now_experience);
        wvLoadContent.loadUrl(WV_FOLLOWUP_HELP);
        // With this client set, links tapped in the page load inside this WebView instead of being
        // handed to an external browser.
        wvLoadContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        btnNowExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent =new Intent(FollowupHelpAcitivy.this,FollowUpServiceDiseaseSettingActivity.class);
                startActivity(startIntent);
            }
        });
    }


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.visit_now_experience, null);
    }
}
