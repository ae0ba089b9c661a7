package com.peldenia.dt.widgets.pullrefresh;

/**
 * Contract for a loading view driven by pull gestures: it reports its content size, follows the
 * pull ratio and keeps a current state.
 */
public interface ILoadingLayout {

    /**
     * NO_MORE_DATA means there is no more data to load.
     */
    public enum State {
        /**
         * Initial state
         */
        NONE,
        RESET,
        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that user is releasing the
         * Pull-to-Refresh.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,

        @Deprecated
        LOADING,
        /** 暂无更多数据 */
        NO_MORE_DATA,

    }

    /**
     * 获取内容布局大小
     */
    public int getContentSize();

    /**
     * 获取布局当前状态
     */
    public State getState();

    /**
     * 根据偏移的比率，响应滑动事件
     * 
     * @param scaleOfLayout 偏移比率大小
     */
    public void onPull(float scaleOfLayout);

    /**
     * 设置当前状态
     * 
     * @param state 状态类型
     */
    public void setState(State state);
}
