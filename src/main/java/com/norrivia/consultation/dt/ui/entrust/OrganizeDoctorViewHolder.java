/*
 * Holds the avatar and five text views of one doctor row, found once at creation so that binding
 * reuses them instead of searching the layout again.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrivia.consultation.dt.R;
import com.norrivia.view.widget.AsyncImageView;

 /**
  * The adapter writes to these public fields directly in onBindViewHolder.
  */
 class OrganizeDoctorViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView head;
    public TextView mName, mTitle, mHostStatus, mDes,mInviteStatus;
    public OrganizeDoctorViewHolder(View itemView) {
        super(itemView);
        head = (AsyncImageView) itemView.findViewById(R.id.head);
        mName = (TextView) itemView.findViewById(R.id.text_name);
        mTitle = (TextView) itemView.findViewById(R.id.text_title);
        mHostStatus = (TextView) itemView.findViewById(R.id.text_host);
        mDes = (TextView) itemView.findViewById(R.id.text_description);
        mInviteStatus= (TextView) itemView.findViewById(R.id.invite_status);
    }
}
