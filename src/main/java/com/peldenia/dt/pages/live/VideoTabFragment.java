/*
 * Hosts a tab strip and ViewPager with one VideoListFragment per label the user subscribes to. The
 * labels come from LiveDao.subscriptionvideo() and are stored in the labels list. FragmentAdapter
 * reads that list directly for its page count, titles and per-page label ids. Each time the list
 * is replaced, resetView re-attaches the adapter so the tabs are rebuilt. The add button opens
 * SubscribeLecturesActivity, and a RESULT_OK from it triggers a fresh label fetch.
 */
package com.peldenia.dt.pages.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentV4StatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LiveDao;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.entities.live.Label;

import java.util.ArrayList;
import java.util.List;

public class VideoTabFragment extends BaseDtFragment {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private PagerAdapter adapter;
    private final List<Label> labels = new ArrayList<>();
    private ImageView btnAdd;
    /**
     * Started from this fragment rather than its activity, so onActivityResult below receives the
     * result under the same request code.
     */
    private final View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubscribeLecturesActivity.class);
            VideoTabFragment.this.startActivityForResult(intent, REQUESTCODE_SUBSCRIBELECTURESACTIVITY);
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be found here, before onActivityCreated, because resetView uses
        // mViewPager and mTabLayout right away.
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        btnAdd = (ImageView) view.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(subscribeClickListener);
    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the child fragment manager, so the per-label pages are nested in and owned by this
        // fragment.
        adapter = new FragmentAdapter(getChildFragmentManager());
        // Attaches the pager while labels is still empty, so zero tabs show until the fetch
        // returns.
        resetView();
        showLoadingView();
        addSubscription(LiveDao.subscriptionvideo()
                .subscribe(labelResonseObserver));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private ResonseObserver<List<Label>> labelResonseObserver = new ResonseObserver<List<Label>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideLoadingView();
        }

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(List<Label> labels) {
            // Refills the same list object that FragmentAdapter reads, so the adapter never needs
            // replacing.
            VideoTabFragment.this.labels.clear();
            VideoTabFragment.this.labels.addAll(labels);
            // Resets the adapter instead of only notifying it, so setupWithViewPager regenerates
            // every tab from getPageTitle.
            resetView();
        }
    };


    private class FragmentAdapter extends FragmentV4StatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its label id through the arguments Bundle that VideoListFragment
            // reads in onCreate.
            Bundle argument = VideoListFragment.getArgument(labels.get(position).getLabelId());
            return VideoListFragment.instantiate(getContext(), VideoListFragment.class.getName(), argument);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).getLabelName();
        }
    }

    private void resetView() {
        // Setting the adapter again on the pager, then linking the tab layout, removes the old
        // tabs and creates one per label.
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    // 编辑订阅Activity页面
    private static int REQUESTCODE_SUBSCRIBELECTURESACTIVITY = 1;

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_video_tab_fragment, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed save (RESULT_OK) triggers a reload. Leaving the subscription screen
        // without saving changes nothing here.
        if (requestCode == REQUESTCODE_SUBSCRIBELECTURESACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                showLoadingView();
                addSubscription(LiveDao.subscriptionvideo()
                        .subscribe(labelResonseObserver));
            }
        }
    }
}
