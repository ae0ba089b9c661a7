/*
 * Shows a doctor's services and prices as a list, one row per service entity. Rows reach the list
 * only through updateUI, which copies them into a list the adapter shares by reference and then
 * notifies it. The inner adapter draws each row's name, price and description, and picks text
 * colors and an icon from the row's open flag and service code. The lifecycle and visibility
 * overrides call the superclass first and then pass the event to VdsAgent.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.DoctorServiceProductEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生诊所 ── 服务及价格
 */
@Instrumented
public class DoctorClinicServiceFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DoctorClinicServiceFragment.class.getSimpleName();

    private static final String DOCTOR_ID = "hid";

    /**
     * Stores the id under "hid" in the arguments bundle.
     */
    public static DoctorClinicServiceFragment newInstance(String hid) {
        DoctorClinicServiceFragment fragment = new DoctorClinicServiceFragment();

        Bundle args = new Bundle();
        args.putString(DOCTOR_ID, hid);
        fragment.setArguments(args);

        return fragment;
    }

    private ListView mServiceProductList;
    private Context mContext;
    /**
     * Passed to DoctorListAdapter, which keeps the same reference, so updateUI's clear and addAll
     * show up after notifyDataSetChanged.
     */
    private List<DoctorServiceProductEntity> data = new ArrayList<DoctorServiceProductEntity>();
    private DoctorListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_clinic_zsfw_fragment, container, false);
        mServiceProductList = (ListView) view.findViewById(R.id.service_product_list);

        mAdapter = new DoctorListAdapter(data, getActivity());
        mServiceProductList.setAdapter(mAdapter);
        // The position i indexes data directly because the adapter is built over that same list; a
        // row whose code is null throws NullPointerException on equals.
        mServiceProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                String code = data.get(i).getCode();
                if (code.equals("specialty")) {
                } else if (code.equals("phone")) {
                } else if (code.equals("video")) {
                } else if (code.equals("followup")) {
                }
            }
        });
        return view;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the rows are replaced, which
     * needs mAdapter from onCreateView to exist.
     */
    public void updateUI(List<DoctorServiceProductEntity> data) {
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * Each override calls super before VdsAgent, so the fragment's own state changes first.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Binds DoctorServiceProductEntity rows to the item layout, reusing recycled views through a
     * ViewHolder kept in the view's tag.
     */
    private class DoctorListAdapter extends AdapterBase<DoctorServiceProductEntity> {

        private List<DoctorServiceProductEntity> mDoctorListData;

        private DoctorListAdapter(List<DoctorServiceProductEntity> mDataList, Context context) {
            super(mDataList, context);
            mDoctorListData = mDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorServiceProductEntity entity = mDoctorListData.get(position);
            ViewHolder holder = null;
            // A new view is inflated only when no recycled one is given; otherwise the cached
            // holder is reused, so every field must be set again below.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the item root's layout parameters from XML
                // are not applied as they would be with a parent.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_clinic_service_product_item_view, null);
                holder.serviceTypeView = (ImageView) convertView.findViewById(R.id.service_type_image);
                holder.serviceNameView = (TextView) convertView.findViewById(R.id.service_name);
                holder.servicerPriceView = (TextView) convertView.findViewById(R.id.price);
                holder.serviceDescView = (TextView) convertView.findViewById(R.id.service_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.serviceNameView.setText(entity.getName());
            // With price "50" the text reads "￥ 50 / 次".
            holder.servicerPriceView.setText("￥ " + entity.getPrice() + " / 次");
            holder.serviceDescView.setText(entity.getDescription());
            //是开通的
            if ("1".equals(entity.getIsopen())) {

                // Only an isopen value of exactly "1" gets the normal colors and icons; any other
                // value, null included, takes the gray branch.
                holder.serviceNameView.setTextColor(Color.BLACK);
                holder.servicerPriceView.setTextColor(getResources().getColor(R.color.price_text_color));
                holder.serviceDescView.setTextColor(getResources().getColor(R.color.default_light_black_color));
                    // A code outside the four listed sets no image, so a recycled row keeps the
                    // icon of the row it last showed.
                    if ("specialty".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.service_pic_comm);
                } else if ("phone".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.service_phone_comm);
                } else if ("video".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.ic_doctor_clinic_vedio);
                } else if ("guidance".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.guiding_news);
                }
            } else {
                //未开通
                holder.serviceNameView.setTextColor(Color.rgb(195, 195, 193));
                // The same gray, rgb(195, 195, 193), is applied to all three texts of a service
                // that is not open.
                holder.servicerPriceView.setTextColor(Color.rgb(195, 195, 193));
                holder.serviceDescView.setTextColor(Color.rgb(195, 195, 193));
                    if ("specialty".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.ic_doctor_clinic_photo_gray);
                } else if ("phone".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.ic_doctor_clinic_phone_gray);
                } else if ("video".equals(entity.getCode())) {
                    holder.serviceTypeView.setImageResource(R.drawable.ic_doctor_clinic_vedio_gray);
                } else if ("guidance".equals(entity.getCode())) {
                    // The guidance icon is the same drawable in both the open and not-open states.
                    holder.serviceTypeView.setImageResource(R.drawable.guiding_news);
                }
            }

            return convertView;
        }

        /**
         * Caches the four child views so that findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            private TextView serviceNameView;
            private TextView servicerPriceView;
            private TextView serviceDescView;
            private ImageView serviceTypeView;
        }
    }
}
