/*
 * Builds and animates a red-packet overlay inside a given parent: a full packet over a shadow, and
 * a small icon it can shrink into. initRedPkg must run first, because it inflates the layout,
 * looks up every view the other methods touch and wires the clicks. Tapping the packet starts an
 * endless spin or pulse and hands it to the callback. openRedPkg then sets isOpen and reveals the
 * amount. isOpen decides whether closing shrinks the packet back into the icon and notifies the
 * callback, or simply hides it.
 */
package com.peldenia.dt.pages.im.redpackage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.widget.irecyclerview.SimpleAnimatorListener;
import com.peldenia.dt.R;

public class RedPackageController implements IRedPackageController {

    /**
     * Animation durations in milliseconds, all 500.
     */
    private static final int ROTATION_TIME = 500;
    private static final int TRANS_TIME = 500;
    private static final int SCALE_TIME = 500;
    private final RedPackageCallBack callback;
    private ImageView mTvSmallRedPkg;
    private View mBgShadow;
    private ImageView mIvCloseRedPackage;
    /**
     * Set only by openRedPkg and reset only by initRedPkg. While it is true, closing hides the
     * packet at once and dismissRedPkg stays silent.
     */
    private boolean isOpen;
    private View redPackage;
    private ImageButton mIvClickRedPackage;
    private View mRedPackageShadow;
    private RelativeLayout mRlPriceLayout;
    private TextView mTvRedPkgMoney;
    private TextView mTvTitle;
    private TextView mTvRedPkgHint;
    private Button mBtnRedPkgShare;

    public RedPackageController(RedPackageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void initRedPkg(final Context context, final ViewGroup rootView) {
        //设置初始状态
        isOpen = false;

        // Inflated with attachToRoot false so the parent supplies layout params, then added
        // explicitly before any lookup.
        View viewRedPkg = LayoutInflater.from(context).inflate(R.layout.content_red_package, rootView, false);

        rootView.addView(viewRedPkg);

        // The first four lookups search the whole of rootView, and the rest search only inside the
        // packet.
        redPackage = rootView.findViewById(R.id.view_red_pkg);
        mTvSmallRedPkg = (ImageView) rootView.findViewById(R.id.tv_small_red_pkg);
        mBgShadow = rootView.findViewById(R.id.bg_shadow);

        mRedPackageShadow = rootView.findViewById(R.id.red_package_shadow);
        mIvClickRedPackage = (ImageButton) redPackage.findViewById(R.id.iv_click_red_package);
        mIvCloseRedPackage = (ImageView) redPackage.findViewById(R.id.iv_close_red_package);
        mTvTitle = (TextView) redPackage.findViewById(R.id.tv_title);
        mRlPriceLayout = (RelativeLayout) redPackage.findViewById(R.id.rl_price_layout);
        mTvRedPkgMoney = (TextView) redPackage.findViewById(R.id.tv_red_pkg_money);
        mTvRedPkgHint = (TextView) redPackage.findViewById(R.id.tv_red_pkg_hint);
        mBtnRedPkgShare = (Button) redPackage.findViewById(R.id.btn_red_pkg_share);
        // Every click handler here calls VdsAgent.onClick before acting. The share tap goes
        // straight to the callback.
        mBtnRedPkgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                callback.shareRedPkg();
            }
        });

        //为红包图标计算初始位置
        mTvSmallRedPkg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the offset is computed once, from the first
                // layout. removeOnGlobalLayoutListener needs API 16, hence the TargetApi
                // annotation.
                mTvSmallRedPkg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The offset runs from the packet's centre to the icon's centre, with widths
                // halved by integer division. For example, an icon at X 900 with width 100 (centre
                // 950) and a packet at X 100 with width 800 (centre 500) give x = 450. Until this
                // runs, x and y stay 0.
                x = mTvSmallRedPkg.getX() + mTvSmallRedPkg.getWidth() / 2 - (redPackage.getX() + redPackage.getWidth() / 2);
                y = mTvSmallRedPkg.getY() + mTvSmallRedPkg.getHeight() / 2 - (redPackage.getY() + redPackage.getHeight() / 2);

            }
        });

        mTvSmallRedPkg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The packet becomes visible, then grows from 0.1 scale at the icon's offset to
                // full size at its own place, so it seems to come out of the icon.
                showRedPkg();
                mTvSmallRedPkg.setVisibility(View.INVISIBLE);

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(redPackage, View.SCALE_X, 0.1f, 1f);
                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(redPackage, View.SCALE_Y, 0.1f, 1f);
                ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(redPackage, View.TRANSLATION_X, x, 0f);
                ObjectAnimator animatorTransY = ObjectAnimator.ofFloat(redPackage, View.TRANSLATION_Y, y, 0f);

                animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorTransX, animatorTransY);
                animatorSet.setDuration(TRANS_TIME);
                animatorSet.start();
            }
        });

        mIvClickRedPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // When Build.MANUFACTURER equals this literal, the button pulses its width instead
                // of spinning around the Y axis. Both variants repeat without end.
                if (Build.MANUFACTURER.equals("HUAWEI")) {

                    // The 21 keyframes step by 0.1 from 1 down to 0 and back to 1, one full cycle
                    // per SCALE_TIME.
                    ObjectAnimator objectAnimatorScale = ObjectAnimator.ofFloat(v, View.SCALE_X,
                            1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f,
                            0.4f, 0.3f, 0.2f, 0.1f, 0f, 0.1f,
                            0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f,
                            0.8f, 0.9f, 1f);
                    objectAnimatorScale.setDuration(SCALE_TIME);
                    objectAnimatorScale.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimatorScale.start();
                    // Nothing in this class cancels the endless animator, so stopping it is left
                    // to the callback that receives it.
                    callback.clickOpenRedPkg(objectAnimatorScale);

                } else {

                    ObjectAnimator objectAnimatorScale = ObjectAnimator.ofFloat(v, View.ROTATION_Y, 0f, 360f);
                    objectAnimatorScale.setDuration(ROTATION_TIME);
                    objectAnimatorScale.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimatorScale.start();
                    callback.clickOpenRedPkg(objectAnimatorScale);
                }
            }
        });

        mIvCloseRedPackage.setOnClickListener(closeClickListener);
        mBgShadow.setOnClickListener(closeClickListener);

    }

    /**
     * Shared by the close button and the shadow. dismissRedPkg runs first, so an unopened close
     * reaches the callback before any animation. An opened packet then just hides, while an
     * unopened one shrinks back into the icon.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            dismissRedPkg();

            if (isOpen) {
                hideRedPkg();
            } else {

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(redPackage, View.SCALE_X, 1f, 0.1f);
                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(redPackage, View.SCALE_Y, 1f, 0.1f);
                ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(redPackage, View.TRANSLATION_X, 0f, x);
                ObjectAnimator animatorTransY = ObjectAnimator.ofFloat(redPackage, View.TRANSLATION_Y, 0f, y);

                animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorTransX, animatorTransY);
                animatorSet.setDuration(TRANS_TIME);
                animatorSet.start();

                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The shrink ends by hiding the packet and showing the icon, which then
                        // wiggles between 10 and -10 degrees around its own centre (type 1 is
                        // RELATIVE_TO_SELF, 0.5 each way). Each pass takes 100 ms, and 3 reversing
                        // repeats make four passes, or 400 ms.
                        showSmallRedPkg();

                        RotateAnimation objectAnimatorRotation = new RotateAnimation(10, -10, 1, 0.5f, 1, 0.5f);
                        objectAnimatorRotation.setDuration(ROTATION_TIME / 5);
                        objectAnimatorRotation.setRepeatMode(Animation.REVERSE);
                        objectAnimatorRotation.setRepeatCount(3);
                        mTvSmallRedPkg.startAnimation(objectAnimatorRotation);
                    }
                });
            }

        }
    };
    /**
     * Icon offset from the packet's centre, filled in by the global layout listener and read by
     * both move animations.
     */
    private float x;
    private float y;

    @Override
    public void showRedPkg() {
        redPackage.setVisibility(View.VISIBLE);
        mBgShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRedPkg() {
        redPackage.setVisibility(View.GONE);
        mBgShadow.setVisibility(View.GONE);
    }

    @Override
    public void openRedPkg(String data) {

        // Set first, so any later close takes the hide-only path and no longer notifies the
        // callback.
        isOpen = true;

        showRedPkgPrice();

        mTvRedPkgMoney.setText(data);

        AnimatorSet animatorSet = new AnimatorSet();
        // Over TRANS_TIME the cover shadow slides 1000 px up and the open button 1000 px down,
        // while the title, amount, hint and share button fade in. When that ends, both moved views
        // are set GONE.
        ObjectAnimator ShadowTranslationY = ObjectAnimator.ofFloat(mRedPackageShadow, View.TRANSLATION_Y, 0f, -1000f);
        ObjectAnimator ClickTranslationY = ObjectAnimator.ofFloat(mIvClickRedPackage, View.TRANSLATION_Y, 0f, 1000f);
        ObjectAnimator AlphaTitle = ObjectAnimator.ofFloat(mTvTitle, View.ALPHA, 0f, 1f);
        ObjectAnimator AlphaPrice = ObjectAnimator.ofFloat(mRlPriceLayout, View.ALPHA, 0f, 1f);
        ObjectAnimator AlphaHint = ObjectAnimator.ofFloat(mTvRedPkgHint, View.ALPHA, 0f, 1f);
        ObjectAnimator AlphaShare = ObjectAnimator.ofFloat(mBtnRedPkgShare, View.ALPHA, 0f, 1f);

        animatorSet.playTogether(ShadowTranslationY, ClickTranslationY, AlphaTitle, AlphaPrice, AlphaHint, AlphaShare);
        animatorSet.setDuration(TRANS_TIME);
        animatorSet.start();
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRedPackageShadow.setVisibility(View.GONE);
                mIvClickRedPackage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showRedPkgPrice() {

        mTvTitle.setVisibility(View.VISIBLE);
        mRlPriceLayout.setVisibility(View.VISIBLE);
        mTvRedPkgHint.setVisibility(View.VISIBLE);
        mBtnRedPkgShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSmallRedPkg() {
        // Hides the full packet and shadow before showing the icon, so only one of the two is on
        // screen.
        hideRedPkg();
        mTvSmallRedPkg.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissRedPkg() {
        // Only an unopened packet notifies the callback. After openRedPkg, closing is silent.
        if (!isOpen) {
            callback.dismissRedPkg();
        }
    }
}
