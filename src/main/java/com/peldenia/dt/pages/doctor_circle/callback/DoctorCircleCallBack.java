/*
 * Builds the click listeners and badge views for the doctor circle screen. Each listener first
 * hands the click to VdsAgent and then opens a page: fixed pages for recent contacts, new doctors,
 * friends, discovery, the circle list and past rankings, a shareable web page for a tapped circle,
 * and a doctor's detail page for a ranking entry. The two badges are created lazily by the set
 * methods and styled once by badgeInit. They are read back through the getters, which return null
 * until the matching set method has run.
 */
package com.peldenia.dt.pages.doctor_circle.callback;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;
import com.peldenia.dt.pages.doctor.DiscoverDoctorActivity;
import com.peldenia.dt.pages.doctor.DoctorContactsActivity;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.pages.doctor.HistoryRankListActivity;
import com.peldenia.dt.pages.doctor.NewDoctorActivity;
import com.peldenia.dt.pages.doctor_circle.DoctorCircleListActivity;
import com.peldenia.dt.pages.friend.RecentlyContactActivity;
import com.peldenia.dt.widgets.BadgeView;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;

public class DoctorCircleCallBack implements IDoctorCircleCallBack {

    /**
     * Used to start the four fixed-page listeners and to build the badges; the other listeners
     * start from the clicked view's own context instead.
     */
    private final Context mContext;
    private BadgeView recentBadgeView;
    private BadgeView newDoctorBadgeView;

    /**
     * Null until setRecentBadge has been called, so callers must check before showing a count.
     */
    public BadgeView getRecentBadgeView() {
        return recentBadgeView;
    }

    public BadgeView getNewDoctorBadgeView() {
        return newDoctorBadgeView;
    }

    public DoctorCircleCallBack(Context context) {
        mContext = context;

    }

    @Override
    public View.OnClickListener onClickCircleRecent() {
        // A new listener object is returned on every call, so each bound view gets its own
        // instance.
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(mContext, RecentlyContactActivity.class);
                mContext.startActivity(intent);
            }
        };
    }

    @Override
    public View.OnClickListener onClickCircleNewDoctor() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mContext.startActivity(new Intent(mContext, NewDoctorActivity.class));
            }
        };
    }

    @Override
    public View.OnClickListener onClickCircleFriend() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(mContext, DoctorContactsActivity.class);
                mContext.startActivity(intent);

            }
        };
    }

    @Override
    public View.OnClickListener onClickCircleFind() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mContext.startActivity(new Intent(mContext, DiscoverDoctorActivity.class));
            }
        };
    }


    @Override
    public void setRecentBadge(ImageView imageView) {
        // Only the first call creates and styles the badge; later calls, even with a different
        // ImageView, leave the badge on the first view.
        if (recentBadgeView == null) {
            recentBadgeView = new BadgeView(mContext, imageView);
            badgeInit(recentBadgeView);
        }
    }

    @Override
    public void setNewDoctorBadge(ImageView imageView) {
        // Same once-only rule as the recent badge: the first ImageView passed is the one that
        // keeps the badge.
        if (newDoctorBadgeView == null) {
            newDoctorBadgeView = new BadgeView(mContext, imageView);
            badgeInit(newDoctorBadgeView);
        }
    }


    @Override
    public View.OnClickListener onClickMyCircle(final MyCircleEntity myCircleEntity) {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Opens the circle's URL in the web page with sharing turned on.
                WebViewConfig webViewConfig = new WebViewConfig().setUrl(myCircleEntity.getCircleUrl()).setNeedShare(true);
                ShareWebViewActivity.startWeb(view.getContext(), webViewConfig);
            }
        };
    }

    @Override
    public View.OnClickListener onClickHotCircle(final HotCircleEntity hotCircleEntity) {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                WebViewConfig webViewConfig = new WebViewConfig().setUrl(hotCircleEntity.getCircleUrl()).setNeedShare(true);
                ShareWebViewActivity.startWeb(view.getContext(), webViewConfig);
            }
        };
    }

    /**
     * Adding a circle and viewing all circles both open the same circle list page, with no extra
     * arguments.
     */
    @Override
    public View.OnClickListener onClickAddCircle() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                DoctorCircleListActivity.startActivityByType(view.getContext());
            }
        };
    }

    @Override
    public View.OnClickListener onClickAllCircle() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                DoctorCircleListActivity.startActivityByType(view.getContext());
            }
        };
    }

    @Override
    public View.OnClickListener onClickOldRankList() {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                view.getContext().startActivity(new Intent(view.getContext(), HistoryRankListActivity.class));
            }
        };
    }

    @Override
    public View.OnClickListener onClickTurnToDoctorDetail(final RankEntity rankEntity) {
        return new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity_.class);
                // The doctor page receives the ranking entry's rid under the key rid, and that is
                // the only extra it is given.
                intent.putExtra("rid", rankEntity.getRid());
                view.getContext().startActivity(intent);
            }
        };
    }

    /**
     * Gives a new badge the shared look: a negative margin, the new-message background, a fixed
     * position value, an 18 by 18 size and text size 10. A null badge is ignored.
     */
    private void badgeInit(BadgeView badgeView) {
        if (badgeView != null) {
            badgeView.setBadgeMarginDp(-4);
            badgeView.setBackgroundResource(R.drawable.badge_new_msg_bg);
            badgeView.setBadgePosition(2);
            badgeView.setWidthHeight(18, 18);
            badgeView.setTextSize(10);
        }
    }


}
