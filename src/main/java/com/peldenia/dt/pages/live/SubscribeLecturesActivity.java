/*
 * A drag-and-drop grid where the user reorders and picks subscribed lecture labels, then saves
 * them to the server. The label lists are fetched once in init via getTotalLabels. A copy of the
 * subscribed list is kept in initialList as a snapshot. On leaving, compare checks the adapter's
 * current "my channel" items against that snapshot to decide whether to ask before discarding.
 * Saving posts the adapter's items and, on success, finishes with RESULT_OK so the launching
 * fragment can reload its tabs.
 */
package com.peldenia.dt.pages.live;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LiveDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.ChooseableLecturesEntity;
import com.peldenia.dt.entities.TotalLabels;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.pages.live.channel.ChannelAdapter;
import com.peldenia.dt.pages.live.channel.helper.ItemDragHelperCallback;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SubscribeLecturesActivity extends BaseActionBarActivity {
    private RecyclerView mRecy;
    private ChannelAdapter mAdapter;
    private LinkedList<ChooseableLecturesEntity> initialList;

    /**
     * Starts this screen through the fragment's startActivityForResult, with val as the request
     * code, so the result is delivered back to that fragment rather than to its host activity.
     */
    public static void startIntentFromLive(Fragment act, int val) {

        Intent intent = new Intent(act.getContext(), SubscribeLecturesActivity.class);
        act.startActivityForResult(intent, val);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyRightView();
        showLoadingView();
        // Sends the adapter's current "my channel" items in their on-screen order. The screen only
        // closes in onNext. On error the loading view is hidden and the activity stays open, so
        // the user can press again.
        LiveDao.saveSubscription(mAdapter.getMyChannelItems())
                .subscribe(new ResonseObserver<EmptyEntity>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(EmptyEntity emptyEntity) {
                        ToastUtils.makeText(SubscribeLecturesActivity.this, "保存成功");
                        // RESULT_OK is what VideoTabFragment.onActivityResult checks before
                        // refetching its labels.
                        setResult(RESULT_OK);
                        SubscribeLecturesActivity.this.finish();
                    }
                });

    }

    @Override
    protected View setMyContentView() {


        // Inflated with a null parent, so the root's layout params come from whatever the base
        // class attaches it to.
        return getLayoutInflater().inflate(R.layout.activity_ubscribe_lectures_new, null);
    }

    private void init() {
        mRecy = (RecyclerView) findViewById(R.id.recy_channel);
        mRecy.setItemAnimator(new DefaultItemAnimator());
        // Three columns; the span lookup below decides whether a cell takes one column or the full
        // row.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecy.setLayoutManager(manager);
        // The same ItemTouchHelper is attached to the RecyclerView and handed to the adapter, so
        // the adapter can start drags on its items.
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);
        // Both lists start empty and are filled by setNewData once getTotalLabels returns.
        mAdapter = new ChannelAdapter(this, helper, new ArrayList<ChooseableLecturesEntity>(), new ArrayList<ChooseableLecturesEntity>());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);

                // view types 1 and 3 are single channel cells, the rest span the whole row
                return viewType == 1 || viewType == 3 ?
                        1 : 3;

            }
        });
        mRecy.setAdapter(mAdapter);
        mAdapter.setOnMyChannelItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
        // The fetch runs only after the adapter is set, because onNext writes straight into
        // mAdapter.
        getTotalLabels();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyTextViewRight("完成");
        setMyActionBarTitle("订阅");
        init();
    }

    @Override
    public void clickMyLeftView() {
        // isChange is true when the order, count or ids differ from the snapshot taken at load
        // time. A pure reorder counts as a change.
        boolean isChange = !compare(mAdapter.getMyChannelItems(), initialList);
        if (isChange) {
            // The first button finishes without saving and the second only closes the dialog.
            showPromptDialog("提示", "是否放弃修改", "是的", "点错了", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    SubscribeLecturesActivity.this.finish();
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    hidePromptDialog();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void initParam() {
        super.initParam();

        // This must exist before getTotalLabels delivers its result, because onNext clears and
        // refills it.
        initialList = new LinkedList<>();
    }

    private void getTotalLabels() {
        showLoadingView();
        final com.peldenia.api.ResonseObserver<TotalLabels> mResonseObserver = new com.peldenia.api.ResonseObserver<TotalLabels>() {
            @Override
            public void onCompleted() {
                hideLoadingView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
            }

            @Override
            public void onNext(TotalLabels lables) {
                // initialList gets its own copy of the element references. Reorders or removals in
                // the list the adapter holds therefore leave the snapshot unchanged.
                initialList.clear();
                initialList.addAll(lables.getSubscribeList());
                mAdapter.setNewData(lables.getSubscribeList(), lables.getChooseableList());
                mAdapter.notifyDataSetChanged();
            }
        };
        addSubscription(LiveDao.getTotalLabels().subscribe(mResonseObserver));
    }

    /**
     * Returns true only when both lists have the same size and the same label id at every index.
     * For example, [A,B] against [B,A] gives false at index 0. Two empty lists give true.
     */
    public static boolean compare(List<ChooseableLecturesEntity> myChannelItems, List<ChooseableLecturesEntity> initialList) {

        if (myChannelItems.size() != initialList.size()) {
            return false;
        } else {
            for (int i = 0; i < myChannelItems.size(); i++) {
                if (!myChannelItems.get(i).getLabelid().equals(initialList.get(i).getLabelid())) {
                    return false;
                }
            }
        }
        return true;
    }
}
