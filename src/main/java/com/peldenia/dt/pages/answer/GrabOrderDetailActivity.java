/*
 * Shows one quick-ask order passed in through the intent and lets the doctor accept it. onCreate
 * reads the order and gives it to a presenter. Each onResume shows the loading layout and asks the
 * presenter to load, and the presenter answers through loadInterface, showErrorView and
 * hideLoadingView. The accept button asks the presenter to proceed, and later callbacks such as
 * showHintDialog and enterChatActivity come from it. When the chat screen returns RESULT_OK, this
 * screen finishes with RECEIVER_ORDER set, so the list reloads.
 */
package com.peldenia.dt.pages.answer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.utils.DateUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TipsDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailPresenter;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailView;
import com.peldenia.dt.pages.answer.impl.ImplGrabOrderDetailPresenter;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.phone_advisory.adapter.ReCallPicAdapter;
import com.peldenia.dt.widgets.GridLayout;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;

public class GrabOrderDetailActivity extends BaseActivity implements IGrabOrderDetailView {

    /**
     * Result-extra key read by the list screen. It is set to true only when a child started for
     * result here returns RESULT_OK.
     */
    public static final String RECEIVER_ORDER = "RECEIVER_ORDER";
    /**
     * Intent-extra key for the Parcelable order. It is private, so callers build the intent
     * through startActivityByParams.
     */
    private final static String ARGUMENT_ENTITY = "ARGUMENT_ENTITY";
    /**
     * 病人头像
     */
    private SimpleDraweeView mIvPatientHead;
    /**
     * 病人姓名
     */
    private TextView mTvName;
    /**
     * 病人详细信息
     */
    private TextView mTvInfo;
    /**
     * 发布时间文字
     */
    private TextView mTvPublishTime;
    /**
     * 标签(免费，活动等)
     */
    private TextView mTvPriceType;
    /**
     * 活动时的图标（无图标则隐藏）
     */
    private SimpleDraweeView mTvActivityIcon;
    /**
     * 团队医生标签
     */
    private TextView mTvTeamLabel;
    /**
     * 问题描述标题
     */
    private TextView mTvDescTitle;
    /**
     * 问题描述
     */
    private TextView mTvContent;
    /**
     * 病人图片标题
     */
    private TextView mTvPicTitle;
    /**
     * 病人图片展示
     */
    private GridLayout mGridGrab;
    /**
     * 占位布局
     */
    private EmptyLayout mEmptyLayout;
    /**
     * 接单
     */
    private Button receiveBtn;

    /**
     * Order read from the intent in initParams and also handed to the presenter. initView reads
     * its catalog code and status, so it must be set before initView runs.
     */
    private QuickAskEntity entity;
    private IGrabOrderDetailPresenter presenter;
    /**
     * Latest progress dialog from showLoadingDialog. hideLoadingDialog dismisses only this
     * reference.
     */
    private AlertDialog dialog;
    /**
     * Backs the photo grid. The grid click listener passes this adapter's current list to the
     * image pager.
     */
    private ReCallPicAdapter picAdapter;


    /**
     * Only builds the intent and does not start it, so the caller chooses how to start it. The
     * list screen uses startActivityForResult so that it gets RECEIVER_ORDER back.
     */
    public static Intent startActivityByParams(Context context, QuickAskEntity entity) {
        Intent intent = new Intent(context, GrabOrderDetailActivity.class);
        intent.putExtra(ARGUMENT_ENTITY, entity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_order_detail);
        // Order matters: initParams must run first, because initView reads entity and the later
        // onResume needs the presenter.
        initParams();
        initBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only on creation, so returning from the image pager or a
        // dismissed chat shows fresh order details. The layout is reset before the request goes
        // out.
        mEmptyLayout.setType(2);
        presenter.loadData();
    }

    private void initParams() {
        if (getIntent() != null) {
            // Leaves entity null when the extra is absent.
            entity = (QuickAskEntity) this.getIntent().getParcelableExtra(ARGUMENT_ENTITY);
        }
        presenter = new ImplGrabOrderDetailPresenter(this);
        presenter.setData(entity);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("问答详情");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
    }

    private void initView() {
        mIvPatientHead = (SimpleDraweeView) findViewById(R.id.iv_patient_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
        mTvPriceType = (TextView) findViewById(R.id.tv_price_type);
        mTvActivityIcon = (SimpleDraweeView) findViewById(R.id.iv_activity_icon);
        mTvTeamLabel = (TextView) findViewById(R.id.tv_team_type);
        mTvDescTitle = (TextView) findViewById(R.id.tv_desc_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvPicTitle = (TextView) findViewById(R.id.tv_pic_title);
        mGridGrab = (GridLayout) findViewById(R.id.grid_grab);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Cell size for four columns: the screen width minus 70dp, divided by 4. For example, at
        // 1080px width and density 3, 70dp is 210px, so (1080 - 210) / 4 = 217px after integer
        // division.
        int itemSize = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm)) / 4;
        picAdapter = new ReCallPicAdapter(new ArrayList<>(), itemSize);
        mGridGrab.setAdapter(picAdapter);
        mGridGrab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Opens the pager at the tapped position, with the full photo list and its count.
                Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent.getContext(), new ImagePagerActivity.Data(picAdapter.getData(), position, parent.getAdapter().getCount(), false, BucketType.PRIVATE));
                startActivity(intent);
            }
        });
        receiveBtn = (Button) findViewById(R.id.btn_accept_order);
        receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Acceptance goes through the presenter, which decides which view callbacks
                // follow.
                presenter.enterDetail();
            }
        });
        // A team-service order whose status is anything but "1" is shown as already taken: the
        // button is disabled and its text and background are replaced. Orders from other catalogs
        // keep the button enabled whatever their status.
        if ("teamservice".equals(entity.getServiceCatalogCode()) && !"1".equals(entity.getStatus())) {
            receiveBtn.setEnabled(false);
            receiveBtn.setText("已被接单");
            receiveBtn.setBackground(getResources().getDrawable(R.drawable.grab_order_btn_enable_bg));
        }
    }

    @Override
    public void showErrorView() {
        mEmptyLayout.setType(1);
    }

    @Override
    public void hideLoadingView() {
        mEmptyLayout.setType(4);
    }

    /**
     * Fills every view from the loaded order and first stores a per-user, per-order flag under the
     * user id + "guide_read" + detail id. Each optional section is both shown and hidden
     * explicitly, so a reload whose data differs leaves no stale visibility.
     */
    @Override
    public void loadInterface(QuickAskEntity entity) {
        // 进入抢单大厅 进入抢单详情  存储每条信元取消单次提醒
        PrefUtils.putBoolean(this, CacheManager.getInstance().getLoginUser().getUserid() + "guide_read" + entity.getOrderDetailId(), true);
        /*
        * 病人头像
        */
        FrescoImageLoader.displayImagePublic(mIvPatientHead, entity.getUserHead(), ResizeOptionsUtils.createWithDP(this, 26, 26));
        /*
        * 病人姓名
        */
        mTvName.setText(entity.getPatientName());
        /*
        * 病人详细信息
        */
        mTvInfo.setText(formatDesc(entity.getPatientSex(), entity.getPatientAge()));
        /*
        * 发布时间文字
        */
        mTvPublishTime.setText(DateUtils.getStreamTime(entity.getTime()));
        /*
        * 问题描述
        */
        if (TextUtils.isEmpty(entity.getQuestionDesc())) {
            // A null or empty description hides the title and the body together.
            mTvDescTitle.setVisibility(View.GONE);
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvDescTitle.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(entity.getQuestionDesc());
        }

        /*
        * 病人图片展示
        */
        if (entity.getPhotoes() != null && entity.getPhotoes().size() > 0) {
            // A null or empty photo list hides the grid and its title. Otherwise the adapter's
            // data is replaced.
            mGridGrab.setVisibility(View.VISIBLE);
            mTvPicTitle.setVisibility(View.VISIBLE);
            picAdapter.setDataAndNotify(entity.getPhotoes());
        } else {
            mGridGrab.setVisibility(View.GONE);
            mTvPicTitle.setVisibility(View.GONE);
        }

        /*
        * 活动标签
        */
        if (!TextUtils.isEmpty(entity.getActivityIcon())) {
            // The activity icon is shown only when its URL is non-empty, at a 17x19dp decode size.
            mTvActivityIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.displayImagePublic(mTvActivityIcon, entity.getActivityIcon(), ResizeOptionsUtils.createWithDP(mTvActivityIcon.getContext(), 17, 19));
        } else {
            mTvActivityIcon.setVisibility(View.GONE);
        }
        // 问答收费标签
        if (!TextUtils.isEmpty(entity.getActivityIcon())) {
            // The price-tag background is chosen by priority: an activity icon wins, then the
            // free-catalog code, and anything else gets the paid background. So an order in that
            // catalog that also has an icon gets the activity background.
            mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_activity);
        } else if ("sogou".equals(entity.getServiceCatalogCode())) {
            mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_free);
        } else {
            mTvPriceType.setBackgroundResource(R.drawable.bg_grab_order_unfree);
        }
        // The text always comes from getPriceStr; only the background varies.
        mTvPriceType.setText(entity.getPriceStr());

        /*
        * 是否显示团队标签
        */
        if ("teamservice".equals(entity.getServiceCatalogCode())) {
            // The team label follows the same team-service catalog code that initView checks for
            // the button.
            mTvTeamLabel.setVisibility(View.VISIBLE);
        } else {
            mTvTeamLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps sex and age in parentheses and leaves out either one when it is empty. ("M", "30")
     * gives "(M 30岁)", ("", "30") gives "(30岁)", ("M", "") gives "(M )", and both empty give "".
     */
    private String formatDesc(String sex, String age) {
        return TextUtils.isEmpty(sex) && TextUtils.isEmpty(age) ? "" : "(" + (TextUtils.isEmpty(sex) ? "" : sex + " ") + (TextUtils.isEmpty(age) ? "" : age + "岁") + ")";
    }

    @Override
    public void hideLoadingDialog() {
        // Dismisses the dialog kept by showLoadingDialog.
        DialogUtils.dismiss(dialog);
    }

    @Override
    public void showErrorMsg(String msg) {
        // Any error closes the screen through onBackPressed. That sets RESULT_OK without
        // RECEIVER_ORDER, so the list refreshes only the tapped row.
        ToastUtils.makeTextOnceShow(this, msg);
        this.onBackPressed();
    }

    @Override
    public void showHintDialog(String data) {
        // An unrecognized code still shows the dialog, with an empty title and message.
        String title = "";
        String msg = "";
        if ("guidance".equals(data)) {
            title = "接单提示";
            msg = TipsDao.getServiceGuidance(this);
        } else if ("sogou".equals(data)) {
            title = "接单提示";
            msg = "当前订单为免费义诊订单！";
        } else if ("teamservice".equals(data)) {
            title = "接单提示";
            msg = "团队咨询:24小时内回复有效.如解答完患者疑问可主动结束.客服电话400-000-0000.";
        }
        // Confirming dismisses the dialog and asks the presenter to check the order status again
        // before anything else happens. Cancelling only closes the dialog.
        DialogUtils.showPromptDialog(this, title, msg,
                "确定",
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        presenter.getOrderStatus();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                }, true);
    }

    @Override
    public void showLoadingDialog() {
        // Each call replaces the stored reference, so only the newest dialog can be dismissed
        // later.
        dialog = DialogUtils.progressIndeterminateDialog(this);
    }

    @Override
    public void enterChatActivity(DoctorUpcomingEntiry entity) {
        // The extra marks the chat as a quick answer. onActivityResult does not check request code
        // 9001, so any RESULT_OK counts as an accepted order.
        Bundle args = ChatActivity.buildArgs(entity);
        Intent startIntent = new Intent(this, com.peldenia.dt.pages.im.ChatActivity.class);
        startIntent.putExtra("doctorQuikAnswer", AnswerDetailActivity.QUIK_ANSER_TYPE);
        startIntent.putExtras(args);
        startActivityForResult(startIntent, 9001);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK on back, but without RECEIVER_ORDER, which the list reads as
        // "not accepted".
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chat is the only activity started for result here. Its RESULT_OK is forwarded to the
        // list with RECEIVER_ORDER true, and this screen closes.
        if (resultCode == RESULT_OK) {
            // 接单成功，返回到列表，并刷新数据
            Intent intent = new Intent();
            intent.putExtra(RECEIVER_ORDER, true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
