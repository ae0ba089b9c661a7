/*
 * Backs a patient list grouped under headings. Each SortedByGroupItem in list is either a group
 * header showing groupName or a patient row showing avatar, name, gender and age, remark and a new
 * badge. getItemViewType reads the item's type, onCreateView inflates the matching layout and
 * bindView sends the view to the matching binder, so every type must be 0 or 1. The backing list
 * is exposed directly by getList, the only way in this class to change its contents. An optional
 * AdapterBinder gets a final call for each patient row.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.orm.PatientItem;

import java.util.ArrayList;
import java.util.List;

public class PatientTimeSortedAdapter extends PatientAdapter<SortedByGroupItem> {

    /**
     * Value of SortedByGroupItem.type for a header row; VIEW_TYPE_ITEM marks a patient row.
     */
    static final int VIEW_TYPE_GROUP = 0;

    static final int VIEW_TYPE_ITEM = 1;


    private final List<SortedByGroupItem> list = new ArrayList<>();

    private AdapterBinder<SortedByGroupItem> adapterBinder;
    /** 头像选项 */
    private ResizeOptions options;

    public PatientTimeSortedAdapter(Context context) {
        // Avatar decode size of 48x48 dp converted for this context, passed twice to
        // displayImagePublic.
        options = ResizeOptionsUtils.createWithDP(context, 48, 48);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public List<SortedByGroupItem> getList() {
        return list;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type values, header and patient, which ListView
        // expects to lie between 0 and this count minus one.
        return 2;
    }

    @Override
    public SortedByGroupItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    protected View onCreateView(int position, int viewType, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // A type other than 0 or 1 leaves view null.
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                view = layoutInflater.inflate(R.layout.layout_patient_list_group_date, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = layoutInflater.inflate(R.layout.layout_patient_list_group_item_new, parent, false);
                break;
        }
        return view;
    }

    /**
     * 添加数据binder
     */
    @Override
    public void setAdapterBinder(AdapterBinder<SortedByGroupItem> adapterBinder) {
        this.adapterBinder = adapterBinder;
    }

    @Override
    protected void bindView(final int position, View convertView) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_GROUP:
                onBindGroupView(position, convertView);
                break;
            case VIEW_TYPE_ITEM:
                onBindItemView(position, convertView);
                break;
        }
    }

    private void onBindGroupView(int position, View convertView) {
        TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
        groupTitle.setText(list.get(position).groupName);
    }

    private void onBindItemView(final int position, View convertView) {
        final PatientItem item = list.get(position).patient;
        // The new badge shows only when getIsnew() equals 1.
        convertView.findViewById(R.id.user_new).setVisibility(1 == item.getIsnew() ? View.VISIBLE : View.GONE);
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
        FrescoImageLoader.displayImagePublic(avatar, item.getAvatar(), options, options);

        TextView userName = (TextView) convertView.findViewById(R.id.user_name);
        // Names longer than six characters are cut to six plus an ellipsis, e.g. "ABCDEFGH"
        // becomes "ABCDEF…"; shorter or empty names are shown as they are.
        if(!TextUtils.isEmpty(item.getName()) && item.getName().length() > 6) {
            userName.setText(String.format("%s\u2026", item.getName().substring(0,6)));
        }else{
            userName.setText(item.getName());
        }
        TextView userGender = (TextView) convertView.findViewById(R.id.user_gender);
        // The view is enabled only when gender is "1", and its text is the age.
        userGender.setEnabled("1".equals(item.getGender()));
        userGender.setText(item.getAge());

        TextView hint = (TextView) convertView.findViewById(R.id.hint);
        if (!TextUtils.isEmpty(item.getRemark())) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(item.getRemark());
        } else {
            hint.setVisibility(View.GONE);
        }

        // The divider shows only when the next row is also a patient row. Example: [header, p1,
        // p2, header] shows it under p1 and hides it under p2; the last row never has one.
        if (position < getCount() - 1) {
            convertView.findViewById(R.id.depart_line).setVisibility(
                    getItemViewType(position) == getItemViewType(position + 1) ? View.VISIBLE : View.GONE);
        } else {
            convertView.findViewById(R.id.depart_line).setVisibility(View.GONE);
        }

        // Set on every bind because views are reused; the click opens PatientCaseActivity for the
        // relaid of the patient captured for this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO analytics SDK before handling it.
                VdsAgent.onClick(this, v);
                Context context = v.getContext();
                Intent intent = PatientCaseActivity.getStartIntentForCreate(context, item.getRelaid());
                context.startActivity(intent);
            }
        });

        // Runs after all default binding, so the binder can change anything set above.
        if (adapterBinder != null) {
            adapterBinder.onBind(position, list.get(position), convertView);
        }
    }
}
