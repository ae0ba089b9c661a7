/*
 * Gives fragments built on BaseUIFragment a loading overlay, an error overlay with a retry button,
 * and a simple alert dialog. Each overlay is built once, lazily, through an overridable factory.
 * The show and hide methods attach it to the root view or remove it, placing it below the action
 * bar when one exists. showPromptDialog builds a new dialog on every call and keeps only the
 * latest one in mDialog, which is the one hidePromptDialog dismisses.
 */
package com.peldenia.dt.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

import dt.peldenia.com.basemodule.base.BaseUIFragment;

public abstract class BaseDtFragment extends BaseUIFragment {



    private View loadingView;

    private View errorView;
    private Button buttonRetry;
    private static final String TAG_PROMPT_DIALOG = "tag_prompt_dialog";

    /**
     * 获取到加载页面的View
     *
     * @return LoadingView
     */
    public View getLoadingView() {
        if (this.loadingView == null) {
            this.loadingView = setLoadingView();
        }
        return this.loadingView;
    }

    /**
     * 获取到错误的页面显示
     * */
    public View getErrorView(){
        // The view is built on the first call; buttonRetry is set only by that first call.
        if(this.errorView==null)
            this.errorView =setErrorView();
        return this.errorView;
    }

    /**
     * 用于设置加载错误显示view
     */
    protected View setErrorView(){
        // The inflater needs the host activity as its context, so the fragment must be attached
        // when the view is first requested.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_error,null);
        buttonRetry = (Button) view.findViewById(R.id.buttonError);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickButtonRetry();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the overlay are swallowed, so only the retry button reacts and the
                // content behind stays untouched.
                return true;
            }
        });
        return view;
    }

    /**
     * This does nothing by default; override it to react to the retry button.
     */
    protected void clickButtonRetry(){

    }


    /**
     * 显示加载错误显示界面
     * */
    public final void showErrorView(){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (getMyActionBarView() == null) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.BELOW, getMyActionBarView().getId());
        }
        // The parent check makes repeated calls add the error overlay only once.
        if (getMyRootView() != null && getErrorView() != null && getErrorView().getParent() == null) {
            getMyRootView().addView(getErrorView(), layoutParams);
        }

    }

    public final void hideErrorView(){
        if (getMyRootView() != null && getErrorView() != null && getErrorView().getParent() != null) {
            getMyRootView().removeView(getErrorView());
        }
    }
    /**
     * 用于设置LoadingView
     */
    protected View setLoadingView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }


    /**
     * 用于显示加载view
     */
    public final void showLoadingView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (getMyActionBarView() == null) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.BELOW, getMyActionBarView().getId());
        }
        if (getMyRootView() != null && getLoadingView() != null && getLoadingView().getParent() == null) {
            getMyRootView().addView(getLoadingView(), layoutParams);
        }

    }

    /**
     * 用于隐藏LoadingView
     */
    public final void hideLoadingView() {
        if (getMyRootView() != null && getLoadingView() != null && getLoadingView().getParent() != null) {
            getMyRootView().removeView(getLoadingView());
        }
    }


    private Dialog mDialog = null;
    public void showPromptDialog(String title, String message, String positiveText,
                                 String negativeText, final View.OnClickListener positiveOnClickListener,
                                 final View.OnClickListener negativeOnClickListener, boolean isCanceled) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // The caller's listener receives the dialog's focused view, which may be null, not
                // the button. A null listener throws here when the button is tapped.
                negativeOnClickListener.onClick(mDialog.getCurrentFocus());
            }
        });

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                positiveOnClickListener.onClick(mDialog.getCurrentFocus());
            }
        });
        // When isCanceled is false, neither the back key nor an outside touch can close the dialog
        // without a button.
        builder.setCancelable(isCanceled);

        // This overwrites any earlier reference, so hidePromptDialog only reaches the newest
        // dialog.
        mDialog = builder.create();
        if (!(mDialog instanceof Dialog)) {
            mDialog.show();
        }
        else{
            VdsAgent.showDialog(mDialog);
        }
    }


    public void hidePromptDialog() {
        // Does nothing if no dialog has been shown yet.
        if(mDialog!=null)
            mDialog.dismiss();
    }
}
