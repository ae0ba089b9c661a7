/*
 * Shows one month's income settlement screen. Two background requests run at the same time on an
 * IO thread and report back on the main thread: one fetches the user's bank cards, the other
 * fetches a month's settlement figures. Both update shared flags and views, and a shared loading
 * view stays up until both have finished. After each answer the visible layout (add-card panel,
 * pending or paid panel, card row) is worked out again from the bound, paid and card-in-month
 * flags. The month picker lists months from the current one back to the start month given by the
 * last settlement reply, and picking a month fetches that month again.
 */
package com.peldenia.dt.pages.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.order.Settlement;
import com.peldenia.dt.entities.req.BankCardEntity;
import com.peldenia.dt.pages.userspace.BankCardChooseActivity;
import com.peldenia.dt.pages.userspace.BankCardConfirmActivity;
import com.peldenia.dt.utils.BankIconUtil;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作用：收入结算页面<br>
 */
public class SettlementActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * 调用{@link BankCardChooseActivity}
     */
    public static final int RequestCodeForBankChooseActivity = 601;
    /**
     * 调用{@link BankCardConfirmActivity}
     */
    public static final int RequestCodeForBankConfirmActivity = 602;

    public static final String ArgReturnBankCardEntity = "returnBankCardEntity";

    /**
     * The three screen states, chosen in setViewByState from the bound and paid flags; they are
     * only used there, as the value of a local switch.
     */
    public static final int STATE_NOT_BOUND = 1;
    public static final int STATE_PAID_WAIT = 2;
    public static final int STATE_PAID_ALREADY = 3;


    /**
     * Log tag taken from the runtime class name; it is used when the card request fails.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * The whole scrolling content; it is hidden when the card request fails and shown again when a
     * card list arrives.
     */
    private ScrollView mRoot;

    private RelativeLayout rlAddBankCard;
    private RelativeLayout rlShowMoney;
    private RelativeLayout rlPayBank;
    private RelativeLayout rlBankCardDetail;
    private View dividerBank;

    private RelativeLayout rlPayMoney;
    private TextView tvPayDate;
    private TextView tvPayState;
    private TextView tvBankTitle;
    private ImageView ivBankIcon;
    private TextView tvBankName;
    private TextView tvBankCardNum;
    private TextView tvMonthLabel;

    /**
     * Both balance views show the same settled amount from the reply, and all four amount views
     * are reset to "0.00" when the settlement request fails.
     */
    private TextView tvHeadBalanceNum;
    private TextView tvBalanceNum;
    private TextView tvIncomeNum;
    private TextView tvPayNum;

    /**
     * The grid adapters start with empty lists, are refilled by setData from each settlement
     * reply, and are emptied by clear on failure.
     */
    private NestGridView gvIncome;
    private NestGridView gvPay;
    private SettleIncomeGridViewAdapter incomeAdapter;
    private SettlePayGridViewAdapter payAdapter;

    private RelativeLayout rlPickMonth;
    private TextView tvMonth;

    /**
     * isBankCardBound is written through setBankCardInfo, except after a successful card screen
     * result, where it is forced true before the card reload answers.
     */
    private boolean isBankCardBound;    //标记是否绑定银行卡
    private boolean isPaid;             //标记是否已结算

    /**
     * A request sets its own flag before calling showLoadingView and clears it on completion or on
     * error; the shared loading view is hidden only when both flags are false.
     */
    private boolean isGettingSettlement;    //标记收入可结算金额数据是否在获取中
    private boolean isGettingBankCardInfo;  //标记银行卡信息是否在获取中

    /**
     * Set true when any card list reply arrives, even an empty one; it gates the add-card panel
     * and the change-card menu entry.
     */
    private boolean isGetCardInfoSuccess;   //标记获取银行卡信息是否成功，成功时才可更换银行卡
    private BankCardEntity bankCardEntity;

    /**
     * The start fields mark the oldest month the picker offers. They begin equal to the current
     * month and move back when a settlement reply carries settlemonth. The selected fields mark
     * the highlighted month and feed getDateStr.
     */
    private int startYear = 0;  //结算起始年
    private int startMonth = 0; //结算起始月份
    private int currYear = 0;   //当前年
    private int currMonth = 0;  //当前月份
    private int selectedYear = 0;  //选中年
    private int selectedMonth = 0;  //选中月份
    /**
     * Written when a month is picked, and also whenever getView draws the highlighted row; the
     * next opening uses it to scroll the list.
     */
    private int selectedPosition;   //当前选中position
    /**
     * True on the first opening and again after a successful card screen result; while it is true,
     * the picker adapter's constructor resets the selection to the current month.
     */
    private boolean isFirstOpenPop = true;  //第一次打开日期选择框



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.settlement_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("收入结算");
        setMyImageViewRight(R.drawable.ic_common_more);
        showMyRightView();
        mRoot = (ScrollView) findViewById(R.id.settle_root);
        // 添加卡片
        rlAddBankCard = (RelativeLayout) findViewById(R.id.settle_rl_add_card);
        // 有卡界面
        rlShowMoney = (RelativeLayout) findViewById(R.id.settle_rl_show_money);
        rlPayBank = (RelativeLayout) findViewById(R.id.settle_rl_pay_bank);
        rlBankCardDetail = (RelativeLayout) findViewById(R.id.settle_rl_bank_detail);
        dividerBank = findViewById(R.id.divider_bank);
        rlPayMoney = (RelativeLayout) findViewById(R.id.settle_rl_pay_money);
        tvPayDate = (TextView) findViewById(R.id.tv_bank_pay_date);
        tvPayState = (TextView) findViewById(R.id.tv_bank_pay_state);
        tvBankTitle = (TextView) findViewById(R.id.tv_bank_title);
        ivBankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        tvBankCardNum = (TextView) findViewById(R.id.tv_bank_card_num);
        // 可结算/待结算金额
        tvHeadBalanceNum = (TextView) findViewById(R.id.head_tv_balance);
        tvMonthLabel = (TextView) findViewById(R.id.tv_month_label);    // RelativeLayout 标题
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvBalanceNum = (TextView) findViewById(R.id.tv_balance);    // 明细界面 可结算/待结算金额
        tvIncomeNum = (TextView) findViewById(R.id.tv_expect_income_num);
        tvPayNum = (TextView) findViewById(R.id.tv_expect_pay_num);
        gvIncome = (NestGridView) findViewById(R.id.settle_grid_income);
        gvPay = (NestGridView) findViewById(R.id.settle_grid_pay);
        // 填充条目
        incomeAdapter = new SettleIncomeGridViewAdapter(this, new ArrayList<Settlement.GroupListBean>());   // 收入
        // Both adapters get empty lists, so the grids can be bound before any settlement reply
        // arrives.
        payAdapter = new SettlePayGridViewAdapter(this, new ArrayList<Settlement.DeamtListBean>());  // 支出
        // 绑定
        gvIncome.setAdapter(incomeAdapter);
        gvPay.setAdapter(payAdapter);

        // 设置初始时间
        Date date = new Date(System.currentTimeMillis());
        // Uses the same two-digit month as the picker rows' "%d年%02d月" format, so the label looks
        // the same before and after a pick.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
        tvMonth.setText(dateFormat.format(date));

        // initData starts both requests. Their answers come through the main-thread scheduler, so
        // they run only after this method has finished wiring the views below.
        initData();

        rlPickMonth = (RelativeLayout) findViewById(R.id.rl_pick_month);

        rlPickMonth.setOnClickListener(this);
        rlAddBankCard.setOnClickListener(this);   // 只有成功获取到银行卡信息后，本按钮才可点击
        // The add-card panel stays unclickable here; the card request's success handler enables
        // it.
        setAddCardClickable(isGetCardInfoSuccess);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 设置界面显示
        setViewByState(isBankCardBound, isPaid, false);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        currYear = Integer.valueOf(format.format(date));
        format = new SimpleDateFormat("MM");
        currMonth = Integer.valueOf(format.format(date));
        // Start equals current, so until a settlement reply supplies settlemonth, the picker
        // offers only the current month.
        startYear = currYear;
        startMonth = currMonth;
        selectedYear = currYear;
        selectedMonth = currMonth;

        setAddCardClickable(false);
        // The two requests start back to back and run concurrently; whichever finishes last hides
        // the loading view.
        obtainBankCardInfo();
        obtainSettlementByMonth(getCurrentMonth());
    }

    /**
     * Does nothing when the panel has not been looked up yet.
     */
    private void setAddCardClickable(boolean canClick){
        if(rlAddBankCard != null){
            if(canClick){
                rlAddBankCard.setClickable(true);
            }else{
                rlAddBankCard.setClickable(false);
            }
        }
    }

    /**
     * 获取到前月份
     * @return 当前月份
     */
    private String getCurrentMonth() {
        // Besides returning the "yyyy-MM" string sent with the settlement request, it refreshes
        // currYear and currMonth, so the picker's newest month follows the clock at each call.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        currYear = Integer.valueOf(format.format(date));
        format = new SimpleDateFormat("MM");
        currMonth = Integer.valueOf(format.format(date));
        return dateFormat.format(date);
    }

    /**
     * 获取收入结算详情
     * @param month 要获取的日期
     */
    private void obtainSettlementByMonth(String month) {
        // The flag is set before showLoadingView, so that when the card request finishes, its
        // closeLoadingView cannot hide the loading view while this request is still in flight.
        isGettingSettlement = true;
        showLoadingView();
        Subscription subscriptionSettle = OrderDao.dunsettledamtv2(month)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<Settlement>() {

                    @Override
                    public void onCompleted() {
                        isGettingSettlement = false;
                        closeLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the month is shown as empty: every amount reads "0.00", both
                        // grids are cleared and the card row is hidden. The picker's start month
                        // is left unchanged.
                        super.onError(e);
                        isGettingSettlement = false;
                        isPaid = false;
                        closeLoadingView();
                        String zeroStr = "0.00";
                        tvHeadBalanceNum.setText(zeroStr);
                        tvBalanceNum.setText(zeroStr);
                        tvIncomeNum.setText(zeroStr);
                        tvPayNum.setText(zeroStr);
                        incomeAdapter.clear();
                        payAdapter.clear();
                        isPaid = false;
                        setViewByState(isBankCardBound, isPaid, false);
                    }

                    @Override
                    public void onNext(Settlement settlement) {
                        // A null reply leaves the screen as it was; only onCompleted then closes
                        // the loading view.
                        if(settlement != null){
                            String settleMonth = settlement.getSettlemonth();
                            if(!TextUtils.isEmpty(settleMonth)){
                                // 毫秒时间戳
                                long time = Long.valueOf(settleMonth);
                                Date timeDate = new Date(time);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                                startYear = Integer.valueOf(format.format(timeDate));
                                format = new SimpleDateFormat("MM");
                                startMonth = Integer.valueOf(format.format(timeDate));
                            }
                            // The reply must carry an actout object. An empty type means the month
                            // has no settlement card.
                            String bankType = settlement.getActout().getType();
                            tvPayState.setText(settlement.getSettleddesc());
                            tvHeadBalanceNum.setText(settlement.getSettledamt());
                            tvBalanceNum.setText(settlement.getSettledamt());
                            tvIncomeNum.setText(settlement.getPaysamt());
                            tvPayNum.setText(settlement.getPayoutamt());
                            List<Settlement.GroupListBean> incomeList = settlement.getGroupList();
                            incomeAdapter.setData(incomeList);
                            List<Settlement.DeamtListBean> payList = settlement.getDeamtList();
                            payAdapter.setData(payList);

                            // The card row is shown only when the month's actout has a type, and
                            // the card number is masked by getEncryptCardNum before display.
                            if(TextUtils.isEmpty(bankType)){
                                setViewByState(isBankCardBound, isPaid, false);
                            }else{
                                setViewByState(isBankCardBound, isPaid, true);
                                ivBankIcon.setBackgroundResource(BankIconUtil.getBankIcon(settlement.getActout().getType()));
                                tvBankName.setText(settlement.getActout().getName());
                                tvBankCardNum.setText(getEncryptCardNum(settlement.getActout().getCardno()));
                            }
                        }
                    }
                });

        // 将订阅添加进管理器
        addSubscription(subscriptionSettle);
    }

    /**
     * 获取已添加的银行卡。
     * 当然,只会显示第一张作为结算卡
     */
    private void obtainBankCardInfo() {
        isGettingBankCardInfo = true;
        showLoadingView();
        Subscription subscriptionBankInfo = OrderDao.accountlist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<List<BankCardEntity>>() {
                    @Override
                    public void onCompleted() {
                        isGettingBankCardInfo = false;
                        closeLoadingView();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure the whole content is hidden, the card is cleared, and adding
                        // a card is blocked both on the panel and in the menu. Settlement figures
                        // already drawn stay as they are.
                        Log.e(TAG, "网络异常，未获取到结算银行卡信息");
                        isGettingBankCardInfo = false;
                        setBankCardInfo(null);
                        setAddCardClickable(false);
                        isGetCardInfoSuccess = false;
                        mRoot.setVisibility(View.GONE);
                        closeLoadingView();
                    }

                    @Override
                    public void onNext(List<BankCardEntity> list) {
                        // Only the first card in the list is kept as the settlement card; a null
                        // or empty list counts as unbound.
                        if (null != list && (list.size() != 0)) {
                            setBankCardInfo(list.get(0));
                        } else {
                            setBankCardInfo(null);
                        }
                        // The month's answer may have come first: its card number stays filled only when the month has a card.
                        setViewByState(isBankCardBound, isPaid, tvBankCardNum.length() > 0);
                        // The success flag, content visibility and clickability are all set here,
                        // so an empty list still lets the user add a card.
                        isGetCardInfoSuccess = true;
                        mRoot.setVisibility(View.VISIBLE);
                        setAddCardClickable(true);
                    }
                });

        // 加入订阅管理器
        addSubscription(subscriptionBankInfo);
    }

    /**
     * Bound simply means the stored card is non-null. The stored card is what the confirm screen
     * receives.
     */
    private void setBankCardInfo(BankCardEntity cardInfo) {
        bankCardEntity = cardInfo;
        if (cardInfo == null) {
            isBankCardBound = false;
        } else {
            isBankCardBound = true;
        }
    }

    /**
     * 根据当前结算状态设置界面
     * 1. 加号卡片（STATE_NOT_BOUND）：没有绑定银行卡
     * 2. 待结算（STATE_PAID_WAIT）：绑定了银行卡，尚未结算
     * 3. 结算已到账（STATE_PAID_ALREADY）
     * @param isBankCardBound   绑定银行卡状态
     * @param isPaid        已结算否
     * @param hasCardInMonth    该月份是否有结算银行卡信息
     */
    private void setViewByState(boolean isBankCardBound, boolean isPaid, boolean hasCardInMonth) {
        // Not bound takes precedence over paid: bound=false with paid=true still gives
        // STATE_NOT_BOUND.
        int state = STATE_NOT_BOUND;
        if(isBankCardBound) {   // 绑定后，加号界面消失
            if (isPaid) {
                state = STATE_PAID_ALREADY;
            } else {
                state = STATE_PAID_WAIT;
            }
        }
        switch (state) {
            case STATE_NOT_BOUND:
                // 添加卡片
                rlAddBankCard.setVisibility(View.VISIBLE);
                // 有卡界面
                rlShowMoney.setVisibility(View.GONE);
                rlPayBank.setVisibility(View.GONE);
                rlBankCardDetail.setVisibility(View.GONE);
                dividerBank.setVisibility(View.GONE);
                // The card views are blanked whenever the card row is hidden. That keeps
                // tvBankCardNum empty, and the card reply reads its length to decide
                // hasCardInMonth.
                ivBankIcon.setBackgroundColor(Color.TRANSPARENT);
                tvBankName.setText("");
                tvBankCardNum.setText("");
                rlPayMoney.setVisibility(View.VISIBLE);
                tvPayDate.setVisibility(View.INVISIBLE);
                break;
            case STATE_PAID_WAIT:
                // 添加卡片
                rlAddBankCard.setVisibility(View.GONE);
                // 有卡界面
                rlShowMoney.setVisibility(View.VISIBLE);
                rlPayMoney.setVisibility(View.GONE);
                tvPayDate.setVisibility(View.INVISIBLE);

                // hasCardInMonth decides only the card row; the panel around it follows the bound
                // and paid flags.
                if(hasCardInMonth) {
                    rlPayBank.setVisibility(View.VISIBLE);
                    rlBankCardDetail.setVisibility(View.VISIBLE);
                    dividerBank.setVisibility(View.VISIBLE);
                } else {
                    rlPayBank.setVisibility(View.GONE);
                    rlBankCardDetail.setVisibility(View.GONE);
                    dividerBank.setVisibility(View.GONE);
                    ivBankIcon.setBackgroundColor(Color.TRANSPARENT);
                    tvBankName.setText("");
                    tvBankCardNum.setText("");
                }
                tvBankTitle.setText("银行卡");
                // The status badge appears only when the text last put in tvPayState is non-empty.
                if(!TextUtils.isEmpty(tvPayState.getText())){
                    tvPayState.setVisibility(View.VISIBLE);
                }else{
                    tvPayState.setVisibility(View.GONE);
                }
                tvPayState.setBackgroundResource(R.drawable.settle_bank_pay_bg_blue);
                tvMonthLabel.setText("月份");
                break;
            case STATE_PAID_ALREADY:
                // 添加卡片
                rlAddBankCard.setVisibility(View.GONE);
                // 有卡界面
                rlShowMoney.setVisibility(View.VISIBLE);
                rlPayMoney.setVisibility(View.GONE);
                // Only the paid state shows the pay date view. It also differs from the waiting
                // state in the bank title, the badge colour and the month label.
                tvPayDate.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(tvPayState.getText())){
                    tvPayState.setVisibility(View.VISIBLE);
                }else{
                    tvPayState.setVisibility(View.GONE);
                }
                tvBankTitle.setText("结算银行");
                tvPayState.setBackgroundResource(R.drawable.settle_bank_pay_bg_green);
                if(hasCardInMonth) {
                    rlPayBank.setVisibility(View.VISIBLE);
                    rlBankCardDetail.setVisibility(View.VISIBLE);
                    dividerBank.setVisibility(View.VISIBLE);
                } else {
                    rlPayBank.setVisibility(View.GONE);
                    rlBankCardDetail.setVisibility(View.GONE);
                    dividerBank.setVisibility(View.GONE);
                    ivBankIcon.setBackgroundColor(Color.TRANSPARENT);
                    tvBankName.setText("");
                    tvBankCardNum.setText("");
                }
                tvMonthLabel.setText("结算月份");
                break;
        }
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        // A new menu popup is built on every tap. getWidth returns the fixed 150dp width that
        // initOptions sets.
        SettlePopWindow pop = new SettlePopWindow(this);
        pop.update();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Shifts the menu left by its width plus 16dp minus one action bar height. For example, at
        // density 2 with a 96px action bar: 300 + 32 - 96 = 236px to the left of the icon.
        int offsetX = (int) (pop.getWidth() + 16 * dm.density - getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        ImageView rightView = getImageViewRight();
        if (!(pop instanceof PopupWindow)) {
            pop.showAsDropDown(rightView, -offsetX, 0);
        } else {
            VdsAgent.showAsDropDown((PopupWindow) pop, rightView, -offsetX, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            // The add-card panel reaches the choose screen directly; it is clickable only after
            // the card list has loaded.
            case R.id.settle_rl_add_card:
                enterBankCardChooseActivity();
                break;
            case R.id.rl_pick_month:
                // 显示POPUP
                showDatePickPopupWindow();
                break;
        }
    }

    /**
     * 收入结算、银行卡信息获取完毕，一切数据更新完毕，则关闭界面
     */
    private void closeLoadingView() {
        // The completion and error handlers of both requests call this; the view hides only at the
        // second of the two to finish, in either order.
        if(!isGettingSettlement && !isGettingBankCardInfo){
            hideLoadingView();
        }
    }

    // 日期选择器部分
    /**
     * 显示日期(月份)选择菜单
     */
    private void showDatePickPopupWindow() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height is 240 times the density cut down to an int: density 2.75 gives 240 * 2 =
        // 480px.
        int height = 240 * ((int)dm.density);
        View view = getLayoutInflater().inflate(R.layout.settle_popup_date_picker, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!(popupWindow instanceof PopupWindow)) {
            popupWindow.showAtLocation(mRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            VdsAgent.showAtLocation(popupWindow, mRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // 背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole window to 0.7 alpha while the picker is open. The dismiss listener
        // restores 1.0, so every way of closing the popup undims the screen.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.settle_date_picker_list);
        // The adapter is built again on each opening, so its months reflect the start and current
        // values from the latest replies.
        final DatePickerListViewAdapter adapter = new DatePickerListViewAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The selection fields are written before getDateStr runs, because it formats
                // them; picking the row for month 3 of year Y requests "Y-03".
                DatePickerListViewAdapter.ItemDate itemDate = (DatePickerListViewAdapter.ItemDate) adapter.getItem(position);
                selectedYear = itemDate.year;
                selectedMonth = itemDate.month;
                tvMonth.setText(itemDate.dateStr);
                selectedPosition = position;
                popupWindow.dismiss();
                obtainSettlementByMonth(adapter.getDateStr());
            }
        });
        // On the first opening the list scrolls to row 0, which is the current month because rows
        // run newest first; later openings scroll to the remembered row.
        if(adapter.dateList.size() > 0) {
            if (isFirstOpenPop) {
                //显示当前日期选中
                isFirstOpenPop = false;
                selectedPosition = 0;
                listView.setSelection(selectedPosition);
            } else {
                //显示上次选中点
                listView.setSelection(selectedPosition);
            }
        }
    }


    /**
     * 从当前月份倒序列出至结算起始月份
     */
    public class DatePickerListViewAdapter extends BaseAdapter {

        /**
         * Row label with a two-digit month, matching the label set up in initView.
         */
        private String dateFormat = "%d年%02d月";

        private List<ItemDate> dateList;

        public DatePickerListViewAdapter() {
            // On the first opening the highlight follows the current month; after that it keeps
            // the last pick.
            if(isFirstOpenPop){
                selectedYear = currYear;
                selectedMonth = currMonth;
            }
            dateList = new ArrayList<>();
            // If any bound is still zero, the list stays empty and the picker shows no rows.
            if(startYear == 0 || startMonth == 0 || currYear == 0 || currMonth == 0){
                // 初始化时间段未准备好
            }else{
                int year = currYear;
                int month = currMonth;
                // Walks back from the current month to the start month, both included. Month 0 is
                // caught inside the loop and rolled to December of the year before. With current
                // month 2 of year Y and start month 11 of year Y-1, the rows are Y/02, Y/01,
                // Y-1/12 and Y-1/11, and then month 10 fails the test. If start is later than
                // current, no row is added.
                while(!(year < startYear) && !(year == startYear && month < startMonth)){
                    if(month < 1){
                        year--;
                        month = 12;
                    }
                    String dateStr = String.format(dateFormat, year, month);
                    ItemDate itemDate = new ItemDate(dateStr, year, month);
                    dateList.add(itemDate);
                    month--;
                }
            }
        }

        /**
         * Same "yyyy-MM" shape as getCurrentMonth, so both paths send the month in one format.
         */
        public String getDateStr(){
            return String.format("%d-%02d", selectedYear, selectedMonth);
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses convertView and its ViewHolder, so rows are not inflated and looked up again
            // on each scroll.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.settle_popup_date_picker_item, null);
                holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.item_tv_date);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            ItemDate itemDate = dateList.get(position);
            holder.dateText.setText(itemDate.dateStr);
            // The row matching the selected year and month is highlighted, and drawing it also
            // stores its position in selectedPosition.
            if(itemDate.year == selectedYear && itemDate.month == selectedMonth) {
                // 选中状态
                holder.dateText.setTextColor(getResources().getColor(R.color.settle_time_picker_txt_selected));
                holder.relativeLayout.setBackgroundColor(getResources().getColor(R.color.settle_time_picker_item_selected));
                selectedPosition = position;
            } else {
                //未选中状态
                holder.dateText.setTextColor(getResources().getColor(R.color.settle_time_picker_txt_def));
                holder.relativeLayout.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        class ViewHolder{
            TextView dateText;
            RelativeLayout relativeLayout;
        }

        class ItemDate{
            String dateStr;
            int year;
            int month;

            public ItemDate(String dateStr, int year, int month){
                this.dateStr = dateStr;
                this.year = year;
                this.month = month;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes share one branch: a successful return from either card screen reloads the
        // card and the month.
        switch(requestCode) {
            case RequestCodeForBankChooseActivity:
            case RequestCodeForBankConfirmActivity:
                if(resultCode == RESULT_OK) {
                    // The stored card is cleared and fetched again, while bound is forced true so
                    // the add-card panel hides at once; the card reply later sets it through
                    // setBankCardInfo.
                    setBankCardInfo(null);
                    obtainBankCardInfo();
                    isBankCardBound = true;
                    setViewByState(isBankCardBound, isPaid, false);
                    // 本地计算当前月份
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy");
                    currYear = Integer.valueOf(format.format(date));
                    format = new SimpleDateFormat("MM");
                    currMonth = Integer.valueOf(format.format(date));
                    selectedYear = currYear;
                    selectedMonth = currMonth;
                    format = new SimpleDateFormat("yyyy年MM月");
                    tvMonth.setText(format.format(date));
                    isFirstOpenPop = true;
                    // getCurrentMonth works out currYear and currMonth again and gives the month
                    // string for the new request.
                    obtainSettlementByMonth(getCurrentMonth());
                }
                break;
        }
    }

    /**
     * 进入银行选择界面
     */
    private void enterBankCardChooseActivity(){
        startActivityForResult(new Intent(this, BankCardChooseActivity.class), RequestCodeForBankChooseActivity);
    }

    /**
     * 进入银行卡确定界面
     */
    private void enterBankCardConfirmActivity(){
        // Passes the stored card under "bankCardEntity" and uses the choose request code, so its
        // result goes to the shared branch in onActivityResult.
        startActivityForResult(
                new Intent(this, BankCardConfirmActivity.class).putExtra("bankCardEntity", bankCardEntity),
                RequestCodeForBankChooseActivity);
    }


    /**
     * 根据传进来的明文银行卡号，得到******0000格式的字符串
     *
     * @param originNum 原卡号
     * @return ******0000格式的字符串
     */
    private String getEncryptCardNum(String originNum) {
        // Null or empty input gives "", which leaves the card number view blank.
        if (TextUtils.isEmpty(originNum)) {
            return "";
        } else {
            // Spaces are removed, every character except the last four becomes '*', then a space
            // goes after each group of four. The insert steps of 5 (at 4, 9, 14) allow for the
            // spaces already added. Sixteen digits ending in 1234 give "**** **** **** 1234". At
            // least four characters must remain after the spaces are removed.
            String cardNumOrigin = originNum.replace(" ", "");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cardNumOrigin.length() - 4; i++) {
                builder.append("*");
            }
            builder.append(cardNumOrigin.substring(cardNumOrigin.length() - 4, cardNumOrigin.length()));
            // 每4个字符插入一个空格
            for (int i = 4; i < builder.length(); i += 5) {
                builder.insert(i, " ");
            }
            return builder.toString();
        }
    }

    /**
     * Overflow menu with a help entry and a change-card entry; a click on either entry closes it.
     */
    public class SettlePopWindow extends PopupWindow implements View.OnClickListener {
        private FragmentActivity context;

        public SettlePopWindow(FragmentActivity context) {
            super(context);
            // 设置窗口属性
            this.context = context;
            initOptions(context);
            initView(context);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                // The help entry opens the settlement help page in a web view with sharing turned
                // off.
                case R.id.settle_pop_help:
                    // 收入结算帮助
                    WebViewConfig config = new WebViewConfig().setUrl(Config.getSettlementHelp()).setTitle("收入结算帮助").setNeedShare(false);
                    ShareWebViewActivity.startWeb(SettlementActivity.this, config);
                    break;
                case R.id.settle_pop_change_bank_card:
                    // Change-card is refused with a toast until a card list has loaded. With a
                    // bound card it opens confirm with the stored card; without one it opens
                    // choose.
                    if(isGetCardInfoSuccess) {
                        //定位到更换银行卡界面
                        if (isBankCardBound) {
                            enterBankCardConfirmActivity();
                        } else {
                            enterBankCardChooseActivity();
                        }
                    } else {
                        ToastUtils.makeTextOnceShow(SettlementActivity.this, "获取银行卡信息失败");
                    }
                    break;
            }
            dismiss();
        }

        private void initOptions(FragmentActivity context) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Fixed width of 150dp, the same width clickMyRightView uses in its offset.
            int width = (int) (150 * outMetrics.density);
            // 宽度一致
            setWidth(width);
            // 高度自适应
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 获取焦点
            setFocusable(true);
            // 点击空白处时，隐藏掉pop窗口
            setOutsideTouchable(true);

            update();
            // With focus, outside touch and a background drawable all set, a tap outside the menu
            // closes it.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw);
        }

        private void initView(Activity context) {
            View view = LayoutInflater.from(context).inflate(R.layout.settle_pop_window, null);
            view.findViewById(R.id.settle_pop_help).setOnClickListener(this);
            view.findViewById(R.id.settle_pop_change_bank_card).setOnClickListener(this);
            setContentView(view);
        }
    }

}
