package com.norrivia.consultation.dt.ui.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.divider.DividerItemDecoration;
import com.norrivia.consulation.IMConsulationMessageType;
import com.norrivia.consulation.ui.MenuPopWindow;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.MessageDao;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;
import com.norrivia.consultation.dt.widget.TabItemConsultationView;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.utils.IMMessageUtil;

import java.util.List;

/**
 * Hosts two message pages, each a MessageContentFragment. Pages ask this activity to load by type,
 * and results are routed back by type: "1" goes to page 0 and any other value goes to page 1.
 */
public class ConsultationMessageActivity extends BaseActivity implements MessageContentFragment.OnMessageContentListener {


    private Bar bar;

    private MessageAdapter adapter;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        bar = new Bar(this);
        bar.setTitle("名医会诊");
        bar.setNavigationOnClickListener(mBackListener);
        bar.setMenu(R.drawable.ic_menu_overflow, getResources().getColor(R.color.theme_color), new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showMenu(v);
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The adapter must be set before setupWithViewPager so the tabs are built from its count.
        // setupTabLayout must run after that, or getTabAt returns null.
        adapter = new MessageAdapter(ConsultationMessageActivity.this, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        setupTabLayout();

        // The listener is an inner instance that holds this activity, so it must be removed in
        // onDestroy.
        IMMessageManager.getInstance().registerNotify(onIMMessageListener);
    }

    private void setupTabLayout() {

        // getTabItemView returns the same cached view on every call. A view can have only one
        // parent, so it is detached first to avoid an IllegalStateException when it is set again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View customView = tab.getCustomView();
            // 先把旧的自定义 View 从父布局中移除
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            tab.setCustomView(adapter.getTabItemView(i));
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                adapter.getTabItemView(tab.getPosition()).setSelected(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                adapter.getTabItemView(tab.getPosition()).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMMessageManager.getInstance().unRegisterNotify(onIMMessageListener);
    }

    MenuPopWindow chatMenuPopWindow;

    private void showMenu(View view) {
        chatMenuPopWindow = new MenuPopWindow(ConsultationMessageActivity.this);

        Drawable decorationChatMenu = ResourcesCompat.getDrawable(getResources(), R.drawable.decoration_consulation_menu, getTheme());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(decorationChatMenu, 2);

        chatMenuPopWindow.setAdapter(new MenuPopWindowAdapter(onMenuClickListener), dividerItemDecoration);
        // Posted to run on a later main-loop pass. measure(0, 0) means UNSPECIFIED in both
        // directions, which gives the menu's natural width before it is shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chatMenuPopWindow.getContentView().measure(0, 0);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // This places the popup's right edge 8dp in from the screen's right edge, assuming
                // the toolbar starts at x = 0. Example at density 3 with a 1080px screen and a
                // 400px menu: 1080 - 400 - 24 = 656. yoff is 1dp, or 3px.
                int xoff = (int) (dm.widthPixels - chatMenuPopWindow.getContentView().getMeasuredWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm));
                int yoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);

                MenuPopWindow popWindow = chatMenuPopWindow;
                Toolbar toolbar = bar.getToolbar();
                // Both branches show the popup below the toolbar with the same offsets.
                if (!(popWindow instanceof PopupWindow)) {
                    popWindow.showAsDropDown(toolbar, xoff, yoff);
                } else {
                    VdsAgent.showAsDropDown((PopupWindow) popWindow, toolbar, xoff, yoff);
                }
            }
        });
    }

    private class MenuPopWindowAdapter extends RecyclerView.Adapter<MenuPopWindowViewHolder> {

        /**
         * Titles and icons pair by index and must stay the same length. getItemCount uses only the
         * titles, so a shorter icon array throws. Positions 0 to 2 must also match the switch in
         * onMenuClickListener.
         */
        String[] menuTiles = {"专家组", "会诊设置", "发起会诊"};
        int[] menuImgIds = {R.drawable.ic_menu_consultation_group, R.drawable.ic_menu_consultation_set, R.drawable.ic_menu_consultation_initiated};

        private OnMenuClickListener mOnMenuClickListener;

        public MenuPopWindowAdapter(OnMenuClickListener mOnMenuClickListener) {
            this.mOnMenuClickListener = mOnMenuClickListener;
        }

        @Override
        public MenuPopWindowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuPopWindowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_consultation_message, parent, false));
        }

        @Override
        public void onBindViewHolder(final MenuPopWindowViewHolder holder, final int position) {
            holder.text_title.setText(menuTiles[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), menuImgIds[position]);
            holder.icon_menu.setImageDrawable(drawable);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return menuTiles.length;
        }

    }

    private class MenuPopWindowViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon_menu;
        TextView text_title;

        public MenuPopWindowViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            icon_menu = (ImageView) itemView.findViewById(R.id.icon_menu);

            text_title = (TextView) itemView.findViewById(R.id.text_title);
        }
    }

    private OnMenuClickListener onMenuClickListener = new OnMenuClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Targets are named by class string in the host package, with no compile-time check. A
            // renamed class fails only at startActivity, with ActivityNotFoundException. Case 0
            // passes type "4" as a String.
            switch (position) {
                case 0:
                    //专家组
                    startActivity(new Intent().setComponent(new ComponentName(getPackageName(), "com.peldenia.dt.pages.team.MyTeamActivity")).putExtra("type", "4"));
                    break;
                case 1:
                    //会诊设置
                    startActivity(new Intent().setComponent(new ComponentName(getPackageName(), "com.peldenia.dt.pages.userspace.ConsultationServiceSettingActivity")));
                    break;
                case 2:
                    //发起会诊
                    startActivity(new Intent().setComponent(new ComponentName(getPackageName(), "com.peldenia.dt.pages.patient2.PickPatientActivity")));
                    break;
            }
            // The menu is dismissed for every position, including ones the switch ignores.
            chatMenuPopWindow.dismiss();
        }
    };

    interface OnMenuClickListener {
        void onClick(View v, int position);
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };


    /**
     * Called by a page with its type. Each call adds a new subscription, and each response updates
     * the page chosen by the type captured here.
     */
    @Override
    public void loadData(final String type) {

        addSubscription(MessageDao.getHomeMessageByType(type).subscribe(new ResonseObserver<List<ConsultationMessageItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<ConsultationMessageItem> list) {
                if ("1".equals(type)) {
                    adapter.getFragment0().setData(list);
                    // The tab's unread dot follows only the latest list for that page.
                    countUnReadMsgToTab(0, MessageDao.checkHaveUnReadMessage(list));
                } else {
                    adapter.getFragment1().setData(list);
                    countUnReadMsgToTab(1, MessageDao.checkHaveUnReadMessage(list));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if ("1".equals(type)) {
                    // On failure the page's current list is left as is and its empty layout is set
                    // to type 1.
                    adapter.getFragment0().setEmptyLayout(1);
                } else {
                    adapter.getFragment1().setEmptyLayout(1);
                }
            }
        }));
    }

    /**
     * INVISIBLE rather than GONE keeps the tab view's size stable when the dot toggles.
     */
    private void countUnReadMsgToTab(int position, boolean isUnReadMsg) {
        if (isUnReadMsg) {
            adapter.getTabItemView(position).getMsgView().setVisibility(View.VISIBLE);
        } else {
            adapter.getTabItemView(position).getMsgView().setVisibility(View.INVISIBLE);
        }
    }

    private IMMessageManager.OnIMMessageListener onIMMessageListener = new IMMessageManager.OnIMMessageListener() {

        // onNotify reloads only for these types or for a body starting with "503". All other
        // notifications are ignored.
        String[] msgTypes = {
                IMMessageType.MSG_TYPE_20_04,
                IMMessageType.MSG_TYPE_20_19,
                IMMessageType.MSG_TYPE_20_23,
                IMConsulationMessageType.MSG_TYPE_10_80,
                IMConsulationMessageType.MSG_TYPE_10_81,
                IMConsulationMessageType.MSG_TYPE_20_70,
                IMConsulationMessageType.MSG_TYPE_20_71,
                IMConsulationMessageType.MSG_TYPE_20_72,
                IMConsulationMessageType.MSG_TYPE_20_74,
                IMConsulationMessageType.MSG_TYPE_20_75,
                IMConsulationMessageType.MSG_TYPE_20_76,
        };

        @Override
        public void onNotify(String messageId, String friend_id, String msgBody) {
            // A null or empty body can pass only through checkHaveType, because the prefix test is
            // guarded by isEmpty.
            if (IMMessageUtil.checkHaveType(msgBody, msgTypes) || (!TextUtils.isEmpty(msgBody) && msgBody.startsWith("503"))) {
                // Only the visible page is reloaded here. The other page is not refreshed by this
                // call.
                if (mViewPager.getCurrentItem() == 0) {
                    loadData("1");
                } else {
                    loadData("2");
                }
            }
        }

        @Override
        public void onPollMessage(boolean p) {

        }

        // Any received message reloads the visible page, whatever its type.
        @Override
        public void onReceiveMessage(String friend_id, IMMessageManager.MessageType msgType) {
            if (mViewPager.getCurrentItem() == 0) {
                loadData("1");
            } else {
                loadData("2");
            }
        }

    };

    /**
     * Both fragments are created in the constructor and returned by getItem, so getFragment0 and
     * getFragment1 always match pages 0 and 1. Out-of-range positions fall back to page 0.
     */
    private static class MessageAdapter extends FragmentPagerAdapter {

        Context mContext;
        MessageContentFragment fragment0;
        MessageContentFragment fragment1;

        // Fragment titles
        private String pageTitles[] = new String[]{
                "会诊列表",
                "已结束"};

        private ArrayMap<Integer, TabItemConsultationView> mTabMap = new ArrayMap<>();

        public MessageAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            fragment0 = MessageContentFragment.newInstance("1");
            fragment1 = MessageContentFragment.newInstance("2");
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return fragment0;

                case 1:
                    return fragment1;
                default:
                    return fragment0;
            }
        }

        public MessageContentFragment getFragment0() {
            return fragment0;
        }

        public MessageContentFragment getFragment1() {
            return fragment1;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }


        public CharSequence getPageTitle2(int position) {
            return pageTitles[position];
        }

        /**
         * Creates and caches one tab view per position on first use. Later calls return the same
         * instance, so the selection listener and unread dot act on the view attached to the tab.
         */
        public TabItemConsultationView getTabItemView(int position) {
            TabItemConsultationView itemView;
            if (mTabMap.get(position) == null) {
                itemView = new TabItemConsultationView(mContext);
                itemView.getTitle().setText(getPageTitle2(position));
                mTabMap.put(position, itemView);
            } else {
                itemView = mTabMap.get(position);
            }
            return itemView;
        }

    }

}
