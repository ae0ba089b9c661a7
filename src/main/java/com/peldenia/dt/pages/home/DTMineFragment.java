/*
 * Shows the doctor's profile tab and routes its taps to other screens. An ImplMinePresenter made
 * in onCreate holds this fragment as its IMineView and does the loading, while the view methods
 * here fill in name, avatar, department and certification state, show or hide a loading dialog and
 * open a share board. The steps must run in order: the presenter exists from onCreate, views are
 * bound in onCreateView, and initData waits for onActivityCreated, when both are ready. A
 * first-use guide, pointing first at the toolbar and then at the wallet box, is posted to the root
 * view whenever the fragment is visible and its view exists.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.gyf.immersionbar.ImmersionBar;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.base.ui.BaseFragment;
import com.norrivia.base.utils.DialogUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.home.MinePageListEntity;
import com.peldenia.dt.pages.home.i.IMinePresenter;
import com.peldenia.dt.pages.home.i.IMineView;
import com.peldenia.dt.pages.home.impl.ImplMinePresenter;
import com.peldenia.dt.pages.order.SettlementActivity;
import com.peldenia.dt.pages.patient.PatientsListActivity;
import com.peldenia.dt.pages.userspace.ConsultHistoryActivity;
import com.peldenia.dt.pages.userspace.DoctorHomePageActivity;
import com.peldenia.dt.pages.userspace.MyCardActivity;
import com.peldenia.dt.pages.userspace.NewMyServiceActivity;
import com.peldenia.dt.pages.userspace.OrderFormActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;
import com.peldenia.dt.pages.visit.ArrangeActivity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.GuideView;
import com.umeng.socialize.media.UMImage;

import dt.peldenia.com.basemodule.view.share.CustomShareBoard;

public class DTMineFragment extends BaseFragment implements IMineView {
    @BindView(R.id.mine_department)
    TextView mineDepartment;
    @BindView(R.id.tv_certification_status)
    TextView tvCertificationStatus;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.iv_legalize)
    ImageView ivLegalize;
    @BindView(R.id.item_to_certification)
    LinearLayout itemToCertification;
    @BindView(R.id.item_my_clinic)
    TextView itemMyClinic;
    @BindView(R.id.iv_doctor_head)
    SimpleDraweeView ivDoctorHead;
    @BindView(R.id.mine_money)
    TextView mineMoney;
    @BindView(R.id.item_my_patients)
    RelativeLayout itemMyPatients;
    @BindView(R.id.item_my_orders)
    RelativeLayout itemMyOrders;
    @BindView(R.id.item_my_history)
    RelativeLayout itemMyHistory;
    @BindView(R.id.item_my_follow_up)
    RelativeLayout itemMyFollowUp;
    @BindView(R.id.item_my_service_setting)
    RelativeLayout itemMyServiceSetting;
    @BindView(R.id.item_my_customer)
    RelativeLayout itemMyCustomer;
    @BindView(R.id.item_my_share)
    RelativeLayout itemMyShare;
    @BindView(R.id.item_my_sys_setting)
    RelativeLayout itemMySysSetting;
    @BindView(R.id.mine_wallet_text)
    TextView mineWalletText;
    @BindView(R.id.mine_wallet_look)
    ImageView mineWalletLook;
    @BindView(R.id.mine_top)
    RelativeLayout mineTop;
    @BindView(R.id.item_my_wallet)
    RelativeLayout itemMyWallet;
    private static final int REQ_AHUTHOR = 1;
    /**
     * Number put into a tel: URI for ACTION_DIAL, which only opens the dialer prefilled and places
     * no call.
     */
    private static final String TEL = "4000000000";
    private IMinePresenter presenter;
    private AlertDialog progressDialog;
    private ImageView mIvQrCode;
    private View boxWallet;
    private View toolbar;
    private GuideView guideView;
    private TextView mTvUserName;
    private SimpleDraweeView mIvDoctorHead;
    private TextView mTvCertificationStatus;
    private TextView mTvHintWallet;
    private TextView mTvHintService;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    /**
     * Null until onCreateView runs; setUserVisibleHint checks it because the visibility hint can
     * arrive before the view exists.
     */
    private View rootView;
    /**
     * Last value given to setUserVisibleHint; initData reads it so the guide is still posted when
     * visibility came before the view was ready.
     */
    private boolean fragmentIsVisible;
    /**
     * Whether the wallet balance is shown as plain text; starts true and each tap on
     * mine_wallet_look flips it.
     */
    private boolean isVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the immersive status bar on the host activity before any view of this fragment
        // is created.
        ImmersionBar.with(getActivity()).init();
        // Creating the presenter here guarantees it exists before initData uses it in
        // onActivityCreated.
        initParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dtmine, container, false);
        // Binding must come before initView and any callback, or the @BindView fields used by
        // refreshStatus and the click handler would still be null.
        ButterKnife.bind(this, rootView);
        // initView also looks up several of the same views by id into separate m-prefixed fields,
        // and the refresh methods write through those fields.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initParams() {
        presenter = new ImplMinePresenter(this);
    }

    private void initView() {
        boxWallet = rootView.findViewById(R.id.item_my_wallet);
        toolbar = rootView.findViewById(R.id.toolbar);
        mTvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        mTvCertificationStatus = (TextView) rootView.findViewById(R.id.tv_certification_status);
        mIvDoctorHead = (SimpleDraweeView) rootView.findViewById(R.id.iv_doctor_head);

    }

    /**
     * Asks the presenter to set up icons and parameters before loading data, so loading starts
     * from initialised state.
     */
    private void initData() {
        presenter.initIconAndParams();
        presenter.loadData();
        if (fragmentIsVisible) {
            // Posting queues the guide behind the pending layout pass, so the target views have a
            // size and position when GuideView measures them.
            rootView.post(mShowGuideRunnable);
        }
    }

    @Override
    public void setListData(MinePageListEntity entity) {
    }

    @Override
    public void setCount() {
        // Starts a counting session for the host activity, then records one event each for the
        // card module and the doctor-number module.
        CountUtil.getInstance().OnStartCount(getActivity());
        CountUtil.getInstance().OnEventCount(getActivity(), "module_mycard");
        CountUtil.getInstance().OnEventCount(getActivity(), "module_doctor_number");
    }

    /**
     * Maps the certification status string to label, colour, badge and whether the certification
     * entry is shown: "0" not certified in gray with the entry visible, "1" under review with the
     * entry hidden, "2" failed with the entry visible again, "3" certified with the yellow badge
     * and the entry hidden. Any other string leaves all four views as they were.
     */
    @Override
    public void refreshStatus() {
        DocMainInfoEntity entity = presenter.getDocInfo();
        mineDepartment.setText(entity.getDepartname());
        switch (entity.getStatus()) {
            case "0":
                mTvCertificationStatus.setText("未认证");
                mTvCertificationStatus.setTextColor(getResources().getColor(R.color.gray_6));
                ivLegalize.setImageResource(R.mipmap.gray_legalize_icon);
                itemToCertification.setVisibility(View.VISIBLE);
                break;
            case "1":
                mTvCertificationStatus.setText("认证中");
                mTvCertificationStatus.setTextColor(getResources().getColor(R.color.white));
                ivLegalize.setImageResource(R.mipmap.gray_legalize_icon);
                itemToCertification.setVisibility(View.GONE);
                break;
            case "2":
                mTvCertificationStatus.setText("认证失败");
                mTvCertificationStatus.setTextColor(getResources().getColor(R.color.white));
                ivLegalize.setImageResource(R.mipmap.gray_legalize_icon);
                itemToCertification.setVisibility(View.VISIBLE);
                break;
            case "3":
                mTvCertificationStatus.setText("已认证");
                mTvCertificationStatus.setTextColor(getResources().getColor(R.color.white));
                ivLegalize.setImageResource(R.mipmap.yellow_legalize_icon);
                itemToCertification.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshUserInterface() {
        DocMainInfoEntity entity = presenter.getDocInfo();
        mTvUserName.setText(entity.getName());
        // The avatar request is resized to 62 by 62 dp before decoding, matching the round head
        // view.
        FrescoImageLoader.displayImagePublic(mIvDoctorHead, entity.getHeadphoto(), ResizeOptionsUtils.createWithDP(getActivity(), 62, 62));
        // Both hint views must be non-null before either is touched, so the wallet hint and the
        // service hint are updated together or not at all.
        if(mTvHintWallet!=null&&mTvHintService!=null){
            // Only an income status of exactly "1" hides the wallet hint; any other value, null
            // included since the literal is the receiver of equals, shows the unbound-card text.
            if ("1".equals(entity.getIncomestatus())) {
                mTvHintWallet.setVisibility(View.GONE);
            } else {
                mTvHintWallet.setVisibility(View.VISIBLE);
                mTvHintWallet.setText("未绑卡");
            }
            // Service hint priority: a service status other than "1" shows "not opened"; if the
            // service is open and free-clinic status is "1" it shows free clinic opened; otherwise
            // it is hidden. Example: service "1" with free clinic "0" hides the hint.
            if (!"1".equals(entity.getServicestatus())) {
                mTvHintService.setVisibility(View.VISIBLE);
                mTvHintService.setText("未开通");
                mTvHintService.setTextColor(getResources().getColor(R.color.color_F5632F));
                mTvHintService.setBackgroundColor(getResources().getColor(R.color.white));
            } else if ("1".equals(entity.getFreeclinicstatus())) {
                mTvHintService.setText("已开通义诊");
                mTvHintService.setVisibility(View.VISIBLE);
                mTvHintService.setTextColor(getResources().getColor(R.color.color_F5632F));
                mTvHintService.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                mTvHintService.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void postShare(String title, String content, String photo, String url) {
        // Builds the share image from the photo string, then opens a CustomShareBoard on the
        // bottom edge of the activity's decor view with no offset; PopupWindow instances go
        // through VdsAgent.showAtLocation and other boards through their own showAtLocation.
        UMImage umphoto = new UMImage(getActivity(), photo);
        CustomShareBoard popupWindow = new CustomShareBoard(getActivity(), title, content, umphoto, url);
        View decorView = getActivity().getWindow().getDecorView();
        if (!(popupWindow instanceof PopupWindow)) popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        else VdsAgent.showAtLocation((PopupWindow) popupWindow, decorView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void showLoadingDialog() {
        // Keeps the latest dialog in progressDialog, which is the one hideLoadingDialog hands to
        // DialogUtils.dismiss.
        progressDialog = DialogUtils.progressIndeterminateDialog(getActivity(), true);
    }

    @Override
    public void hideLoadingDialog() {
        DialogUtils.dismiss(progressDialog);
    }

    /**
     * Held in a field so initData and setUserVisibleHint post the same Runnable instance.
     */
    private Runnable mShowGuideRunnable = new Runnable() {
        @Override
        public void run() {
            showGuideView();
        }
    };

    @Override
    public void showGuideView() {
        // Does nothing while a guide is already on screen. Otherwise it picks the first target
        // GuideView does not report as shown, the toolbar with radius 1 and then the wallet box
        // with radius 30; when both are reported shown, no guide is built.
        if (guideView == null || !guideView.isShown()) {
            View view = null;
            int drawableId = 0;
            int radius = 0;
            if (!GuideView.hasShown(getContext(), toolbar)) {
                view = toolbar;
                drawableId = R.drawable.ic_mine_guide_me;
                radius = 1;
            } else if (!GuideView.hasShown(getContext(), boxWallet)) {
                view = boxWallet;
                drawableId = R.drawable.ic_mine_guide_wallet;
                radius = 30;
            }
            if (view != null) {
                // The hint image is wrapped to its own size and placed below the target inside a
                // rectangular cutout over the shadow colour.
                ImageView guideGesture = new ImageView(getActivity());
                guideGesture.setImageResource(drawableId);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                guideGesture.setLayoutParams(params);
                guideView = GuideView.Builder.newInstance(getActivity()).setTargetView(view)
                        .setCustomGuideView(guideGesture).setDirction(GuideView.Direction.BOTTOM).setRadius(radius)
                        .setAutoSize(true).setShape(GuideView.MyShape.RECTANGULAR)
                        .setBgColor(getResources().getColor(R.color.shadow))
                        .setOnclickListener(new GuideView.OnClickCallback() {
                            @Override
                            public void onClickedGuideView(boolean isClickTarget) {
                                // Hiding first makes isShown false, so the recursive call can
                                // build the guide for the next unseen target, chaining from
                                // toolbar to wallet with one tap each.
                                guideView.hide();
                                showGuideView();
                            }
                        }).build();
                guideView.showOnce();
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentIsVisible = isVisibleToUser;
        // 页面可见且已布局后显示首次使用引导
        if (fragmentIsVisible && rootView != null) {
            // Covers the case where the hint arrives after the view exists; when rootView is still
            // null, initData posts the guide instead.
            rootView.post(mShowGuideRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.mine_top, R.id.iv_qr_code, R.id.item_to_certification, R.id.item_my_clinic,R.id.item_my_patients, R.id.item_my_orders,R.id.item_my_history, R.id.item_my_follow_up, R.id.item_my_service_setting, R.id.item_my_customer, R.id.item_my_share, R.id.item_my_sys_setting,R.id.mine_wallet_look,R.id.item_my_wallet})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The header and the certification entry both open the doctorIdentify deep link
            // limited to this app's package; any exception thrown while starting it is printed and
            // the tap is ignored.
            case R.id.mine_top:
                try {
                    Uri uri = Uri.parse("norrivia://doctorIdentify");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setPackage(getActivity().getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_qr_code:
                DocMainInfoEntity entity=presenter.getDocInfo();
                // The business card opens only for status "3"; its logo URL is the OSS image base
                // URL followed by the head photo path. Other statuses get an under-review toast,
                // shown only while the fragment is attached to an activity.
                if ("3".equals(entity.getStatus())) {
                    Intent intent = new Intent(getActivity(), MyCardActivity.class);
                    intent.putExtra("logo_url", Config.getOSSImageBaseUrl() + entity.getHeadphoto());
                    startActivity(intent);
                } else {
                    if (getActivity() != null) {
                        VdsAgent.showToast(Toast.makeText(getActivity(), "审核中，请等候", Toast.LENGTH_SHORT));
                    }
                }
                break;
            case R.id.item_to_certification:
                try {
                    Uri uri = Uri.parse("norrivia://doctorIdentify");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setPackage(getActivity().getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.item_my_clinic:
                Intent intentClinic = new Intent(getContext(), DoctorHomePageActivity.class);
                // The clinic page gets the user id from CacheManager's cached doctor info rather
                // than from the presenter.
                intentClinic.putExtra("ID", CacheManager.getInstance().getDocMainInfo().getUserid());
                startActivity(intentClinic);
                break;
            case R.id.item_my_patients:
                Intent intentPatient = new Intent(getContext(), PatientsListActivity.class);
                startActivity(intentPatient);
                break;
            case R.id.mine_wallet_look:
                // First tap sets isVisible false and PasswordTransformationMethod masks the
                // balance with dots under a closed-eye icon; the next tap restores plain text and
                // the open eye.
                isVisible = !isVisible;
                if (isVisible) {
                    mineMoney.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mineWalletLook.setImageResource(R.mipmap.white_eye_open);
                } else {
                    mineMoney.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mineWalletLook.setImageResource(R.mipmap.white_eye_close);
                }
                break;
            case R.id.item_my_orders:
                Intent intentOrders = new Intent(getContext(), OrderFormActivity.class);
                startActivity(intentOrders);
                break;
            case R.id.item_my_history:
                Intent intentHistory = new Intent(getContext(), ConsultHistoryActivity.class);
                startActivity(intentHistory);
                break;
            case R.id.item_my_follow_up:
                Intent intentFollow = new Intent(getContext(), ArrangeActivity.class);
                startActivity(intentFollow);
                break;
            case R.id.item_my_service_setting:
                Intent intentService = new Intent(getContext(), NewMyServiceActivity.class);
                startActivity(intentService);
                break;
            case R.id.item_my_customer:
                Uri uri = Uri.parse("tel:" + TEL);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.item_my_share:
                // Share data is not built here; the presenter is asked for it, and postShare is
                // the view method that shows a share board.
                presenter.getShareInfo();
                break;
            case R.id.item_my_sys_setting:
                Intent intentSet = new Intent(getContext(), SettingListActivity.class);
                startActivity(intentSet);
                break;
            case R.id.item_my_wallet:
                Intent intentWallet = new Intent(getContext(), SettlementActivity.class);
                startActivity(intentWallet);
                break;
            default:
                break;
        }
    }
}
