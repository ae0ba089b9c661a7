/*
 * A list view with pull-down refresh through a growing header and load-more through a footer.
 * While the user drags at the top of the list, onTouchEvent resizes the header. On release past
 * headerSize it sets refreshing and calls onRefresh. The footer's click, or an idle scroll that
 * shows the last row, tries startLoadMore. The refreshing and loading flags block new requests
 * until the caller ends them with stopRefresh or stopLoadMore, and load-more also waits while a
 * refresh runs.
 */
package dt.peldenia.com.basemodule.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The host sets this through setPullListener; both methods are called from touch, click or
     * scroll handling.
     */
    public interface IListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag damping: the header grows by the finger's movement divided by 2.5, so 100 px of drag
     * adds 40 px.
     */
    private static final float OFFSET_RADIO = 2.5f;

    private final TextView headerView;
    private final TextView footerView;
    /**
     * Serves as both the pull threshold and the footer's minimum height: 60 dp in pixels, so 120
     * px at density 2.
     */
    private final int headerSize;
    private IListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw Y of the previous touch event, reset to -1 when a gesture ends.
     */
    private float lastY = -1;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerSize = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // held in a LinearLayout, whose height 0 is kept (a list measures a 0 height as unbounded)
        LinearLayout header = new LinearLayout(context);
        header.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so it is position 0, which the pull logic checks
        // through getFirstVisiblePosition.
        addHeaderView(header, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(headerSize);
        footerView.setText("加载更多");
        // Stays hidden until setPullLoadEnable(true).
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Registers the list as its own scroll listener so onScrollStateChanged sees scrolling. A
        // later setOnScrollListener call would replace it and stop load-more on scroll.
        super.setOnScrollListener(this);
    }

    public void setPullListener(IListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses the header, but a refresh already running keeps its refreshing flag until
            // stopRefresh.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Clears loading, so a pending load-more is forgotten and the footer offers loading again.
        loading = false;
        footerView.setText("加载更多");
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Alias of setPullLoadEnable.
     */
    public void setPullLoadEnabled(boolean enable) {
        setPullLoadEnable(enable);
    }

    public void stopRefresh() {
        refreshing = false;
        // refreshing is cleared before the header collapses, so the label goes back to the pull
        // prompt.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("加载更多");
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative heights clamp to 0. The label shows the refreshing message while a refresh
        // runs, the release prompt once the height passes headerSize, and otherwise the pull
        // prompt. With headerSize 120, a height of 121 shows the release prompt and 120 still
        // shows the pull prompt.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
        headerView.setText(refreshing ? "正在刷新..." : height > headerSize ? "松开后刷新" : "下拉可以刷新");
    }

    private void startLoadMore() {
        // Does nothing while load-more is off, a load is running or a refresh is running; the
        // caller must call stopLoadMore before the next load can start.
        if (pullLoadEnable && !loading && !refreshing) {
            loading = true;
            footerView.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Change in Y since the last event, positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list and not during a refresh. An upward drag still
                // shrinks a header that is already open, while a closed header ignores it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getHeight() > 0 || deltaY > 0)) {
                    // Built on the last laid-out height. With a height of 0 and a deltaY of 50,
                    // the new height is 20.
                    setHeaderHeight(headerView.getHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header row in view while it grows.
                    setSelection(0);
                }
                break;
            // Any action other than down or move, such as up or cancel, ends the gesture.
            default:
                lastY = -1;
                // Released past the threshold: the header snaps to headerSize and shows the
                // refreshing message while onRefresh runs. A shorter pull collapses the header,
                // and an open refresh header stays as it is.
                if (pullRefreshEnable && !refreshing && headerView.getHeight() > headerSize) {
                    refreshing = true;
                    setHeaderHeight(headerSize);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling is unaffected.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when scrolling stops with the
        // footer's position on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
