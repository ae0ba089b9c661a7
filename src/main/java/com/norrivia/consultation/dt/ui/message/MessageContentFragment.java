/*
 * Shows one tab of consultation messages as a pull-to-refresh list whose data is requested from
 * the host activity instead of being fetched here. The type string given to newInstance travels in
 * the arguments, is read in onActivityCreated, and is handed to the host's loadData on every
 * resume, refresh and empty-view tap. The host's results arrive through setData or setEmptyLayout,
 * both of which stop the refresh spinner. Tapping a row opens that item's URL as a view intent
 * limited to this app.
 */
package com.norrivia.consultation.dt.ui.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.BaseRecyclerFragment;
import com.norrivia.consulation.R;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;

import java.util.ArrayList;
import java.util.List;

public class MessageContentFragment extends BaseRecyclerFragment {


    /**
     * Argument key under which newInstance stores the type and onActivityCreated reads it back.
     */
    public static final String TYPE = "type";

    private ConsultationEmptyLayout mConsultationEmptyLayout;

    private MessageAdapter adapter;
    private OnMessageContentListener listener;
    private String type;


    public static MessageContentFragment newInstance(String type) {
        MessageContentFragment fragment = new MessageContentFragment();
        Bundle args = new Bundle();
        args.putCharSequence(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement OnMessageContentListener; any other context makes
        // this cast throw ClassCastException.
        listener = (OnMessageContentListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        type = getArguments().getString(TYPE);
        getEmptyLayout().setOnLayoutClickListener(mEmptyLayoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested again each time the fragment resumes, not only on first creation.
        loadData();
    }

    private void loadData() {
        if (listener != null) {
            listener.loadData(type);
        }
    }

    @Override
    protected void init() {
        getRecyclerView().addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up in the adapter field's current data, so the position refers
                // to the list last passed to setData.
                ConsultationMessageItem item = MessageContentFragment.this.adapter.getData().get(position);
                Uri uri = Uri.parse(item.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the package limits resolution to this app's own activities, so no other
                // app can handle the URL.
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            }
        });
        getSwipeRefreshWidget().setColorSchemeResources(R.color.theme_color);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected MessageAdapter getAdapter() {
        // Created lazily, so every caller, including setData, gets the same adapter instance.
        if (null == adapter) {
            adapter = new MessageAdapter(getContext());
        }
        return adapter;
    }

    @Override
    protected boolean shouldLoadMore() {
        // Lists arrive whole from the host, so paging is switched off and onLoadMoreRequested has
        // nothing to do.
        return false;
    }

    @Override
    public void onRefresh() {
        // Shows the spinner explicitly and repeats the same host request as onResume.
        getSwipeRefreshWidget().setRefreshing(true);
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {

    }


    /**
     * 加载完成后，show出RecyclerView
     *
     * @param list
     */
    public void setData(List<ConsultationMessageItem> list) {
        // The refresh spinner stops on both paths. A null or empty list clears the adapter data and
        // installs the empty view.
        getSwipeRefreshWidget().setRefreshing(false);
        if (list != null && list.size() > 0) {
            getAdapter().setNewData(list);
            getAdapter().notifyDataSetChanged();
        } else {
            // A new empty view is built and installed on every empty result, before the data is
            // cleared, so the adapter shows it once its list is empty.
            setConsultationEmptyLayout();
            getAdapter().setNewData(new ArrayList<ConsultationMessageItem>());
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setEmptyLayout(int networkError) {
        getSwipeRefreshWidget().setRefreshing(false);
        // The error type goes straight to the base class's empty layout, and the adapter's current
        // rows are left unchanged.
        getEmptyLayout().setType(networkError);
    }

    private void setConsultationEmptyLayout() {
        mConsultationEmptyLayout = new ConsultationEmptyLayout(getContext());
        getAdapter().setEmptyView(mConsultationEmptyLayout);
        mConsultationEmptyLayout.getImgEmpty().setOnClickListener(mEmptyLayoutListener);
        // Only type "1" shows the description line; other types hide it with INVISIBLE, which
        // keeps its space.
        if ("1".equals(type)) {
            mConsultationEmptyLayout.getTitle().setText("您当前没有收到会诊请求或会诊邀请");
            mConsultationEmptyLayout.getDesc().setVisibility(View.VISIBLE);
            mConsultationEmptyLayout.getDesc().setText("推荐您查看乐乐医其他功能");
        } else {
            mConsultationEmptyLayout.getTitle().setText("您当前没有已结束的会诊记录");
            mConsultationEmptyLayout.getDesc().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initialised with the fragment object itself, so it already exists when onActivityCreated and
     * setConsultationEmptyLayout attach it. Each tap requests the same type's data again.
     */
    private View.OnClickListener mEmptyLayoutListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            loadData();
        }
    };

    //根据type请求数据
    public interface OnMessageContentListener {
        /**
         * Implemented by the host activity, and the argument is the fragment's type string, passed
         * unchanged.
         */
        void loadData(String id);
    }

}
