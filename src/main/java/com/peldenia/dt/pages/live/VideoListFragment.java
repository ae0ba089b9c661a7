/*
 * Shows one page-by-page list of videos for a single label inside a pull-to-refresh RecyclerView.
 * Pages are fetched with LiveDao.getvideolist(pageSize, pageIndex, labelId). One shared observer
 * handles every response. freshOrLoadMore tells it whether to replace the list (pull down, first
 * load) or append to it (pull up). canLoadMore tracks whether the last page was full and gates
 * further pull-ups. On recreation the paging state and loaded videos are restored from the saved
 * Bundle instead of being fetched again.
 */
package com.peldenia.dt.pages.live;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentV4;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.norrivia.live.app.LiveDelegate;
import com.norrivia.live.entity.Video;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LiveDao;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;
import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListFragment extends BaseRecyclerViewFragment<Video> implements FragmentV4 {
    private static final String LABEL_ID_KEY = "label_id";
    /**
     * Shared by all instances. Each newly created fragment takes the next number (0, 1, 2, ...)
     * for its log tag; restored fragments keep their saved number.
     */
    private static final AtomicInteger id = new AtomicInteger();

    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * True while the pending request is a refresh whose result replaces the list; false for a
     * load-more that appends.
     */
    private boolean freshOrLoadMore;
    private boolean canLoadMore = true;
    private VideoListAdapter adapter;
    private int labelId;
    private int myid;
    private OnVideoClickListener videoClickListener = new OnVideoClickListener() {
        @Override
        public void onVideoClick(Video video) {
            LiveDelegate.getDelegate().startVideoPlayActivityWithId(getContext(),String.valueOf(video.getId()) );
        }
    };

    /**
     * Builds the arguments Bundle that onCreate reads labelId from. VideoTabFragment passes it to
     * instantiate.
     */
    public static Bundle getArgument(int labelid) {
        Bundle bundle = new Bundle();
        bundle.putInt(LABEL_ID_KEY, labelid);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            myid = savedInstanceState.getInt("myid");
        } else {
            // Only a brand-new fragment consumes a number; a restored one reuses the value written
            // in onSaveInstanceState.
            myid = id.getAndIncrement();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            labelId = arguments.getInt(LABEL_ID_KEY);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // adapter is only assigned in createAdapter, so that must have run before this point for
        // the restore branch to work.
        if (savedInstanceState != null) {
            pageSize = savedInstanceState.getInt("pageSize");
            pageIndex = savedInstanceState.getInt("pageIndex");
            // Defaults to true so a Bundle without the key is treated as refresh mode.
            freshOrLoadMore = savedInstanceState.getBoolean("freshOrLoadMore", true);
            canLoadMore = savedInstanceState.getBoolean("canLoadMore", true);
            setPullLoadEnabled(canLoadMore);
            labelId = savedInstanceState.getInt("labelId");
            // Refills the adapter from the saved list, so a recreated fragment shows its old
            // content without a network call.
            adapter.getList().addAll(savedInstanceState.getParcelableArrayList("videos"));
            adapter.notifyDataSetChanged();
        } else {
            freshOrLoadMore = true;
            // First load: page 0 in refresh mode, so the response replaces the empty list.
            addSubscription(LiveDao.getvideolist(pageSize, pageIndex, labelId)
                    .subscribe(videoResonseObserver));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("myid", myid);
        outState.putInt("pageSize", pageSize);
        outState.putInt("pageIndex", pageIndex);
        outState.putBoolean("freshOrLoadMore", freshOrLoadMore);
        outState.putBoolean("canLoadMore", canLoadMore);
        outState.putInt("labelId", labelId);
        // Saves the whole loaded list, not just the page numbers, so that onActivityCreated can
        // rebuild the list without reloading it.
        outState.putParcelableArrayList("videos", adapter.getList());
    }

    @Override
    protected BaseAdapter<Video> createAdapter() {
        // Created once and reused, so repeated calls and onActivityCreated all work on the same
        // list.
        if (adapter == null) {
            adapter = new VideoListAdapter(videoClickListener);
        }
        return adapter;
    }

    @Override
    protected void initRecyclerView(PullToRefreshRecyclerView recyclerView) {
        RecyclerView recyclerView1 = recyclerView.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(null);
        recyclerView1.setLayoutManager(layoutManager);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        freshOrLoadMore = true;
        // Refresh always restarts from page 0. The response then clears the list and resets
        // canLoadMore from the size of that first page.
        pageIndex = 0;
        addSubscription(LiveDao.getvideolist(pageSize, pageIndex, labelId)
                .subscribe(videoResonseObserver));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        if (canLoadMore) {
            freshOrLoadMore = false;
            // pageIndex is advanced before the request, so the fetch asks for the next page. With
            // pageSize 10, the second pull-up asks for page 2, the 21st to 30th items.
            pageIndex++;
            addSubscription(LiveDao.getvideolist(pageSize, pageIndex, labelId)
                    .subscribe(videoResonseObserver));
        } else {
            // Nothing to fetch, so the pull is ended at once and the footer does not keep
            // spinning.
            refreshView.onPullUpRefreshComplete();
        }
    }

    /**
     * Declared after the methods that use it, but as a field initializer it exists as soon as the
     * fragment is constructed. Each request subscribes this same instance, and the mode it acts on
     * is read from freshOrLoadMore when the response arrives.
     */
    private ResonseObserver<List<Video>> videoResonseObserver = new ResonseObserver<List<Video>>() {
        @Override
        public void onCompleted() {
            // Ends whichever indicator the request started: the pull-down header for a refresh,
            // the pull-up footer for a load-more.
            if (freshOrLoadMore) {
                refreshComplete();
            } else {
                loadMoreComplete();
            }
        }

        @Override
        public void onNext(List<Video> videos) {
            // An empty or null page turns off load-more and leaves the current list as it is, even
            // in refresh mode.
            if (videos == null || videos.size() == 0) {
                canLoadMore = false;
                setPullLoadEnabled(false);
            } else {
                // A short page is taken as the last one. With pageSize 10, a page of 7 disables
                // load-more, while a page of exactly 10 leaves it on and the next pull-up may
                // return empty.
                if (videos.size() < pageSize) {
                    canLoadMore = false;
                    setPullLoadEnabled(false);
                } else {
                    canLoadMore = true;
                    setPullLoadEnabled(true);
                }
                if (videos.size() != 0) {
                    if (freshOrLoadMore) {
                        adapter.getList().clear();
                    }
                    // The item count before appending is the insert position. With 10 items shown
                    // and 10 arriving, 10 rows are inserted starting at 10, which avoids a full
                    // rebind on load-more.
                    int srcCount = adapter.getItemCount();
                    adapter.getList().addAll(videos);
                    if (freshOrLoadMore) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(srcCount, videos.size());
                    }
                }
            }
        }
    };


    @Override
    protected String getLogTag() {
        // Adds myid so log lines from several instances of this fragment, one per label tab, can
        // be told apart.
        return super.getLogTag() + "-" + myid;
    }

    @NonNull
    @Override
    public String getFragmentInstanceKey() {
        // The key is the label id as text, so label 5 gives "5". Without arguments, or with the -1
        // default, the class's simple name is used instead.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final int labelId = arguments.getInt(LABEL_ID_KEY, -1);
            if (labelId != -1) {
                return String.valueOf(labelId);
            }
        }
        return getClass().getSimpleName();
    }


    interface OnVideoClickListener {
        void onVideoClick(Video video);
    }

    private static class VideoViewHolder extends BaseViewHolder<Video> {
        private final SimpleDraweeView imageCover;
        private final TextView txtTitle;
        private final TextView txtUserName;
        private final TextView txtDegree;
        private final TextView txtOrganization;
        /**
         * The video bound most recently in onBind; the click handler reads it, so a click always
         * refers to the row's current content.
         */
        private Video video;
        private final TextView txtTime;
        protected final TextView txtViewCount;

        public VideoViewHolder(View itemView, final OnVideoClickListener videoClickListener) {
            super(itemView);
            imageCover = (SimpleDraweeView) itemView.findViewById(R.id.image_cover);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
            txtDegree = (TextView) itemView.findViewById(R.id.txt_degree);
            txtOrganization = (TextView) itemView.findViewById(R.id.txt_organization);
            txtViewCount = (TextView) itemView.findViewById(R.id.txt_view_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Ignores clicks before the first bind or when no listener was supplied.
                    if (videoClickListener != null && video != null) {
                        videoClickListener.onVideoClick(video);
                    }
                }
            });
        }

        @Override
        public void onBind(Video video, int position) {
            this.video = video;
            // The cover is decoded at the view's own layout width and height in pixels, taken from
            // the layout params rather than the measured size.
            ResizeOptions resizeOptions = ResizeOptionsUtils.createWithPX(imageCover.getLayoutParams().width, imageCover.getLayoutParams().height);
            FrescoImageLoader.displayImagePublic(imageCover, video.getCoverUrl(), resizeOptions, resizeOptions);
            txtTitle.setText(video.getTitle());
            txtUserName.setText(video.getUserName());
            txtDegree.setText(video.getDegree());
            txtOrganization.setText(video.getOrganization());
            // getTime is in milliseconds: 125000 gives 125 seconds and shows as 2′5″. Seconds are
            // not zero-padded.
            txtTime.setText(String.format("%s′%s″", video.getTime() / 1000 / 60, (video.getTime() / 1000) % 60));
            // The view-count string resource is formatted with the count and then parsed as HTML,
            // so the resource may contain markup.
            txtViewCount.setText(Html.fromHtml(itemView.getContext().getString(R.string.view_count_format, video.getViewCount())));
        }
    }

    private static class VideoListAdapter extends BaseAdapter<Video> {
        private final OnVideoClickListener videoClickListener;

        private VideoListAdapter(OnVideoClickListener videoClickListener) {
            this.videoClickListener = videoClickListener;
        }

        @Override
        public BaseViewHolder<Video> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as the RecyclerView requires. Every
            // holder shares the fragment's click listener.
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false), videoClickListener);
        }
    }
}
