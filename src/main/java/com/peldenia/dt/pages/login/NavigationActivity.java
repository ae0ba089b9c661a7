/*
 * Full-screen, three-page image guide that marks the welcome guide as seen when its views are set
 * up. The user leaves either by tapping the last image or by dragging past the last page. Both
 * ways go to LoginActivity, unless the launching intent's "islogin" extra is false, in which case
 * the guide simply closes. pos tracks the selected page and mPos the last index, and count makes
 * sure only the first overscroll event navigates.
 */
package com.peldenia.dt.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.utils.PrefUtils;
import com.peldenia.dt.R;
import com.viewpagerindicator.CirclePageIndicator;

import dt.peldenia.com.basemodule.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NavigationActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = NavigationActivity.class.getSimpleName();
	private static final int[] pics = {R.drawable.w1, R.drawable.w2, R.drawable.w3 };

	private ViewPager vp;
	private List<View> views;
	private CirclePageIndicator indicator;

	private NavigationViewPagerAdapter vpAdapter;
	int currentPageScrollStatus;

	//判断当前位置
	int pos = 0;
	private int mPos = 0;
	private int count = 0;
	private boolean isLast;
	private boolean mIsLogin = true;
	private Toast toast;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window features are set before super.onCreate and before any content view, as
		// Android requires for requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mIsLogin = args.getBoolean("islogin", true);
		}
		setContentView(R.layout.navigation_view);
		initView();
		fillUi();
		indicator.setViewPager(vp);
		// Repeats the activity's own page callbacks on the indicator, so the same overscroll exit
		// and page tracking apply to events the indicator delivers.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// State 1 is ViewPager.SCROLL_STATE_DRAGGING. A zero pixel offset while dragging
				// on the last page means the user is pulling past the end. Example: with three
				// images mPos is 2, so on page 2 the first such event navigates and later ones
				// only increase count.
				if (pos == mPos && positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
					if (count == 0) {
						try {
							if (!mIsLogin) {
								finish();
							} else {
								Intent intentHome = new Intent(NavigationActivity.this, LoginActivity.class);
								startActivity(intentHome);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					count++;
				}
				// Leaving the last page resets count, so a return to it can trigger the exit
				// again.
				if (pos != views.size() - 1) {
					count = 0;
				}

			}

			@Override
			public void onPageSelected(int position) {
				setCurrentPos(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				currentPageScrollStatus = state;
			}
		});
	}

	@Override
	protected void initView() {
		PrefUtils.putBoolean(NavigationActivity.this, "isFirstRun_welcome", false);
		vp = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.na_indicator);
	}

	private void fillUi() {
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Index 2 is the last image only while pics has three entries; only that image reacts
			// to taps.
			if (i == 2) {
				iv.setOnClickListener(this);
			}
			views.add(iv);
		}

		vpAdapter = new NavigationViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		// The last valid index, for example 3 views give 2, which is what pos is compared against
		// when detecting an overscroll.
		setMaxPos(views.size() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		currentPageScrollStatus = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {
		Log.i("position", position + "");
		Log.i("positionOffest", positionOffest + "");
		Log.i("positionOffsetPixels", positionOffsetPixels + "");
		// Same exit rule as the indicator's listener: dragging (state 1) with no pixel offset
		// while on the last page navigates once, guarded by count.
		if (pos == mPos && positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
			if (count == 0) {
				try {
					if (!mIsLogin) {
						finish();
					} else {
						Intent intentHome = new Intent(this, LoginActivity.class);
						startActivity(intentHome);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			count++;
		}
		if (pos != views.size() - 1) {
			count = 0;
		}
	}

	@Override
	public void onPageSelected(int postion) {
		//判断当前位置
		setCurrentPos(postion);
	}

	public void setMaxPos(int maxPos) {
		this.mPos = maxPos;
	}

	private void setCurrentPos(int postion) {
		this.pos = postion;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		try {
			// With "islogin" false the guide just closes back to the caller; otherwise it opens
			// LoginActivity and finishes, so Back does not return to the guide.
			if (!mIsLogin) {
				finish();
			} else {
				Intent intentHome = new Intent(this, LoginActivity.class);
				startActivity(intentHome);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
