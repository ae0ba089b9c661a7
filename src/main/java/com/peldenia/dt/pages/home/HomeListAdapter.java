package com.peldenia.dt.pages.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.StringUtil;
import com.peldenia.dt.widgets.BadgeView;
import com.peldenia.dt.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 即将开始列表
 */
public class HomeListAdapter extends AdapterBase<DoctorUpcomingEntiry> {

    private Context cxt;
    /**
     * 当前服务时间
     */
    private Date currentServerTime;
    private DisplayImageOptions options;


    /**
     * currentServerTime is fixed here. All countdowns and the "in progress" check measure against
     * it, not the device clock, so the adapter must be rebuilt to move time forward.
     */
    public HomeListAdapter(List<DoctorUpcomingEntiry> mDataList, Context context, Date currentServerTime) {
        super(mDataList, context);
        this.cxt = context;
        this.currentServerTime = currentServerTime;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_user_portrait)
                .showImageForEmptyUri(R.drawable.default_user_portrait)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = (convertView == null) ? getLayoutInflater().inflate(R.layout.home_main_phone_list_item, parent, false) : convertView;
        TextView serviceTime = obtainViewFromViewHolder(view, R.id.service_time);
        TextView personInfo = obtainViewFromViewHolder(view, R.id.person_info);
        TextView msgTime = obtainViewFromViewHolder(view, R.id.msg_time);
        TextView serviceDate = obtainViewFromViewHolder(view, R.id.service_date);
        CircleImageView headImage = obtainViewFromViewHolder(view, R.id.head_image);
        TextView name = obtainViewFromViewHolder(view, R.id.name);
        TextView msg = obtainViewFromViewHolder(view, R.id.msg);
        TextView msgNum = obtainViewFromViewHolder(view, R.id.msg_num);
        final DoctorUpcomingEntiry entiry = getItem(position) != null ? getItem(position) : null;
        BadgeView badgeView;
        // The BadgeView is kept in the row's tag, so a recycled row reuses it instead of wrapping
        // msgNum again. The tag is stored just before the row is returned.
        if(view.getTag(R.id.tag_msg_num) == null){
            badgeView = new BadgeView(getContext(),msgNum);
        }else{
            badgeView = (BadgeView) view.getTag(R.id.tag_msg_num);
        }
        if ("男".equals(entiry.getPatientsex())) {
            personInfo.setBackgroundResource(R.drawable.boy_box_image);
            personInfo.setTextColor(getContext().getResources().getColor(R.color.blue_01));
        } else {
            personInfo.setBackgroundResource(R.drawable.gril_box_image);
            personInfo.setTextColor(getContext().getResources().getColor(R.color.red_s1));
        }
        /**
         * 消息时间
         */
        if (StringUtil.isNotBlank(entiry.getMsgTime())) {
            // 今天    显示 当前      时间  HH:mm
            // 昨天    显示 昨天
            // 其他情况 显示 几月几号
            Date msgDate = DateUtil.parseDate(entiry.getMsgTime());
            String msgTimeStr = "";
            if (DateUtil.isToday(msgDate)) {
                msgTimeStr = DateUtil.getHHMM(msgDate);
            } else if (DateUtil.isYesterday(msgDate)) {
                msgTimeStr = "昨天";
            } else {
                msgTimeStr = DateUtil.MMDD(msgDate);
            }
            msgTime.setText(msgTimeStr);
        } else {
            msgTime.setText("");
        }
        String patientage = "";
        // Ages above 99 show as "99岁". parseInt throws on a non-numeric age.
        if (StringUtil.isNotBlank(entiry.getPatientage()) && Integer.parseInt(entiry.getPatientage()) > 99) {
            patientage = 99 + "岁 ";
        } else {
            patientage = entiry.getPatientage() + "岁 ";
        }
        personInfo.setText(patientage);
        Date UpComingDate = null;
        if (entiry.getDate() != null) {
            try {
                // Appointment dates must use this pattern. getEndTime formats with the same
                // pattern, so both values reach countDown in one format.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                UpComingDate = format.parse(entiry.getDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Specialty and guidance rows count down to the server-supplied endtime. All other rows
        // are placed by the appointment date.
        if ("specialty".equals(entiry.getCode()) || "guidance".equals(entiry.getCode())) {
            // 专科、指导：按接口返回的结束时间显示剩余倒计时
            String countDownStr = countDown(entiry.getEndtime());
            serviceDate.setText(countDownStr);
            serviceTime.setText("剩余:");
            serviceTime.setTextSize(12);
            serviceDate.setTextSize(15);
            serviceTime.setTextColor(getContext().getResources().getColor(R.color.gray_14));
            serviceDate.setTextColor(getContext().getResources().getColor(R.color.default_light_black_color));
            serviceDate.setVisibility(View.VISIBLE);
        } else if (UpComingDate.before(currentServerTime)) {
            // 已过预约时间：20分钟内显示正在进行（日期隐藏），否则显示距开始后48小时的剩余时间
            long upComingTime = UpComingDate.getTime();
            // These are whole minutes since the appointment started. For example, a 10:00 start at
            // server time 10:19 gives 19 and shows "正在进行". At 10:20 the row switches to a
            // countdown to 48 hours after the start.
            int minutes = (int) ((currentServerTime.getTime() - upComingTime) / 1000 / 60);
            if (minutes < 20) {
                serviceDate.setVisibility(View.GONE);
                serviceTime.setText("正在进行");
                serviceTime.setTextSize(15);
                serviceDate.setTextSize(12);
                serviceTime.setTextColor(getContext().getResources().getColor(R.color.default_light_black_color));
                serviceDate.setTextColor(getContext().getResources().getColor(R.color.gray_14));
            } else {
                String countDownStr = countDown(getEndTime(UpComingDate));
                serviceDate.setText(countDownStr);
                serviceTime.setText("剩余:");
                serviceTime.setTextSize(12);
                serviceDate.setTextSize(15);
                serviceTime.setTextColor(getContext().getResources().getColor(R.color.gray_14));
                serviceDate.setTextColor(getContext().getResources().getColor(R.color.default_light_black_color));
                serviceDate.setVisibility(View.VISIBLE);
            }
        } else {
            // 未到预约时间：显示服务开始时间(月/日 时间)，下面显示“开始”
            String serTime = DateUtil.getMM(UpComingDate)
                    + "/" + DateUtil.getDD(UpComingDate)
                    + " " + DateUtil.getHHMM(UpComingDate);
            serviceTime.setText(serTime);
            serviceDate.setText("开始");
            serviceDate.setVisibility(View.VISIBLE);
            serviceTime.setTextSize(14);
            serviceDate.setTextSize(12);
            serviceDate.setTextColor(getContext().getResources().getColor(R.color.gray_14));
            serviceTime.setTextColor(getContext().getResources().getColor(R.color.default_light_black_color));
        }
        String patientname = entiry.getPatientname();
        if(StringUtil.isNotBlank(patientname)&&patientname.length()>5){
            patientname = patientname.substring(0,4)+"...";
        }
        name.setText(patientname);
        /**
         * 草稿：
         */
        String beforeKey = "drafts:";
        // The draft is looked up under "drafts:" + agentid + "&" + servicedetailid, so whatever
        // saves drafts must build the key the same way.
        String key = beforeKey+entiry.getAgentid()+"&"+entiry.getServicedetailid();
        String draft = PrefUtils.getString(mContext,key);
        if(!TextUtils.isEmpty(draft)){
            SpannableStringBuilder  builder = new SpannableStringBuilder("[草稿] "+draft);

			ForegroundColorSpan blackSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.draft_text_color));
			// Span end 4 covers exactly the four characters of "[草稿]". If the label text changes,
			// this index must change with it.
			builder.setSpan(blackSpan,0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            msg.setText(builder);
        }else{
            /**
             * 消息内容
             */
            msg.setText(entiry.getMsg());
        }
        String msgNumString = entiry.getUnReadNum();
        // A null, empty, zero or negative unread count hides the badge. A non-numeric count makes
        // parseInt throw.
        if(msgNumString != null && !"".equals(msgNumString)) {
            int count = Integer.parseInt(msgNumString);
            if(count > 0) {
                showMsgCount(badgeView,count);
            }else {
                badgeView.hide();
            }
        }else {
            badgeView.hide();
        }
        

        headImage.loadImageFromURL(entiry.getPatientphoto(), R.drawable.default_user_portrait);

        view.setTag(R.id.tag_msg_num,badgeView);
        return view;
    }

    private void showMsgCount(BadgeView badgeView, int count) {
        String msgNum;
        // Counts above 99 show as "99+" to keep the badge narrow.
        if (count > 99) {
            msgNum = "99+";
        } else {
            msgNum = String.valueOf(count);
        }
        badgeView.setBadgePosition(4);
        badgeView.setText(msgNum);
        badgeView.setTextSize(10);
        badgeView.show();
    }

    /**
     * Output depends on the minutes left. A negative count shows "0 分钟", 0 to 59 show minutes, and
     * 60 or more show whole hours from countDwonHou. For example, 59 gives "59 分钟" and 60 switches
     * to hours.
     */
    private String countDown(String endtime) {
        String countDownStr = "";
        int count = DateUtil.countDwonMin(DateUtil.date2String(currentServerTime), endtime);
        if (count < 0) {
            countDownStr = "0 分钟";
        } else if (count < 60) {
            countDownStr = count + " 分钟";
        } else if (count > 59) {
            countDownStr = DateUtil.countDwonHou(DateUtil.date2String(currentServerTime), endtime) + " 小时";
        }
        return countDownStr;
    }

    private String getEndTime(Date startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // The end point is 48 hours after the start, as in the "剩余" countdown for past
        // appointments.
        calendar.add(Calendar.HOUR, 48);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(calendar.getTime());
    }
}
