/*
 * Runs a horizontal, snapping, looping image banner with dot indicators and a timed auto-scroll.
 * onBindView passes the list to BannerAdapter, rebuilds one dot per item, jumps to the first real
 * page, then starts or stops the timer. The Handler calls nextPage every 5000 ms and requeues
 * itself while autoScroll is true. Whenever the scroll state changes, the listener refreshes the
 * dots and, if a mirror page at either end is fully visible, jumps without animation to the real
 * page it repeats, so the loop looks continuous.
 */
package com.peldenia.dt.pages.home.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.NewsListEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends RecyclerView.ViewHolder {

    private static final int MSG_WHAT_AUTO_SCROLL = 1;
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int scrollInterval = 5000;
    private static final float indicatorSize = 7;
    private static final float indicatorSpace = 5;

    private static final float marginHorizontal = 10;
    private static final float marginVertical = 12;
    /**
     * Width-to-height ratio of each page, e.g. a 350 px wide page is 150 px high.
     */
    private static final float whRate = 2.3333333f;
    private static final int dividerSpace = 10;//margin间隙

    private View root;
    private RecyclerView recyclerView;
    private BannerAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout indicatorLayout;
    private List<View> indicatorList;
    private Handler handler;

    private int currentIndicaterPosition;

    private boolean autoScroll = true;

    public BannerHolder(View itemView,BannerAdapter.OnBannerItemClickListener onItemClickListener) {
        super(itemView);
        initHandler();
        indicatorList = new ArrayList<>();
        indicatorLayout = (LinearLayout)itemView.findViewById(R.id.ll_indicator_layout);

        root = itemView.findViewById(R.id.root);

        // Screen width minus four times 10dp. Example: a 1080 px screen at density 3 gives 1080 -
        // 120 = 960 px wide, and 960 / 2.3333333 ≈ 411.4 px high.
        float contentWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels - dp2px(marginHorizontal)*4;
        float width = contentWidth;
        float height = width/whRate;

        recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
        adapter = new BannerAdapter(itemView.getContext(),recyclerView,width,height,onItemClickListener);

        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        // Adds 12dp above and below the page; in the example, 411.4 + 72 truncates to 483 px.
        lp.height = (int)(height + dp2px(marginVertical*2));
        recyclerView.setLayoutParams(lp);

        linearLayoutManager = new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new BannerDivider(itemView.getContext(),dividerSpace));
        recyclerView.setAdapter(adapter);

        recyclerView.setNestedScrollingEnabled(false);

        // The snap helper settles each fling on a single page; the scroll listener below then
        // corrects mirror pages.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(onScrollListener);

    }

    private float dp2px(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,itemView.getResources().getDisplayMetrics());
    }

    /*
    * 获取滑动偏移量，为gallery样式留的位置
    * */
    private int getScrollOffset(){
        // 15dp, i.e. 45 px at density 3, passed to every scrollToPositionWithOffset call so
        // jumped-to pages line up with snapped ones.
        return (int) dp2px(marginHorizontal+5);
    }


    private Runnable mUpdateIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            updateIndicater();
        }
    };

    /**
     * Jumps without animation to adapter position 1, the first real item, and selects its dot.
     */
    private void firstPage() {
        int pos = adapter.getFirstPagePosition();
        if(pos!=-1){
            linearLayoutManager.scrollToPositionWithOffset(pos, getScrollOffset());
            updateIndicater();
        }
    }

    private void lastPage() {
        int pos = adapter.getLastPagePosition();
        if(pos!=-1){
            linearLayoutManager.scrollToPositionWithOffset(pos, getScrollOffset());
            updateIndicater();
        }
    }

    private void nextPage() {
        int pos = adapter.getNextPagePosition();
        if(pos!=-1){
            // Only the last real item jumps directly to position 1. Other pages scroll smoothly
            // and update the dots at once, reading the position before the scroll ends; the
            // scroll-state listener corrects the dots afterwards.
            if(adapter.getCurrentRealPagePosition() == adapter.getRealItemCount() - 1){
                //末尾元素直接设置，不滚动
                linearLayoutManager.scrollToPositionWithOffset(pos, getScrollOffset());
                //滚动完成后更新圆点需要延时100ms，在滚动完成后再做处理
                handler.postDelayed(mUpdateIndicatorRunnable, 100);
            }else{
                recyclerView.smoothScrollToPosition(pos);
                updateIndicater();
            }
        }
    }

    private void forwardPage() {
        int pos = adapter.getForwardPagePosition();
        if(pos != -1){
            // From the first real item, the backward target is the last real page, reached by a
            // jump instead of a smooth scroll through the mirror page.
            if(adapter.getCurrentRealPagePosition() == 0){
                //首元素跳到末尾
                linearLayoutManager.scrollToPositionWithOffset(pos, getScrollOffset());
            }else{
                recyclerView.smoothScrollToPosition(pos);
            }
            updateIndicater();
        }
    }


    private void initHandler(){
        // The no-argument Handler binds to the Looper of the thread that builds the holder, so
        // nextPage runs on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_WHAT_AUTO_SCROLL:
                        nextPage();
                        if(autoScroll)
                            sendEmptyMessageDelayed(MSG_WHAT_AUTO_SCROLL,scrollInterval);
                        break;
                }
            }
        };
    }

    public void onBindView(List<NewsListEntity> list) {
        // A null or empty list hides the banner but is still passed on, so the adapter and dots
        // are cleared too.
        if(list == null || list.size() == 0){
            root.setVisibility(View.GONE);
        }else{
            root.setVisibility(View.VISIBLE);
        }


        adapter.setData(list);

        initIndicators(list == null ? 0 : list.size());

        firstPage();
        if(adapter.getItemCount()==0){
            stopBannerAutoScroll();
        }else{
            if(autoScroll)
                startBannerAutoScroll();
        }
    }

    public void startBannerAutoScroll(){
        if(adapter.getItemCount()!=0){
            // Clears every pending tick and indicator runnable first, so repeated calls restart
            // one timer instead of stacking several.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_WHAT_AUTO_SCROLL,scrollInterval);
        }
    }

    public void stopBannerAutoScroll(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Turning auto-scroll on does not start the timer; that happens at the next onBindView or
     * startBannerAutoScroll call.
     */
    public void setAutoScroll(boolean autoScroll){
        this.autoScroll = autoScroll;
        if(!autoScroll){
            stopBannerAutoScroll();
        }
    }

    private void initIndicators(int size){
        // -1 means there are no dots; otherwise dot 0 starts selected to match the first real
        // page.
        currentIndicaterPosition = size == 0 ? -1 : 0;

        indicatorLayout.removeAllViews();
        indicatorList.clear();
        for(int i=0;i<size;i++){
            View view = createIndicator();
            view.setSelected(i==0);
            indicatorList.add(view);
            indicatorLayout.addView(view);
        }
    }

    private View createIndicator(){
        View indicateView = new View(itemView.getContext());
        // Each dot is a 7dp square with 2.5dp on each side, so neighbouring dots are 5dp apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)dp2px(indicatorSize), (int)dp2px(indicatorSize));
        layoutParams.leftMargin = (int)(dp2px(indicatorSpace)/2);
        layoutParams.rightMargin = (int)(dp2px(indicatorSpace)/2);
        indicateView.setLayoutParams(layoutParams);
        indicateView.setBackgroundResource(R.drawable.banner_dot_new_selector);
        return indicateView;
    }

    private void updateIndicater(){
        int position = adapter.getCurrentRealPagePosition();
        // The dots are touched only when the real position changes; a position of -1 deselects
        // every dot.
        if(currentIndicaterPosition != position){
            currentIndicaterPosition = position;
            for(int i=0;i<indicatorList.size();i++){
                indicatorList.get(i).setSelected(i == position);
            }
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateIndicater();

            final int itemCount = adapter.getItemCount();
            // Any non-empty list has at least 3 positions, so this check skips only the empty
            // banner.
            if (itemCount >= 3){
                final int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                final int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // A fully visible position 0 shows the mirror of the last item, so the banner
                // jumps to the last real page; a fully visible final position mirrors the first
                // item and jumps to page 1.
                if(first == 0){
                    BannerHolder.this.lastPage();
                }else if(last == itemCount - 1){
                    BannerHolder.this.firstPage();
                }
            }
        }
    };
}
