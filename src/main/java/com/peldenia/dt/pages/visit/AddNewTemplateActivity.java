/*
 * Shows a page about custom follow-up templates in a WebView with JavaScript enabled, plus a
 * button that starts a request for one. Pressing the button only opens a two-choice confirmation
 * dialog. Only the second choice calls apply, which posts an applytemplate action with no
 * parameters. A loading view covers the request while it runs. A success dialog appears only when
 * the server replies with code "000".
 */
package com.peldenia.dt.pages.visit;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.HashMap;

public class AddNewTemplateActivity extends BaseActionBarActivity {
    private WebView webs;
    private Button btn_learn_more_ok;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.add_new_template_activity, null);

    }

    @Override
    protected void initView() {
        super.initView();
        CountUtil.getInstance().OnStartCount(this);
        initViewLocal();
    }

    private void initViewLocal() {

        webs = (WebView) findViewById(R.id.web_view);
        btn_learn_more_ok = (Button) findViewById(R.id.btn_learn_more_ok);

        // JavaScript is enabled before any URL is loaded, so the page's scripts run on its first
        // load.
        webs.getSettings().setJavaScriptEnabled(true);
        setMyActionBarTitle("创建新的模板");
        boolean api_env = true;
        if (api_env) {
            webs.loadUrl("http://m.health-app.example/static/view/followup/newtemplate.html");

        } else {
            webs.loadUrl("http://m.health-app-test.example:8088/static/view/followup/newtemplate.html");

        }
        // The button sends nothing by itself; it only leads to the confirmation dialog in
        // confirmClick.
        btn_learn_more_ok.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 @Instrumented
                                                 public void onClick(View v) {
                                                     // The click is passed to VdsAgent before the
                                                     // handler's own work, as in the other click
                                                     // listeners here.
                                                     VdsAgent.onClick(this, v);
                                                     confirmClick();
                                                 }
                                             }
        );
    }

    private void confirmClick() {
        // The first button only closes the dialog, and the second closes it and then calls apply,
        // so cancelling never reaches the server.
        showPromptDialog("申请定制随访模板", "您确认要申请定制随访模板吗？", "不,等等", "我要申请", new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
            }
        }, new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
                apply();
            }
        });

    }

    /**
     * Posts the applytemplate action to the template endpoint with an empty parameter map and
     * expects an empty entity as the body.
     */
    private void apply() {
        HashMap<String, String> params = new HashMap<>();
        httpPost(Config.getServerUrlPrefix() + "app/v1/template", "applytemplate", params, new TypeToken<EmptyEntity>() {
                }.getType(),
                new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }

                    // Failure hides the loading view as onFinish does, so the screen is not left
                    // blocked whichever way the request ends.
                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(String code, ResponseParams<EmptyEntity> response) {
                        super.onSuccess(code, response);

                        // Only code "000" counts as accepted; any other code shows no dialog and
                        // leaves the user on this page.
                        if (response.getCode().equals("000")) {
                            showApplyOk();
                        } else {
                            LogDebug.w("");
                        }
                    }
                });
    }

    /**
     * This dialog has a single button that only dismisses it, so the activity stays open after a
     * successful request.
     */
    private void showApplyOk() {


        showPromptDialog("申请提交成功", "服务人员将在3个工作日以内联系您。", "知道了", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
            }
        });

    }
}
