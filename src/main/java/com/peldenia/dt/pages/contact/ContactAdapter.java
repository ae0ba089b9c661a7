/*
 * Binds each ContactEntity to a recycled contact_list_item row, filling name, phone and avatar and
 * setting up a register label whose visibility, text and style come from the entity's type and
 * register codes. Tapping that label wraps the row's entity in a Bundle under BUNDLE_CONTACT and
 * sends it as a Message to the Handler passed to the four-argument constructor. AdapterBase
 * supplies the item lookup, the inflater, mContext and the per-view lookup used here.
 */
package com.peldenia.dt.pages.contact;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.ContactEntity;
import com.peldenia.dt.widgets.CustomImageView;

import java.util.List;

/**
 * Function:通讯录listView的适配器.</br>
 */
public class ContactAdapter extends AdapterBase<ContactEntity> {
    /**
     * Bundle key for the tapped entity; whoever handles the Message must read it back with this
     * same key.
     */
    protected static final String BUNDLE_CONTACT       = "contact";

    private boolean                         isAddPatient;
    /**
     * Stays null when the two-argument constructor is used, so taps then build a Message but never
     * send it.
     */
    private Handler                         handler;

    /**
     * Leaves handler null and isAddPatient false, so rows built by this adapter only display data.
     */
    protected ContactAdapter(List<ContactEntity> dataList, Context context) {
        super(dataList, context);
    }

    protected ContactAdapter(List<ContactEntity> dataList, Context context, Handler handler,
                             boolean isAddPatient) {
        super(dataList, context);
        this.handler = handler;
        this.isAddPatient = isAddPatient;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled row, so every property set below
        // must be set on each branch, or a reused row keeps the previous contact's state.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.contact_list_item, parent, false);
        }
        final CustomImageView image = obtainViewFromViewHolder(convertView, R.id.contact_image);
        TextView name = obtainViewFromViewHolder(convertView, R.id.contact_name);
        TextView phone = obtainViewFromViewHolder(convertView, R.id.contact_phone);
        TextView register = obtainViewFromViewHolder(convertView, R.id.contact_register);

        // When getItem returns null, nothing below runs, so a recycled row keeps the text, label
        // and listener from its earlier binding.
        ContactEntity item = null;
        if (getItem(position) != null) {
            item = getItem(position);
        }

        if (item != null) {
            name.setText(item.getName());
            phone.setText(item.getPhone());
            image.loadImageFromURL(item.getHead(), R.drawable.default_doctor_portrait);
            // Type "0" hides the label entirely; any other type shows it and picks its look from
            // the register code.
            if ("0".equals(item.getType())) {
                register.setVisibility(View.GONE);
            } else {
                register.setVisibility(View.VISIBLE);
                // A register code other than "0", "1" or "2" leaves the label's text and colours
                // as they were on the recycled row.
                switch (item.getRegister()) {
                    case "0":// 未加入,未邀请
                        register.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                        register.setBackgroundResource(R.drawable.default_transparent);
                        register.setText("邀请");
                        break;
                    case "1":// 未加入
                        register.setBackgroundResource(R.drawable.default_btn_bg);
                        register.setTextColor(Color.parseColor("#ffffff"));
                        register.setText("添加");
                        break;
                    case "2":// 已加入
                        register.setBackgroundResource(R.drawable.default_transparent);
                        register.setTextColor(mContext.getResources().getColor(R.color.glay));
                        register.setText("已添加");
                        break;
                }
            }
            // Final copy so the listener captures this row's entity rather than the mutable local.
            final ContactEntity entity = item;
            // The listener is replaced on every bind, so a recycled row always reports the contact
            // it currently shows.
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The message carries no what code, so the receiver can only tell taps apart
                    // by the bundled entity.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_CONTACT, entity);
                    msg.setData(bundle);
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        return convertView;
    }
}
