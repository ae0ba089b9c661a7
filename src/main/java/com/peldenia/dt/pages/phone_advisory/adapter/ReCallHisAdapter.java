/*
 * Shows a call history in a RecyclerView, one row per record with its start time and talk
 * duration. The adapter keeps the list it was constructed with. setDataAndNotify changes that same
 * list's contents, so the caller's list changes too.
 */
package com.peldenia.dt.pages.phone_advisory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.phone.PhonerecordsBean;
import com.peldenia.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class ReCallHisAdapter extends RecyclerView.Adapter<ReCallHisAdapter.ReCallHisHolder> {

    private List<PhonerecordsBean> reCallHisEntities;

    public ReCallHisAdapter(List<PhonerecordsBean> reCallHisEntities) {
        this.reCallHisEntities = reCallHisEntities;
    }


    @Override
    public ReCallHisHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReCallHisHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reserve_phone_call_time, parent, false));
    }

    @Override
    public void onBindViewHolder(ReCallHisHolder holder, int position) {
        holder.mTvRePhoneCallTime.setText(String.format("通话时长：%s", getTalkTime(position)));
        // starttime is parsed as epoch milliseconds, then formatted with the DATE_FORMAT_10
        // formatter obtained through get().
        holder.mTvRePhoneStartTime.setText(DateUtils.DATE_FORMAT_10.get().format(new Date(Long.parseLong(reCallHisEntities.get(position).getStarttime()))));
    }

    private String getTalkTime(int position) {
        // talktime is treated as whole seconds, so 125 gives 125/60 = 2 and 125%60 = 5, shown as
        // "2分5秒". A non-numeric value makes parseLong throw NumberFormatException during binding.
        long talkTime = Long.parseLong(reCallHisEntities.get(position).getTalktime());
        return talkTime / 60 + "分" + talkTime % 60 + "秒";
    }

    @Override
    public int getItemCount() {
        return reCallHisEntities.size();
    }


    /**
     * Clears the held list before copying the new items in, then redraws every row with
     * notifyDataSetChanged.
     */
    public void setDataAndNotify(List<PhonerecordsBean> reCallHisEntities) {
        this.reCallHisEntities.clear();
        this.reCallHisEntities.addAll(reCallHisEntities);
        notifyDataSetChanged();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view lookups.
     */
    class ReCallHisHolder extends RecyclerView.ViewHolder {

        public TextView mTvRePhoneStartTime;
        public TextView mTvRePhoneCallTime;

        public ReCallHisHolder(View itemView) {
            super(itemView);
            mTvRePhoneCallTime = (TextView) itemView.findViewById(R.id.tv_re_phone_call_time);
            mTvRePhoneStartTime = (TextView) itemView.findViewById(R.id.tv_re_phone_start_time);
        }
    }
}
