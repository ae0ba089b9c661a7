/*
 * Shows one case's details passed in through the launching Intent: question, department, hospital
 * and time as text, and its photo URLs as a grid of 56 dp thumbnails. onCreate reads the
 * CaseDetailsItemEntity from the extras under REQ_ORDER_DETAILS, then calls setContent. setContent
 * fills the views, builds ImageShowAdapter over the photo list, and makes a tap on a thumbnail
 * open ImagePagerActivity at that position. With no entity or no photos, a no-images text is shown
 * instead.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.CaseDetailsItemEntity;
import com.peldenia.dt.widgets.ScrollViewAndGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 预约详情
 *
 */
public class OrderDetailsActivity extends BaseActionBarActivity {
    /**
     * Extras key under which the launching Intent must put a Serializable CaseDetailsItemEntity.
     */
    public final static String REQ_ORDER_DETAILS = "item";
    private CaseDetailsItemEntity caseCardRes;
    /**
     * Photo URLs shown in the grid; setContent appends to it and is called once from onCreate.
     */
    private List<String> list = new ArrayList<>();
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_order_details, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras caseCardRes stays null, and setContent then only shows the no-images
        // text, leaving the text fields as the layout defines them.
        if (null != bundle) {
            caseCardRes = (CaseDetailsItemEntity) bundle
                    .getSerializable(REQ_ORDER_DETAILS);
        }
        setContent();
    }

    private void setContent() {
        TextView case_detail_question = (TextView) findViewById(R.id.case_detail_question);
        TextView case_detail_department = (TextView) findViewById(R.id.case_detail_department);
        TextView case_detail_hospital = (TextView) findViewById(R.id.case_detail_hospital);
        TextView case_detail_time = (TextView) findViewById(R.id.case_detail_time);
        ScrollViewAndGridView case_detail_image_grid = (ScrollViewAndGridView) findViewById(R.id.case_detail_image_grid);
        TextView case_details_no_img_txt = (TextView) findViewById(R.id.case_details_no_img_txt);

        if (caseCardRes != null) {
            case_detail_question.setText(caseCardRes.getQuestion());
            case_detail_department.setText(caseCardRes.getDept());
            case_detail_hospital.setText(caseCardRes.getHospital());
            case_detail_time.setText(caseCardRes.getTime());
            if (caseCardRes != null && caseCardRes.getPhotos() != null) {
                if (caseCardRes.getPhotos().length > 0) {
                    // An empty photo array still gets an empty adapter set on the grid.
                    Collections.addAll(list,caseCardRes.getPhotos());

                }
                ImageShowAdapter imageShowAdapter = new ImageShowAdapter(list, this);
                case_detail_image_grid.setAdapter(imageShowAdapter);
                imageShowAdapter.notifyDataSetChanged();
            }
        }
        //图片展示
        if (caseCardRes == null || caseCardRes.getPhotos() == null || caseCardRes.getPhotos().length == 0) {
            case_details_no_img_txt.setVisibility(View.VISIBLE);
        } else {
            if (caseCardRes.getPhotos().length > 0) {
                // Copied into a final array so the anonymous listener below can capture it.
                final String[] imgUrls = new String[caseCardRes.getPhotos().length];
                for (int i = 0; i < caseCardRes.getPhotos().length; i++) {
                    imgUrls[i] = caseCardRes.getPhotos()[i];
                }
                case_detail_image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> adapterView, View view, int id, long l) {
                        VdsAgent.onItemClick(this, adapterView, view, id, l);
                        //打开图片预览
                        Context ctx = view.getContext();
                        // The tapped position is passed as the start index along with the total
                        // count, for example tapping the third of five photos opens the pager at
                        // index 2 of 5, loading images from the PRIVATE bucket.
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(view.getContext(),
                                new ImagePagerActivity.Data(new ArrayList<String>(Arrays.asList(imgUrls)), id,
                                        imgUrls.length, false, BucketType.PRIVATE));
                        ctx.startActivity(intent);
                    }
                });
            }
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("病例明细");
    }

    public class ImageShowAdapter extends AdapterBase<String> {

        /**
         * Assigned the same list that is passed to the superclass constructor.
         */
        List<String> mDataList = new ArrayList<String>();

        public ImageShowAdapter(List<String> mDataList, Context context) {
            super(mDataList, context);
            this.mDataList = mDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // An item view is inflated only when none is offered for reuse; the image view is then
            // looked up through AdapterBase's holder helper.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.guide_gallery_image_item, parent, false);
            }
            SimpleDraweeView image = (SimpleDraweeView) obtainViewFromViewHolder(convertView, R.id.img);

            String item ;
            if (getItem(position) != null) {
                item = getItem(position);
            } else {
                item = null;
            }
            // A null URL loads nothing. Otherwise the image is loaded through the private-bucket
            // loader, resized to 56 by 56 dp using the parent's context.
            if (item != null) {
                // 根据图片地址显示图片
                FrescoImageLoader.displayImagePrivate(
                            image,
                            item,
                            ResizeOptionsUtils.createWithDP(parent.getContext(),
                                    56,
                                    56)
                    );
            }
            return convertView;
        }


    }


}
