/*
 * Shows a doctor's profile page: a header of text and photo views above a tabbed pager with brief,
 * service-product and patient-evaluation tabs. initParam reads the doctor id from the launching
 * intent and builds the pager adapter with it, initView wires the header views and the tab strip,
 * and onCreate fires the first profile request. Selecting a tab triggers the matching POST
 * request, and each success callback hands the parsed entity to the fragment that the adapter
 * exposes for that tab. All three requests share one pattern: loading view shown on start and
 * hidden on finish, and the server message toasted when the code is not "000".
 */
package com.peldenia.dt.pages.userspace;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorBriefInfoEntity;
import com.peldenia.dt.entities.DoctorServiceProductEntity;
import com.peldenia.dt.entities.PatientEvalutionReqEntity;
import com.peldenia.dt.entities.PatientValuationEntity;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.dt.widgets.CircleImageView;
import com.peldenia.dt.widgets.PagerSlidingTabStrip;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * describe: 医生个人主页
 */
@Deprecated
public class HomePageActivity extends BaseActionBarActivity {
    /**
     * Intent extra key for the doctor id; the value read from it is passed both to the adapter
     * and, as "rid", to the requests.
     */
    public static final String PARAM_RID = "rId";
    /**
     * These three values double as tab indexes in onPageSelected, so tab 0 loads the brief, tab 1
     * the service products and tab 2 the evaluations; reordering the adapter's pages means
     * changing them too.
     */
    private final int LOAD_DOCTOR_BRIEF = 0x00;
    private final int LOAD_DOCTOR_SERVICE_PRODUCT = 0x01;
    private final int LOAD_DOCTOR_PATIENT_EVALUATION = 0x02;

    private PagerSlidingTabStrip mIndicator;
    private DoctorPageAdapter mAdapter;
    private ViewPager mPager;

    /**
     * Display metrics used by setTabsValue to turn dp and sp sizes into pixels.
     */
    private DisplayMetrics dm;
    private TextView nameView, titleView, hospitalView, deptView, attentionView, specialtyView, numView;
    private CircleImageView headImageView;
    private String rId;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.userspace_home_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // If the extra is absent, rId is null; it is still passed on unchanged to the adapter and
        // to the requests.
        rId = getIntent().getStringExtra(PARAM_RID);
        // The adapter must exist before initPaper runs, because initPaper sets it on the pager and
        // the load callbacks reach the tab fragments through its getters.
        mAdapter = new DoctorPageAdapter(getSupportFragmentManager(), rId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the header and the first tab once at creation; it reads rId, so initParam must
        // already have assigned it.
        loadDoctorBrief(rId);
    }

    @Override
    protected void initView() {
        super.initView();
        numView = (TextView) findViewById(R.id.leyi_num);
        nameView = (TextView) findViewById(R.id.doctor_name);
        titleView = (TextView) findViewById(R.id.doctor_title);
        hospitalView = (TextView) findViewById(R.id.hospital_name);
        deptView = (TextView) findViewById(R.id.my_good);
        attentionView = (TextView) findViewById(R.id.attention_desc);
        specialtyView = (TextView) findViewById(R.id.specialty_desc);
        headImageView = (CircleImageView) findViewById(R.id.head_img);
        setMyActionBarTitle(getResources().getString(R.string.my_page_title));
        initPaper();
    }

    private void initPaper() {
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setAdapter(mAdapter);
        // The strip reads its tab titles from the pager's adapter, so the adapter has to be set on
        // the pager first.
        mIndicator.setViewPager(mPager);

        setTabsValue();
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection sends a new request, so returning to a tab reloads its data
                // instead of reusing the last result.
                switch (position) {
                    case LOAD_DOCTOR_BRIEF:
                        loadDoctorBrief(rId);
                        break;
                    case LOAD_DOCTOR_SERVICE_PRODUCT:
                        loadDoctorServiceProduct(rId);
                        break;
                    case LOAD_DOCTOR_PATIENT_EVALUATION:
                        loadPatientEvaluation("-1", "first", "15");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void loadDoctorBrief(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("rid", id);
        // Posts the id under the action "mydoctorinformation" and parses the object into
        // DoctorBriefInfoEntity; the loading view covers the time from onStart to onFinish.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "mydoctorinformation", params, DoctorBriefInfoEntity.class, new HttpResponseHandler<ResponseParams<DoctorBriefInfoEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<DoctorBriefInfoEntity> response) {
                super.onSuccess(code, response);
                // Only the code "000" counts as success; any other code leaves the views untouched
                // and shows the server's message.
                if (response.getCode().equals("000")) {
                    DoctorBriefInfoEntity bean = response.getObj();
                    nameView.setText(bean.getDoctorname());
                    titleView.setText(bean.getTitle());
                    hospitalView.setText(bean.getHospital());
                    deptView.setText(bean.getDept());
                    attentionView.setText(bean.getPatientnum() + " 粉丝");
                    numView.setText("乐医号:" + bean.getPlatformno());
                    // The title becomes the doctor's name plus "的主页" only when an id was passed;
                    // with a blank id it keeps the my_page_title text set in initView.
                    if (StringUtil.isNotBlank(rId)) {
                        setMyActionBarTitle(bean.getDoctorname() + "的主页");
                    }
                    specialtyView.setText(bean.getGoodat());
                    headImageView.loadImageFromURL(bean.getDoctorphoto());
                    // The same bean also fills the brief tab, so the header and tab 0 always show
                    // data from the same response.
                    mAdapter.getmBrifFragment().updateUI(bean, rId);
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Public hook to repeat the profile request with the stored id, refreshing both the header and
     * the brief tab.
     */
    public void reLoadDoctorInfo() {
        loadDoctorBrief(rId);
    }


    public void loadDoctorServiceProduct(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("rid", id);
        // A TypeToken is used here because the response body is a list, which a plain class
        // literal cannot express for Gson.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "myserviceproduct", params, new TypeToken<List<DoctorServiceProductEntity>>() {
        }.getType(), new HttpResponseHandler<ResponseParams<List<DoctorServiceProductEntity>>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<List<DoctorServiceProductEntity>> response) {
                super.onSuccess(code, response);
                if (response.getCode().equals("000")) {
                    // The whole list from the response goes to the service tab's fragment.
                    mAdapter.getmServiceFragment().updateUI(response.getObj());
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    public void loadPatientEvaluation(String time, String target, String num) {
        PatientEvalutionReqEntity entity = new PatientEvalutionReqEntity(rId, "15", "-1", "first");
        // Unlike the other two requests, this one sends a request entity instead of a parameter
        // map; the parsed result goes to the evaluation fragment together with rId.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "mypatientevaluation", entity, new TypeToken<PatientValuationEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<PatientValuationEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String code, ResponseParams<PatientValuationEntity> response) {
                super.onSuccess(code, response);
                if (response.getCode().equals("000")) {
                    mAdapter.getmPatientEvaluationFragment().updateUI(rId, response.getObj());
                } else {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Converts fixed sizes to pixels for this screen; for example, at a density of 2.0 the 1 dp
     * underline becomes 2 px and the 3 dp indicator 6 px, and the int cast drops any fraction.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        dm = getResources().getDisplayMetrics();
        mIndicator.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        mIndicator.setTabPaddingLeftRight(18);
        mIndicator.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        mIndicator.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));

        // 设置Tab Indicator的高度
        mIndicator.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));

        // 设置Tab标题文字的大小
        mIndicator.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // Opaque colour in ARGB form, with a leading alpha of ff, for the selected-tab indicator.
        mIndicator.setIndicatorColor(Color.parseColor("#ff3e94da"));

    }
}
