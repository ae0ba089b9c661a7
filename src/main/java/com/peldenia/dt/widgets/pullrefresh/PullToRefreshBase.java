/*
 * Stacks header, content view and footer vertically and hides header and footer with negative
 * padding, so only the content shows while the scroll is zero. onInterceptTouchEvent takes a
 * vertical drag from the content when the subclass says the content is at its top or bottom.
 * onTouchEvent then scrolls the container to reveal the header (negative scroll) or footer
 * (positive scroll) and updates its state. On release, releasePull either starts a refresh,
 * holding that part in view and calling the listener, or scrolls back; the caller ends a refresh
 * with the matching complete method, and until then both pulls are blocked.
 */
package com.peldenia.dt.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可下拉刷新、上拉加载的容器：头部、内容视图、底部纵向排列，头部和底部平时藏在可见区外
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新的监听
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 拉动距离与头部移动距离之比 */
    private static final float OFFSET_RADIO = 2.5f;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mHasMoreData = true;
    private float mLastMotionY = -1;
    private boolean mIsHandledTouchEvent;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // The subclass hook runs from this constructor, before the subclass's own fields are set.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content fills the view; the header and footer sit just outside it.
        setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
        LayoutParams lp = (LayoutParams) mRefreshableView.getLayoutParams();
        // The content height is tied to the container height; the extra layout pass is posted so
        // it runs after this size change instead of inside it.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    /**
     * With no more data the footer says so and pulling up loads nothing.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        mFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
    }

    public boolean isPullRefreshing() {
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        // A running load is marked by the footer's REFRESHING state, which releasePull sets.
        return mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh is running; otherwise resets the header and scrolls it out
        // of view.
        if (isPullRefreshing()) {
            mHeaderLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            // Keeps the no-more-data text if setHasMoreData(false) was called during the load.
            mFooterLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
            scrollTo(0, 0);
        }
    }

    private boolean canPullDown() {
        // A pull is refused while either a refresh or a load runs, so only one runs at a time.
        return mPullRefreshEnabled && !isPullRefreshing() && !isPullLoading() && isReadyForPullDown();
    }

    private boolean canPullUp() {
        // Pull-up is off by default and also stops once there is no more data.
        return mPullLoadEnabled && mHasMoreData && !isPullRefreshing() && !isPullLoading() && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for the slop test; it is not moved here on later moves, so the delta
                // is measured from touch down.
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - mLastMotionY;
                // Moves of 8 pixels or less stay with the content so taps and jitter still reach
                // it; past that, the drag is taken only in a direction that can pull.
                if (Math.abs(deltaY) > 8) {
                    mIsHandledTouchEvent = (deltaY > 0 && canPullDown()) || (deltaY < 0 && canPullUp());
                }
                break;
            default:
                // Up, cancel and any other action stop the intercept.
                mIsHandledTouchEvent = false;
                break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                // Records the start point but returns false, so a touch down that no child
                // consumed is not taken here.
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - mLastMotionY;
                mLastMotionY = event.getY();
                // Finger travel is divided by OFFSET_RADIO: pulling down 100px from rest gives
                // scrollY −40. With a 120px header the state becomes RELEASE_TO_REFRESH only once
                // scrollY passes −120, after more than 300px of travel.
                int scrollY = getScrollY() - (int) (deltaY / OFFSET_RADIO);
                if (scrollY < 0 && canPullDown()) {
                    scrollTo(0, scrollY);
                    int size = mHeaderLayout.getContentSize();
                    // The share of the header revealed drives the icon: 40 of 120px gives one
                    // third, a 60° turn.
                    mHeaderLayout.onPull(-scrollY / (float) size);
                    mHeaderLayout.setState(-scrollY > size ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                    return true;
                } else if (scrollY > 0 && canPullUp()) {
                    scrollTo(0, scrollY);
                    int size = mFooterLayout.getContentSize();
                    mFooterLayout.onPull(scrollY / (float) size);
                    mFooterLayout.setState(scrollY > size ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                    return true;
                }
                // When neither pull applies, as when dragging back past zero, the container snaps
                // back and the move is not consumed.
                scrollTo(0, 0);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releasePull();
                return true;
        }
        return false;
    }

    private void releasePull() {
        // The header is checked first; a pull that only reached PULL_TO_REFRESH falls to the last
        // branch and scrolls back without calling the listener.
        if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
            // Exactly the header's content size stays visible while refreshing.
            scrollTo(0, -mHeaderLayout.getContentSize());
            if (mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh(this);
            }
        } else if (mFooterLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
            // The footer stays in view while loading.
            scrollTo(0, mFooterLayout.getContentSize());
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        } else {
            // A refresh or load already running keeps its state; the other part resets, and the
            // footer keeps its no-more-data text.
            if (!isPullRefreshing()) {
                mHeaderLayout.setState(ILoadingLayout.State.RESET);
            }
            if (!isPullLoading()) {
                mFooterLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
            }
            scrollTo(0, 0);
        }
    }
}
