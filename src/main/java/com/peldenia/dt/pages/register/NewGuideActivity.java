/*
 * Shows a two-page image guide in a ViewPager with a circle indicator. It offers a register button
 * that opens NewRegisterActivity and a login row that opens LoginActivity. initView wires the
 * views and listeners, then fillUi builds one full-size ImageView per drawable in pics and sets
 * the adapter that holds those pages. The action bar and its left view are hidden last.
 */
package com.peldenia.dt.pages.register;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.pages.login.LoginActivity;
import com.peldenia.dt.pages.login.NavigationViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewGuideActivity extends BaseActionBarActivity{
    /**
     * Drawables shown as guide pages, in order; fillUi makes one page for each entry.
     */
    private static final int[] pics={R.drawable.page_one,R.drawable.page_two};
    private List<View> views;
    private ViewPager viewPager;
    private NavigationViewPagerAdapter vpAdapter;
    private CirclePageIndicator indicator;
    private Button toRegister;
    private RelativeLayout loginClick;

    private TextView tologin;

    /**
     * Both listeners start the next screen without finishing this one, so pressing back returns to
     * the guide.
     */
    private View.OnClickListener toLoginListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(NewGuideActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener toRegisterListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(NewGuideActivity.this,NewRegisterActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.new_guide_activity,null);
    }

    @Override
    protected void initView() {
        super.initView();
        tologin=(TextView) findViewById(R.id.login_text);
        toRegister=(Button) findViewById(R.id.register);
        viewPager=(ViewPager) findViewById(R.id.view_pager);
        indicator=(CirclePageIndicator) findViewById(R.id.na_indicator);
        loginClick=(RelativeLayout)findViewById(R.id.login_click);
        toRegister.setOnClickListener(toRegisterListener);
        //设置viewPger的适配器
        vpAdapter=new NavigationViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
        indicator.setViewPager(viewPager);

        // Html.fromHtml renders the second part of the text in the given blue colour; the whole
        // row, not only this text, takes the login click.
        tologin.setText(Html.fromHtml("已有账号<font color=\"#007aff\">马上登录"));
        loginClick.setOnClickListener(toLoginListener);
        fillUi();
        hideMyLeftView();
        hideActionBar();
    }

    //设置启动画面
    private void fillUi() {
        views=new ArrayList<View>();
        // MATCH_PARENT in both directions together with CENTER_CROP makes each image fill its
        // page, cropping the edges that do not fit.
        LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for(int i=0;i<pics.length;i++){
            ImageView iv=new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(iv);
        }
        //设置viewPger的适配器
        vpAdapter=new NavigationViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
    }
}
