/*
 * Hosts a tabbed page: a toolbar with search and add buttons, a TabLayout bound to a ViewPager
 * whose pages come from HomeTabPagerAdapter, and an EmptyLayout for load state. It is the view for
 * ImplHomeTabPresenter, which is created in onAttach with the host activity as its
 * HomeTabFragmentDataProvider. The presenter is asked to load in onCreateView and to reload when
 * the empty layout is tapped, and it replies through setContentUI. currentPos follows the selected
 * page so the popup can mark it, and picking a popup entry moves the pager through scrollFirstTab.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.home.adapter.HomeTabPagerAdapter;
import com.peldenia.dt.pages.home.i.IHomeTabPresenter;
import com.peldenia.dt.pages.home.i.IHomeTabView;
import com.peldenia.dt.pages.home.impl.ImplHomeTabPresenter;
import com.peldenia.dt.pages.live.SearchForLecturesActivity;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.List;

public class BaseHomeTabFragment extends BaseFragment
        implements View.OnClickListener, IHomeTabView {

    /**
     * Set to true only after initView has bound every view, so setContentUI never touches a null
     * adapter or empty layout.
     */
    private boolean initialized;

    private EmptyLayout mEmptyLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private View toolbarDivider;

    private HomeTabPagerAdapter mPagerAdapter;
    private HomeTabPopupWindow popupWindow;

    /**
     * 标记当前页
     */
    private int currentPos = -1;

    private IHomeTabPresenter presenter;

    /**
     * Never reassigned in the code shown, so loadData always passes -1. The parameter of
     * onPageSelected shadows this field and does not change it.
     */
    private int position = -1;

    public static BaseHomeTabFragment newInstance() {

        return new BaseHomeTabFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new ImplHomeTabPresenter(this);
        presenter.onAttach((HomeTabFragmentDataProvider) context);
    }

    @Override
    public void onDetach() {
        // The presenter is detached before the base class detaches.
        presenter.onDetach();
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_home_tab, container, false);
        initView(view);
        // initialized is set before loadData, so a reply the presenter delivers synchronously
        // inside loadData is applied rather than dropped.
        initialized = true;
        loadData();
        return view;
    }

    private void initView(View view) {

        toolbarDivider = view.findViewById(R.id.toolbar_divider);

        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                presenter.reloadData();
            }
        });

        String title = "学习";
        TextView textTitle = ((TextView) view.findViewById(R.id.toolbar_title));
        textTitle.setText(title);
        view.findViewById(R.id.toolbar_search).setOnClickListener(this);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        mPagerAdapter = new HomeTabPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // After this call the tabs are built from the adapter's pages and stay linked to the
        // pager's selection.
        mTabLayout.setupWithViewPager(mViewPager);

        view.findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.makeTextOnceShow(getContext(), msg);
    }

    private void loadData() {
        presenter.loadData(position);
    }

    @Override
    public void setContentUI(LiveVideoCategory data) {
        // A reply that comes before the views exist is discarded, not queued.
        if (!initialized) {
            return;
        }

        // currentPos is reset to 0 because the adapter's data is about to be replaced.
        currentPos = 0;

        // The empty layout gets type 1 when there is no data and type 4 otherwise, and the adapter
        // receives the value, null included, in both cases.
        if (data == null) {
            mEmptyLayout.setType(1);
        } else {
            mEmptyLayout.setType(4);
        }

        mPagerAdapter.setData(data);
    }

    @Override
    public void gotoSearchActivity() {
        startActivity(new Intent(getContext(), SearchForLecturesActivity.class));
    }

    @Override
    public void showPopupWindow() {
        // The popup is built once and reused, and its item callback goes straight to
        // scrollFirstTab.
        if (popupWindow == null) {
            popupWindow = new HomeTabPopupWindow(getActivity(), new HomeTabPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, LiveVideoCategory entity) {
                    scrollFirstTab(position, entity);
                }
            });
        }
        // A tap while the popup is already open is ignored. Otherwise it opens under the toolbar
        // divider with the current page and the adapter's list.
        if (!popupWindow.isShowing()) {
            popupWindow.show(toolbarDivider, currentPos, mPagerAdapter.getData());
        }
    }

    @Override
    public void scrollFirstTab(int position, LiveVideoCategory entity) {
        List<LiveVideoCategory> list = mPagerAdapter.getData();

        // The entry must be the same object instance as the adapter's item at that index, not just
        // an equal one. For a three-item list, position 3 or -1 returns here, and so does position
        // 1 with an entity from an older list.
        if (list.size() == 0 || position < 0 || position >= list.size() || entity != list.get(position)) {
            return;
        }

        mViewPager.setCurrentItem(position);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.toolbar_search:
                gotoSearchActivity();
                break;
            case R.id.btn_add:
                showPopupWindow();
                break;
        }
    }


    /**
     * Only page selection matters here: it keeps currentPos in step with the pager for the popup's
     * marker.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Must be implemented by the host activity, which onAttach hands to the presenter as the
     * source of category data.
     */
    public interface HomeTabFragmentDataProvider {

        void reloadCategories();

        LiveVideoCategory getCategories(int position);
    }
}
