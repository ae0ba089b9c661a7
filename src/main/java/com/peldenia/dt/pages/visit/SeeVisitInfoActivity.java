/*
 * Shows the details of one follow-up step and lets the doctor save a remark on it. initView reads
 * the step id, title, date and patient info from the launching intent, then builds a ListView with
 * three footers: a report-image grid, the patient message with the remark editor, and a submit
 * button. Only after that does it call loadNetData, which posts the "dstepdata" method and fills
 * everything from the response. The item list and the image list belong to the activity and are
 * shared by reference with the two adapters, so a response only has to refill them and notify.
 * submitDocRemark posts the edited remark back as "dsteptag".
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.visit.FollowupData;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.dt.widgets.AutoHeightGridView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看详情页面
 */
public class SeeVisitInfoActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Hosts the item rows, with the report grid, message/remark block and submit button attached
     * below them as footers.
     */
    private ListView lvVisitInfoDetail;
    private VisitSeeInfoDetailAdapter vsInfoDetailAdapter = null;
    /**
     * The same list object is handed to VisitSeeInfoDetailAdapter, so the success callback refills
     * it in place instead of replacing it.
     */
    private List<FollowupData.Stuffs> visitBaseDataList = new ArrayList<>();
    private TextView tvVisitPatientMessage;

    private EditText etVisitRemark;

    /**
     * Key for the step id extra, which is sent as "stepid" both when loading the step and when
     * submitting the remark.
     */
    public static final String ARG_BUNDLE_STEPID = "arg_stepid";

    //gridview for 复诊检查细节
    private AutoHeightGridView gvReport;
    private ReportAdapter reportAdapter = null;
    /**
     * Shared by reference with ReportAdapter and passed whole to the image pager, so a grid
     * position is also an index into this list.
     */
    private ArrayList<String> fileList = new ArrayList<>();

    /**
     * Keys for the launching intent's extras; initView reads the title, date, head photo and
     * patient name from them.
     */
    public static final String ARG_DATE = "arg_date";
    public static final String ARG_NAME = "arg_name";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_PATIENT_HEAD_PHOTO = "arg_patient_head_photo";
    public static final String ARG_PATIENT_NAME = "arg_patient_name";

    /**
     * Request code that onActivityResult compares against before reading a "remark" extra.
     */
    public static final int REQ_VISIT_REMARK = 100;

    /**
     * Stays empty only when the intent has no extras at all; with extras but no such key,
     * Bundle.getString yields null.
     */
    private String stepid = "";
    private String docHisRemark="";

    private LinearLayout llVisitSeeTxt;
    private SimpleDraweeView ivPatientHead;
    private TextView tvPatientName;
    private View vPaitentFooterMsg;
    private View vVisitLine;
    /**
     * Head photo URL and name from the intent, shown only when the server returns a patient
     * message.
     */
    private String patientHeadUrl = "";
    private String patientName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Extras are read once here; each later use of these fields relies on this call having
        // run.
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            stepid= bundleData.getString(ARG_BUNDLE_STEPID);
            patientHeadUrl = bundleData.getString(ARG_PATIENT_HEAD_PHOTO);
            patientName = bundleData.getString(ARG_PATIENT_NAME);
        }
        setMyActionBarTitle(getResources().getString(R.string.visit_see_info_titile));
        TextView tvTempleName = (TextView) findViewById(R.id.tv_tempple_name);
        if (bundleData != null) {
            String visitTitle = bundleData.getString(ARG_TITLE);
            String visitDate = bundleData.getString(ARG_DATE);

            // The heading needs both values: the first ten characters of the date, two spaces,
            // then the title. A date shorter than ten characters makes substring throw.
            if (!TextUtils.isEmpty(visitDate) && !TextUtils.isEmpty(visitTitle)) {
                String titleDate = visitDate.substring(0, 10);
                tvTempleName.setText(titleDate + "  " + visitTitle);
            }else{
                tvTempleName.setText("");
            }
        }
        lvVisitInfoDetail = (ListView) findViewById(R.id.lv_visit_info_detail);
        //适配器绑定数据
        vsInfoDetailAdapter = new VisitSeeInfoDetailAdapter(visitBaseDataList, this);

        //底部报告
        View vReport = getLayoutInflater().inflate(R.layout.visit_see_info_report, null);
        gvReport = (AutoHeightGridView) vReport.findViewById(R.id.gv_visit_report);
        reportAdapter = new ReportAdapter(fileList, this);
        gvReport.setAdapter(reportAdapter);
        // ListView draws footers in the order they are added: report grid, then message/remark
        // block, then submit button.
        lvVisitInfoDetail.addFooterView(vReport);

        //底部医生注释和病人留言
        vPaitentFooterMsg = getLayoutInflater().inflate(R.layout.visit_see_info_footer_msg, null);

        tvVisitPatientMessage = (TextView) vPaitentFooterMsg.findViewById(R.id.tv_visit_patient_message);

        etVisitRemark = (EditText) vPaitentFooterMsg.findViewById(R.id.et_visit_remark);
        llVisitSeeTxt = (LinearLayout) vPaitentFooterMsg.findViewById(R.id.ll_visit_see_txt);
        ivPatientHead = (SimpleDraweeView) vPaitentFooterMsg.findViewById(R.id.iv_patient_head);
        tvPatientName = (TextView) vPaitentFooterMsg.findViewById(R.id.tv_patient_name);
        vVisitLine = vPaitentFooterMsg.findViewById(R.id.v_visit_line);
        // The remark editor is inside a ListView footer. Asking the parents not to intercept
        // touches stops the list from taking the gesture as a scroll while the editor is touched.
        // Returning false still lets the EditText handle the event itself.
        etVisitRemark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        lvVisitInfoDetail.addFooterView(vPaitentFooterMsg);

        //提交医生标记的按钮
        View vCommitRemark = getLayoutInflater().inflate(R.layout.visitplan_list_footer_layout, null);
        Button btnCommit = (Button) vCommitRemark.findViewById(R.id.button_finish);
        btnCommit.setText("提交");
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Whatever is in the editor is sent as is, so an empty field submits an empty
                // remark.
                String visitRemark = etVisitRemark.getText().toString();
                submitDocRemark(stepid, visitRemark);
            }
        });
        lvVisitInfoDetail.addFooterView(vCommitRemark);

        // The adapter is attached only after all three footers are added; on older Android
        // versions addFooterView had to come before setAdapter.
        lvVisitInfoDetail.setAdapter(vsInfoDetailAdapter);

        // The request starts only once the adapters and footer views exist, because its callbacks
        // write straight into them.
        loadNetData();
        showBigPic();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to the analytics agent; the activity does no other handling here.
        VdsAgent.onClick(this, v);
    }


    /**
     * The item click is set on the grid itself, not on the outer ListView, so position counts grid
     * cells only and footer offsets do not apply.
     */
    private void showBigPic(){
        gvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The pager receives the full URL list, the tapped index and the list size, and
                // loads from the private bucket, matching displayImagePrivate in ReportAdapter.
                Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(view.getContext(), new ImagePagerActivity.
                        Data(fileList, position, fileList.size(), false, BucketType.PRIVATE));
                startActivity(mIntent);
            }
        });
    }

    private void loadNetData() {

        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("stepid", stepid);
        String url = Config.getServerUrlPrefix() + "app/v1/followup";
        LogUtil.i(url + "param stepid:" + stepid + " && method: dstepdata");
        //定义解析的实体Type
        Type typeEntity = new TypeToken<FollowupData>() {
        }.getType();
        // The server reply is parsed into ResponseParams wrapping a FollowupData, as given by
        // typeEntity. onStart and onFinish bracket the request with the loading view.
        httpPost(url, "dstepdata", paramHashMap, typeEntity, new HttpResponseHandler<ResponseParams<FollowupData>>() {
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
            public void onSuccess(ResponseParams<FollowupData> data) {
                super.onSuccess(data);
                LogUtil.i(data.toString());
                // "000" marks success; any other code shows the server's msg as a toast and leaves
                // the screen unchanged.
                if (data.getCode().equals("000")) {
                    FollowupData visitData = data.getObj();

                    //设置患者标记和患者留言
                    String doctorTag = visitData.getDoctortag();
                    String patientTag = visitData.getPatienttag();

                    docHisRemark = doctorTag;
                    // An empty doctor tag leaves the editor as it is, rather than clearing it.
                    if (!TextUtils.isEmpty(doctorTag)) {
                        etVisitRemark.setText(doctorTag);
                    }
                    // The patient's name and photo are filled in only together with a message;
                    // without a message, the whole text block and its divider line are hidden.
                    if (!TextUtils.isEmpty(patientTag)) {
                        tvVisitPatientMessage.setText(patientTag);

                        //患者图像和名字
                        tvPatientName.setText(String.format("%s：", patientName));
                        if (!TextUtils.isEmpty(patientHeadUrl)) {
                            // Decodes the head photo at 25×25 dp, the same options serving as both
                            // resize settings of displayImagePublic.
                            ResizeOptions options = ResizeOptionsUtils.createWithDP(SeeVisitInfoActivity.this, 25, 25);
                            FrescoImageLoader.displayImagePublic(ivPatientHead, patientHeadUrl, options, options);
                        }
                    } else {
                        //患者不留言不显示image和名字
                        llVisitSeeTxt.setVisibility(View.GONE);
                        vVisitLine.setVisibility(View.GONE);
                    }

                    List<FollowupData.Stuffs> visitBaseDatas = visitData.getStuffs();
                    // The list is cleared and refilled in place, so the adapter still holds the
                    // same object and a single notify redraws the rows.
                    visitBaseDataList.clear();
                    visitBaseDataList.addAll(visitBaseDatas);
                    vsInfoDetailAdapter.notifyDataSetChanged();

                    //底部检查细节
                    List<String> files = visitData.getFiles();
                    // With no files the grid is hidden, and fileList keeps its earlier contents,
                    // which are empty on the first load.
                    if (files != null && files.size() > 0) {
                        fileList.clear();
                        fileList.addAll(files);
                        reportAdapter.notifyDataSetChanged();
                    } else {
                        gvReport.setVisibility(View.GONE);
                    }
                } else {
                    showToast(data.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // Any transport failure gets a generic toast; the views keep whatever they showed
                // before.
                showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void clickMyLeftView() {
        super.clickMyLeftView();
    }

    /**
     * Renders each returned item as a row with name, value and an up/down sign. It reads from the
     * activity's shared list.
     */
    class VisitSeeInfoDetailAdapter extends AdapterBase<FollowupData.Stuffs> {

        /*定义成员变量*/
        private LayoutInflater mInflater;
        private List<FollowupData.Stuffs> dataList;

        /*定义一个构造方法*/
        protected VisitSeeInfoDetailAdapter(List dataList, Context context) {
            super(dataList, context);
            mInflater = LayoutInflater.from(context);
            // Keeps a reference to the caller's list, not a copy, so changes made by the activity
            // show up after notifyDataSetChanged.
            this.dataList = dataList;
        }

        class ViewHolder {
            public TextView tvAttr;
            public ImageView ivAttrSign;
            public TextView tvAttrValue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses recycled rows through the tag-held ViewHolder and inflates only when no view
            // is offered for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.visit_see_info_item, null);
                holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
                holder.ivAttrSign = (ImageView) convertView.findViewById(R.id.iv_attr_sign);
                holder.tvAttrValue = (TextView) convertView.findViewById(R.id.tv_attr_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FollowupData.Stuffs visitBaseData = dataList.get(position);
            // A null entry leaves a recycled row showing its previous contents.
            if (visitBaseData != null) {
                // Name and value are written when non-empty, and cleared otherwise.
                if (!TextUtils.isEmpty(visitBaseData.getStuffname())) {
                    holder.tvAttr.setText(visitBaseData.getStuffname());
                } else {
                    holder.tvAttr.setText("");
                }
                if (!TextUtils.isEmpty(visitBaseData.getValue())) {
                    holder.tvAttrValue.setText(visitBaseData.getValue());
                } else {
                    holder.tvAttrValue.setText("");
                }

                // Identifier 0 clears the sign and uses the normal color, 1 shows the down arrow
                // and 2 the up arrow, both with the highlight color. Any other value leaves the
                // sign and color as the recycled row last had them.
                switch (visitBaseData.getIdentifier()) {
                    case 0:
                        //正常，黑色
                        holder.ivAttrSign.setImageDrawable(null);
                        holder.tvAttrValue.setTextColor(getResources().getColor(R.color.blak_01));
                        break;
                    case 1:
                        //箭头向下
                        holder.ivAttrSign.setImageResource(R.drawable.visit_value_down);
                        holder.tvAttrValue.setTextColor(getResources().getColor(R.color.visit_see_value));
                        break;
                    case 2:
                        //箭头向上
                        holder.ivAttrSign.setImageResource(R.drawable.visit_value_up);
                        holder.tvAttrValue.setTextColor(getResources().getColor(R.color.visit_see_value));
                        break;

                }
            }

            return convertView;
        }
    }

    @Override
    protected View setMyContentView() {
        // Supplies the activity's root layout to the base class. initView then looks up its
        // heading and list inside it.
        return getLayoutInflater().inflate(R.layout.visit_see_info, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is passed on to this activity's caller, whatever the request code was.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        if (requestCode == REQ_VISIT_REMARK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            // data is dereferenced here without a check, so an OK result for this request code
            // must carry an Intent.
            String resRemark = data.getStringExtra("remark");
            String.format(getResources().getString(R.string.patient_remark), resRemark);
        }
    }


    /**
     * Posts the remark to the same followup URL as the loader, but with the "dsteptag" method and
     * an empty response entity. It reports the outcome only through toasts and does not reload the
     * screen.
     */
    private void submitDocRemark(String stepid, String docRemark) {
        Map<String, String> entityMap = new HashMap<>();
        entityMap.put("stepid", stepid);
        entityMap.put("doctortag", docRemark);

        httpPost(Config.getServerUrlPrefix()+"app/v1/followup", "dsteptag", entityMap, EmptyEntity.class,
                new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
                    public void onSuccess(String code, ResponseParams<EmptyEntity> data) {
                        super.onSuccess(code, data);
                        // Like loadNetData, "000" means success; otherwise the server's message is
                        // shown.
                        if (data.getCode().equals("000")) {
                            showToast("提交成功！", Toast.LENGTH_SHORT);
                        } else {
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                    }

                });
    }


    /**
     * Shows the report images as grid cells. It shares the activity's fileList, so refilling that
     * list and calling notify updates the grid.
     */
    class ReportAdapter extends AdapterBase<String> {

        private LayoutInflater mInflater;

        /**
         * 保存数据的变量，在构造方法中赋值
         */
        private List<String> files;
        private ResizeOptions options;

        protected ReportAdapter(List<String> dataList, Context context) {
            super(dataList, context);
            mInflater = LayoutInflater.from(context);
            files = dataList;
            // The resize options are computed once per adapter at 120×110 dp and reused for every
            // cell.
            options = ResizeOptionsUtils.createWithDP(context, 120, 110);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.visit_see_im_report, null);
                holder.ivReport = (SimpleDraweeView) convertView.findViewById(R.id.iv_sick_report);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imgUrl = files.get(position);

            // Images are loaded through the private-bucket path, the same bucket the pager uses
            // when a cell is tapped.
            FrescoImageLoader.displayImagePrivate(holder.ivReport, imgUrl, options, options);

            return convertView;
        }

        class ViewHolder {
            public SimpleDraweeView ivReport;
        }
    }

}
