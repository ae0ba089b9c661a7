/*
 * Dialog that shows one Monday-to-Sunday week of dates, each row offering three time slots that
 * the user can pick from. It opens on the current week, and the next/previous controls rebuild the
 * seven-entry dateList from its last or first date. When paging back reaches the week containing
 * today, the previous control is hidden. Rows for days before tomorrow are greyed and take no
 * clicks; on later days a slot click passes the row's date and slot type 1, 2 or 3 to the
 * OnTimeSelectedListener. setSelectedTime only stores a pre-highlighted slot that getView reads
 * when rows are drawn, so it should be called before the dialog shows.
 */
package com.peldenia.dt.pages.patient;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.utils.Utils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class ReservationDateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Always refilled with seven consecutive days, Monday first, so index 0 and the last index are
     * the week's Monday and Sunday used for paging.
     */
    private ArrayList<DateTime> dateList;
    /**
     * Taken once when the fragment is created and used as the booking cut-off. It is separate from
     * the local variable of the same name inside initDates.
     */
    private DateTime curDate;

    private ListView listView;
    private DateAdapter dateAdapter;
    private View vPreWeek;

    private OnTimeSelectedListener onTimeSelectedListener;
    /**
     * Date and slot type (1, 2 or 3) to highlight; left null, no row gets a highlight.
     */
    private DateTime selectedDate;
    private int selectedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        curDate = new DateTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reservation_date_dialog, null);
        listView = (ListView) v.findViewById(R.id.appointment_date_listView);
        dateAdapter = new DateAdapter();
        listView.setAdapter(dateAdapter);
        vPreWeek = v.findViewById(R.id.appointment_date_pre);
        vPreWeek.setOnClickListener(this);
        v.findViewById(R.id.appointment_date_next).setOnClickListener(this);
        // Must run after dateAdapter is created, because initDates calls notifyDataSetChanged on
        // it.
        initDates();
        return v;
    }

    /**
     * Only stores the values; no refresh is triggered, so rows already drawn keep their look until
     * they are rebuilt.
     */
    public void setSelectedTime(DateTime dateTime, int type){
        selectedDate = dateTime;
        selectedType = type;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener){
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    // Fills the list with the Monday-to-Sunday week that contains today.
    private void initDates(){
        dateList = new ArrayList<>();
        DateTime curDate = new DateTime();
        // Joda numbers Monday as 1 through Sunday as 7, so each case steps back dayOfWeek - 1
        // days. For example, on a Thursday the list runs from minusDays(3) (Monday) to plusDays(3)
        // (Sunday). The default branch cannot be reached, and every entry keeps the current time
        // of day.
        int dayOfWeek = curDate.getDayOfWeek();
        switch (dayOfWeek){
            case DateTimeConstants.MONDAY:
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                dateList.add(curDate.plusDays(2));
                dateList.add(curDate.plusDays(3));
                dateList.add(curDate.plusDays(4));
                dateList.add(curDate.plusDays(5));
                dateList.add(curDate.plusDays(6));
                break;
            case DateTimeConstants.TUESDAY:
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                dateList.add(curDate.plusDays(2));
                dateList.add(curDate.plusDays(3));
                dateList.add(curDate.plusDays(4));
                dateList.add(curDate.plusDays(5));
                break;
            case DateTimeConstants.WEDNESDAY:
                dateList.add(curDate.minusDays(2));
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                dateList.add(curDate.plusDays(2));
                dateList.add(curDate.plusDays(3));
                dateList.add(curDate.plusDays(4));
                break;
            case DateTimeConstants.THURSDAY:
                dateList.add(curDate.minusDays(3));
                dateList.add(curDate.minusDays(2));
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                dateList.add(curDate.plusDays(2));
                dateList.add(curDate.plusDays(3));
                break;
            case DateTimeConstants.FRIDAY:
                dateList.add(curDate.minusDays(4));
                dateList.add(curDate.minusDays(3));
                dateList.add(curDate.minusDays(2));
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                dateList.add(curDate.plusDays(2));
                break;
            case DateTimeConstants.SATURDAY:
                dateList.add(curDate.minusDays(5));
                dateList.add(curDate.minusDays(4));
                dateList.add(curDate.minusDays(3));
                dateList.add(curDate.minusDays(2));
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                dateList.add(curDate.plusDays(1));
                break;
            case DateTimeConstants.SUNDAY:
                dateList.add(curDate.minusDays(6));
                dateList.add(curDate.minusDays(5));
                dateList.add(curDate.minusDays(4));
                dateList.add(curDate.minusDays(3));
                dateList.add(curDate.minusDays(2));
                dateList.add(curDate.minusDays(1));
                dateList.add(curDate);
                break;
            default:
                break;
        }
        dateAdapter.notifyDataSetChanged();
    }

    private void handleNextWeek(){
        // The last entry is a Sunday, so plusDays(1) through plusDays(7) is the following Monday
        // to Sunday. For example, Sunday the 10th gives Monday the 11th through Sunday the 17th.
        DateTime lastDate = dateList.get(dateList.size()-1);
        dateList.clear();
        dateList.add(lastDate.plusDays(1));
        dateList.add(lastDate.plusDays(2));
        dateList.add(lastDate.plusDays(3));
        dateList.add(lastDate.plusDays(4));
        dateList.add(lastDate.plusDays(5));
        dateList.add(lastDate.plusDays(6));
        dateList.add(lastDate.plusDays(7));
        dateAdapter.notifyDataSetChanged();

        // After any forward step there is an earlier week to return to, so the previous control is
        // shown again.
        vPreWeek.setVisibility(View.VISIBLE);
    }

    private void handlePreWeek(){
        // The first entry is a Monday, so minusDays(7) through minusDays(1) is the preceding
        // Monday to Sunday, kept in ascending order.
        DateTime firstDate = dateList.get(0);
        dateList.clear();
        dateList.add(firstDate.minusDays(7));
        dateList.add(firstDate.minusDays(6));
        dateList.add(firstDate.minusDays(5));
        dateList.add(firstDate.minusDays(4));
        dateList.add(firstDate.minusDays(3));
        dateList.add(firstDate.minusDays(2));
        dateList.add(firstDate.minusDays(1));
        dateAdapter.notifyDataSetChanged();

        // Once the rebuilt week contains today, the previous control is hidden. This loop only
        // hides it and never shows it.
        for (DateTime dateTime: dateList){
            if(isToday(dateTime))
                vPreWeek.setVisibility(View.GONE);
        }

    }

    /**
     * Compares only year, month and day against a fresh DateTime, so the time of day is ignored.
     */
    private boolean isToday(DateTime dateTime) {
        DateTime date = new DateTime();
        if (date.getYear() == dateTime.getYear()
                && date.getMonthOfYear() == dateTime.getMonthOfYear()
                && date.getDayOfMonth() == dateTime.getDayOfMonth())
            return true;
        return false;
    }

    private boolean isSameDay(DateTime dateTime, DateTime date) {
        if (date.getYear() == dateTime.getYear()
                && date.getMonthOfYear() == dateTime.getMonthOfYear()
                && date.getDayOfMonth() == dateTime.getDayOfMonth())
            return true;
        return false;
    }

    private class DateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Guards the window before initDates has run, when the list is still null and the
            // count is 0.
            return dateList!=null?dateList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return dateList!=null?dateList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their cached ViewHolder, so every branch below must reset
            // whatever an earlier date may have set on the row.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.reservation_date_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.appointment_date_item_time);
                viewHolder.tvWeek = (TextView) convertView.findViewById(R.id.appointment_date_item_week);
                viewHolder.tvAm = (TextView) convertView.findViewById(R.id.appointment_item_am);
                viewHolder.tvPm = (TextView) convertView.findViewById(R.id.appointment_item_pm);
                viewHolder.tvNight = (TextView) convertView.findViewById(R.id.appointment_item_night);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DateTime date = dateList.get(position);

            // Only days from tomorrow on can be booked.
            if (date.isBefore(curDate.plusDays(1))){
                viewHolder.tvTime.setTextColor(getResources().getColor(R.color.reservation_date_normal));
                viewHolder.tvWeek.setTextColor(getResources().getColor(R.color.reservation_date_normal));
                viewHolder.tvAm.setTextColor(getResources().getColor(R.color.reservation_date_normal));
                viewHolder.tvPm.setTextColor(getResources().getColor(R.color.reservation_date_normal));
                viewHolder.tvNight.setTextColor(getResources().getColor(R.color.reservation_date_normal));

                // Removes listeners a recycled row may still hold from a bookable date.
                viewHolder.tvAm.setOnClickListener(null);
                viewHolder.tvPm.setOnClickListener(null);
                viewHolder.tvNight.setOnClickListener(null);
            }else {
                viewHolder.tvTime.setTextColor(getResources().getColor(R.color.reservation_date_selected));
                viewHolder.tvWeek.setTextColor(getResources().getColor(R.color.reservation_date_selected));
                viewHolder.tvAm.setTextColor(getResources().getColor(R.color.reservation_date_selected));
                viewHolder.tvPm.setTextColor(getResources().getColor(R.color.reservation_date_selected));
                viewHolder.tvNight.setTextColor(getResources().getColor(R.color.reservation_date_selected));

                // Each slot gets its own listener carrying this row's date and a fixed type: 1 for
                // tvAm, 2 for tvPm, 3 for tvNight.
                viewHolder.tvAm.setOnClickListener(new OnTimeClickListener(date, 1));
                viewHolder.tvPm.setOnClickListener(new OnTimeClickListener(date, 2));
                viewHolder.tvNight.setOnClickListener(new OnTimeClickListener(date, 3));
            }
            viewHolder.tvTime.setText(Utils.formatToDoubleDigit(date.getMonthOfYear()) + "月"+ Utils.formatToDoubleDigit(date.getDayOfMonth()) + "日" );

            // On the selected day only the matching slot gets the selected background and white
            // text, which overrides the colour set above. On other days all three slot backgrounds
            // are cleared to transparent.
            if (selectedDate != null){
                if (isSameDay(date, selectedDate)){
                    switch (selectedType){
                        case 1:
                            viewHolder.tvAm.setBackgroundResource(R.drawable.reservation_date_selected_bg);
                            viewHolder.tvAm.setTextColor(Color.WHITE);
                            break;
                        case 2:
                            viewHolder.tvPm.setBackgroundResource(R.drawable.reservation_date_selected_bg);
                            viewHolder.tvPm.setTextColor(Color.WHITE);
                            break;
                        case 3:
                            viewHolder.tvNight.setBackgroundResource(R.drawable.reservation_date_selected_bg);
                            viewHolder.tvNight.setTextColor(Color.WHITE);
                            break;
                    }
                }else{
                    viewHolder.tvAm.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.tvPm.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.tvNight.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Weekday label is taken from the date itself, not from the row position.
            switch (date.getDayOfWeek()){
                case DateTimeConstants.MONDAY:
                    viewHolder.tvWeek.setText("星期一");
                    break;
                case DateTimeConstants.TUESDAY:
                    viewHolder.tvWeek.setText("星期二");
                    break;
                case DateTimeConstants.WEDNESDAY:
                    viewHolder.tvWeek.setText("星期三");
                    break;
                case DateTimeConstants.THURSDAY:
                    viewHolder.tvWeek.setText("星期四");
                    break;
                case DateTimeConstants.FRIDAY:
                    viewHolder.tvWeek.setText("星期五");
                    break;
                case DateTimeConstants.SATURDAY:
                    viewHolder.tvWeek.setText("星期六");
                    break;
                case DateTimeConstants.SUNDAY:
                    viewHolder.tvWeek.setText("星期日");
                    break;
            }
            return convertView;
        }

        private class ViewHolder{
            public TextView tvTime;
            public TextView tvWeek;
            public TextView tvAm;
            public TextView tvPm;
            public TextView tvNight;
        }

        /**
         * Holds the row's date and slot type so that a click reports exactly what was rendered.
         * The dialog does not dismiss itself here.
         */
        private class OnTimeClickListener implements View.OnClickListener {

            private final DateTime time;
            private final int timeType;

            public OnTimeClickListener(DateTime date, int type){
                time = date;
                timeType = type;
            }

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks are ignored when no listener has been set.
                if (onTimeSelectedListener != null){
                    onTimeSelectedListener.onTimeSelected(time, timeType);
                }
            }
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the previous and next controls are routed here; the slot views use
        // OnTimeClickListener.
        switch (v.getId()){
            case R.id.appointment_date_pre:{
                handlePreWeek();
                break;
            }
            case R.id.appointment_date_next:{
                handleNextWeek();
                break;
            }
        }
    }

    /**
     * Receives the chosen day (keeping the time of day it was built with) and a slot type of 1, 2
     * or 3.
     */
    public interface OnTimeSelectedListener{
        void onTimeSelected(DateTime date, int type);
    }
}
