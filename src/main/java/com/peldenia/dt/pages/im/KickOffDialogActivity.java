/*
 * Shows a prompt after the session is kicked off. It calls LoginHelper.killoffClear as soon as it
 * is created, then ignores back and waits for one of two buttons. Cancel just closes the screen,
 * while confirm first opens the guide screen. Every destroy reports to the application class.
 */
package com.peldenia.dt.pages.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.DTApplication;
import com.peldenia.dt.R;
import com.peldenia.dt.pages.login.LoginHelper;
import com.peldenia.dt.pages.register.NewGuideActivity;

public class KickOffDialogActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mPromptDialogNegativeButton;//取消按钮
    private Button mPromptDialogPositiveButton;//确定按钮
    private LoginHelper loginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kickoff_dialog_activity);
        initView();
    }

    private void initView(){
        mPromptDialogNegativeButton=(Button)findViewById(R.id.prompt_dialog_negative_button);
        mPromptDialogPositiveButton=(Button)findViewById(R.id.prompt_dialog_positive_button);
        mPromptDialogNegativeButton.setOnClickListener(this);
        mPromptDialogPositiveButton.setOnClickListener(this);

        loginHelper = new LoginHelper(this);
        // This runs inside onCreate, before any button is pressed, so it has already happened even
        // if the user cancels.
        loginHelper.killoffClear();
    }

    /**
     * The empty override swallows the back key, so the screen can only be left through its
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.prompt_dialog_negative_button:
                finish();
                break;
            case R.id.prompt_dialog_positive_button:
                Intent i = new Intent();
                i.setClass(KickOffDialogActivity.this,NewGuideActivity.class);
                // The guide screen is started before finish so the user lands there instead of on
                // whatever lay beneath.
                startActivity(i);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, whether a button closed the screen or the system did.
        DTApplication.setDestroyKickOffDialog();
    }
}
