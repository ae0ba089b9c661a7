/*
 * Loads the doctor's service products from the server and draws one card per service type, each
 * styled as opened or not opened. onCreate binds the views in setContent and then calls
 * obtainDataFromServer. The response observer's onNext passes the list to reqHandler, which routes
 * each entity by its code to a set…Service method. That method stores the entity in a field and
 * styles its card. A card's button opens that service's settings screen with the stored entity,
 * and any return through onActivityResult reloads the whole list, while the reservation-call
 * online time is saved straight from this screen by saveOnlinetimeData.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.http.ResultResponse;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.MyServiceDao;
import com.peldenia.dt.api.ServiceDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DoctorPreServiceProductEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewMyServiceActivity extends BaseActionBarActivity implements View.OnClickListener{
    /**
     * Request codes for startActivityForResult. onActivityResult reloads for every code alike, and
     * RES_ONLINE is used by both the consultation and the online-clinic settings screens.
     */
    private static final int RES_SPECIALTY = 1;
    private static final int RES_PHONE = 2;
    /**
     * Values for computationTime's which argument: PHONE makes it fill phoneTiems, while
     * FREE_SERVICE is what setFreeService passes and collects no slots.
     */
    public static final int FREE_SERVICE = 3;
    public static final int PHONE = 1;
    private static final int RES_ACTIVITY_FREE_SERVICE = 4;
    private static final int RES_RLPHONE = 5;
    private static final int RES_ONLINE = 6;
    private static final int RES_ADVPHONE = 7;
    /**
     * Holds the reservation-call online time; setAdvphoneService fills it from the entity on each
     * load and saveOnlinetimeData sends its text as typed.
     */
    private EditText onlineTimeEditText;
    private TextView onlinetimeButton;
    private ImageView onlineImage;
    private TextView onlineName;
    private TextView onlineDesc;
    private LinearLayout onlineLayout;
    private TextView onlinePrice;
    private TextView onlineButton;
    private View onlineView;
    private LinearLayout serviceOnlineLayout;
    private ImageView specialtyImage;
    private ImageView rlPhoneImage;
    private TextView specialtyName;
    private TextView rlPhoneName;
    private ImageView phoneImage;
    private ImageView phoneServiceImage;
    private TextView phoneName;
    private TextView phoneServiceName;
    private TextView specialtyButton;
    private TextView rlPhoneButton;
    private TextView phoneButton;
    private TextView phoneServiceButton;
    private TextView specialtyPrice;
    private TextView rlPhonePrice;
    private TextView phonePrice;
    private TextView phoneServicePrice;
    private TextView specialtyNum;
    private TextView rlPhoneNum;
    private TextView phoneNum;
    private TextView phoneServiceNum;
    private TextView rlPhoneDesc;
    private TextView phoneServiceDesc;
    private LinearLayout specialtyLayout;
    private LinearLayout rlPhoneLayout;
    private LinearLayout phoneLayout;
    private LinearLayout phoneServiceLayout;
    private View specialtyView;
    private View rlPhoneView;
    private View phoneView;
    private View phoneServiceView;
    private View mRoot;
    /**
     * Extra key under which each settings screen receives its serialized service entity.
     */
    public static final String SERVICE_ITEM = "serviceItem";

    public static final String PHONEASK = "phone";
    public static final String ARG_PRICE = "price";
    public static final String ARG_COUNT = "count";
    public static final String ARG_IS_OPEN = "isOpen";
    private LinearLayout servicePhoneServiceLayout;
    private LinearLayout servicePhoneLayout;
    private LinearLayout serviceRealTimePhoneLayout;
    private LinearLayout serviceImageObligationLayout;
    private LinearLayout serviceImageLayout;
    private LinearLayout llPriceCountLayout;
    private TextView tvObligationPrice;
    private TextView tvObligationCount;
    private TextView tvObligationDesc;
    private TextView tvFreeOblicationName;
    private TextView tvBtnObligation;
    /**
     * Latest entity of each service from the last successful load. Each stays null until its code
     * appears in a response, and onClick will not open a settings screen while the matching field
     * is null.
     */
    private DoctorPreServiceProductEntity specialtyItem;
    private DoctorPreServiceProductEntity onlineItem;
    private DoctorPreServiceProductEntity freeObligationItem;
    private DoctorPreServiceProductEntity phoneItem;
    /**
     * Slot start times as "HH:mm" strings built by computationTime for the phone service and sent
     * as the phoneArray extra; 08:00:00 to 09:00:00 every 30 minutes gives 08:00, 08:30 and 09:00.
     */
    private List<String> phoneTiems = new ArrayList<>();
    private DoctorPreServiceProductEntity rlPhoneItem;
    private DoctorPreServiceProductEntity phoneServiceItem;
    private TextView textViewImageDescrition;
    private TextView textViewPhoneDescription;
    private ImageView ivOblicationImgOpen;
    private ImageView ivOblicationImgClose;


    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_my_service_activity, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContent must run before obtainDataFromServer because the response callbacks and the
        // setters write into the fields it binds.
        super.onCreate(savedInstanceState);
        setContent();
        obtainDataFromServer();
    }
    private void setContent() {

        // Wraps every card; it is hidden while loading and after a failed load, and shown only
        // after a successful reqHandler.
        mRoot = findViewById(R.id.service_root);

        onlineTimeEditText = (EditText) findViewById(R.id.setting_onlinetime_edittext);
        onlinetimeButton = (TextView) findViewById(R.id.onlineTime_button);
        // This button saves the reservation-call online time directly instead of opening a
        // settings screen.
        onlinetimeButton.setOnClickListener(this);
        //图文咨询
        specialtyImage = (ImageView) findViewById(R.id.specialty_image);
        specialtyName = (TextView) findViewById(R.id.service_image_name);
        specialtyButton = (TextView) findViewById(R.id.specialty_button);
        specialtyPrice = (TextView) findViewById(R.id.service_image_text);
        specialtyNum = (TextView) findViewById(R.id.service_count_text);
        specialtyLayout = (LinearLayout) findViewById(R.id.specialty_layout);
        specialtyView = findViewById(R.id.specialty_view);
        textViewImageDescrition = (TextView) findViewById(R.id.service_image_desc);
        specialtyButton.setOnClickListener(this);
        //电话咨询
        phoneImage = (ImageView) findViewById(R.id.phone_image);
        phoneName = (TextView) findViewById(R.id.service_phone_name);
        phoneButton = (TextView) findViewById(R.id.phone_button);
        phonePrice = (TextView) findViewById(R.id.service_phone_text);
        phoneNum = (TextView) findViewById(R.id.service_phone_count);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneView = findViewById(R.id.phone_view);
        textViewPhoneDescription = (TextView) findViewById(R.id.service_phone_desc);
        phoneButton.setOnClickListener(this);
        //免费义诊
        tvBtnObligation = (TextView) findViewById(R.id.specialty_obligation_button);
        tvObligationPrice = (TextView) findViewById(R.id.service_image_obligation_text);
        tvObligationCount = (TextView) findViewById(R.id.service_count_obligation_text);
        llPriceCountLayout = (LinearLayout) findViewById(R.id.ll_obligation_price_count_layout);
        tvObligationDesc = (TextView) findViewById(R.id.service_image_obligation_desc);
        tvFreeOblicationName = (TextView) findViewById(R.id.service_image_obligation_name);
        ivOblicationImgOpen = (ImageView) findViewById(R.id.iv_obligation_img_open);
        ivOblicationImgClose = (ImageView) findViewById(R.id.iv_obligation_img_close);

        tvBtnObligation.setOnClickListener(this);
        //实时电话
        rlPhoneImage = (ImageView) findViewById(R.id.real_time_phone_image);
        rlPhoneName = (TextView) findViewById(R.id.service_real_time_phone_name);
        rlPhoneButton = (TextView) findViewById(R.id.real_time_phone_button);
        rlPhoneDesc = (TextView) findViewById(R.id.service_real_time_phone_desc);
        rlPhoneView = findViewById(R.id.real_time_phone_view);
        rlPhoneLayout = (LinearLayout) findViewById(R.id.real_time_phone_layout);
        rlPhonePrice = (TextView) findViewById(R.id.service_real_time_phone_text);
        rlPhoneNum = (TextView) findViewById(R.id.service_real_time_phone_count);
        rlPhoneButton.setOnClickListener(this);
        //电话预约
        phoneServiceImage = (ImageView) findViewById(R.id.phone_service_image);
        phoneServiceName = (TextView) findViewById(R.id.service_phone_service_name);
        phoneServiceButton = (TextView) findViewById(R.id.phone_service_button);
        phoneServiceDesc = (TextView) findViewById(R.id.service_phone_service_desc);
        phoneServiceView = findViewById(R.id.phone_service_view);
        phoneServiceLayout = (LinearLayout) findViewById(R.id.phone_service_layout);
        phoneServicePrice = (TextView) findViewById(R.id.service_phone_service_text);
        phoneServiceNum = (TextView) findViewById(R.id.service_phone_service_count);
        phoneServiceButton.setOnClickListener(this);

        //在线门诊
        onlineImage = (ImageView) findViewById(R.id.image_onlineclinic_icon);
        onlineName = (TextView) findViewById(R.id.text_onlineclinic_name);
        onlineButton = (TextView) findViewById(R.id.text_onlineclinic_action);
        onlinePrice = (TextView) findViewById(R.id.text_onlineclinic_price);
        onlineLayout = (LinearLayout) findViewById(R.id.setting_onlineclinic);
        onlineView = findViewById(R.id.view_service_divider_onlineclinic);
        onlineDesc = (TextView) findViewById(R.id.text_onlineclinic_desc);
        onlineButton.setOnClickListener(this);

        // Outer containers of each card; a setter shows its container when the server lists that
        // service, so services absent from the response keep their layout visibility.
        serviceImageLayout = (LinearLayout) findViewById(R.id.service_image_layout);
        serviceImageObligationLayout = (LinearLayout) findViewById(R.id.service_image_obligation_layout);
        serviceRealTimePhoneLayout = (LinearLayout) findViewById(R.id.service_real_time_phone_layout);
        servicePhoneServiceLayout = (LinearLayout) findViewById(R.id.service_phone_service_layout);
        servicePhoneLayout = (LinearLayout) findViewById(R.id.service_phone_layout);
        serviceOnlineLayout = (LinearLayout) findViewById(R.id.item_onclineclinic);

    }

    /**
     * Padding in pixels applied to every action button by the setters; it is 0 until initView
     * converts 5dp through DensityUtil.
     */
    private int size = 0;

    @Override
    public void initView() {
        super.initView();
        size = DensityUtil.dip2px(this,5.0f);
        setMyActionBarTitle("我的服务");
    }

    private void obtainDataFromServer() {
        // Cards are hidden before each request, including reloads, so stale values are not shown
        // while loading.
        mRoot.setVisibility(View.GONE);
        showLoadingView();
        addSubscription(ServiceDao.serviceprodctlistv3().subscribe(response));

    }
    /**
     * One observer instance is shared by the first load and every reload after a settings screen
     * returns.
     */
    private ResonseObserver<ResultResponse<List<DoctorPreServiceProductEntity>>> response = new ResonseObserver<ResultResponse<List<DoctorPreServiceProductEntity>>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // On a failed request the cards stay hidden and only the loading view is removed.
            mRoot.setVisibility(View.GONE);
            hideLoadingView();
        }

        @Override
        public void onNext(ResultResponse<List<DoctorPreServiceProductEntity>> resultResponse) {
            // The list is handled first and the loading view is hidden afterwards, whether or not
            // the code means success.
            reqHandler(resultResponse);
            hideLoadingView();

        }
    };

    private void reqHandler(ResultResponse<List<DoctorPreServiceProductEntity>> resultResponse) {
        // Only code "000" counts as success; any other code shows the server's msg and keeps the
        // cards hidden. code must be non-null or equals throws.
        if (resultResponse.code.equals("000")) {
            List<DoctorPreServiceProductEntity> productEntities = resultResponse.t;
            // A null list still counts as success: nothing is dispatched, and the cards keep what
            // the layout or an earlier load put in them.
            if(productEntities!=null) {
                for (DoctorPreServiceProductEntity item : productEntities) {
                    // Entities are routed by code and unknown codes are ignored; if a code
                    // repeats, the later entity overwrites the earlier one's field and card. A
                    // null code would throw in the string switch.
                    switch (item.getCode()) {
                        case "specialty":
                            setSpecialtyService(item);
                            break;
                        case "phone":
                            setPhoneService(item);
                            break;
                        case "rlphone":
                            setRlphoneService(item);
                            break;
                        case "reservationCall":
                            setAdvphoneService(item);
                            break;
                        case "freeservice":
                            setFreeService(item);
                            break;
                        case "consultation":
                            setConsultationService(item);
                            break;
                        case "onlineclinic":
                            setOnlineClinic(item);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Service status is read back from the button labels the setters just wrote: "1" if
            // the image-text, phone or real-time phone button reads "设置" (opened), otherwise "0".
            // A card whose code was missing keeps its label from the layout or an earlier load,
            // and the other four services never affect this status.
            if (specialtyButton.getText().toString().equals("设置")||phoneButton.getText().toString().equals("设置")||rlPhoneButton.getText().toString().equals("设置")) {
                CacheManager.getInstance().getDocMainInfo().setServicestatus("1");
            } else {
                CacheManager.getInstance().getDocMainInfo().setServicestatus("0");
            }
            mRoot.setVisibility(View.VISIBLE);
        } else {
            showToast(resultResponse.msg, Toast.LENGTH_SHORT);
            mRoot.setVisibility(View.GONE);
        }
    }

    // 设置图文咨询服务
    private void setSpecialtyService(DoctorPreServiceProductEntity item) {
        // The outer card is shown whenever the server lists this service, opened or not.
        serviceImageLayout.setVisibility(View.VISIBLE);
        specialtyItem = item;
        textViewImageDescrition.setText(specialtyItem.getDescription());
        // isopen "1" means opened: dark name, blue "设置" button, detail row shown with price and
        // limit, e.g. price 30 and limitnum 10 give "30元" and "10次". Any other value gives a grey
        // name with "（未开通）", a green "开通服务" button and a hidden detail row. isopen must be
        // non-null.
        if (item.getIsopen().equals("1")) {
            specialtyLayout.setVisibility(View.VISIBLE);
            specialtyName.setText(item.getName());
            specialtyName.setTextColor(getResources().getColor(R.color.blak_01));
            specialtyButton.setBackgroundResource(R.drawable.blue_yj_padding_background);
            specialtyButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            specialtyButton.setText("设置");
            // Padding is set again after setBackgroundResource because a new background drawable
            // can replace the view's padding with its own.
            specialtyButton.setPadding(size, size, size, size);
            specialtyImage.setImageDrawable(getResources().getDrawable(R.drawable.service_pic_comm));
            specialtyView.setVisibility(View.VISIBLE);
            // String concatenation turns a null price into "null元" rather than failing.
            specialtyPrice.setText(item.getPrice() + "元");
            specialtyNum.setText(item.getLimitnum()+"次");
        } else {
            specialtyLayout.setVisibility(View.GONE);
            specialtyName.setText("图文咨询 （未开通）");
            specialtyName.setTextColor(getResources().getColor(R.color.gray_12));
            specialtyButton.setBackgroundResource(R.drawable.green_yj_padding_background);
            specialtyButton.setTextColor(getResources().getColor(R.color.myService));
            specialtyButton.setText("开通服务");
            specialtyButton.setPadding(size, size, size, size);
            specialtyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_clinic_photo_gray));
            specialtyView.setVisibility(View.GONE);
        }
    }

    // 设置电话咨询服务
    private void setPhoneService(DoctorPreServiceProductEntity item) {
        // Unlike every other setter, this one sets the outer phone card GONE, so the section stays
        // hidden even when opened; phoneItem, its views and the time slots are still filled.
        servicePhoneLayout.setVisibility(View.GONE);
        phoneItem = item;
        textViewPhoneDescription.setText(phoneItem.getDescription());
        if (item.getIsopen().equals("1")) {
            phonePrice.setText(item.getPrice() + "元");
            phoneNum.setText(item.getLimitnum()+"次");
            phoneLayout.setVisibility(View.VISIBLE);
            phoneName.setText(item.getName());
            phoneName.setTextColor(getResources().getColor(android.R.color.black));
            phoneButton.setBackgroundResource(R.drawable.blue_yj_padding_background);
            phoneButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            phoneButton.setText("设置");
            phoneButton.setPadding(size, size, size, size);
            phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.service_phone_comm));
            phoneView.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
            phoneName.setText("电话咨询 （未开通）");
            phoneName.setTextColor(getResources().getColor(R.color.gray_12));
            phoneButton.setBackgroundResource(R.drawable.green_yj_padding_background);
            phoneButton.setTextColor(getResources().getColor(R.color.myService));
            phoneButton.setText("开通服务");
            phoneButton.setPadding(size, size, size, size);
            phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_clinic_phone_gray));
            phoneView.setVisibility(View.GONE);
        }
        //预约时间多通多的信息
        computationTime(item.getStarttime(), item.getEndtime(), item.getInterval(), 1);
    }

    private void setConsultationService(DoctorPreServiceProductEntity productEntity) {
        // Views are looked up on each call rather than kept in fields, and the click listener is
        // replaced on every load. This settings screen receives no entity extra and returns under
        // RES_ONLINE.
        findViewById(R.id.item_consultation).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.text_consultation_desc);
        textView.setText(productEntity.getDescription());
        final TextView textViewAction = (TextView) findViewById(R.id.text_consultation_action);
        textViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                startActivityForResult(new Intent(v.getContext(), ConsultationServiceSettingActivity.class), RES_ONLINE);
            }
        });
        // Same opened/not-opened rule as the other cards, but the not-opened name comes from the
        // entity plus "（未开通）" instead of fixed text.
        if (productEntity.getIsopen().equals("1")) {
            ImageView imageView = (ImageView) findViewById(R.id.image_consultation_icon);
            imageView.setImageResource(R.drawable.icon_consultation_service_enable);
            final TextView textViewName = (TextView) findViewById(R.id.text_consultation_name);
            textViewName.setText(productEntity.getName());
            textViewName.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.black, getTheme()));
            TextView textViewPrice = (TextView) findViewById(R.id.text_consultation_price);
            textViewPrice.setText(String.format("%s元", productEntity.getPrice()));
            TextView textViewConsignPrice = (TextView) findViewById(R.id.text_consultation_consign_price);
            // The consignment price is shown only when openentrust is exactly "1"; any other
            // value, null included, shows "未开通".
            if ("1".equals(productEntity.getOpenentrust())) {
                textViewConsignPrice.setText(productEntity.getEntrustprice());
            } else {
                textViewConsignPrice.setText("未开通");
            }
            findViewById(R.id.setting_consultation).setVisibility(View.VISIBLE);
            findViewById(R.id.view_service_divider_middle).setVisibility(View.VISIBLE);
            textViewAction.setBackgroundResource(R.drawable.blue_yj_padding_background);
            textViewAction.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            textViewAction.setText("设置");
            textViewAction.setPadding(size, size, size, size);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.image_consultation_icon);
            imageView.setImageResource(R.drawable.icon_consultation_service_unable);
            final TextView textViewName = (TextView) findViewById(R.id.text_consultation_name);
            textViewName.setText(productEntity.getName() + " （未开通）");
            textViewName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_12, getTheme()));
            findViewById(R.id.setting_consultation).setVisibility(View.GONE);
            findViewById(R.id.view_service_divider_middle).setVisibility(View.GONE);
            textViewAction.setBackgroundResource(R.drawable.green_yj_padding_background);
            textViewAction.setTextColor(getResources().getColor(R.color.myService));
            textViewAction.setText("开通服务");
            textViewAction.setPadding(size, size, size, size);
        }
    }

    // 设置实时电话服务
    private void setRlphoneService(DoctorPreServiceProductEntity item) {
        // Same pattern as the image-text card, except the price is per minute: a price of 2 shows
        // "2元/分钟".
        serviceRealTimePhoneLayout.setVisibility(View.VISIBLE);
        rlPhoneItem = item;
        rlPhoneDesc.setText(rlPhoneItem.getDescription());
        if (item.getIsopen().equals("1")) {
            rlPhonePrice.setText(item.getPrice() + "元/分钟");
            rlPhoneNum.setText(item.getLimitnum()+"次");
            rlPhoneLayout.setVisibility(View.VISIBLE);
            rlPhoneName.setText(item.getName());
            rlPhoneName.setTextColor(getResources().getColor(android.R.color.black));
            rlPhoneButton.setBackgroundResource(R.drawable.blue_yj_padding_background);
            rlPhoneButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            rlPhoneButton.setText("设置");
            rlPhoneButton.setPadding(size, size, size, size);
            rlPhoneImage.setImageDrawable(getResources().getDrawable(R.drawable.service_phone_comm));
            rlPhoneView.setVisibility(View.VISIBLE);
        } else {
            rlPhoneLayout.setVisibility(View.GONE);
            rlPhoneName.setText("实时电话咨询 （未开通）");
            rlPhoneName.setTextColor(getResources().getColor(R.color.gray_12));
            rlPhoneButton.setBackgroundResource(R.drawable.green_yj_padding_background);
            rlPhoneButton.setTextColor(getResources().getColor(R.color.myService));
            rlPhoneButton.setText("开通服务");
            rlPhoneButton.setPadding(size, size, size, size);
            rlPhoneImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_clinic_phone_gray));
            rlPhoneView.setVisibility(View.GONE);
        }
    }

    private void setAdvphoneService(DoctorPreServiceProductEntity item) {
        servicePhoneServiceLayout.setVisibility(View.VISIBLE);
        phoneServiceItem = item;
        // Filled on every load, so a reload after returning from a settings screen replaces any
        // unsaved text in the box.
        onlineTimeEditText.setText(item.getOnlinetime());
        phoneServiceDesc.setText(phoneServiceItem.getDescription());
        if (item.getIsopen().equals("1")) {
            phoneServicePrice.setText(item.getPrice() + "元");
            phoneServiceNum.setText(item.getLimitnum()+"次");
            phoneServiceLayout.setVisibility(View.VISIBLE);
            phoneServiceName.setText(item.getName());
            phoneServiceName.setTextColor(getResources().getColor(android.R.color.black));
            phoneServiceButton.setBackgroundResource(R.drawable.blue_yj_padding_background);
            phoneServiceButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            phoneServiceButton.setText("设置");
            phoneServiceButton.setPadding(size, size, size, size);
            phoneServiceImage.setImageDrawable(getResources().getDrawable(R.drawable.service_phone_comm));
            phoneServiceView.setVisibility(View.VISIBLE);
        } else {
            phoneServiceLayout.setVisibility(View.GONE);
            // The not-opened name is the entity name followed by "（未开通）", e.g. a name N becomes
            // "N（未开通）".
            phoneServiceName.setText(String.format("%s（未开通）", item.getName()));
            phoneServiceName.setTextColor(getResources().getColor(R.color.gray_12));
            phoneServiceButton.setBackgroundResource(R.drawable.green_yj_padding_background);
            phoneServiceButton.setTextColor(getResources().getColor(R.color.myService));
            phoneServiceButton.setText("开通服务");
            phoneServiceButton.setPadding(size, size, size, size);
            phoneServiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_clinic_phone_gray));
            phoneServiceView.setVisibility(View.GONE);
        }
    }

    // 设置图文义诊服务
    private void setFreeService(DoctorPreServiceProductEntity item) {
        // Same pattern as the other cards, but the limit is shown in people ("人") rather than
        // times ("次").
        serviceImageObligationLayout.setVisibility(View.VISIBLE);
        freeObligationItem = item;
        tvObligationDesc.setText(freeObligationItem.getDescription());
        if (item.getIsopen().equals("1")) {
            tvObligationPrice.setText(item.getPrice() + "元");
            tvObligationCount.setText(item.getLimitnum()+"人");
            llPriceCountLayout.setVisibility(View.VISIBLE);
            tvFreeOblicationName.setText(item.getName());
            tvFreeOblicationName.setTextColor(getResources().getColor(android.R.color.black));
            tvBtnObligation.setBackgroundResource(R.drawable.blue_yj_padding_background);
            tvBtnObligation.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            tvBtnObligation.setText("设置");
            tvBtnObligation.setPadding(size, size, size, size);
            // The opened and closed icons are toggled in opposite directions so exactly one of
            // them is visible.
            ivOblicationImgOpen.setVisibility(View.VISIBLE);
            ivOblicationImgClose.setVisibility(View.GONE);
            findViewById(R.id.divider_image_obligation).setVisibility(View.VISIBLE);
        } else {
            llPriceCountLayout.setVisibility(View.GONE);
            tvFreeOblicationName.setText("图文义诊 （未开通）");
            tvFreeOblicationName.setTextColor(getResources().getColor(R.color.gray_12));
            tvBtnObligation.setBackgroundResource(R.drawable.green_yj_padding_background);
            tvBtnObligation.setTextColor(getResources().getColor(R.color.myService));
            tvBtnObligation.setText("开通服务");
            tvBtnObligation.setPadding(size, size, size, size);
            ivOblicationImgOpen.setVisibility(View.GONE);
            ivOblicationImgClose.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_image_obligation).setVisibility(View.GONE);
        }
        //预约时间多通多的信息
        computationTime(item.getStarttime(), item.getEndtime(), item.getInterval(), 3);
    }

    //设置在线门诊服务
    private void setOnlineClinic(DoctorPreServiceProductEntity item) {
        // Same pattern as the other cards; this card shows a price but no limit count.
        serviceOnlineLayout.setVisibility(View.VISIBLE);
        onlineItem = item;
        onlineDesc.setText(onlineItem.getDescription());
        if (item.getIsopen().equals("1")) {
            onlineLayout.setVisibility(View.VISIBLE);
            onlineName.setText(item.getName());
            onlineName.setTextColor(getResources().getColor(R.color.blak_01));
            onlineButton.setBackgroundResource(R.drawable.blue_yj_padding_background);
            onlineButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            onlineButton.setText("设置");
            onlineButton.setPadding(size, size, size, size);
            onlineImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_service_onlineclinic));
            onlineView.setVisibility(View.VISIBLE);
            onlinePrice.setText(item.getPrice() + "元");
        } else {
            onlineLayout.setVisibility(View.GONE);
            onlineName.setText("在线门诊 （未开通）");
            onlineName.setTextColor(getResources().getColor(R.color.gray_12));
            onlineButton.setBackgroundResource(R.drawable.green_yj_padding_background);
            onlineButton.setTextColor(getResources().getColor(R.color.myService));
            onlineButton.setText("开通服务");
            onlineButton.setPadding(size, size, size, size);
            onlineImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_service_onlineclinic_no));
            onlineView.setVisibility(View.GONE);
        }
    }
    @Override
    @Instrumented
    public void onClick(View v) {

        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(NewMyServiceActivity.this,v);
        // A fresh bundle per click, so extras from one button never leak into another screen.
        Bundle mBundle = new Bundle();
        switch (v.getId()) {
            case R.id.specialty_button: {
                // A null entity means no successful load has listed this service yet, so a network
                // message is shown and nothing opens.
                if (specialtyItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                mBundle.putSerializable(SERVICE_ITEM, specialtyItem);
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, SpecialtySettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_SPECIALTY);
                break;
            }
            case R.id.real_time_phone_button: {
                if (rlPhoneItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                mBundle.putSerializable(SERVICE_ITEM, rlPhoneItem);
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, RealTimePhoneSettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_RLPHONE);
                break;
            }
            case R.id.phone_button: {
                if (phoneItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                // The phone screen gets its type, the entity's sid, the entity and the slot array;
                // the array is empty when computationTime stored nothing.
                mBundle.putString("type", PHONEASK);
                mBundle.putString("sid", phoneItem.getSid());
                mBundle.putSerializable(SERVICE_ITEM, phoneItem);
                mBundle.putStringArray("phoneArray", phoneTiems.toArray(new String[phoneTiems.size()]));
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, TimePlanSettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_PHONE);
                break;
            }
            case R.id.onlineTime_button: {
                // Guarded on phoneServiceItem because the save sends that entity's isopen,
                // servicedesc and price.
                if (phoneServiceItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                //保存电话预约的时间
                saveOnlinetimeData();
                break;
            }
            case R.id.phone_service_button: {
                if (phoneServiceItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                mBundle.putSerializable(SERVICE_ITEM, phoneServiceItem);
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, PhoneServiceSettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_ADVPHONE);
                break;
            }
            case R.id.specialty_obligation_button: {//设置图文义诊服务
                if (freeObligationItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                mBundle.putSerializable(SERVICE_ITEM, freeObligationItem);
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, ObligationServiceSettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_ACTIVITY_FREE_SERVICE);
                break;
            }
            // 设置在线门诊服务
            case R.id.text_onlineclinic_action: {
                if (onlineItem == null) {
                    NewMyServiceActivity.this.showToast("网络无法连接，请检查网络设置！", Toast.LENGTH_SHORT);
                    return;
                }
                mBundle.putSerializable(SERVICE_ITEM, onlineItem);
                Intent IntentClinicSetting = new Intent(NewMyServiceActivity.this, OnlineClinicSettingActivity.class);
                IntentClinicSetting.putExtras(mBundle);
                startActivityForResult(IntentClinicSetting, RES_ONLINE);
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads everything on any return, whatever the request and result codes, including a
        // cancelled settings screen.
        obtainDataFromServer();
    }


    //预约时间的多通道信息
    private void computationTime(String starttime, String endtime, String interval, int which) {

        // If any of the three values is null, nothing happens and phoneTiems keeps its previous
        // list.
        if (starttime != null && endtime != null && interval != null) {
            // Times are parsed as hours, minutes and seconds on the same base day, so the start
            // and end seconds are comparable.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            try {
                Date d1 = df.parse(starttime);
                Date d2 = df.parse(endtime);
                // Only the text before the first "." is read as minutes: "30.0" gives 30 × 60 =
                // 1800 seconds. An interval with no "." makes substring throw before the reset
                // below, and the catch leaves the old list in place.
                int interVal = Integer.parseInt(interval.substring(0, interval.indexOf("."))) * 60;
                // The list is replaced rather than cleared, so the array built on an earlier click
                // is never altered.
                if (which == PHONE) {
                    phoneTiems = new ArrayList<>();
                }
                // Steps in seconds from start to end inclusive. An interval of 0, e.g. "0.5", ends
                // the loop at once with an empty list, and an end before the start also gives
                // none.
                for (int i = (int) d1.getTime()/1000; interVal > 0 && i <= (int) d2.getTime()/1000; i = i + interVal) {
                    Date date = new Date(i*1000);
                    String sDate = df.format(date);
                    if (which == PHONE) {
                        // Drops the seconds: "08:30:00" becomes "08:30".
                        phoneTiems.add(sDate.substring(0,sDate.length()-3));
                    }
                }
            } catch (Exception ex) {
                // Parse and number errors are only logged; the screen carries on with whatever
                // phoneTiems holds.
                Log.e(TAG, ex.toString());
            }
        }
    }


    // 保存电话预约时间
    private void saveOnlinetimeData() {
        // An empty or null editable is replaced with "", so an empty string is what gets sent.
        if (TextUtils.isEmpty(onlineTimeEditText.getText())) {
            onlineTimeEditText.setText("");
        }
        showLoadingView();
        // Sends the loaded entity's isopen, servicedesc and price with the typed online time;
        // servicedesc is a different field from the description shown on the card.
        addSubscription(MyServiceDao.serviceReservationCallOpen(phoneServiceItem.getIsopen(),phoneServiceItem.getServicedesc(),phoneServiceItem.getPrice(), onlineTimeEditText.getText().toString()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onNext(EmptyEntity emptyEntity) {
            }

            @Override
            public void onCompleted() {
                // No reload follows a save, so the cards keep the values from the last load.
                hideLoadingView();
            }

            @Override
            public void onError(Throwable e) {
                // A failed save removes the loading view and shows the error view.
                super.onError(e);
                hideLoadingView();
                showErrorView();
            }
        }));
    }


}
