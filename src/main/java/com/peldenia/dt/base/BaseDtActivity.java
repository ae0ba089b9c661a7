/*
 * Adds a full-screen loading overlay to activities built on BaseUIActivity. The overlay is built
 * once, lazily, through the overridable setLoadingView. showLoadingView and hideLoadingView attach
 * it to the root view or detach it, placing it under the action bar when there is one.
 */
package com.peldenia.dt.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.peldenia.dt.R;

import dt.peldenia.com.basemodule.base.BaseUIActivity;

public abstract class BaseDtActivity extends BaseUIActivity {


    private View loadingView;
    private static final String TAG_PROMPT_DIALOG = "tag_prompt_dialog";

    /**
     * 获取到加载页面的View
     *
     * @return LoadingView
     */
    public View getLoadingView() {
        // The view is created on first use, so setLoadingView is called at most once per activity.
        if (this.loadingView == null) {
            this.loadingView = setLoadingView();
        }
        return this.loadingView;
    }

    /**
     * 用于设置LoadingView
     */
    protected View setLoadingView() {
        View view = getLayoutInflater().inflate(R.layout.view_loading, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps from reaching the content under the overlay.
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
            // Aligning below the action bar by its id leaves the bar visible and usable while
            // loading.
            layoutParams.addRule(RelativeLayout.BELOW, getMyActionBarView().getId());
        }
        // The parent check means repeated calls add the overlay only once; hideLoadingView
        // likewise removes it only while it is attached.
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

    @Override
    protected void actionWhenConnectChanged(boolean isConnectNet) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
