/*
 * Builds the home screen as one RecyclerView list. Positions 0, 1 and 2 are fixed rows (banner,
 * grid and quick-ask block), followed by up to three patient message rows, or by a single
 * empty-state row when there are no messages. Callers push data through the setters, which copy it
 * into one HomeEntity owned by the adapter and then refresh either the affected row or the whole
 * list. The banner and grid holders are kept in fields, so banner scrolling, badge counts and the
 * virus tile flag can be driven from outside between binds.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.HomeEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_BANNER = 1;
    private static final int ITEM_TYPE_NINE = 2;
    private static final int ITEM_TYPE_QUICK_ASK = 3;
    private static final int ITEM_TYPE_PATIENT_CONSULT = 4;
    private static final int ITEM_TYPE_PATIENT_CONSULT_EMPTY = 5;

    private Context context;
    public HomeNineHolder homeNineHolder;
    private BannerHolder bannerHolder;
    // what the grid row shows whenever it is bound
    private int ordersNum, consultNum;
    /**
     * Set only by showNewVirus and read each time the grid row binds, so the tile is shown again
     * after that row is recycled and rebound.
     */
    private boolean newVirus;

    /**
     * Handed to each QuickAskHolder created for position 2; the adapter itself never calls these
     * methods.
     */
    public interface OnQuickAskListener {
        void onGrabOrder();

        void onMorePatientConsult();

        void onGrabOrderDetail(QuickAskEntity quickAskEntity);

        void onAnotherBatch();
    }

    private BannerAdapter.OnBannerItemClickListener onBannerItemClickListener;
    private HomeNineHolder.OnSelectOneClickListener onSelectOneClickListener;
    private OnQuickAskListener onQuickAskListener;
    private PatientConsultHolder.OnItemClickListener onPatientItemClickListener;
    /**
     * Single store for every row; this adapter only clears and refills its three lists and never
     * replaces them.
     */
    private HomeEntity homeEntity;

    public HomeAdapter(Context context, BannerAdapter.OnBannerItemClickListener
            onBannerItemClickListener, HomeNineHolder
                               .OnSelectOneClickListener onSelectOneClickListener, OnQuickAskListener
                               onQuickAskListener, PatientConsultHolder
                               .OnItemClickListener onPatientItemClickListener) {
        this.context = context;
        this.onBannerItemClickListener = onBannerItemClickListener;
        this.onSelectOneClickListener = onSelectOneClickListener;
        this.onQuickAskListener = onQuickAskListener;
        this.onPatientItemClickListener = onPatientItemClickListener;

        // Empty lists are installed up front, so getItemCount, getItemViewType and the setters can
        // call size, clear and addAll before any data arrives.
        homeEntity = new HomeEntity();
        homeEntity.setNewsListEntities(new ArrayList<NewsListEntity>());
        homeEntity.setQuickAskEntities(new ArrayList<QuickAskEntity>());
        homeEntity.setPatientMessageItemEntities(new ArrayList<PatientMessageItemEntity>());
    }

    /**
     * Copies the items instead of keeping the caller's list, and a null argument leaves the banner
     * empty. Only position 0 is refreshed, because the banner is always the first row.
     */
    public void setBanner(List<NewsListEntity> systemTips) {
        homeEntity.getNewsListEntities().clear();
        if (systemTips != null) {
            homeEntity.getNewsListEntities().addAll(systemTips);
        }
        notifyItemChanged(0);
    }

    /**
     * Same clear-and-copy pattern as setBanner, but it refreshes only row 2, the quick-ask block.
     */
    public void setQuickAskEntities(List<QuickAskEntity> data) {
        homeEntity.getQuickAskEntities().clear();
        if (data != null) {
            homeEntity.getQuickAskEntities().addAll(data);
        }
        notifyItemChanged(2);
    }

    /**
     * 更新患者咨询列表
     *
     * @param messages
     */
    public void setPatientMessages(List<PatientMessageItemEntity> messages) {
        // A full refresh is needed here because the message count changes the item count, and it
        // can switch position 3 between the empty-state row and a message row.
        homeEntity.getPatientMessageItemEntities().clear();
        if (messages != null) {
            homeEntity.getPatientMessageItemEntities().addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are fixed. Every later position is a message row, unless the message
        // list is empty; then position 3 is the empty-state row.
        int itemType = ITEM_TYPE_PATIENT_CONSULT;//消息
        switch (position) {
            case 0:
                itemType = ITEM_TYPE_BANNER;//banner
                break;
            case 1:
                itemType = ITEM_TYPE_NINE;//九宫格
                break;
            case 2:
                itemType = ITEM_TYPE_QUICK_ASK;//快速接单-抢单
                break;
            default:
                if (homeEntity.getPatientMessageItemEntities().size() == 0) {
                    itemType = ITEM_TYPE_PATIENT_CONSULT_EMPTY;//暂无消息
                } else {
                    itemType = ITEM_TYPE_PATIENT_CONSULT;//消息列表
                }
                break;
        }

        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The banner and grid holders are also stored in fields so that later setter and scroll
        // calls can reach them. Unknown types throw, since getItemViewType returns only the five
        // constants.
        switch (viewType) {
            case ITEM_TYPE_BANNER:
                viewHolder = bannerHolder = new BannerHolder(LayoutInflater.from(context).inflate(R.layout
                        .item_dt_home_banner, parent, false), onBannerItemClickListener);
                break;
            case ITEM_TYPE_NINE:
                viewHolder = homeNineHolder = new HomeNineHolder(parent, onSelectOneClickListener);
                break;
            case ITEM_TYPE_QUICK_ASK:
                viewHolder = new QuickAskHolder(LayoutInflater.from(context).inflate(R.layout
                        .item_dt_home_quick_ask, parent, false), onQuickAskListener);
                break;
            case ITEM_TYPE_PATIENT_CONSULT:
                viewHolder = new PatientConsultHolder(LayoutInflater.from(context).inflate(R.layout
                        .item_dt_home_patient_consult, parent, false), onPatientItemClickListener);
                break;
            case ITEM_TYPE_PATIENT_CONSULT_EMPTY:
                viewHolder = new EmptyHolder(LayoutInflater.from(context).inflate(R.layout
                        .layout_dt_home_empty, parent, false));
                break;
            default:
                throw new RuntimeException("item type not found!");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        switch (itemType) {
            case ITEM_TYPE_BANNER:
                List<NewsListEntity> newsListEntities = homeEntity.getNewsListEntities();
                ((BannerHolder) holder).onBindView(newsListEntities);
                break;
            case ITEM_TYPE_NINE:
                // Captures the holder actually bound at position 1, then reapplies the stored flag
                // and counts, so a recycled or newly created grid row shows the current values.
                homeNineHolder = (HomeNineHolder) holder;
                homeNineHolder.onBindView(newVirus);
                setOrdersNumAndConsultNum(ordersNum, consultNum);
                break;
            case ITEM_TYPE_QUICK_ASK:
                List<QuickAskEntity> quickAskEntities = homeEntity.getQuickAskEntities();
                ((QuickAskHolder) holder).onBindView(quickAskEntities);
                break;
            case ITEM_TYPE_PATIENT_CONSULT:
                // Message rows start after the three fixed rows, so position 3 maps to message 0.
                PatientMessageItemEntity itemEntity = homeEntity.getPatientMessageItemEntities()
                        .get(position - 3);
                ((PatientConsultHolder) holder).onBindView(itemEntity);
                break;
            case ITEM_TYPE_PATIENT_CONSULT_EMPTY:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        int consultSize = homeEntity.getPatientMessageItemEntities().size();
        // With no messages the list has 4 rows: three fixed rows plus the empty-state row.
        // Otherwise at most three messages are shown; for example, 5 messages give min(5, 3) + 3 =
        // 6 rows, and 2 messages give 5.
        return consultSize == 0 ? 4 : Math.min(homeEntity.getPatientMessageItemEntities().size(), 3) + 3;
    }

    public void startBannerAutoScroll() {
        // Does nothing until the banner row has been created, because bannerHolder is set only in
        // onCreateViewHolder.
        if (bannerHolder != null) {
            bannerHolder.startBannerAutoScroll();
        }
    }

    public void stopBannerAutoScroll() {
        if (bannerHolder != null) {
            bannerHolder.stopBannerAutoScroll();
        }
    }

    /** Shows the virus test tile in the grid row */
    public void showNewVirus() {
        // The flag is stored first so that the rebind triggered by notifyItemChanged(1) passes
        // true to the grid holder.
        newVirus = true;
        notifyItemChanged(1);
    }

    /**
     * 设置订单和提问数量
     */
    public void setOrdersNumAndConsultNum(int confirmOrderNum, int newNum) {
        // kept for the grid row, which shows them once it is bound
        ordersNum = confirmOrderNum;
        consultNum = newNum;
        // Each badge is hidden for 0, shows the number for 1 to 99, and shows 99+ for any other
        // value, such as 150. Both blocks skip the view update while no grid holder exists yet.
        if (homeNineHolder != null && homeNineHolder.tvOrderNum != null) {
            homeNineHolder.tvOrderNum.setVisibility(confirmOrderNum == 0 ? View.GONE : View.VISIBLE);
            if (confirmOrderNum > 0 && confirmOrderNum < 100) {
                homeNineHolder.tvOrderNum.setText(String.valueOf(confirmOrderNum));
            } else {
                homeNineHolder.tvOrderNum.setText("99+");
            }
        }
        if (homeNineHolder != null && homeNineHolder.tvConsultNum != null) {
            homeNineHolder.tvConsultNum.setVisibility(newNum == 0 ? View.GONE : View.VISIBLE);
            if (newNum > 0 && newNum < 100) {
                homeNineHolder.tvConsultNum.setText(String.valueOf(newNum));
            } else {
                homeNineHolder.tvConsultNum.setText("99+");
            }
        }

    }
}
