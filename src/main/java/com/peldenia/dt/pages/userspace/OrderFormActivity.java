/*
 * A three-page order screen that keeps a RadioGroup and a ViewPager in step in both directions.
 * initView looks up both views, attaches a listener to each and installs a
 * FragmentStatePagerAdapter that builds one order fragment per page. Checking a radio button moves
 * the pager, and settling on a page checks the matching button. The radio listener detaches the
 * page listener while it moves the pager, so the two do not feed back into each other. The
 * lifecycle hooks call the base class and then report to the CountUtil singleton.
 */
package com.peldenia.dt.pages.userspace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.order.ChargeBackOrderFragment;
import com.peldenia.dt.pages.order.CompletionOrderFragment;
import com.peldenia.dt.pages.order.ProgressOrderFragment;
import com.peldenia.dt.utils.CountUtil;

/**
 *  我的订单
 */
public class OrderFormActivity extends BaseActionBarActivity {

    private ViewPager viewPager;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle hook calls super first and then makes its own CountUtil call: start here,
        // pause and resume below.
        CountUtil.getInstance().OnStartCount(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountUtil.getInstance().OnPauseCount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CountUtil.getInstance().OnResumeCount(this);

    }

    @Override
    protected View setMyContentView() {
        // Inflated with a null parent, so the root element's layout_ attributes are not applied by
        // this call; the bare view is handed back as the content view.
        return getLayoutInflater().inflate(R.layout.userspace_orderform2_activity, null);
    }

    @Override
    protected View setMyActionBarDivView() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("我的订单");
        mRadioGroup = (RadioGroup) findViewById(R.id.order_radioGroup);
        mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pagerListener);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // Only three pages exist, so no page is ever more than two away from the current one. A
        // limit of 3 keeps every page attached once it has been created.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so both listeners
     * exist by the time initView registers them.
     */
    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        @Instrumented
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            VdsAgent.onCheckedChanged(this, group, checkedId);
            // detach the page listener so switching pages does not re-check the radio group
            viewPager.removeOnPageChangeListener(pagerListener);
            // Button ids map to pages 0, 1 and 2, matching the order in getItem and
            // onPageSelected. Any other id leaves the page unchanged.
            switch (checkedId) {
                case R.id.order_exec_radio:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.order_over_radio:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.order_exit_radio:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;

            }
            // Re-attached so that swipes made by the user still update the radio group.
            viewPager.addOnPageChangeListener(pagerListener);
        }
    };

    /**
     * getItem is called only when the adapter has no fragment for a position, and each call
     * creates a new instance. With the offscreen limit above, each page is built once while the
     * activity lives.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 1 gives the completed fragment and 2 the charge-back fragment. 0, and any
            // other value, falls to the progress fragment.
            switch (position) {
                case 1:
                    fragment = Fragment.instantiate(OrderFormActivity.this, CompletionOrderFragment.class.getName());
                    break;
                case 2:
                    fragment = Fragment.instantiate(OrderFormActivity.this, ChargeBackOrderFragment.class.getName());
                    break;
                default:
                    fragment = Fragment.instantiate(OrderFormActivity.this, ProgressOrderFragment.class.getName());
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of radio buttons and of page cases handled in both listeners.
            return 3;
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        // Scroll progress and scroll state are not used; only the selected page drives the radio
        // group.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking a button here fires mCheckedChangeListener, which sets the pager to the
            // page it already shows. ViewPager ignores that, so the exchange stops after one
            // round.
            switch (position) {
                case 0:
                    mRadioGroup.check(R.id.order_exec_radio);
                    break;
                case 1:
                    mRadioGroup.check(R.id.order_over_radio);
                    break;
                case 2:
                    mRadioGroup.check(R.id.order_exit_radio);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
