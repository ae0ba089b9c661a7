/*
 * Shows follow-up lists on two swipeable pages, each a FollowUpListFragment that is told which
 * list to load by an "arg_type" argument of RECENTLY_FILLIN or ALL_PLANS. A RadioGroup above the
 * pager and the pager itself are kept in step: checking a radio button moves the pager, and
 * swiping checks the matching button. The action bar's back, add and more buttons share one click
 * handler, and "more" opens a dropdown popup whose search and filter entries start other
 * activities. Results delivered to this activity are passed on to every fragment the support
 * fragment manager holds.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.patient2.PatientTypeListActivity;

import java.util.List;

/**
 * 回访列表
 */
public class ArrangeActivity extends BaseActionBarActivity implements View.OnClickListener{
    /**
     * 最近填写
     */
    public static final String RECENTLY_FILLIN = "1";
    /**
     * 全部计划
     */
    public static final String ALL_PLANS = "2";

    /**
     * Read by mCheckedChangeListener, so it must be assigned in initView before the radio group
     * can report a change.
     */
    private ViewPager viewPager;


    private ImageView imageLeft, imageAdd, imageMore;
    private RadioGroup mRadioGroup;


    private DisplayMetrics dm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Both listeners are field initializers, so they already exist when initView runs during
        // creation.
        mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        FragmentPagerAdapter arrangeAdapter = new ArrangeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(arrangeAdapter);
        viewPager.addOnPageChangeListener(pagerListener);
    }

    @Override
    protected View setMyActionBarView() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_follow_up_list_layout, null);
        imageLeft = (ImageView) actionBarView.findViewById(R.id.image_left);
        imageAdd = (ImageView) actionBarView.findViewById(R.id.image_add);
        imageMore = (ImageView) actionBarView.findViewById(R.id.image_more);
        imageLeft.setOnClickListener(this);
        imageAdd.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        return actionBarView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.image_left:
                finish();
                break;
            case R.id.image_more:
                // A new popup is built on every tap, sized 150dp wide with its height wrapping its
                // content.
                SelectablePopWindow selectablePopWindow = new SelectablePopWindow(this);
                selectablePopWindow.update();
                VdsAgent.showAsDropDown((PopupWindow) selectablePopWindow, v);
                break;
            case R.id.image_add:
                // Started with startActivity rather than for a result, so nothing from this screen
                // comes back through onActivityResult.
                Intent resultIntent = new Intent(getBaseContext(), PatientTypeListActivity.class);
                resultIntent.putExtra("PATIENT_TYPE", "followup");
                startActivity(resultIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment gets the result whatever the request code, so each fragment must
        // ignore codes that are not its own.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.visit_arrange_activity,null);
    }

    @Override
    public void clickMyLeftView() {
        super.clickMyLeftView();
    }

    class ArrangeAdapter extends FragmentPagerAdapter{
        /**
         * The array length fixes the page count at two, and getItem handles exactly positions 0
         * and 1.
         */
        private String[] titles={"最近填写","全部计划"};
        public ArrangeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This plain Fragment is returned only for a position other than 0 or 1, which
            // getCount never allows.
            Fragment retFragment = new Fragment();
            Bundle args = new Bundle();
            switch (position){
                case 0:
                    retFragment = new FollowUpListFragment();
                    args.putString("arg_type", RECENTLY_FILLIN);
                    retFragment.setArguments(args);
                    break;
                case 1:
                    retFragment = new FollowUpListFragment();
                    args.putString("arg_type", ALL_PLANS);
                    retFragment.setArguments(args);
                    break;

            }
            return retFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array, for example position 3 gives index
            // 1, and upper-casing leaves these Chinese titles unchanged.
            return titles[position % titles.length].toUpperCase();
        }
    }

    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        @Instrumented
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            VdsAgent.onCheckedChanged(this, group, checkedId);
            // Detaching the page listener stops setCurrentItem from calling onPageSelected, which
            // would check a radio button again and re-enter this listener.
            viewPager.removeOnPageChangeListener(pagerListener);
            switch (checkedId) {
                case R.id.rb_recently_input:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_all_project:
                    viewPager.setCurrentItem(1);
                    break;
            }
            viewPager.addOnPageChangeListener(pagerListener);
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Checking a button calls mCheckedChangeListener, which only sets the page
                    // that is already showing.
                    mRadioGroup.check(R.id.rb_recently_input);
                    break;
                case 1:
                    mRadioGroup.check(R.id.rb_all_project);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * An inner class, so it can call the activity's startActivity and getBaseContext directly.
     */
    public class SelectablePopWindow extends PopupWindow implements View.OnClickListener{
        private FragmentActivity context;
        public SelectablePopWindow(FragmentActivity context){
            super(context);
            this.context=context;
            initOptions(context);
            initView(context);
        }
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()){
                case R.id.selectable_pop_search:
                    startActivity(new Intent(getBaseContext(),FollowUpSearchActivity.class));
                    break;
                case R.id.selectable_pop_filter:
                    startActivity(new Intent(getBaseContext(), FollowUpFilterActivity.class));
                    break;
            }
            // Dismissed after any click, including one on a view with another id.
            dismiss();
        }


        private void initOptions(FragmentActivity context){
            DisplayMetrics outMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Converts 150dp to pixels by screen density, for example density 2.0 gives 300 px and
            // 3.0 gives 450 px.
            int width=(int)(150*outMetrics.density);
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // A transparent background means only the inflated layout's own drawing is visible.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            setBackgroundDrawable(dw);
        }


        private void initView(Activity context){
            View view= LayoutInflater.from(context).inflate(R.layout.selectable_popup_window,null);
            view.findViewById(R.id.selectable_pop_search).setOnClickListener(this);
            view.findViewById(R.id.selectable_pop_filter).setOnClickListener(this);
            setContentView(view);
        }
    }
}
