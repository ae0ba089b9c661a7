/*
 * Abstract activity that builds its own root RelativeLayout. onCreate first calls initParam, then
 * asks subclasses for an optional action bar, an optional divider and the content view, stacking
 * each below the previous one. It then sets the root as the content view, registers a connectivity
 * receiver and finally calls initView. The receiver reports every connectivity broadcast to
 * actionWhenConnectChanged and is unregistered in onDestroy. An error overlay and a single tracked
 * prompt dialog can be shown over the page; the dialog overloads all funnel into the
 * DialogInterface version.
 */
package dt.peldenia.com.basemodule.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peldenia.dt.R;

import dt.peldenia.com.basemodule.util.NetworkUtil;

/**
 * 带标题栏的页面基类：根布局为 RelativeLayout，自上而下是标题栏、分隔线和内容；
 * 创建时依次调用 initParam、各 setMy*View 和 initView。
 */
public abstract class BaseUIActivity extends BaseActivity {
    /**
     * Default button texts used by the prompt dialog overloads that take no button text.
     */
    private static final String POSITIVE_VALUE = "确认";
    private static final String NEGATIVE_VALUE = "取消";

    private RelativeLayout myRootView;
    private View myActionBarView;
    private View myActionBarDivView;
    private View myContentView;
    /**
     * Inflated on the first showErrorView and then reused; it is attached to and detached from the
     * root rather than recreated.
     */
    private View errorView;
    /**
     * The single dialog this page tracks. Showing a new one dismisses the old one first.
     */
    private AlertDialog promptDialog;

    /**
     * Re-checks the current network state on each connectivity broadcast instead of reading the
     * intent extras, and passes the result to the subclass.
     */
    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actionWhenConnectChanged(NetworkUtil.isNetWorkAvailable(context));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any setMy* call, so subclasses can read intent parameters that their view
        // factories depend on.
        initParam();
        myRootView = new RelativeLayout(this);
        // The id of the view the next one is placed below; 0 means no anchor yet, so the first
        // view added sits at the top.
        int above = 0;
        myActionBarView = setMyActionBarView();
        if (myActionBarView != null) {
            // With an action bar whose id becomes, say, 7, above becomes 7 and the next view gets
            // BELOW 7. Without a bar, above stays 0.
            above = addBelow(myActionBarView, above, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        myActionBarDivView = setMyActionBarDivView();
        if (myActionBarDivView != null) {
            above = addBelow(myActionBarDivView, above, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        myContentView = setMyContentView();
        if (myContentView != null) {
            // The content takes MATCH_PARENT height, filling whatever remains under the views
            // above it.
            addBelow(myContentView, above, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(myRootView);
        // Registered only after the layout exists, so actionWhenConnectChanged can safely touch
        // views. onDestroy unregisters it.
        registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called last, after setContentView, so subclasses see the full view hierarchy.
        initView();
    }

    /**
     * Adds a full-width view at the given height, anchored BELOW the view whose id is above,
     * unless above is 0. It returns the view's id so the caller can chain the next view under it.
     * Views without an id get a generated one, because a BELOW rule needs a real id to refer to.
     */
    private int addBelow(View view, int above, int height) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (above != 0) {
            params.addRule(RelativeLayout.BELOW, above);
        }
        myRootView.addView(view, params);
        return view.getId();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registerReceiver in onCreate.
        unregisterReceiver(connectReceiver);
        // Dismisses any open prompt before the window goes away.
        hidePromptDialog();
        super.onDestroy();
    }

    /** 读取页面参数，在创建视图之前调用 */
    protected void initParam() {
    }

    /** 标题栏，为 null 时没有 */
    protected View setMyActionBarView() {
        return null;
    }

    /** 标题栏下的分隔线，为 null 时没有 */
    protected View setMyActionBarDivView() {
        return null;
    }

    /** 页面内容 */
    protected abstract View setMyContentView();

    /** 网络连接变化 */
    protected abstract void actionWhenConnectChanged(boolean isConnectNet);

    /** 错误页的重试按钮 */
    protected void clickButtonRetry() {
        // The default retry only removes the overlay; subclasses override it to reload and can
        // call super.
        hideErrorView();
    }

    public RelativeLayout getMyRootView() {
        return myRootView;
    }

    public View getMyActionBarView() {
        return myActionBarView;
    }

    public View getMyContentView() {
        return myContentView;
    }

    /**
     * Uses GONE rather than INVISIBLE so the bar and divider stop taking space. Either may be null
     * when the subclass did not supply it.
     */
    public void hideActionBar() {
        if (myActionBarView != null) {
            myActionBarView.setVisibility(View.GONE);
        }
        if (myActionBarDivView != null) {
            myActionBarDivView.setVisibility(View.GONE);
        }
    }

    /** 在标题栏下盖上错误页 */
    public void showErrorView() {
        if (errorView == null) {
            // Inflated without a parent; the layout params are set below when it is attached to
            // the root.
            errorView = getLayoutInflater().inflate(R.layout.view_error, null);
            errorView.findViewById(R.id.buttonError).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickButtonRetry();
                }
            });
            // Clickable so taps on the overlay are consumed and do not reach the content
            // underneath.
            errorView.setClickable(true);
        }
        // Skips adding when it is already attached; a view that already has a parent cannot be
        // added again.
        if (errorView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Anchored only below the action bar, so it covers the divider and the content. Added
            // last, it draws on top of both.
            if (myActionBarView != null) {
                params.addRule(RelativeLayout.BELOW, myActionBarView.getId());
            }
            myRootView.addView(errorView, params);
        }
    }

    public void hideErrorView() {
        // Safe to call repeatedly or before the overlay was ever created.
        if (errorView != null && errorView.getParent() != null) {
            myRootView.removeView(errorView);
        }
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showPromptDialog(String title, String message, String positiveText, String negativeText,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener, boolean isCanceled) {
        // Dismisses any previous prompt so promptDialog always refers to the one on screen.
        hidePromptDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setCancelable(isCanceled);
        // A null button text leaves that button out entirely; its listener is then ignored.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        promptDialog = builder.create();
        // isCanceled governs both the back key (via setCancelable) and touches outside the dialog.
        promptDialog.setCanceledOnTouchOutside(isCanceled);
        promptDialog.show();
    }

    public void showPromptDialog(String title, String message, String positiveText, String negativeText,
                                 View.OnClickListener positiveListener, View.OnClickListener negativeListener,
                                 boolean isCanceled) {
        // Adapts View listeners so this overload reuses the DialogInterface version.
        showPromptDialog(title, message, positiveText, negativeText, toDialogListener(positiveListener),
                toDialogListener(negativeListener), isCanceled);
    }

    public void showPromptDialog(String title, String message, String positiveText, String negativeText,
                                 View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Not cancelable by back key or outside touch.
        showPromptDialog(title, message, positiveText, negativeText, positiveListener, negativeListener, false);
    }

    public void showPromptDialog(String title, String message, String positiveText, View.OnClickListener positiveListener) {
        // Single-button form: passing null as the negative text omits the second button.
        showPromptDialog(title, message, positiveText, null, positiveListener, null, false);
    }

    public void showPromptDialog(String title, String message, View.OnClickListener positiveListener,
                                 View.OnClickListener negativeListener) {
        // Uses the default texts for both buttons and is not cancelable.
        showPromptDialog(title, message, POSITIVE_VALUE, NEGATIVE_VALUE, positiveListener, negativeListener, false);
    }

    public void showPromptDialog(String title, String message, DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener) {
        showPromptDialog(title, message, POSITIVE_VALUE, NEGATIVE_VALUE, positiveListener, negativeListener, false);
    }

    /** 按钮点击交给 View 监听，传入被点的按钮 */
    private DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    public void hidePromptDialog() {
        // Only dismisses a dialog that is actually showing; the reference is kept.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }
}
