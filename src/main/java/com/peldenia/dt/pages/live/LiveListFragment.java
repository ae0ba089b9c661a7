/*
 * Shows a paged list of lives in a pull-to-refresh RecyclerView: page 0 loads when the activity is
 * created and on pull-down, and pull-up asks for the next page while the last one came back full.
 * Every list reply goes through listResonseObserver, which replaces or appends rows and ends the
 * matching indicator. pageIndex, canLoadMore and the adapter list are shared by these callbacks.
 * Tapping a row fetches its detail, then opens the detail screen for a result or starts the live.
 * Sign-up taps call the sign-up endpoint, patch the row in place and show a confirmation dialog.
 */
package com.peldenia.dt.pages.live;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.live.app.LiveIntent;
import com.norrivia.live.entity.Live;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.entity.LiveWithPosition;
import com.norrivia.live.ui.LiveDetailActivity;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LiveDao;
import com.peldenia.dt.entities.live.LiveV2;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;
import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveListFragment extends BaseRecyclerViewFragment<LiveV2> {
    /**
     * Request code for the detail screen; the same value is given to liveDetailResultHandler so
     * results are matched to that launch.
     */
    private static final int REQUEST_CODE_LIVE_DETAIL = 1;
    private LiveListAdapter adapter;

    /**
     * Zero-based page last requested; it is bumped before a load-more request and rolled back if
     * that request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * False once a page returns fewer than pageSize items, which makes pull-up do nothing.
     */
    private boolean canLoadMore = true;
    /**
     * Item whose sign-up request is in flight; a second sign-up tap before the reply replaces it,
     * and it is cleared on reply or error.
     */
    private LiveV2 liveToSignUp;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the handler can pick out results carrying REQUEST_CODE_LIVE_DETAIL and
        // update the matching row.
        liveDetailResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initRecyclerView(PullToRefreshRecyclerView recyclerView) {
        recyclerView.setBackgroundColor(0xfff2f2f2);
        RecyclerView refreshableView = recyclerView.getRefreshableView();
        refreshableView.setLayoutManager(new LinearLayoutManager(null));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load always asks for page 0 since pageIndex starts at 0; the reply goes
        // through listResonseObserver like every other list request.
        addSubscription(LiveDao.getlivelistv2(pageIndex, pageSize, "1").subscribe(listResonseObserver));
    }

    @Override
    protected BaseAdapter<LiveV2> createAdapter() {
        // Created once and reused, so the listeners and list survive repeated calls.
        if (adapter == null) adapter = new LiveListAdapter(signClickListener, liveClickListener);
        return adapter;
    }

    /**
     * Ends whichever indicator matches the request: pageIndex 0 means a pull-down or initial load,
     * any higher page a load-more.
     */
    private void loadComplete() {
        if (pageIndex == 0) {
            refreshComplete();
        } else {
            loadMoreComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshView) {
        // Resetting to 0 makes onNext clear the list and rebuild it from the first page.
        pageIndex = 0;
        addSubscription(LiveDao.getlivelistv2(pageIndex, pageSize, "1").subscribe(listResonseObserver));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshView) {
        if (canLoadMore) {
            // Pre-increment asks for the next page, e.g. after pages 0 and 1 are shown this
            // requests page 2.
            addSubscription(LiveDao.getlivelistv2(++pageIndex, pageSize, "1").subscribe(listResonseObserver));
        }
    }

    private OnLiveClickListener liveClickListener = new OnLiveClickListener() {
        @Override
        public void onLiveClick(final LiveV2 live) {
            // Both branches fetch the live's detail before navigating; only status 11 opens the
            // detail screen for a result.
            switch ((int) live.getStatus()) {
                case 11: {
                    obtainLiveDetail(String.valueOf(live.getLiveid()), new LiveDetailCallBack() {
                        @Override
                        public void callback(LiveDetailEntity liveDetailEntity) {
                            LiveWithPosition liveWithPosition = new LiveWithPosition(live.LiveV2ToLive());
                            // The index in the current list is sent along so onResultOk can find
                            // the row again; it is -1 if the item is no longer in the list.
                            liveWithPosition.setPosition(adapter.getList().indexOf(live));
                            Intent intent = LiveDetailActivity.getStartIntentAsSignUp(getContext()
                                    , liveWithPosition, liveDetailEntity);
                            startActivityForResult(intent, REQUEST_CODE_LIVE_DETAIL);
                        }
                    });
                    break;
                }
                default: {
                    obtainLiveDetail(String.valueOf(live.getLiveid()), new LiveDetailCallBack() {
                        @Override
                        public void callback(LiveDetailEntity entity) {
                            LiveIntent.startLive(getActivity(), entity);
                        }
                    });
                }
            }
        }
    };
    private OnSignClickListener signClickListener = new OnSignClickListener() {
        @Override
        public void onSign(LiveV2 live, int position) {
            // Remembered so the reply, which is a Live rather than a LiveV2, can be copied into
            // the tapped row.
            liveToSignUp = live;
            addSubscription(LiveDao.signuplive(String.valueOf(live.getLiveid())).subscribe(signupLiveResnseObserver));
        }
    };

    private void showSignUpDialog(String title, String time) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialogStyle);
        dialogBuilder.setCancelable(true);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_live_signed, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_message);
        txtMessage.setText(getString(R.string.live_signed_format, title, time));
        // The dialog is cancelable, and its OK button only dismisses it.
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private final ResonseObserver<Live> signupLiveResnseObserver = new ResonseObserver<Live>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Clearing it means a later reply for this request is ignored by onNext.
            liveToSignUp = null;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(Live live) {
            if (liveToSignUp != null) {
                // The row is updated in place, then found by identity in the list; if a refresh
                // removed it, position is -1 and no row is redrawn, but the dialog still shows.
                liveToSignUp.copy(live);
                int position = adapter.getList().indexOf(liveToSignUp);
                if (position > -1) adapter.notifyItemChanged(position);
                // The start time is read as a millisecond timestamp and formatted with
                // DATE_FORMAT_9 for the message.
                showSignUpDialog(live.getTitle(), DateUtils.DATE_FORMAT_9.get().format(new Date(live.getStartTime())));
                liveToSignUp = null;
            }
        }
    };

    private ResonseObserver<List<LiveV2>> listResonseObserver = new ResonseObserver<List<LiveV2>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Called before the rollback so a failed load-more still ends the load-more indicator
            // rather than the refresh one.
            loadComplete();
            // The failed page is requested again on the next pull-up.
            if (pageIndex > 0) pageIndex--;
        }

        @Override
        public void onCompleted() {
            // A successful stream ends the indicator here rather than in onNext.
            loadComplete();
        }

        @Override
        public void onNext(List<LiveV2> lives) {
            int reveiceSize = 0;
            if (lives != null) {
                reveiceSize = lives.size();
            }
            // A short page marks the end: with pageSize 10, receiving 7 items disables pull-up and
            // receiving 10 keeps it on; a null list counts as 0.
            if (reveiceSize < pageSize) {
                canLoadMore = false;
                setPullLoadEnabled(false);
            } else {
                canLoadMore = true;
                setPullLoadEnabled(true);
            }
            // Page 0 replaces the list, so a refresh drops earlier pages.
            if (pageIndex == 0) adapter.getList().clear();
            // The count taken before appending is where the new rows start, e.g. 10 existing plus
            // 10 received inserts positions 10 to 19.
            int srcSize = adapter.getItemCount();
            if (reveiceSize > 0) {
                adapter.getList().addAll(lives);
            }
            if (pageIndex == 0) {
                // A full redraw covers the cleared rows as well as the new ones.
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(srcSize, reveiceSize);
            }
        }
    };

    private LiveDetailActivity.LiveDetailResultHandler liveDetailResultHandler = new LiveDetailActivity.LiveDetailResultHandler(REQUEST_CODE_LIVE_DETAIL) {
        @Override
        protected void onResultOk(LiveWithPosition liveWithPosition) {
            int position = liveWithPosition.getPosition();
            // Bounds and id are both checked because the list may have been refreshed while the
            // detail screen was open, leaving the stored position stale.
            if (position >= 0 && position < adapter.getList().size()) {
                LiveV2 live = adapter.getList().get(position);
                if (live.getLiveid() == liveWithPosition.getId()) {
                    live.copy(liveWithPosition);
                    adapter.notifyItemChanged(position);
                }
            }
        }
    };

    /**
     * Picks a row layout and holder by the item's status, and wires the click listeners into each
     * holder.
     */
    private static class LiveListAdapter extends BaseAdapter<LiveV2> {

        private final OnSignClickListener signClickListener;
        private final OnLiveClickListener liveClickListener;

        private LiveListAdapter(OnSignClickListener signClickListener, OnLiveClickListener liveClickListener) {
            this.signClickListener = signClickListener;
            this.liveClickListener = liveClickListener;
        }

        @Override
        public BaseViewHolder<LiveV2> onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            // Status 11 gets the holder with the sign-up button and 10 an action-button holder.
            // Statuses 5, 4 and 3 get plain holders with their own layouts. Any other status falls
            // back to the layout used for 4.
            switch (viewType) {
                case 11:
                    viewHolder = new UnsignedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_1, parent, false), liveClickListener, signClickListener);
                    break;
                case 10:
                    viewHolder = new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_3, parent, false), liveClickListener);
                    break;
                case 5:
                    viewHolder = new NonActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_5, parent, false), liveClickListener);
                    break;
                case 4:
                    viewHolder = new NonActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_4, parent, false), liveClickListener);
                    break;
                case 3:
                    viewHolder = new NonActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_2, parent, false), liveClickListener);
                    break;
                default:
                    viewHolder = new NonActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_item_4, parent, false), liveClickListener);
            }
            return viewHolder;
        }

        // The view type is the live's status code.
        @Override
        public int getItemViewType(int position) {
            return (int) getItem(position).getStatus();
        }
    }

    static class NonActionViewHolder extends ViewHolder {
        NonActionViewHolder(View itemView, OnLiveClickListener liveClickListener) {
            super(itemView, liveClickListener);
        }

        @Override
        public void onBind(LiveV2 live, int position) {
            super.onBind(live, position);
            // The status line is hidden when timestr is empty, even though it shows statusname.
            mStatusTextView.setVisibility(TextUtils.isEmpty(live.getTimestr()) ? View.GONE : View.VISIBLE);
            mStatusTextView.setText(live.getStatusname());
            mNumberTextView.setText(String.format("%s参与", live.getWillnum()));
        }
    }

    static class UnsignedViewHolder extends ActionViewHolder {
        /**
         * Adapter position captured at bind time and passed to onSign.
         */
        int position;

        UnsignedViewHolder(View itemView, final OnLiveClickListener liveClickListener, final OnSignClickListener signClickListener) {
            super(itemView, liveClickListener);
            // The listener is set once per holder and reads the live field, so it acts on the item
            // last bound.
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (live != null) {
                        signClickListener.onSign(live, position);
                    }
                }
            });
        }

        @Override
        public void onBind(LiveV2 live, int position) {
            super.onBind(live, position);
            this.position = position;
        }
    }

    static class ActionViewHolder extends ViewHolder {
        TextView mActionButton;

        ActionViewHolder(View itemView, OnLiveClickListener liveClickListener) {
            super(itemView, liveClickListener);
            mActionButton = (TextView) itemView.findViewById(R.id.action_button);
        }

        @Override
        public void onBind(LiveV2 live, int position) {
            super.onBind(live, position);
            // Here the status line shows timestr itself, and the action button shows the status
            // name.
            mStatusTextView.setVisibility(TextUtils.isEmpty(live.getTimestr()) ? View.GONE : View.VISIBLE);
            mStatusTextView.setText(live.getTimestr());
            mNumberTextView.setText(String.format("%s报名", live.getWillnum()));
            mActionButton.setText(live.getStatusname());
        }
    }


    /**
     * Fetches the full detail for a live and hands it to callBack on the main thread.
     */
    private void obtainLiveDetail(String liveId, final LiveDetailCallBack callBack) {
        // An empty id is logged and dropped before the loading view is shown, so no loading view
        // is left up.
        if (TextUtils.isEmpty(liveId)) {
            LogDebug.e("=======>liveId不能为空");
            return;
        }
        showLoadingView();
        // The request runs on the IO scheduler, and results are delivered on the main thread,
        // where the views are touched.
        Subscription subscription = com.norrivia.live.api.LiveDao.getlivedetail(liveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<LiveDetailEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(LiveDetailEntity liveDetailEntity) {
                        // The loading view is hidden before the callback runs; a null entity stops
                        // here without a callback.
                        hideLoadingView();
                        if (liveDetailEntity != null) {
                            callBack.callback(liveDetailEntity);
                        }
                    }
                });
        // Tracked with the fragment's other subscriptions.
        addSubscription(subscription);
    }

    /**
     * Receives a non-null detail entity on the main thread.
     */
    interface LiveDetailCallBack {
        void callback(LiveDetailEntity liveDetailEntity);
    }

    private static class ViewHolder extends BaseViewHolder<LiveV2> {
        /**
         * Resize target for the cover, computed once per holder from the screen width.
         */
        private ResizeOptions options;
        final SimpleDraweeView mCoverImageView;
        final TextView mTitileTextView;
        final TextView mStatusTextView;
        final TextView mNumberTextView;
        /**
         * Item from the last bind; it is null until then, so clicks before binding are ignored.
         */
        LiveV2 live;

        public ViewHolder(View itemView, final OnLiveClickListener liveClickListener) {
            super(itemView);
            Resources resources = itemView.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Width is the screen width minus 20dp, and height keeps a 2.35:1 ratio, rounded. For
            // example, 1080px at density 3 gives 1080 - 60 = 1020, and 1020 / 2.35 + 0.5 ≈ 434.5,
            // truncated to 434.
            int w = (int) (displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics));
            int h = (int) (w * 1.0F / 2.35F + 0.5F);
            options = ResizeOptionsUtils.createWithPX(w, h);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (live != null) {
                        liveClickListener.onLiveClick(live);
                    }
                }
            });

            mCoverImageView = (SimpleDraweeView) itemView.findViewById(R.id.image_cover);
            mTitileTextView = (TextView) itemView.findViewById(R.id.text_title);
            mStatusTextView = (TextView) itemView.findViewById(R.id.text_status);
            mNumberTextView = (TextView) itemView.findViewById(R.id.text_number);
        }

        @Override
        public void onBind(LiveV2 live, int position) {
            // Stored for the click listener set in the constructor.
            this.live = live;
            FrescoImageLoader.displayImagePublic(mCoverImageView, live.getCoverimg(), options, options);
            mTitileTextView.setText(live.getLivetitle());
        }
    }
}
